/*
 * Shows the user's orders as two swipeable pages, paid orders first and unpaid orders second, each
 * built as a fragment from the user id, token and server URL taken from the launching intent. A
 * row of tab views above the pager drives it both ways: tapping a tab child switches the page, and
 * swiping moves the tab indicator and highlights the selected tab. Both pages are kept alive off
 * screen, so switching tabs does not rebuild them. Page start and end are reported to Umeng
 * analytics on resume and pause.
 */
package com.brinovo.smartmooc.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.adapter.FragmentListPagerAdapter;
import com.brinovo.smartmooc.fragment.MyOrderFragment;
import com.brinovo.smartmooc.fragment.NotPaidFragment;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.view.HackyViewPager;
import com.brinovo.smartmooc.view.Tabs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：订单状态
 * 
 */
public class MyOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "MyOrderActivity";
	private HackyViewPager pager;
	private LinearLayout mTabContent;
	private RelativeLayout layout_title;
	private ImageView iv_titlebar_left;
	private TextView tv_order_title;
	private Tabs mTabs;
	private FragmentListPagerAdapter pagerAdapter;
	/**
	 * These intent extras are read in initData and handed unchanged to both fragments.
	 */
	private String theme;
	private String serverurl;
	private String token;
	private String userid;
	private String userUid;

	@Override
	protected int setLayoutId() {
		getWindow();
		// Android requires window features to be requested before the content view is installed,
		// so the title bar is removed here, ahead of the layout id being returned.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		return R.layout.activity_myorder;
	}

	@Override
	protected void initView() {
		pager = (HackyViewPager) findViewById(R.id.viewpager);
		mTabContent = (LinearLayout) findViewById(R.id.tab_content);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
		tv_order_title = (TextView) findViewById(R.id.tv_order_title);
		mTabs = (Tabs) findViewById(R.id.tabs);
	}

	@Override
	protected void initEvents() {
		iv_titlebar_left.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		theme = getIntent().getStringExtra("collegestheme");
		userid = getIntent().getStringExtra("userid");
		token = getIntent().getStringExtra("order_token");
		serverurl = getIntent().getStringExtra("serverURL");

		tv_order_title.setText(R.string.myorder);

        // With a null or empty theme, both the tab row and the title bar keep the backgrounds from
        // the layout.
        if (!TextUtils.isEmpty(theme)) {
        	SetBackgroundUtil.setBg(this, mTabContent, theme);
            SetBackgroundUtil.setBg(this,layout_title, theme);
        }
		
		// The pager must exist before the tab listeners are attached, because each listener calls
		// pager.setCurrentItem.
		initViewPager();

		initTabContent();

		

	}

	private void initTabContent() {
		// Child index i is used as page index i, so the children of tab_content must be in the
		// same order as the fragment list: child 0 for paid orders and child 1 for unpaid orders.
		for (int i = 0, size = mTabContent.getChildCount(); i < size; i++) {
			final View tabItem = mTabContent.getChildAt(i);
			// The loop counter is copied into a final local so the anonymous listener can capture
			// it.
			final int index = i;
			tabItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index, true);
				}
			});
		}
	}

	private void initViewPager() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		// The status string picks which orders each fragment lists: "paid" for completed orders
		// and "created" for orders not yet paid.
		Fragment f_complete_order = MyOrderFragment.newInstance(userid, "paid",token, serverurl);
		Fragment f_no_pay = NotPaidFragment.newInstance(userid, "created",token, serverurl);
		fragments.add(f_complete_order);
		fragments.add(f_no_pay);
		
		
		pagerAdapter = new FragmentListPagerAdapter(
				getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
		pager.setAdapter(new FragmentListPagerAdapter(
				getSupportFragmentManager(), (ArrayList<Fragment>) fragments));
		// onPageSelected is not called for the page shown at start, so tab 0 is highlighted here
		// by hand to match page 0.
		pager.setCurrentItem(0);
		mTabs.setSelectedTab(0, R.color.course_half_white,
				R.color.common_white);

		pager.setOnPageChangeListener(new FragmentOnPageChangeListener());
		// With only two pages, a limit of 2 keeps both fragments in memory.
		pager.setOffscreenPageLimit(2);
	}

	public class FragmentOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * The indicator follows the swipe: for example, position 0 with offset 0.5 places it
		 * halfway between tab 0 and tab 1.
		 */
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			mTabs.scrollTabIndicator(position, positionOffset);
		}

		/**
		 * The selected tab uses the colors passed here; both color ids must match the ones used in
		 * initViewPager so the two look the same.
		 */
		public void onPageSelected(int position) {
			mTabs.setSelectedTab(position, R.color.course_half_white,
					R.color.common_white);

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_titlebar_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name passed to onPageEnd must equal this string for Umeng to pair the start and
		// end of the page visit.
		MobclickAgent.onPageStart(TAG + "-我的订单页面"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-我的订单页面");
		MobclickAgent.onPause(this);
	}

}
