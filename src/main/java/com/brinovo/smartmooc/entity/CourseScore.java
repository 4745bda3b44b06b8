package com.brinovo.smartmooc.entity;

import java.util.List;

/**
 * The grades of one course for a user (xUtils table; scoreList is not stored).
 */
public class CourseScore {
	private int id;
	private String cName;
	private String userID;
	private List<Score> scoreList;

	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public List<Score> getScoreList() {
		return scoreList;
	}
	public void setScoreList(List<Score> scoreList) {
		this.scoreList = scoreList;
	}
}
