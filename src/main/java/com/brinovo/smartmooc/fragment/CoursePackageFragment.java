/*
 * Lists course packages for the user's college. Rows cached in the database are shown first, and
 * the list is then refreshed from the server in pages of 20. myThread fetches the page in
 * pageIndex through CoursePackageRemote and posts the ResultDesc to handleUiMessage. A refresh
 * replaces the adapter contents and the college's cached rows, while a load-more appends to both.
 * collegesId from SmartMoocCache is both the database filter and the value stamped on inserted
 * rows. Tapping a row opens CoursePackageDetailActivity with that row's bean.
 */
package com.brinovo.smartmooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.CoursePackageDetailActivity;
import com.brinovo.smartmooc.adapter.CoursePackageAdapter;
import com.brinovo.smartmooc.db.impl.CoursePackageListDaoImpl;
import com.brinovo.smartmooc.entity.CoursePackageBean;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.CoursePackageRemote;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.ArrayList;
import java.util.List;

public class CoursePackageFragment extends BaseFragment {
	private String serverURL;//服务器地址
	private PullBothListView pblv_course;
	private LoadingPager loadingPager;
	private CoursePackageRemote coursePackageRemote;
	private CoursePackageAdapter adapter;
	private static final int DATA_REFRESH = 0; // 刷新
	private static final int DATA_MORE = 1; // 加更多数据
	private int pageSize = 20;
	/**
	 * 1-based page the next myThread requests; the listeners set it before a thread starts.
	 */
	private int pageIndex = 1; // 要加载的页数
	/**
	 * Empty until read from SmartMoocCache in initData; while it stays empty, loadCacheData skips
	 * the database query.
	 */
	private String collegesId = "";
	private ListView mListView;
	private CoursePackageListDaoImpl courseDaoImpl;
	
	/**
	 * A public no-argument constructor is what Android uses when it recreates a fragment.
	 */
	public CoursePackageFragment() {
	}

	/** serverUrl is kept in the arguments too, as the system recreates the fragment without it. */
	public CoursePackageFragment(String serverUrl){
		this.serverURL = serverUrl;
		Bundle args = new Bundle();
		args.putString("serverURL", serverUrl);
		setArguments(args);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (getArguments() != null) {
			// Reading serverURL back from the arguments restores it on instances created through
			// the no-argument constructor.
			serverURL = getArguments().getString("serverURL");
		}
		View view = inflater.inflate(R.layout.fragment_course_package, container,false);
		// initView must come first, since loadCacheData sets the adapter on mListView.
		initView(view);
		initData();
		return view;
	}

