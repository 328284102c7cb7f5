package com.torlano.torlano;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torlano.torlano.utils.MemberSessionUtils;
import com.torlano.torlano.utils.XMLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * The training program catalog: loading with the member's programs, synchronisation with the web
 * service, and the Torlano method levels. A catalog program whose status is 0 has been deleted by
 * a synchro: its row stays, but it is no longer listed.
 */
public class TrainingProgramUtils {

	public static final String FIRST_SYNCHRO_DATE = "2014-03-31 12:00:00";

	public static final String ADD_SYNCHRO_OPERATION = "addTrainingProgramsSynchroOperation";
	public static final String MODIFY_SYNCHRO_OPERATION = "modifyTrainingProgramsSynchroOperation";

	public static final int STATUS_DELETED = 0;

	/**
	 * Never returns null. Every program gets its parent program (from training_program_id) and
	 * the member programs on it, ordered by id, each with its training program and its planned
	 * sessions. A null member takes every member program stored.
	 */
	public static List<TrainingProgram> loadProgramsFromDatabase(Context ctx, Member member) {
		List<TrainingProgram> result = new ArrayList<TrainingProgram>();

		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		TrainingProgramDao program_dao = dao.getTrainingProgramDao();
		MemberProgramDao member_program_dao = dao.getMemberProgramDao();

		List<TrainingProgram> programs = program_dao.queryBuilder()
				.orderAsc(TrainingProgramDao.Properties.Level, TrainingProgramDao.Properties.Id)
				.list();
		if (programs == null) { return result; }

		Map<Long, TrainingProgram> programs_by_id = new HashMap<Long, TrainingProgram>();
		for (TrainingProgram p : programs) {
			if (p == null || p.getId() == null) { continue; }
			if (p.getStatus() != null && p.getStatus().intValue() == STATUS_DELETED) { continue; }
			p.setAssociateMemberPrograms(new ArrayList<MemberProgram>());
			programs_by_id.put(p.getId(), p);
			result.add(p);
		}

		List<MemberProgram> member_programs = member_program_dao.queryBuilder()
				.orderAsc(MemberProgramDao.Properties.Id)
				.list();
		if (member_programs != null) {
			for (MemberProgram mp : member_programs) {
				if (mp == null || mp.getTraining_program_id() == null) { continue; }
				if (member != null && member.getId() != null && mp.getMember_id() != null
						&& mp.getMember_id().longValue() != member.getId().longValue()) { continue; }

				TrainingProgram p = programs_by_id.get(Long.valueOf(mp.getTraining_program_id().longValue()));
				if (p == null) { continue; }

				mp.setTrainingProgram(p);

				List<MemberSession> sessions = MemberSessionUtils.findMemberSessionsPlannedForMemberProgramId(ctx, mp.getId());
				if (sessions == null) { sessions = new ArrayList<MemberSession>(); }
				mp.setMemberSessionList(sessions);

				if (mp.isInProgress() && mp.getProgress() == null) { mp.setProgress(0); }

				p.getAssociateMemberPrograms().add(mp);
			}
		}

		// Parent (prerequisite) programs, with their own member programs loaded above
		for (TrainingProgram p : result) {
			if (p.getTraining_program_id() != null) {
				p.setTrainingProgram(programs_by_id.get(Long.valueOf(p.getTraining_program_id().longValue())));
			}
		}

		return result;
	}

	/**
	 * Same scheme as ExerciseUtils.getLastSynchroDate: while the "trainingProgramsversion2.1"
	 * flag is unset, the first synchro date is returned once and the flag is set.
	 */
	public static String getLastSynchroDate() {
		String res = AppSettings.getString(AppSettings.LAST_PROGRAM_SYNCHRO_DATE);

		if (AppSettings.getBoolean(AppSettings.TRAINING_PROGRAMS_VERSION_2_1) == false) {
			AppSettings.setBoolean(AppSettings.TRAINING_PROGRAMS_VERSION_2_1, true);
			res = FIRST_SYNCHRO_DATE;
		}
		else if ("".equals(res)) {
			res = FIRST_SYNCHRO_DATE;
		}

		return res;
	}

	public static void setLastSynchroDate(String date) {
		AppSettings.setString(AppSettings.LAST_PROGRAM_SYNCHRO_DATE, date);
	}

