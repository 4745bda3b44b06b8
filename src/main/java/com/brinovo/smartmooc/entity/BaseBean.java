package com.brinovo.smartmooc.entity;

/**
 * A named item of a sliding list.
 */
public class BaseBean {
	private String name;

	public String getName() {
		return name;
	}
}
