/*
 * Unit checks of helpers. They cover parsing a member from a web-service XML answer and reading
 * and writing the "reps;weight;unit" values of an exercise's series. They also cover clock and
 * rest-time formats and date labels relative to today. Robolectric supplies the Context that the
 * series methods take.
 */
package com.torlano.torlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torlano.torlano.utils.MemberUtils;
import com.torlano.torlano.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void memberAnswerParsesAndABadOneGivesNoMember() {
		// A success code with one id, password and sex gives a member whose id is read as a Long.
		Member member = MemberUtils.parseMemberXML("<response><responseCode>SUCCESS_GLOBAL</responseCode>"
				+ "<members><id>12</id><password>pw</password><sex>1</sex></members></response>", "members");
		assertEquals(Long.valueOf(12), member.getId());
		assertEquals("pw", member.getPassword());
		// Two ids inside the member element give null, and so does an error code with no member
		// element.
		assertNull(MemberUtils.parseMemberXML("<response><members><id>12</id><id>13</id></members></response>", "members"));
		assertNull(MemberUtils.parseMemberXML("<response><responseCode>ERROR_AUTH</responseCode></response>", "members"));
	}

	@Test
	public void repsAndWeightWrittenInASeriesAreReadBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		// A "resttime" entry sits between the two "repsweight" entries. The checks below show that
		// series index 1 lands on the second repsweight entry (id 3), not on the rest entry.
		MemberData first = new MemberData(1L, 1, "repsweight", "10;75;percent");
		MemberData second = new MemberData(3L, 1, "repsweight", "8;60;kg");
		MemberExercise exercise = new MemberExercise(1L);
		exercise.setMemberDataList(new ArrayList<MemberData>(Arrays.asList(first, new MemberData(2L, 1, "resttime", "90"), second)));
		// Here the first series holds a percent weight and the exercise does not count as
		// calibrated. After setAllWeights writes kilograms, it does.
		assertFalse(exercise.retrieveIsCalibrated(ctx));

		// Only the reps field of series 1 changes: "8;60;kg" becomes "12.5;60;kg".
		exercise.setRepsAtIndex(ctx, 12.5f, 1);
		assertEquals(12.5f, exercise.retrieveRepsAtIndex(ctx, 1), 0);
		assertEquals("12.5;60;kg", second.getValue());

		exercise.setAllWeights(ctx, 62.5f);
		assertEquals(62.5f, exercise.retrieveFirstWeight(ctx), 0);
		assertTrue(exercise.retrieveIsCalibrated(ctx));

		// With reps 9, weight 25 and 80 at index 0, the stored weight is 20, which equals 25 x 80
		// / 100.
		exercise.setRepsAndWeightAtIndex(ctx, 9, 25, 80, 0);
		assertEquals("9;20;kg", first.getValue());
		assertEquals(9f, exercise.retrieveFirstReps(ctx), 0);
	}

	@Test
	public void durationsShowAsClocksAndRestTimes() {
		// 65 seconds gives 01:05. 3725 seconds, which is 1 h 2 min 5 s, adds an unpadded hour
		// field: 1:02:05.
		assertEquals("01:05", TimeUtils.getShortStopwatchFormattedTime(65));
		assertEquals("1:02:05", TimeUtils.getShortStopwatchFormattedTime(3725));
		// 2700 seconds is 45 minutes. The full format still shows the zero hours.
		assertEquals("00:45:00", TimeUtils.getFullStopwatchFormattedTime(TimeUtils.dateFromTime(2700)));
		assertEquals("45 s", TimeUtils.getFormattedRestTimeShort(45));
		// Whole minutes drop the seconds (120 gives "2 min"), while 90 gives both parts.
		assertEquals("2 min", TimeUtils.getFormattedRestTimeShort(120));
		assertEquals("1 min 30 s", TimeUtils.getFormattedRestTimeShort(90));
	}

	@Test
	public void sessionDatesShowRelativeToToday() {
		List<String> shown = new ArrayList<String>();
		// Offsets in days: 0 is today, 1 tomorrow, 3 in three days, -1 yesterday and -2 two days
		// ago.
		for (int days : new int[] { 0, 1, 3, -1, -2 }) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_YEAR, days);
			// Only the calendar day counts, not the hour.
			day.set(Calendar.HOUR_OF_DAY, days > 0 ? 0 : 23);
			// Future days are set to 00:00 and other days to 23:59. Tomorrow at 00:00 can be less
			// than 24 hours away, so a label worked out from elapsed hours rather than calendar
			// days would come out wrong.
			day.set(Calendar.MINUTE, days > 0 ? 0 : 59);
			shown.add(TimeUtils.getFormattedDateRelativeToToday(day.getTime()));
		}
		assertEquals(Arrays.asList("Aujourd'hui", "Demain", "Dans 3 jours", "Hier", "Il y a 2 jours"), shown);
	}
}