	/**
	 * Each operation element wraps exactly one program element (e.g. training_programs), whose
	 * children are the program's fields. Programs that fail to parse or have no id are skipped.
	 */
	public static List<TrainingProgram> parseProgramsFromTag(String xml, String tag) {
		RegistryMatcher reg_matcher = new RegistryMatcher();
		reg_matcher.bind(Date.class, new DateFormatTransformer());
		Serializer serializer = new Persister(reg_matcher);

		List<TrainingProgram> list = new ArrayList<TrainingProgram>();
		if (xml == null) { return list; }

		List<String> subset_xml_list = XMLUtils.extractNamedTags(xml, tag);

		for (int i = 0 ; i < subset_xml_list.size() ; i++) {
			String subset_xml = XMLUtils.extractValueFromTag(subset_xml_list.get(i), tag);
			try {
				TrainingProgram program = serializer.read(TrainingProgram.class, subset_xml, false);
				if (program != null && program.getId() != null) { list.add(program); }
			} catch (Exception e) {
			}
		}

		return list;
	}

	public static List<TrainingProgram> parseProgramsToUpdate(String xml) {
		return parseProgramsFromTag(xml, MODIFY_SYNCHRO_OPERATION);
	}

	public static List<TrainingProgram> parseProgramsToInsert(String xml) {
		return parseProgramsFromTag(xml, ADD_SYNCHRO_OPERATION);
	}

	/**
	 * Marks programs deleted (status 0); the rows stay, for the member programs that refer to them.
	 * Ids that are not numbers are skipped.
	 */
	public static void deletePrograms(Context ctx, List<String> programsToDelete) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		TrainingProgramDao program_dao = dao.getTrainingProgramDao();

