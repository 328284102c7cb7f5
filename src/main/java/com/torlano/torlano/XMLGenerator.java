package com.torlano.torlano;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the requests posted to the web service (one URL, the body names the operation).
 *
 * Format: an XML declaration, then one root element request, whose first child is
 * operation (the operation's name) and whose other children are the arguments, in a fixed order.
 * Requests made for a member carry member_id and password right after operation (loginMember
 * carries email and password; createGuest, createMember, synchro and getTrainingProgramFeedbacks
 * carry no member).
 *
 * <request><operation>getMemberInfo</operation><member_id>12</member_id><password>pw</password></request>
 *
 * Operations: createGuest, createMember, newProgramForNewMember, loginMember, getMemberInfo,
 * synchro, getPrograms, logoutMember, newMethodProgramCreation, createNewSession, purchaseInApp,
 * getTrainingProgramFeedbacks, getProgramReport, saveProgramFeedback, replanProgram.
 *
 * Values: text is escaped (& < > " '); a null value is an empty element; booleans are 1 or 0;
 * dates are yyyy-MM-dd HH:mm:ss and durations HH:mm:ss, in the device time zone. Lists are a
 * container element with one element per entry (member_programs/member_program,
 * member_sessions/member_session, memberExerciseList/member_exercise,
 * memberDataList/member_data), named as in the XML the web service sends back.
 */
public class XMLGenerator {

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
	private SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm:ss", Locale.FRENCH);

	public XMLGenerator() {
	}

	public String getCreateGuestXML() {
		StringBuilder sb = start("createGuest");
		return end(sb);
	}

	public String getCreateMemberXML(String sex, String firstName, String email, String password, String facebookId) {
		StringBuilder sb = start("createMember");
		element(sb, "sex", sex);
		element(sb, "first_name", firstName);
		element(sb, "email", email);
		element(sb, "password", password);
		element(sb, "facebook_id", facebookId);
		return end(sb);
	}

	public String getNewProgramForNewMemberXML(Member member, String sex, String level, String days) {
		StringBuilder sb = start("newProgramForNewMember", member);
		element(sb, "sex", sex);
		element(sb, "level", level);
		element(sb, "days", days);
		return end(sb);
	}

	/**
	 * flag is true in every call made by the app; registrationId is the push registration id, or "".
	 */
	public String getLogginMemberXML(String email, String password, boolean flag, String registrationId) {
		StringBuilder sb = start("loginMember");
		element(sb, "email", email);
		element(sb, "password", password);
		element(sb, "flag", flag);
		element(sb, "registration_id", registrationId);
		return end(sb);
	}

	public String getMemberInfo(Long id, String password) {
		StringBuilder sb = start("getMemberInfo");
		element(sb, "member_id", id);
		element(sb, "password", password);
		return end(sb);
	}

	/**
	 * kind is "exercises" or "trainingPrograms"; extra is "-1" in every call made by the app.
	 */
	public String getSynchroRequest(String kind, String lastSynchroDate, String extra) {
		StringBuilder sb = start("synchro");
		element(sb, "kind", kind);
		element(sb, "last_synchro_date", lastSynchroDate);
		element(sb, "extra", extra);
		return end(sb);
	}

	/**
	 * The in-progress programs with their planned sessions, and the largest local ids of sessions,
	 * member exercises and member datas (0 when none), above which the server numbers what it
	 * sends. flag is false in every call made by the app.
	 */
	public String getProgramsXML(Member member, int maxMemberSessionId, int maxMemberExerciseId, int maxMemberDataId, List<MemberProgram> programs, boolean flag) {
		StringBuilder sb = start("getPrograms", member);
		element(sb, "max_member_session_id", maxMemberSessionId);
		element(sb, "max_member_exercise_id", maxMemberExerciseId);
		element(sb, "max_member_data_id", maxMemberDataId);
		element(sb, "flag", flag);

		sb.append("<member_programs>");
		if (programs != null) {
			for (MemberProgram mp : programs) {
				if (mp == null) { continue; }
				sb.append("<member_program>");
				element(sb, "id", mp.getId());
				element(sb, "training_program_id", mp.getTraining_program_id());
				element(sb, "status", mp.getStatus());
				element(sb, "progress", mp.getProgress());
				element(sb, "start_date", mp.getStart_date());
				element(sb, "member_session_calibration_modification_date", mp.getMember_session_calibration_modification_date());

				sb.append("<member_sessions>");
				for (MemberSession s : mp.getMemberSessionPlannedList()) {
					sb.append("<member_session>");
					element(sb, "id", s.getId());
					element(sb, "training_programmembersession_id", s.getTraining_programmembersession_id());
					element(sb, "session_no", s.getSession_no());
					element(sb, "date", s.getDate());
					element(sb, "checked", s.getChecked());
					sb.append("</member_session>");
				}
				sb.append("</member_sessions>");
				sb.append("</member_program>");
			}
		}
		sb.append("</member_programs>");

		return end(sb);
	}

	public String getLogoutMemberXML(Member member, String registrationId) {
		StringBuilder sb = start("logoutMember", member);
		element(sb, "registration_id", registrationId);
		return end(sb);
	}

	/**
	 * Step 1: days and hardwares empty. Step 2: hardwares empty. Generation: generate is "1" (and
	 * hardwares "(null)" when the member chose none). extra is "" in every call made by the app.
	 */
	public String getNewMethodProgramCreation(Member member, String slug, String days, String hardwares, String extra, String generate) {
		StringBuilder sb = start("newMethodProgramCreation", member);
		element(sb, "slug", slug);
		element(sb, "days", days);
		element(sb, "hardwares", hardwares);
		element(sb, "extra", extra);
		element(sb, "generate", generate);
		return end(sb);
	}

	/**
	 * The session as played: its fields, and its exercises (without the "global" headers) with
	 * their member datas, which hold the reps recorded during the workout.
	 */
	public String getCreateNewSessionXML(Member member, MemberSession session, boolean publish) {
		StringBuilder sb = start("createNewSession", member);
		element(sb, "publish", publish);
		element(sb, "performed_date", new Date());

		sb.append("<member_session>");
		element(sb, "id", session.getId());
		element(sb, "member_program_id", session.getMember_program_id());
		element(sb, "training_programmembersession_id", session.getTraining_programmembersession_id());
		element(sb, "session_no", session.getSession_no());
		element(sb, "date", session.getDate());
		element(sb, "title", session.getTitle());
		element(sb, "description", session.getDescription());
		element(sb, "category", session.getCategory());
		element(sb, "difficulty", session.getDifficulty());
		durationElement(sb, "generated_duration", session.getGenerated_duration());
		element(sb, "is_calibration", session.getIs_calibration());
		element(sb, "calibration_index", session.getCalibration_index());

		sb.append("<memberExerciseList>");
		for (MemberExercise e : getPlayedExercises(session)) {
			sb.append("<member_exercise>");
			element(sb, "id", e.getId());
			element(sb, "member_session_id", e.getMember_session_id());
			element(sb, "training_exercise_id", e.getTraining_exercise_id());
			element(sb, "rank", e.getRank());
			element(sb, "group", e.getExercise_group());
			element(sb, "nb_rounds", e.getNb_rounds());

			sb.append("<memberDataList>");
			if (e.getMemberDataList() != null) {
				for (MemberData d : e.getMemberDataList()) {
					if (d == null) { continue; }
					sb.append("<member_data>");
					element(sb, "id", d.getId());
					element(sb, "member_exercise_id", d.getMember_exercise_id());
					element(sb, "type", d.getType());
					element(sb, "value", d.getValue());
					sb.append("</member_data>");
				}
			}
			sb.append("</memberDataList>");
			sb.append("</member_exercise>");
		}
		sb.append("</memberExerciseList>");
		sb.append("</member_session>");

		return end(sb);
	}

	/**
	 * purchaseData and signature are Google Play's, or "" for a free product.
	 */
	public String getPurchaseInAppXML(Member member, String sku, String purchaseData, String signature) {
		StringBuilder sb = start("purchaseInApp", member);
		element(sb, "sku", sku);
		element(sb, "purchase_data", purchaseData);
		element(sb, "signature", signature);
		return end(sb);
	}

	public String getTrainingProgramFeedbacks(TrainingProgram program) {
		StringBuilder sb = start("getTrainingProgramFeedbacks");
		element(sb, "training_program_id", program == null ? null : program.getId());
		element(sb, "slug", program == null ? null : program.getSlug());
		return end(sb);
	}

	public String getProgramReportXML(Member member, int memberProgramId) {
		StringBuilder sb = start("getProgramReport", member);
		element(sb, "member_program_id", memberProgramId);
		return end(sb);
	}

	public String getProgramFeedbackXML(Member member, int memberProgramId, int evaluation, String feedback, boolean share) {
		StringBuilder sb = start("saveProgramFeedback", member);
		element(sb, "member_program_id", memberProgramId);
		element(sb, "evaluation", evaluation);
		element(sb, "feedback", feedback);
		element(sb, "share", share);
		return end(sb);
	}

	/**
	 * Asks the server to date the member program's planned sessions again from today.
	 */
	public String getReplanProgramXML(Member member, int memberProgramId) {
		StringBuilder sb = start("replanProgram", member);
		element(sb, "member_program_id", memberProgramId);
		return end(sb);
	}

	///////////////////

	private StringBuilder start(String operation) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>");
		element(sb, "operation", operation);
		return sb;
	}

	private StringBuilder start(String operation, Member member) {
		StringBuilder sb = start(operation);
		element(sb, "member_id", member == null ? null : member.getId());
		element(sb, "password", member == null ? null : member.getPassword());
		return sb;
	}

	private String end(StringBuilder sb) {
		sb.append("</request>");
		return sb.toString();
	}

	private void element(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>');
		if (value instanceof Date) {
			sb.append(dateFormat.format((Date) value));
		}
		else if (value instanceof Boolean) {
			sb.append(((Boolean) value).booleanValue() ? "1" : "0");
		}
		else if (value != null) {
			sb.append(escape(value.toString()));
		}
		sb.append("</").append(name).append('>');
	}

	private void durationElement(StringBuilder sb, String name, Date value) {
		sb.append('<').append(name).append('>');
		if (value != null) {
			sb.append(durationFormat.format(value));
		}
		sb.append("</").append(name).append('>');
	}

	/**
	 * The session's own exercise objects, where GoActivity wrote the reps. Without an application
	 * context the session's raw list is used.
	 */
	private List<MemberExercise> getPlayedExercises(MemberSession session) {
		List<MemberExercise> exercises = null;
		try {
			if (TorlanoApplication.getApp() != null) {
				exercises = session.getExerciseListExceptGlobal(TorlanoApplication.getApp());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (exercises == null) {
			exercises = new ArrayList<MemberExercise>();
			if (session.getMemberExerciseList() != null) {
				for (MemberExercise e : session.getMemberExerciseList()) {
					if (e != null) { exercises.add(e); }
				}
			}
		}
		return exercises;
	}

	/**
	 * XML-escapes the text and drops the control characters XML 1.0 does not allow.
	 */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default:
					if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') { sb.append(c); }
			}
		}
		return sb.toString();
	}
}
