/*
 * Shows the user's course list. Cached rows from the local course table appear first, then pages
 * fetched from serverURL replace or extend them. Work moves through message codes: LOATDATA is
 * handled in handleUiMessage after an 800 ms delay, builds the DAO and adapter, then queues
 * DATA_REFRESH. handleBackgroundMessage sends the request and forwards the response under the same
 * code to handleUiMessage, which updates the list, the cache and the footer. Pull-down, pull-up,
 * the retry click and a broadcast carrying this class's action all feed that pipeline, sharing
 * pageIndex, totalPageNum and createTime as paging state.
 */
package com.brinovo.smartmooc.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.brinovo.smartmooc.fragment.base.BaseWorkerFragment;
import com.brinovo.smartmooc.httptask.MyCourseTask;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能描述 课程列表显示页面
 */
@SuppressLint("ValidFragment")
public class MyCourseLearningFragment extends BaseWorkerFragment implements
		PullBothListView.OnSlideListener {
	private String TAG = "MyCourseLearningFragment";
	private ListView mListView;
	private PullBothListView pblv_course;
	private MyCourseAdapter courseCenterAdapter;
	private MyCourseDaoImpl myCourseDaoImpl;
	/**
	 * Stays -1 until a good response sets it, so before the first load onGetMore treats page 1 as
	 * the last page and shows the last-page toast.
	 */
	private int totalPageNum = -1;
	private int pageSize = 10;
	/**
	 * The page requested next, counted from 1. onGetMore advances it before the request, and
	 * DATA_MORE steps it back if the request fails.
	 */
	private int pageIndex = 1;
	private static final int DATA_REFRESH = 0;
	private static final int DATA_MORE = 1;
	private static final int LOATDATA = 2;
	private LoadingPager loadingPager;
	/**
	 * Null asks for the first page. On load-more it holds the adapter's getCreatTime value, which
	 * is sent along with pageIndex.
	 */
	private String createTime;
	private String collegeId;
	private String userUid = null;
	private String newvToken = null;
	private MyReceiver mReceiver;
	public String serverURL;

	public MyCourseLearningFragment() {
		super();
	}

	/**
	 * Puts serverURL in the arguments as well as the field. A fragment rebuilt by the system goes
	 * through the no-argument constructor, and only its arguments survive; onCreateView reads the
	 * value back from them.
	 */
	public MyCourseLearningFragment(String serverURL) {
		super();
		this.serverURL = serverURL;
		Bundle args = new Bundle();
		args.putString("serverURL", serverURL);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			serverURL = getArguments().getString("serverURL");
		}
		View v = inflater.inflate(R.layout.fragment_course_center, container, false);
		initView(v);
		initData();
		initEvents();
		return v;
	}

	private void initView(View v) {
		pblv_course = (PullBothListView) v.findViewById(R.id.pblv_course_list);
		pblv_course.setFooterLineShow(false);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
	}

	private void initData() {
		loadingPager = new LoadingPager(getActivity(), pblv_course);
		loadingPager.setClickListener(clickListener);
		// The 800 ms delayed LOATDATA creates courseCenterAdapter and myCourseDaoImpl. The
		// DATA_REFRESH and DATA_MORE branches use both, so that message has to run before them.
		sendEmptyUiMessageDelayed(LOATDATA, 800);
		// On a second onCreateView the previous receiver is unregistered first, so only one
		// receiver listens for the refresh action.
		if (mReceiver != null) {
			getActivity().getBaseContext().unregisterReceiver(mReceiver);
		}
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brinovo.smartmooc.fragment.MyCourseLearningFragment");
		getActivity().getBaseContext().registerReceiver(mReceiver, filter);
	}

	private void initEvents() {
		pblv_course.setOnPullDownListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyCourseBean myCourseBean = (MyCourseBean) parent
						.getItemAtPosition(position);
				Intent studyIntent = new Intent(getActivity(),
						PlayingAcitivity.class);

				// The row's course id, thumbnail, validity status and batch id go to the player
				// screen together with the server address.
				studyIntent.putExtra("courseid", myCourseBean.getId());
				studyIntent.putExtra("courseThumbnail",
						myCourseBean.getAvatar());
				studyIntent.putExtra("serverURL", serverURL);
				studyIntent.putExtra("validStatus",
						myCourseBean.getValidStatus());
				studyIntent.putExtra("batchId", myCourseBean.getBatchId());
				startActivity(studyIntent);
			}
		});
	}

	@Override
	protected void handleBackgroundMessage(android.os.Message msg) {
		// One request serves both DATA_REFRESH and DATA_MORE, built from the current pageIndex and
		// createTime. Copying msg.what lets handleUiMessage tell the two apart.
		MyCourseTask myCourseTask = new MyCourseTask(getActivity());
		Message msg_message = null;
		MyCourseTask.MyCourseResponse response = myCourseTask.request(
				serverURL, userUid, pageSize, createTime, false,newvToken,
				pageIndex);
		msg_message = Message.obtain();
		msg_message.obj = response;
		msg_message.what = msg.what;
		sendUiMessage(msg_message);
	}

	@Override
	protected void handleUiMessage(android.os.Message msg) {
		switch (msg.what) {

		case DATA_REFRESH:
			pblv_course.refreshComplete();
			MyCourseTask.MyCourseResponse response = (MyCourseTask.MyCourseResponse) msg.obj;
			// A good response with rows replaces both the adapter data and the cached rows for
			// this college and user. A good but empty response clears both and shows the exception
			// layout. A null or failed response empties only the adapter and leaves the cache as
			// it was.
			if (response != null && response.isOk()) {
				totalPageNum = response.getTotalPageNum();
				List<MyCourseBean> myCourseBeans = response.getMyCourseBeans();
				if (myCourseBeans != null && !myCourseBeans.isEmpty()) {
					loadingPager.hideAll();
					myCourseDaoImpl.deleteByCondition(collegeId, userUid, "1");
					courseCenterAdapter.setData(myCourseBeans);
					myCourseDaoImpl.insert(myCourseBeans);
					determinePaging();
				} else {
					loadingPager.showExceptionLayout();
					myCourseDaoImpl.deleteByCondition(collegeId, userUid, "1");
					courseCenterAdapter.setData(new ArrayList<MyCourseBean>());
				}
			} else {
				loadingPager.showInternetOffLayout();
				courseCenterAdapter.setData(new ArrayList<MyCourseBean>());
			}
			break;
		case DATA_MORE:
			loadingPager.hideAll();
			pblv_course.loadMoreComplete();
			MyCourseTask.MyCourseResponse moreResponse = (MyCourseTask.MyCourseResponse) msg.obj;
			// New rows are appended to the adapter and also inserted into the cache. On failure
			// pageIndex is stepped back so the next pull asks for the same page again. The toast
			// falls back to load_data_faile when the server sent no message, and isAdded keeps
			// getResources from being called once the fragment is detached.
			if (moreResponse != null && moreResponse.isOk()) {
				totalPageNum = moreResponse.getTotalPageNum();
				List<MyCourseBean> myCourseBeansResponess = moreResponse
						.getMyCourseBeans();
				if (myCourseBeansResponess != null
						&& !myCourseBeansResponess.isEmpty()) {
					courseCenterAdapter.addData(myCourseBeansResponess);
					myCourseDaoImpl.insert(myCourseBeansResponess);
				}
				determinePaging();
			} else {
				pageIndex--;
				if (isAdded()) {
					String s = (moreResponse == null || moreResponse.getMsg() == null) ? getResources()
							.getString(R.string.load_data_faile)
							: moreResponse.getMsg();
					SToast.makeText(getActivity(), s, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case LOATDATA:
			// The cached login id is read first; checkToken below may replace it with the uid
			// stored for this college.
			userUid = SmartMoocCache.getUserLoginId(getActivity());
			myCourseDaoImpl = new MyCourseDaoImpl(getActivity());
			collegeId = SmartMoocCache.getCacheCollegesInfo(getActivity());
			// Cached rows are shown straight away, before any network reply.
			List<MyCourseBean> myCourseFindBeans = myCourseDaoImpl
					.findByCondition(collegeId, userUid, "1");
			courseCenterAdapter = new MyCourseAdapter(getActivity(),
					myCourseFindBeans, serverURL);
			mListView.setAdapter(courseCenterAdapter);
			createTime = null;
			// The loading layout appears only when checkToken succeeds, but the refresh request is
			// queued 300 ms later either way.
			if (checkToken())
				loadingPager.showLoadingLayout();
			sendEmptyBackgroundMessageDelayed(DATA_REFRESH, 300);
			break;
		}

	}

	/**
	 * Example: with totalPageNum 3, at pageIndex 1 or 2 the footer stays enabled. At 3 the list is
	 * marked as having no more content and the footer is disabled. A total of zero or -1 also
	 * disables it.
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

	@Override
	public void onRefresh() {
		createTime = null;
		// Resets paging to page 1 with an unknown total before refreshing. Without a network only
		// the pull indicator is closed.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			pageIndex = 1;
			totalPageNum = -1;
			sendEmptyBackgroundMessage(DATA_REFRESH);
		} else {
			pblv_course.refreshComplete();
			showToast(R.string.networknotAvailable);
		}
	}

	@Override
	public void onGetMore() {
		// createTime is taken from the adapter even when the request is then refused.
		createTime = courseCenterAdapter.getCreatTime();
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// Example: with totalPageNum 3 and pageIndex 2, pageIndex becomes 3 and DATA_MORE is
			// sent. At pageIndex 3 the last-page toast shows instead.
			if (pageIndex < totalPageNum) {
				pageIndex++;
				sendEmptyBackgroundMessage(DATA_MORE);
			} else {
				pblv_course.loadMoreComplete();

				showToast(R.string.thelastpage);
			}
		} else {
			pblv_course.loadMoreComplete();
			showToast(R.string.networknotAvailable);
		}
	}

	/**
	 * Retry handler for the loading pager. It sends DATA_REFRESH with the paging state as it
	 * stands, or shows a long toast when offline.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
				SToast.makeText(getActivity(), R.string.networknotAvailable,
						Toast.LENGTH_LONG).show();
			} else {
				loadingPager.showLoadingLayout();
				sendEmptyBackgroundMessage(DATA_REFRESH);
			}
		}
	};

	/**
	 * 取消任务
	 */
	@Override
	protected void cancelTask() {
		super.cancelTask();

	}

	/**
	 * Returns true at once when both the token and the uid are set. Otherwise it loads the user
	 * record keyed by college_id and copies its token and uid into the fields. It returns false
	 * when there is no record or either value is still empty. collegeId must be set first, which
	 * LOATDATA does.
	 */
	private boolean checkToken() {
		if (TextUtils.isEmpty(newvToken) || TextUtils.isEmpty(userUid)) {
			boolean isOk = true;
			UserDaoImpl ud = new UserDaoImpl(getActivity());
			UserInfo info = ud.findByCondition(new String[] { collegeId },
					"college_id");
			if (info != null) {
				newvToken = info.getNewvToken();
				userUid = info.getUid();
				if (TextUtils.isEmpty(newvToken) || TextUtils.isEmpty(userUid)) {
					isOk = false;
				}
			} else {
				isOk = false;
			}
			return isOk;
		}
		return true;

	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent action) {
			// Only the action registered in initData reloads page 1. Unlike onRefresh,
			// totalPageNum is left for the response to set.
			if (action != null
					&& action
							.getAction()
							.equals("com.brinovo.smartmooc.fragment.MyCourseLearningFragment")) {
				createTime = null;
				if (NetWorkUtil.isNetworkAvailable(getActivity())) {
					pageIndex = 1;
					sendEmptyBackgroundMessage(DATA_REFRESH);
				} else {
					pblv_course.refreshComplete();
					showToast(R.string.networknotAvailable);
				}

			}
		}

	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
