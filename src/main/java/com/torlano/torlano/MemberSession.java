package com.torlano.torlano;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@Element(name = "member_session")
public class MemberSession implements Serializable {

	@Element(required = false)
	private Long id;

	@Element(required = false)
	private Integer member_program_id;

	@Element(required = false)
	private Integer training_programmembersession_id;

	@Element(required = false)
	private Date date;

	@Element(required = false)
	private Integer session_no;

	@Element(required = false)
	private String title;

	@Element(required = false)
	private String description;

	@Element(required = false)
	private String category;

	@Element(required = false)
	private Integer difficulty;

	/**
	 * A duration kept as a time of day, "HH:mm:ss" in the XML.
	 */
	@Element(required = false)
	private Date generated_duration;

	/**
	 * 2 while the session is planned, 1 once it has been done.
	 */
	@Element(required = false)
	private Integer checked;

	@Element(required = false)
	private Integer is_calibration;

	@Element(required = false)
	private String calibration_index;

	@Element(required = false)
	private String coach_advice_short;

	@Element(required = false)
	private String coach_advice_long;

	@Element(required = false)
	private String restriction;

	/**
	 * Filled by the XML, or loaded from the database by the first call of a list method. It then
	 * travels with the session in Intents, so the reps written in GO reach the upload.
	 */
	@ElementList(name = "memberExerciseList", required = false)
	List<MemberExercise> memberexercises;

	/**
	 * Not in the XML; loaded on demand from member_program_id.
	 */
	transient MemberProgram memberProgram;

	public MemberSession() {

	}

	public MemberSession(Long id) {
		this.id = id;
	}

