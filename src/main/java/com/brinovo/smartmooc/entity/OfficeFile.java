/*
 * Plain data holder for one downloaded document record: setters fill its fields, getters expose
 * the path, the type and the over flag, and it has no logic or checks of its own.
 */
package com.brinovo.smartmooc.entity;

/**
 * A downloaded document file (xUtils table).
 */
public class OfficeFile {
	private int id;
	private String fileID;
	private String filePath;
	private String fileType;
	private long fileSize;
	private boolean over;

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public boolean isOver() {
		return over;
	}
	public void setOver(boolean over) {
		this.over = over;
	}
}
