/*
 * Holder for one review. id and title are write-only, while con, rating, createTime and uName have
 * getters.
 */
package com.brinovo.smartmooc.entity;

/**
 * A course review (course detail, review tab).
 */
public class CourseEvaluateBean {
	private String id;
	private String title;
	private String con;
	/**
	 * An int defaulting to 0 when never set.
	 */
	private int rating;
	private String createTime;
	private String uName;

	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCon() {
		return con;
	}
	public void setCon(String con) {
		this.con = con;
	}
	public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * The accessors keep the lower-case u after get and set, matching the field name uName.
	 */
	public String getuName() {
		return uName;
	}
	public void setuName(String uName) {
		this.uName = uName;
	}
}
