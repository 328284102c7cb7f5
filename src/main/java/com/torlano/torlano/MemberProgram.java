/*
 * Holds one member's training program record: ids, progress figures, status and several dates,
 * plus an optional TrainingProgram and list of MemberSession objects. Simple XML annotations map
 * it to and from XML under member_program, and every field is marked not required, so a missing
 * element leaves its field null. The full constructor sets only the scalar fields; the session
 * list and program come from XML or their setters. The status checks and the session filter only
 * read fields, and toString prints the scalar fields alone.
 */
package com.torlano.torlano;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name="member_program")
/**
 * This class corresponds to the entity MemberProgram of greenDAO
 *
 */
public class MemberProgram implements Serializable {

	/**
	 * Because this is not required, a document with no member_sessions element leaves the list
	 * null. getMemberSessionPlannedList handles that case, while getMemberSessionList returns the
	 * null as is.
	 */
	@ElementList(name = "member_sessions", required = false)
	List<MemberSession> memberSessions;
	
    /**
     * Boxed types and Date let an absent XML element stay null rather than becoming 0.
     */
    @Element(required=false)
    private Long id;
    @Element(required=false)
    private Integer training_program_id;
    @Element(required=false)
    private Integer member_id;
    @Element(required=false)
    private Integer training_programfeedback_id;
    @Element(required=false)
    private Integer progress;
    @Element(required=false)
    private java.util.Date start_date;
    @Element(required=false)
    private java.util.Date end_date;
    @Element(required=false)
    private java.util.Date stop_date;
    @Element(required=false)
    private java.util.Date creation_date;
    @Element(required=false)
    private java.util.Date modification_date;
    @Element(required=false)
    private Integer status;
    @Element(required=false)
    private Integer is_in_program_list;
    @Element(required=false)
    private java.util.Date member_session_calibration_modification_date;
    @Element(required=false)
    private Integer progression;
    @Element(required=false)
    private java.util.Date purchase_date;
    /**
     * Read from the training_program element; unlike the scalar fields it is not set by any
     * constructor.
     */
    @Element(name="training_program", required = false)
    private TrainingProgram program;

    public MemberProgram() {
    }

    public MemberProgram(Long id) {
        this.id = id;
    }

