/*
 * Shows a college's courses as a paged, pull-to-refresh list, with the cached list loaded from a
 * local database first, and a slide-in panel of first-level and second-level course categories.
 * Background threads (GetCourseTask, GetCategoryTask) make the network requests and post a Message
 * through sendUiMessage. handleUiMessage then branches on msg.what: DATA_REFRESH replaces the list
 * and its cached rows, DATA_MORE appends a page, and WHAT_CATEGORY rebuilds the category adapters.
 * The paging and filter fields pageIndex, totalPageNum, categoryId and createTime are set by UI
 * callbacks before a thread starts, and the thread reads them when it runs. The host activity must
 * implement TitleBarCallBack, and a broadcast with this fragment's action triggers a refresh.
 */
package com.brinovo.smartmooc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.CourseDetailActivity;
import com.brinovo.smartmooc.activity.base.TitleBarCallBack;
import com.brinovo.smartmooc.adapter.CategoryFirstAdapter;
import com.brinovo.smartmooc.adapter.CategorySecondAdapter;
import com.brinovo.smartmooc.adapter.CourseCenterAdapter;
import com.brinovo.smartmooc.db.impl.CourseCategoryDaoImpl;
import com.brinovo.smartmooc.db.impl.CourseCenterDaoImpl;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.CourseCategoryBean;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.CourseCategoryTask;
import com.brinovo.smartmooc.httptask.CourseCenterTask;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CourseCenterFragment extends BaseFragment implements
		PullBothListView.OnSlideListener{

	private String TAG = "CourseCenterFragment";

	/**
	 * These codes are used both as a GetCourseTask type and as msg.what, so each course response
	 * comes back tagged with the kind of request that made it; WHAT_CATEGORY is kept apart from
	 * both.
	 */
	private final static int WHAT_CATEGORY = 2;
	private final static int DATA_REFRESH = 0;
	private final static int DATA_MORE = 1;

	private LoadingPager loadingPager;

	private TitleBarCallBack mCallback;

	private LinearLayout ll_category;
	/**
	 * 课程列表
	 */
	private PullBothListView pblv_course;
	private ListView mListView;
	/**
	 * 课程分类列表
	 */
	private ListView lv_category_first;
	private ListView lv_category_second;
	/**
	 * 课程列表适配器
	 */
	private CourseCenterAdapter courseCenterAdapter;
	/**
	 * 一级分类项
	 */
	private CategoryFirstAdapter categoryFirstAdapter;
	/**
	 * 二级分类项
	 */
	private CategorySecondAdapter categorySecondAdapter;
	/**
	 * 分类列表进入动画
	 */
	private Animation mAnimIn;
	/**
	 * 分类列表退出动画
	 */
	private Animation mAnimOut;
	/**
	 * 课程列表最大页码
	 */
	private int totalPageNum = -1;
	/**
	 * 每页数
	 */
	private int pageSize = 20;
	/**
	 * 页码
	 */
	private int pageIndex = 1;
	/**
	 * 时间(当创建时间和点击更多时带此参数，点击刷新时移除此参数)
	 */
	private String createTime;
	/**
	 * 课程分类id
	 */
	private String categoryId = null;
	/**
	 * 学校ID
	 */
	private String collegeId;
	/**
	 * 第一项的下标
	 */
	private int indexFirst = 0;
	/**
	 * 第二项的下标
	 */
	private int indexSecond = -1;
	/**
	 * 课程centerDao
	 */
	private CourseCenterDaoImpl courseDaoImpl;
	/**
	 * 课程分类Dao
	 */
	private CourseCategoryDaoImpl categoryDaoImpl;
	/**
	 * 为true时点击二级项刷新全部课程，默认值为false
	 */
	private boolean CLICK_HOLE_HOLE = false;
	/**
	 * 第二级列表项的size为0
	 */
	private boolean CHILD_COUNT_NULL = false;
	/**
	 * 上次提示已是最后一页的时间
	 */
	private long interval = 0;
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private MyReceiver mReceiver;
	/**
	 * The activity is captured once, so the same context registers and unregisters the receiver.
	 */
	private Context mContext;
	/**
	 * 连接URL
	 */
	public String serverURL;

	/**
	 * Used when the system recreates the fragment; serverURL is then restored from the arguments
	 * bundle in onCreateView.
	 */
	public CourseCenterFragment() {

	}

	/**
	 * serverURL is kept in the arguments too, as the system recreates the fragment through the
	 * no-argument constructor.
	 */
	public CourseCenterFragment(String serverURL) {
		this.serverURL = serverURL;
		Bundle args = new Bundle();
		args.putString("serverURL", serverURL);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A recreated instance gets its URL back here; without arguments the field keeps whatever
		// the constructor set.
		if (getArguments() != null) {
			serverURL = getArguments().getString("serverURL");
		}
		View view = inflater.inflate(R.layout.fragment_course_center,
				container, false);
		mContext = getActivity();
		// initView must run first because initData uses pblv_course and mListView; initEvents runs
		// last because it adds a listener to mAnimOut, which initData creates.
		initView(view);
		initData();
		initEvents();
		return view;
	}

	/**
	 * 初始化控件
	 *
	 * @param view
	 *            View视图
	 */
	private void initView(View view) {
		pblv_course = (PullBothListView) view
				.findViewById(R.id.pblv_course_list);
		ll_category = (LinearLayout) view
				.findViewById(R.id.ll_course_category);
		lv_category_first = (ListView) view
				.findViewById(R.id.lv_category_first);
		lv_category_first.setDivider(null);
		lv_category_second = (ListView) view
				.findViewById(R.id.lv_category_second);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
	}

	private void initData() {
		// The pager covers the course list, and its clickListener retries a refresh from the error
		// layouts.
		loadingPager = new LoadingPager(getActivity(), pblv_course);
		loadingPager.setClickListener(clickListener);
		// 课程列表
		courseDaoImpl = new CourseCenterDaoImpl(getActivity());
		// 课程分类
		categoryDaoImpl = new CourseCategoryDaoImpl(getActivity());
		// 获取校级ID，根据校级ID获取课程
		collegeId = SmartMoocCache.getCacheCollegesInfo(getActivity());
		// Cached courses for this college are shown at once while the network request runs.
		List<CourseBean> datas = courseDaoImpl.findByCondition(collegeId);
		
		
		courseCenterAdapter = new CourseCenterAdapter(getActivity(), datas, serverURL);
		mListView.setAdapter(courseCenterAdapter);
		pageIndex = 1;
		createTime = null;
		// The loading layout is shown only when nothing is cached, so cached courses stay visible
		// during the first refresh.
		if (datas == null || datas.isEmpty())
			loadingPager.showLoadingLayout();
		new GetCourseTask(DATA_REFRESH).start();
		// 课程分类项
		categoryFirstAdapter = new CategoryFirstAdapter(getActivity());
		categorySecondAdapter = new CategorySecondAdapter(getActivity());
		lv_category_first.setAdapter(categoryFirstAdapter);
		lv_category_second.setAdapter(categorySecondAdapter);
		mAnimIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.course_category_in);
		// Both panel animations are set to 200 ms in code, whatever the animation resources say.
		mAnimIn.setDuration(200);
		mAnimOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.course_category_out);
		mAnimOut.setDuration(200);
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brinovo.smartmooc.fragment.CourseCenterFragment");
		// Any broadcast with this action, from anywhere in the app, reloads page 1 through
		// MyReceiver.
		mContext.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// mCallback is later used to tell the title bar that the category panel was packed up.
			mCallback = (TitleBarCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TitleBarClickable");
		}
	}

	/**
	 * 初始化相应事件
	 */
	private void initEvents() {
		pblv_course.setOnPullDownListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CourseBean courseBean = (CourseBean) parent.getItemAtPosition(position);
				Intent courseDetailIntent = new Intent(getActivity(), CourseDetailActivity.class);
				// The clicked item is cast to Parcelable for the extra, so CourseBean must
				// implement Parcelable or this click throws.
				courseDetailIntent.putExtra("coursedetail", (Parcelable) courseBean);
				courseDetailIntent.putExtra("serverURL", serverURL);
				courseDetailIntent.putExtra("study_type", "courseCenter");
				startActivity(courseDetailIntent);
			}
		});
		// 一级项单击事件
		lv_category_first
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Paging restarts, so the next refresh asks for page 1 and determinePaging
						// compares against a fresh total.
						pageIndex = 1;
						totalPageNum = -1;
						CourseCategoryBean bean = (CourseCategoryBean) parent
								.getItemAtPosition(position);
						indexFirst = position;
						indexSecond = -1;// 重置第二级所选位置
						categoryFirstAdapter.setSelectType(position);// 刷新第一级所选
						// Position 0 is the "全部" item that the WHAT_CATEGORY handling inserts at
						// the head, so it clears the filter.
						if (position == 0) {// 所选项为“全部”，刷新课程列表并收起侧滑栏
							categoryId = null;
							createTime = null;
							new GetCourseTask(DATA_REFRESH).start();
							ll_category.startAnimation(mAnimOut);
							mCallback.packupCategory();
						} else {// 在侧滑栏打开状态不刷新列表
							// Any other first-level pick only loads its children (arg1 2 with the
							// parent id); the course list changes only after a second-level pick.
							CLICK_HOLE_HOLE = false;
							String pid = bean.getId();
							Message msg = Message.obtain();
							msg.what = WHAT_CATEGORY;
							Bundle b = new Bundle();
							b.putString("pid", pid);
							msg.setData(b);
							msg.arg1 = 2;// 根据一级项目Id查询二级项目列表
							sendUiMessage(msg);
						}
					}
				});
		// 二级项目点击事件
		lv_category_second
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						pageIndex = 1;
						totalPageNum = -1;
						if (CLICK_HOLE_HOLE) {
							categoryId = null;
							createTime = null;
							new GetCourseTask(DATA_REFRESH).start();
							ll_category.startAnimation(mAnimOut);
							mCallback.packupCategory();
						} else {
							parent.getCount();
							CHILD_COUNT_NULL = false;

							CourseCategoryBean bean = (CourseCategoryBean) parent
									.getItemAtPosition(position);
							// Position 0 here is the "全部" item, whose id is set to the parent's
							// pid, so choosing it filters by the whole first-level category.
							categoryId = bean.getId();
							indexSecond = position;
							categorySecondAdapter.setSelectType(position);// 刷新第二级所选
							createTime = null;
							new GetCourseTask(DATA_REFRESH).start();
							ll_category.startAnimation(mAnimOut);
							mCallback.packupCategory();
						}
					}
				});
		mAnimOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding happens only when the slide-out ends; the visibility checks in
				// gategorySwitcher and closeGategory rely on this.
				ll_category.clearAnimation();
				ll_category.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case DATA_REFRESH:// 下拉刷新
			pblv_course.refreshComplete();
			CourseCenterTask.CourseCenterResponse response = (CourseCenterTask.CourseCenterResponse) msg.obj;
			// On success the total page count is replaced; a non-empty page replaces the list, an
			// empty one shows the "no data" layout, and a failed request shows the offline layout.
			// Both failure paths clear the adapter.
			if (response != null && response.isOk()) {
				totalPageNum = response.getTotalPageNum();// 重置最大页码数
				List<CourseBean> datas = response.getCourseInfoBeans();
				if (datas != null && !datas.isEmpty()) {
					loadingPager.hideAll();
					// 更新数据库
					courseDaoImpl.deleteByCondition(collegeId);
					courseCenterAdapter.setData(datas);
					courseDaoImpl.insert(datas);
					determinePaging();
				} else {
					loadingPager.setOtherExceptionMessage(getResources()
							.getString(R.string.data_is_null));
					loadingPager.showExceptionLayout();
					courseCenterAdapter.setData(new ArrayList<CourseBean>());
				}
			} else {
				loadingPager.setInternetOffMessage(getResources().getString(
						R.string.please_click_screen));
				loadingPager.showInternetOffLayout();
				courseCenterAdapter.setData(new ArrayList<CourseBean>());
			}
			break;

		case DATA_MORE:// 加载更多
			loadingPager.hideAll();
			pblv_course.loadMoreComplete();
			CourseCenterTask.CourseCenterResponse responseMore = (CourseCenterTask.CourseCenterResponse) msg.obj;
			
			if(responseMore != null && responseMore.isOk()){
				totalPageNum = responseMore.getTotalPageNum();// 重置最大页码数
				List<CourseBean> datas = responseMore.getCourseInfoBeans();
				if (datas != null && !datas.isEmpty()) {
					courseCenterAdapter.addData(datas);
					courseDaoImpl.insert(datas);
				}
				// Runs even when the returned page is empty, so the footer follows the new total.
				determinePaging();
			}else{
				// Undoes the increment made in onGetMore, so the next attempt asks for the same
				// page; for example, page 2 goes to 3 for the request and back to 2 on failure.
				pageIndex--;
				String message = (responseMore == null || responseMore.getMsg() == null) ? getResources()
						.getString(R.string.load_data_faile) : responseMore
						.getMsg();
				SToast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
			break;

		case WHAT_CATEGORY:// 更新分类信息
			// A new "全部" item is made for each message; its id is set by the branch below.
			CourseCategoryBean empty_item = new CourseCategoryBean();
			empty_item.setName(getString(R.string.common_all));// 添加“全部”项
			int arg1 = msg.arg1;
			List<CourseCategoryBean> categoryFirstBeans;
			List<CourseCategoryBean> categorySecondBeans;
			String pid;
			switch (arg1) {
			// There is no break here: after the database rows are replaced, control falls into
			// case 1 so the lists are rebuilt from the database.
			case 0:// 重新查询分类列表
				@SuppressWarnings("unchecked")
				List<CourseCategoryBean> datas = (List<CourseCategoryBean>) msg.obj;
				categoryDaoImpl.delete();
				categoryDaoImpl.insert(datas);
			case 1:// 只更新分类列表
				categoryFirstBeans = categoryDaoImpl
						.findByCondition(collegeId);
				if (categoryFirstBeans == null)
					categoryFirstBeans = new ArrayList<CourseCategoryBean>();
				categoryFirstBeans.add(0, empty_item);
				categoryFirstAdapter.setData(categoryFirstBeans);
				int size = categoryFirstBeans.size();
				// Second-level items are filled only when a real first-level category is selected.
				// If the reloaded list has shrunk, the code falls back to index 1; for example,
				// with indexFirst 5 and size 3 it uses get(1).
				if (size > 1 && indexFirst > 0) {
					pid = categoryFirstBeans
							.get((size > indexFirst) ? indexFirst : 1).getId();
					categorySecondBeans = categoryDaoImpl.findByCondition(
							collegeId, pid);
					empty_item.setId(pid);
					categorySecondBeans.add(0, empty_item);
					categorySecondAdapter.setData(categorySecondBeans, indexSecond);
				} else {
					pid = "";
					empty_item.setId(pid);
					categorySecondBeans = new ArrayList<CourseCategoryBean>();
					// -1 means that no second-level item is selected.
					categorySecondAdapter.setData(categorySecondBeans, -1);
					categorySecondAdapter.notifyDataSetChanged();
				}
				break;
			case 2:// 添加二级项“全部”项，按pid查询二级项目列表
				pid = msg.getData().getString("pid");
				categorySecondBeans = categoryDaoImpl.findByCondition(
						collegeId, pid);
				empty_item.setId(pid);
				categorySecondBeans.add(0, empty_item);
				categorySecondAdapter.setData(categorySecondBeans, -1);
				break;
			case 3:// 置空第二级分类
				pid = msg.getData().getString("pid");
				empty_item.setId(pid);
				categorySecondBeans = new ArrayList<CourseCategoryBean>();
				categorySecondBeans.add(0, empty_item);
				categorySecondAdapter.setData(categorySecondBeans, -1);
				break;
			}
			break;

		}

	}

	/**
	 * 分页确定
	 */
	private void determinePaging() {
		// With pageIndex 1 and totalPageNum 3 the footer stays enabled; with totalPageNum 1, or -1
		// before any response, it is disabled and marked as having no more content.
		if (pageIndex >= totalPageNum) {
			pblv_course.setHasNoContent(true);
			pblv_course.setFooterEnable(false, false);
		} else {
			pblv_course.setHasNoContent(false);
			pblv_course.setFooterEnable(true, true);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// With no createTime, the refresh asks for the newest courses.
		createTime = null;
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			pageIndex = 1;
			totalPageNum = -1;
			// The refresh is skipped with a toast only when CHILD_COUNT_NULL is true and
			// CLICK_HOLE_HOLE is false.
			if (!CHILD_COUNT_NULL || CLICK_HOLE_HOLE)
				new GetCourseTask(DATA_REFRESH).start();
			else {
				showToast(R.string.no_data);
				pblv_course.refreshComplete();
			}
		} else {
			pblv_course.refreshComplete();
			showToast(R.string.networknotAvailable);
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onGetMore() {
		// The adapter's creation time is sent with the next page request as the paging anchor.
		createTime = courseCenterAdapter.getCreatTime();
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// For example, with pageIndex 2 and totalPageNum 3, page 3 is requested; at the last
			// page only the toast path runs.
			if (pageIndex < totalPageNum) {
				pageIndex++;
				new GetCourseTask(DATA_MORE).start();
			} else {
				pblv_course.loadMoreComplete();
				// interval holds the time of the previous last-page attempt and is updated on each
				// one. Attempts at 10000, 11500 and 13000 ms show the toast only the first time,
				// because each gap is 1500 ms.
				long l = interval;
				interval = System.currentTimeMillis();
				if (interval - l >= 2000) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.thelastpage),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			pblv_course.loadMoreComplete();
			showToast(R.string.networknotAvailable);
		}
	}

	/**
	 * 取消请求
	 */
	@Override
	protected void cancelTask() {
		super.cancelTask();
	}

	/**
	 * 切换分类显示状态，结合网络控制分类列表的更新
	 *
	 * @return true代表已展开分类，false代表已收起分类选项
	 */
	public boolean gategorySwitcher() {
		// Returns true when this call opens the panel and false when it starts closing it.
		boolean existLauncher = false;
		if (ll_category.getVisibility() == View.GONE) {// 列表收起时，展开列表
			ll_category.setVisibility(View.VISIBLE);
			ll_category.startAnimation(mAnimIn);
			Message msg = Message.obtain();
			msg.what = WHAT_CATEGORY;
			// arg1 1 rebuilds the lists from the database at once. The network fetch runs only
			// once per app run, and its arg1 0 reply rewrites the database and rebuilds the lists
			// again.
			msg.arg1 = 1;
			sendUiMessage(msg);
			if (!AppContext.hasUpdateCategory) {// 在APP运行周期内只主动加载一次
				new GetCategoryTask().start();
				// The guard above means the flag was false here, so this sets it to true.
				AppContext.hasUpdateCategory = (!AppContext.hasUpdateCategory) ? true : false;
			}
			existLauncher = true;
		} else {// 列表展开时，收起列表
			// Closing does not change visibility directly; mAnimOut's listener sets GONE when the
			// animation ends.
			ll_category.startAnimation(mAnimOut);
		}
		return existLauncher;
	}

	/**
	 * 收起分类选项
	 *
	 * @return true代表分类选项已收起，false代表分类选项原来已处于收起状态
	 */
	public boolean closeGategory() {
		boolean existCategory = false;
		// Returns true only if the panel was visible and a slide-out was started.
		if (ll_category.getVisibility() == View.VISIBLE) {
			ll_category.startAnimation(mAnimOut);
			existCategory = true;
		}
		return existCategory;
	}

	/**
	 * 获取所有分类列表
	 *
	 */
	private class GetCategoryTask extends Thread {

		@Override
		public void run() {
			// Runs off the UI thread. A message is posted only for a successful, non-empty reply,
			// so on failure the panel keeps its database contents.
			CourseCategoryTask task = new CourseCategoryTask(getActivity());
			CourseCategoryTask.CourseCategoryResponse response = task.request(serverURL);
			Message msg = Message.obtain();
			if (response != null && response.isOk()) {
				List<CourseCategoryBean> datas = response.getCategoryBeans();
				if (datas != null && !datas.isEmpty()) {
					msg.what = WHAT_CATEGORY;// 更新分类信息
					msg.obj = datas;
					msg.arg1 = 0;// 更新全部分类列表
					sendUiMessage(msg);
				}
			}
		}
	}

	/**
	 * 获取课程列表
	 *
	 */
	private class GetCourseTask extends Thread {

		int type = 0;

		public GetCourseTask(int type) {
			super();
			this.type = type;
		}

		@Override
		public void run() {
			// An empty uid is sent when no user is logged in.
			String uid = (AppContext.mUserInfo == null) ? "" : AppContext.mUserInfo
					.getUid();
			CourseCenterTask task = new CourseCenterTask(getActivity());
			// The shared fields are read when the thread runs, so the values the caller set before
			// start() are the ones sent.
			CourseCenterTask.CourseCenterResponse response = task.request(serverURL, uid,
					categoryId, pageIndex, pageSize, createTime, null, null);
			Message msg = Message.obtain();
			msg.obj = response;
			msg.what = type;
			
			sendUiMessage(msg);
		}
	}

	/**
	 * 收到广播时刷新课程列表
	 *
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			// Same flow as onRefresh, but the messages are long SToast messages and the
			// empty-filter case reports data_is_null.
			if (intent.getAction().equals(
					"com.brinovo.smartmooc.fragment.CourseCenterFragment")) {
				createTime = null;
				if (NetWorkUtil.isNetworkAvailable(getActivity())) {
					pageIndex = 1;
					totalPageNum = -1;
					if (!CHILD_COUNT_NULL || CLICK_HOLE_HOLE)
						new GetCourseTask(DATA_REFRESH).start();
					else {
						SToast.makeText(getActivity(),R.string.data_is_null, Toast.LENGTH_LONG).show();
						pblv_course.refreshComplete();
					}
				} else {
					pblv_course.refreshComplete();
					SToast.makeText(getActivity(),R.string.networknotAvailable, Toast.LENGTH_LONG).show();
				}
			}
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG+"-课程中心");
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in initData on the same context.
		mContext.unregisterReceiver(mReceiver);
		super.onDestroy();
		MobclickAgent.onPageEnd(TAG+"-课程中心");
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Retry handler for the loading pager: offline only shows a toast; otherwise the
			// loading layout is shown and page 1 is requested with the current filter.
			if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
				SToast.makeText(getActivity(),
								R.string.networknotAvailable, Toast.LENGTH_LONG)
						.show();
			} else {
				loadingPager.showLoadingLayout();
				new GetCourseTask(DATA_REFRESH).start();
			}
		}
	};
}
