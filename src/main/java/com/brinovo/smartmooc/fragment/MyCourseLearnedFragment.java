/*
 * Shows the user's learned courses in a pull-to-refresh list. initData first fills the adapter
 * from locally stored rows, and each onResume or pull-down then starts a GetCourseTask thread to
 * fetch page 1. The thread posts the response as a Message whose what is the request type.
 * handleUiMessage then replaces or appends the adapter data and the stored rows, and updates the
 * paging footer. The fields pageIndex, totalPageNum and createTime are shared between the UI
 * callbacks and the worker thread.
 */
package com.brinovo.smartmooc.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.PlayingAcitivity;
import com.brinovo.smartmooc.adapter.MyCourseAdapter;
import com.brinovo.smartmooc.db.impl.MyCourseDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.MyCourseBean;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.MyCourseTask;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyCourseLearnedFragment
 * @Description: 已学课程列表Fragment
 */

@SuppressLint("ValidFragment")
public class MyCourseLearnedFragment extends BaseFragment implements PullBothListView.OnSlideListener{

	/** TAG */
	private String TAG = "MyCourseLearnedFragment";
	/** 加载更多页标识常量 */
	private final static int DATA_MORE = 1;

	/** 刷新页标识常量 */
	private final static int DATA_REFRESH = 0;

	/** 课程列表数据总页数 */
	private int totalPageNum = -1;
	/** 课程列表数据每页显示个数 */
	private int pageSize = 10;
	/** 课程列表数据当前页 */
	private int pageIndex = 1;

	/** 用户账号 */
	private String userUid = null;
	/** 用户标识 */
	private String newvToken = null;
	
	/** pbl课程列表对象 */
	private PullBothListView pblv_course;

	/** listview对象 */
	private ListView mListView;

	/** 用户课程列表adapter */
	private MyCourseAdapter courseCenterAdapter;

	/** 创建时间 */
	private String createTime;

	/** 当前登录学校ID */
	private String collegeId;

	/** 加载状态页 */
	private LoadingPager loadingPager;

	/** 数据库操作 */
	private MyCourseDaoImpl myCourseDaoImpl;

