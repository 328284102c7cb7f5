/*
 * Feeds a list of member sessions to a list view. Each row shows the session's title, its date
 * relative to today and its generated duration in whole minutes. The list can be swapped with
 * setSessions. A null list shows no rows.
 */
package com.torlano.torlano;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlano.torlano.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class SessionListAdapter extends BaseAdapter {
	
	List<MemberSession> sessions;
	LayoutInflater inflater;
	Context context;
	
	public SessionListAdapter(Context ctx, List<MemberSession> sess) {
		inflater = LayoutInflater.from(ctx);
		context = ctx;
		sessions = sess;
	}

	public List<MemberSession> getSessions() {
		return sessions;
	}
	public void setSessions(List<MemberSession> sess) {
		sessions = sess;
	}
	
	@Override
	public int getCount() {
		// A null list means zero rows, but getItem and getView index the list directly.
		if (sessions == null) {
			return 0;
		} else {
			return sessions.size();
		}
	}

	@Override
	public Object getItem(int index) {
		return sessions.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Row id is the position, so ids are not stable when the list changes.
		return index;
	}
	
	@Override
	public View getView(int index, View oldView, ViewGroup parent) {
		MemberSession session = sessions.get(index);
		View theView = null;
		// A null session leaves `theView` null, and null is returned for that row.
		if (session == null) {
			
		} else {			
			// The Roboto font is loaded and applied only when a row is newly inflated; recycled
			// rows keep the font they already have.
			if (oldView == null) {
				theView = inflater.inflate(R.layout.sessions_listview_session_cell, null);
				Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
				TextView label = (TextView) theView.findViewById(R.id.textViewTitle);						
				label.setTypeface(tf);	
				label = (TextView) theView.findViewById(R.id.textViewSubtitle);						
				label.setTypeface(tf);		
			} else {
				theView = oldView;
			}	
			
			TextView title = (TextView) theView.findViewById(R.id.textViewTitle);
			TextView subtitle = (TextView) theView.findViewById(R.id.textViewSubtitle);
			TextView time = (TextView) theView.findViewById(R.id.textViewTime);
			
			title.setText(session.getTitle());
			// The duration is converted to seconds and divided by 60 with integer division, e.g.
			// 150 seconds shows "2".
			time.setText(String.format("%d", TimeUtils.dateToSeconds(session.getGenerated_duration()) / 60));
			
			subtitle.setText(TimeUtils.getFormattedDateRelativeToToday(session.getDate()));
			
			TimeUtils.getDaysBetweenDates(new Date(), session.getDate());
			
		}
		
		return theView;
	}
	
	

}
