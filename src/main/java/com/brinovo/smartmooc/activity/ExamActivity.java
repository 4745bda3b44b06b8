/*
 * Runs an online exam screen that loads a paper from the server, shows one question at a time, and
 * submits the answers. The paper is a list of sections, each holding questions, and the pair
 * currentBigSubject/currentSmallSubject points at the question on screen. Before each move,
 * saveAnwser stores the on-screen answer in map under the question uid. initExamPage then rebuilds
 * the option buttons or fill-in boxes and restores any stored answer. Network work is posted to
 * handleBackgroundMessage, which reports back to handleUiMessage; an overall countdown can also
 * trigger submission on its own.
 */
package com.brinovo.smartmooc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CommonInfo;
import com.brinovo.smartmooc.entity.CommonQandAInfo;
import com.brinovo.smartmooc.entity.ExamPageInfo;
import com.brinovo.smartmooc.entity.ExamResultBean;
import com.brinovo.smartmooc.entity.QuestionText;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.AnswerSheetFragment;
import com.brinovo.smartmooc.fragment.SDialogFragment;
import com.brinovo.smartmooc.httptask.ExamPaperTask;
import com.brinovo.smartmooc.httptask.ExamSubmitTask;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 考试
 * 
 */

public class ExamActivity extends BaseActivity implements View.OnClickListener, SDialogFragment.Callback,
		AnswerSheetFragment.Callback {
	/**
	 * layout holds only the option buttons of the current question, and edit holds only the
	 * fill-in rows. saveAnwser casts every child of layout to Button and every child of edit to a
	 * LinearLayout whose second child is an EditText, so nothing else may be added to them.
	 */
	private LinearLayout layout, edit;
	/**
	 * Hosts the answer sheet fragment; loadAswer and onBackPressed read its VISIBLE/INVISIBLE
	 * state as the open/closed flag.
	 */
	private FrameLayout frame_choice_answer;
	/** 上一题 */
	private Button btn_previous_question;
	/** 下一题 */
	private Button btn_next_question;
	/** 简答 */
	private EditText editText;
	/**
	 * Drawn at the left of an unselected option; img_right marks a selected one. initData sets the
	 * bounds of both, which setCompoundDrawables needs.
	 */
	private Drawable img_default;
	private Drawable img_right;
	/** 按钮数组 */
	private Button btns[];
	/** 选项点击状态 */
	private boolean isClick[];
	/** 题目答案集合 */
	private LinkedHashMap<String, String> map;
	/** 当前页 */
	private int currentBigSubject = 0;
	/** 总页数 */
	private int currentBigSubjectTotal = 0;
	/** 小标题id */
	private int currentSmallSubject = 0;
	/**
	 * 1-based number of the shown question across the whole paper, displayed in tv_allSubtitle;
	 * showNext and the previous button step it, and the answer sheet sets it directly.
	 */
	private int currentPosition = 1;
	/** 小标题总数id */
	private int currentSmallSubjectTotal = 0;
	/** 大标题、小标题信息集合 */
	private List<CommonInfo> list;
	/** 用户表操作 */
	private UserDaoImpl userDaoImpl;
	/** 用户信息 */
	private UserInfo info;
	/** 考试提交试题json */
	private JSONObject paperExamJSON;
	/**
	 * A value of "N" hides the previous button on every question except the first.
	 */
	private String showPreQuestion;
	private TextView tv_bigTitle;
	private TextView tv_smallTitle;
	private TextView tv_allpage_time;
	private TextView tv_allSubtitle;
	private TextView tv_error_msg;
	private RelativeLayout rl_page_info;
	private String TAG = "ExamActivity";
	/** 考试题全部信息 */
	private ExamPageInfo examInfo;
	private Resources res;
	private CustomProgressDialog progressDialog;
	/**
	 * Seconds left on the overall countdown, decremented once per second by examCount; a value of
	 * zero or less at load means no time limit.
	 */
	private int allowExamTime = 0;
	/**
	 * Set after a successful submit so the overall countdown stops rescheduling itself.
	 */
	private boolean hasSubmit = false;
	/**
	 * First letter of the option last selected through setDrawLeft, or "" after a deselect;
	 * saveAnwser stores it for single and judge questions.
	 */
	private String optionText;
	/**
	 * question_uid and base_typec_code describe the question on screen; saveAnwser uses them as
	 * the map key and to pick how to read the answer, so they must still match the page when it
	 * runs.
	 */
	private String question_uid;
	private String base_typec_code;
	/**
	 * LOADDATA and EXAMSUBMIT go to handleBackgroundMessage; the other codes go to
	 * handleUiMessage.
	 */
	private static final int LOADDATA = 0;
	private static final int LOADDATASUCESSFUL = 1;
	private static final int EXAMSUBMIT = 2;
	private static final int SUBMITSUCCESS = 3;
	private static final int SUBMITFAILE = 4;
	private static final int LOADDATAFRLSHUI = 5;
	private static final int FAILE = 6;
	private static final int LOADDATAFRLSHUI_SUBMIT = 7;
	private String exam_name;
	private String collegeId;
	private String collegeUri;
	private String lessonId;
	/**
	 * A value of "Y" makes the next button check the stored answer against standard_anwser before
	 * moving on.
	 */
	private String showAnswer;
	private String standard_anwser;
	/**
	 * True once the standard answer has been revealed for the current question, so the next press
	 * of the next button always advances; initExamPage resets it.
	 */
	private boolean multiClicks = false;
	/**
	 * Seconds left on the per-question countdown; it is reloaded from examInfo whenever that
	 * countdown ends or is skipped.
	 */
	private int wait_time = 0;
	private Animation mAnimIn, mAnimOut;
	private String examUid;

	/**
	 * Per-question countdown, kept in a field so the next button can cancel it. Because of the
	 * post-decrement, a wait_time of 3 makes the label show 02, 01, 00, and the fourth tick moves
	 * to the next question.
	 */
	Runnable run = new Runnable() {

		public void run() {

			if (wait_time-- <= 0) {
				showNext();
				// Reloaded so the next wrong answer waits the full time again; this branch does
				// not repost the runnable, and removeCallbacks drops any other pending post of it.
				wait_time = examInfo.getWait_time();
				btn_next_question.setText("下一题");
				mUiHandler.removeCallbacks(this);
			} else {
				String timeStr = String.format("%02d", wait_time);

				btn_next_question.setText("下一题" + timeStr);
				mUiHandler.postDelayed(this, 1000);

			}
		}
	};

	@Override
	protected int setLayoutId() {
		userDaoImpl = new UserDaoImpl(this);
		examUid = getIntent().getStringExtra("examUid");
		lessonId = getIntent().getStringExtra("lessonid");
		collegeUri = getIntent().getStringExtra("serverURL");
		exam_name = getIntent().getStringExtra("exam_name");
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		info = userDaoImpl.findByCondition(new String[] { collegeId }, "college_id");
		if (info == null || TextUtils.isEmpty(collegeUri) || TextUtils.isEmpty(lessonId)) {
			throw new NullPointerException("argment is null .");
		} else {
			return R.layout.exam_activity;
		}
	}

	@Override
	protected void initView() {
		layout = (LinearLayout) findViewById(R.id.layout_question_text);
		edit = (LinearLayout) findViewById(R.id.edit);
		frame_choice_answer = (FrameLayout) findViewById(R.id.frame_choice_answer);
		rl_page_info = (RelativeLayout) findViewById(R.id.rl_page_info);
		btn_previous_question = (Button) findViewById(R.id.previous_question);
		btn_next_question = (Button) findViewById(R.id.next_question);
		tv_bigTitle = (TextView) findViewById(R.id.tv_bigTitle);
		tv_smallTitle = (TextView) findViewById(R.id.tv_smallTitle);
		tv_allSubtitle = (TextView) findViewById(R.id.tv_allSubtitle);
		tv_error_msg = (TextView) findViewById(R.id.tv_error_msg);
		tv_allpage_time = (TextView) findViewById(R.id.tv_allpage_time);
		editText = (EditText) findViewById(R.id.et_content);
		editText.setVisibility(View.GONE);
		btn_previous_question.setVisibility(View.GONE);
		btn_next_question.setVisibility(View.GONE);
		initActionBar(this);
		iv_exam_answerlist.setVisibility(View.VISIBLE);
		mTitle.setText(exam_name + "");
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setImageResource(R.drawable.exam_ok);
	}

	@Override
	protected void initEvents() {

		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		iv_exam_answerlist.setOnClickListener(this);
		btn_previous_question.setOnClickListener(this);
		btn_next_question.setOnClickListener(this);
		btn_previous_question.setText("上一题");
		btn_next_question.setText("下一题");
		super.initEvents();
	}

	@Override
	protected void initData() {
		mAnimIn = AnimationUtils.loadAnimation(this, R.anim.course_category_in);
		mAnimIn.setDuration(200);
		mAnimOut = AnimationUtils.loadAnimation(this, R.anim.course_category_out);
		mAnimOut.setDuration(200);

		mAnimOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				frame_choice_answer.clearAnimation();
				frame_choice_answer.setVisibility(View.INVISIBLE);
			}
		});

		res = getResources();
		img_right = res.getDrawable(R.drawable.ic_checkin_right);
		img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
		img_default = res.getDrawable(R.drawable.ic_checkin_default);
		img_default.setBounds(0, 0, img_default.getMinimumWidth(), img_default.getMinimumHeight());
		examBeginTime = System.currentTimeMillis() / 1000;
		sendEmptyBackgroundMessage(LOADDATA);
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {

		case LOADDATA:
			sendEmptyUiMessage(LOADDATAFRLSHUI);
			ExamPaperTask task = new ExamPaperTask();
			ExamPaperTask.ExamPaperResponse response = task.request(collegeUri, examUid, info.getUid(),
					info.getNewvToken(), lessonId);
			Message data = Message.obtain();
			if (response != null && response.isOk()) {
				// This local info shadows the user field only inside this case; the request above
				// uses the user field.
				ExamPageInfo info = response.getOnlineExamAndAnswer();
				data.what = LOADDATASUCESSFUL;
				data.obj = info;

			} else {
				data.what = FAILE;
				data.obj = (response == null ? "" : response.getErrorMsg());
			}
			sendUiMessage(data);
			break;
		case EXAMSUBMIT:
			sendEmptyUiMessage(LOADDATAFRLSHUI_SUBMIT);
			JSONArray paperExamInfoArray = new JSONArray();
			paperExamInfoArray.put(paperExamJSON);
			ExamSubmitTask task_submit = new ExamSubmitTask();
			ExamSubmitTask.ExamSubmitResponse response_submit = task_submit.request(collegeUri, info.getUid(),
					paperExamInfoArray.toString(), getUserAnswer(), examInfo.getArrangeUid(), examInfo.getpTypeCode(),
					examInfo.getExam_grade_uid());

			Message submit = Message.obtain();
			if (response_submit != null && response_submit.isOk()) {
				submit.obj = response_submit;
				submit.what = SUBMITSUCCESS;
			} else {
				submit.what = SUBMITFAILE;
				submit.obj = (response_submit == null ? "" : response_submit.getErrorMsg());
			}
			sendUiMessage(submit);
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case LOADDATASUCESSFUL:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			try {
				examInfo = (ExamPageInfo) msg.obj;
				rl_page_info.setVisibility(View.VISIBLE);
				allowExamTime = examInfo.getAllow_exam_time();
				showPreQuestion = examInfo.getShow_preQuestion();
				LogUtil.i(TAG, "showPreQuestion:" + showPreQuestion);
				wait_time = examInfo.getWait_time();
				showAnswer = examInfo.getAllow_showAnswer();
				// The overall countdown starts only when the paper has a positive time limit.
				if (allowExamTime > 0) {
					examCount();
				}
				// Starts the submit header with gradeScore fixed at "0"; setExamSubmitTime adds
				// endTime, examTime and noAnswerQuestionNum just before submission.
				paperExamJSON = new JSONObject();
				paperExamJSON.put("userUid", info.getUid());
				paperExamJSON.put("examUid", examInfo.getExamUid());
				paperExamJSON.put("paperUid", examInfo.getPaperUid());
				paperExamJSON.put("gradeScore", "0");
				paperExamJSON.put("paperTotalScore", examInfo.getTotal_score());
				paperExamJSON.put("beginTime", examInfo.getBegin_time());
				paperExamJSON.put("allowExamTime", examInfo.getAllow_exam_time());
				// A fresh map and the first page at section 0, question 0; isBack is false, so the
				// page starts with empty answer fields.
				map = new LinkedHashMap<String, String>();
				list = examInfo.getList();
				currentBigSubjectTotal = list.size();
				initExamPage(list, false);

			} catch (Exception e) {
				e.printStackTrace();
				Message fail = Message.obtain();
				fail.what = FAILE;
				fail.obj = "";
				sendUiMessage(fail);
			}
			break;

		case SUBMITSUCCESS:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			// Setting hasSubmit stops the overall countdown. The result dialog appears only when
			// the response has no error text; it cannot be cancelled, and its button closes the
			// screen. RESULT_OK is set in both cases.
			hasSubmit = true;
			ExamSubmitTask.ExamSubmitResponse obj = (ExamSubmitTask.ExamSubmitResponse) msg.obj;
			if (TextUtils.isEmpty(obj.getErrorMsg())) {
				Dialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.sumitanswerok)
						.setMessage(setResultInfo(obj.getExamResultBean()))
						.setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.show();

			}

			setResult(RESULT_OK);
			break;
		case SUBMITFAILE:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			// The screen stays open after a failed submit, so the user can submit again; the
			// server's text is shown if present, else a default message.
			String errorMsg = (String) msg.obj;
			if (errorMsg != null && !"".equals(errorMsg)) {
				SToast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			} else {
				SToast.makeText(mContext, R.string.submitanswerfailed, Toast.LENGTH_SHORT).show();
			}
			break;
		case LOADDATAFRLSHUI:
			// Each loading message replaces progressDialog, so only the most recent dialog is
			// dismissed by the result handlers.
			progressDialog = new CustomProgressDialog(this, getString(R.string.loading_string), true);
			progressDialog.show();
			break;
		case LOADDATAFRLSHUI_SUBMIT:
			progressDialog = new CustomProgressDialog(this, getString(R.string.updateToServer), true);
			progressDialog.show();
			break;

		case FAILE:
			if (progressDialog != null && !isFinishing()) {
				progressDialog.dismiss();
			}
			String eMsg = (String) msg.obj;
			// A failed load shows a dialog that cannot be cancelled, and confirming it closes the
			// screen.
			if (eMsg == null || "".equals(eMsg)) {
				eMsg = getString(R.string.addpaperfailed);
			}
			new AlertDialog.Builder(this).setMessage(eMsg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置答案界面,提交后的结果
	 * 
	 * @param data
	 */
	private String setResultInfo(ExamResultBean data) {
		String msgInfo = "";
		if (data != null) {
			String isPass = "";
			if ("Y".equals(data.getIsPass())) {
				isPass = getString(R.string.exam_result_yes);
			} else {
				isPass = getString(R.string.exam_result_not);
			}
			msgInfo = getResources().getString(R.string.exam_result_info, examInfo.getTotal_score(),
					data.getGradeScore(), data.getGradeRate(), isPass);
		}
		return msgInfo;
	}

	@SuppressLint("ResourceAsColor")
	private void initExamPage(List<CommonInfo> list, boolean isBack) {
		multiClicks = false;
		CommonInfo info = list.get(currentBigSubject);
		if (!isBack) {
			optionText = "";
			editText.setText("");
		}
		List<CommonQandAInfo> commonQandAInfo = info.getCommonQandAInfoList();
		// For a section with no questions, only the header, counters and navigation buttons below
		// are refreshed, and currentSmallSubjectTotal keeps its earlier value.
		if (commonQandAInfo.size() > 0) {
			currentSmallSubjectTotal = commonQandAInfo.size();
			List<QuestionText> questionText = commonQandAInfo.get(currentSmallSubject).getQuestionText();
			base_typec_code = commonQandAInfo.get(currentSmallSubject).getQuestion_base_typec_code();
			question_uid = commonQandAInfo.get(currentSmallSubject).getQuestion_uid();
			String content = map.get(question_uid);
			if (content != null && !"".equals(content)) {
				editText.setText(content);

			} else {
				optionText = "";
				editText.setText("");
			}

			// Both arrays are rebuilt for each page. Each button's id is its option index, and
			// onClick's default branch uses that id to index them.
			btns = new Button[questionText.size()];
			isClick = new boolean[questionText.size()];

			String preChooseAnswer = map.get(question_uid);
			for (int i = 0; i < questionText.size(); i++) {
				LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				btParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				btns[i] = new Button(this);
				btns[i].setId(i);
				btns[i].setOnClickListener(this);
				btns[i].setPadding(20, 10, 0, 10);
				// Every write to isClick in this class stores true, so a tap on an unselected
				// option always selects it.
				isClick[i] = true;
				btns[i].setTextSize(16);
				btns[i].setText(questionText.get(i).getSelect_answer_value() + questionText.get(i).getSelect_answer_text());
				btns[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				btns[i].setCompoundDrawables(img_default, null, null, null);
				btns[i].setCompoundDrawablePadding(10);
				btns[i].setBackgroundResource(R.drawable.list_seletor_bg);

				layout.addView(btns[i], btParams);

				// Restores selection from the stored answer by substring match: with a stored
				// "A|C" and option values A, B, C, the A and C buttons are marked. setDrawLeft
				// also resets optionText, so a single-choice answer survives returning to the
				// page.
				if (!TextUtils.isEmpty(preChooseAnswer) && preChooseAnswer.contains(questionText.get(i).getSelect_answer_value())) {
					setDrawLeft(true, btns[i], img_right, img_default);
				} else {
					btns[i].setCompoundDrawables(img_default, null, null, null);
				}
			}

			// A non-empty score is formatted through the exam_score string and appended to the
			// question title.
			String score = commonQandAInfo.get(currentSmallSubject).getPaper_question_score().toString();

			if (!TextUtils.isEmpty(score)) {
				score = String.format(getResources().getString(R.string.exam_score), score);
			} else {
				score = "";
			}
			// The text is passed through Html.fromHtml twice. The first pass turns escaped markup
			// such as "&lt;p&gt;" into real tags, and the second strips those tags to plain text.
			String contentTile = Html.fromHtml(Html.fromHtml(commonQandAInfo.get(currentSmallSubject).getQuestion_text().toString())
					.toString()).toString();
			// Kept for the show-answer check in onClick.
			standard_anwser = commonQandAInfo.get(currentSmallSubject).getStandard_answer();
			// Fill-in question: each "___" is replaced in order by STextUtils.int2String of 1, 2,
			// and so on, and i ends as the blank count. One row with a label and an EditText is
			// then added per blank.
			if (base_typec_code.equalsIgnoreCase("fill") /*
														 * 1.填空：fill； 2.简答：answer； 3.多选：multi；
														 * 4.单选：single； 5.判断：judge；
														 */) {
				edit.removeAllViews();

				String[] pre_answers = null;
				if (!TextUtils.isEmpty(preChooseAnswer)) {

					// A stored "a|b" fills rows 0 and 1 with "a" and "b"; String.split drops
					// trailing empty pieces, so rows after the last non-empty piece stay blank.
					pre_answers = preChooseAnswer.split("\\|");
				}
				int i = 0;
				// 将每个空 "___" 替换为从 1 开始的序号
				while (contentTile.contains("___")) {

					i++;
					contentTile = contentTile.replaceFirst("___", "_" + STextUtils.int2String(i) + "_");

				}
				for (int j = 0; j < i; j++) {
					LinearLayout lin1 = new LinearLayout(this);
					lin1.setOrientation(LinearLayout.HORIZONTAL);
					TextView tv_text = new TextView(this);
					tv_text.setText(STextUtils.int2String(j + 1));
					lin1.addView(tv_text);
					EditText editor = new EditText(this);
					editor.setMinWidth(120);
					if (pre_answers != null && j < pre_answers.length) {
						editor.setText(pre_answers[j]);
					}
					lin1.addView(editor);
					edit.addView(lin1);
				}
				tv_smallTitle.setText((currentSmallSubject + 1) + "、" + Html.fromHtml(contentTile).toString() + score);
			} else {
				edit.removeAllViews();
				tv_smallTitle.setText((currentSmallSubject + 1) + "、" + Html.fromHtml(contentTile).toString() + score);
			}
			// Only "answer" questions show the large text box.
			if (base_typec_code.equalsIgnoreCase("answer")) {
				editText.setVisibility(View.VISIBLE);
				if (isBack) {
					editText.setText(map.get(question_uid));
				}
			} else {
				editText.setVisibility(View.GONE);
			}

		}
		tv_allSubtitle.setText("共" + examInfo.getQuestion_num() + "题" + "  当前第" + currentPosition + "题");
		tv_bigTitle.setText(STextUtils.int2StringSub(currentBigSubject) + "、" + info.getPaper_node_name() + "(共" + info.getQuestion_num()
				+ "题 ," + "总共" + info.getTotal_score() + "分)");

		// On the first question, the previous button is visible but not clickable and uses the red
		// background. On other questions it uses the blue background and is hidden when
		// showPreQuestion is "N".
		if (currentBigSubject == 0 && currentSmallSubject == 0) {
			btn_previous_question.setVisibility(View.VISIBLE);
			btn_previous_question.setClickable(false);
			btn_previous_question.setBackgroundResource(R.drawable.button_redbtn_bg_selector);
		} else {
			btn_previous_question.setBackgroundResource(R.drawable.button_blue_bg_selector);
			btn_previous_question.setClickable(true);
			if (showPreQuestion.equalsIgnoreCase("N")) {
				btn_previous_question.setVisibility(View.GONE);
			} else {
				btn_previous_question.setVisibility(View.VISIBLE);
			}

		}

		// On the last question of the last section, the next button reads 提交, and onClick's next
		// branch asks to submit instead of calling showNext.
		if (currentBigSubject == (list.size() - 1) && currentSmallSubject == currentSmallSubjectTotal - 1) {
			btn_next_question.setText("提交");
			btn_next_question.setVisibility(View.VISIBLE);
		} else {
			btn_next_question.setVisibility(View.VISIBLE);
			btn_next_question.setText("下一题");
		}

	}

	/**
	 * Exam start in seconds since the epoch, set in initData.
	 */
	private long examBeginTime = 0;

	@Override
	public void onClick(View v) {
		hideSoftInput(this);
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			onBackPressed();
			break;
		case R.id.iv_titlebar_right:
			submitExamPaper();
			break;
		/*
		 * 答题卡
		 */
		case R.id.iv_exam_answerlist:
			// The current answer is saved first so the answer sheet shows it; while the paper is
			// still loading, a toast is shown instead.
			if (examInfo != null) {
				saveAnwser();
				loadAswer();

			} else {
				Toast.makeText(mContext, getResources().getString(R.string.dataloading), Toast.LENGTH_SHORT).show();
			}

			break;
		// 上一题
		case R.id.previous_question:
			// Saves, then steps back one question; crossing a section boundary lands on the last
			// question of the previous section.
			saveAnwser();
			currentPosition--;
			if (currentSmallSubject > 0) {
				currentSmallSubject--;

			} else {
				if (currentBigSubject > 0) {

					currentBigSubject--;
					CommonInfo info = list.get(currentBigSubject);
					currentSmallSubject = (info.getCommonQandAInfoList().size() - 1);
				} else {

					Toast.makeText(mContext, getResources().getString(R.string.firstquestion), Toast.LENGTH_SHORT).show();
					currentBigSubject = 0;
					currentSmallSubject = 0;
					return;
				}
			}
			// The old option buttons are cleared before the earlier page is rebuilt with isBack
			// true.
			layout.removeAllViews();
			initExamPage(list, true);

			break;
		// 下一题
		case R.id.next_question:
			saveAnwser();

			// Same last-question test that initExamPage uses for the 提交 label. The end time is
			// stamped before the confirm dialog, and only its positive button posts EXAMSUBMIT.
			if (currentBigSubject == list.size() - 1 && currentSmallSubject == currentSmallSubjectTotal - 1) {
				setExamSubmitTime();
				Dialog alertDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.confirmSubmitExam))
						.setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								sendEmptyBackgroundMessage(EXAMSUBMIT);
							}
						}).setNegativeButton(R.string.titlebar_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();// 创建对话框
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();

			} else {
				// Show-answer mode compares the stored answer with the standard answer, ignoring
				// case. A match, or a second press after a reveal, cancels the countdown, resets
				// wait_time and advances. For example, standard "A|C" with stored "A" reveals the
				// answer, while stored "A|C" advances at once.
				if (showAnswer.equalsIgnoreCase("Y")) {

					String mAnswer;
					if (map.get(question_uid) != null) {

						mAnswer = map.get(question_uid);
					} else {
						mAnswer = "";
					}

					if (multiClicks || mAnswer.equalsIgnoreCase(standard_anwser)) {
						if (run != null) {
							mUiHandler.removeCallbacks(run);
							wait_time = examInfo.getWait_time();
							btn_next_question.setText("下一题");

						}
						tv_error_msg.setVisibility(View.GONE);
						showNext();
					} else {
						// On the first wrong press, the standard answer is shown and choice
						// questions get their buttons locked with the chosen ones marked. A
						// positive wait_time starts the countdown; otherwise the screen advances
						// immediately.
						multiClicks = true;
						tv_error_msg.setVisibility(View.VISIBLE);
						tv_error_msg.setText("标准答案为	" + standard_anwser);
						if (base_typec_code.equalsIgnoreCase("multi")
								|| base_typec_code.equalsIgnoreCase("single")
								|| base_typec_code.equalsIgnoreCase("judge")) {
							setButtonClickFalse(mAnswer);
						}
						if (wait_time > 0) {
							subjectCount();
						} else {
							tv_error_msg.setVisibility(View.GONE);
							showNext();
						}

					}

				} else {
					tv_error_msg.setVisibility(View.GONE);
					showNext();
				}

			}
			break;
		// Option tap. Tapping an already selected option deselects it. Otherwise every type except
		// multi clears all options first, so only one stays selected, and the tapped option is
		// then marked. The range check keeps other views from indexing the arrays.
		default:
			int choseID = v.getId();
			if (choseID >= 0 && choseID < isClick.length && v.isSelected()) {

				setDrawLeft(!v.isSelected(), btns[choseID], img_right, img_default);
				isClick[choseID] = true;
			} else {
				if (!TextUtils.isEmpty(base_typec_code) && !base_typec_code.equalsIgnoreCase("multi") /*
																									 * 多选
																									 */) {

					setButtonSelect();
				}
				if (choseID >= 0 && choseID < isClick.length) {
					setDrawLeft(isClick[choseID], btns[choseID], img_right, img_default);
				}
			}

			break;
		}
	}

	/**
	 * Title-bar submit: saves the current answer and stamps the end time before asking for
	 * confirmation, so the submitted data matches the moment the dialog opened.
	 */
	private void submitExamPaper() {
		saveAnwser();
		setExamSubmitTime();
		Dialog alertDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.confirmSubmitExam))
				.setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						sendEmptyBackgroundMessage(EXAMSUBMIT);
					}
				}).setNegativeButton(R.string.titlebar_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();// 创建对话框
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

	}

	/**
	 * Advances one question, moving to the first question of the next section at a section end. On
	 * the very last question it only shows a toast and leaves the page as it is;
	 * currentSmallSubjectTotal must already match the current section, which initExamPage ensures.
	 */
	private void showNext() {
		currentPosition++;
		if (currentSmallSubject < currentSmallSubjectTotal - 1) {
			currentSmallSubject++;
		} else {

			if (currentBigSubject < currentBigSubjectTotal - 1) {
				currentSmallSubject = 0;
				currentBigSubject++;
			} else {

				Toast.makeText(mContext, getResources().getString(R.string.thelastquestion), Toast.LENGTH_SHORT).show();
				return;
			}

		}
		layout.removeAllViews();
		initExamPage(list, false);
		tv_error_msg.setVisibility(View.GONE);
	}

	/**
	 * Every call puts an entry under question_uid, even an empty one. Multi joins the tags of the
	 * buttons in button order, for example "A|C". Single and judge store optionText. Answer stores
	 * the text box, and other types store "".
	 */
	private void saveAnwser() {
		String storeAnswer = "";
		// 多选
		if (base_typec_code.equalsIgnoreCase("multi")) {
			StringBuilder sb = new StringBuilder();
			// setDrawLeft gives a selected button its first letter as tag; buttons never touched
			// have no tag and are skipped.
			for (int i = 0; i < layout.getChildCount(); i++) {
				Button btn_option = (Button) layout.getChildAt(i);
				if (btn_option != null && btn_option.getTag() != null) {
					sb.append(btn_option.getTag().toString() + "|");
				}
			}
			if (sb.length() > 0) {
				storeAnswer = sb.deleteCharAt(sb.length() - 1).toString();
			} else {
				storeAnswer = "";
			}

		} else if (base_typec_code.equalsIgnoreCase("single") /*
															 * 单选
															 */
				|| base_typec_code.equalsIgnoreCase("judge")) {
			storeAnswer = optionText;

		}

		else if (base_typec_code.equalsIgnoreCase("fill") /*
														 * 填空
														 */) {
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < edit.getChildCount(); k++) {
				LinearLayout lan1 = (LinearLayout) edit.getChildAt(k);
				EditText editor = (EditText) lan1.getChildAt(1);
				String answerText = editor.getText().toString();
				sb.append(answerText).append('|');
			}
			// Each row adds its text plus '|', so all-empty rows give exactly one character per
			// row and store "". With two blanks holding "a" and "", the builder holds "a||", and
			// "a|" is stored.
			if (sb.toString().trim().length() > edit.getChildCount()) {
				storeAnswer = sb.deleteCharAt(sb.length() - 1).toString();
			} else {
				storeAnswer = "";
			}
		}

		else if (base_typec_code.equalsIgnoreCase("answer")) {
			storeAnswer = editText.getText().toString();

		}

		map.put(question_uid, storeAnswer); /* 将答案放入map */

	}

	/**
	 * The isClick parameter shadows the field. Selecting sets the tag and optionText to the first
	 * character of the label, which initExamPage starts with the option's select_answer_value;
	 * deselecting clears both.
	 */
	private void setDrawLeft(boolean isClick, Button btns, Drawable rightDrawble, Drawable defaultDrawble) {
		if (isClick) {
			btns.setSelected(true);
			btns.setTag(btns.getText().toString().substring(0, 1));
			optionText = btns.getText().toString().trim().substring(0, 1);
			btns.setCompoundDrawables(rightDrawble, null, null, null);
		} else {
			btns.setTag("");
			optionText = "";
			btns.setCompoundDrawables(defaultDrawble, null, null, null);
			btns.setSelected(false);
		}
	}

	/**
	 * Resets every option to the unselected look before a single selection. Tags are left as they
	 * are, and the setDrawLeft call that follows rewrites optionText.
	 */
	private void setButtonSelect() {
		if (isClick != null) {

			for (int i = 0; i < isClick.length; i++) {
				isClick[i] = true;
			}
		}

		if (layout != null) {
			for (int i = 0; i < layout.getChildCount(); i++) {
				Button btn_option = (Button) layout.getChildAt(i);
				if (btn_option != null) {
					btn_option.setSelected(false);
					btn_option.setCompoundDrawables(img_default, null, null, null);
				}
			}
		}

	}

	/**
	 * Ticks once per second. With allowExamTime 2, the label shows 00:00:01, then 00:00:00, and
	 * the third tick submits; 3725 seconds displays as 01:02:05. The timed-out submit does not
	 * call saveAnwser, so the answer on screen is sent only if it was already saved.
	 */
	private void examCount() {
		mUiHandler.post(new Runnable() {

			public void run() {

				if (!hasSubmit) {
					if (allowExamTime-- <= 0) {
						setExamSubmitTime();
						sendEmptyBackgroundMessage(EXAMSUBMIT);

						mUiHandler.removeCallbacks(this);
					} else {
						String timeStr = String.format("%02d:%02d:%02d", allowExamTime / 3600, allowExamTime % 3600 / 60, allowExamTime % 60);
						tv_allpage_time.setText(timeStr);
						mUiHandler.postDelayed(this, 1000);

					}

				}
			}
		});
	}

	/**
	 * Starts the per-question countdown; its first tick runs without delay.
	 */
	private void subjectCount() {
		mUiHandler.post(run);
	}

	/**
	 * Locks every option button and marks those whose first label letter appears in mAnswer; with
	 * "A|C", options A and C are marked. An empty label yields "", which any string contains, so
	 * it is marked too.
	 */
	private void setButtonClickFalse(String mAnswer) {

		for (int i = 0; i < layout.getChildCount(); i++) {
			Button btn_option = (Button) layout.getChildAt(i);
			String select = "";
			if (btn_option != null) {

				btn_option.setClickable(false);
				if (TextUtils.isEmpty(btn_option.getText().toString())) {

					select = "";
				} else {
					select = btn_option.getText().toString().substring(0, 1);
				}

			}
			if (mAnswer.contains(select)) {
				btn_option.setCompoundDrawables(img_right, null, null, null);
			} else {
				btn_option.setCompoundDrawables(img_default, null, null, null);
			}

		}

	}

	/**
	 * map has one entry for each question ever saved, including empty answers, so the unanswered
	 * count covers only questions never saved, floored at 0. examTime is in seconds: a start of
	 * 1000 s and an end of 1,600,000 ms give 600.
	 */
	private void setExamSubmitTime() {

		try {
			int noAnswerQuestionNum = examInfo.getQuestion_num() - map.size();
			paperExamJSON.put("noAnswerQuestionNum", noAnswerQuestionNum < 0 ? 0 : noAnswerQuestionNum);
			long endtime = System.currentTimeMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			paperExamJSON.put("endTime", dateFormat.format(new Date(endtime)));
			paperExamJSON.put("examTime", String.valueOf(endtime / 1000 - examBeginTime));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the JSON array text by hand in the order questions were first saved, for example
	 * [{"qid":"q1","a":"A|C"}], and gives "[]" for an empty map. Values go through
	 * JSONObject.quote, and the trailing comma is removed.
	 */
	private String getUserAnswer() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		if (!map.isEmpty()) {
			for (String key : map.keySet()) {
				String value = map.get(key);
				sb.append("{\"").append("qid").append("\":\"").append(key).append("\",\"").append("a").append("\":")
						.append(JSONObject.quote(value)).append("},");

			}
			sb.deleteCharAt(sb.length() - 1);

		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public void onBackPressed() {
		if (frame_choice_answer.getVisibility() == View.VISIBLE) {
			frame_choice_answer.startAnimation(mAnimOut);
			layout.removeAllViews();
			initExamPage(list, false);
		} else {

			if (map != null && !map.isEmpty()) {

				new SDialogFragment.Builder(this).setMessage(getString(R.string.sure_sub))
						.setNegativeButton(getString(R.string.continue_question)).setPositiveButton(getString(R.string.confirm1)).show(
								getSupportFragmentManager(), null);
			} else {
				finish();
				super.onBackPressed();
			}
		}

	}

	@Override
	public void onClickListener(Fragment fragment, View view) {
		switch (view.getId()) {
		case R.id.positive:
			sendEmptyBackgroundMessage(EXAMSUBMIT);

			break;
		default:
			break;
		}

	}

	/**
	 * Toggles the answer sheet. Opening hands the current map to examInfo and replaces the frame's
	 * content with a new AnswerSheetFragment. Closing starts the slide-out, whose listener hides
	 * the frame when it ends, and rebuilds the page.
	 */
	private void loadAswer() {

		if (frame_choice_answer.getVisibility() == View.INVISIBLE) {
			examInfo.setMap(map);
			frame_choice_answer.setVisibility(View.VISIBLE);
			frame_choice_answer.startAnimation(mAnimIn);
			FragmentManager fm = getSupportFragmentManager();
			AnswerSheetFragment answerSheetFragment = AnswerSheetFragment.newInstance(examInfo);
			fm.beginTransaction().replace(R.id.frame_choice_answer, answerSheetFragment).commit();
		} else {
			frame_choice_answer.startAnimation(mAnimOut);
			layout.removeAllViews();
			initExamPage(list, false);
		}

	}

	@Override
	public void onItemClick(int groupPosition, int childPosition, int currentPosition) {

		currentBigSubject = groupPosition;
		currentSmallSubject = childPosition;
		this.currentPosition = currentPosition;
		layout.removeAllViews();
		initExamPage(list, false);
		tv_error_msg.setVisibility(View.GONE);
		if (examInfo != null) {
			loadAswer();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(new StringBuilder(TAG).append("-考试页面").toString());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(new StringBuilder(TAG).append("-考试页面").toString());
		MobclickAgent.onPause(this);
	}

}
