package com.brinovo.smartmooc.entity;

/**
 * An invite code of the user.
 */
public class InviteCodeBean {
	private String code;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
