/*
 * Turns a list of member exercises into list rows of three kinds: group headers, exercise rows and
 * rest-time rows. getCount rebuilds the indexes list on every call, adding a header row whenever a
 * new non-rest group starts, so there can be more rows than exercises. getView,
 * getMemberExerciceForRowIndex and isCellTypeGroup read indexes by row position, so they depend on
 * the latest getCount. Each entry stores a position in exercises to map a row back to its
 * exercise. In go mode, the row whose exercise id equals selectedExerciseId is highlighted.
 */
package com.torlano.torlano;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlano.torlano.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// This is the Adapter being used to display the text label for the sessions exercises to the user.
public class ExerciseListAdapter extends BaseAdapter
{
	// Declare Variables
	Context context;
	LayoutInflater inflater;
	List<MemberExercise> exercises;
	/**
	 * One entry per visible row, rebuilt by getCount and read by row position everywhere else.
	 */
	List<CellType> indexes;
	boolean goMode;
	/**
	 * -1 means no selection; it is compared with MemberExercise.getId only in go mode.
	 */
	int selectedExerciseId;
	MemberSession memberSession;

	/**
	 * Empty marker type; row kinds are told apart by exact runtime class (getClass ==), not
	 * instanceof.
	 */
	private class CellType
	{
	}
	
	private class CellTypeGroup extends CellType
	{
		String title;
		/**
		 * Position in exercises of the first exercise of the group.
		 */
		int index;
		String exercise_group;

		/**
		 * Constructors without arguments only create view tags that record which layout a recycled
		 * view holds.
		 */
		public CellTypeGroup()
		{
			super();
		}
		
		public CellTypeGroup(String t, int i, String g)
		{
			super();
			
			title = t;
			index = i;
			exercise_group = g;
		}
	}
	
	private class CellTypeExercise extends CellType
	{
		/**
		 * Position of this row's exercise in exercises.
		 */
		int index;

		public CellTypeExercise()
		{
			super();
		}
		
		public CellTypeExercise(int i)
		{
			super();
			index = i;
		}
	}
	
	private class CellTypeRestTime extends CellType
	{
		int index;

		public CellTypeRestTime()
		{
			super();
		}
		
		public CellTypeRestTime(int i)
		{
			super();
			index = i;
		}
	}

	public ExerciseListAdapter(Context ctx, List<MemberExercise> exos, boolean gm, MemberSession mSession)
	{
		inflater = LayoutInflater.from(ctx);
		context = ctx;
		exercises = exos;
		goMode = gm;
		selectedExerciseId = -1;
		memberSession = mSession;
		indexes = new ArrayList<CellType>();
	}
	
	public void setSelectedExerciseId(int ex_id)
	{
		selectedExerciseId = ex_id;
	}
	
	public List<MemberExercise> getExercises()
	{
		return exercises;
	}
	
	/**
	 * indexes is not rebuilt here; the new list takes effect at the next getCount.
	 */
	public void setExercises(List<MemberExercise> exos)
	{
		exercises = exos;
	}

