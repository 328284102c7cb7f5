/*
 * Lists other members' feedback on a training program. onCreate takes a parcelable MemberFeedback
 * list and the TrainingProgram from the intent, and gives the list to MemberFeedbackListAdapter
 * for display in the ListView. The program is used only to name the analytics screen in onStart,
 * and that call needs it to be present.
 */
package com.torlano.torlano;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torlano.torlano.utils.ActionBarUtils;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;

public class ProgramMemberFeedbackActivity extends SherlockActivity {
    // Program for this feedbacks
    TrainingProgram trainingProgram;

    // List of all MemberFeedbacks
    ListView listViewFeedbackMembers;

    /**
     * Kept exactly as received from the intent, and the adapter is built directly on it.
     */
    ArrayList<MemberFeedback> memberFeedbackList;

    MemberFeedbackListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_member_feedback);

        String title = getResources().getString(R.string.title_activity_program_member_feedback);
        ActionBarUtils.setupActionBarWithBackButtonAndTitle(this, title);
        listViewFeedbackMembers = (ListView) findViewById(R.id.listViewMemberFeedbacks);

        // These literal keys must match the ones used by the sender. "com.torlano.torlano.PROGRAM"
        // is the same value as ProgramInfoActivity.MESSAGE_PROGRAM.
        memberFeedbackList = getIntent().getParcelableArrayListExtra("com.torlano.torlano.MESSAGE_MEMBER_FEEDBACK_LIST");

        // Read back with a cast to TrainingProgram, so the sender must put a TrainingProgram under
        // this key.
        trainingProgram = (TrainingProgram) getIntent().getSerializableExtra("com.torlano.torlano.PROGRAM");


        adapter = new MemberFeedbackListAdapter(this, memberFeedbackList);


        listViewFeedbackMembers.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
	protected void onStart() {
	    super.onStart();
	    // The screen name is the program label with its spaces removed, appended to
	    // "TrainingProgramFeedbacks".
	    TorlanoApplication.getGaTracker().set("&cd", "TrainingProgramFeedbacks"+trainingProgram.getLabel().replace(" ",""));
	    TorlanoApplication.getGaTracker().send(MapBuilder
	        .createAppView()
	        .build()
	    );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.program_member_feedback, menu);
        return true;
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
