/*
 * Grade row mapped to columns by one IColumn annotation per field, with userID tying each row to a
 * user. userID has a setter but no getter here.
 */
package com.brinovo.smartmooc.entity;

import com.brinovo.smartmooc.db.IColumn;
import com.brinovo.smartmooc.db.ITableName;

/**
 * One exam grade of a user. Cached in examscore.
 */
@ITableName("examscore")
public class ExamScore {
	@IColumn("examname")
	private String examName;
	@IColumn("cname")
	private String cName;
	@IColumn("examtime")
	private String examTime;
	/**
	 * The only non-String column: a double, so a fractional grade such as 87.5 keeps its decimals.
	 */
	@IColumn("score")
	private double score;
	@IColumn("userID")
	private String userID;

	public String getExamName() {
		return examName;
	}
	public void setExamName(String examName) {
		this.examName = examName;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public String getExamTime() {
		return examTime;
	}
	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
}
