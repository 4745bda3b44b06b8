/*
 * Serializable holder for one catalogue lesson. All fields, including percent and the selected and
 * haveDownLoad flags, travel together through Java serialization, so a copy read back keeps that
 * state.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A lesson of a course catalogue, with the download-picker flags.
 */
public class CourseCatalogBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String cId;
	private String title;
	private String type;
	private String len;
	private String uri;
	/**
	 * cNo and free have setters only, so this class gives no way to read them back.
	 */
	private int cNo;
	private boolean free;
	/**
	 * Primitives: an unset percent reads 0, and selected and haveDownLoad read false.
	 */
	private int percent;
	/**
	 * A long, so values beyond Integer.MAX_VALUE fit, unlike the int sizes in DStatus.
	 */
	private long size;
	private String batchId;
	private boolean selected;
	private boolean haveDownLoad;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getcId() {
		return cId;
	}
	public void setcId(String cId) {
		this.cId = cId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLen() {
		return len;
	}
	public void setLen(String len) {
		this.len = len;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public void setcNo(int cNo) {
		this.cNo = cNo;
	}
	public void setFree(boolean free) {
		this.free = free;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isHaveDownLoad() {
		return haveDownLoad;
	}
	public void setHaveDownLoad(boolean haveDownLoad) {
		this.haveDownLoad = haveDownLoad;
	}
}
