/*
 * Holder for download state: percent, downloaded size and file size as ints, and the status as a
 * String.
 */
package com.brinovo.smartmooc.entity;

/**
 * Download state reported by the local proxy.
 */
public class DStatus {
	private int dPercent;
	/**
	 * The accessors keep the lower-case d after get and set, as in getdSize and setdStatus.
	 */
	private int dSize;
	private String dStatus;
	private int fileSize;

	public int getdPercent() {
		return dPercent;
	}
	public void setdPercent(int dPercent) {
		this.dPercent = dPercent;
	}
	public int getdSize() {
		return dSize;
	}
	public void setdSize(int dSize) {
		this.dSize = dSize;
	}
	public String getdStatus() {
		return dStatus;
	}
	public void setdStatus(String dStatus) {
		this.dStatus = dStatus;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
}
