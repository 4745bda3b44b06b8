/*
 * Holder for one review. Setters take every field, but getters expose only commentContent,
 * starNum, time and personName, so commentID, title and courseID are write-only here.
 */
package com.brinovo.smartmooc.entity;

/**
 * A course review shown in the player's comment tab.
 */
public class Comment {
	private String commentID;
	private String title;
	private String commentContent;
	/**
	 * An int, so a review whose stars were never set reads 0.
	 */
	private int starNum;
	private String time;
	private String personName;
	private String courseID;

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}
	public int getStarNum() {
		return starNum;
	}
	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public void setCourseID(String courseID) {
		this.courseID = courseID;
	}
}
