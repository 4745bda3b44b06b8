/*
 * Plain Serializable record of one study session waiting to be uploaded: course, lesson and user
 * ids, the learned time, the start time string, a batch id and the college address. Each field has
 * a plain getter and setter and nothing is checked.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A study-time record not yet sent to the server (xUtils table).
 */
public class UnUpdateData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String courseid;
	private String lessonid;
	private String Uid;
	/**
	 * Stored as an int whose value is whatever the caller supplies; nothing here rejects zero or
	 * negative values.
	 */
	private int learnTime;
	private String startTime;
	private String batchId;
	private String colleageUri;

	public String getCourseid() {
		return courseid;
	}
	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}
	public String getLessonid() {
		return lessonid;
	}
	public void setLessonid(String lessonid) {
		this.lessonid = lessonid;
	}
	public String getUid() {
		return Uid;
	}
	public void setUid(String Uid) {
		this.Uid = Uid;
	}
	public int getLearnTime() {
		return learnTime;
	}
	public void setLearnTime(int learnTime) {
		this.learnTime = learnTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public String getColleageUri() {
		return colleageUri;
	}
	public void setColleageUri(String colleageUri) {
		this.colleageUri = colleageUri;
	}
}
