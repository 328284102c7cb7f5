/*
 * Applies a server XML payload to the local program and session tables, and loads stored programs
 * back with their training program and planned sessions attached. updateDatabaseFromXML drives the
 * sync: it pulls named sections out of the XML with XMLUtils, turns some of them into
 * MemberProgram or MemberSession objects with the Simple XML Persister, and then inserts, deletes
 * or edits rows through the DAOs of the DaoSession that DatabaseManager returns. Session rows are
 * saved and deleted through MemberSessionUtils. Exceptions inside the steps are logged or printed
 * and not rethrown, so callers see no exception when a payload is only partly applied.
 */
package com.torlano.torlano;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torlano.torlano.utils.MemberSessionUtils;
import com.torlano.torlano.utils.XMLUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * Contains all the business logic for handling MePr
 */
@SuppressLint("SimpleDateFormat")
public class MemberProgramUtils {		
	/**
	 * The steps run in a fixed order: completed programs replace any stored copy, then deletions
	 * run, then new programs are inserted, then the two kinds of in-place update run. The updates
	 * load programs by ID, so running them last lets them find programs inserted earlier from the
	 * same payload, and a program listed as both completed and deleted ends up deleted.
	 */
	public static void updateDatabaseFromXML(Context ctx, String xml) {
		List<MemberProgram> programs = parseCompletedMemberProgramsFromXML(ctx, xml);
		for(MemberProgram memberProgram : programs) {
			// This is to avoid duplicates
			deleteProgramFromDatabase(ctx, memberProgram.getId());
			
			// And then store
			saveProgramToDatabase(ctx, memberProgram);
		}
		
		// Deleting the ones as requested
		handleDeletedMemberProgramsFromXML(ctx, xml);
		
		// Storing the new ones
		List<MemberProgram> memberPrograms = parseNewMemberProgramsFromXML(xml);
		// New programs are not deleted first, so they rely on their IDs not being stored yet; if
		// an insert throws, saveProgramToDatabase catches it and rolls back only that program.
		for (MemberProgram memberProgram : memberPrograms) {
			saveProgramToDatabase(ctx, memberProgram);
		}
		
		lazyUpdateMemberProgramsFromXML(ctx, xml);
		hardUpdateMemberProgramsFromXML(ctx, xml);
	}
	
	public static List<MemberProgram> parseCompletedMemberProgramsFromXML(Context ctx, String xml) {
		// The registry matcher routes every Date field through DateFormatTransformer, so
		// MemberProgram dates are parsed by that transformer instead of by Simple XML's default
		// conversion.
		RegistryMatcher reg_matcher = new RegistryMatcher();
		reg_matcher.bind(Date.class, new DateFormatTransformer());
		Serializer serializer = new Persister(reg_matcher);
		
		List<MemberProgram> list = new ArrayList<MemberProgram>();
		
		// Each member_program_completed element is parsed on its own, so a malformed snippet is
		// logged and skipped while the others are still returned.
		List<String> subset_xml_list = XMLUtils.extractNamedTags(xml, "member_program_completed");
		
		for(int i = 0; i < subset_xml_list.size(); i++) {
			String subset_xml = subset_xml_list.get(i);
			try {
				// The false argument makes the read non-strict, so XML elements or attributes with
				// no matching field are ignored instead of failing the parse.
				MemberProgram memberProgram = serializer.read(MemberProgram.class, subset_xml, false);
				if(memberProgram != null) {
					list.add(memberProgram);
				}
			} catch (Exception e) {
				Log.d("Torlano - parseCompletedMemberProgramsFromXML error", e.getMessage());
			}
		}
        
		return list;
	}
	
	/**
	 * Parses member_program_new elements the same way as the completed ones; it needs no Context
	 * because nothing is read from or written to the database here.
	 */
	public static List<MemberProgram> parseNewMemberProgramsFromXML(String xml) {
		RegistryMatcher reg_matcher = new RegistryMatcher();
		reg_matcher.bind(Date.class, new DateFormatTransformer());
		Serializer serializer = new Persister(reg_matcher);

		List<MemberProgram> list = new ArrayList<MemberProgram>();
		
		// get a list of the subset xml snippets
		List<String> subset_xml_list = XMLUtils.extractNamedTags(xml, "member_program_new");
		
		// iterate through the list and build up the respective objects, adding to list
		for(int i = 0; i < subset_xml_list.size(); i++) {
			String subset_xml = subset_xml_list.get(i);
			
			try {
            	MemberProgram mp = serializer.read(MemberProgram.class, subset_xml, false);
            	if(mp != null) {
            		list.add(mp);
            	}
            } catch (Exception e) {
            	Log.d("Torlano - parseNewMemberProgramsFromXML error", e.getMessage());
            }
		}
        
		return list;
	}
	
