/*
 * Shows a two-page score screen: a tab strip above a swipeable pager, styled with the theme of the
 * college cached for the user. onCreate sets up feedback, inflates the layout, looks up the views
 * in initView, and only then runs initData, which needs those views. initData loads the college
 * record, paints the navigation bar, then builds the pager and wires the tabs. The pager and the
 * tab strip keep each other in step: swiping moves and selects tabs through the page listener, and
 * tapping a tab moves the pager.
 */
package com.brinovo.smartmooc.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.adapter.FragmentListPagerAdapter;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.fragment.ExamScoreFragment;
import com.brinovo.smartmooc.fragment.KechengScoreFragment;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.HackyViewPager;
import com.brinovo.smartmooc.view.Tabs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CheckScoreActivity extends FragmentActivity implements
		OnClickListener {

	private HackyViewPager pager;
	private FragmentListPagerAdapter pagerAdapter;

	private Context mContext;
	private Tabs mTabs;

	/**
	 * Container of the tab items; the child at index i is bound to pager page i in initTabContent,
	 * and it also takes the theme background.
	 */
	private LinearLayout mTabContent;

	/**
	 * Stays empty until initData reads the college's theme, so initViewPager must run after that
	 * assignment.
	 */
	private String mtheme = "";
	
	private String TAG = "CheckScoreActivity";
	FeedbackAgent fb; // 声明友盟Feedback Agent对象
	private String themeRes;
	
	private RelativeLayout cs_navgationBar_rl;	
	private ImageView cs_navgationBar_iv;
	private TextView cs_navgationBar_tv;
	
	private String collegeId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since the framework rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		Log.LOG = true;
		setUpUmengFeedback();
		setContentView(R.layout.activity_checkscore);
		// initData reads cs_navgationBar_rl, mTabContent, pager and mTabs, so the views must be
		// looked up first.
		initView();
		initData();
	}

	protected void initView() {
		pager = (HackyViewPager) findViewById(R.id.viewpager);
		mTabContent = (LinearLayout) findViewById(R.id.tab_content);
		mTabs = (Tabs) findViewById(R.id.tabs);
		mTabs.setSelectedTab(0, R.color.common_white, R.color.course_half_white);
		
		cs_navgationBar_rl = (RelativeLayout)findViewById(R.id.cs_navgationBar_rl);		
		cs_navgationBar_iv = (ImageView)findViewById(R.id.cs_navgationBar_iv);
		cs_navgationBar_iv.setOnClickListener(this);
		cs_navgationBar_tv = (TextView)findViewById(R.id.cs_navgationBar_tv);
	}

	/**
	 * init viewpager
	 */
	private void initViewPager() {
		// With no theme the tab strip keeps the background from the layout.
		if (!TextUtils.isEmpty(mtheme)) {
			SetBackgroundUtil.setBg(this, mTabContent, mtheme);
		}
		// init fragments
		List<Fragment> fragments = new ArrayList<Fragment>();
		ExamScoreFragment learningFragment = ExamScoreFragment.newInstance();
		KechengScoreFragment learnedFragment = KechengScoreFragment.newInstance();
	
		// Insertion order fixes the page index: page 0 is KechengScoreFragment and page 1 is
		// ExamScoreFragment, so the tab children must be laid out in that order.
		fragments.add(learnedFragment);
		fragments.add(learningFragment);

		// init adapter
		pagerAdapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments);

		pager.setAdapter(pagerAdapter);
		// init adapter
		pager.setAdapter(new FragmentListPagerAdapter(
				getSupportFragmentManager(), (ArrayList<Fragment>) fragments));

		pager.setCurrentItem(0);

		mTabs.setSelectedTab(0, R.color.common_white, R.color.course_half_white);
		// add callback
		pager.setOnPageChangeListener(new FragmentOnPageChangeListener());
		// set offscreen limit
		pager.setOffscreenPageLimit(3);

	}

	/**
	 * page change listener keeping the tabs in sync
	 */
	public class FragmentOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int positon, float positionOffset,
				int positionOffsetPixels) {
			// Called on every scroll frame with the left page index and a 0–1 offset, so the
			// indicator slides smoothly between tabs rather than jumping.
			mTabs.scrollTabIndicator(positon, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			// Fires once the pager settles on a page, whether by swipe or tab tap, and recolours
			// the tabs to match.
			mTabs.setSelectedTab(position, R.color.common_white,
					R.color.course_half_white);
		}

	}

	protected void initData() {
		// The cached college id selects the college row whose theme is used for the nav bar and
		// tab strip.
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);

		CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(
				new String[] { collegeId }, "college_id");
		mtheme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, cs_navgationBar_rl, mtheme);
		themeRes = collegesInfo.getThemeRes();
		initViewPager();
		initTabContent();
	}

	/**
	 * init tabhost for callback
	 */
	private void initTabContent() {
		// init click callback

		final int cCount = mTabContent.getChildCount();
		// Binds each tab child to the page with the same index; a tab beyond the last page index
		// would point at a page that does not exist.
		for (int i = 0; i < cCount; i++) {
			View tabItem = mTabContent.getChildAt(i);
			final int index = i;
			tabItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Animated switch; the page listener then updates the tab highlight.
					pager.setCurrentItem(index, true);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cs_navgationBar_iv:
			finish();
			break;

		default:
			break;
		}
	}

	private void setUpUmengFeedback() {
		// 初始化Feedback Agent
		fb = new FeedbackAgent(this);
		// 可选方法 sync()，提前同步对话
		fb.sync();

		// updateUserInfo runs synchronously, so it is moved off the UI thread to avoid blocking
		// onCreate.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 同步获取用户信息，放在后台线程中执行
				fb.updateUserInfo();
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause so the analytics page time covers
		// only the time the screen is visible.
		MobclickAgent.onPageStart(TAG + "-成绩查看页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-成绩查看页面");
		MobclickAgent.onPause(this);
	}

}
