/*
 * Single-choice view: lists the exercise's options as check boxes in the choice container and
 * keeps at most one checked. Each box's listener shows the checked or default icon and records the
 * checked option's value in mAnswerStr. It then unchecks any other checked box, whose own listener
 * runs with isChecked false.
 */
package com.brinovo.smartmooc.exam.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.VideoExercises;

public class SingleChoiceQuestionView extends BaseQuestion {
    private Context mContext;
    /**
     * Value of the option currently checked, or empty when no box is checked.
     */
    private String mAnswerStr = "";

    public SingleChoiceQuestionView(Context context) {
        super(context);
        this.mContext = context;
        mChoiceItemContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSaveAnswerCallBack(
            ISaveAnswerCallBack onSaveAnswerCallBack) {
        mFillAnswerCallBack = onSaveAnswerCallBack;
    }

    @Override
    public View createOptionsView(VideoExercises exercise) {
        int len = exercise.getChoiceOptions().size();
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
            // The label joins the option's value and text with a dot. The tag keeps only the
            // value, which the listener reads back.
            checkBox.setText(exercise.getChoiceOptions().get(i).getSelectVal()
                    + "." + exercise.getChoiceOptions().get(i).getSelectTxt());
            checkBox.setTag(exercise.getChoiceOptions().get(i).getSelectVal());
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if(isChecked){
                        checkBox.setButtonDrawable(R.drawable.ic_checkin_right);
                    }else{
                        checkBox.setButtonDrawable(R.drawable.ic_checkin_default);
                    }

                    if (isChecked) {
                        mAnswerStr = checkBox.getTag().toString();
                    } else {

                        // Cleared only when the box being unchecked is the recorded one, compared
                        // ignoring case. When another box being checked caused this uncheck,
                        // mAnswerStr already holds that box's value and is kept.
                        if (mAnswerStr.equalsIgnoreCase(checkBox.getTag()
                                .toString())) {
                            mAnswerStr = "";
                        }
                    }
                    // Only one option may stay checked: find another checked box to clear
                    CheckBox mustSetFalseOfCheckBox = null;
                    int len = mChoiceItemContainer.getChildCount();
                    for (int i = 0; i < len; i++) {
                        LinearLayout item = (LinearLayout) mChoiceItemContainer
                                .getChildAt(i);
                        // Every row added by createOptionsView holds only its check box, so child
                        // 0 of each row is the box.
                        final CheckBox cb = (CheckBox) item.getChildAt(0);

                        if (buttonView != cb) {
                            // Only a new check needs another box cleared. At most one box was
                            // checked beforehand, so stopping at the first match is enough.
                            if (isChecked && cb.isChecked()) {
                                mustSetFalseOfCheckBox = cb;
                                break;
                            }
                        }
                    }
                    if (mustSetFalseOfCheckBox != null) {
                        // Example: with A checked, tapping B sets mAnswerStr to B and finds A.
                        // Unchecking A runs A's listener, which sees that B differs from A and
                        // leaves the answer as B.
                        mustSetFalseOfCheckBox.setChecked(false);
                        mustSetFalseOfCheckBox
                                .setButtonDrawable(R.drawable.ic_checkin_default);
                    }
                }
            });

            ll.addView(checkBox);
            mChoiceItemContainer.addView(ll);
        }
        return mQuestionView;
    }
}
