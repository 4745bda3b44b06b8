package com.brinovo.smartmooc.entity;

/**
 * One choice of an in-video exercise: value (A, B...) and text.
 */
public class ChoiceOptions {
	private String selectVal;
	private String selectTxt;

	public String getSelectVal() {
		return selectVal;
	}
	public String getSelectTxt() {
		return selectTxt;
	}
}
