package com.torlano.torlano.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torlano.torlano.Constants;
import com.torlano.torlano.DaoSession;
import com.torlano.torlano.DatabaseManager;
import com.torlano.torlano.DateFormatTransformer;
import com.torlano.torlano.Member;
import com.torlano.torlano.MemberDao;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * The members table holds at most one member (is_guest 0 or null) and one guest (is_guest 1).
 * Safe to call from background threads.
 */
public class MemberUtils {

	public static Member getCurrentDBMember(Context ctx) {
		List<Member> members = queryMembers(ctx, false);
		return members.isEmpty() ? null : members.get(0);
	}

	/**
	 * Replaces the stored member row (any other member row goes); the member's programs and
	 * sessions stay.
	 */
	public static void setCurrentDBMember(Context ctx, Member member) {
		if (member == null)
			return;
		member.setIs_guest(0);
		storeUniqueMember(ctx, member, false);
	}

	public static Member getCurrentDBGuest(Context ctx) {
		List<Member> guests = queryMembers(ctx, true);
		return guests.isEmpty() ? null : guests.get(0);
	}

	public static void setCurrentDBGuest(Context ctx, Member guest) {
		if (guest == null)
			return;
		guest.setIs_guest(1);
		storeUniqueMember(ctx, guest, true);
	}

	/**
	 * Reads the first &lt;tag&gt;…&lt;/tag&gt; of the answer as a Member; null when it is missing
	 * or does not parse.
	 */
	public static Member parseMemberXML(String xml, String tag) {
		if (xml == null || tag == null)
			return null;
		String subset_xml = XMLUtils.extractNamedTag(xml, tag);
		if (subset_xml.length() == 0)
			return null;

		RegistryMatcher reg_matcher = new RegistryMatcher();
		reg_matcher.bind(Date.class, new DateFormatTransformer());
		Serializer serializer = new Persister(reg_matcher);
		try {
			return serializer.read(Member.class, subset_xml, false);
		} catch (Exception e) {
			Log.d("Torlano - parseMemberXML error", "" + e.getMessage());
			return null;
		}
	}

	/**
	 * Logout: removes the member row and everything that belongs to the member (programs,
	 * sessions, exercises, datas, pending uploads). The catalog and the guest stay.
	 */
	public static void removeCurrentDBMemberAndData(Context ctx) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		SQLiteDatabase db = dao.getDatabase();
		try {
			db.beginTransaction();
			dao.getMemberDao().deleteInTx(queryMembers(dao, false));
			dao.getMemberProgramDao().deleteAll();
			dao.getMemberSessionDao().deleteAll();
			dao.getMemberExerciseDao().deleteAll();
			dao.getMemberDataDao().deleteAll();
			dao.getXMLForUploadDao().deleteAll();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * "Homme" or "Femme"; "Inconnu" for another or a missing value.
	 */
	public static String getSexString(Member member) {
		if (member != null && member.getSex() != null) {
			if (member.getSex().intValue() == Constants.SEX_MEN)
				return "Homme";
			if (member.getSex().intValue() == Constants.SEX_WOMEN)
				return "Femme";
		}
		return "Inconnu";
	}

	/**
	 * The weight in kg ("72.5" or "72,5"); 0 when unknown.
	 */
	public static float getMemberWeight(Member member) {
		if (member == null || member.getWeight() == null)
			return 0f;
		try {
			float weight = Float.parseFloat(member.getWeight().trim().replace(',', '.'));
			return (Float.isNaN(weight) || Float.isInfinite(weight) || weight < 0) ? 0f : weight;
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	private static List<Member> queryMembers(Context ctx, boolean guests) {
		return queryMembers(DatabaseManager.getDatabaseSession(ctx), guests);
	}

	private static List<Member> queryMembers(DaoSession dao, boolean guests) {
		MemberDao member_dao = dao.getMemberDao();
		if (guests) {
			return member_dao.queryBuilder().where(MemberDao.Properties.Is_guest.eq(1)).list();
		}
		return member_dao.queryBuilder()
				.whereOr(MemberDao.Properties.Is_guest.isNull(), MemberDao.Properties.Is_guest.notEq(1))
				.list();
	}

	private static void storeUniqueMember(Context ctx, Member member, boolean guest) {
		DaoSession dao = DatabaseManager.getDatabaseSession(ctx);
		SQLiteDatabase db = dao.getDatabase();
		MemberDao member_dao = dao.getMemberDao();
		try {
			db.beginTransaction();
			for (Member m : queryMembers(dao, guest)) {
				if (m.getId() != null && !m.getId().equals(member.getId()))
					member_dao.delete(m);
			}
			member_dao.insertOrReplace(member);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
