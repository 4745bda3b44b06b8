/*
 * Shows the shared layout's text field for a free-text answer. createOptionsView ignores the
 * exercise, sets the field's text size to 14sp and returns the shared root view.
 */
package com.brinovo.smartmooc.exam.view;

import android.content.Context;
import android.view.View;

import com.brinovo.smartmooc.entity.VideoExercises;

public class EssayQuestionView extends BaseQuestion {
	private Context mContext;

	public EssayQuestionView(Context context) {
		super(context);
		this.mContext = context;
		et_EssayContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSaveAnswerCallBack(ISaveAnswerCallBack onSaveAnswerCallBack) {
		this.mFillAnswerCallBack = onSaveAnswerCallBack;

	}

	@Override
	public View createOptionsView(VideoExercises exercise) {
		et_EssayContent.setTextSize(14F);
		return mQuestionView;
	}
}
