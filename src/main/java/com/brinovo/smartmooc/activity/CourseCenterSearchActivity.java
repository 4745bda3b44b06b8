/*
 * Searches courses by keyword and shows the results in a pull-to-refresh list with paging. The
 * search action on the keyboard, a pull, or a reload tap starts a GetCourseTask thread. That
 * thread requests the current keyWords and createTime and hands the response to handleUiMessage
 * through sendUiMessage. There, type 0 replaces the list and type 1 appends to it, and
 * determinePaging then turns the load-more footer on or off. keyWords, createTime, userUid,
 * pageIndex and totalPageNum are shared between the UI callbacks and the worker threads. Tapping a
 * result opens CourseDetailActivity with that course and the serverURL this screen was started
 * with.
 */
package com.brinovo.smartmooc.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.adapter.CourseCenterAdapter;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.httptask.CourseCenterTask;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程搜索
 *
 */
public class CourseCenterSearchActivity extends BaseActivity implements
		PullBothListView.OnSlideListener {
	private static final String TAG = CourseCenterSearchActivity.class
			.getSimpleName();
	private LoadingPager loadingPager;
	private PullBothListView pblv_course;
	/**
	 * Stays -1 until the first successful response, and any value below 1 makes determinePaging
	 * hide the footer.
	 */
	private int totalPageNum = -1;
	private int pageSize = 10;
	/**
	 * Counts the pages currently shown: reset to 1 on refresh and raised after each successful
	 * load-more. It is not sent with the request; the next page is selected through createTime
	 * instead.
	 */
	private int pageIndex = 1;
	private String serverURL;
	private final static int DATA_REFRESH = 0;
	private final static int DATA_MORE = 1;
	/**
	 * Null asks for the first page; onGetMore fills it from the adapter so the server continues
	 * after the items already listed.
	 */
	public String createTime = null;
	private CourseCenterAdapter courseCenterAdapter;
	private ListView mListView;
	public String keyWords;
	public String userUid;
	/**
	 * Only used to end the pull animations after 100 ms when there is no keyword to search.
	 */
	private Handler mHandler = new Handler();
	private String collegeId;

	@Override
	protected int setLayoutId() {
		return R.layout.common_list_view;
	}

	@Override
	protected void initView() {
		initSearchBar(this);
		// The cached college id selects the college row whose theme colours customView; getTheme
		// is called on the lookup result directly, so a row for that id is expected.
		collegeId = SmartMoocCache
				.getCacheCollegesInfo(CourseCenterSearchActivity.this);
		CollegesDaoImpl collegesDaoImpl = new CollegesDaoImpl(this);
		CollegesInfo collegesInfo = collegesDaoImpl.findByCondition(
				new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);
		pblv_course = (PullBothListView) findViewById(R.id.pblv_common);
		// The footer stays off until a response shows that more pages exist.
		pblv_course.setFooterEnable(false, false);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
	}

	@Override
	protected void initEvents() {
		pblv_course.setOnPullDownListener(this);
		mEtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							keyWords = v.getText().toString();
							// A new search starts over from the first page, so any paging position
							// from an earlier keyword is dropped.
							createTime = null;
							if (!TextUtils.isEmpty(keyWords)) {
								loadingPager.showLoadingLayout();
								// Type 0 is DATA_REFRESH, so the response replaces the list.
								new GetCourseTask(0).start();
							} else {
								Toast.makeText(
										mContext,
										getResources().getString(
												R.string.notempty),
										Toast.LENGTH_SHORT).show();
							}
							// The search action is consumed even when the keyword is empty and
							// only the toast is shown.
							return true;
						}
						return false;
					}
				});
		mTxtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(CourseCenterSearchActivity.this);
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CourseBean courseBean = (CourseBean) parent
						.getItemAtPosition(position);
				Intent detailIntent = new Intent(
						CourseCenterSearchActivity.this,
						CourseDetailActivity.class);
				detailIntent.putExtra("coursedetail", (Parcelable) courseBean);
				detailIntent.putExtra("serverURL", serverURL);
				startActivity(detailIntent);
			}

		});
	}

	@Override
	protected void initData() {
		loadingPager = new LoadingPager(this, pblv_course);
		loadingPager.setClickListener(clickListener);
		serverURL = getIntent().getStringExtra("serverURL");
		// The adapter starts with no data; setData and addData fill it from responses.
		courseCenterAdapter = new CourseCenterAdapter(
				CourseCenterSearchActivity.this, null, serverURL);
		mListView.setAdapter(courseCenterAdapter);
		showSoftInput();
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideSoftInput(this);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		// The keyboard is hidden on every response so the results are not covered.
		hideSoftInput(this);
		switch (msg.what) {
		case DATA_REFRESH:
			pblv_course.refreshComplete();
			CourseCenterTask.CourseCenterResponse response = (CourseCenterTask.CourseCenterResponse) msg.obj;
			if (response != null && response.isOk()) {
				totalPageNum = response.getTotalPageNum();
				// A refresh replaces the whole list, so the page count starts again at 1.
				pageIndex = 1;
				List<CourseBean> courseInfoBeans = response
						.getCourseInfoBeans();
				if (courseInfoBeans != null && !courseInfoBeans.isEmpty()) {
					loadingPager.hideAll();
					courseCenterAdapter.setData(courseInfoBeans);
					determinePaging();
				} else {
					loadingPager
							.setOtherExceptionMessage(getResources().getString(
									R.string.data_is_null));
					loadingPager.showExceptionLayout();
					// Clearing the adapter keeps rows from an earlier keyword from showing under
					// the empty message.
					courseCenterAdapter.setData(new ArrayList<CourseBean>());
				}
			} else {
				loadingPager.setInternetOffMessage(getResources().getString(
						R.string.please_click_screen));
				loadingPager.showInternetOffLayout();
				courseCenterAdapter.setData(new ArrayList<CourseBean>());
			}
			break;
		case DATA_MORE:
			loadingPager.hideAll();
			pblv_course.loadMoreComplete();
			response = (CourseCenterTask.CourseCenterResponse) msg.obj;
			if (response != null && response.isOk()) {
				totalPageNum = response.getTotalPageNum();
				// pageIndex only advances on success; after a failure the next pull reads
				// createTime from the adapter again.
				pageIndex++;
				List<CourseBean> courseBeans = response.getCourseInfoBeans();
				if (courseBeans != null && !courseBeans.isEmpty()) {
					courseCenterAdapter.addData(courseBeans);
				}
				// Runs even when the page came back empty, so the footer follows the new
				// totalPageNum.
				determinePaging();
			} else {
				SToast.makeText(
						CourseCenterSearchActivity.this,
						response == null || response.getMsg() == null ? getResources().getString(
								R.string.load_data_faile) : response.getMsg(),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Example: pageIndex 2 and totalPageNum 3 enable the footer; after the next load, pageIndex 3
	 * >= 3 disables it and marks the list as having no more content.
	 */
	private void determinePaging() {
		if (pageIndex >= totalPageNum) {
			pblv_course.setHasNoContent(true);
			pblv_course.setFooterEnable(false, false);
		} else {
			pblv_course.setHasNoContent(false);
			pblv_course.setFooterEnable(true, true);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reloading_layout:
				if (!NetWorkUtil.isNetworkAvailable(CourseCenterSearchActivity.this)) {
					SToast.makeText(CourseCenterSearchActivity.this,
							R.string.networknotAvailable, Toast.LENGTH_LONG)
							.show();
					break;
				}
				loadingPager.showLoadingLayout();
				// Reloading repeats the current keyWords as a type 0 request, replacing the list.
				new GetCourseTask(0).start();
				break;
			default:
				break;
			}
		}
	};

	private class GetCourseTask extends Thread {
		int type = 0;

		public GetCourseTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Runs on the worker thread; when no user is logged in, userUid keeps its previous
			// value.
			if (AppContext.mUserInfo != null) {
				userUid = AppContext.mUserInfo.getUid();
			}
			CourseCenterTask.CourseCenterResponse response = new CourseCenterTask(
					CourseCenterSearchActivity.this).request(serverURL,
					userUid, pageSize, createTime, keyWords);
			Message msg = Message.obtain();
			msg.obj = response;
			msg.what = type;
			sendUiMessage(msg);
		}
	}

	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(keyWords)) {
			createTime = null;
			new GetCourseTask(DATA_REFRESH).start();
		} else {
			// Without a keyword there is nothing to fetch, so the pull animation is just closed
			// after 100 ms instead of staying in the refreshing state.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pblv_course.refreshComplete();
				}
			}, 100);
		}
	}

	@Override
	public void onGetMore() {
		if (!TextUtils.isEmpty(keyWords)) {
			// The adapter's creation time marks where the next page begins.
			this.createTime = courseCenterAdapter.getCreatTime();
			new GetCourseTask(DATA_MORE).start();
		} else {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pblv_course.loadMoreComplete();
				}
			}, 100);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG + "-课程中心搜索页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-课程中心搜索页面");
		MobclickAgent.onPause(this);
	}

}
