/*
 * Dialog that shows one in-video quiz question, built by the question view that matches the
 * exercise type, and reveals the standard answer after submit. initData rebuilds the content each
 * time it runs, first from the constructor's data in onCreate and again on every setData, so one
 * instance can serve later questions. Submit hides itself and shows the answer and the continue
 * button. Continue notifies VideoExercisesListener and dismisses. Back both dismisses the dialog
 * and finishes the host activity.
 */
package com.brinovo.smartmooc.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.VideoExercises;
import com.brinovo.smartmooc.exam.view.EssayQuestionView;
import com.brinovo.smartmooc.exam.view.FillQuestionView;
import com.brinovo.smartmooc.exam.view.JudgeQuestionView;
import com.brinovo.smartmooc.exam.view.MultiChoiceQuestionView;
import com.brinovo.smartmooc.exam.view.SingleChoiceQuestionView;
import com.brinovo.smartmooc.view.BaseDialog;

/**
 * 课堂测验弹窗
 */
public class VideoExercisesDialog extends BaseDialog{

	private Activity context;
	private TextView dialog_tv_title;
	private LinearLayout dialog_question_layout;
	private TextView dialog_btn_continue;
	private TextView dialog_btn_submit;
	private TextView dialog_tv_answer;
	private VideoExercises data;
	/**
	 * Sized to the option count in initData; the default click branch indexes it by view id.
	 */
	private Button[] btns;
	private VideoExercisesListener listener;
	
	private Drawable img_right;
	private Drawable img_default;
	
	public VideoExercisesDialog(Activity context, VideoExercises data, VideoExercisesListener listener) {
		super(context, R.style.DialogStyle);
		setCanceledOnTouchOutside(false);
		
		this.context = context;
		this.data = data;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_videoexercises);
		
