/*
 * Serializable holder for one circle: groupID and groupName, imgUri, content, userId, uName and
 * msgCount. The accessors are uneven: userId is write-only, msgCount is read-only, and id has
 * neither.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A course circle (one per attended course) with its latest discussion (xUtils table).
 */
public class KeChengGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String groupID;
	private String groupName;
	private String imgUri;
	private String content;
	private String userId;
	private String uName;
	/**
	 * Only a getter exists and nothing in this class writes the field, so a new instance reads 0.
	 */
	private int msgCount;

	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getImgUri() {
		return imgUri;
	}
	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getuName() {
		return uName;
	}
	public void setuName(String uName) {
		this.uName = uName;
	}
	public int getMsgCount() {
		return msgCount;
	}
}
