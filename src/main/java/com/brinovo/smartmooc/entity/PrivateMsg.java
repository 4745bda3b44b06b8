/*
 * Plain data holder for one private-message conversation, Serializable so the whole object can be
 * written as a Java byte stream. It has setters for every field and getters for the content, time,
 * unread count and sender details, with no logic of its own.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A private-message conversation (xUtils table).
 */
public class PrivateMsg implements Serializable {
	/**
	 * Changing this value makes objects serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String privateMsgID;
	private String toId;
	private String content;
	private String lateuserId;
	private String creatTime;
	/**
	 * messageNum and unReadNum are plain counts set from outside; nothing here keeps unReadNum at
	 * or below messageNum.
	 */
	private int messageNum;
	private int unReadNum;
	private String fromId;
	private String userName;
	private String picture;
	private String currentUserID;

	public String getPrivateMsgID() {
		return privateMsgID;
	}
	public void setPrivateMsgID(String privateMsgID) {
		this.privateMsgID = privateMsgID;
	}
	public void setToId(String toId) {
		this.toId = toId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setLateuserId(String lateuserId) {
		this.lateuserId = lateuserId;
	}
	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	public void setMessageNum(int messageNum) {
		this.messageNum = messageNum;
	}
	public int getUnReadNum() {
		return unReadNum;
	}
	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}
	public String getFromId() {
		return fromId;
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public void setCurrentUserID(String currentUserID) {
		this.currentUserID = currentUserID;
	}
}
