/*
 * Plain Serializable record of one schoolmate: ids and login name, display name, avatar, faculty,
 * specialty, grade text and a time string, plus a hasFollowed flag, all with plain accessors and
 * no logic.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A schoolmate (xUtils table).
 */
public class Student implements Serializable {
	/**
	 * Changing this value breaks deserialization of objects written with the old value.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String studentID;
	private String loginName;
	private String uName;
	private String avatar;
	private String faculty;
	private String specialty;
	private String nianji;
	private String time;
	private String userId;
	/**
	 * This is a primitive boolean, so a new object reads false until setHasFollowed is called.
	 */
	private boolean hasFollowed;

	public String getStudentID() {
		return studentID;
	}
	public void setStudentID(String studentID) {
		this.studentID = studentID;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getuName() {
		return uName;
	}
	public void setuName(String uName) {
		this.uName = uName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getFaculty() {
		return faculty;
	}
	public void setFaculty(String faculty) {
		this.faculty = faculty;
	}
	public String getSpecialty() {
		return specialty;
	}
	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}
	public String getNianji() {
		return nianji;
	}
	public void setNianji(String nianji) {
		this.nianji = nianji;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public boolean isHasFollowed() {
		return hasFollowed;
	}
	public void setHasFollowed(boolean hasFollowed) {
		this.hasFollowed = hasFollowed;
	}
}
