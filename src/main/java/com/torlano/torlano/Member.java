/*
 * Holds one member's profile as an XML-mapped record: each field is an optional Simple XML
 * element, so a partial element still maps and absent fields stay null. The only computed
 * behaviour is isClubTorlano, which parses the stored club end date on each call and compares it
 * with the current time. Numbers such as age, session counts, size and weight are kept as strings
 * exactly as received, and role is set only through setRole, never by a constructor.
 */
package com.torlano.torlano;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;

@Element(name = "members")
public class Member {

	/**
	 * Wrapper types throughout let an absent element stay null instead of turning into 0, so
	 * callers can tell "not sent" from a real zero.
	 */
	@Element(required = false)
	private Long id;

	@Element(required = false)
	private Integer sex;

	@Element(required = false)
	private String password;

	/**
	 * Field names keep the underscore spelling because Simple XML takes the element name from the
	 * field name when none is given.
	 */
	@Element(required = false)
	private String first_name;

	@Element(required = false)
	private String last_name;

	/**
	 * Simple XML converts Date fields to and from their text form; a value it cannot convert fails
	 * the whole read rather than leaving this field null.
	 */
	@Element(required = false)
	private Date date_of_birth;

	@Element(required = false)
	private String email;

	@Element(required = false)
	private Integer nl_torlano;

	@Element(required = false)
	private Integer is_guest;

	@Element(required = false)
	private Date creation_date;

	@Element(required = false)
	private Date modification_date;

	@Element(required = false)
	private Integer status;

	@Element(required = false)
	private Date last_synchro_date;

	/**
	 * Stored as text, not numbers; any arithmetic needs explicit parsing by the caller.
	 */
	@Element(required = false)
	private String age;

	@Element(required = false)
	private String nb_session;

	@Element(required = false)
	private String session_hours;

	@Element(required = false)
	private String tons;

	@Element(required = false)
	private String file_avatar;

	@Element(required = false)
	private String size;

	@Element(required = false)
	private String weight;

	/**
	 * Kept as a yyyy-MM-dd string and parsed anew in isClubTorlano, so a malformed value is only
	 * noticed there.
	 */
	@Element(required = false)
	private String is_club_torlano_until;
	
	@Element(required = false)
	private String role;

	@Element(required = false)
	private Integer current_level_no;

	/**
	 * Instantiation point for Simple XML, which creates the object before filling the annotated
	 * fields.
	 */
	public Member() {

	}

	public Member(Long id) {
		this.id = id;
	}

	/**
	 * Sets every field except role, which stays null until setRole is called.
	 */
	public Member(Long id, Integer sex, String password, String first_name, String last_name, Date date_of_birth,
			String email, Integer nl_torlano, Integer is_guest, Date creation_date, Date modification_date,
			Integer status, Date last_synchro_date, String age, String nb_session, String session_hours, String tons,
			String file_avatar, String size, String weight, String is_club_torlano_until, Integer current_level_no) {

		this.id = id;
		this.sex = sex;
		this.password = password;
		this.first_name = first_name;
		this.last_name = last_name;
		this.date_of_birth = date_of_birth;
		this.email = email;
		this.nl_torlano = nl_torlano;
		this.is_guest = is_guest;
		this.creation_date = creation_date;
		this.modification_date = modification_date;
		this.status = status;
		this.last_synchro_date = last_synchro_date;
		this.age = age;
		this.nb_session = nb_session;
		this.session_hours = session_hours;
		this.tons = tons;
		this.file_avatar = file_avatar;
		this.size = size;
		this.weight = weight;
		this.is_club_torlano_until = is_club_torlano_until;
		this.current_level_no = current_level_no;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public Date getDate_of_birth() {
		return date_of_birth;
	}

	public void setDate_of_birth(Date date_of_birth) {
		this.date_of_birth = date_of_birth;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getNl_torlano() {
		return nl_torlano;
	}

	public void setNl_torlano(Integer nl_torlano) {
		this.nl_torlano = nl_torlano;
	}

	public Integer getIs_guest() {
		return is_guest;
	}

	public void setIs_guest(Integer is_guest) {
		this.is_guest = is_guest;
	}

	public Date getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(Date creation_date) {
		this.creation_date = creation_date;
	}

	public Date getModification_date() {
		return modification_date;
	}

	public void setModification_date(Date modification_date) {
		this.modification_date = modification_date;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getLast_synchro_date() {
		return last_synchro_date;
	}

	public void setLast_synchro_date(Date last_synchro_date) {
		this.last_synchro_date = last_synchro_date;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getNb_session() {
		return nb_session;
	}

	public void setNb_session(String nb_session) {
		this.nb_session = nb_session;
	}

	public String getSession_hours() {
		return session_hours;
	}

	public void setSession_hours(String session_hours) {
		this.session_hours = session_hours;
	}

	public String getTons() {
		return tons;
	}

	public void setTons(String tons) {
		this.tons = tons;
	}

	public String getFile_avatar() {
		return file_avatar;
	}

	public void setFile_avatar(String file_avatar) {
		this.file_avatar = file_avatar;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getIs_club_torlano_until() {
		return is_club_torlano_until;
	}

	public void setIs_club_torlano_until(String is_club_torlano_until) {
		this.is_club_torlano_until = is_club_torlano_until;
	}

	public Integer getCurrent_level_no() {
		return current_level_no;
	}

	public void setCurrent_level_no(Integer current_level_no) {
		this.current_level_no = current_level_no;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Returns true only when the end date parses and the current moment is not after it. The
	 * parsed date is local midnight at the start of the named day, so membership already counts as
	 * expired once that day has begun; an end date one day ahead keeps it active until tomorrow's
	 * midnight.
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean isClubTorlano() {
		Date today = new Date();
		Date is_club_torlano_until_date = null;
		DateFormat formatter;
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and must not
		// be shared.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// A null string skips parsing, leaving the date null so the result is false.
			if (this.getIs_club_torlano_until() != null)
				is_club_torlano_until_date = formatter.parse(this.getIs_club_torlano_until());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The string is known to be non-null at this point, because a non-null date can only come
		// from parsing it.
		if (is_club_torlano_until_date != null && !this.getIs_club_torlano_until().equalsIgnoreCase("")
				&& !today.after(is_club_torlano_until_date))
			return true;
		return false;

	}

}
