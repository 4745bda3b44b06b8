/*
 * Plain holder for one reply. Setters fill every field, but only personName, ansContent and time
 * have getters, so those three are all a caller can read back from this class.
 */
package com.brinovo.smartmooc.entity;

/**
 * A reply to a course question (Q&A detail screen).
 */
public class Answer {
	private String ansID;
	/**
	 * Setter-only, like ansID, courseID, lessonID and lessonName: the value is stored but cannot
	 * be read through this class.
	 */
	private String askID;
	private String courseID;
	private String lessonID;
	private String lessonName;
	private String personName;
	private String ansContent;
	private String time;

	public void setAnsID(String ansID) {
		this.ansID = ansID;
	}
	public void setAskID(String askID) {
		this.askID = askID;
	}
	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}
	public void setLessonID(String lessonID) {
		this.lessonID = lessonID;
	}
	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getAnsContent() {
		return ansContent;
	}
	public void setAnsContent(String ansContent) {
		this.ansContent = ansContent;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