	@Override
	public int getCount()
	{
		int count = 0;
		
		if(exercises != null)
		{
			indexes.clear();

			int position = 0;
			// Starts empty, so the first non-empty, non-rest group always gets a header.
			String currentGroup = "";
			for (MemberExercise e: exercises)
			{
				TrainingExercise exo = e.getExercise(context);
				String new_group = e.getExercise_group();
				// Rest entries never change currentGroup, so a rest between two exercises of one
				// group does not repeat its header. For example, the groups warmup, rest, warmup,
				// training give 6 rows: header, exercise, rest, exercise, header, exercise.
				if(new_group != null  && new_group.length() > 0 && !currentGroup.equals(new_group) && !new_group.equals(Constants.EXERCISE_GROUP_REST))
				{
					currentGroup = new_group;
					
					String title = "";
					
					if(new_group.equals(Constants.EXERCISE_GROUP_WARMUP))
						title = "Echauffement";
					
					if(new_group.equals(Constants.EXERCISE_GROUP_TRAINING))
					{
						// A training group without rounds becomes "Evaluation" when the session's
						// calibration flag is 1, otherwise "Entrainement"; a training group with
						// rounds becomes "Circuit", and the generic suffix below completes it.
						if(e.getNb_rounds() == null || e.getNb_rounds() == 0)
						{
						    if(memberSession.getIs_calibration() != null && memberSession.getIs_calibration() == 1)
						        title = "Evaluation";
						    else
					            title = "Entrainement";
						}
						else
						    title = "Circuit";
					}
					
					if(new_group.equals(Constants.EXERCISE_GROUP_CHALLENGE))
						title = "Challenge : faire le max de répétitions";
					
					if(new_group.equals(Constants.EXERCISE_GROUP_HIIT))
					{
						title = "HIIT";

						// For example, 3 rounds give "HIIT : faire 3 tours du circuit suivant"; 1
						// round uses the singular "tour".
						if(e.getNb_rounds() != null && e.getNb_rounds() > 0)
						{
							if(e.getNb_rounds() == 1)
								title += String.format(Locale.FRENCH, " : faire %d tour du circuit suivant", (int) e.getNb_rounds());
							else
								title += String.format(Locale.FRENCH, " : faire %d tours du circuit suivant", (int) e.getNb_rounds());
						}
					}
					
					if(new_group.equals(Constants.EXERCISE_GROUP_METCON))
					{
						title = "Challenge";

						if(e.getNb_rounds() != null && e.getNb_rounds() > 0)
						{
							if(e.getNb_rounds() == 1)
								title += String.format(Locale.FRENCH, " : %d tour à réaliser le plus vite possible", (int) e.getNb_rounds());
							else
								title += String.format(Locale.FRENCH, " : %d tours à réaliser le plus vite possible", (int) e.getNb_rounds());
						}
					}
					
					if(new_group.equals(Constants.EXERCISE_GROUP_ABS))
						title = "Abdominaux";
					
					if(new_group.equals(Constants.EXERCISE_GROUP_STRETCHING))
						title = "Stretching";
					
					// HIIT and METCON already added their own round text; every other group gets
					// the generic suffix, so a circuit with 2 rounds reads "Circuit : 2 tours à
					// réaliser".
					if(!new_group.equals(Constants.EXERCISE_GROUP_HIIT) && !new_group.equals(Constants.EXERCISE_GROUP_METCON))
					{
						if(e.getNb_rounds() != null && e.getNb_rounds() > 0)
						{
							if(e.getNb_rounds() == 1)
								title += String.format(Locale.FRENCH, " : %d tour à réaliser", (int) e.getNb_rounds());
							else
								title += String.format(Locale.FRENCH, " : %d tours à réaliser", (int) e.getNb_rounds());
						}
					}

					
					indexes.add(new CellTypeGroup(title, position, e.getExercise_group()));
				}
				
				// Every MemberExercise must resolve to a non-null TrainingExercise here, because
				// its type is read directly.
				if(exo.getType().equals(Constants.EXERCISE_TYPE_REST))
				{
					indexes.add(new CellTypeRestTime(position));
				}
				else
				{
					indexes.add(new CellTypeExercise(position));
				}
				
				position++;
			}
			
			count = indexes.size();
		}
		
		return count;
	}

	@Override
	public Object getItem(int index)
	{
		// Indexes exercises directly by the given position, not through indexes.
		return  exercises.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}

