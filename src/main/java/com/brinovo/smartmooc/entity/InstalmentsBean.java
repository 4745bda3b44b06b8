/*
 * Serializable holder of an id, a title and validatePeroid, with a getter and a setter for each.
 * All three are Strings, so the period is kept exactly as set.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A batch (term) of a course that a user can join.
 */
public class InstalmentsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String validatePeroid;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getValidatePeroid() {
		return validatePeroid;
	}
	public void setValidatePeroid(String validatePeroid) {
		this.validatePeroid = validatePeroid;
	}
}
