/*
 * Loads a course's catalog on a background thread and shows it in a list behind a loading pager.
 * initData reads courseId and serverURL from the arguments, shows the loading layout and starts
 * the thread. The thread calls CourseCatalogTask, passing the user's uid when someone is logged
 * in, wraps the response in a Message and hands it to sendUiMessage. handleUiMessage reads the
 * response back and shows the list, an empty-state layout or an offline layout with a retry that
 * repeats the load.
 */
package com.brinovo.smartmooc.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.CourseDetailActivity;
import com.brinovo.smartmooc.adapter.CourseCatalogAdapter;
import com.brinovo.smartmooc.entity.CourseCatalogBean;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.CourseCatalogTask;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.view.LoadingPager;

import java.util.List;

/**
 * 类描述: 课程目录
 */
public class CourseCatalogFragment extends BaseFragment{
	// 课程ID
	public String courseId;
	private String serverURL;
	private int currentTag;

	private ListView mListView;
	private LoadingPager loadingPager;

	private CourseCatalogAdapter catalogAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_catalog, container, false);
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.lv_course_catalog);
	}

	private void initData() {
		Bundle arguments = getArguments();
		// Both values come from the arguments, so the fragment needs its arguments set before its
		// view is created.
		courseId = arguments.getString("courseId");
		serverURL = arguments.getString("serverURL");

		catalogAdapter = new CourseCatalogAdapter(getActivity());
		mListView.setAdapter(catalogAdapter);
		loadingPager = new LoadingPager(getActivity(), mListView);
		loadingPager.setClickListener(clickListener);
		// The loading layout is shown before the thread starts so the user sees progress until
		// handleUiMessage picks a final layout.
		loadingPager.showLoadingLayout();
		new GetCatalogTask().start();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			// The host activity is cast to CourseDetailActivity, so attaching to any other
			// activity throws a ClassCastException.
			CourseDetailActivity detailActivity = (CourseDetailActivity) activity;
			currentTag = detailActivity.getCurrentTag();
		}

	}

	private class GetCatalogTask extends Thread {
		@Override
		public void run() {
			CourseCatalogTask.CourseCatalogResponse response;
			// A logged-in user's uid is sent with the request; anonymous users get the
			// two-argument request.
			if (AppContext.mUserInfo != null) {
				String userUid = AppContext.mUserInfo.getUid();
				response = new CourseCatalogTask().request(serverURL, courseId,
						userUid);
			} else {
				response = new CourseCatalogTask().request(serverURL, courseId);
			}
			// Message.obtain takes a message from the system pool instead of allocating a new one.
			Message msg = Message.obtain();
			msg.obj = response;
			sendUiMessage(msg);
		}

	}


	@Override
	protected void handleUiMessage(Message msg) {
		CourseCatalogTask.CourseCatalogResponse response = (CourseCatalogTask.CourseCatalogResponse) msg.obj;
		// A null or failed response shows the offline layout, an OK response with no entries shows
		// the exception layout, and only a non-empty list is displayed; the adapter is cleared in
		// both failure cases.
		if (response != null && response.isOk()) {
			List<CourseCatalogBean> catalogBeans = response.getCatalogBeans();
			if (catalogBeans == null || catalogBeans.isEmpty()) {
				loadingPager.showExceptionLayout();
				catalogAdapter.setData(null);
			} else {
				loadingPager.hideAll();
				catalogAdapter.setData(catalogBeans);
			}
		} else {
			loadingPager.showInternetOffLayout();
			catalogAdapter.setData(null);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				loadingPager.showLoadingLayout();
				// Each retry starts a new thread, and its result is handled by handleUiMessage the
				// same way as the first load.
				new GetCatalogTask().start();
			} else {
				SToast.makeText(getActivity(), R.string.networknotAvailable,
						1).show();
			}
		}
	};

}