	public static void handleDeletedMemberProgramsFromXML(Context ctx, String xml) {
		RegistryMatcher reg_matcher = new RegistryMatcher();
		reg_matcher.bind(Date.class, new DateFormatTransformer());
		
		List<String> subset_xml_list = XMLUtils.extractNamedTags(xml, "member_program_deleted");
		
		// iterate through the list and delete the respective programs
		for(int i = 0; i < subset_xml_list.size(); i++) {
			String s = subset_xml_list.get(i);
			try {
				// Only the id tag of each member_program_deleted element is used; a missing or
				// non-numeric value makes parseLong throw, and that entry is logged and skipped
				// while the other entries are still deleted.
				Long member_program_id = Long.parseLong(XMLUtils.extractValueFromTag(s, "id"));
				deleteProgramFromDatabase(ctx, member_program_id);
            } catch (Exception e) {
            	Log.d("Torlano - parseDeletedMemberProgramsFromXML error", e.getMessage());
            }
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static void lazyUpdateMemberProgramsFromXML(Context ctx, String xml) {
		
		RegistryMatcher reg_matcher = new RegistryMatcher();
		reg_matcher.bind(Date.class, new DateFormatTransformer());
		
		// get a list of the MePr subset xml snippets
		List<String> subset_program_xml_list = XMLUtils.extractNamedTags(xml, "member_program_update_member_sessions");

		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		SQLiteDatabase db = dao.getDatabase();
		
		// iterate through the list and update the respective objects
		for(int i = 0; i < subset_program_xml_list.size(); i++) {
			String subset_program_xml = subset_program_xml_list.get(i);
			try {
				// Each member_program_update_member_sessions element gets its own transaction, so
				// a failure in one element rolls back only that element's program and session
				// edits, and earlier and later elements still commit.
				db.beginTransaction();
				
				// Getting the DAOs for the whole process
				MemberSessionDao member_session_dao = dao.getMemberSessionDao();
				MemberProgramDao member_program_dao = dao.getMemberProgramDao();
            
				// First we get the MePr ID
				Long member_program_id = Long.parseLong(XMLUtils.extractValueFromTag(subset_program_xml, "id"));
            
				// retrieving the MePr object
				MemberProgram memberProgram = member_program_dao.load(member_program_id);
            
				// First setting the new progress
				String progress = XMLUtils.extractValueFromTag(subset_program_xml, "progress");
				// Progress and start date change only when their tags are present and non-empty;
				// otherwise the stored values are kept.
				if(progress != null && !progress.equals(""))
					memberProgram.setProgress(Integer.parseInt(XMLUtils.extractValueFromTag(subset_program_xml, "progress")));
            
				// Updating the start date now too
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Start dates and the session dates below are parsed as day-only yyyy-MM-dd
				// values, so their time of day becomes midnight in the device's default time zone.
				String startDateString = XMLUtils.extractValueFromTag(subset_program_xml, "start_date");
				if(startDateString != null && !startDateString.equals("")) {
					Date startDate = sdf.parse(startDateString);
					memberProgram.setStart_date(startDate);
				}
			
				// Updating the member program
				member_program_dao.update(memberProgram);
            
				// How many sessions are to be deleted?
				String offset = XMLUtils.extractValueFromTag(subset_program_xml, "offset");
				// offset is a count, not a position: the query orders the program's sessions by
				// date ascending and takes that many, so an offset of 2 deletes the two earliest
				// sessions, and an empty or missing tag deletes none.
				if(offset != null && !offset.equals("")) {
					List<MemberSession> sessions = member_session_dao.queryBuilder()
										.where(MemberSessionDao.Properties.Member_program_id.eq(member_program_id))
										.orderAsc(MemberSessionDao.Properties.Date)
										.limit(Integer.parseInt(offset))
										.list();
					
					
					// Gotta delete each session with the utility to get the local DB correctly
					for(MemberSession memberSession : sessions)
						MemberSessionUtils.deleteSessionFromDB(ctx, memberSession);
				}
            
				// Extracting the list of new sessions to update
				List<String> subset_session_xml_list = XMLUtils.extractNamedTags(subset_program_xml, "member_session");
			
				// Iterating through the new sessions and finding the ones in the local DB to update them
				for(int j = 0; j < subset_session_xml_list.size(); j++) {
					String subset_session_xml = subset_session_xml_list.get(j);
				
					// Local sessions are matched by training_programmembersession_id, not by their
					// own key; only the first match gets the new date, and a snippet with no local
					// match changes nothing.
					Long training_programmembersession_id = Long.parseLong(XMLUtils.extractValueFromTag(subset_session_xml, "training_programmembersession_id"));
					Date date = sdf.parse(XMLUtils.extractValueFromTag(subset_session_xml, "date"));
				
					List<MemberSession> sessions = member_session_dao.queryBuilder()
										.where(MemberSessionDao.Properties.Training_programmembersession_id.eq(training_programmembersession_id))
										.limit(1)
										.list();
				
					for(MemberSession memberSession : sessions) {
						memberSession.setDate(date);
						member_session_dao.update(memberSession);
					}
				}
            
				// Success is marked inside the try, so any exception skips it and the
				// endTransaction call in finally rolls back that element's changes.
				db.setTransactionSuccessful();
			
            } catch (Exception e) {
            	Log.d("Torlano - lazyUpdateMemberProgramsFromXML error", e.getMessage());
            }
			finally {
				db.endTransaction();
			}	
		}
	}
	
	public static void hardUpdateMemberProgramsFromXML(Context ctx, String xml) {
		RegistryMatcher reg_matcher = new RegistryMatcher();
		reg_matcher.bind(Date.class, new DateFormatTransformer());
		Serializer serializer = new Persister(reg_matcher);
		
		// get a list of the MePr subset xml snippets
		List<String> subset_xml_list = XMLUtils.extractNamedTags(xml, "member_program_update_all_member_sessions");
		
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		MemberSessionDao member_session_dao = dao.getMemberSessionDao();
		MemberProgramDao member_program_dao = dao.getMemberProgramDao();
		SQLiteDatabase db = dao.getDatabase();
		
		try {
			// All member_program_update_all_member_sessions elements share this one transaction,
			// so an exception in any of them rolls back every element of this step, not just the
			// failing one.
			db.beginTransaction();
			
			// iterate through the list and update the respective objects
			for(int i = 0; i < subset_xml_list.size(); i++) {
				String subset_xml = subset_xml_list.get(i);
				
				// First we get the MePr ID
	            Long member_program_id = Long.parseLong(XMLUtils.extractValueFromTag(subset_xml, "id"));
	            
	            // retrieving the MePr object
	            MemberProgram memberProgram = member_program_dao.load(member_program_id);
	            
	            // First setting the new progress
	            memberProgram.setProgress(Integer.parseInt(XMLUtils.extractValueFromTag(subset_xml, "progress")));
	            
	            // Then setting the new calibration date
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            // The calibration date includes a time and is parsed as yyyy-MM-dd HH:mm:ss; both
	            // this tag and progress must be present here, because a missing value throws and
	            // aborts the whole step.
	            Date member_session_calibration_modification_date = sdf.parse(XMLUtils.extractValueFromTag(subset_xml, "member_session_calibration_modification_date"));
	            memberProgram.setMember_session_calibration_modification_date(member_session_calibration_modification_date);
	            
	            member_program_dao.update(memberProgram);
	            
	            
	            // Then we queue up all sessions to cancel
	            List<MemberSession> sessions = member_session_dao.queryBuilder()
	            					.where(MemberSessionDao.Properties.Member_program_id.eq(member_program_id))
	            					.list();
	            
	            // We're then getting rid of them
	            for(MemberSession memberSession : sessions)
		            	member_session_dao.delete(memberSession);
	            
	            // Retrieving the session XML list
	            List<String> subset_session_xml_list = XMLUtils.extractNamedTags(subset_xml, "member_session");
				
	            // Every stored session of the program has just been deleted through the DAO, and
	            // each member_session snippet is now deserialized and saved through
	            // MemberSessionUtils, so the program's sessions are replaced by the set in the
	            // XML.
	            for(int j = 0; j < subset_session_xml_list.size(); j++) {
	            	String subset_session_xml = subset_session_xml_list.get(j);
	            	
					// Instantiating the new MemberSession
					MemberSession member_session = serializer.read(MemberSession.class, subset_session_xml, false);
					
					MemberSessionUtils.saveFullMemberSessionToDatabase(ctx, member_session);
				}
	        }
			db.setTransactionSuccessful();
		} catch (Exception e) {
            Log.d("Torlano - hardUpdateMemberProgramsFromXML error", e.getMessage());
        }
		finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Inserts the program, then reconciles its embedded TrainingProgram and saves its planned
	 * sessions, all in one transaction; any exception is printed and the whole save is rolled
	 * back.
	 */
	public static void saveProgramToDatabase(Context ctx, MemberProgram program) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
    	SQLiteDatabase db = dao.getDatabase();
        
    	try {
    		TrainingProgramDao training_program_dao = dao.getTrainingProgramDao();
    		MemberProgramDao member_program_dao = dao.getMemberProgramDao();
    		
            db.beginTransaction();
        
    		// The insert runs first and does not replace rows, so a stored row with the same ID
    		// makes it throw; updateDatabaseFromXML deletes completed programs before saving them
    		// for this reason.
    		member_program_dao.insert(program);
    		
    		TrainingProgram p = program.getTrainingProgram();
    		
    		if(p != null) {
    			List<TrainingProgram> programs = training_program_dao.queryBuilder().where(TrainingProgramDao.Properties.Id.eq(p.getId())).list();
    			// Only the first local row with the same ID is consulted; with no match, the
    			// incoming training program is inserted with whatever price and purchase values
    			// the XML gave it.
    			if(programs != null && programs.size() > 0) {
    				// Keep the locally stored store price and purchase state
    				p.setStore_price(programs.get(0).getStore_price());
    				p.setIs_purchased(programs.get(0).getIs_purchased());
    				training_program_dao.update(p);
    			}
    			else {
    				training_program_dao.insert(p);
    			}
    		}
    		
    		List<MemberSession> sessions = program.getMemberSessionPlannedList();
    		if(sessions != null)
            {
            	for (int n = 0; n < sessions.size(); n++) {
            		MemberSessionUtils.saveFullMemberSessionToDatabase(ctx, sessions.get(n));
            	}
            }
            
            db.setTransactionSuccessful();
    	} catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }
	}
	
	/**
	 * The program row is removed by key first, then its sessions are found by member_program_id
	 * and removed one at a time through MemberSessionUtils; an ID with no stored program still
	 * clears any sessions that point to it.
	 */
	public static void deleteProgramFromDatabase(Context ctx, Long member_program_id) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		MemberProgramDao member_program_dao = dao.getMemberProgramDao();
		member_program_dao.deleteByKey(member_program_id);
		
		// Removing the sessions as well
		MemberSessionDao member_session_dao = dao.getMemberSessionDao();
		List<MemberSession> sessions = member_session_dao.queryBuilder()
							.where(MemberSessionDao.Properties.Member_program_id.eq(member_program_id))
							.list();
		
		if(sessions != null)
			for(MemberSession memberSession : sessions)
				if(memberSession != null)
					MemberSessionUtils.deleteSessionFromDB(ctx, memberSession);
	}
	