	private void initView(View view) {
		pblv_course = (PullBothListView) view.findViewById(R.id.pblv_course_package);
		pblv_course.setOnPullDownListener(sListener);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
		mListView.setOnItemClickListener(itemListener);
	}
	private void initData() {
		coursePackageRemote = new CoursePackageRemote(getActivity());
		loadingPager = new LoadingPager(getActivity(), pblv_course);
		loadingPager.setClickListener(clickListener);
		courseDaoImpl = new CoursePackageListDaoImpl(getActivity());
		collegesId = SmartMoocCache.getCacheCollegesInfo(getActivity());
		// The cache is loaded before the network check, so an offline user still sees the last
		// stored rows.
		loadCacheData();
		// When offline, only a toast is shown and no request is made; a pull-down can retry later.
		if(!NetWorkUtil.isNetworkAvailable(getActivity())){
			SToast.makeText(getActivity(), getResources().getString(R.string.networknotAvailable), Toast.LENGTH_LONG).show();
		}else{
			new myThread(DATA_REFRESH).start();
		}
	}
	private void loadCacheData(){
		List<CoursePackageBean> cacheCourseList = null;
		if(!TextUtils.isEmpty(collegesId)){
			cacheCourseList = courseDaoImpl.findByCondition(collegesId);
		}
		// The adapter always gets a non-null list, even when nothing is cached or collegesId is
		// empty.
		if(cacheCourseList == null){
			cacheCourseList = new ArrayList<CoursePackageBean>();
		}
		adapter = new CoursePackageAdapter(getActivity(),cacheCourseList ,serverURL);
		mListView.setAdapter(adapter);
	}
	
	
	/**
	 * Stamping each bean with collegesId lets findByCondition(collegesId) return these rows on the
	 * next start.
	 */
	private void insertCacheData(List<CoursePackageBean> courseList){
		//将当前人的学校信息插入数据库
		for(int i =0;i<courseList.size();i++){
			courseList.get(i).setCollegeId(collegesId);
		}
		courseDaoImpl.insert(courseList);
	}
	
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's own bean comes from the adapter and is passed as the "packagedetail"
			// extra.
			CoursePackageBean courseBean = (CoursePackageBean) parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), CoursePackageDetailActivity.class);
			intent.putExtra("packagedetail", courseBean);
			startActivity(intent);
		}
	};
	
	private PullBothListView.OnSlideListener  sListener = new PullBothListView.OnSlideListener() {

		@Override
		public void onRefresh(){
			// With a network, a pull-down starts again from page 1.
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				pageIndex = 1;
				new myThread(DATA_REFRESH).start();
			} else {
				pblv_course.refreshComplete();
				SToast.makeText(getActivity(), getResources().getString(R.string.networknotAvailable), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetMore() {
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				// The increment has no upper bound of its own; determinePaging turns the footer
				// off on the last page, and a failed load undoes the step.
				pageIndex += 1;
				new myThread(DATA_MORE).start();
			} else {
				pblv_course.loadMoreComplete();;
				SToast.makeText(getActivity(), getResources().getString(R.string.networknotAvailable), Toast.LENGTH_LONG).show();
			}
		}
		
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!NetWorkUtil.isNetworkAvailable(getActivity())){
				// 提示网络不可用
				SToast.makeText(getActivity(), R.string.networknotAvailable, Toast.LENGTH_LONG).show();
			}else{
				loadingPager.showLoadingLayout();
				new myThread(DATA_REFRESH).start();
			}
		}
	};
	
	
	private class myThread extends Thread{
		int type = 0;
		
		public myThread(int type){
			this.type = type;
		}
		
		@Override
		public void run() {
			super.run();
			// pageIndex is read on the worker thread when run() executes, not when the thread is
			// created.
			ResultDesc result = coursePackageRemote.getCoursePackageList(pageIndex, pageSize);
			Message msg = Message.obtain();
			msg.obj = result;
			msg.what = type;
			sendUiMessage(msg);
		}
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case DATA_REFRESH:{
			pblv_course.refreshComplete();
			ResultDesc resultDesc = (ResultDesc) msg.obj;
			if(resultDesc.isSuccess() && resultDesc.getData() !=null){
				List<CoursePackageBean> coursePackageList = (List<CoursePackageBean>) resultDesc.getData();
				// An empty first page shows the empty-list layout, yet the adapter is still
				// updated and the cache is still rewritten, so both end up empty.
				if(coursePackageList.isEmpty()){
					loadingPager.showExceptionLayout();//提示课程列表为空
				}else{
					loadingPager.hideAll();
				}
				// upData replaces the list contents, unlike addData in the load-more branch.
				adapter.upData(coursePackageList);
				// After a refresh the cache holds only the first page: for example, 60 rows stored
				// from three pages become the 20 rows of page 1.
				determinePaging(resultDesc);
				//数据库信息更新
				courseDaoImpl.deleteByCondition(collegesId);
				//将此部分加入数据库（即更新）
				insertCacheData(coursePackageList);
			}else{
				loadingPager.showInternetOffLayout();//提示网络错误
			}
			break;
		}
		case DATA_MORE:{
			pblv_course.loadMoreComplete();
			// A successful load-more also clears any loading or error layout still covering the
			// list.
			loadingPager.hideAll();
			ResultDesc result = (ResultDesc) msg.obj;
			if(result.isSuccess() && result.getData() != null){
				List<CoursePackageBean> coursePackageList = (List<CoursePackageBean>) result.getData();
				adapter.addData(coursePackageList);
				determinePaging(result);
				insertCacheData(coursePackageList);
			}else{
				// Rolls back the increment from onGetMore so the next load-more asks for the same
				// page again.
				pageIndex -= 1;
				SToast.makeText(getActivity(), result.getErrorMsg(), Toast.LENGTH_LONG).show();
			}
		}
			break;
		}
	}
	private void determinePaging(ResultDesc reDesc) {
		// With a total of 3 pages, pageIndex 3 hides the footer and marks the end, while pageIndex
		// 2 keeps load-more on.
		if (pageIndex >= reDesc.getTotalPageNum()) {
			// 没有分页的话就显示到最后一页显示的View
			// 将ListView的Footer隐藏起来
			pblv_course.setHasNoContent(true);
			pblv_course.setFooterEnable(false, false);
		} else {
			pblv_course.setHasNoContent(false);
			pblv_course.setFooterEnable(true, true);
		}
	}
	
}
