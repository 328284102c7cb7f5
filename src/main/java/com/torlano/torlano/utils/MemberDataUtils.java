package com.torlano.torlano.utils;

import android.content.Context;

import com.torlano.torlano.DatabaseManager;

import java.math.BigDecimal;

/**
 * The value of a "repsweight" member data is "reps;weight;unit", for example "12;60;kg" or
 * "10;75;percent":
 * - reps and weight are plain decimal numbers with a '.' separator ("12", "12.5"); no unit,
 *   no thousands separator, no exponent;
 * - unit "kg" means the weight is a load in kilograms (calibrated); unit "percent" means the
 *   exercise is not calibrated yet and the weight is a percentage (for example of the maximum
 *   found by the evaluation session).
 * The functions below read leniently: spaces around parts are ignored, a ',' decimal separator is
 * accepted, a missing or unreadable number reads "0" and a missing unit reads "kg". They always
 * write the full three-part form. Writing a weight (always kg, see MemberExercise) sets the unit
 * to "kg".
 */
public class MemberDataUtils {

	private static final String SEPARATOR = ";";
	private static final String UNIT_KG = "kg";

	public static int getMaxId(Context ctx) {
		return DatabaseManager.getDatabaseSession(ctx).getMemberDataDao().getMaxId();
	}

	public static String getRepsFromRepsweightString(String repsweight) {
		return formatNumber(readNumber(part(repsweight, 0)));
	}

	public static String getWeightFromRepsweightString(String repsweight) {
		return formatNumber(readNumber(part(repsweight, 1)));
	}

	public static String getRepUnitFromRepsweightString(String repsweight) {
		String unit = part(repsweight, 2);
		return unit.length() == 0 ? UNIT_KG : unit;
	}

	public static String updateRepsInRepsWeight(String repsweight, float reps) {
		return build(reps, readNumber(part(repsweight, 1)), getRepUnitFromRepsweightString(repsweight));
	}

	public static String updateRepsAndWeightInRepsWeight(String repsweight, float reps, float weight) {
		return build(reps, weight, UNIT_KG);
	}

	public static String updateWeightInRepsWeight(String repsweight, float weight) {
		return build(readNumber(part(repsweight, 0)), weight, UNIT_KG);
	}

	private static String build(float reps, float weight, String unit) {
		return formatNumber(reps) + SEPARATOR + formatNumber(weight) + SEPARATOR + unit;
	}

	private static String part(String repsweight, int index) {
		if (repsweight == null)
			return "";
		String[] parts = repsweight.split(SEPARATOR, -1);
		return index < parts.length ? parts[index].trim() : "";
	}

	private static float readNumber(String s) {
		try {
			float f = Float.parseFloat(s.replace(',', '.'));
			return (Float.isNaN(f) || Float.isInfinite(f)) ? 0f : f;
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * 12f gives "12", 12.5f gives "12.5".
	 */
	private static String formatNumber(float f) {
		if (Float.isNaN(f) || Float.isInfinite(f))
			return "0";
		BigDecimal d = new BigDecimal(Float.toString(f)).stripTrailingZeros();
		if (d.signum() == 0)
			return "0";
		return d.toPlainString();
	}
}