	/**
	 * Returns only programs whose status equals PROGRAM_STATUS_IN_PROGRESS. For each one, the
	 * training program is looked up by training_program_id and attached when found, and the
	 * planned sessions from MemberSessionUtils become its member session list; a program with no
	 * matching training program is still returned, just without one.
	 */
	public static List<MemberProgram> loadProgramsFromDatabase(Context ctx) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		MemberProgramDao member_program_dao = dao.getMemberProgramDao();
		TrainingProgramDao program_dao = dao.getTrainingProgramDao();
		
		List<MemberProgram> result = member_program_dao.queryBuilder()
						.where(MemberProgramDao.Properties.Status.eq(Constants.PROGRAM_STATUS_IN_PROGRESS))
						.list();
		
		if(result != null) {

			for(int i = 0; i < result.size(); i++) {
				MemberProgram mp = result.get(i);
				if(mp != null) {
					int program_id = mp.getTraining_program_id();
					
					// I need to retrieve the training program (as there's no relation)
					List<TrainingProgram> p = program_dao.queryBuilder()
							.where(TrainingProgramDao.Properties.Id.eq(program_id))
							.list();
					
					if(p != null && p.size() > 0) {
						mp.setTrainingProgram(p.get(0));
					}
					
					// Now we need to load the MemberSessions
					List<MemberSession> sessions = MemberSessionUtils.findMemberSessionsPlannedForMemberProgramId(ctx, mp.getId());
					if(sessions != null) {
						mp.setMemberSessionList(sessions);
					}
				}
			}
		}
		
