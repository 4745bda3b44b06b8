/*
 * Shows one note, passed in the intent as "note", and lets the user edit and save it. The right
 * title button switches between a read-only TextView and an EditText, both loaded with the same
 * content. Finishing an edit trims the text, stores it in mNote and sends it to the server's
 * SaveNotes API. The request callback turns the server reply into MODIFYOK or MODIFYERROR messages
 * for mHandler, passing any error text through the shared errorCode field. On success the handler
 * writes the content to the local database, broadcasts a modify action and closes the screen; on
 * error it shows the error text and stays in read-only mode.
 */
package com.brinovo.smartmooc.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.Note;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件：NoteDetailActivity.java 描述：笔记详情界面
 */
public class NoteDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "NoteDetailActivity";
	private EditText notedeatil_tv;
	private TextView notedeatil_content_tv;
	/**
	 * Starts false, so the screen opens in read-only mode with the button labelled edit.
	 */
	private boolean isEdit = false;
	private Note mNote;
	private Intent lastIntent;
	private Context mContext;

	private ProgressDialog dialog;
	/**
	 * These are message codes for mHandler, set by the request callback from the server's JSON
	 * reply; they are not HTTP status codes.
	 */
	private final int MODIFYOK = 200;
	private final int MODIFYERROR = 404;

	private UserInfo mUserInfo = null;// 用户信息
	/**
	 * Written by the callback before it sends MODIFYERROR, then shown as the toast text by the
	 * handler.
	 */
	private String errorCode = "";
	private String collegeId;

	@Override
	protected int setLayoutId() {
		// The progress dialog is built once here and shown by each modifyNote call; the handler
		// dismisses it on both outcomes.
		mContext = this;
		dialog = new ProgressDialog(NoteDetailActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(getString(R.string.notice));
		dialog.setMessage(getString(R.string.updateToServer));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		return R.layout.activity_notedetail;
	}

	@Override
	protected void initView() {
		notedeatil_tv = (EditText) findViewById(R.id.notedeatil_tv);
		notedeatil_content_tv = (TextView) findViewById(R.id.notedeatil_content_tv);
		// 将光标设置在内容的最后
		CharSequence text = notedeatil_tv.getText();
		// A selection can only be set on Spannable text; moving it to text.length() puts the
		// cursor after the last character.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());

		}
		notedeatil_tv.requestFocus();
		notedeatil_tv.setCursorVisible(true);
		initActionBar(this);
	}

	@Override
	protected void initData() {
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);

		mTitle.setText(getResources().getString(R.string.course_notebook));

		mTxtRight.setVisibility(View.VISIBLE);
		mTxtRight.setOnClickListener(this);

		// Sets the button label from isEdit: edit while reading, over while editing.
		if (!isEdit) {
			mTxtRight.setText(getResources().getString(R.string.edit));
		} else {
			mTxtRight.setText(getResources().getString(R.string.over));
		}
		
		// The title bar background comes from the theme stored in the colleges table row for the
		// cached college id.
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesDaoImpl dao = new CollegesDaoImpl(this);
		CollegesInfo collegesInfo = dao.findByCondition(
				new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);
		
		lastIntent = getIntent();

		if (lastIntent != null) {
			// Both views get the same content, so whichever one is visible shows the note.
			mNote = (Note) lastIntent.getSerializableExtra("note");
			if (mNote != null) {
				notedeatil_tv.setText(mNote.getContent());
				notedeatil_content_tv.setText(mNote.getContent());
			}
		}
		// The user is read from AppContext once, here; modifyNote sends this user's uid.
		mUserInfo = AppContext.mUserInfo;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG + "-笔记详情与修改笔记页面"); // 统计页面
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-笔记详情与修改笔记页面");
		MobclickAgent.onPause(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_titlebar_left:// 返回按钮
			finish();
			break;
		case R.id.tv_titlebar_right:
			// Entering edit mode: the EditText replaces the TextView, the soft keyboard is toggled
			// on, and the cursor is moved to the end of the text.
			if (!isEdit) {
				isEdit = !isEdit;
				mTxtRight.setText(getResources().getString(R.string.over));
				notedeatil_tv.setEnabled(true);
				notedeatil_tv.setFocusable(true);
				notedeatil_tv.setVisibility(View.VISIBLE);
				notedeatil_content_tv.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				CharSequence text = notedeatil_tv.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());

				}
				notedeatil_tv.requestFocus();
				notedeatil_tv.setCursorVisible(true);
			} else {
				// Leaving edit mode: the keyboard is hidden and the trimmed text is stored in
				// mNote before modifyNote runs, because modifyNote reads the content from mNote.
				mTxtRight.setText(getResources().getString(R.string.edit));
				isEdit = !isEdit;
				notedeatil_tv.setFocusable(false);
				notedeatil_tv.setEnabled(false);
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						notedeatil_tv.getWindowToken(), 0);
				mNote.setContent(notedeatil_tv.getText().toString().trim());
				modifyNote();
			}
			break;
		default:
			break;
		}

	}

	private void modifyNote() {

		dialog.show();
		// If no user is logged in, an empty uid is sent.
		String uID = "";
		if (null != mUserInfo) {
			uID = mUserInfo.getUid();
		}

		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("id", mNote.getNoteId());
		// The one-argument URLEncoder.encode uses the platform's default charset.
		mParams.put("content", URLEncoder.encode(mNote.getContent()));
		mParams.put("userUid", URLEncoder.encode(uID));
		String API = AppContext.SERVER_HOST + "/api/MStudy/SaveNotes?";
		APIClient.getInstance().get(API, mParams, modifyNoteCallBack);

	}

	/**
	 * A save counts as done only when the reply is JSON with isSuccess true. Otherwise the
	 * server's errorMsg, or the JSON parse error message, goes into errorCode.
	 */
	private RequestCallBack<String> modifyNoteCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException httpException, String error) {
			errorCode = error;
			mHandler.sendEmptyMessage(MODIFYERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				// getBoolean throws JSONException when the key is missing or is not a boolean,
				// which leads to the MODIFYERROR path below.
				boolean isSuccess = jsonObject.getBoolean("isSuccess");

				if (isSuccess) {
					mHandler.sendEmptyMessage(MODIFYOK);
				} else {
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(MODIFYERROR);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = e.getMessage();
				mHandler.sendEmptyMessage(MODIFYERROR);
			}
		}
	};

	/**
	 * This no-argument Handler is created with the activity, so it is bound to the main thread's
	 * looper, and the view and toast updates in handleMessage run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFYOK:
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.modifyok), Toast.LENGTH_SHORT)
						.show();
				notedeatil_content_tv.setText(mNote.getContent());
				notedeatil_tv.setVisibility(View.GONE);
				notedeatil_content_tv.setVisibility(View.VISIBLE);
				
				// Local sync: if a note with the same noteId is already stored, only its content
				// column is updated; otherwise the whole mNote is saved.
				try {
					Note note = AppContext.db.findFirst(Selector.from(Note.class)
										.where("noteId", "=", mNote.getNoteId()));
					if(null != note) {
						note.setContent(notedeatil_tv.getText().toString().trim());
						AppContext.db.update(note, "content");
					} else {
						mNote.setContent(notedeatil_tv.getText().toString()
								.trim());
							
						AppContext.db.saveOrUpdate(mNote);
					}
					
					// Other screens are told about the change before this screen closes. If the
					// database step throws, neither happens and the screen stays open in read-only
					// mode.
					sendBroadcast();
					finish();

				} catch (DbException e) {
					e.printStackTrace();
				}

				break;

			case MODIFYERROR:
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	public void sendBroadcast() {
		// The action string must match the one registered by whatever receiver refreshes the note
		// list.
		Intent intent = new Intent(
				"com.brinovo.smartmooc.fragment.NoteFragment.modify");
		mContext.sendBroadcast(intent);
	}

}
