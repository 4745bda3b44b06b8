/*
 * Receives a question's answer with its section, course and topic identifiers.
 */
package com.brinovo.smartmooc.exam.view;

public interface ISaveAnswerCallBack {

	public void saveQuestionAnswer(String section_id, int courseId, int topicId,
			String answer);

}
