/*
 * Lets a user rate a course with one to five stars and write a review of up to 300 characters,
 * then send it to the server. initView wires the stars, the character counter and the delayed
 * keyboard, and reads the course id from the launching intent; initData uses that id to fetch the
 * user's existing review, which, if found, prefills the stars and text and sets ID so that the
 * next submit carries it. Submitting validates the input, shows a progress dialog and sends a GET
 * request; its callback posts a message to mHandler, which dismisses the dialog, shows a toast and
 * closes the page on success.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述:课程评论页面
 *
 */
public class CommentActivity extends BaseActivity implements OnClickListener {
	private String TAG = "CommentActivity";

	private Context mContext;

	private ImageView comment_star1, comment_star2, comment_star3,
			comment_star4, comment_star5;// 评论页面的5个星星
	/**
	 * Zero means no star chosen yet; submit refuses to send while it is zero, and clicks or a
	 * loaded review set it to 1–5.
	 */
	private int mCommentStar = 0;

	private TextView comment_nums_tv; // 评论的字数限制
	private EditText commet_input_et; // 输入评论内容的地方

	/**
	 * Remaining characters shown in comment_nums_tv, recomputed after each edit as 300 minus the
	 * text length.
	 */
	private int overplusNum = 300; // 定义评论字数，最多300个字

	private UserInfo mUserInfo = null; // 保存用户信息
	private UserDaoImpl userDaoImpl;
	private String collegeId;
	/**
	 * Holds the last server or parse message; the error toast shows it, so it is set before every
	 * SUMITERROR message is sent.
	 */
	private String errorCode = "";
	/**
	 * Filled from the intent extra "courseId" in initView and used by both the review fetch and
	 * the submit.
	 */
	private String mCourseid = "";
	private Intent lastIntent; // 上一个页面传过来的intent
	private ProgressDialog dialog;

	private final int SUBMITOK = 200;
	private final int SUMITERROR = 404;

	private final int GETMYREVIEWOK = 201;
	private final int GETMYREVIEWERROR = 405;
	private HttpHandler<String> httpHandler = null;
	/**
	 * Id of the user's existing review, empty until the fetch returns one; subMitComment checks it
	 * to choose between sending a course id alone or an id plus course id.
	 */
	private String  ID = "";

	@Override
	protected int setLayoutId() {
		mContext = this;
		return R.layout.activity_comment;
	}

