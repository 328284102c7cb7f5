package com.torlano.torlano;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

import java.util.List;

/**
 * This class represent the adapter for the member feedback list
 *
 */

public class MemberFeedbackListAdapter extends BaseAdapter {
	List<MemberFeedback> memberFeedbackList;

	Context context;

	LayoutInflater inflater;

	public MemberFeedbackListAdapter(Context ctx,List<MemberFeedback> mfList) {
		inflater = LayoutInflater.from(ctx);
		context = ctx;
		memberFeedbackList = mfList;
	}

	public List<MemberFeedback> getMemberFeedbacks() {
		return memberFeedbackList;
	}

	public void setMemberFeedbacks(List<MemberFeedback> mfList) {
		memberFeedbackList = mfList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows. getItem and getView index the list without a null
		// check.
		return (memberFeedbackList == null) ? 0 : memberFeedbackList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberFeedbackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so an id refers to a different item once the list is
		// replaced through setMemberFeedbacks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View theView = null;
		MemberFeedback memberFeedback =  memberFeedbackList.get(position);

		if (memberFeedback != null) {

			/*
			 * If the convertView (or row) doesn't exist, then build it from our
			 * memberfeedbacks_listview XML
			 */

			if (convertView == null) {
				// The font is set only on a freshly inflated row. A recycled convertView already
				// carries it.
				theView = inflater.inflate(R.layout.memberfeedbacks_listview,
						null);

				// Create our custom font
				Typeface tf = Typeface.createFromAsset(context.getAssets(),
						"fonts/Roboto-Regular.ttf");

				// Apply the custom font to our text view
				TextView t = (TextView) theView
						.findViewById(R.id.textViewMemberNameAndProgression);
				t.setTypeface(tf);
				TextView tt = (TextView) theView
						.findViewById(R.id.textViewMemberFeedback);
				tt.setTypeface(tf);
			} else {
				theView = convertView;
			}
			
			// Get views
			SmartImageView memberPicture = (SmartImageView) theView
					.findViewById(R.id.imageViewMemberAvatar);
			// These lookups run on every call because a recycled row may have shown a different
			// item.
			TextView textViewMemberNameAndProgression = (TextView) theView
					.findViewById(R.id.textViewMemberNameAndProgression); 
			TextView textViewMemberFeedbackValue = (TextView) theView
					.findViewById(R.id.textViewMemberFeedback); 
			
			// Set member name and progression text
			String formatedMemberNameAndProgressionText = "<strong>"+memberFeedback.getMemberName()+"</strong> a progress\u00e9 de <font color='green'>"+ memberFeedback.getMemberProgressionValue()+"\u00a0%</font>";
			// SPANNABLE keeps the spans Html.fromHtml produced for the bold name and the green
			// value.
			textViewMemberNameAndProgression.setText(Html.fromHtml(formatedMemberNameAndProgressionText),TextView.BufferType.SPANNABLE);
			
			// Set member feedback
			textViewMemberFeedbackValue.setText(memberFeedback.getMemberFeedbackValue());
			
			// Set member picture
			memberPicture.setImageUrl(memberFeedback.getMemberImageURL());

		}

		return theView;
	}
}