	public MemberSession(Long id, Integer member_program_id, Integer training_programmembersession_id, Date date,
			Integer session_no, String title, String description, String category, Integer difficulty,
			Date generated_duration, Integer checked, Integer is_calibration, String calibration_index,
			String coach_advice_short, String coach_advice_long, String restriction) {
		this.id = id;
		this.member_program_id = member_program_id;
		this.training_programmembersession_id = training_programmembersession_id;
		this.date = date;
		this.session_no = session_no;
		this.title = title;
		this.description = description;
		this.category = category;
		this.difficulty = difficulty;
		this.generated_duration = generated_duration;
		this.checked = checked;
		this.is_calibration = is_calibration;
		this.calibration_index = calibration_index;
		this.coach_advice_short = coach_advice_short;
		this.coach_advice_long = coach_advice_long;
		this.restriction = restriction;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getMember_program_id() {
		return member_program_id;
	}

	public void setMember_program_id(Integer member_program_id) {
		this.member_program_id = member_program_id;
	}

	public Integer getTraining_programmembersession_id() {
		return training_programmembersession_id;
	}

	public void setTraining_programmembersession_id(Integer training_programmembersession_id) {
		this.training_programmembersession_id = training_programmembersession_id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getSession_no() {
		return session_no;
	}

	public void setSession_no(Integer session_no) {
		this.session_no = session_no;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Integer getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Integer difficulty) {
		this.difficulty = difficulty;
	}

	public Date getGenerated_duration() {
		return generated_duration;
	}

	public void setGenerated_duration(Date generated_duration) {
		this.generated_duration = generated_duration;
	}

	public Integer getChecked() {
		return checked;
	}

	public void setChecked(Integer checked) {
		this.checked = checked;
	}

	public Integer getIs_calibration() {
		return is_calibration;
	}

	public void setIs_calibration(Integer is_calibration) {
		this.is_calibration = is_calibration;
	}

	public String getCalibration_index() {
		return calibration_index;
	}

	public void setCalibration_index(String calibration_index) {
		this.calibration_index = calibration_index;
	}

	public String getCoach_advice_short() {
		return coach_advice_short;
	}

	public void setCoach_advice_short(String coach_advice_short) {
		this.coach_advice_short = coach_advice_short;
	}

	public String getCoach_advice_long() {
		return coach_advice_long;
	}

	public void setCoach_advice_long(String coach_advice_long) {
		this.coach_advice_long = coach_advice_long;
	}

	public String getRestriction() {
		return restriction;
	}

	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}

	/**
	 * The session's own list, in XML or rank order. Null until the XML or a list method fills it.
	 */
	public List<MemberExercise> getMemberExerciseList() {
		return memberexercises;
	}

	/**
	 * The session's own exercises (not copies), by rank, without the "global" entries and those
	 * whose exercise cannot be loaded. Superset markers and rest entries stay.
	 */
	public List<MemberExercise> getExerciseListExceptGlobal(Context ctx) {
		List<MemberExercise> result = new ArrayList<MemberExercise>();
		for (MemberExercise e : getSortedExercises(ctx)) {
			String type = e.getExercise(ctx).getType();
			if (!type.equals(Constants.EXERCISE_TYPE_GLOBAL)) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * Like getExerciseListExceptGlobal, without the superset markers either: only the rows the
	 * exercise list shows.
	 */
	public List<MemberExercise> getExerciseListForDisplay(Context ctx) {
		List<MemberExercise> result = new ArrayList<MemberExercise>();
		for (MemberExercise e : getSortedExercises(ctx)) {
			String type = e.getExercise(ctx).getType();
			if (!type.equals(Constants.EXERCISE_TYPE_GLOBAL) && !type.equals(Constants.EXERCISE_TYPE_SUPERSET)) {
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * The program of this session, with its training program, read once from the database.
	 * Null without a member_program_id or a matching row.
	 */
	public MemberProgram getMemberProgram() {
		if (memberProgram == null && member_program_id != null && TorlanoApplication.getApp() != null) {
			memberProgram = MemberProgramUtils.loadProgramFromDatabase(TorlanoApplication.getApp(),
					member_program_id.intValue(), false);
		}
		return memberProgram;
	}

	/**
	 * Entries whose exercise has a type, sorted by rank (a null rank goes last, ties keep their
	 * order). Each gets a non-null member data list.
	 */
	private List<MemberExercise> getSortedExercises(Context ctx) {
		if (memberexercises == null) {
			loadExercisesFromDatabase(ctx);
		}
		List<MemberExercise> result = new ArrayList<MemberExercise>();
		for (MemberExercise e : memberexercises) {
			if (e == null || e.getTraining_exercise_id() == null)
				continue;
			TrainingExercise exo = e.getExercise(ctx);
			if (exo == null || exo.getType() == null)
				continue;
			if (e.getMemberDataList() == null)
				e.setMemberDataList(new ArrayList<MemberData>());
			result.add(e);
		}
		Collections.sort(result, new Comparator<MemberExercise>() {
			@Override
			public int compare(MemberExercise a, MemberExercise b) {
				int ra = a.getRank() == null ? Integer.MAX_VALUE : a.getRank();
				int rb = b.getRank() == null ? Integer.MAX_VALUE : b.getRank();
				return ra < rb ? -1 : (ra == rb ? 0 : 1);
			}
		});
		return result;
	}

	/**
	 * Reads the session's member exercises by rank, each with its member datas by id.
	 */
	private void loadExercisesFromDatabase(Context ctx) {
		List<MemberExercise> exercises = new ArrayList<MemberExercise>();
		if (id != null) {
			DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
			List<MemberExercise> rows = dao.getMemberExerciseDao().queryBuilder()
					.where(MemberExerciseDao.Properties.Member_session_id.eq(id))
					.orderAsc(MemberExerciseDao.Properties.Rank)
					.list();
			for (MemberExercise e : rows) {
				List<MemberData> datas = new ArrayList<MemberData>();
				if (e.getId() != null) {
					datas.addAll(dao.getMemberDataDao().queryBuilder()
							.where(MemberDataDao.Properties.Member_exercise_id.eq(e.getId()))
							.orderAsc(MemberDataDao.Properties.Id)
							.list());
				}
				e.setMemberDataList(datas);
				exercises.add(e);
			}
		}
		memberexercises = exercises;
	}

}
