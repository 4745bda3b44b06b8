/*
 * Dialog-style screen that signs the user out as soon as it opens and then sends them back to the
 * college's home screen. onCreate loads the layout, and initData deletes the stored user, clears
 * the cached login id and looks up the cached college. The button and the back key both lead to
 * goHome, which starts MainActivity with the college's details when they were found and always
 * finishes this screen.
 */
package com.brinovo.smartmooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;

public class SingleLoginTipDialogActivity extends Activity {

	private Activity context;

	private String collegesId = "";
	private CollegesInfo info = null;
	private Button btn_tip;
	private static final String TAG = "SingleLoginTipDialogActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window do not close it, so the user can leave only through the
		// button or the back key.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_single_login_dialog);
		context = this;
		initView();
		initData();
	}

	private void initView() {
		btn_tip = (Button) findViewById(R.id.btn_tip);
		btn_tip.setOnClickListener(listener);
	}

	private void initData() {
		logoutFunc();

		getCollegesInfo();
	}

	private void getCollegesInfo() {
		collegesId = SmartMoocCache.getCacheCollegesInfo(context);
		CollegesDaoImpl colleagesDao = new CollegesDaoImpl(context);
		info = colleagesDao.findByCondition(new String[] { collegesId },
				"college_id");
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button is disabled first so repeated taps cannot start the home screen twice.
			btn_tip.setEnabled(false);
			onBackPressed();
		}
	};

	protected void goHome() {

		// Without a college id or record nothing is started, but the activity still finishes.
		if (!TextUtils.isEmpty(collegesId) && info != null) {
			Intent intent = new Intent(context, MainActivity.class);

			intent.putExtra("collegescid", collegesId); // 企业编号
			intent.putExtra("collegestheme", info.getTheme()); // 皮肤颜色
			intent.putExtra("collegesthemeres", info.getThemeRes()); // 皮肤图片资源
			intent.putExtra("collegesname", info.getName()); // 企业名称
			intent.putExtra("serverURL", info.getUri()); // 企业服务器聚合接口的url

			context.startActivity(intent);
		}
		context.finish();
	}

	/**
	 * Deletes the rows for the current user's uid and clears the in-memory user; the login id is
	 * removed from the cache even when no user is set. Returns the number of rows deleted, 0 when
	 * there was no user.
	 */
	private int logoutFunc() {
		int deleteCount = 0;

		if (AppContext.mUserInfo != null) {
			String selection = "user_uid = ?";
			deleteCount = new UserDaoImpl(context).deleteByCondition(selection,
					new String[] { AppContext.mUserInfo.getUid() });
			AppContext.mUserInfo = null;
		}
		SmartMoocCache.delLoginId(context);

		return deleteCount;
	}

	@Override
	public void onBackPressed() {
		goHome();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG + "-单设备登录页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-单设备登录页面");
		MobclickAgent.onPause(this);
	}
}
