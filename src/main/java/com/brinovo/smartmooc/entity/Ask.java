/*
 * Serializable holder for one question. Every field has a getter and a setter, so an instance can
 * be filled field by field and written and read back whole through Java serialization, which
 * checks serialVersionUID.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A course question with its reply count (Q&A tab).
 */
public class Ask implements Serializable {
	/**
	 * Changing this value makes previously serialized Ask objects fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String askID;
	private String title;
	private String question;
	private String time;
	private String lessonName;
	private String lessonID;
	private String courseID;
	/**
	 * A primitive int, so it reads 0 when never set, never null.
	 */
	private int count;

	public String getAskID() {
		return askID;
	}
	public void setAskID(String askID) {
		this.askID = askID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getLessonName() {
		return lessonName;
	}
	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
	public String getLessonID() {
		return lessonID;
	}
	public void setLessonID(String lessonID) {
		this.lessonID = lessonID;
	}
	public String getCourseID() {
		return courseID;
	}
	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
}
