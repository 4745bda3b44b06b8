/*
 * Holds one answer choice as a pair of strings, a value and its display text, with plain getters
 * and setters and no checks; it is Serializable under a fixed version id.
 */
package com.brinovo.smartmooc.entity;

import java.io.Serializable;

/**
 * One choice of an exam question: value and text.
 */
public class QuestionText implements Serializable {
	private static final long serialVersionUID = 1L;
	private String select_answer_value;
	private String select_answer_text;

	public String getSelect_answer_value() {
		return select_answer_value;
	}
	public void setSelect_answer_value(String select_answer_value) {
		this.select_answer_value = select_answer_value;
	}
	public String getSelect_answer_text() {
		return select_answer_text;
	}
	public void setSelect_answer_text(String select_answer_text) {
		this.select_answer_text = select_answer_text;
	}
}
