/*
 * Shows a paged list of evaluations for one course inside a pull-to-refresh and load-more list.
 * onCreateView builds the views, reads courseId and serverURL from the arguments and starts the
 * first request. EvaluateTask runs the request on a worker thread and posts the response back
 * through sendUiMessage to handleUiMessage, with msg.what telling a refresh from a load-more.
 * pageIndex and totalPageNum are shared by the listeners, the worker thread and determinePaging.
 * The thread reads pageIndex only when it runs, so the page number must be set before start() is
 * called.
 */
package com.brinovo.smartmooc.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.CourseDetailActivity;
import com.brinovo.smartmooc.adapter.CourseEvaluateAdapter;
import com.brinovo.smartmooc.entity.CourseEvaluateBean;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.CourseEvaluateTask;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.List;

/**
 * 课程评价
 * 
 */
public class CourseEvaluateFragment extends BaseFragment implements PullBothListView.OnSlideListener{

	/**
	 * Each constant is both the type of an EvaluateTask and the Message.what value handleUiMessage
	 * switches on: a refresh replaces the adapter data, while a load-more appends to it.
	 */
	private static final int DATA_REFRESH = 0; // 刷新
	private static final int DATA_MORE = 1; // 加更多数据
	private String courseId;
	private String serverURL;
	private String userUid;
	private PullBothListView pblv_evaluate;
	private CourseEvaluateAdapter evaluateAdapter;
	private ListView mListView;
	private int currentTag;
	private int pageSize = 10;
	private int totalPageNum = 0;
	/**
	 * pageIndex is the 1-based page the next EvaluateTask asks for, and totalPageNum is the page
	 * count from the last successful response (0 before any response).
	 */
	private int pageIndex = 1;
	private LoadingPager loadingPager;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list_view, container,
				false);
		// initView has to run before initData, because initData sets the adapter on mListView and
		// wraps pblv_evaluate in the LoadingPager.
		initView(view);
		initData();
		initEvents();
		return view;
	}

	/**
	 * 初始化点击事件
	 */
	private void initEvents() {
		// 刷新和加载更多
		pblv_evaluate.setOnPullDownListener(this);
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		Bundle arguments = getArguments();
		// getArguments() is used without a null check, so the fragment must be created with a
		// Bundle that holds courseId and serverURL.
		courseId = arguments.getString("courseId");
		serverURL = arguments.getString("serverURL");
		userUid = SmartMoocCache.getUserLoginId(getActivity());
		evaluateAdapter = new CourseEvaluateAdapter(getActivity());
		mListView.setAdapter(evaluateAdapter);
		loadingPager = new LoadingPager(getActivity(), pblv_evaluate);
		loadingPager.setClickListener(clickListener);
		loadingPager.showLoadingLayout();
		new EvaluateTask(DATA_REFRESH).start();
	}

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runs when the user taps the pager's error layout, and retries the first page only
            // when a network is available.
            if(!NetWorkUtil.isNetworkAvailable(getActivity())){
                // 提示网络不可用
                SToast.makeText(getActivity(), R.string.networknotAvailable, Toast.LENGTH_LONG).show();
            }else{
                loadingPager.showLoadingLayout();
                new EvaluateTask(DATA_REFRESH).start();
            }
        }
    };

	/**
	 * 加载布局
	 * 
	 * @param view
	 */
	private void initView(View view) {
		 pblv_evaluate = (PullBothListView) view
		 .findViewById(R.id.pblv_common);
		 // The footer stays off until determinePaging finds that more pages exist.
		 pblv_evaluate.setFooterEnable(false, false);
		 mListView = pblv_evaluate.getListView();
		 mListView.setSelector(android.R.color.transparent);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			// The host is cast without a check, so attaching this fragment to any activity other
			// than CourseDetailActivity throws ClassCastException.
			CourseDetailActivity courseDetailActivity = (CourseDetailActivity) activity;
			currentTag = courseDetailActivity.getCurrentTag();
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {

		case DATA_REFRESH: {// 刷新
			pblv_evaluate.refreshComplete();
			CourseEvaluateTask.CourseEvaluateResponse response = (CourseEvaluateTask.CourseEvaluateResponse) msg.obj;
			// A null response and a response that is not OK are both treated as a network failure.
			if (response != null && response.isOk()) {
				totalPageNum = response.getTotalPageNum();
				List<CourseEvaluateBean> evaluateBeans = response.getEvaluateBeans();
				if (evaluateBeans == null || evaluateBeans.isEmpty()) {
					// isAdded() guards getResources(), which throws when the fragment is detached;
					// the layout is still switched either way.
					if(isAdded()) loadingPager.setOtherExceptionMessage(getResources().getString(R.string.data_is_null));
					loadingPager.showExceptionLayout();
					// Passing null and 0 clears any rows left over from an earlier refresh.
					evaluateAdapter.setData(null,0);
				}else {
					loadingPager.hideAll();
					evaluateAdapter.setData(evaluateBeans,response.getTotalNum());
					determinePaging();	
				}
				
			} else {
				if(isAdded()) loadingPager.setInternetOffMessage(getResources().getString(R.string.please_click_screen));
				loadingPager.showInternetOffLayout();
			}
			break;
		}
		case DATA_MORE: {// 加载更多
			// Load-more failures are reported by toast, so the list stays visible instead of being
			// replaced by an error layout.
			loadingPager.hideAll();
			pblv_evaluate.loadMoreComplete();
			CourseEvaluateTask.CourseEvaluateResponse response = (CourseEvaluateTask.CourseEvaluateResponse) msg.obj;
			if (response != null && response.isOk()) {
				totalPageNum = response.getTotalPageNum();
				List<CourseEvaluateBean> evaluateBeans = response.getEvaluateBeans();
				if(evaluateBeans != null && !evaluateBeans.isEmpty()){
					evaluateAdapter.addData(evaluateBeans,response.getTotalNum());
				}				
				// determinePaging still runs when the page came back empty, so the footer can be
				// turned off.
				determinePaging();
			} else {
				// This undoes the increment made in onGetMore, so the next pull asks for the same
				// page again; for example, a failed page 3 sets pageIndex back to 2.
				pageIndex--;
				String errorInfo  = response == null || response.getMsg() == null ? getResources().getString(R.string.load_data_faile):response.getMsg();
				SToast.makeText(getActivity(),errorInfo, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}
	

	/**
	 * 判断是否有分页
	 */
	private void determinePaging() {
		// With totalPageNum 3, loading page 3 gives 3 >= 3 and hides the footer, while page 2
		// keeps it on; a total of 0 hides it as early as page 1.
		if (pageIndex >= totalPageNum) {
			// 没有分页的话就显示到最后一页显示的View
			// 将ListView的Footer隐藏起来
			pblv_evaluate.setHasNoContent(true);
			pblv_evaluate.setFooterEnable(false, false);
		} else {
			pblv_evaluate.setHasNoContent(false);
			pblv_evaluate.setFooterEnable(true, true);
		}
	}

	@Override
	public void onRefresh() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			pageIndex = 1;
			// Until the refresh returns, totalPageNum -1 makes onGetMore's check pageIndex <
			// totalPageNum false, so no load-more can start mid-refresh.
			totalPageNum = -1;
			new EvaluateTask(DATA_REFRESH).start();
		} else {
			pblv_evaluate.refreshComplete();
			showToast(R.string.networknotAvailable);
		}
	}

	@Override
	public void onGetMore() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// Only advances when more pages are known to exist; otherwise it just ends the footer
			// animation.
			if(pageIndex < totalPageNum){
				pageIndex ++;
				new EvaluateTask(DATA_MORE).start();
			}else{
				pblv_evaluate.loadMoreComplete();
				showToast(R.string.thelastpage);
			}
		} else {
			pblv_evaluate.loadMoreComplete();
			showToast(R.string.networknotAvailable);
		}
	}

	/**
	 * 获取课程 评价数据的线程
	 * 
	 * 
	 */
	private class EvaluateTask extends Thread {

		int type = 0;

		public EvaluateTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			CourseEvaluateTask courseEvaluateTask = new CourseEvaluateTask();
			// pageIndex is read here on the worker thread, at the moment the thread runs.
			CourseEvaluateTask.CourseEvaluateResponse evaluateResponse = courseEvaluateTask.request(
					serverURL, null, courseId, pageIndex,pageSize);
			Message msg = Message.obtain();
			msg.obj = evaluateResponse;
			msg.what = type;
			sendUiMessage(msg);
		}
	}

}
