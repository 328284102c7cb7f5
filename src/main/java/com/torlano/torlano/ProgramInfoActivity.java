/*
 * Shows which features a training program includes by making one info block visible for each
 * feature flag set on the TrainingProgram passed in the intent. onCreate stops at once when no
 * program is passed. For a program that is not a level, it requests back navigation but still
 * builds the screen. onStart reports the screen to analytics under a name built from the program
 * label.
 */
package com.torlano.torlano;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.google.analytics.tracking.android.MapBuilder;

public class ProgramInfoActivity extends SherlockActivity {

   public final static String MESSAGE_PROGRAM = "com.torlano.torlano.PROGRAM";

    TrainingProgram program;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent_context = getIntent();
        // The program arrives as a Serializable under MESSAGE_PROGRAM.
        program = (TrainingProgram) intent_context.getSerializableExtra(MESSAGE_PROGRAM);

        if ((program == null) || (!program.isLevel())) {
            onBackPressed();
            if (program == null) {
                return;
            }
        }
        setContentView(R.layout.activity_program_info);

        // On configure les différentes cases d'information sur le programme
        updateBlock(program.getHas_warmup(), findViewById(R.id.warmupInfo));
        // Each flag is paired with its own block id in the layout.
        updateBlock(program.getHas_abdos(), findViewById(R.id.abdosInfo));
        updateBlock(program.getUses_traction(), findViewById(R.id.tractionInfo));
        updateBlock(program.getUses_dips(), findViewById(R.id.dipsInfo));
        updateBlock(program.getUses_kettlebell(), findViewById(R.id.kettlebellInfo));
        updateBlock(program.getHas_circuit(), findViewById(R.id.circuitInfo));
        updateBlock(program.getHas_strength(), findViewById(R.id.strengthInfo));
        updateBlock(program.getHas_hiit(), findViewById(R.id.hiitInfo));
        updateBlock(program.getHas_tabata(), findViewById(R.id.tabataInfo));
        updateBlock(program.getHas_challenge(), findViewById(R.id.challengeInfo));

        ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, getString(R.string.program_info_activity_title));
    }

   @Override
    protected void onStart() {
        super.onStart();
        // Spaces are removed from the label, so a label "Full Body" gives
        // "TrainingProgramPictoInfoFullBody".
        TorlanoApplication.getGaTracker().set("&cd", "TrainingProgramPictoInfo"+program.getLabel().replace(" ",""));
        TorlanoApplication.getGaTracker().send(MapBuilder
                        .createAppView().build()
        );

    }

    /**
     * Only ever shows a block and never hides one. A flag of exactly 1 sets it VISIBLE; null, 0 or
     * any other value leaves the layout's own visibility.
     */
    protected void updateBlock(Integer has_block, View block) {
        if ((has_block != null) && (has_block.intValue() == 1)) {
            block.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home button simply finishes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
