/*
 * Shows one course question passed in as the "ask" intent extra, pages through its replies from
 * the server into a pull-to-refresh list, and lets the user post a new reply. Each request records
 * its kind in actionFlag; the xUtils callbacks parse the JSON, fill mAnswerList or errorCode, and
 * post a message code to mHandler, which updates the list, paging footer and pageIndex on the
 * handler's thread. pageIndex, totalPageNum, actionFlag, errorCode and mAnswerList are shared by
 * the requests, callbacks and handler. initData needs the views bound in initView, and replying
 * needs mAsk set.
 */
package com.brinovo.smartmooc.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.Answer;
import com.brinovo.smartmooc.entity.Ask;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.utils.StringUtils;
import com.brinovo.smartmooc.view.PullBothListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答回复详情
 */
public class AnsDetailActivity extends BaseActivity implements View.OnClickListener,
		PullBothListView.OnSlideListener {
	/**
	 * Also used as the page name in the analytics calls in onResume and onPause.
	 */
	private String TAG = "AnsDetailActivity";
	private PullBothListView pblv_course;
	private boolean isEdit = false;
	private Context mContext;
	private EditText notedeatil_tv;
	private TextView notedeatil_content_tv;
	private TextView ansdetail_lessonName_tv;
	private TextView ansdetail_time_tv;
	private TextView ansdetail_question_tv;
	private String collegeId;
	private String themeRes;
	private RelativeLayout ansdetail_bottom_rl;
	private EditText ansdetail_input_et;
	private TextView ansdetail_count_tv;
	private Intent lastIntent;
	private Ask mAsk;
	/**
	 * Message codes sent to mHandler by the callbacks; GETMORE and REFRESH below are request
	 * kinds, not message codes.
	 */
	private final int GETOK = 200;
	private final int GETERROR = 404;
	private final int SENDOK = 201;
	private final int SENDERROR = 405;
	private final int GETMOREOK = 500;
	private final int GETMOREERROR = 505;
	private final int GETMORE = 10086;
	private final int REFRESH = 10010;
	/**
	 * Kind of the last detail request (REFRESH or GETMORE), read by the callback and handler to
	 * pick between replacing and appending, and between the two error codes.
	 */
	private int actionFlag;
	/**
	 * 1-based page to ask for next; the handler advances it only after a successful non-empty
	 * load.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private UserInfo mUserInfo = null;
	private ListView mListView;
	private AnsAdapter mAnsAdapter;
	/**
	 * Last error text from a failed request; only the GETMOREERROR branch shows it.
	 */
	private String errorCode = "";
	private ProgressDialog dialog;
	/**
	 * True while the reply box is open; the title bar's right text then acts as "send".
	 */
	private boolean isReply = false;
	/**
	 * The adapter holds this same list object, so changes here show once the adapter is notified.
	 */
	private List<Answer> mAnswerList = new ArrayList<Answer>();
	/**
	 * Characters left out of 300, shown under the input.
	 */
	private int overplusNum = 300;
	/**
	 * Page count reported by the server; optInt leaves it 0 when absent.
	 */
	private int totalPageNum = 0;

	@Override
	protected int setLayoutId() {
		mContext = this;
		// This spinner is shown by every request and dismissed in each handler branch; being
		// cancelable, back can close it while a request is still pending.
		this.dialog = new ProgressDialog(this);
		this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.dialog.setMessage(getString(R.string.updateToServer));
		this.dialog.setIndeterminate(false);
		this.dialog.setCancelable(true);
		return R.layout.activity_answer_detail;
	}

	@Override
	protected void initView() {
		this.ansdetail_lessonName_tv = ((TextView) findViewById(R.id.ansdetail_lessonName_tv));
		this.ansdetail_time_tv = ((TextView) findViewById(R.id.ansdetail_time_tv));
		this.ansdetail_question_tv = ((TextView) findViewById(R.id.ansdetail_question_tv));
		this.pblv_course = ((PullBothListView) findViewById(R.id.pblv_ansDetail_list));
		this.pblv_course.setOnPullDownListener(this);
		this.mListView = this.pblv_course.getListView();
		this.mListView.setSelector(R.drawable.list_seletor_bg);
		this.mAnsAdapter = new AnsAdapter(this.mContext, this.mAnswerList);
		this.mListView.setAdapter(this.mAnsAdapter);
		this.ansdetail_bottom_rl = ((RelativeLayout) findViewById(R.id.ansdetail_bottom_rl));
		this.ansdetail_input_et = ((EditText) findViewById(R.id.ansdetail_input_et2));
		this.ansdetail_count_tv = ((TextView) findViewById(R.id.ansdetail_count_tv));
		this.ansdetail_input_et.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				this.temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Past 300 characters the counter is left at its last value. Example: 120 typed
				// characters give overplusNum 180.
				if (this.temp.length() <= 300) {
					AnsDetailActivity.this.overplusNum = 300 - this.temp.length();
					AnsDetailActivity.this.ansdetail_count_tv.setText(AnsDetailActivity.this.overplusNum 
							+ AnsDetailActivity.this.getResources().getString(R.string.word));
				}
			}
		});
		initActionBar(this);
	}

	@Override
	protected void initData() {
		this.mTitle.setVisibility(View.VISIBLE);
		this.mBtnLeft.setVisibility(View.VISIBLE);
		this.mBtnLeft.setOnClickListener(this);
		this.mTitle.setText(getResources().getString(R.string.course_faqs));

		this.mTxtRight.setVisibility(View.VISIBLE);
		this.mTxtRight.setOnClickListener(this);
		if (!this.isReply) {
			this.mTxtRight.setText(getResources().getString(R.string.replay));
		} else if (this.isReply) {
			this.mTxtRight.setText(getResources().getString(
					R.string.titlebar_cancel));
		}

		// The background theme comes from the locally stored college record found by the cached
		// college id.
		this.collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesDaoImpl collegesDao = new CollegesDaoImpl(this);
		CollegesInfo collegesInfo = collegesDao.findByCondition(
				new String[] { this.collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, this.customView, theme);
		this.themeRes = collegesInfo.getThemeRes();
		this.lastIntent = getIntent();
		// Without an "ask" extra mAsk stays null, no reply page is loaded and the reply button
		// does nothing.
		if ((this.lastIntent != null)
				&& (this.lastIntent.getSerializableExtra("ask") != null)) {
			this.mAsk = ((Ask) this.lastIntent.getSerializableExtra("ask"));
			this.ansdetail_lessonName_tv.setText(this.mAsk.getTitle());
			this.ansdetail_time_tv.setText(this.mAsk.getTime());
			this.ansdetail_question_tv.setText(this.mAsk.getQuestion());
			getAskDetail(REFRESH);
		}
		this.mUserInfo = AppContext.mUserInfo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.tv_titlebar_right:
			// Reply needs the question ids from mAsk.
			if (this.mAsk == null) {
				return;
			}
			// First tap opens the reply box and keyboard; the next tap closes both and sends
			// whatever was typed.
			if (!this.isReply) {
				this.ansdetail_bottom_rl.setVisibility(View.VISIBLE);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				this.isReply = true;
				this.mTxtRight.setText(getResources().getString(
						R.string.sendReply));
				CharSequence text = this.ansdetail_input_et.getText();
				// Puts the cursor after any text left from an earlier, unsent reply.
				if ((text instanceof Spannable)) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				this.ansdetail_input_et.requestFocus();
				this.ansdetail_input_et.setCursorVisible(true);
			} else {
				this.ansdetail_bottom_rl.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						this.ansdetail_input_et.getWindowToken(), 0);
				this.isReply = false;
				this.mTxtRight.setText(getResources().getString(
						R.string.replay));
				String str = this.ansdetail_input_et.getText().toString()
						.trim();
				// Blank or whitespace-only input just closes the box without a request.
				if ((str == null) || ("".equals(str))) {
					return;
				}
				rePlay(str);
			}
			break;
		}
	}

	/**
	 * Sends the reply with every value URL-encoded; with no logged-in user the uid and token go as
	 * empty strings. The dialog stays up until the callback's message reaches mHandler.
	 */
	private void rePlay(String content) {
		this.dialog.show();
		String uID = "";
		String newToken = "";
		if (this.mUserInfo != null) {
			uID = this.mUserInfo.getUid();
			newToken = this.mUserInfo.getNewvToken();
		}
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("content", URLEncoder.encode(content));
		mParams.put("threadId", URLEncoder.encode(this.mAsk.getAskID()));
		mParams.put("courseId", URLEncoder.encode(this.mAsk.getCourseID()));
		mParams.put("lessonId", URLEncoder.encode(this.mAsk.getLessonID()));
		mParams.put("userUid", URLEncoder.encode(uID));
		mParams.put("newvToken", URLEncoder.encode(newToken));
		String API = AppContext.SERVER_HOST + "/api/MStudy/ReplyCourseQuestion?";
		APIClient.getInstance().get(API, mParams, this.rePlayCallBack);
	}

	private RequestCallBack<String> rePlayCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException exception, String error) {
			AnsDetailActivity.this.errorCode = error;
			AnsDetailActivity.this.mHandler.sendEmptyMessage(SENDERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			// A missing isSuccess, or a missing errorMsg on failure, throws JSONException and is
			// reported as SENDERROR with the exception text.
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				// A reply may leave out data.inkey, which this page does not use; only isSuccess
				// decides.
				JSONObject data = jsonObject.optJSONObject("data");
				JSONArray inkeyArray = data == null ? null : data.optJSONArray("inkey");

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("courseId", AnsDetailActivity.this.mAsk.getCourseID());
				if (isSuccess) {
					AnsDetailActivity.this.mHandler.sendEmptyMessage(SENDOK);
				} else {
					String errorMsg = jsonObject.getString("errorMsg");
					AnsDetailActivity.this.errorCode = errorMsg;
					AnsDetailActivity.this.mHandler.sendEmptyMessage(SENDERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AnsDetailActivity.this.errorCode = e.getMessage();
				AnsDetailActivity.this.mHandler.sendEmptyMessage(SENDERROR);
			}
		}
	};

	/**
	 * Requests page pageIndex of size pageSize for this question. The type is stored first because
	 * both callback paths read actionFlag to pick their message code.
	 */
	private void getAskDetail(int type) {
		this.dialog.show();
		String newToken = "";
		if (this.mUserInfo != null) {
			newToken = this.mUserInfo.getNewvToken();
		}
		this.actionFlag = type;

		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("qid", this.mAsk.getAskID());
		mParams.put("newvToken", URLEncoder.encode(newToken));
		mParams.put("pageIndex", Integer.valueOf(this.pageIndex));
		mParams.put("pageSize", Integer.valueOf(this.pageSize));
		// 每页加载
		String API = AppContext.SERVER_HOST + "/api/MStudy/GetCourseQuestionReplyDetail?";
		APIClient.getInstance().get(API, mParams, this.getAskDetailCallBack);
	}

	private RequestCallBack<String> getAskDetailCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException exception, String error) {
			AnsDetailActivity.this.errorCode = error;
			// A failed GETMORE becomes GETMOREERROR; any other kind, REFRESH included, becomes
			// GETERROR.
			AnsDetailActivity.this.mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				// data and data.inkey are read before isSuccess is checked, so a response lacking
				// either goes to the catch, not the errorMsg branch.
				JSONObject dataJson = jsonObject.getJSONObject("data");
				AnsDetailActivity.this.totalPageNum = dataJson
						.optInt("totalPageNum");
				JSONArray inkeyArray = dataJson.getJSONArray("inkey");
				String json = inkeyArray.toString();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("courseId", AnsDetailActivity.this.mAsk.getCourseID());
				if (isSuccess) {
					List<Answer> tmpList = GeorgeUtil.paraseAnswerJson(json,
							params);
					// An empty page on GETMORE shows data.msg as a toast; an empty page on REFRESH
					// keeps the old list and leaves pageIndex unchanged. Non-empty REFRESH
					// replaces the list, non-empty GETMORE appends.
					if ((tmpList.size() == 0)
							&& (AnsDetailActivity.this.actionFlag == GETMORE)) {
						String moreMsg = dataJson.optString("msg");
						AnsDetailActivity.this.errorCode = moreMsg;
						AnsDetailActivity.this.mHandler
								.sendEmptyMessage(GETMOREERROR);
					} else if ((tmpList.size() == 0)
							&& (AnsDetailActivity.this.actionFlag == REFRESH)) {
						String moreMsg = dataJson.optString("msg");
						AnsDetailActivity.this.errorCode = moreMsg;
						AnsDetailActivity.this.mHandler.sendEmptyMessage(GETERROR);
					} else if (AnsDetailActivity.this.actionFlag == REFRESH) {
						AnsDetailActivity.this.mAnswerList.clear();
						AnsDetailActivity.this.mAnswerList.addAll(tmpList);
						AnsDetailActivity.this.mHandler.sendEmptyMessage(GETOK);
					} else {
						AnsDetailActivity.this.mAnswerList.addAll(tmpList);
						AnsDetailActivity.this.mHandler
								.sendEmptyMessage(GETMOREOK);
					}
				} else {
					String errorMsg = jsonObject.getString("errorMsg");
					AnsDetailActivity.this.errorCode = errorMsg;
					AnsDetailActivity.this.mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AnsDetailActivity.this.errorCode = e.getMessage();
				AnsDetailActivity.this.mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
			}
		}
	};

	/**
	 * Renders each Answer as name, time and content, reading straight from the list it was given.
	 */
	class AnsAdapter extends BaseAdapter {
		private List<Answer> list;
		private Context context;
		private LayoutInflater mInflater;

		public AnsAdapter(Context context, List<Answer> list) {
			this.context = context;
			this.list = list;
			this.mInflater = ((LayoutInflater) context
					.getSystemService("layout_inflater"));
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Called with mAnswerList itself, so this mostly just redraws; passing another list would
		 * detach the adapter from mAnswerList.
		 */
		public void upData(List<Answer> data) {
			this.list = data;
			notifyDataSetChanged();// 重新绘制列表
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag instead of looking their views up
			// again.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.answerdetail_item, null);
				holder = new AnsDetailActivity.ViewHolder();
				holder.name = ((TextView) convertView
						.findViewById(R.id.ansdetail_item_name));
				holder.time = ((TextView) convertView
						.findViewById(R.id.ansdetail_item_time));
				holder.answerText = ((TextView) convertView
						.findViewById(R.id.ansdetail_item_answer_text));
				convertView.setTag(holder);
			} else {
				holder = (AnsDetailActivity.ViewHolder) convertView.getTag();
			}
			Answer ans = (Answer) this.list.get(position);
			holder.name.setText(ans.getPersonName());
			holder.time.setText(ans.getTime());
			holder.answerText.setText(ans.getAnsContent());
			return convertView;
		}
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView answerText;
	}

	/**
	 * Sends a broadcast with this action and no extras.
	 */
	public void sendBroadcast() {
		Intent intent = new Intent("com.brinovo.smartmooc.fragment.NoteFragment.modify");
		this.mContext.sendBroadcast(intent);
	}

	@Override
	public void onRefresh() {
		// A refresh with a network restarts from page 1. The REFRESH branch then clears the old
		// list.
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			pageIndex = 1;
			getAskDetail(REFRESH);
		} else {
			pblv_course.refreshComplete();
			Toast.makeText(mContext,
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetMore() {
		// pageIndex already points at the next page after each successful load
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			getAskDetail(GETMORE);
		} else {
			// Ends the footer's loading state so the user can pull again once back online.
			pblv_course.loadMoreComplete();
			Toast.makeText(mContext,
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so every
	 * view change from the network callbacks runs there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int i = msg.what;
			switch (i) {
			case GETOK:
				if ((AnsDetailActivity.this.dialog != null)
						&& (AnsDetailActivity.this.dialog.isShowing())) {
					AnsDetailActivity.this.dialog.dismiss();
				}
				AnsDetailActivity.this.pblv_course.refreshComplete();
				AnsDetailActivity.this.mAnsAdapter
						.upData(AnsDetailActivity.this.mAnswerList);
				// pageIndex still names the page just loaded. Example: page 1 of totalPageNum 3
				// keeps the footer on, then pageIndex becomes 2; page 3 of 3, or any page when
				// totalPageNum stayed 0, turns it off.
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				// Advances to the next page only after the list has been updated.
				AnsDetailActivity.this.pageIndex = (1 + AnsDetailActivity.this.pageIndex);
				break;
			// pageIndex is not advanced, so the next refresh or load asks for the same page.
			case GETERROR:
				if ((AnsDetailActivity.this.dialog != null)
						&& (AnsDetailActivity.this.dialog.isShowing())) {
					AnsDetailActivity.this.dialog.dismiss();
				}
				AnsDetailActivity.this.pblv_course.refreshComplete();
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				break;
			case SENDOK:
				if ((AnsDetailActivity.this.dialog != null)
						&& (AnsDetailActivity.this.dialog.isShowing())) {
					AnsDetailActivity.this.dialog.dismiss();
				}
				// Builds the new reply locally instead of reloading: it has an empty id, the
				// current user's name if known, and the local time. Its text is read back from the
				// input, which is still holding the sent text at this point.
				Answer ans = new Answer();
				ans.setAnsContent(AnsDetailActivity.this.ansdetail_input_et
						.getText().toString().trim());
				ans.setAnsID("");
				ans.setAskID(AnsDetailActivity.this.mAsk.getAskID());
				ans.setCourseID(AnsDetailActivity.this.mAsk.getCourseID());
				ans.setLessonID(AnsDetailActivity.this.mAsk.getLessonID());
				ans.setLessonName(AnsDetailActivity.this.mAsk.getLessonName());
				if (AnsDetailActivity.this.mUserInfo != null) {
					ans.setPersonName(AnsDetailActivity.this.mUserInfo
							.getuName());
				}
				ans.setTime(StringUtils.getYearMonthDayHourMinuteSecond(System
						.currentTimeMillis()));
				// Added at the end of the list, whichever page the server would place it on.
				AnsDetailActivity.this.mAnswerList.add(ans);
				AnsDetailActivity.this.mAnsAdapter
						.upData(AnsDetailActivity.this.mAnswerList);
				// Clearing fires the text watcher, which resets the counter to 300.
				AnsDetailActivity.this.ansdetail_input_et.setText("");
				break;
			// The typed text stays in the input, hidden with the closed box, and appears again
			// when the box is reopened.
			case SENDERROR:
				if ((AnsDetailActivity.this.dialog != null)
						&& (AnsDetailActivity.this.dialog.isShowing())) {
					AnsDetailActivity.this.dialog.dismiss();
				}
				break;
			case GETMOREOK:
				// Same footer rule as GETOK, judged on the page just appended before pageIndex
				// moves on.
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pageIndex++;
				if ((AnsDetailActivity.this.dialog != null)
						&& (AnsDetailActivity.this.dialog.isShowing())) {
					AnsDetailActivity.this.dialog.dismiss();
				}
				AnsDetailActivity.this.pblv_course.loadMoreComplete();
				AnsDetailActivity.this.mAnsAdapter
						.upData(AnsDetailActivity.this.mAnswerList);
				break;
			case GETMOREERROR:
				if ((AnsDetailActivity.this.dialog != null)
						&& (AnsDetailActivity.this.dialog.isShowing())) {
					AnsDetailActivity.this.dialog.dismiss();
				}
				AnsDetailActivity.this.pblv_course.loadMoreComplete();
				// Duration 0 is Toast.LENGTH_SHORT; the text is data.msg or the failure message
				// stored by the callback.
				Toast.makeText(AnsDetailActivity.this.mContext,
						AnsDetailActivity.this.errorCode, 0).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟数据统计部分
		MobclickAgent.onPageStart(TAG + "-问答详情页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟数据统计部分
		MobclickAgent.onPageEnd(TAG + "-问答详情页面");
		MobclickAgent.onPause(this);

	}
}
