/*
 * Activity shown as a dialog that tells the user a new version exists and then either opens the
 * download link or closes. onCreate sizes the window, reads a Version from the launching intent,
 * fills two text views and wires both buttons to one listener. When the Version's force-update
 * flag is YES, either button ends the whole process rather than only this screen. The back key is
 * ignored, so the user must press a button.
 */
package com.brinovo.smartmooc.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.Version;

/**
 * 软件更新窗口
 */
public class UpdateVersionDialog extends Activity {
	private TextView tv_version_code;
	private TextView tv_version_msg;
	private TextView btn_cancel;
	private TextView btn_update;
	
	/**
	 * The same object as this; it is held so that the anonymous listener can start the browser
	 * intent.
	 */
	private Activity mContext;
	/** 版本信息 */
	private Version version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_update_version);
		
		setWindowWidth();
		
		this.mContext = this;
		
		initView();
		initData();
		initEven();
		
	}
	
	private void initView() {
		tv_version_code = (TextView) findViewById(R.id.tv_version_code);
		tv_version_msg = (TextView) findViewById(R.id.tv_version_msg);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_update = (TextView) findViewById(R.id.btn_update);
	}
	
	private void initData() {
		// Expects the Parcelable under the key bundle; the version label is a string resource
		// followed by the version text.
		version=(Version) getIntent().getParcelableExtra("bundle");
		tv_version_code.setText(new StringBuilder().
				append(getString(R.string.tle_soft_message))
				.append(version.getVersion()).toString());
		tv_version_msg.setText(version.getUpdateInfo());
	}
	
	private void initEven() {
		btn_cancel.setOnClickListener(onClickListener);
		btn_update.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
				case R.id.btn_cancel:
					// Compared ignoring case, so yes or Yes also force an exit, while any other
					// value, including null, only closes this screen.
					if("YES".equalsIgnoreCase(version.getForceUpdate())){
						System.exit(0);
					}else{
						finish();
					}
					break;
					
				case R.id.btn_update:
					if(TextUtils.isEmpty(version.getApkUrl())
							|| (!version.getApkUrl().startsWith("http://")
							&& !version.getApkUrl().startsWith("https://"))){
						finish();
						break;
					}
					
					Intent intent = new Intent();   
					// Opens the link with the standard VIEW action, so whichever app handles that
					// URL takes over the download.
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse(version.getApkUrl());
					intent.setData(content_url); 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					
					// The same exit rule as cancel applies once the link has been handed off.
					if("YES".equalsIgnoreCase(version.getForceUpdate())){
						System.exit(0);
					}else{
						finish();
					}
					break;
			}
		}
	};
	
	private void setWindowWidth() {
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值 
		// For example, a screen 1080 pixels wide gives a window 864 pixels wide; the cast drops
		// any fraction.
		p.width = (int) (dm.widthPixels * 0.8); //宽度为屏幕宽度的0.8
		getWindow().setAttributes(p); 
	}
	
	/**
	 * 避免用户通过返回键关闭Activity
	 */
	@Override
	public void onBackPressed() {
	}
}