	@Override
	public View getView(int index, View oldView, ViewGroup parent)
	{
		View theView = null;
		CellType type = indexes.get(index);
		
		if(type.getClass() == CellTypeGroup.class)
		{
			CellTypeGroup group = (CellTypeGroup) type;
			
			// A recycled view is reused only if its tag marks the same row kind; the tag is set
			// when the view is inflated.
			if((oldView == null) || (oldView.getTag().getClass() != CellTypeGroup.class))
			{
				// Inflate the list view cell
				theView = inflater.inflate(R.layout.session_listview_group_cell, null);
				theView.setTag(new CellTypeGroup());

				// Set custom font
				Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
				TextView title = (TextView) theView.findViewById(R.id.textViewTitle); title.setTypeface(tf);
			}
			else
				theView = oldView;
			
			TextView title = (TextView) theView.findViewById(R.id.textViewTitle);
			title.setText(group.title);
		}
		else if(type.getClass() == CellTypeExercise.class)
		{
			CellTypeExercise exo_cell = (CellTypeExercise) type;
			MemberExercise memberExercise = exercises.get(exo_cell.index);
			TrainingExercise exo = memberExercise.getExercise(context);
			
			if(exo != null)
			{
				if((oldView == null) || (oldView.getTag().getClass() != CellTypeExercise.class))
				{
					// Inflate the list view cell
					theView = inflater.inflate(R.layout.session_listview_exercise_cell, null);
					theView.setTag(new CellTypeExercise());

					// Set custom font
					Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
					TextView title = (TextView) theView.findViewById(R.id.textViewTitle);  title.setTypeface(tf);
					TextView subtitle = (TextView) theView.findViewById(R.id.textViewSubtitle);  subtitle.setTypeface(tf);
				}
				else
					theView = oldView;

				
				TextView title = (TextView) theView.findViewById(R.id.textViewTitle);
				TextView subtitle = (TextView) theView.findViewById(R.id.textViewSubtitle);

				title.setText(exo.getName());

				if(goMode == true)
				{
					// Recycled views can carry an earlier highlight, so rows that are not selected
					// have their background reset to transparent.
					if(selectedExerciseId == memberExercise.getId())
						theView.setBackgroundColor(0xFFF0F0F0);
	                else
	                {
	                    theView.setBackgroundColor(0);
	                    subtitle.setTextColor(0xFF8C8C8E);
	                }
				}
				
				subtitle.setText(ExerciseUtils.getMemberExerciseRepsWeightSummaryNewMethod(context, memberExercise));
				
				ImageView iw = (ImageView) theView.findViewById(R.id.exerciseIcon);
				// A fresh GifAnimation is created on each bind only to load the exercise icon into
				// this row's image view.
				GifAnimation gifAnimation = new GifAnimation(context, iw, memberExercise.getExercise(context));
				gifAnimation.loadIcon(memberExercise.getExercise(context));
			}
			else
				theView = null;
		}
		
		// This is a separate if, not an else-if, but it only matches rest-time rows, so it never
		// overrides the branches above.
		if(type.getClass() == CellTypeRestTime.class)
		{
			CellTypeRestTime exo_cell = (CellTypeRestTime) type;
			MemberExercise memberExercise = exercises.get(exo_cell.index);
			TrainingExercise exo = memberExercise.getExercise(context);
			
			if(exo != null)
			{
				if((oldView == null) || (oldView.getTag().getClass() != CellTypeRestTime.class))
				{
					// Inflate the list view cell
					theView = inflater.inflate(R.layout.session_listview_resttime_cell, null);
					theView.setTag(new CellTypeRestTime());

					// Set custom font
					Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
					TextView title = (TextView) theView.findViewById(R.id.textViewTitle); title.setTypeface(tf);
				}
				else
					theView = oldView;
				
				if(goMode == true)
				{
					// Same rule as exercise rows: the selected rest row gets a solid highlight
					// colour, other rows a transparent background.
					if(selectedExerciseId == memberExercise.getId())
	                    theView.setBackgroundColor(0xFFE64E1E);
	                else
	                    theView.setBackgroundColor(0);
				}

				TextView title = (TextView) theView.findViewById(R.id.textViewTitle);
				
				// The rest duration comes from retrieveRestTime and is formatted in short form by
				// TimeUtils.
				int resttime = memberExercise.retrieveRestTime(context);
				title.setText("Temps de repos " + TimeUtils.getFormattedRestTimeShort(resttime));
			}
			else
				theView = null;
		}
		
		return theView;
	}
	
	/**
	 * Maps a row to an exercise: a header gives the first exercise of its group, an exercise row
	 * gives its own exercise, and a rest row gives null.
	 */
	public MemberExercise getMemberExerciceForRowIndex(int index)
	{
		MemberExercise exercise = null;
		CellType type = indexes.get(index);
		
		if(type.getClass() == CellTypeGroup.class)
		{
			CellTypeGroup exo_cell = (CellTypeGroup) type;
			exercise = exercises.get(exo_cell.index);
		}
		else if(type.getClass() != CellTypeRestTime.class && type.getClass() == CellTypeExercise.class)
		{
			CellTypeExercise exo_cell = (CellTypeExercise) type;
			exercise = exercises.get(exo_cell.index);
		}
		
		return exercise;
	}
	
	/**
	 * True only for header rows, judged from the entries built by the latest getCount.
	 */
	public boolean isCellTypeGroup(int index)
	{
		boolean res = false;
		
		CellType type = indexes.get(index);
		if(type.getClass() == CellTypeGroup.class)
		{
			res = true;
		}

		return res;
	}
}