		initView();
		initData();
	}
	
	private void initView() {
		dialog_tv_title = (TextView) findViewById(R.id.dialog_tv_title);
		dialog_question_layout = (LinearLayout) findViewById(R.id.dialog_question_layout);
		dialog_tv_answer = (TextView)findViewById(R.id.dialog_tv_answer);
		dialog_btn_submit = (TextView)findViewById(R.id.dialog_btn_submit);
		dialog_btn_submit.setOnClickListener(onClickListener);
		dialog_btn_continue = (TextView)findViewById(R.id.dialog_btn_continue);
		dialog_btn_continue.setOnClickListener(onClickListener);
		
		//选中后对应的图片
        img_right = context.getResources().getDrawable(
				R.drawable.ic_checkin_right);
        // 这一步必须要做，否则不会显示
        img_right.setBounds(0, 0, img_right.getMinimumWidth(),
        		img_right.getMinimumHeight());
        
        //默认对应的图片
        img_default = context.getResources().getDrawable(
				R.drawable.ic_checkin_default);
        // 这一步必须要做，否则不会显示
        img_default.setBounds(0, 0, img_default.getMinimumWidth(),
        		img_default.getMinimumHeight());
	}
	
	/**
	 * Swaps in another exercise and rebuilds the content. Call it only after the dialog has been
	 * created, because initData then touches views found in initView.
	 */
	public void setData(VideoExercises data) {
		this.data = data;
		initData();
	}

	private void initData() {
		// A question without options closes the dialog before is_done is set, so it is not marked
		// as done.
		if (data.getChoiceOptions() == null) {//选项数据为空时退出
			dismiss();
			return;
		}else {
			//更新已经签到
			data.setIs_done(true);
			//重置可见的控件
			dialog_btn_submit.setVisibility(View.VISIBLE);
			// Resets the post-submit state left over from a previous question shown in this
			// dialog.
			dialog_btn_continue.setVisibility(View.GONE);
			dialog_tv_answer.setVisibility(View.GONE);
			
			View optionsView = null;
			// Only these five type strings build content; any other type leaves the options area
			// empty and the title as it was.
			if("single".equals(data.getType())) {
				//单选题
				dialog_tv_title.setText("(单选题)" + Html.fromHtml(data.getqText()).toString());
				// Html.fromHtml strips markup from qText, so only plain text follows the type
				// label.
				optionsView = (new SingleChoiceQuestionView(context)).createOptionsView(data);
			}else if ("multi".equals(data.getType())) {
				//多选题
				dialog_tv_title.setText("(多选题)" + Html.fromHtml(data.getqText()).toString());
				optionsView = (new MultiChoiceQuestionView(context)).createOptionsView(data);
			}else if ("judge".equals(data.getType())) {
				//判断题
				dialog_tv_title.setText("(判断题)" + Html.fromHtml(data.getqText()).toString());
				optionsView = (new JudgeQuestionView(context)).createOptionsView(data);
			}else if ("fill".equals(data.getType())) {
				//填空题
				dialog_tv_title.setText("(填空题)" + Html.fromHtml(data.getqText()).toString());
				optionsView = (new FillQuestionView(context)).createOptionsView(data);
			}else if ("answer".equals(data.getType())) {
				//问答题
				dialog_tv_title.setText("(问答题)" + Html.fromHtml(data.getqText()).toString());
				optionsView = (new EssayQuestionView(context)).createOptionsView(data);
			}
			
			dialog_tv_answer.setText("答案:" + data.getStandard_answer());
			
	        btns = new Button[data.getChoiceOptions().size()];
			// Clears the previous question's views so that repeated setData calls do not stack
			// option lists.
			if (dialog_question_layout.getChildCount()>0) {
				dialog_question_layout.removeAllViews();
			}
			if (optionsView != null) {
				dialog_question_layout.addView(optionsView);
			}
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_btn_submit:
				// v is the submit button itself, so it hides once pressed and cannot be pressed
				// again for this question.
				v.setVisibility(View.GONE);
				dialog_tv_answer.setVisibility(View.VISIBLE);
				dialog_btn_continue.setVisibility(View.VISIBLE);
				break;
				
			case R.id.dialog_btn_continue:
				if (listener != null) {
					listener.onExercisesClick();
				}
				dismiss();
				break;

			default:
				// Any other view is treated as an option whose id is its index in btns; ids
				// outside 0 to btns.length - 1 are ignored.
				int choseID = v.getId();
				if (choseID >= 0 && choseID < btns.length) {
					// Uses the clicked view's current selection to flip btns[choseID]: unselected
					// becomes selected with img_right, and selected goes back to img_default.
					setDrawLeft(!v.isSelected(), btns[choseID], img_right, img_default);
					// For single choice every other option is then cleared, so at most one stays
					// selected.
					if("single".equals(data.getType())) {
						setButtonSelect((Button) v);
					}
				}
				break;
			}
		}
	};
	
	private void setButtonSelect(Button v) {
		// Walks the question layout's direct children as buttons and resets all but v to
		// unselected with the default icon.
		for (int i=0; i<dialog_question_layout.getChildCount(); i++) {
			Button btn_option = (Button) dialog_question_layout.getChildAt(i);
			if (btn_option != null && v.getId() != btn_option.getId()) {
				btn_option.setSelected(false);
				btn_option.setCompoundDrawables(img_default, null, null, null);
			}
		}
	}
	
	private void setDrawLeft(boolean isClick, Button btn, Drawable rightDrawble, Drawable defaultDrawble) {
		// When isClick is true the button is selected and shows rightDrawble on its left;
		// otherwise it shows defaultDrawble and is unselected.
		if(isClick) {
			btn.setSelected(true);
			btn.setCompoundDrawables(rightDrawble, null, null, null);
		}else {
			btn.setCompoundDrawables(defaultDrawble, null, null, null);
			btn.setSelected(false);
		}
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the host activity as well as the dialog, so the user leaves the screen the
		// quiz was shown over.
		dismiss();
		context.finish();
	}
	
	public interface VideoExercisesListener {
		void onExercisesClick();
	}
}
