/*
 * Serializable holder for one thread: poster name and image, issuesName, issuesContent, time,
 * commentNum, and the keChengGroupName and keChengGroupID it belongs to. Every field has a getter
 * and a setter, so the whole object can be filled and read back, including through Java
 * serialization.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A discussion thread of a course circle.
 */
public class IssuesBean implements Serializable {
	/**
	 * Changing it breaks reading objects serialized under the old value.
	 */
	private static final long serialVersionUID = 1L;
	private String issuesID;
	private String personName;
	/**
	 * Kept as a plain String; this class neither loads nor checks it.
	 */
	private String personImg;
	private String issuesName;
	private String issuesContent;
	private String time;
	/**
	 * An int that reads 0 when never set.
	 */
	private int commentNum;
	private String keChengGroupName;
	private String keChengGroupID;

	public String getIssuesID() {
		return issuesID;
	}
	public void setIssuesID(String issuesID) {
		this.issuesID = issuesID;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getPersonImg() {
		return personImg;
	}
	public void setPersonImg(String personImg) {
		this.personImg = personImg;
	}
	public String getIssuesName() {
		return issuesName;
	}
	public void setIssuesName(String issuesName) {
		this.issuesName = issuesName;
	}
	public String getIssuesContent() {
		return issuesContent;
	}
	public void setIssuesContent(String issuesContent) {
		this.issuesContent = issuesContent;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public String getKeChengGroupName() {
		return keChengGroupName;
	}
	public void setKeChengGroupName(String keChengGroupName) {
		this.keChengGroupName = keChengGroupName;
	}
	public String getKeChengGroupID() {
		return keChengGroupID;
	}
	public void setKeChengGroupID(String keChengGroupID) {
		this.keChengGroupID = keChengGroupID;
	}
}
