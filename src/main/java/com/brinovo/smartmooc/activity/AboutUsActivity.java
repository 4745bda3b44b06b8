/*
 * Shows the app's "about" screen. initView reads the installed package's version name into the
 * version label and sets up the title bar. initData shows the title and back button and colours
 * the background from the theme of the college whose id is cached. onResume and onPause report
 * start and end of the page to Umeng analytics.
 */
package com.brinovo.smartmooc.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;

	private TextView abouts_version;

	private String collegeId;

	private String themeRes;
	
	private String TAG = "AboutUsActivity";
	@Override
	protected int setLayoutId() {
		// mContext is assigned here and kept for this activity's lifetime.
		mContext = this;
		return R.layout.activity_aboutus;
	}

	@Override
	protected void initView() {
		abouts_version = (TextView) findViewById(R.id.abouts_version);

		PackageManager pm = getPackageManager();
		PackageInfo pinfo;
		try {
			// Flag 0 asks for only the basic package info, which is enough for versionName.
			pinfo = pm.getPackageInfo(getPackageName(), 0);
			String versionStr = pinfo.versionName;
			abouts_version.setText(getResources().getString(R.string.versionNum)+ versionStr);
		} catch (PackageManager.NameNotFoundException e) {
			// The fallback text is set as-is, without the versionNum prefix the normal path adds.
			abouts_version.setText("v1.0.0");
			e.printStackTrace();
		}
		
		initActionBar(this);
	}

	@Override
	protected void initData() {

		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.aboutus));
		// The cached college id selects the matching row by its college_id column. That row's
		// theme string picks the background applied to customView.
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);
		themeRes = collegesInfo.getThemeRes();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Only the title bar's left button is handled; it closes the screen.
		case R.id.iv_titlebar_left:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 页面统计开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is passed to onPageEnd in onPause so Umeng can pair the two calls.
		MobclickAgent.onPageStart(TAG+"-关于页面"); 
		MobclickAgent.onResume(this);
	}
	/**
	 * 页面统计结束
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-关于页面"); 
		MobclickAgent.onPause(this);
	}
}
