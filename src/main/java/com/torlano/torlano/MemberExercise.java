/*
 * Represents one exercise inside a member's session and holds a list of typed MemberData entries.
 * The retrieve and set methods scan that list, pick entries by their type constant, and read or
 * rewrite their values; reps/weight strings are split and rebuilt through MemberDataUtils. The
 * exercise definition is looked up from training_exercise_id through ExerciseUtils: getExercise
 * caches it, while retrieveRestTime and retrieveNumberOfSeries look it up again on every call.
 * Every list method needs memberdatas to be set first, by XML reading, setMemberDataList or clone,
 * because the constructors leave it null.
 */
package com.torlano.torlano;

import android.content.Context;

import com.torlano.torlano.utils.MemberDataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "member_exercise")
public class MemberExercise implements Serializable {

	@Element(required = false)
	private Long id;

	@Element(required = false)
	private Integer member_session_id;

	@Element(required = false)
	private Integer training_exercise_id;

	@Element( required = false) 
    private Integer rank;
	
	@Element( required = false) 
    private Date creation_date;

	@Element( required = false) 
    private Date modification_date;

	@Element( required = false) 
    private Integer status;
	
	@Element( required = false) 
    private Integer nb_rounds;
	
	@Element( name = "group", required = false)
	private String exercise_group;
	
	/**
	 * Not marked optional, so Simple XML rejects a member_exercise element that has no
	 * memberDataList.
	 */
	@ElementList(name="memberDataList")
	List <MemberData> memberdatas;
	
	/**
	 * Unannotated, so Simple XML neither reads nor writes it; it holds only the definition cached
	 * by getExercise.
	 */
	TrainingExercise exercise; 

	public MemberExercise() {

	}

	public MemberExercise(Long id) {
		this.id = id;
	}

