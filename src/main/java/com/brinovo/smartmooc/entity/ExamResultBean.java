/*
 * Holds a graded exam's score, rate and pass flag as three Strings exactly as set. Checking the
 * pass flag therefore takes a string comparison, and using score or rate as numbers takes parsing.
 */
package com.brinovo.smartmooc.entity;

/**
 * Result of a submitted exam; isPass "Y" means passed.
 */
public class ExamResultBean {
	private String gradeScore;
	private String gradeRate;
	private String isPass;

	public String getGradeScore() {
		return gradeScore;
	}
	public void setGradeScore(String gradeScore) {
		this.gradeScore = gradeScore;
	}
	public String getGradeRate() {
		return gradeRate;
	}
	public void setGradeRate(String gradeRate) {
		this.gradeRate = gradeRate;
	}
	public String getIsPass() {
		return isPass;
	}
	public void setIsPass(String isPass) {
		this.isPass = isPass;
	}
}
