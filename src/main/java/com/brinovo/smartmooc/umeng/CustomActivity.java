/*
 * Shows a feedback form that needs non-empty text and takes an optional contact. Sending goes
 * through a system chooser, and the title bar's left button closes the screen. When the local
 * database has a record for the cached college, its theme is set as the background. onResume and
 * onPause report page start and end, plus the session, to Umeng analytics.
 */
package com.brinovo.smartmooc.umeng;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;

/**
 * Feedback screen opened from Settings. The online feedback service is not part of this build, so
 * the written feedback (and the optional contact) is handed to a mail or messaging app of the
 * user's choice.
 */
public class CustomActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used only to build the analytics page name.
	 */
	private String TAG = "CustomActivity";
	private EditText feedback_content_et;
	private EditText feedback_contact_et;
	private TextView feedback_send_bt;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView() {
		initActionBar(this);
		feedback_content_et = (EditText) findViewById(R.id.feedback_content_et);
		feedback_contact_et = (EditText) findViewById(R.id.feedback_contact_et);
		feedback_send_bt = (TextView) findViewById(R.id.feedback_send_bt);
		feedback_send_bt.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.feedback));
		// Looks up the college whose college_id equals the cached id. When none matches, no theme
		// is applied and the layout's own background stays.
		CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(
				new String[] { SmartMoocCache.getCacheCollegesInfo(this) }, "college_id");
		if (collegesInfo != null) {
			SetBackgroundUtil.setBg(this, customView, collegesInfo.getTheme());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left button, whose listener is set in initData, closes the screen.
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.feedback_send_bt:
			String content = feedback_content_et.getText().toString().trim();
			// The content is trimmed first, so text made only of spaces counts as empty and shows
			// the toast instead of sending.
			if (TextUtils.isEmpty(content)) {
				SToast.makeText(this, R.string.contentcanotnull, Toast.LENGTH_SHORT).show();
				break;
			}
			String contact = feedback_contact_et.getText().toString().trim();
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
			// The contact is appended on its own line only when it is non-empty: content "video
			// stalls" with contact "12345" gives "video stalls\n12345".
			send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(contact) ? content : content + "\n" + contact);
			try {
				// finish() runs only if startActivity did not throw, so when no app can take the
				// intent the screen and the typed text stay.
				startActivity(Intent.createChooser(send, getString(R.string.feedback)));
				finish();
			} catch (ActivityNotFoundException e) {
				SToast.makeText(this, R.string.feedback_no_app, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ends under the same name in onPause, so each start is paired with an end and the time on
		// this page can be measured.
		MobclickAgent.onPageStart(TAG + "-意见反馈页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-意见反馈页面");
		MobclickAgent.onPause(this);
	}
}
