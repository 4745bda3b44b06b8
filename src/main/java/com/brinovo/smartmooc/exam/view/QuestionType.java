package com.brinovo.smartmooc.exam.view;

/**
 * Question kind keys. Compare them with equals, since they are Strings.
 */
public interface QuestionType {
	String SINGLE = "single";
	String MULTI = "multi";
	String JUDGE = "judge";
	String FILL = "fill";
	String ANSWER = "answer";

}