		return result;
	}
	
	public static MemberProgram loadProgramFromDatabase(Context ctx, int id, boolean loadSessions) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		MemberProgramDao member_program_dao = dao.getMemberProgramDao();
		TrainingProgramDao program_dao = dao.getTrainingProgramDao();
		
		// Retrieving the member program
		List<MemberProgram> result = member_program_dao.queryBuilder().where(MemberProgramDao.Properties.Id.eq(id)).limit(1).list();
		// Stays null when no row has this ID, so callers get null back in that case.
		MemberProgram program = null;
		if(result != null && result.size() == 1) {
			program = result.get(0);
			int program_id = program.getTraining_program_id();
			
			// I need to retrieve the training program (as there's no relation)
			List<TrainingProgram> p = program_dao.queryBuilder()
					.where(TrainingProgramDao.Properties.Id.eq(program_id))
					.list();
			
			if(p != null && p.size() > 0) {
				program.setTrainingProgram(p.get(0));
			}
			
			// Now we need to load the MemberSessions
			if(loadSessions) {
				// Runs only when loadSessions is set, so callers that need just the program and
				// its training program skip the session query.
				List<MemberSession> sessions = MemberSessionUtils.findMemberSessionsPlannedForMemberProgramId(ctx, program.getId());
				if(sessions != null) {
					program.setMemberSessionList(sessions);
				}
			}
		}
		
		return program;
	}
}
