package com.torlano.torlano;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * One value of a member exercise: its type is one of the Constants.MEMBERDATA_TYPE_* codes and its
 * value is kept as text.
 */
@Element(name = "member_data")
public class MemberData implements Serializable {

	@Element(required = false)
	private Long id;

	@Element(required = false)
	private Integer member_exercise_id;

	@Element(required = false)
	private String type;

	@Element(required = false)
	private String value;

	public MemberData() {

	}

	public MemberData(Long id) {
		this.id = id;
	}

	public MemberData(Long id, Integer member_exercise_id, String type, String value) {
		this.id = id;
		this.member_exercise_id = member_exercise_id;
		this.type = type;
		this.value = value;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getMember_exercise_id() {
		return member_exercise_id;
	}

	public void setMember_exercise_id(Integer member_exercise_id) {
		this.member_exercise_id = member_exercise_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The copy keeps the id, so it stands for the same row until a new id is set.
	 */
	public MemberData clone() {
		MemberData data = new MemberData();
		data.id = this.id;
		data.member_exercise_id = this.member_exercise_id;
		data.type = this.type;
		data.value = this.value;
		return data;
	}

}