	/** 点击异常图片重新加载 */
	@SuppressWarnings("deprecation")
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The retry listener on the loading pager reloads page 1 only when the network is up.
			if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
				SToast.makeText(getActivity(), R.string.networknotAvailable, Toast.LENGTH_LONG).show();
			} else {
				loadingPager.showLoadingLayout();
				new GetCourseTask(DATA_REFRESH).start();
			}
		}
	};
	/** 服务器接口地址 */
	public String serverURL;

	public MyCourseLearnedFragment() {
		
	}
	
	public MyCourseLearnedFragment(String serverURL) {
		this.serverURL = serverURL;
		Bundle args = new Bundle();
		args.putString("serverURL", serverURL);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			serverURL = getArguments().getString("serverURL");
		}
		View view = inflater.inflate(R.layout.fragment_course_center, container,false);
		initView(view);
		initData();
		initEvents();
		return view;
	}
	private void initView(View view) {
		pblv_course = (PullBothListView) view.findViewById(R.id.pblv_course_list);
		pblv_course.setFooterLineShow(false);

		// 对SlideListView 设置
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
	}

	private void initData() {
		loadingPager = new LoadingPager(getActivity(), pblv_course);
		loadingPager.setClickListener(clickListener);

		userUid = SmartMoocCache.getUserLoginId(getActivity());

		myCourseDaoImpl = new MyCourseDaoImpl(getActivity());
		collegeId = SmartMoocCache.getCacheCollegesInfo(getActivity());
		// These stored rows use the same college, user and "2" condition that handleUiMessage
		// deletes and rewrites, so the list shows the last saved result until the network reply
		// arrives.
		List<MyCourseBean> myCourseBeans = myCourseDaoImpl.findByCondition(collegeId, userUid, "2");
		courseCenterAdapter = new MyCourseAdapter(getActivity(), myCourseBeans,serverURL);
		mListView.setAdapter(courseCenterAdapter);
		createTime = null;
	}

	@Override
	public void onResume() {
		// Every resume restarts paging at page 1; a totalPageNum of -1 means the count is unknown
		// until a response sets it.
		createTime = null;
		pageIndex = 1;
		totalPageNum = -1;
		// checkToken also loads newvToken and userUid from the user table when they are empty;
		// only the spinner depends on its result, and the refresh request starts either way.
		if (checkToken())
			loadingPager.showLoadingLayout();
		new GetCourseTask(DATA_REFRESH).start();
		super.onResume();
	}

	private void initEvents() {
		// 添加下拉监听
		pblv_course.setOnPullDownListener(this);

		// 添加item点击的监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCourseBean myCourseBean = (MyCourseBean) parent.getItemAtPosition(position);//跳转到播放页面
				
				Intent studyIntent = new Intent(getActivity(), PlayingAcitivity.class);
				studyIntent.putExtra("courseid", myCourseBean.getId());
				studyIntent.putExtra("courseThumbnail", myCourseBean.getAvatar());
				studyIntent.putExtra("serverURL", serverURL);
				studyIntent.putExtra("validStatus", myCourseBean.getValidStatus());
				studyIntent.putExtra("batchId", myCourseBean.getBatchId());
				startActivity(studyIntent);
				
			}
		});
	}

	@Override
	protected void handleUiMessage(Message msg) {

		switch (msg.what) {
		case DATA_REFRESH:
			pblv_course.refreshComplete();
			MyCourseTask.MyCourseResponse courseResponses = (MyCourseTask.MyCourseResponse) msg.obj;
			// A missing or failed response shows the offline layout and empties the list, but
			// keeps the stored rows.
			if (courseResponses == null || !courseResponses.isOk()) {
				loadingPager.showInternetOffLayout();
				courseCenterAdapter.setData(new ArrayList<MyCourseBean>());
			} else {
				totalPageNum = courseResponses.getTotalPageNum();
				List<MyCourseBean> myCourseBeans = courseResponses.getMyCourseBeans();

				if (myCourseBeans == null || myCourseBeans.isEmpty()) {
					loadingPager.showExceptionLayout();
					// An empty successful reply also clears the stored rows, so the next initData
					// does not show stale courses.
					myCourseDaoImpl.deleteByCondition(collegeId, userUid, "2");
					courseCenterAdapter.setData(new ArrayList<MyCourseBean>());
					break;
				}

				loadingPager.hideAll();
				// The stored rows are deleted before the insert, so after a refresh the table
				// holds just the first page.
				myCourseDaoImpl.deleteByCondition(collegeId, userUid, "2");

				courseCenterAdapter.setData(myCourseBeans);
				myCourseDaoImpl.insert(myCourseBeans);
				determinePaging();
			}

			break;

		case DATA_MORE:
			loadingPager.hideAll();
			pblv_course.loadMoreComplete();
			MyCourseTask.MyCourseResponse courseResponses2 = (MyCourseTask.MyCourseResponse) msg.obj;
			if (courseResponses2 == null || !courseResponses2.isOk()) {
				// onGetMore incremented pageIndex before the request, so a failure rolls it back;
				// for example 2 becomes 3, the call fails, and it returns to 2 so the next pull
				// asks for page 3 again.
				pageIndex -= 1;
				if (isAdded()) {
					// getResources needs an attached fragment, so the toast is skipped once the
					// fragment has been removed.
					String s = courseResponses2 == null || courseResponses2.getMsg() == null ? getResources().getString(R.string.load_data_faile) : courseResponses2.getMsg();
					SToast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
				}
				break;
			}

			totalPageNum = courseResponses2.getTotalPageNum();
			List<MyCourseBean> myCourseBeans = courseResponses2.getMyCourseBeans();

			if (myCourseBeans != null && (!myCourseBeans.isEmpty())) {
				courseCenterAdapter.addData(myCourseBeans);
				myCourseDaoImpl.insert(myCourseBeans);
			}
			determinePaging();
			break;
		default:
			break;
		}
	}

	private void determinePaging() {
		// For example, pageIndex 1 with totalPageNum 3 keeps the load-more footer enabled, while
		// pageIndex 3 with totalPageNum 3 disables it.
		if (pageIndex >= totalPageNum) {
			pblv_course.setHasNoContent(true);
			pblv_course.setFooterEnable(false, false);
		} else {
			pblv_course.setHasNoContent(false);
			pblv_course.setFooterEnable(true, true);
		}
	}

	/**
	 * 
	 * Title: onRefresh Description: 下拉刷新课程列表
	 * 
	 */
	@Override
	public void onRefresh() {
		createTime = null;
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			pageIndex = 1;
			totalPageNum = -1;
			new GetCourseTask(DATA_REFRESH).start();
		} else {
			pblv_course.refreshComplete();
			showToast(R.string.networknotAvailable);
		}

	}

	/**
	 * 
	 * Title: onGetMore Description: 获取更多课程列表
	 * 
	 */
	@SuppressLint("NewApi")
	@Override
	public void onGetMore() {
		// The adapter's creation time is passed to the request together with the incremented
		// pageIndex for the next page.
		createTime = courseCenterAdapter.getCreatTime();

		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// A new page is requested only while one remains; otherwise the footer is stopped and
			// a last-page toast is shown.
			if (pageIndex < totalPageNum) {
				pageIndex += 1;
				new GetCourseTask(DATA_MORE).start();
			} else {
				pblv_course.loadMoreComplete();
				showToast(R.string.thelastpage);
			}
		} else {
			pblv_course.loadMoreComplete();
			showToast(R.string.networknotAvailable);
		}
	}

	@Override
	protected void cancelTask() {
		super.cancelTask();
	}

	/**
	 * 
	 * Title: checkToken Description: 检查用户账号标识
	 * 
	 */
	private boolean checkToken() {
		boolean isOk = true;
		// The user table is searched by the college_id column only when a value is missing. The
		// method returns false when no user is found or the found user still lacks a token or uid.
		if (TextUtils.isEmpty(newvToken) || TextUtils.isEmpty(userUid)) {
			UserInfo userInfo = new UserDaoImpl(getActivity()).findByCondition(new String[] { collegeId }, "college_id");
			if (userInfo != null) {
				newvToken = userInfo.getNewvToken();
				userUid = userInfo.getUid();
				if (TextUtils.isEmpty(newvToken) || TextUtils.isEmpty(userUid)) {
					isOk = false;
				}
			} else {
				isOk = false;
			}
		}

		return isOk;

	}

	/**
	 * 
	 * @ClassName: GetCourseTask
	 * @Description: 课程列表信息获取
	 * 
	 */
	private class GetCourseTask extends Thread {

		/**
		 * Holds DATA_REFRESH or DATA_MORE; it returns as msg.what so handleUiMessage knows whether
		 * to replace or append.
		 */
		int type = 0;

		public GetCourseTask(int type) {
			this.type = type;// 刷新的方式
		}

		@Override
		public void run() {
			MyCourseTask myCourseTask = new MyCourseTask(getActivity());
			// Runs off the UI thread and reads the fields at run time, so callers must set
			// pageIndex and createTime before calling start().
			MyCourseTask.MyCourseResponse myCourseResponse = myCourseTask.request(serverURL, userUid, pageSize, createTime, true, newvToken, pageIndex);
			Message msg = Message.obtain();
			msg.obj = myCourseResponse;
			msg.what = type;
			sendUiMessage(msg);
		}
	}

}
