/*
 * Builds a three-page social screen in which attention, zone and private-message child fragments
 * sit in a swipeable pager under a tab strip. The tab strip is tinted from the theme of the
 * current user's college record. Swiping and tab taps keep the pager and tabs in step, and each
 * page change is passed to the host's AtPrivateMsgListener. The host has to be MainActivity,
 * because the pager and tabs take their drag layout from it.
 */
package com.brinovo.smartmooc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.base.AtPrivateMsgListener;
import com.brinovo.smartmooc.adapter.FragmentListPagerAdapter;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.view.HackyViewPager;
import com.brinovo.smartmooc.view.Tabs;

import java.util.ArrayList;
import java.util.List;

/**
 * 学友
 */
@SuppressLint("ValidFragment")
public class XueYouFragment extends BaseFragment implements View.OnClickListener {
	private Context mContext;
	private CollegesInfo collegeInfo;
	private CollegesDaoImpl colleagesDao;
	private FragmentListPagerAdapter pagerAdapter;
	private String theme;
	private UserInfo mUserInfo;
	private LinearLayout mTabContent;
	private Tabs mTabs;
	private HackyViewPager pager;
	private AtPrivateMsgListener atListener;
	private String userUid;
	private String serverURL;


	public XueYouFragment() {
		
	}

	/**
	 * The theme given here is replaced in onCreateView by the theme from the college record.
	 */
	public XueYouFragment(String  theme,String serverURL, String userUid) {
		this.theme = theme;
		this.serverURL = serverURL;
		this.userUid = userUid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xueyou, container, false);
		mUserInfo = AppContext.mUserInfo;
		mContext = getActivity().getBaseContext();
		colleagesDao = new CollegesDaoImpl(mContext);
		// With no signed-in user, the college lookup is made with an empty id.
		String collegesId = "";
		if(mUserInfo!=null){
			collegesId = mUserInfo.getCollegesId();
		}
		
		collegeInfo = colleagesDao.findByCondition(new String[] { collegesId },
				"college_id");
		// The college record found by "college_id" gives the theme used to colour the tab area.
		theme = collegeInfo.getTheme();
		initView(view);
		return view;
	}

	private void initView(View view) {
		pager = (HackyViewPager) view.findViewById(R.id.viewpager);
		mTabContent = (LinearLayout) view.findViewById(R.id.tab_content);
		mTabs = (Tabs) view.findViewById(R.id.tabs);
		mTabs.setSelectedTab(0, R.color.common_white,R.color.course_half_white);
		// The cast requires MainActivity as host; the pager and tabs share its drag layout.
		pager.setDragLayout(((MainActivity)getActivity()).getDragLayout());
		mTabs.setDragLayout(((MainActivity)getActivity()).getDragLayout());
		initViewPager();
		initTabContent();
	}

	private void initViewPager() {
		// The background is set only when the college record gives a non-empty theme.
		if (!TextUtils.isEmpty(theme)) {
			SetBackgroundUtil.setBg(getActivity(), mTabContent, theme);
		}
		List<Fragment> fragments = new ArrayList<Fragment>();
		AttentionFragment learningFragment = AttentionFragment.newInstance();
		ZoneFragment learnedFragment = ZoneFragment.newInstance();
		PrivateMsgFragment waitPayFragment = PrivateMsgFragment.newInstance();

		// The order added here is the page order, and it must match the order of the tab views in
		// mTabContent, because initTabContent maps the child at index i to page i.
		fragments.add(learningFragment);
		fragments.add(learnedFragment);
		fragments.add(waitPayFragment);
		pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(),fragments);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		mTabs.setSelectedTab(0, R.color.common_white, R.color.course_half_white);
		pager.setOnPageChangeListener(new FragmentOnPageChangeListener());
		// A limit of 3 is more than the two neighbours any of the three pages can have, so all the
		// child fragments stay alive while the user swipes.
		pager.setOffscreenPageLimit(3);
	}

	public class FragmentOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public FragmentOnPageChangeListener() {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// The tab indicator follows the swipe offset, so it slides between tabs as the user
			// drags.
			mTabs.scrollTabIndicator(arg0,arg1);
		}

		@Override
		public void onPageSelected(int arg0) {
			mTabs.setSelectedTab(arg0, R.color.common_white, R.color.course_half_white);
			// Each page change, whether swiped or tapped, is reported to the host with the page
			// index.
			atListener.atAction(arg0);
		}
	}

	@Override
	public void onClick(View v) {
	}
	private void initTabContent() {
		int childCount = mTabContent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View tabItem = mTabContent.getChildAt(i);
			// The index is copied into a final local so that each click listener keeps its own tab
			// position.
			final int index = i;
			tabItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index, true);
					atListener.atAction(index);
				}
			});
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement AtPrivateMsgListener, the cast failure is ignored and
			// atListener stays unset.
			atListener = (AtPrivateMsgListener) activity;
		} catch (Exception e) {
		} 
	}
}
