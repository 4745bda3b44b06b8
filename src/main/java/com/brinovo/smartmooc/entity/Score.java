/*
 * Plain record of one grade line. The grade type and score are kept as strings, so no numeric
 * parsing or range check happens here; the user id and course name are set alongside them.
 */
package com.brinovo.smartmooc.entity;

/**
 * One grade line of a course (xUtils table).
 */
public class Score {
	private int id;
	private String gradeType;
	private String score;
	private String userID;
	private String cName;

	public String getGradeType() {
		return gradeType;
	}
	public void setGradeType(String gradeType) {
		this.gradeType = gradeType;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
}
