/*
 * Feeds the program list with one row per TrainingProgram: a thumbnail, a title, a subtitle about
 * the member's progress, a progress cursor and a purchase button. getView uses the program's
 * associated member program to choose between the not-started, in-progress, finished and
 * finished-with-feedback displays. Rows are recycled, so each bind resets the parts that differ
 * between these states. setPrograms swaps the list without notifying the view.
 */
package com.torlano.torlano;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlano.torlano.utils.ImageUtils;

import java.util.List;

public class ProgramListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    /**
     * Passed to getFileThumbnail to choose each row's thumbnail.
     */
    Member member;

    List<TrainingProgram> programs;

    public ProgramListAdapter(Context ctx, List<TrainingProgram> programs, Member member) {
        inflater = LayoutInflater.from(ctx); // permet de remplire la vue définie par un xml
        this.context = ctx;
        this.programs = programs;
        this.member = member;
    }

    public List<TrainingProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<TrainingProgram> programs) {
        this.programs = programs;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return programs == null ? 0 : programs.size();
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        TrainingProgram program = programs.get(position);

        //récupération des éléments graphiques qu'on souhaite afficher
        if (program == null) {
            // A null entry returns no row view.
            v = null;
        } else {
            // The typeface is applied only when a row is inflated; recycled rows keep the one
            // already set.
            if (convertView == null) {
                v = inflater.inflate(R.layout.programs_listview_program_cell, null);
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                TextView title = (TextView) v.findViewById(R.id.textViewTitle);
                title.setTypeface(tf);
                TextView subtitle = (TextView) v.findViewById(R.id.textViewSubtitle);
                subtitle.setTypeface(tf);
            }

            final ImageView imageViewProgram = (ImageView) v.findViewById(R.id.programIcon);
            // Reset to full opacity because a recycled row may still carry the faded alpha of an
            // in-progress program.
            ImageUtils.setImageViewAlpha(imageViewProgram,100);
            // The drawable is looked up by the name from getFileThumbnail; a name with no matching
            // resource gives id 0.
            int resID = context.getResources().getIdentifier(program.getFileThumbnail(false, false, member), "drawable", context.getPackageName());
            imageViewProgram.setImageResource(resID);

            ImageView imageViewCursor = (ImageView) v.findViewById(R.id.cursorIcon);
            // Cleared so that only in-progress rows show a cursor.
            imageViewCursor.setImageDrawable(null);

            TextView title = (TextView) v.findViewById(R.id.textViewTitle);
            title.setText(program.getLabel());

            TextView subtitle = (TextView) v.findViewById(R.id.textViewSubtitle);

            // Total planned trainings, e.g. 3 per week for 4 weeks gives 12.
            int nb_trainings = program.getFrequency()*program.getNb_weeks();

            MemberProgram associated_program = program.getAssociateMemberProgram();

            // Only a paid program that is neither bought nor started offers the purchase.
            String sku = program.getStore_product_ref();
            // A null is_purchased counts as not purchased, and a reference containing ".free."
            // marks a free program.
            v.findViewById(R.id.buttonPurchaseProgram).setVisibility(sku != null && !sku.contains(".free.") && !Integer.valueOf(1).equals(program.getIs_purchased()) && associated_program == null ? View.VISIBLE : View.GONE);

            if (associated_program != null) {

                // This program has been launched by a user

                if (associated_program.isInProgress()) {
                    // Still in progration, we need to sympbolise that by displaying the cursor
                    if (associated_program.getMemberSessionPlannedList().size() > 0) {
                        // Number of the next training: with 12 in total and 5 still planned, the
                        // subtitle is "Entrainement 8/12".
                        subtitle.setText("Entrainement " + (nb_trainings - associated_program.getMemberSessionPlannedList().size() + 1) + "/" + nb_trainings);
                    } else {
                        subtitle.setText("Programme terminé");
                    }

                    final int cursorResID = context.getResources().getIdentifier(program.getCursorIcon(), "drawable", context.getPackageName());
                    imageViewCursor.setImageResource(cursorResID);

                    // => alpha goes from 25 (no progress) to 100 (full progress)
                    ImageUtils.setImageViewAlpha(imageViewProgram, 25+(associated_program.getProgress()*75/100));

                } else {
                    // It is not in progress, anymore, it has been completed by the user
                    if (associated_program.getTraining_programfeedback_id() != null) {
                        // The best progression is shown only once a feedback id exists.
                        int maxProgression = program.getAssociateMemberProgramsMaxProgression();
                        if (maxProgression > 0) {
                            // A positive value is shown in green with a "+" and a non-breaking
                            // space before the percent sign, e.g. 12 gives "Progression +12 %".
                            String html_subtitle = new StringBuilder("Progression +<font color='green'>").append(maxProgression).append("\u00a0</font>%").toString();
                            subtitle.setText(Html.fromHtml(html_subtitle), TextView.BufferType.SPANNABLE);
                        } else {
                            // Zero or a negative value is printed plainly, e.g. "Progression -3%".
                            subtitle.setText("Progression " + maxProgression + "%");
                        }
                    } else {
                        subtitle.setText("Programme terminé");
                    }
                }
            } else {
                // A program that was never started shows only its total, e.g. "12 Entrainements".
                subtitle.setText(nb_trainings + " Entrainements");
            }
        }
        return v;
    }

}
