/*
 * Shows the current college's notice categories as tabs over a swipeable pager. On view creation
 * it reads the cached college id, fills the pager straight away from categories stored locally for
 * that id, and then, if the network is up, fetches fresh categories in a background task. A
 * successful fetch updates the adapter and tab strip, then replaces the stored rows for that
 * college, so the next launch starts from the newest list. Page start and end are reported to
 * analytics on resume and pause.
 */
package com.brinovo.smartmooc.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.adapter.NoticeCategoryPagerAdapter;
import com.brinovo.smartmooc.entity.NoticeCategoryBean;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.NoticeRemote;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.HackyViewPager;
import com.brinovo.smartmooc.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 高校网络公告
 */
public class CollegeNoticeFragment extends BaseFragment {
	private static final String TAG = CollegeNoticeFragment.class.getSimpleName();

	private HackyViewPager pager;
	private NoticeCategoryPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip mTabStrip;
	/**
	 * Read from the arguments and used only to tint the tab strip, and only when it is non-empty.
	 */
	private String theme;
	// 当前高校
	private String collegesId = "";

	public CollegeNoticeFragment(){

	}

	/**
	 * Putting the theme in the arguments bundle rather than a field lets the framework restore it
	 * when it recreates the fragment.
	 */
	public static CollegeNoticeFragment newInstance(final String theme) {
		final CollegeNoticeFragment f = new CollegeNoticeFragment();
		Bundle args = new Bundle();
		args.putString("theme", theme);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_college_notice,
				container, false);
		initView(view);
		// Must run after initView, because initData uses the pager and tab strip that initView
		// looks up.
		initData();
		return view;
	}

	@SuppressLint("ResourceAsColor")
	private void initView(View view) {
		pager = (HackyViewPager) view.findViewById(R.id.viewpager);
		mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		mTabStrip.setTextColorResource(R.color.course_half_white);
		mTabStrip.setShouldExpand(true);
		// The two-argument getString returns "" when no theme was passed, so the isEmpty check
		// covers both a missing and an empty theme.
		theme = getArguments().getString("theme", "");
		if (!TextUtils.isEmpty(theme)) {
			SetBackgroundUtil.setBg(getActivity(), mTabStrip, theme);
		}
	}

	private void initData() {
		// The host activity is cast to MainActivity, so this fragment can only be shown inside
		// that activity, or a ClassCastException is thrown.
		mTabStrip.setDragLayout(((MainActivity) getActivity()).getDragLayout());
		pager.setDragLayout(((MainActivity) getActivity()).getDragLayout());
		collegesId = SmartMoocCache.getCacheCollegesInfo(getActivity());
		// The cache is loaded first because it creates pagerAdapter, which onPostExecute later
		// calls updata on; the order lets cached tabs appear before the network answers.
		loadCacheData();
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			SToast.makeText(getActivity(), getResources().getString(R.string.network_error), 1).show();
		} else {
			new MyAsync().execute();
		}
	}

	/**
	 * With an empty college id the query is skipped, and a DbException or null result also falls
	 * back to an empty list, so an adapter is always attached even when nothing is cached.
	 */
	private void loadCacheData() {
		List<NoticeCategoryBean> data = null;
		try {
			if (!TextUtils.isEmpty(collegesId)) {
				data = AppContext.db.findAll(Selector.from(
						NoticeCategoryBean.class).where("collegesId", "=", collegesId));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (data == null) {
			data = new ArrayList<NoticeCategoryBean>();
		}
		pagerAdapter = new NoticeCategoryPagerAdapter(getChildFragmentManager(), data);
		pager.setAdapter(pagerAdapter);
		mTabStrip.setViewPager(pager);
	}

	private void saveCacheData(List<NoticeCategoryBean> data) {
		try {
			// Deletes this college's stored categories before saving, so the same categories are
			// not stored twice.
			AppContext.db.delete(NoticeCategoryBean.class, WhereBuilder.b("collegesId", "=", collegesId));
			// Each category is tagged with the current college id so that the where clause in
			// loadCacheData finds these rows next time; with an empty id the rows are saved
			// untagged.
			if (!TextUtils.isEmpty(collegesId)) {
				for (int i = 0; i < data.size(); i++) {
					data.get(i).setCollegesId(collegesId);
				}
			}
			AppContext.db.saveAll(data);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * doInBackground makes the network call off the main thread, and onPostExecute runs on the
	 * main thread, where touching the adapter and views is allowed.
	 */
	private class MyAsync extends AsyncTask<Void, Void, ResultDesc> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultDesc doInBackground(Void... params) {
			return new NoticeRemote(getActivity()).getNoticeCategory();
		}

		@Override
		protected void onPostExecute(ResultDesc result) {
			// Only a successful result with data refreshes the UI and the cache; anything else
			// leaves the cached tabs on screen and shows the server's error message.
			if (result.isSuccess() && result.getData() != null) {
				List<NoticeCategoryBean> data = (List<NoticeCategoryBean>) result.getData();
				pagerAdapter.updata(data);
				// The tab strip draws its tabs from the pager's adapter, so it has to be told
				// after updata or it keeps showing the old titles.
				mTabStrip.notifyDataSetChanged();
				saveCacheData(data);
			} else {
				SToast.makeText(getActivity(),
						result.getErrorMsg(), 1).show();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart and onPageEnd so the analytics can pair them
		// and measure how long the page was visible.
		MobclickAgent.onPageStart("CollegeNoticeFragment-网络公告");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollegeNoticeFragment-网络公告");
	}
}
