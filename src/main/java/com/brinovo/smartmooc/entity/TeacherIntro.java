/*
 * Serializable pair of strings holding a teacher's name and about text, with accessors named
 * gettName and gettAbout after the tName and tAbout fields.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * A teacher of a course.
 */
public class TeacherIntro implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tName;
	private String tAbout;

	public String gettName() {
		return tName;
	}
	public void settName(String tName) {
		this.tName = tName;
	}
	public String gettAbout() {
		return tAbout;
	}
	public void settAbout(String tAbout) {
		this.tAbout = tAbout;
	}
}
