/*
 * Serializable holder for one note. noteId, userId, courseId and lessonId link it to a user and a
 * lesson, alongside content, createTime and lessonName, all with getters and setters. The int id
 * has no accessor in this class.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A lesson note of a user (xUtils table).
 */
public class Note implements Serializable {
	/**
	 * Changing it makes earlier serialized Note objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Neither set nor read by any method here; an int defaulting to 0.
	 */
	private int id;
	private String noteId;
	private String userId;
	private String courseId;
	private String lessonId;
	private String content;
	private String createTime;
	private String lessonName;

	public String getNoteId() {
		return noteId;
	}
	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getLessonId() {
		return lessonId;
	}
	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getLessonName() {
		return lessonName;
	}
	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
}
