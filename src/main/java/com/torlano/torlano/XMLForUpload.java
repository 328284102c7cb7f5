/*
 * Plain holder for one upload row: id, membersession_id and xml are all nullable; XMLForUploadDao
 * fills it through the three-argument constructor or the setters, and writes the new row id back
 * after insert.
 */
package com.torlano.torlano;

/**
 * A session's upload request, queued until the web service accepts it.
 */
public class XMLForUpload {

	/**
	 * Null until the row is inserted, when XMLForUploadDao.updateKeyAfterInsert sets it.
	 */
	private Long id;

	private Integer membersession_id;

	private String xml;

	public XMLForUpload() {

	}

	public XMLForUpload(Long id) {
		this.id = id;
	}

	public XMLForUpload(Long id, Integer membersession_id, String xml) {
		this.id = id;
		this.membersession_id = membersession_id;
		this.xml = xml;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getMembersession_id() {
		return membersession_id;
	}

	public void setMembersession_id(Integer membersession_id) {
		this.membersession_id = membersession_id;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

}
