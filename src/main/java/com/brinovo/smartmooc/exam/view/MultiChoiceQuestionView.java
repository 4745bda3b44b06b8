/*
 * Lists the exercise's options as independent check boxes in the choice container. mAnswers holds
 * one slot per option. Each box's listener updates its slot, swaps the check icon, and then
 * rebuilds the selected values joined with '|' in option order.
 */
package com.brinovo.smartmooc.exam.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.VideoExercises;

public class MultiChoiceQuestionView extends BaseQuestion {
	private Context mContext;
	/**
	 * Indexed like the options: each slot holds the option's value when checked and an empty
	 * string otherwise. Every createOptionsView call resets it.
	 */
	private String[] mAnswers;

	public MultiChoiceQuestionView(Context context) {
		super(context);
		this.mContext = context;
		mChoiceItemContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSaveAnswerCallBack(ISaveAnswerCallBack onSaveAnswerCallBack) {
		mFillAnswerCallBack = onSaveAnswerCallBack;
	}

	@Override
	public View createOptionsView(VideoExercises exercise) {
		int len = exercise.getChoiceOptions().size();
		mAnswers = new String[len];
		for (int i = 0; i < len; i++) {
			LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			final CheckBox checkBox = new CheckBox(mContext);
			checkBox.setPadding(45, 10, 0, 10);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(0, 0, 0, 0);
			checkBox.setLayoutParams(param);

			checkBox.setButtonDrawable(R.drawable.ic_checkin_default);
			checkBox.setText(exercise.getChoiceOptions().get(i).getSelectVal()
					+ "." + exercise.getChoiceOptions().get(i).getSelectTxt());
			checkBox.setTag(exercise.getChoiceOptions().get(i).getSelectVal());
			checkBox.setChecked(false);
			mAnswers[i] = "";
			
			// A final copy of the loop index, so each listener writes only its own slot.
			final int position = i;
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					mAnswers[position] = isChecked ? checkBox.getTag()
							.toString() : "";
					
					if(isChecked){
						checkBox.setButtonDrawable(R.drawable.ic_checkin_right);
					}else{
						checkBox.setButtonDrawable(R.drawable.ic_checkin_default);
					}

					// Join the selected values with '|'
					StringBuilder newAnswer = new StringBuilder();
					// Empty slots are skipped, so checking options A and C builds A|C| before
					// trimming.
					for (String answer : mAnswers) {
						if (!TextUtils.isEmpty(answer)) {
							newAnswer.append(answer).append("|");
						}
					}

					// Strips the trailing separators, so A|C| becomes A|C; with nothing checked
					// the result stays empty. Because the last character is '|', lastIndexOf
					// points at it.
					while (newAnswer.length() > 0
							&& newAnswer.charAt(newAnswer.length() - 1) == '|') {
						newAnswer.deleteCharAt(newAnswer.lastIndexOf("|"));
					}
				}
			});
			ll.addView(checkBox);
			mChoiceItemContainer.addView(ll);
		}
		return mQuestionView;
	}
}
