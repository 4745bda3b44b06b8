/*
 * Plain record of one feed entry: who acted (user id, name, small avatar), when it happened
 * (relative and creation time strings), the event type and type name, and which course and lesson
 * it concerns, plus a currentUserID. Each field has only plain accessors.
 */
package com.brinovo.smartmooc.entity;

/**
 * A learning-feed entry (xUtils table).
 */
public class ZoneBean {
	private int id;
	private String userId;
	private String userName;
	private String smallAvatar;
	/**
	 * relativeTime and createTime are separate strings; nothing here derives one from the other,
	 * so callers must set both.
	 */
	private String relativeTime;
	private String type;
	private String courseId;
	private String courseName;
	private String lessonName;
	private String createTime;
	private String typeName;
	private String currentUserID;

	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSmallAvatar() {
		return smallAvatar;
	}
	public void setSmallAvatar(String smallAvatar) {
		this.smallAvatar = smallAvatar;
	}
	public String getRelativeTime() {
		return relativeTime;
	}
	public void setRelativeTime(String relativeTime) {
		this.relativeTime = relativeTime;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public void setCurrentUserID(String currentUserID) {
		this.currentUserID = currentUserID;
	}
}
