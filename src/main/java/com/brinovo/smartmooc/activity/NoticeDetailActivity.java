/*
 * Shows a notice as a web page: the id from the intent is appended to the server's mobile article
 * path and loaded in a WebView, with the "name" extra as the title. Links open inside the same
 * WebView, downloads are handed to another app through an ACTION_VIEW intent, and the back key
 * steps through the WebView's history before leaving the screen. MyAsync is another way to load a
 * notice: it fetches the body through NoticeRemote and renders the returned HTML string directly.
 * The title bar takes the theme of the cached college, and page visits are reported to Umeng
 * analytics.
 */
package com.brinovo.smartmooc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.NoticeRemote;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;

/**
 * 类名：NoticeDetailActivity ，描述：通知详情页面
 */
public class NoticeDetailActivity extends BaseActivity {
	private static final String TAG = "NoticeDetailActivity";
	private Activity context;
	private WebView web_notice;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_notice_detail;
	}

	@Override
	protected void initView() {
		web_notice = (WebView) findViewById(R.id.web_notice);
		// A color of 0 is fully transparent, so the layout's background shows through the page.
		web_notice.setBackgroundColor(0);
		web_notice.getSettings().setJavaScriptEnabled(true);

		context = this;
		initActionBar(this);
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtRight.setVisibility(View.GONE);

		String name = getIntent().getStringExtra("name");
		// If the name is null or empty, the title keeps its default text.
		if (!TextUtils.isEmpty(name)) {
			mTitle.setText(name);
		}
		String collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesDaoImpl dao = new CollegesDaoImpl(this);
		CollegesInfo collegesInfo = dao.findByCondition(
				new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);

	}

	@Override
	protected void initEvents() {
		mBtnLeft.setOnClickListener(listener);
		web_notice.setWebViewClient(viewClient);
		web_notice.setDownloadListener(dlistener);

		
		
	}

	@Override
	protected void initData() {

		// Without a network connection a toast is shown and nothing is loaded, so the WebView
		// stays blank.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			SToast.makeText(this, getResources().getString(R.string.network_error),Toast.LENGTH_LONG).show();
			return;
		}
		// Get additional information from last activity
		String id = getIntent().getStringExtra("id");
		String URL = AppContext.SERVER_HOST + "/article/MobileDetail/";
		// The id becomes the last path segment; for example, an id of 42 loads SERVER_HOST +
		// "/article/MobileDetail/42".
		web_notice.loadUrl(URL + id);
		// Wide viewport together with overview mode zooms the page out to fit the screen width.
		web_notice.getSettings().setUseWideViewPort(true);
		web_notice.getSettings().setLoadWithOverviewMode(true);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.iv_titlebar_left:
					onBackPressed();
					break;
				default:
					break;
			}
		}
	};

	private WebViewClient viewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loadUrl keeps link clicks inside this WebView instead of
			// opening a browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};

	private DownloadListener dlistener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is passed to any app that handles ACTION_VIEW for it; this activity
			// downloads nothing itself.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	@Override
	public void onBackPressed() {
		// Closes the screen directly; WebView history is handled in onKeyDown, not here.
		context.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks back through the WebView's history; only when there is no
		// earlier page does the normal back handling run and close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web_notice.canGoBack()) {
			web_notice.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG+"-通知详情页面"); // 统计页面
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-通知详情页面");
		MobclickAgent.onPause(this);

	}

	/**
	 * Takes the notice id as its only parameter and shows a progress dialog while the request runs
	 * in the background.
	 */
	private class MyAsync extends AsyncTask<String, Void, ResultDesc> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.loading_string, true);
		}

		@Override
		protected ResultDesc doInBackground(String... params) {

			NoticeRemote remote = new NoticeRemote(context);
			ResultDesc result = remote.getNoticeDetail(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(ResultDesc result) {
			hideProgressDialog();
			if (result.isSuccess()) {
				String content = (String) result.getData();
				// With a null base URL, relative links and resources in the returned HTML are not
				// resolved against the server.
				web_notice.loadDataWithBaseURL(null, content, "text/html",
						"utf-8", null);
			} else {
				SToast.makeText(context, result.getErrorMsg(),Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

	}
}
