/*
 * Base for the exam question views. The constructor inflates one shared question layout and looks
 * up its essay text field and its choice and fill containers. Each subclass makes only its own
 * part visible, fills it in createOptionsView, and returns that same root view.
 */
package com.brinovo.smartmooc.exam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.VideoExercises;

public abstract class BaseQuestion {
	protected View mQuestionView;
	protected EditText et_EssayContent;
	protected LinearLayout mChoiceItemContainer;
	protected LinearLayout mFillQuesContainer;
	protected ISaveAnswerCallBack mFillAnswerCallBack;

	protected BaseQuestion(Context context) {
		initView(context);
	}

	protected abstract void setSaveAnswerCallBack(
			ISaveAnswerCallBack onSaveAnswerCallBack);

	/**
	 * The layout is inflated with no parent, so its root's layout_ attributes are ignored until a
	 * caller adds the view to a container.
	 */
	@SuppressLint("InflateParams")
	private void initView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mQuestionView = mInflater.inflate(R.layout.exam_question_layout, null);
		et_EssayContent = (EditText) mQuestionView.findViewById(R.id.et_content);
		mChoiceItemContainer = (LinearLayout) mQuestionView
				.findViewById(R.id.ll_choice_item_container);
		mFillQuesContainer = (LinearLayout) mQuestionView
				.findViewById(R.id.ll_fill_ques_container);
	}

	public abstract View createOptionsView(VideoExercises exercises);

}
