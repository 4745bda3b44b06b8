/*
 * Settings screen that shows the app version and a wifi-only download switch, with rows that open
 * feedback, start an update check or show the about page. setLayoutId also starts the feedback
 * agent, which syncs and then updates user info on a background thread. initView binds the rows
 * and ties the switch to the cached setting, and initData sets up the title bar and the college
 * theme colour. onClick routes each row, and onResume and onPause report the page's start and end
 * to analytics.
 */
package com.brinovo.smartmooc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.service.CheckUpdateService;
import com.brinovo.smartmooc.umeng.CustomActivity;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.util.Log;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private String TAG = "SettingActivity";
	private RelativeLayout setting_update_rl;
	private RelativeLayout setting_aboutus_rl;
	private TextView setting_update_version_tv;
	private RelativeLayout setting_fb_rl;
	private Switch setting_onlywifi_switch;
	private String themeRes;
	private String collegeId;
	/**
	 * Feedback agent created in setUpUmengFeedback and shared with its background thread.
	 */
	FeedbackAgent fb;

	@Override
	protected int setLayoutId() {
		// mContext is set here because initView reads it for the wifi switch.
		mContext = this;
		Log.LOG = true;
		setUpUmengFeedback();
		return R.layout.activity_setting;
	}

	@Override
	protected void initView() {
		initActionBar(this);
		setting_update_rl = (RelativeLayout) findViewById(R.id.setting_update_rl);
		setting_aboutus_rl = (RelativeLayout) findViewById(R.id.setting_aboutus_rl);
		setting_update_rl.setOnClickListener(this);
		setting_aboutus_rl.setOnClickListener(this);
		setting_update_version_tv = (TextView) findViewById(R.id.setting_update_version_tv);

		// 获取版本号
		try {
			// A NameNotFoundException falls back to showing v1.0.0.
			String versionStr = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			setting_update_version_tv.setText("v" + versionStr);
		} catch (PackageManager.NameNotFoundException e) {
			setting_update_version_tv.setText("v1.0.0");
			e.printStackTrace();
		}

		setting_fb_rl = (RelativeLayout) findViewById(R.id.setting_fb_rl);
		setting_fb_rl.setOnClickListener(this);
		setting_onlywifi_switch = (Switch) findViewById(R.id.setting_onlywifi_switch);
		
		// The switch starts from the cached value and writes every toggle straight back to the
		// cache, so the screen has no separate save step.
		boolean flag = SmartMoocCache.getIsOnlyWifiDownLoadSetting(mContext);
		setting_onlywifi_switch.setChecked(flag);
		setting_onlywifi_switch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SmartMoocCache.cacheIsOnlyWifiDownLoadSetting(mContext, isChecked);
					}
				});
	}

	@Override
	protected void initData() {
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.setting));

		// Looks up the cached college's row; its theme colours customView and its theme resource
		// is kept in themeRes.
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesDaoImpl colleagesDao = new CollegesDaoImpl(this);
		CollegesInfo collegesInfo = colleagesDao.findByCondition(
				new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);
		themeRes = collegesInfo.getThemeRes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.setting_fb_rl:
			Intent intent = new Intent();
			intent.setClass(this, CustomActivity.class);
			this.startActivity(intent);
			break;
		case R.id.setting_update_rl:
			// checkFlag 1 is passed to CheckUpdateService, and the loading toast appears at once,
			// before any result arrives.
			Intent checkInent = new Intent(mContext, CheckUpdateService.class);
			checkInent.putExtra("checkFlag", 1);
			startService(checkInent);
			SToast.makeText(mContext, R.string.loading, 0).show();
			break;
		case R.id.setting_aboutus_rl:
			Intent goAboutUs = new Intent(mContext, AboutUsActivity.class);
			mContext.startActivity(goAboutUs);
			break;

		}
	}

	private void setUpUmengFeedback() {
		fb = new FeedbackAgent(this);

		fb.sync();

		// updateUserInfo runs off the UI thread, after sync has been called.
		new Thread(new Runnable() {

			@Override
			public void run() {
				fb.updateUserInfo();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG + "-设置页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-设置页面");
		MobclickAgent.onPause(this);
	}

}
