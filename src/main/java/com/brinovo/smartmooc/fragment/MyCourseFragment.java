/*
 * Hosts a four-page swipeable view of the user's courses: in progress, learned, waiting for
 * payment, and favourites. Both tab clicks and page swipes report the shown index to the hosting
 * activity through TitleBarCallBack, so onAttach must have run before initViewPager. The shared
 * edit bar (select all and delete) acts only on the waiting-payment page at index 2. Broadcasts
 * carrying the waiting-payment action keep that page and the edit bar in step: this fragment both
 * sends them and receives them.
 */
package com.brinovo.smartmooc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.TitleBarCallBack;
import com.brinovo.smartmooc.adapter.FragmentListPagerAdapter;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.view.HackyViewPager;
import com.brinovo.smartmooc.view.Tabs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程fragment
 */
@SuppressLint("ValidFragment")
public class MyCourseFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "MyCourseFragment";
	private Tabs mTabs;
	private HackyViewPager pager;
	private FragmentListPagerAdapter pagerAdapter;
	private LinearLayout mTabContent,ll_edit;
	private TitleBarCallBack mCallback;
	private TextView tv_chooseall,tv_delete;
	private MyReceiver mReceiver;
	private String theme;
	private String serverURL;
	private String userUid;

	/**
	 * The system re-creates fragments through this constructor; theme, serverURL and userUid then
	 * come back from the arguments that the other constructor sets.
	 */
	public MyCourseFragment()  {
		
	}
	
	/**
	 * Stores the three values in the fields and in the arguments bundle, so a fragment the system
	 * recreates through the empty constructor gets them back in onCreateView.
	 */
	public MyCourseFragment(String theme, String serverURL, String userUid) {
		this.theme = theme;
		this.serverURL = serverURL;
		this.userUid = userUid;
		Bundle args = new Bundle();
		args.putString("theme", theme);
		args.putString("serverURL", serverURL);
		args.putString("userUid", userUid);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments win over the constructor fields, which are lost when the system recreates the
		// fragment.
		if (getArguments() != null) {
			theme = getArguments().getString("theme");
			serverURL = getArguments().getString("serverURL");
			userUid = getArguments().getString("userUid");
		}
		View view = inflater.inflate(R.layout.fragment_course_my, container,false);
		initView(view);
		
		//注册广播，收到待支付页面的广播时重置编辑栏
		mReceiver = new MyReceiver();
		// Listens for the same action that initWaitingPayFragment sends, so each of those
		// broadcasts also hides this fragment's edit bar.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brinovo.smartmooc.fragment.WaitPayFragment");
		getActivity().getBaseContext().registerReceiver(mReceiver, filter);
		
		return view;
	}

	private void initView(View view) {
		pager = (HackyViewPager) view.findViewById(R.id.viewpager);
		mTabContent = (LinearLayout) view.findViewById(R.id.tab_content);
		ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
		tv_chooseall = (TextView) view.findViewById(R.id.tv_chooseall);
		tv_delete = (TextView) view.findViewById(R.id.tv_delete);
		mTabs = (Tabs) view.findViewById(R.id.tabs);
		
		tv_chooseall.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		
		initViewPager();
		initTabContent();
	}

	private void initViewPager() {

		if(!TextUtils.isEmpty(theme)) {
			SetBackgroundUtil.setBg(getActivity(), mTabContent, theme);
		}
		
		// The list order sets the page indices (0 learning, 1 learned, 2 waiting payment, 3
		// favourites), which the hard-coded 2 and 3 checks below rely on.
		List<Fragment> fragments = new ArrayList<Fragment>();
		MyCourseLearningFragment learningFragment = new MyCourseLearningFragment(serverURL);
		MyCourseLearnedFragment learnedFragment = new MyCourseLearnedFragment(serverURL);
		WaitPayFragment waitPayFragment = WaitPayFragment.newInstance(userUid, serverURL);
		MyCourseFavorFragment noteFragment = new MyCourseFavorFragment(serverURL);
		fragments.add(learningFragment);
		fragments.add(learnedFragment);
		fragments.add(waitPayFragment);
		fragments.add(noteFragment);

		pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		mTabs.setSelectedTab(0, R.color.common_white, R.color.course_half_white);
		pager.setOnPageChangeListener(new FragmentOnPageChangeListener());
		// A limit of 3 on each side keeps all four pages alive, so the fragments fetched by index
		// stay the created instances.
		pager.setOffscreenPageLimit(3);
		// Setting the first item does not fire onPageSelected, so the activity is told about page
		// 0 directly here; this needs mCallback from onAttach.
		mCallback.myCoursePagerChanged(0);
	}
	
	// 向待支付页面发送广播,更新待支付界面和编辑栏
	private void initWaitingPayFragment() {
		// This action also reaches this fragment's own MyReceiver, which hides the edit bar and
		// resets the select-all label.
		Intent i = new Intent("com.brinovo.smartmooc.fragment.WaitPayFragment");
		getActivity().sendBroadcast(i);
	}
	
	private void initLearingFragment() {
		Intent intent = new Intent("com.brinovo.smartmooc.fragment.MyCourseLearningFragment");
		getActivity().sendBroadcast(intent);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement TitleBarCallBack; any other activity fails with a
			// ClassCastException when the fragment attaches.
			mCallback = (TitleBarCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement TitleBarClickable");
		}
	}

	private void initTabContent() {
		int childCount = mTabContent.getChildCount();
		// Child order in mTabContent is taken as the page index: tab i opens page i and reports i
		// to the activity.
		for (int i = 0; i < childCount; i++) {
			View tabItem = mTabContent.getChildAt(i);
			final int index = i;
			tabItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index, true);
					mCallback.myCoursePagerChanged(index);
				}
			});
		}
	}

	public class FragmentOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Passes the scroll fraction so the tab indicator follows the finger between pages.
			mTabs.scrollTabIndicator(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			mTabs.setSelectedTab(position, R.color.common_white, R.color.course_half_white);
			mCallback.myCoursePagerChanged(position);
			
			// Selecting page 2 refreshes the waiting-payment list and resets the edit bar;
			// selecting page 0 asks the learning list to refresh.
			if (2 == position) {
				initWaitingPayFragment();
			}else if(position == 0){//刷新学习中页面
				initLearingFragment();
			}
			
			/* 取消编辑*/
			if(position == 3){
				// Here the position is already the current item, so the helper's check passes and
				// any open checkbox or edit state on the newly shown page is cleared.
				cancelEditFavorites();
			}else if(position == 2) {
				cancelEditPayFragment();
			}
		}
	}
	
	/**
	 * 点击编辑时，显示出收藏界面选框*/
	public void editFavorites(){
		// Does nothing unless the favourites page is the one shown.
		if(pager.getCurrentItem() == 3){
			MyCourseFavorFragment favorFragment = (MyCourseFavorFragment) pagerAdapter.getItem(3);
			favorFragment.showCheckBox();
		}
		
	}
	
	/** 取消编辑 */
	public void cancelEditFavorites() {
		if (pager.getCurrentItem() == 3) {
			MyCourseFavorFragment favorFragment = (MyCourseFavorFragment) pagerAdapter.getItem(3);
			favorFragment.hideCheckBox();
		}
	}
	/** 点击编辑时，显示出待支付界面选框 */
	public void editPayFragment() {
		if (pager.getCurrentItem() == 2) {
			WaitPayFragment waitPayFragment = (WaitPayFragment) pagerAdapter.getItem(2);
			waitPayFragment.editPayFragment();
			// The flag is read before showEditVisibility toggles the bar, so it matches the bar's
			// new state: a hidden bar gives setEdit(true) and then becomes visible.
			waitPayFragment.setEdit(ll_edit.getVisibility() != View.VISIBLE ? true : false);
			showEditVisibility();
		}
	}

	/** 取消编辑 */
	public void cancelEditPayFragment() {
		if (pager.getCurrentItem() == 2) {
			WaitPayFragment waitPayFragment = (WaitPayFragment) pagerAdapter.getItem(2);
			waitPayFragment.cancelEditPayFragment();
			waitPayFragment.setEdit(false);
		}
	}

	/** 获取未支付的CourseBean */
	public List<CourseBean> getCourseBean() {
		// Returns null whenever another page is shown, so callers must check for null.
		if (pager.getCurrentItem() == 2) {
			WaitPayFragment waitPayFragment = (WaitPayFragment) pagerAdapter.getItem(2);
			return waitPayFragment.getCourseBean();
		}
		return null;
	}
	
	public void showEditVisibility() {
		// Toggles the bar: VISIBLE becomes GONE, and any other state becomes VISIBLE.
		int visibility = ll_edit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		ll_edit.setVisibility(visibility);
	}
	
	public void showEditGone() {
		if (ll_edit.getVisibility() == View.VISIBLE) {
			ll_edit.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The argument is passed straight through, so it must be a View visibility constant.
	 */
	public void showIsVisiable(int isVisiable) {
		ll_edit.setVisibility(isVisiable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chooseall:
			if(pager.getCurrentItem() == 2){
				final WaitPayFragment payFragment = (WaitPayFragment) pagerAdapter.getItem(2);
				// The button's own text is its state: text equal to select_all selects everything
				// and changes the label to des_select, and the reverse undoes it.
				if (tv_chooseall.getText().toString().trim().equalsIgnoreCase(getActivity().getString(R.string.select_all))) {
					payFragment.selectAll();
					tv_chooseall.setText(R.string.des_select);
				} else if(tv_chooseall.getText().toString().trim().equalsIgnoreCase(getActivity().getString(R.string.des_select))){
					//重置全选和取消全选按钮
					payFragment.deSelectAll();
					tv_chooseall.setText(R.string.select_all);
				}
			}
			break;
		//删除选项
		case R.id.tv_delete:
			if(pager.getCurrentItem() == 2){
				final WaitPayFragment payFragment = (WaitPayFragment) pagerAdapter.getItem(2);
				// A false result shows a toast asking the user to choose items; a true result asks
				// for confirmation before deleting.
				boolean delSelect = payFragment.delSelect();
				if(delSelect){
					//删除对话框
					Dialog alertDialog = new AlertDialog.Builder(getActivity())
							.setTitle(getResources().getString(R.string.notice))
							.setMessage(getResources().getString(R.string.deleteconfirm2))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After deleting, the broadcast reloads the waiting-payment page and
							// resets this fragment's edit bar.
							payFragment.delMessage();
							//重置全选和取消全选按钮
							initWaitingPayFragment();
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.titlebar_cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					alertDialog.show();
				}else{
					SToast.makeText(getActivity(), R.string.chooseDeleteFile, Toast.LENGTH_SHORT).show();
				}
			}
			
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCourseFragment-\u6211\u7684\u8bfe\u7a0b");
		// Each return to the screen starts with the edit bar hidden and the label set to select
		// all.
		ll_edit.setVisibility(View.GONE);
		tv_chooseall.setText(R.string.select_all);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCourseFragment-\u6211\u7684\u8bfe\u7a0b");
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	//重置待支付页面的编辑栏
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				// Any broadcast with the waiting-payment action resets the bar, including those
				// sent from this fragment.
				if(intent.getAction().equals("com.brinovo.smartmooc.fragment.WaitPayFragment")){
					//重置全选和取消全选按钮
					ll_edit.setVisibility(View.GONE);
					tv_chooseall.setText(R.string.select_all);
				}
			}
		}

	}
}