		for (String id : programsToDelete) {
			try {
				TrainingProgram p = program_dao.load(Long.parseLong(id.trim()));
				if (p != null) {
					p.setStatus(STATUS_DELETED);
					program_dao.update(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes each program in its own transaction, keeping the local store price and purchase
	 * state; a program the database lacks is inserted. The programs of the in-memory list (may be
	 * null, and is read by the UI thread) with the same id get the new catalog fields in place.
	 */
	public static void updatePrograms(Context ctx, List<TrainingProgram> programsToUpdate, List<TrainingProgram> programsInMemory) {
		savePrograms(ctx, programsToUpdate);

		if (programsInMemory == null || programsToUpdate == null) { return; }

		try {
			List<TrainingProgram> in_memory = new ArrayList<TrainingProgram>(programsInMemory);
			for (TrainingProgram updated : programsToUpdate) {
				for (TrainingProgram p : in_memory) {
					if (p != null && p.getId() != null && p.getId().equals(updated.getId())) {
						copyCatalogFields(updated, p);
						if (p.getTraining_program_id() != null) {
							for (TrainingProgram parent : in_memory) {
								if (parent != null && parent.getId() != null && parent.getId().longValue() == p.getTraining_program_id().longValue()) {
									p.setTrainingProgram(parent);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Insert or replace, like ExerciseUtils.addExercises, keeping the local store price and
	 * purchase state of a program already stored.
	 */
	public static void addPrograms(Context ctx, List<TrainingProgram> programsToInsert) {
		savePrograms(ctx, programsToInsert);
	}

	private static void savePrograms(Context ctx, List<TrainingProgram> programs) {
		if (programs == null) { return; }

		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		TrainingProgramDao program_dao = dao.getTrainingProgramDao();
		SQLiteDatabase db = dao.getDatabase();

		for (TrainingProgram p : programs) {
			if (p == null || p.getId() == null) { continue; }

			db.beginTransaction();
			try {
				// A nested parent program is stored too when it is missing locally
				TrainingProgram parent = p.getTrainingProgram();
				if (parent != null && parent.getId() != null) {
					if (p.getTraining_program_id() == null) {
						p.setTraining_program_id(parent.getId().intValue());
					}
					if (program_dao.load(parent.getId()) == null) {
						keepLocalPurchaseState(program_dao, parent);
						program_dao.insertOrReplace(parent);
					}
				}

				keepLocalPurchaseState(program_dao, p);
				program_dao.insertOrReplace(p);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	private static void keepLocalPurchaseState(TrainingProgramDao program_dao, TrainingProgram p) {
		TrainingProgram local = program_dao.load(p.getId());
		if (local != null) {
			p.setStore_price(local.getStore_price());
			p.setIs_purchased(local.getIs_purchased());
		}
		if (p.getIs_purchased() == null) {
			p.setIs_purchased(0);
		}
	}

	private static void copyCatalogFields(TrainingProgram from, TrainingProgram to) {
		to.setLabel(from.getLabel());
		to.setTraining_goalcategory_id(from.getTraining_goalcategory_id());
		to.setTraining_program_id(from.getTraining_program_id());
		to.setDescription(from.getDescription());
		to.setLevel(from.getLevel());
		to.setFrequency(from.getFrequency());
		to.setNb_weeks(from.getNb_weeks());
		to.setNb_weeks_min(from.getNb_weeks_min());
		to.setDifficulty(from.getDifficulty());
		to.setVisibility(from.getVisibility());
		to.setIs_flexible(from.getIs_flexible());
		to.setDays(from.getDays());
		to.setModel_id(from.getModel_id());
		to.setFile_thumbnail(from.getFile_thumbnail());
		to.setSlug(from.getSlug());
		to.setSocial_team_id(from.getSocial_team_id());
		to.setCreation_date(from.getCreation_date());
		to.setModification_date(from.getModification_date());
		to.setStatus(from.getStatus());
		to.setIs_in_program_list(from.getIs_in_program_list());
		to.setStore_product_ref(from.getStore_product_ref());
		to.setTraining_goalcategory_label(from.getTraining_goalcategory_label());
		to.setHas_warmup(from.getHas_warmup());
		to.setHas_abdos(from.getHas_abdos());
		to.setUses_traction(from.getUses_traction());
		to.setUses_dips(from.getUses_dips());
		to.setUses_kettlebell(from.getUses_kettlebell());
		to.setHas_circuit(from.getHas_circuit());
		to.setHas_strength(from.getHas_strength());
		to.setHas_hiit(from.getHas_hiit());
		to.setHas_tabata(from.getHas_tabata());
		to.setHas_challenge(from.getHas_challenge());
		to.setDescription_mobile(from.getDescription_mobile());
	}

	/**
	 * The level program of that level and sex ("-f-" in women's slugs) on the given flow path,
	 * loaded with its member programs, or null. The other path's A, B and C programs are left out,
	 * and the path's own A, B or C slug is preferred when several programs share the level (old A).
	 */
	public static TrainingProgram loadTorlanoMethodProgramWithLevel(Context ctx, Integer level, Integer sex, boolean newFlowPath) {
		if (level == null || sex == null) { return null; }

		boolean women = (sex.intValue() == Constants.SEX_WOMEN);
		String[] excluded;
		String preferred;

		if (newFlowPath) {
			excluded = new String[] {
					Constants.TRAINING_PROGRAM_MEN_LEVEL_A_OLD_FLOWPATH, Constants.TRAINING_PROGRAM_WOMEN_LEVEL_A_OLD_FLOWPATH,
					Constants.TRAINING_PROGRAM_MEN_LEVEL_B_OLD_FLOWPATH, Constants.TRAINING_PROGRAM_WOMEN_LEVEL_B_OLD_FLOWPATH,
					Constants.TRAINING_PROGRAM_MEN_LEVEL_C_OLD_FLOWPATH, Constants.TRAINING_PROGRAM_WOMEN_LEVEL_C_OLD_FLOWPATH,
					Constants.TRAINING_PROGRAM_MEN_LEVEL_A_OLD, Constants.TRAINING_PROGRAM_WOMEN_LEVEL_A_OLD };
			if (level.intValue() == Constants.METHOD_TORLANO_LEVEL_A_NEW) {
				preferred = women ? Constants.TRAINING_PROGRAM_WOMEN_LEVEL_A_NEW_FLOWPATH : Constants.TRAINING_PROGRAM_MEN_LEVEL_A_NEW_FLOWPATH;
			} else if (level.intValue() == Constants.METHOD_TORLANO_LEVEL_B) {
				preferred = women ? Constants.TRAINING_PROGRAM_WOMEN_LEVEL_B_NEW_FLOWPATH : Constants.TRAINING_PROGRAM_MEN_LEVEL_B_NEW_FLOWPATH;
			} else if (level.intValue() == Constants.METHOD_TORLANO_LEVEL_C) {
				preferred = women ? Constants.TRAINING_PROGRAM_WOMEN_LEVEL_C_NEW_FLOWPATH : Constants.TRAINING_PROGRAM_MEN_LEVEL_C_NEW_FLOWPATH;
			} else {
				preferred = null;
			}
		}
		else {
			excluded = new String[] {
					Constants.TRAINING_PROGRAM_MEN_LEVEL_A_NEW_FLOWPATH, Constants.TRAINING_PROGRAM_WOMEN_LEVEL_A_NEW_FLOWPATH,
					Constants.TRAINING_PROGRAM_MEN_LEVEL_B_NEW_FLOWPATH, Constants.TRAINING_PROGRAM_WOMEN_LEVEL_B_NEW_FLOWPATH,
					Constants.TRAINING_PROGRAM_MEN_LEVEL_C_NEW_FLOWPATH, Constants.TRAINING_PROGRAM_WOMEN_LEVEL_C_NEW_FLOWPATH };
			if (level.intValue() == Constants.METHOD_TORLANO_LEVEL_A_OLD) {
				preferred = women ? Constants.TRAINING_PROGRAM_WOMEN_LEVEL_A_OLD_FLOWPATH : Constants.TRAINING_PROGRAM_MEN_LEVEL_A_OLD_FLOWPATH;
			} else if (level.intValue() == Constants.METHOD_TORLANO_LEVEL_B) {
				preferred = women ? Constants.TRAINING_PROGRAM_WOMEN_LEVEL_B_OLD_FLOWPATH : Constants.TRAINING_PROGRAM_MEN_LEVEL_B_OLD_FLOWPATH;
			} else if (level.intValue() == Constants.METHOD_TORLANO_LEVEL_C) {
				preferred = women ? Constants.TRAINING_PROGRAM_WOMEN_LEVEL_C_OLD_FLOWPATH : Constants.TRAINING_PROGRAM_MEN_LEVEL_C_OLD_FLOWPATH;
			} else {
				preferred = null;
			}
		}

		TrainingProgram result = null;

		for (TrainingProgram p : loadProgramsFromDatabase(ctx, null)) {
			String slug = p.getSlug();
			if (slug == null || !p.isLevel() || p.getLevel() == null || p.getLevel().intValue() != level.intValue()) { continue; }
			if (slug.contains("-f-") != women) { continue; }

			boolean is_excluded = false;
			for (String s : excluded) {
				if (slug.equalsIgnoreCase(s)) { is_excluded = true; }
			}
			if (is_excluded) { continue; }

			if (preferred != null && slug.equalsIgnoreCase(preferred)) { return p; }
			if (result == null) { result = p; }
		}

		return result;
	}

	/**
	 * True if a paid program (a store product that is not ".free.") is marked purchased.
	 */
	public static boolean hasPurchasedTrainingPrograms(List<TrainingProgram> programs) {
		if (programs == null) { return false; }

		for (TrainingProgram p : programs) {
			if (p != null && p.getIs_purchased() != null && p.getIs_purchased().intValue() == 1
					&& p.getStore_product_ref() != null && !p.getStore_product_ref().contains(".free.")) {
				return true;
			}
		}
		return false;
	}

	public static String getProgramTypeForKISSmetrics(TrainingProgram program) {
		if (program != null && program.getSlug() != null && program.isLevel()) {
			return "Level";
		}
		return "Program";
	}

	/**
	 * Sign-up level choice "1", "2" or "3" to the level letter A, B or C.
	 */
	public static String getLevelCharFromLevel(String level) {
		if ("1".equals(level)) { return "A"; }
		else if ("2".equals(level)) { return "B"; }
		else if ("3".equals(level)) { return "C"; }
		return (level == null) ? "" : level;
	}

	/**
	 * Level 1 and above give their number; 0 and -3 give "A", -2 "B", -1 "C".
	 */
	public static String getLevelCharFromLevelInt(Integer level) {
		if (level == null) { return ""; }

		int l = level.intValue();
		if (l == Constants.METHOD_TORLANO_LEVEL_A_OLD || l == Constants.METHOD_TORLANO_LEVEL_A_NEW) { return "A"; }
		else if (l == Constants.METHOD_TORLANO_LEVEL_B) { return "B"; }
		else if (l == Constants.METHOD_TORLANO_LEVEL_C) { return "C"; }
		return String.valueOf(l);
	}
}
