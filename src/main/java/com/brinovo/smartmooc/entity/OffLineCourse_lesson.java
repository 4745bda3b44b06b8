/*
 * Serializable holder for one lesson download. It holds identity fields, url and filePath, an int
 * status, the size and progress figures, speed, and the isWifiPause, selected and edit flags.
 * Fields are filled one by one through setters. Several, such as img, filePath, percent and
 * isWifiPause, have setters only.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * An offline lesson download; status 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed (xUtils table).
 */
public class OffLineCourse_lesson implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * setId exists without a getter, so the id can be assigned but not read from this class.
	 */
	private int id;
	private String strID;
	private String courseId;
	private String userID;
	private String collegeID;
	private String collegeHost;
	private String title;
	private String img;
	private String url;
	private String filePath;
	private String batchId;
	/**
	 * Nothing here checks the value against the codes in the class comment, so any int is
	 * accepted.
	 */
	private int status;
	/**
	 * fileSize, currentLength and progress are longs, so values beyond Integer.MAX_VALUE fit. No
	 * method in this class relates them to each other or to percent.
	 */
	private long fileSize;
	private long currentLength;
	private long progress;
	private int percent;
	/**
	 * A String as set, not a number.
	 */
	private String speed;
	private boolean isWifiPause;
	private boolean selected;
	private boolean edit;

	public void setId(int id) {
		this.id = id;
	}
	public String getStrID() {
		return strID;
	}
	public void setStrID(String strID) {
		this.strID = strID;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setCollegeID(String collegeID) {
		this.collegeID = collegeID;
	}
	public String getCollegeHost() {
		return collegeHost;
	}
	public void setCollegeHost(String collegeHost) {
		this.collegeHost = collegeHost;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public long getCurrentLength() {
		return currentLength;
	}
	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}
	public long getProgress() {
		return progress;
	}
	public void setProgress(long progress) {
		this.progress = progress;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	/**
	 * The setter drops the is prefix of isWifiPause, and no getter exists.
	 */
	public void setWifiPause(boolean isWifiPause) {
		this.isWifiPause = isWifiPause;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isEdit() {
		return edit;
	}
	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
