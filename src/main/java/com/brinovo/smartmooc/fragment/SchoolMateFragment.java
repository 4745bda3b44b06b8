/*
 * Hosts two child fragments, a KeChengFragment under tag "fragment1" and a XueYouFragment under
 * "fragment2", and switches between them from two tab buttons. The selected tab gets skyblue icon,
 * text and underline strip, and the other tab gets grayblue. onCreateView binds the views, builds
 * a fresh cache and shows the first tab. onClick sends each tab tap to showFragment; the first tab
 * also calls back the hosting activity through the AtPrivateMsgListener captured in onAttach.
 * onResume and onPause bracket this page for Umeng analytics.
 */
package com.brinovo.smartmooc.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.AtPrivateMsgListener;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

public class SchoolMateFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "SchoolMateFragment";
	/**
	 * Assigned in onAttach only when the hosting activity implements AtPrivateMsgListener; a
	 * failed cast is swallowed and the field stays null.
	 */
	private AtPrivateMsgListener atListener;
	private RelativeLayout schoomeate_bt,leanfriendcircel_bt;
	private ImageView schoomeate_bt_iv,leanfriendcircel_iv;
	private TextView schoomeate_bt_tv,leanfriendcircel_bt_tv;
	private LinearLayout schoole_bottom_topline_left,schoole_bottom_topline_right;
	private Context mContext;
	/**
	 * The child currently on screen; showFragment hides it before showing the target, so at most
	 * one child is visible.
	 */
	private Fragment mFragmentCur = null;
	/**
	 * Maps a tab tag to its child fragment so switching tabs reuses instances instead of
	 * recreating them.
	 */
	private Hashtable<String, Fragment> fragmentContainer; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schoolemate, container, false);
		mContext =getActivity().getApplicationContext();
		schoomeate_bt =(RelativeLayout) view.findViewById(R.id.schoomeate_bt);
		leanfriendcircel_bt =(RelativeLayout) view.findViewById(R.id.leanfriendcircel_bt);
		schoomeate_bt.setOnClickListener(this);
		leanfriendcircel_bt.setOnClickListener(this);
		
		schoomeate_bt_iv =(ImageView) view.findViewById(R.id.schoomeate_bt_iv);
		leanfriendcircel_iv=(ImageView) view.findViewById(R.id.leanfriendcircel_iv);
		schoomeate_bt_tv =(TextView) view.findViewById(R.id.schoomeate_bt_tv);
		leanfriendcircel_bt_tv=(TextView)view.findViewById(R.id.leanfriendcircel_bt_tv);
		
		schoole_bottom_topline_left = (LinearLayout) view.findViewById(R.id.schoole_bottom_topline_left);
		schoole_bottom_topline_right = (LinearLayout) view.findViewById(R.id.schoole_bottom_topline_right);
		
		// The cache is rebuilt each time the view is created; showFragment reuses a child that is
		// still held by the child fragment manager before creating a new one.
		fragmentContainer = new Hashtable<String, Fragment>();
		// Initial state: first tab highlighted and its child added to the content frame.
		showFragment("fragment1");
		
		return view;
	}
	
	/**
	 * The tag picks which tab is highlighted and which child is shown; a tag other than
	 * "fragment1" or "fragment2" restyles nothing.
	 */
	private void showFragment(String tag){
		if (tag.equals("fragment1")) {
			schoole_bottom_topline_left.setBackgroundColor(getResources().getColor(
					R.color.skyblue));
			schoole_bottom_topline_right.setBackgroundColor(getResources().getColor(
					R.color.grayblue));
			schoomeate_bt_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.schoomeate_btnh));
			leanfriendcircel_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.leanfriendcircel_btn));
			schoomeate_bt_tv.setTextColor(getResources().getColor(R.color.skyblue));
			leanfriendcircel_bt_tv.setTextColor(getResources().getColor(R.color.grayblue));
		}else if(tag.equals("fragment2")){
			schoole_bottom_topline_left.setBackgroundColor(getResources().getColor(
					R.color.grayblue));
			schoole_bottom_topline_right.setBackgroundColor(getResources().getColor(
					R.color.skyblue));
			schoomeate_bt_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.schoomeate_bt));
			leanfriendcircel_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.leanfriendcircel_bth));
			
			schoomeate_bt_tv.setTextColor(getResources().getColor(R.color.grayblue));
			leanfriendcircel_bt_tv.setTextColor(getResources().getColor(R.color.skyblue));
		}
		
        // The child fragment manager ties the tab children to this fragment's own lifecycle rather
        // than the activity's.
        FragmentManager mFragmentManager = getChildFragmentManager();
        FragmentTransaction mft = mFragmentManager.beginTransaction();
        if(mFragmentCur != null){
            mft.hide(mFragmentCur);
        }
  
        // Lookup order is the local cache, then a fragment the manager still holds under this tag
        // (for example one restored after recreation), then a new instance.
        Fragment toFragment = fragmentContainer.get(tag);
        if (toFragment == null) {
        	toFragment = mFragmentManager.findFragmentByTag(tag);
        	if(toFragment == null && "fragment1".equals(tag)){
        		toFragment = new KeChengFragment();
        	}else if(toFragment == null && "fragment2".equals(tag)){
        		toFragment = new XueYouFragment();   			
    		}
            fragmentContainer.put(tag, toFragment);
        }

        // The first show adds the child to schoole_content_fl under its tag, which is what lets
        // findFragmentByTag find it later; later shows only unhide it.
        if (!toFragment.isAdded()) {
            mft.add(R.id.schoole_content_fl, toFragment, tag); 
        } else {
            mft.show(toFragment);
        }
        toFragment.setUserVisibleHint(true);
        mFragmentCur = toFragment;

        // Allowing state loss lets a tab switch commit even after the host has saved its state, at
        // the cost that this transaction may not be restored.
        mft.commitAllowingStateLoss();
    }
	@Override
	public void onClick(View v) {
		// Only the first tab notifies the host, with atAction(1); the second tab just switches
		// children.
		switch (v.getId()) {
		case R.id.schoomeate_bt:
			showFragment("fragment1");
			atListener.atAction(1);
			break;
		case R.id.leanfriendcircel_bt:
			showFragment("fragment2");
			break;
		default:
			break;
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			atListener = (AtPrivateMsgListener) activity;
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPageEnd so Umeng pairs the start and end of the
		// visit.
		MobclickAgent.onPageStart("SchoolMateFragment-同学圈"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SchoolMateFragment-同学圈");
	}
}
