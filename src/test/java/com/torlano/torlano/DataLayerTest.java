/*
 * Exercises the storage layer without screens: parsing the server's program XML into the database,
 * loading it back, applying a full replacement of a program's sessions, synchronizing the exercise
 * catalog, and building the XML upload of a played session. Each test starts from a fresh install
 * holding exercise 12, which the session XML refers to. Fixed XML comes from the session and
 * exercise builders, and their ids can be traced into the assertions.
 */
package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.torlano.torlano.utils.TimeUtils;
import com.torlano.torlano.utils.XMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Program 501 at level -3 with a single planned session 9001 dated the same as the program's
	 * start.
	 */
	private static final String NEW_PROGRAM = "<response><responseCode>SUCCESS_GLOBAL</responseCode>"
			+ "<member_program_new><id>501</id><training_program_id>40</training_program_id><progress>0</progress>"
			+ "<status>3</status><start_date>2026-08-03</start_date>"
			+ "<training_program><id>40</id><label>Niveau A</label><slug>niveau-a-3</slug><level>-3</level></training_program>"
			+ "<member_sessions>" + session(9001) + "</member_sessions></member_program_new></response>";

	private Context ctx;

	/**
	 * The ids derive from the one given: the plan key is id - 2000, the exercise is id * 10, and
	 * its data are id * 10 + 1 and + 2. So 9001 gives 7001, 90010, 90011 and 90012. The duration
	 * 00:45:00 is 2700 s.
	 */
	private static String session(int id) {
		return "<member_session><id>" + id + "</id><member_program_id>501</member_program_id>"
				+ "<training_programmembersession_id>" + (id - 2000) + "</training_programmembersession_id>"
				+ "<session_no>1</session_no><date>2026-08-03</date><generated_duration>00:45:00</generated_duration>"
				+ "<checked>2</checked><memberExerciseList><member_exercise><id>" + id * 10 + "</id>"
				+ "<training_exercise_id>12</training_exercise_id><rank>1</rank><group>default</group><memberDataList>"
				+ "<member_data><id>" + (id * 10 + 1) + "</id><type>repsweight</type><value>10;60;kg</value></member_data>"
				+ "<member_data><id>" + (id * 10 + 2) + "</id><type>resttime</type><value>90</value></member_data>"
				+ "</memberDataList></member_exercise></memberExerciseList></member_session>";
	}

	private static String exercise(int id, String name) {
		return "<training_exercises><id>" + id + "</id><name>" + name + "</name><type>weight_training_load</type>"
				+ "<status>1</status></training_exercises>";
	}

	/** What SyncExercisesTask does with the server's answer. */
	private void synchronizeExercises(String response) {
		List<String> ids = new ArrayList<String>();
		// Collects the ids named inside each delete operation; the delete call is skipped when
		// there are none.
		for (String s : XMLUtils.extractNamedTags(response, "deleteExerciseSynchroOperation")) {
			ids.add(XMLUtils.extractValueFromTag(s, "id"));
		}
		if (ids.size() > 0) {
			ExerciseUtils.deleteExercises(ctx, ids);
		}
		// The order is delete, then update, then insert.
		ExerciseUtils.updateExercises(ctx, ExerciseUtils.parseExercisesToUpdate(response));
		ExerciseUtils.addExercises(ctx, ExerciseUtils.parseExercisesToInsert(response));
	}

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		StandIns.freshInstall();
		// Seeds exercise 12, which every session's member_exercise points to through
		// training_exercise_id.
		synchronizeExercises("<addExerciseSynchroOperation>" + exercise(12, "Squat") + "</addExerciseSynchroOperation>");
	}

	@Test
	public void newProgramIsStoredWithItsPlannedSessionsAndLoadedBack() {
		assertEquals(4, DatabaseManager.getDB(ctx).getReadableDatabase().getVersion());
		MemberProgramUtils.updateDatabaseFromXML(ctx, NEW_PROGRAM);

		List<MemberProgram> programs = MemberProgramUtils.loadProgramsFromDatabase(ctx);
		assertEquals(1, programs.size());
		assertEquals("Niveau A", programs.get(0).getTrainingProgram().getLabel());
		List<MemberSession> sessions = programs.get(0).getMemberSessionList();
		assertEquals(1, sessions.size());
		assertEquals(Long.valueOf(9001), sessions.get(0).getId());
		assertEquals(2700, TimeUtils.dateToSeconds(sessions.get(0).getGenerated_duration()));
		MemberExercise exercise = sessions.get(0).getExerciseListForDisplay(ctx).get(0);
		// repsweight values read reps;weight;unit.
		assertEquals(Arrays.asList("10;60;kg"), exercise.retrieveAllRepsWeight(ctx));
		assertEquals(90, exercise.retrieveRestTime(ctx));
	}

	@Test
	public void hardUpdateReplacesTheSessionsOfTheProgram() {
		MemberProgramUtils.updateDatabaseFromXML(ctx, NEW_PROGRAM);
		// Replaces all sessions of program 501 and sets its progress to 40, so only session 9002
		// remains.
		MemberProgramUtils.updateDatabaseFromXML(ctx, "<response><member_program_update_all_member_sessions><id>501</id>"
				+ "<progress>40</progress><member_session_calibration_modification_date>2026-08-05 10:00:00"
				+ "</member_session_calibration_modification_date><member_sessions>" + session(9002)
				+ "</member_sessions></member_program_update_all_member_sessions></response>");

		MemberProgram program = MemberProgramUtils.loadProgramFromDatabase(ctx, 501, true);
		assertEquals(Integer.valueOf(40), program.getProgress());
		assertEquals(1, program.getMemberSessionList().size());
		MemberSession session = program.getMemberSessionList().get(0);
		assertEquals(Long.valueOf(9002), session.getId());
		assertEquals(10f, session.getExerciseListForDisplay(ctx).get(0).retrieveFirstReps(ctx), 0);
	}

	@Test
	public void exerciseSynchroAddsModifiesAndDeletes() {
		synchronizeExercises("<addExerciseSynchroOperation>" + exercise(13, "Dips") + "</addExerciseSynchroOperation>");
		// A modify for unknown id 14 does not create it, and the deleted exercise 13 stays stored
		// with status 0.
		synchronizeExercises("<modifyExerciseSynchroOperation>" + exercise(12, "Squat barre") + "</modifyExerciseSynchroOperation>"
				+ "<modifyExerciseSynchroOperation>" + exercise(14, "Inconnu") + "</modifyExerciseSynchroOperation>"
				+ "<deleteExerciseSynchroOperation><id>13</id></deleteExerciseSynchroOperation>");

		assertEquals("Squat barre", ExerciseUtils.loadExerciseWithID(ctx, 12).getName());
		assertEquals("Dips", ExerciseUtils.loadExerciseWithID(ctx, 13).getName());
		assertEquals(Integer.valueOf(0), ExerciseUtils.loadExerciseWithID(ctx, 13).getStatus());
		assertNull(ExerciseUtils.loadExerciseWithID(ctx, 14));
	}

	@Test
	public void sessionUploadCarriesTheMemberAndTheSessionAsPlayed() throws Exception {
		MemberProgramUtils.updateDatabaseFromXML(ctx, NEW_PROGRAM);
		MemberSession played = MemberProgramUtils.loadProgramFromDatabase(ctx, 501, true).getMemberSessionList().get(0);
		// Sets 8 reps on the first set, which turns "10;60;kg" into "8;60;kg" in the upload.
		played.getExerciseListForDisplay(ctx).get(0).setRepsAtIndex(ctx, 8, 0);
		Member member = new Member(12L);
		member.setPassword("pw");

		String xml = new XMLGenerator().getCreateNewSessionXML(member, played, true);

		assertEquals("createNewSession", XMLUtils.extractValueFromTag(xml, "operation"));
		assertEquals("12", XMLUtils.extractValueFromTag(xml, "member_id"));
		assertEquals("pw", XMLUtils.extractValueFromTag(xml, "password"));
		assertEquals("1", XMLUtils.extractValueFromTag(xml, "publish"));
		// The Date transformer lets the Simple XML Persister read the session's date fields. The
		// non-strict read then tolerates any elements the class does not map.
		RegistryMatcher matcher = new RegistryMatcher();
		matcher.bind(Date.class, new DateFormatTransformer());
		MemberSession sent = new Persister(matcher).read(MemberSession.class,
				XMLUtils.extractNamedTag(xml, "member_session"), false);
		// 7001 is the plan key that session(9001) derives.
		assertEquals(Integer.valueOf(7001), sent.getTraining_programmembersession_id());
		assertEquals(Integer.valueOf(501), sent.getMember_program_id());
		assertEquals(2700, TimeUtils.dateToSeconds(sent.getGenerated_duration()));
		assertEquals(Arrays.asList("8;60;kg"), sent.getMemberExerciseList().get(0).retrieveAllRepsWeight(ctx));
	}
}
