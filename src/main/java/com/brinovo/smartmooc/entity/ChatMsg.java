/*
 * Holds one chat message: a numeric id, a message id, the sender's id, name and picture, and
 * position, right, content and creation-time strings. It travels as a Java Serializable rather
 * than as a Parcelable.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

public class ChatMsg implements Serializable{
	/**
	 * Fixing this value lets serialized messages still deserialize after compatible changes to the
	 * class. Changing it makes previously serialized forms fail to load.
	 */
	private static final long serialVersionUID = -9005350311495000082L;
	/**
	 * This is a plain int, so an unset id reads as 0, whereas the String fields stay null.
	 */
	private int id;
	private String chagMsgID;
	private String fromId;
	private String fromuserName;
	private String fromPicture;
	private String userPos;
	private String right;
	private String content;
	private String createTime;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getChagMsgID() {
		return chagMsgID;
	}
	public void setChagMsgID(String chagMsgID) {
		this.chagMsgID = chagMsgID;
	}
	public String getFromId() {
		return fromId;
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public String getFromuserName() {
		return fromuserName;
	}
	public void setFromuserName(String fromuserName) {
		this.fromuserName = fromuserName;
	}
	public String getFromPicture() {
		return fromPicture;
	}
	public void setFromPicture(String fromPicture) {
		this.fromPicture = fromPicture;
	}
	public String getUserPos() {
		return userPos;
	}
	public void setUserPos(String userPos) {
		this.userPos = userPos;
	}
	public String getRight() {
		return right;
	}
	public void setRight(String right) {
		this.right = right;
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
}