	@Override
	protected void initView() {
		comment_star1 = (ImageView) findViewById(R.id.comment_star1);
		comment_star2 = (ImageView) findViewById(R.id.comment_star2);
		comment_star3 = (ImageView) findViewById(R.id.comment_star3);
		comment_star4 = (ImageView) findViewById(R.id.comment_star4);
		comment_star5 = (ImageView) findViewById(R.id.comment_star5);
		commet_input_et = (EditText) findViewById(R.id.commet_input_et);
		comment_nums_tv = (TextView) findViewById(R.id.comment_nums_tv);

		comment_star1.setOnClickListener(this);
		comment_star2.setOnClickListener(this);
		comment_star3.setOnClickListener(this);
		comment_star4.setOnClickListener(this);
		comment_star5.setOnClickListener(this);
		commet_input_et.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Past 300 characters the counter is not updated and keeps its last value; for 120
				// characters it shows 180 followed by the "word" string.
				if (temp.length() <= 300) {
					overplusNum = 300 - temp.length();
					comment_nums_tv.setText(overplusNum + getResources()
							.getString(R.string.word));
				}
			}
		});
		// 设置光标移动到末尾
		CharSequence text = commet_input_et.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			// Places the cursor after any existing text rather than at the start.
			Selection.setSelection(spanText, text.length());
		}
		commet_input_et.requestFocus();
		commet_input_et.setCursorVisible(true);
		// 弹出软键盘
		final Timer timer = new Timer();
		// The keyboard is toggled once after a one second delay on the timer's thread, and the
		// timer cancels itself so it does not fire again.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 1000);
		
		initActionBar(this);
		lastIntent = getIntent();
		// Without the extra, mCourseid stays empty and both requests are sent with an empty course
		// id.
		if(lastIntent!= null && lastIntent.getStringExtra("courseId") != null)
		{
			mCourseid =  lastIntent.getStringExtra("courseId");
		}
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(getString(R.string.notice));
		dialog.setMessage(getString(R.string.updateToServer));
		dialog.setIndeterminate(false);
		// Cancelable, so the user can dismiss the spinner while the submit request is still
		// running.
		dialog.setCancelable(true);
	}
	
	private RequestCallBack<String> getMyReviewCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			// Clears the stored handle once the fetch has finished, whether it failed or
			// succeeded.
			httpHandler = null;
			errorCode = arg1;
			// A failed fetch only logs; the page stays blank and a later submit creates a new
			// review because ID is still empty.
			LogUtil.v(TAG, "获取本人评价失败！errorCode：" + errorCode);			
		}

		@Override
		public void onSuccess(ResponseInfo<String> obj) {
			httpHandler = null;
			LogUtil.v(TAG, "获取本人评价成功！");
			LogUtil.v(TAG, "response:" + obj.result);
			JSONObject object;
			try {
				object = new JSONObject(obj.result);
				boolean isSuccess = object.getBoolean("isSuccess");
				// Expected shape: data.inkey carries id, content and rating of the user's review
				// for this course, with data.msg stored as the message.
				if (isSuccess) {
					JSONObject data = object.getJSONObject("data");
					String msg = data.optString("msg");
					errorCode = msg;
					JSONObject inkey = (JSONObject) data.getJSONObject("inkey");
					String id = inkey.optString("id");
					String content = inkey.optString("content");
					int rating = inkey.optInt("rating");
					String createTime = inkey.optString("createTime");
					// An empty id means no earlier review exists, so the form is left empty and
					// the fields keep their defaults.
					if((id != null) && !"".equals(id)){
						ID = id;
						setStar(rating);
						// setStar only changes the images; mCommentStar must also be set, or
						// submit would treat the loaded review as having no rating.
						mCommentStar = rating;
						commet_input_et.setText(content);
						commet_input_et.setSelection(commet_input_et.getText().toString()
								.length());
					}
				} else {
					String errorMsg = object.getString("errorMsg");	
					errorCode = errorMsg;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void getMyReview(String courseId, String data_url) {
		// Looks up the stored user whose college_id column matches the cached college id; with no
		// match, uid and token go out as empty strings.
		mUserInfo = userDaoImpl.findByCondition(new String[] { data_url },
				"college_id");
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		String token = "";
		String uid = "";
		if (mUserInfo != null) {
			uid = mUserInfo.getUid();
			token = mUserInfo.getNewvToken();
		}
		mParams.put("newvToken", URLEncoder.encode(token));
		mParams.put("userUid", URLEncoder.encode(uid));
		mParams.put("courseId", URLEncoder.encode(courseId));
		String API = AppContext.SERVER_HOST + "/api/MStudy/GetMyReview?";
		// The handle is kept in httpHandler until either callback clears it.
		httpHandler = APIClient.getInstance().get(API, mParams,
				getMyReviewCallBack);
	}

	@Override
	protected void initData() {
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.submitcomment));
		mTxtRight.setVisibility(View.VISIBLE);
		mTxtRight.setOnClickListener(this);
		mTxtRight.setText(getResources().getString(R.string.submit));
		userDaoImpl = new UserDaoImpl(this);
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		// userDaoImpl is created just above because getMyReview queries it straight away;
		// mCourseid must already be set, which initView does from the intent.
		getMyReview(mCourseid, collegeId);
		CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(
				new String[] { collegeId }, "college_id");
		
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.comment_star1:
			mCommentStar = 1;
			setStar(mCommentStar);
			break;
		case R.id.comment_star2:
			mCommentStar = 2;
			setStar(mCommentStar);
			break;
		case R.id.comment_star3:
			mCommentStar = 3;
			setStar(mCommentStar);
			break;
		case R.id.comment_star4:
			mCommentStar = 4;
			setStar(mCommentStar);
			break;
		case R.id.comment_star5:
			mCommentStar = 5;
			setStar(mCommentStar);
			break;
		case R.id.tv_titlebar_right: // 提交评价
			String str = commet_input_et.getText().toString().trim();
			// Checks run in order: empty text is reported first, then a missing rating, and only
			// when both are present is the dialog shown and the request sent.
			if (str == null || "".equals(str)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.pleasewriteComment),
						Toast.LENGTH_SHORT).show();
			} else if ((str != null && !"".equals(str)) && mCommentStar == 0) {
				Toast.makeText(mContext,
						getResources().getString(R.string.pleasewriteStar),
						Toast.LENGTH_SHORT).show();
			} else {
				dialog.show();
				subMitComment();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置星级
	 * 
	 * @param num
	 */
	private void setStar(int num) {
		// Highlights the first num stars and dims the rest; for 3, stars one to three are
		// highlighted and four and five plain. Any value outside 1–5, such as 0, leaves the images
		// as they are.
		switch (num) {
		case 1:
			comment_star1.setImageResource(R.drawable.comment_starhighlight);
			comment_star2.setImageResource(R.drawable.comment_star);
			comment_star3.setImageResource(R.drawable.comment_star);
			comment_star4.setImageResource(R.drawable.comment_star);
			comment_star5.setImageResource(R.drawable.comment_star);
			break;
		case 2:
			comment_star1.setImageResource(R.drawable.comment_starhighlight);
			comment_star2.setImageResource(R.drawable.comment_starhighlight);
			comment_star3.setImageResource(R.drawable.comment_star);
			comment_star4.setImageResource(R.drawable.comment_star);
			comment_star5.setImageResource(R.drawable.comment_star);
			break;
		case 3:
			comment_star1.setImageResource(R.drawable.comment_starhighlight);
			comment_star2.setImageResource(R.drawable.comment_starhighlight);
			comment_star3.setImageResource(R.drawable.comment_starhighlight);
			comment_star4.setImageResource(R.drawable.comment_star);
			comment_star5.setImageResource(R.drawable.comment_star);
			break;
		case 4:
			comment_star1.setImageResource(R.drawable.comment_starhighlight);
			comment_star2.setImageResource(R.drawable.comment_starhighlight);
			comment_star3.setImageResource(R.drawable.comment_starhighlight);
			comment_star4.setImageResource(R.drawable.comment_starhighlight);
			comment_star5.setImageResource(R.drawable.comment_star);
			break;
		case 5:
			comment_star1.setImageResource(R.drawable.comment_starhighlight);
			comment_star2.setImageResource(R.drawable.comment_starhighlight);
			comment_star3.setImageResource(R.drawable.comment_starhighlight);
			comment_star4.setImageResource(R.drawable.comment_starhighlight);
			comment_star5.setImageResource(R.drawable.comment_starhighlight);
			break;

		default:
			break;
		}
	}

	/**
	 * 提交评论
	 */
	private void subMitComment() {
		String uID = "";
		String token = "";
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		String data_url = collegeId;
		mUserInfo = userDaoImpl.findByCondition(new String[] { data_url },
				"college_id");
		if (mUserInfo != null) {
			uID = mUserInfo.getUid();
			token = mUserInfo.getNewvToken();
		}
		// No earlier review: only the course id is sent. With a loaded review, its id is sent
		// along with the course id.
		if("".equals(ID)){
			mParams.put("courseId", URLEncoder.encode(mCourseid));
		}
		else{
			mParams.put("id", URLEncoder.encode(ID));
			mParams.put("courseId", mCourseid);
		}
		// Rating goes in as an int, while the text fields are URL-encoded; content is trimmed the
		// same way as in the empty-text check in onClick.
		mParams.put("rating", mCommentStar);
		mParams.put("content",
				URLEncoder.encode(commet_input_et.getText().toString().trim()));
		mParams.put("newvToken", URLEncoder.encode(token));
		mParams.put("userUid", URLEncoder.encode(uID));
		String API = AppContext.SERVER_HOST + "/api/MStudy/AddCourseReview?";
		APIClient.getInstance().get(API, mParams, subMitCommentCallBack);
	}

	/**
	 * All three failure paths (transport error, isSuccess false, unparsable JSON) set errorCode
	 * and send SUMITERROR, so the dialog is always dismissed; only isSuccess true sends SUBMITOK.
	 */
	private RequestCallBack<String> subMitCommentCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			errorCode = arg1;
			mHandler.sendEmptyMessage(SUMITERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> obj) {
			JSONObject object;
			try {
				object = new JSONObject(obj.result);
				boolean isSuccess = object.getBoolean("isSuccess");
				if (isSuccess) {
					mHandler.sendEmptyMessage(SUBMITOK);

				} else {
					String errorMsg = object.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(SUMITERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = e.getMessage();
				mHandler.sendEmptyMessage(SUMITERROR);
			}

		}
	};

	/**
	 * Receives the submit outcome as a message and does all dialog, toast and finish work in its
	 * handleMessage.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMITOK:
				// Checks isShowing because the dialog may already have been cancelled by the user.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mContext,getResources().getString(R.string.submitOK), Toast.LENGTH_SHORT)
						.show();
				// Closes the page only after a successful submit; on error the page stays open
				// with the input kept so the user can retry.
				finish();
				break;
			case SUMITERROR:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause are paired, so analytics count only the time
		// this page is in front.
		MobclickAgent.onPageStart(TAG + "-评论页面"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-评论页面");
		MobclickAgent.onPause(this);
	}
}
