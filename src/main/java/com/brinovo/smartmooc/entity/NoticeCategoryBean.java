/*
 * Holder for a category name and code. collegesId is write-only and the int id has no accessor, so
 * only name and code can be read back.
 */
package com.brinovo.smartmooc.entity;

/**
 * A news category of a college (xUtils table).
 */
public class NoticeCategoryBean {
	private int id;
	private String name;
	private String code;
	private String collegesId;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCollegesId(String collegesId) {
		this.collegesId = collegesId;
	}
}
