/*
 * Serializable holder for a course's offline state: ids, title, image, batch, status, total size,
 * a list of OffLineCourse_lesson entries and a selected flag. The lesson list is not transient, so
 * Java serialization writes it as well. This works because its element type is also Serializable.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A course with offline lessons (xUtils table; mOffLineCourses is not stored).
 */
public class OffLineCourse implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String strID;
	private String collegeID;
	private String userID;
	private String title;
	private String img;
	private String batchId;
	/**
	 * status and collegeID have setters but no getters here; id has neither.
	 */
	private int status;
	/**
	 * A long, so values beyond Integer.MAX_VALUE fit.
	 */
	private long totleFileSize;
	/**
	 * Null until setmOffLineCourses is called; the getter returns the stored list itself.
	 */
	private List<OffLineCourse_lesson> mOffLineCourses;
	private boolean selected;

	public String getStrID() {
		return strID;
	}
	public void setStrID(String strID) {
		this.strID = strID;
	}
	public void setCollegeID(String collegeID) {
		this.collegeID = collegeID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getTotleFileSize() {
		return totleFileSize;
	}
	public void setTotleFileSize(long totleFileSize) {
		this.totleFileSize = totleFileSize;
	}
	public List<OffLineCourse_lesson> getmOffLineCourses() {
		return mOffLineCourses;
	}
	public void setmOffLineCourses(List<OffLineCourse_lesson> mOffLineCourses) {
		this.mOffLineCourses = mOffLineCourses;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