	public MemberExercise(Long id, Integer member_session_id, Integer training_exercise_id, Integer rank,
			Date creation_date, Date modification_date, Integer status, Integer nb_rounds, String exercise_group) {
		super();
		this.id = id;
		this.member_session_id = member_session_id;
		this.training_exercise_id = training_exercise_id;
		this.rank = rank;
		this.creation_date = creation_date;
		this.modification_date = modification_date;
		this.status = status;
		this.nb_rounds = nb_rounds;
		this.exercise_group = exercise_group;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getMember_session_id() {
		return member_session_id;
	}

	public void setMember_session_id(Integer member_session_id) {
		this.member_session_id = member_session_id;
	}

	public Integer getTraining_exercise_id() {
		return training_exercise_id;
	}

	public void setTraining_exercise_id(Integer training_exercise_id) {
		this.training_exercise_id = training_exercise_id;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Date getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(Date creation_date) {
		this.creation_date = creation_date;
	}

	public Date getModification_date() {
		return modification_date;
	}

	public void setModification_date(Date modification_date) {
		this.modification_date = modification_date;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getNb_rounds() {
		return nb_rounds;
	}

	public void setNb_rounds(Integer nb_rounds) {
		this.nb_rounds = nb_rounds;
	}

	public String getExercise_group() {
		return exercise_group;
	}

	public void setExercise_group(String exercise_group) {
		this.exercise_group = exercise_group;
	}

	public List<MemberData> getMemberDataList() {
		return memberdatas;		
	}
	
	public void setMemberDataList(List <MemberData> data) {
		memberdatas = data;		
	}
	
	/**
	 * Loads the definition on first use and reuses it afterwards; if the lookup returns null, the
	 * next call tries again.
	 */
	public TrainingExercise getExercise(Context context) {
		if (exercise==null) {
			exercise = ExerciseUtils.loadExerciseWithID(context, this.getTraining_exercise_id());
		}
		return exercise;
	}

	/**
	 * A rest exercise takes its rest length from its own DURATION entry, while any other exercise
	 * uses its RESTTIME entry. The first match wins, and the result is 0 when the definition is
	 * missing or no entry matches. A value that is not an integer makes parseInt throw.
	 */
	public int retrieveRestTime(Context ctx) {
		int result = 0;
		TrainingExercise exo = ExerciseUtils.loadExerciseWithID(ctx, this.getTraining_exercise_id());
		if (exo == null)
			return 0;
		if (exo.getType().equals(Constants.EXERCISE_TYPE_REST)) {
			for (int i = 0; i < memberdatas.size(); i++) {
				MemberData data = memberdatas.get(i);
				if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_DURATION)) {
					result = Integer.parseInt(data.getValue());
					break;
				}
			}

		} else {
			for (int i = 0; i < memberdatas.size(); i++) {
				MemberData data = memberdatas.get(i);
				if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_RESTTIME)) {
					result = Integer.parseInt(data.getValue());
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Chooses the series count by exercise type. Rest counts as 1 series. Sheathing and timed
	 * weight training use the repetitions entry. Bodyweight and load training count their
	 * REPSWEIGHT entries, so three such entries give 3. Any other type gives 0.
	 */
	public int retrieveNumberOfSeries(Context ctx) {
		int result = 0;
		TrainingExercise exo = ExerciseUtils.loadExerciseWithID(ctx, this.getTraining_exercise_id());
		if (exo == null)
			return 0;
		if (exo.getType().equals(Constants.EXERCISE_TYPE_REST)) {
			return 1;
		} else if (exo.getType().equals(Constants.EXERCISE_TYPE_SHEATHING)
				|| exo.getType().equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_TIME)) {
			result = this.retrieveNbRepetitions(ctx);
		} else if (exo.getType().equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_BODY)
				|| exo.getType().equals(Constants.EXERCISE_TYPE_WEIGHT_TRAINING_LOAD)) {
			List<String> repsweights = this.retrieveAllRepsWeight(ctx);
			result = repsweights.size();
		}
		return result;
	}

	/**
	 * Defaults to 1, so an exercise without a usable NBREPETITIONS entry still counts as one
	 * series.
	 */
	public int retrieveNbRepetitions(Context ctx) {
		int result = 1;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_NBREPETITIONS)
					&& data.getValue() != null) {
				result = Integer.parseInt(data.getValue());
				break;
			}
		}
		return result;
	}



	/**
	 * Returns the first DURATION entry as an integer, or 0 when there is none.
	 */
	public int retrieveDuration(Context ctx) {
		int result = 0;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_DURATION)) {
				result = Integer.parseInt(data.getValue());
				break;
			}
		}
		return result;
	}

	/**
	 * Overwrites the first DURATION entry in place. Because a clone is taken on every pass before
	 * the type check, when no DURATION entry exists the appended entry is a copy of the list's
	 * last entry, retyped to DURATION and carrying the new value. With an empty list there is
	 * nothing to copy, and the call fails with a NullPointerException.
	 */
	public void setDuration(Context ctx, long duration){
		MemberData memberDataDuration = null;
		boolean memberDataDurationIsAvailable = false;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			memberDataDuration = data.clone();
			if (data.getType().equals(Constants.MEMBERDATA_TYPE_DURATION)) {
				memberDataDurationIsAvailable = true;
				data.setValue(Long.toString(duration));
				break;
			}
		}
		if(!memberDataDurationIsAvailable){
			memberDataDuration.setType(Constants.MEMBERDATA_TYPE_DURATION);
			memberDataDuration.setValue(Long.toString(duration));
			memberdatas.add(memberDataDuration);
		}
		
		
	}

	
	/**
	 * Collects the values of all REPSINTENSITY entries in list order; the result is empty when
	 * there are none.
	 */
	public List<String> retrieveAllRepsIntensity(Context ctx) {
		List<String> result = new ArrayList<String>();
		String repsi;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_REPSINTENSITY)) {
				repsi = data.getValue();
				result.add(repsi);
			}
		}
		return result;
	}

	/**
	 * One string per REPSWEIGHT entry in list order; retrieveNumberOfSeries uses the size of this
	 * list as the series count.
	 */
	public List<String> retrieveAllRepsWeight(Context ctx) {
		List<String> result = new ArrayList<String>();
		String repsw;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_REPSWEIGHT)) {
				repsw = data.getValue();
				result.add(repsw);
			}
		}
		return result;
	}

	/**
	 * Retrieves the reps of the first repsweight value of an exercise
	 * @return
	 */
	public float retrieveFirstReps(Context ctx) {
		float result = 0f;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_REPSWEIGHT)) {
				// The reps part comes out of the combined string as text and is then parsed as a
				// float; text that is not a number throws.
				String reps = MemberDataUtils.getRepsFromRepsweightString(data.getValue());
				result = Float.parseFloat(reps);
				break;
			}
		}
		return result;
	}

	/**
	 * Checks if the first repsweight in the exercise is calibrated or not
	 * @return
	 */
	public boolean retrieveIsCalibrated(Context ctx) {
		boolean result = false;
		String repUnit = "";
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_REPSWEIGHT)) {
				repUnit = MemberDataUtils.getRepUnitFromRepsweightString(data.getValue());
				// Only the percent unit counts as uncalibrated and every other unit as calibrated;
				// an exercise with no REPSWEIGHT entry also returns false.
				if (repUnit.equals(Constants.MEMBERDATA_TYPE_REPSWEIGHT_PERCENT)) {
					result = false;
				}
				else{
					result = true;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * The index counts REPSWEIGHT entries only. In [DURATION, REPSWEIGHT a, RESTTIME, REPSWEIGHT
	 * b], index 1 selects b. An index out of range returns 0.
	 */
	public float retrieveRepsAtIndex(Context ctx, int index) {
		float result = 0f;
		int total = 0;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_REPSWEIGHT)) {
				if(total==index){
					String reps = MemberDataUtils.getRepsFromRepsweightString(data.getValue());
					result = Float.parseFloat(reps);
					break;
				}
				total++;
			}
		}
		return result;
	}

	/**
	 * Uses the same REPSWEIGHT-only indexing as retrieveRepsAtIndex; an index out of range changes
	 * nothing.
	 */
	public void setRepsAtIndex(Context ctx, float reps, int index) {
		int total = 0;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_REPSWEIGHT)) {
				if(total==index){
					String new_memberdata = MemberDataUtils.updateRepsInRepsWeight(data.getValue(), reps);
					data.setValue(new_memberdata);
					break;
				}
				total++;
			}
		}
		
	}

	public void setRepsAndWeightAtIndex(Context ctx, float reps, double masses_distribution, float member_weight, int index) {
		int total = 0;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_REPSWEIGHT)) {
				if(total==index){
					// masses_distribution is a percentage of the member's weight, so 80 and 50
					// give a weight of 40.
					float weight = (float) (member_weight * masses_distribution / 100);
		
					String new_memberdata = MemberDataUtils.updateRepsAndWeightInRepsWeight(data.getValue(), reps, weight);
					data.setValue(new_memberdata);
					break;
				}
				total++;
			}
		}
		
	}

	/**
	 * Retrieves the weight of the first repsweight value of an exercise
	 * @return
	 */
	public float retrieveFirstWeight(Context ctx) {
		float result = 0f;
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_REPSWEIGHT)) {
				String weight = MemberDataUtils.getWeightFromRepsweightString(data.getValue());
				result = Float.parseFloat(weight);
				break;
			}
		}
		return result;
	}

	/**
	 * Rewrites only the weight part of every REPSWEIGHT entry and keeps each entry's reps.
	 */
	public void setAllWeights(Context ctx, float weight) {
		for (int i = 0; i < memberdatas.size(); i++) {
			MemberData data = memberdatas.get(i);
			if (data != null && data.getType().equals(Constants.MEMBERDATA_TYPE_REPSWEIGHT)) {
				String repsweight = data.getValue();
				String new_value = MemberDataUtils.updateWeightInRepsWeight(repsweight, weight);
				data.setValue(new_value);
			}
		}
		
	}

	/**
	 * Dates are shared by reference, while each MemberData is cloned, so editing the copy's list
	 * leaves this one untouched. The cached definition is cleared and is reloaded on demand.
	 */
	public MemberExercise clone() {
		MemberExercise ex = new MemberExercise();
		ex.id =	this.id;
		ex.member_session_id = this.member_session_id;
		ex.training_exercise_id = this.training_exercise_id;
		ex.rank = this.rank;
		ex.creation_date  = this.creation_date;
		ex.modification_date  = this.modification_date;
		ex.status = this.status;
		ex.nb_rounds = this.nb_rounds;
		ex.exercise_group = this.exercise_group;
		ex.exercise = null;

		ex.memberdatas = new ArrayList<MemberData>();
		for (MemberData dta:this.memberdatas) {
			ex.memberdatas.add(dta.clone());
		}
		return ex;
	}
	
	/**
	 * Leaves out the data list and the cached definition.
	 */
	public String toString(){
		return "id : "+ this.id
				+" member_session_id : "+ this.member_session_id
				+" training_exercise_id"+ this.training_exercise_id
				+" rank : "+ this.rank
				+" creation_date : "+ this.creation_date
				+" modification_date : "+ this.modification_date
				+" status : "+ this.status
				+" nb_rounds : "+ this.nb_rounds
				+" exercise_group : "+ this.exercise_group;				
	}

}
