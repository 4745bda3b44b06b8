package com.brinovo.smartmooc.entity;

/**
 * A news item; code is its category (xUtils table, id is the server id).
 */
public class NoticeItem {
	private String id;
	private String name;
	private String code;
	private String time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