    /**
     * Sets the fifteen scalar fields in declaration order; memberSessions and program stay null.
     */
    public MemberProgram(Long id, Integer training_program_id, Integer member_id, Integer training_programfeedback_id, Integer progress, java.util.Date start_date, java.util.Date end_date, java.util.Date stop_date, java.util.Date creation_date, java.util.Date modification_date, Integer status, Integer is_in_program_list, java.util.Date member_session_calibration_modification_date, Integer progression, java.util.Date purchase_date) {
        this.id = id;
        this.training_program_id = training_program_id;
        this.member_id = member_id;
        this.training_programfeedback_id = training_programfeedback_id;
        this.progress = progress;
        this.start_date = start_date;
        this.end_date = end_date;
        this.stop_date = stop_date;
        this.creation_date = creation_date;
        this.modification_date = modification_date;
        this.status = status;
        this.is_in_program_list = is_in_program_list;
        this.member_session_calibration_modification_date = member_session_calibration_modification_date;
        this.progression = progression;
        this.purchase_date = purchase_date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTraining_program_id() {
        return training_program_id;
    }

    public void setTraining_program_id(Integer training_program_id) {
        this.training_program_id = training_program_id;
    }

    public Integer getMember_id() {
        return member_id;
    }

    public void setMember_id(Integer member_id) {
        this.member_id = member_id;
    }

    public Integer getTraining_programfeedback_id() {
        return training_programfeedback_id;
    }

    public void setTraining_programfeedback_id(Integer training_programfeedback_id) {
        this.training_programfeedback_id = training_programfeedback_id;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public java.util.Date getStart_date() {
        return start_date;
    }

    public void setStart_date(java.util.Date start_date) {
        this.start_date = start_date;
    }

    public java.util.Date getEnd_date() {
        return end_date;
    }

    public void setEnd_date(java.util.Date end_date) {
        this.end_date = end_date;
    }

    public java.util.Date getStop_date() {
        return stop_date;
    }

    public void setStop_date(java.util.Date stop_date) {
        this.stop_date = stop_date;
    }

    public java.util.Date getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(java.util.Date creation_date) {
        this.creation_date = creation_date;
    }

    public java.util.Date getModification_date() {
        return modification_date;
    }

    public void setModification_date(java.util.Date modification_date) {
        this.modification_date = modification_date;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIs_in_program_list() {
        return is_in_program_list;
    }

    public void setIs_in_program_list(Integer is_in_program_list) {
        this.is_in_program_list = is_in_program_list;
    }

    public java.util.Date getMember_session_calibration_modification_date() {
        return member_session_calibration_modification_date;
    }

    public void setMember_session_calibration_modification_date(java.util.Date member_session_calibration_modification_date) {
        this.member_session_calibration_modification_date = member_session_calibration_modification_date;
    }

    public Integer getProgression() {
        return progression;
    }

    public void setProgression(Integer progression) {
        this.progression = progression;
    }

    public java.util.Date getPurchase_date() {
        return purchase_date;
    }

    public void setPurchase_date(java.util.Date purchase_date) {
        this.purchase_date = purchase_date;
    }
    
    public TrainingProgram getTrainingProgram() {
    	return program;
    }
    
    public void setTrainingProgram(TrainingProgram p) {
    	program = p;
    }
    
    /**
     * Returns the stored list itself, so it is null when no sessions were set and changes made
     * through it affect this object.
     */
    public List<MemberSession> getMemberSessionList(){
    	return memberSessions;
    }
    
    /**
     * Builds a new list of the sessions whose checked value is exactly 2 and skips those with a
     * null checked value. For example, sessions checked 2, null, 1, 2 give a list of the first and
     * last. It never returns null, because a null session list yields an empty list.
     */
    public List<MemberSession> getMemberSessionPlannedList() {
    	List<MemberSession> res = new ArrayList<MemberSession>();
    	if (memberSessions != null) {
			for (MemberSession s : memberSessions) {
				// The null test comes first, so intValue is never called on a null Integer.
				if (s.getChecked() != null && s.getChecked().intValue() == 2) {
					res.add(s);
				}
			}
    	} else {
    		return res;
    	}
    	
    	return res;
	}
    
    public void setMemberSessionList(List<MemberSession> sessions){
    	memberSessions = sessions;
    }
    
    /**
     * Tell if the program is in progress.
     * @return
     */
    public boolean isInProgress() {
    	// A null status counts as not in progress; otherwise the unboxed status is compared by
    	// value with Constants.PROGRAM_STATUS_IN_PROGRESS.
    	return getStatus() != null && getStatus().intValue() == Constants.PROGRAM_STATUS_IN_PROGRESS;
    }
    
    /**
     * Tell if the program is completed.
     * @return
     */
    public boolean isCompleted() {
    	// Uses the same null rule as isInProgress, comparing by value with
    	// Constants.PROGRAM_STATUS_COMPLETED.
    	return getStatus() != null && getStatus().intValue() == Constants.PROGRAM_STATUS_COMPLETED;
    }
    
    @Override
    public String toString() {
    	String res = "";
    	
    	// Prints one "name : value" line per scalar field, with null fields shown as "null" and
    	// dates in Date.toString form; the sessions and program are left out.
    	res += "id : " + id + "\ntraining_program_id : " + training_program_id + "\nmember_id : " + member_id + "\ntraining_programfeedback_id : " + training_programfeedback_id + "\nprogress : " + progress 
    		 + "\nstart_date : " + start_date  + "\nend_date : " + end_date + "\nstop_date : " + stop_date + "\ncreation_date : " + creation_date + "\nmodification_date : " + modification_date
    		 + "\nstatus : " + status + "\nis_in_program_list : " + is_in_program_list + "\nmember_session_calibration_modification_date : " + member_session_calibration_modification_date
    		 + "\nprogression : " + progression + "\npurchase_date : " + purchase_date;
    	
    	return res;
    }

}
