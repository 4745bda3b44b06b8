/*
 * Builds a fill-in-the-blank view. createOptionsView counts the blanks in the question text, adds
 * one numbered row with an answer field for each blank to the fill container, and returns the
 * shared root view.
 */
package com.brinovo.smartmooc.exam.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.VideoExercises;
import com.brinovo.smartmooc.utils.STextUtils;

public class FillQuestionView extends BaseQuestion {

	private Context mContext;

	public FillQuestionView(Context context) {
		super(context);
		this.mContext = context;
		mFillQuesContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSaveAnswerCallBack(ISaveAnswerCallBack onSaveAnswerCallBack) {
		this.mFillAnswerCallBack = onSaveAnswerCallBack;

	}

	@Override
	public View createOptionsView(VideoExercises exercise) {
		// Count the blanks, numbering each one in the question text
		int id = 0;
		String qText = exercise.getqText();
		// Each pass replaces only the first "___", so a run of underscores is counted in threes:
		// six in a row give two blanks, and four give one.
		while (qText.contains("___")) {
			id++;
			qText = qText.replaceFirst("___", "<u> "+ STextUtils.int2String(id) + " </u>");
		}
		// Rows are appended without clearing the container, so this method is meant to run once
		// per instance.
		for (int i = 0; i < id; i++) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.HORIZONTAL);

			TextView tv_text = new TextView(mContext);
			tv_text.setText(STextUtils.int2String(i + 1));
			tv_text.setTextSize(15.0f);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			tv_text.setLayoutParams(param);
			ll.addView(tv_text);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(20, 20, 0, 20);
			EditText answer = new EditText(mContext);
			answer.setLayoutParams(lp);
			answer.setMinWidth(120);
			// The tag is the zero-based blank index, while the label beside the field shows i + 1.
			answer.setTag(i);
			answer.setTextSize(14.0F);
			answer.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.bg_edit_shape));
			ll.addView(answer);

			mFillQuesContainer.addView(ll);
		}
		return mQuestionView;
	}
}
