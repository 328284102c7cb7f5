/*
 * Holds the app's shared string codes and integer codes for exercise, session, member-data and
 * exercise-group types, image keys, method levels, program statuses, sex, training-program
 * identifiers and one record id, plus one helper that maps an intensity level from 1 to 5 to a
 * localized label. All fields are public static and none is final. Several string values repeat
 * across groups, so a stored string alone does not tell which group it came from.
 */
package com.torlano.torlano;

import android.content.Context;

public class Constants {

    /**
     * These codes are compared as strings. EXERCISE_TYPE_REST has the same value, "resttime", as
     * MEMBERDATA_TYPE_RESTTIME, and the two cardio exercise types have the same values as the
     * matching session types.
     */
    public static String EXERCISE_TYPE_GLOBAL = "global";
    public static String EXERCISE_TYPE_SUPERSET = "linker";
    public static String EXERCISE_TYPE_REST = "resttime";
    public static String EXERCISE_TYPE_WEIGHT_TRAINING_TIME = "weight_training_time";
    public static String EXERCISE_TYPE_SHEATHING = "sheathing";
    public static String EXERCISE_TYPE_WEIGHT_TRAINING_LOAD = "weight_training_load";
    public static String EXERCISE_TYPE_WEIGHT_TRAINING_BODY = "weight_training_body";
    public static String EXERCISE_TYPE_CARDIO_RUNNING = "cardio_running";
    public static String EXERCISE_TYPE_CARDIO_CYCLE = "cardio_cycle";
    public static String EXERCISE_TYPE_CARDIO_GENERIC = "cardio_generic";

    public static String SESSION_TYPE_CARDIO_RUNNING = "cardio_running";
    public static String SESSION_TYPE_CARDIO_CYCLE = "cardio_cycle";
    public static String SESSION_TYPE_WEIGHT_TRAINING = "weight_training";
    public static String SESSION_TYPE_SPORT = "sport";

    public static String MEMBERDATA_TYPE_RESTTIME = "resttime";
    public static String MEMBERDATA_TYPE_DURATION = "duration";
    public static String MEMBERDATA_TYPE_REPSWEIGHT = "repsweight";
    public static String MEMBERDATA_TYPE_REPSINTENSITY = "repsintensity";
    public static String MEMBERDATA_TYPE_NBREPETITIONS = "nbrepetitions";
    public static String MEMBERDATA_TYPE_REPSWEIGHT_PERCENT = "percent";

    public static String EXERCISE_GROUP_WARMUP = "warmup";
    public static String EXERCISE_GROUP_TRAINING = "default";
    public static String EXERCISE_GROUP_ABS = "abdo";
    public static String EXERCISE_GROUP_REST = "rest";
    public static String EXERCISE_GROUP_HIIT = "hiit";
    public static String EXERCISE_GROUP_CHALLENGE = "challenge";
    public static String EXERCISE_GROUP_METCON = "metcon";
    public static String EXERCISE_GROUP_STRETCHING = "stretching";

    public static String EXERCISE_IMAGE_1 = "exo1f";
    public static String EXERCISE_IMAGE_2 = "exo2f";
    public static String EXERCISE_IMAGE_3 = "exo3f";
    public static String EXERCISE_IMAGE_4 = "exo4f";

    /**
     * The level codes are distinct but not ordered by letter: the newer A level has the lowest
     * value, and an int field left at Java's default of 0 matches METHOD_TORLANO_LEVEL_A_OLD.
     */
    public static int METHOD_TORLANO_LEVEL_A_NEW = -3;
    public static int METHOD_TORLANO_LEVEL_B = -2;
    public static int METHOD_TORLANO_LEVEL_C = -1;
    public static int METHOD_TORLANO_LEVEL_A_OLD = 0;
    public static int METHOD_TORLANO_LEVEL_1 = 1;

    public static int PROGRAM_STATUS_IN_PROGRESS = 3;
    public static int PROGRAM_STATUS_COMPLETED = 5;

    public static int SEX_MEN = 1;
    public static int SEX_WOMEN = 2;

    public static  String TRAINING_PROGRAM_MEN_LEVEL_A_OLD_FLOWPATH = "niveau-a-2";
    public static  String TRAINING_PROGRAM_WOMEN_LEVEL_A_OLD_FLOWPATH = "niveau-a-f-2";
    public static  String TRAINING_PROGRAM_MEN_LEVEL_B_OLD_FLOWPATH = "niveau-b-1";
    public static  String TRAINING_PROGRAM_WOMEN_LEVEL_B_OLD_FLOWPATH = "niveau-b-f-1";
    public static  String TRAINING_PROGRAM_MEN_LEVEL_C_OLD_FLOWPATH = "niveau-c-1";
    public static  String TRAINING_PROGRAM_WOMEN_LEVEL_C_OLD_FLOWPATH = "niveau-c-f-1";

    public static  String TRAINING_PROGRAM_MEN_LEVEL_A_OLD = "niveau-a-1";
    public static  String TRAINING_PROGRAM_WOMEN_LEVEL_A_OLD = "niveau-a-f-1";

    /**
     * For each sex, the newer flow-path identifiers for levels A, B and C all use the niveau-a
     * prefix and differ only in the trailing number 3, 4 or 5.
     */
    public static  String TRAINING_PROGRAM_MEN_LEVEL_A_NEW_FLOWPATH = "niveau-a-3";
    public static  String TRAINING_PROGRAM_WOMEN_LEVEL_A_NEW_FLOWPATH = "niveau-a-f-3";
    public static  String TRAINING_PROGRAM_MEN_LEVEL_B_NEW_FLOWPATH = "niveau-a-4";
    public static  String TRAINING_PROGRAM_WOMEN_LEVEL_B_NEW_FLOWPATH = "niveau-a-f-4";
    public static  String TRAINING_PROGRAM_MEN_LEVEL_C_NEW_FLOWPATH = "niveau-a-5";
    public static  String TRAINING_PROGRAM_WOMEN_LEVEL_C_NEW_FLOWPATH = "niveau-a-f-5";

    /**
     * This is a boxed Long, so compare it with record ids using equals rather than ==.
     */
    public static Long TRAINING_EXERCISE_REST_ID = Long.valueOf(8);

    public static int TRAINING_GOAL_CATEGORY_MEN = 64;
    public static int TRAINING_GOAL_CATEGORY_WOMEN = 65;

    /**
     * Returns the label string for intensity 1 to 5. Any other value, including 0 or a negative,
     * returns the empty string without touching ct, so ct is read only for in-range values.
     */
    public static String getIntensityString(Context ct, int intensity) {
        String str = "";
        switch (intensity) {
            case 1 :
                str = ct.getResources().getString(R.string.intensity_1);
                break;
            case 2:
                str = ct.getResources().getString(R.string.intensity_2);
                break;
            case 3:
                str = ct.getResources().getString(R.string.intensity_3);
                break;
            case 4:
                str = ct.getResources().getString(R.string.intensity_4);
                break;
            case 5:
                str = ct.getResources().getString(R.string.intensity_5);
                break;
        }
        return str;
    }

}
