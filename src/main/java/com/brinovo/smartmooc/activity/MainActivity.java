/*
 * Hosts the main screen for one college: a side drawer, opened by dragging or by the menu icon,
 * lists that college's menus, which are loaded from the local menu table by college id, and
 * picking a menu shows its fragment in the content frame. Startup reads the college extras, binds
 * views and listeners, sizes the drawer, starts the update service, then initData loads the menus
 * and the stored user and selects the first or the requested menu. selectItem and
 * toggleActiveFragment share fragmentContainer and mFragmentCur, so each menu's fragment is built
 * once and then hidden or shown. Menus that need a user go through LoginActivity, and
 * onActivityResult re-selects the menu or reloads everything after a college switch.
 */
package com.brinovo.smartmooc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.AppConst;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.AtPrivateMsgListener;
import com.brinovo.smartmooc.activity.base.BaseWorkerFragmentActivity;
import com.brinovo.smartmooc.activity.base.TitleBarCallBack;
import com.brinovo.smartmooc.adapter.DrawerLeftAdapter;
import com.brinovo.smartmooc.adapter.FragmentListPagerAdapter;
import com.brinovo.smartmooc.db.impl.MenuDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.InviteRightBean;
import com.brinovo.smartmooc.entity.MenuInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.CollegeNoticeFragment;
import com.brinovo.smartmooc.fragment.CourseCenterFragment;
import com.brinovo.smartmooc.fragment.CoursePackageFragment;
import com.brinovo.smartmooc.fragment.MyCourseFavorFragment;
import com.brinovo.smartmooc.fragment.MyCourseFragment;
import com.brinovo.smartmooc.fragment.OffLineFragment;
import com.brinovo.smartmooc.fragment.SchoolMateFragment;
import com.brinovo.smartmooc.fragment.SettingFragment;
import com.brinovo.smartmooc.fragment.WaitPayFragment;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.GetInviteCodeRemote;
import com.brinovo.smartmooc.service.CheckUpdateService;
import com.brinovo.smartmooc.utils.CommonUtil;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.Shimmer;
import com.brinovo.smartmooc.utils.SmartPlayer;
import com.brinovo.smartmooc.utils.SwitchUtils;
import com.brinovo.smartmooc.view.DragLayout;
import com.brinovo.smartmooc.view.DragLayout.DragListener;
import com.brinovo.smartmooc.view.HackyViewPager;
import com.brinovo.smartmooc.view.PullBothListView;
import com.brinovo.smartmooc.view.ShimmerTextView;
import com.brinovo.smartmooc.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Its fragments call back into it through packupCategory, myCoursePagerChanged and atAction, and
 * it handles clicks on the header and title views itself.
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends BaseWorkerFragmentActivity implements
		TitleBarCallBack, OnClickListener,AtPrivateMsgListener {
	/**
	 * Also sent as the changecolleges extra when the college switcher is opened.
	 */
	public static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Request codes read in onActivityResult. The login started from the user photo passes the
	 * literal 0 and the login started from the drawer passes the literal 2; these match
	 * REQUESTCODELOGIN and REQUESTCODEMYCOURSE.
	 */
	private static final int REQUESTCODELOGIN = 0;
	private static final int REQUESTCODETOGGLECOLLEGE = 1;
	private static final int REQUESTCODEMYCOURSE = 2;
	/**
	 * Set from the launching intent or from the college-switch result. collegesThemeRes keeps only
	 * the name returned by STextUtils.getUrlName and is used as a folder under AppConst.dir_app
	 * for the header background.
	 */
	private String collegescid, collegesName, collegesTheme, collegesThemeRes, serverURL;
	private DragLayout dragLayout;
	/**
	 * Set by initData and cleared in onDestroy only while it still refers to this object.
	 */
	private static MainActivity activity = null;

	private CircleImageView userImageView;
	private DrawerLeftAdapter mDrawerLeftAdapter;
	/**
	 * Together with mCurrent_swith_position, holds the drawer row of the shown menu so that
	 * onResume can run selectItem again with the same pair.
	 */
	private int mCurrent_position;
	private int mCurrent_swith_position;
	private ListView mDrawerList;
	/**
	 * Drawer row saved when a login is required; reused after the login result to select that row.
	 */
	private int selectPosition = 0;
	/**
	 * Page index of the my-course pager, set by myCoursePagerChanged; for switch position 2,
	 * selectItem reads it to pick the slip type and the visible header buttons.
	 */
	private int pagePosition = 0;
	/**
	 * Code of the selected menu. SwitchUtils.getSelectItem maps it to the switch position that
	 * keys fragmentContainer.
	 */
	private String menuCode = "";
	private RelativeLayout rl_title;
	private LinearLayout change_layout;
	private ImageView iv_change_colleges,iv_bg,iv_icon,iv_search,main_pay_tv,iv_at;
	private View ll1_view;
	private TextView college_name_view,username_view;
	private ShimmerTextView main_title;
	private UserDaoImpl userDaoImpl;
	private UserInfo info;
	private MenuDaoImpl menuDaoImpl;
	private List<MenuInfo> modules;
	/**
	 * Fragments keyed by switch position. The map is cleared on a college switch and replaced in
	 * initData, so the new college gets new fragments.
	 */
	private Hashtable<Integer, Fragment> fragmentContainer;
	/**
	 * Fragment shown now; the next toggleActiveFragment hides it.
	 */
	private Fragment mFragmentCur = null;
	/**
	 * Right header button. Its tag is 1 while it reads edit and 2 while it reads cancel; the
	 * offline-cache click handler switches on this tag.
	 */
	public TextView main_right_tv;
	/**
	 * Last right-button text for each my-course page index, written after each toggle.
	 */
	public  HashMap<Integer, String> tableRightTv = new HashMap<Integer, String>();
	/**
	 * Set by the DragListener. While true, back and onKeyDown close the drawer before doing
	 * anything else.
	 */
	private boolean isOpen = false;
	/**
	 * User id, or "visitor", that names the player's local proxy folder.
	 */
	private String usid;
	
	/**
	 * Returns the instance stored by initData. If none is stored, a new object is made with
	 * the constructor rather than started by the system.
	 */
	public static MainActivity getInstance() {
		if (activity == null) {
			activity = new MainActivity();
		}
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: getIntentData fills collegesTheme before initView passes it to setBg,
		// and initView binds the views that initEvents, initDragLayout and initData then use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getIntentData();
		initView();
		initEvents();
		initDragLayout();
		checkUpdate();
		initData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the invite flags are refreshed each time the activity becomes
		// visible.
		initInviteCodeRight();
	}
	
	/**
	 * Queries the invite permissions on a background thread and writes the three static AppContext
	 * flags. A result whose data is not an InviteRightBean sets all three to false.
	 */
	private void initInviteCodeRight() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetInviteCodeRemote remote = new GetInviteCodeRemote(MainActivity.this);
				ResultDesc rd = remote.queryRight();
				if (rd.getData() instanceof InviteRightBean) {
					AppContext.sAllowInviteRight = ((InviteRightBean) rd.getData()).isAllowInvite();
					AppContext.sRequiredCode = ((InviteRightBean) rd.getData()).isRequiredCode();
					AppContext.sVisibleCode = ((InviteRightBean) rd.getData()).isVisibleCode();
				} else {
					AppContext.sAllowInviteRight = false;
					AppContext.sRequiredCode = false;
					AppContext.sVisibleCode = false;
				}
			}
		}).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that getIntent returns it. The setup steps then run again on
		// the existing views; initView and checkUpdate are not repeated.
		setIntent(intent);
		getIntentData();
		initEvents();
		initDragLayout();
		initData();
		super.onNewIntent(intent);
	}

	private void getIntentData() {
		// Copies the college extras into fields. AppContext.SERVER_HOST is set before the null
		// check, so the global host changes even when the method then throws for a missing
		// collegescid.
		collegescid = getIntent().getStringExtra("collegescid");
		collegesName = getIntent().getStringExtra("collegesname");
		collegesThemeRes = getIntent().getStringExtra("collegesthemeres");
		collegesTheme = getIntent().getStringExtra("collegestheme");
		serverURL = getIntent().getStringExtra("serverURL");
		LogUtil.w(TAG, "serverURL:"+serverURL);
		AppContext.SERVER_HOST=serverURL;
		if(!TextUtils.isEmpty(collegesThemeRes)){
			collegesThemeRes = STextUtils.getUrlName(collegesThemeRes);
		}
		if (collegescid == null) {
			throw new NullPointerException("collegescid is null .");
		}
	}

	private void initView() {
		userDaoImpl = new UserDaoImpl(MainActivity.this);
		menuDaoImpl = new MenuDaoImpl(MainActivity.this);
		main_title = (ShimmerTextView)findViewById(R.id.main_title);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		change_layout = (LinearLayout)findViewById(R.id.change_layout);
		dragLayout = (DragLayout) findViewById(R.id.dl);
		username_view = (TextView)findViewById(R.id.tv_container_username);
		college_name_view = (TextView)findViewById(R.id.tv_container_college_name);
		iv_change_colleges = (ImageView)findViewById(R.id.iv_container_change_colleges);
		ll1_view = findViewById(R.id.ll1);
		iv_bg = (ImageView)findViewById(R.id.iv_bg);
		iv_icon = (ImageView)findViewById(R.id.iv_icon);
		userImageView = (CircleImageView) findViewById(R.id.iv_container_userphoto);
		// White border, 4 wide, around the round user photo.
		userImageView.setBorderColor(getResources().getColor(R.color.common_white));
		userImageView.setBorderWidth(4);
		iv_search = (ImageView)findViewById(R.id.iv_search);
		
		main_right_tv = (TextView)findViewById(R.id.main_right_tv);
		main_right_tv.setText(getResources().getString(R.string.edit));
		main_pay_tv = (ImageView)findViewById(R.id.main_pay_tv);
		// Tag 1 marks the edit state, matching the edit text.
		main_right_tv.setTag(1);
		
		Shimmer shimmer = new Shimmer();
		shimmer.start(main_title);
		// Colors the title bar from the college theme read in getIntentData.
		SetBackgroundUtil.setBg(this, rl_title,collegesTheme);
		
		iv_at = (ImageView)findViewById(R.id.iv_at);

		
	}
	
	private void initDragLayout() {
		RelativeLayout.LayoutParams menuLayoutParams = (RelativeLayout.LayoutParams) ll1_view
				.getLayoutParams();
		// The menu panel takes three quarters of the screen width. The division runs first, so a
		// width of 1080 gives 1080 / 4 * 3 = 810.
		menuLayoutParams.width = CommonUtil.getWidth(this) / 4 * 3;
		ll1_view.setLayoutParams(menuLayoutParams);

		dragLayout.setDragListener(new DragListener() {

			@Override
			public void onOpen() {
				isOpen = true;
			}

			@Override
			public void onDrag(float percent) {
			}

			@Override
			public void onClose() {
				// When the drawer closes while no network is available, the menu icon shakes.
				isOpen = false;
				if(!NetWorkUtil.isNetworkAvailable(MainActivity.this)){
					shake();
				}
			}
		});
	}
	
	private void checkUpdate() {
		Intent service = new Intent(this, CheckUpdateService.class);
		startService(service);
	}

	/**
	 * Rebuilds state for the current collegescid: a new fragment map, the menu list, the stored
	 * user, the player proxy folder and the drawer adapter, then selects a menu. The menu list
	 * needs at least one entry, because modules.get(0) is read.
	 */
	private void initData() {
		initGeTuiPush();
		fragmentContainer = new Hashtable<Integer, Fragment>();
		modules = menuDaoImpl.findByConditionReconStruct(
				new String[] { collegescid }, "menu_cid");
		if(!TextUtils.isEmpty(collegescid)){
			initUserLoginInfo();
		}
		
		if (info != null) {
			// An empty uid and a missing user both give the folder name visitor.
			usid = TextUtils.isEmpty(info.getUid()) ? "visitor" : info.getUid();
		} else {
			usid = "visitor";
		}
		SmartPlayer.getInstance().initLocalProxy(AppConst.dir_app+"/"+usid);
		
		MenuInfo menuInfo = modules.get(0);
		menuCode = menuInfo.getMenuCode();
		mDrawerLeftAdapter = new DrawerLeftAdapter(this, modules);
		mDrawerList.setAdapter(mDrawerLeftAdapter);
		// This object becomes the instance that getInstance returns.
		activity = MainActivity.this;
		mDrawerLeftAdapter.toggleSelectItem(0);
		college_name_view.setText(collegesName);

		// Switch position of the first menu, used when the intent names no menu.
		int switch_position = SwitchUtils
				.getSelectItem(menuCode);
		// A menu_code extra selects that menu at the drawer index given by swith_position. An
		// missing or empty code selects the first menu at drawer item 0.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("menu_code"))) {
			menuCode = getIntent().getStringExtra("menu_code");
			int indextPosition = 	getIntent().getIntExtra("swith_position", 0);
			if (menuCode != null && !"".equals(menuCode)) {
				mCurrent_swith_position = SwitchUtils
						.getSelectItem(menuCode);
				mCurrent_position = indextPosition;
				selectItem(
						SwitchUtils
						.getSelectItem(menuCode),  indextPosition);
			}
		} else {
			mCurrent_swith_position = switch_position;
			mCurrent_position = 0;
			selectItem(switch_position, 0);
		}
	}
	
	private void shake(){
		iv_icon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}
	
  /*通知初始化WaitPayFragment*/
	private void broadCastInitWaitPayFragment(){
			// Broadcasts the WaitPayFragment action and puts edit back on the right button.
			Intent intent = new Intent("com.brinovo.smartmooc.fragment.WaitPayFragment");
			main_right_tv.setText(getResources().getString(R.string.edit));
			sendBroadcast(intent);
	}
	
	/**
	 * Shows the fragment for a switch position and updates the header. swith_position picks the
	 * fragment and the buttons; position is the drawer row whose MenuInfo supplies the title. A
	 * cached fragment is reused, otherwise the matching case builds one. Cases exist for positions
	 * 1 to 7.
	 */
	private void selectItem(int swith_position, final int position) {
		main_right_tv.setText(getResources().getString(R.string.edit));
		main_right_tv.setTag(1);
		broadCastInitWaitPayFragment();
		// Stays 0 except for the course center; 0 hides the search icon and the title arrow.
		int titleResId = 0;
		Bundle args = new Bundle();
		Fragment baseFragment = fragmentContainer.get(swith_position);
		// 0 for every menu except my course. There, page 0 gives 1 and any other page gives 2; the
		// value goes to dragLayout.setSlipType.
		int slipType = 0;
		main_right_tv.setVisibility(View.GONE);
		iv_at.setVisibility(View.GONE);
		iv_at.setClickable(false);
		// For my course, page 2 shows the pay and edit buttons and page 3 shows only edit. For
		// example, pagePosition 3 gives slipType 2 and a visible edit button.
		if(swith_position==2){
			if(pagePosition==0){
				slipType=1;
			}else{
				slipType=2;
			}
			if(pagePosition==2){
				main_pay_tv.setVisibility(View.VISIBLE);
				main_right_tv.setVisibility(View.VISIBLE);
			}else if(pagePosition==3){
				main_right_tv.setVisibility(View.VISIBLE);
			}else{
				main_pay_tv.setVisibility(View.GONE);
				main_right_tv.setVisibility(View.GONE);
			}
		}else{
			main_pay_tv.setVisibility(View.GONE);
		}
		

		switch (swith_position) {
		case 1:
			if (baseFragment == null) {
				baseFragment = new CourseCenterFragment(serverURL);
			}
			titleResId = R.drawable.course_selected;
			break;
		case 2:
			if (baseFragment == null) {
				baseFragment = new MyCourseFragment(collegesTheme,serverURL,info.getUid());
			}
			break;
		case 3:
			if (baseFragment == null) {
				baseFragment = new OffLineFragment();
				// Only new fragments receive the warning argument, which holds the current menu
				// code.
				args.putString("warning", menuCode);
				baseFragment.setArguments(args);
			}
			// The offline menu always shows the edit button, even when its fragment is cached.
			main_right_tv.setVisibility(View.VISIBLE);
			break;
		case 4:
			if (baseFragment == null) {
				baseFragment = CollegeNoticeFragment
						.newInstance(collegesTheme);
				args.putString("warning", menuCode);
				baseFragment.setArguments(args);
			}
			break;
		case 5:
			if (baseFragment == null) {
				baseFragment = new SchoolMateFragment();
				baseFragment.setArguments(args);
			}
			break;
		case 6:
			if (baseFragment == null) {
				baseFragment = new SettingFragment();
				args.putString("warning", menuCode);
				baseFragment.setArguments(args);
			}
			break;
		case 7:
			if (baseFragment == null) {
				baseFragment = new CoursePackageFragment(serverURL);
			}
			break;
		}
		// Caches the fragment so the next selection of this position reuses it.
		fragmentContainer.put(swith_position, baseFragment);
		dragLayout.setSlipType(slipType);
		setCourseCenterTitleImg(titleResId);
		mDrawerList.setItemChecked(position, true);
		MenuInfo menu = (MenuInfo) mDrawerList.getItemAtPosition(position);
		main_title.setText(menu.getMenuName());
		// Closes the drawer after each selection.
		dragLayout.close();
		
		if (baseFragment != null) {
			toggleActiveFragment(baseFragment, null);
		}
	}

	/**
	 * A resId of 0 clears the title drawable and hides search. Any other id is drawn right of the
	 * title at its minimum size and search is shown. setBounds is needed because
	 * setCompoundDrawables does not size the drawable.
	 */
	private void setCourseCenterTitleImg(int resId) {
		if (resId == 0) {
			main_title.setCompoundDrawables(null, null, null, null);
			iv_search.setVisibility(View.GONE);
		} else {
			iv_search.setVisibility(View.VISIBLE);
			Drawable categoryArrow = getResources().getDrawable(resId);
			categoryArrow.setBounds(0, 0,
					categoryArrow.getMinimumWidth(),
					categoryArrow.getMinimumHeight());
			main_title.setCompoundDrawables(null, null, categoryArrow,
					null);
		}
	}

	/**
	 * Hides the current fragment and shows the given one, adding it to content_frame the first
	 * time, with the tag only when it is non-empty. commitAllowingStateLoss lets this run from
	 * onResume and result callbacks after state is saved, but the change may be lost on a restore.
	 */
	private void toggleActiveFragment(Fragment fragment, String tag) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (mFragmentCur != null) {
			fragmentTransaction.hide(mFragmentCur);
		}

		if (fragment.isAdded()) {
			fragmentTransaction.show(fragment);
		} else {
			if(!TextUtils.isEmpty(tag)){
				fragmentTransaction.add(R.id.content_frame, fragment,tag);
			}else{
				fragmentTransaction.add(R.id.content_frame, fragment);
			}
		}
		mFragmentCur = fragment;
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void packupCategory() {
		// Puts the course-center arrow back on the title.
		setCourseCenterTitleImg(R.drawable.course_selected);
	}

	@Override
	public void myCoursePagerChanged(int index) {
		pagePosition = index;
		dragLayout.setSlipType(2);
		main_right_tv.setVisibility(View.GONE);
		main_pay_tv.setVisibility(View.GONE);
		switch (index) {
		case 0:
			dragLayout.setSlipType(1);
			main_right_tv.setVisibility(View.GONE);
			main_pay_tv.setVisibility(View.GONE);
			break;
		case 1:
			break;
		case 2:
			main_right_tv.setVisibility(View.VISIBLE);
			main_pay_tv.setVisibility(View.VISIBLE);
			main_right_tv.setText(getResources().getString(R.string.edit));
			break;
		case 3:
			main_right_tv.setVisibility(View.VISIBLE);
			break;
		}

		// For my course, resets the right button to edit and tells the fragment to hide the edit
		// controls on every page but 2. The text was just set to edit, so page 2 reaches
		// showIsVisiable(8), the View.GONE value.
		if ("UserCourse".equals(menuCode)) {
			Fragment f = fragmentContainer.get(SwitchUtils
					.getSelectItem(menuCode));
			if (f instanceof MyCourseFragment) {
				MyCourseFragment fragment = (MyCourseFragment) f;
				String s = tableRightTv.get(pagePosition);
				main_right_tv.setText(getResources().getString(R.string.edit));
				main_right_tv.setTag(1);
				if (pagePosition!=2) {
					fragment.showEditGone();
				}else {
					if (main_right_tv.getText().toString()
							.equalsIgnoreCase(getResources().getString(R.string.titlebar_cancel))) {
						fragment.showIsVisiable(0);
					}else if (main_right_tv.getText().toString().equalsIgnoreCase(getResources().getString(R.string.edit))) {
						fragment.showIsVisiable(8);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back order: close an open drawer; otherwise leave a non-first menu for the first one;
		// otherwise, on the course center, close its category panel; otherwise use the default
		// back.
		MenuInfo menuInfo = modules.get(0);
		String menuCodeFirst = menuInfo.getMenuCode();
		if(isOpen){
			dragLayout.close();
		}else{
			if (!menuCodeFirst.equals(menuCode)) {
				menuCode = menuCodeFirst;
				mDrawerLeftAdapter.toggleSelectItem(0);
				int switch_position = SwitchUtils
						.getSelectItem(menuCodeFirst);
				mCurrent_swith_position = switch_position;
				mCurrent_position = 0;
				selectItem(switch_position, 0);
			}else if ("CourseCenter".equals(menuCode)) {
				if(!closeCourseCategory()) {
						super.onBackPressed();
				}
			}else {
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Returns true only when the cached fragment for the current menu is a CourseCenterFragment
	 * and its closeGategory reports that it closed. Back handlers use the result to consume the
	 * key.
	 */
	private boolean closeCourseCategory(){
		boolean isClosed = false;
		Fragment f = fragmentContainer.get(SwitchUtils
				.getSelectItem(menuCode));
		if (f instanceof CourseCenterFragment) {
			CourseCenterFragment fragment = (CourseCenterFragment) f;
			isClosed = fragment.closeGategory();
		}
		
		return isClosed;
	}

	private void initUserLoginInfo() {
		// Shows the stored user of this college, with uName or else the login name plus the
		// avatar, and publishes it as AppContext.mUserInfo. With no user, shows the not-logged-in
		// label and the default avatar.
		info = userDaoImpl
				.findByCondition(new String[] { collegescid }, "college_id");
		if (info != null) {
			if(info.getuName()!=null && !"".equals(info.getuName())){
				username_view.setText(info.getuName());
			}else{
				username_view.setText(info.getLoginName());
			}
			loadUserImagView(info.getAvatar(), userImageView);
			AppContext.mUserInfo = null;
			AppContext.mUserInfo = info;
		} else {
			username_view.setText(R.string.user_unLogin);
			loadUserImagView(null, userImageView);
		}
		// Uses 1.jpg from the theme folder as the header background when that file exists.
		File file = new File(AppConst.dir_app + File.separator+collegesThemeRes, "1.jpg");
		if(file!=null && file.exists()){
			iv_bg.setBackgroundDrawable(Drawable.createFromPath(new File(AppConst.dir_app + File.separator+collegesThemeRes, "1.jpg").getAbsolutePath()));
		}
	}


	private void initEvents() {
		// Header views send their clicks to onClick, drawer rows go to DrawerItemClickListener,
		// and the menu icon opens the drawer.
		userImageView.setOnClickListener(this);
		main_pay_tv.setOnClickListener(this);
		main_title.setOnClickListener(this);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		iv_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dragLayout.open();
			}
		});
		iv_search.setOnClickListener(this);
				
		change_layout.setOnClickListener(this);
		main_right_tv.setOnClickListener(this);
	}

	/**
	 * Switch positions 2, 5 and 6 need a logged-in user. Without one, the row is saved and
	 * LoginActivity opens with request code 2, and the selection happens in onActivityResult.
	 * menuCode is set before this check, so the result handler selects the clicked menu.
	 */
	private class DrawerItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			MenuInfo menu = (MenuInfo)parent.getItemAtPosition(position);
			if (menu != null) {
				menuCode = menu.getMenuCode();
				int switch_position = SwitchUtils.getSelectItem(menuCode);
				if ((switch_position == 2 || switch_position == 5 || switch_position == 6)
						&& info == null) {
					selectPosition = position;
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					intent.putExtra("collegesthemeres", collegesThemeRes);
					intent.putExtra("collegescid", collegescid);
					intent.putExtra("menu_code", menuCode);
					intent.putExtra("swith_position", selectPosition);
					startActivityForResult(intent, 2);
				} else {
					// With a user, or for an open menu, the row is highlighted and selected at
					// once.
					mDrawerLeftAdapter.toggleSelectItem(position);
					mCurrent_swith_position = switch_position;
					mCurrent_position = position;
					selectItem(switch_position, position);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_layout:
			// Opens the college switcher, whose result is handled in onActivityResult.
			startActivity();
			break;
		case R.id.iv_container_userphoto:
			// With a user, opens the user details; without one, opens LoginActivity with request
			// code 0.
			if (info != null) {

				Intent goUserInfo = new Intent(this, UserDetailActivity.class);
				goUserInfo.putExtra("userinfo", (Serializable) info);
				super.startActivity(goUserInfo);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("collegesthemeres", collegesThemeRes);
				intent.putExtra("collegescid", collegescid);
				intent.putExtra("menu_code", menuCode);
				intent.putExtra("swith_position", selectPosition);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.main_title:
			 // In the course center, a title tap toggles the category panel and restores the
			 // arrow.
			 if("CourseCenter".equals(menuCode)){
				Fragment f = fragmentContainer.get(SwitchUtils
						.getSelectItem(menuCode));
				if (f instanceof CourseCenterFragment) {
					CourseCenterFragment fragment = (CourseCenterFragment) f;
					fragment.gategorySwitcher();
					setCourseCenterTitleImg(R.drawable.course_selected);
				}
			}
			break;
		case R.id.main_right_tv:
			// Tag 1 turns edit on, but only when editFuc returns true; tag 2 cancels editing and
			// goes back to tag 1.
			if ("OfflineCache".equals(menuCode)) {
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				// Only the visible OffLineFragment in the fragment manager gets the toggle.
				for (Fragment f : fragments) {
					if (f instanceof OffLineFragment && f == mFragmentCur) {
						OffLineFragment fragment = (OffLineFragment) f;
						int tag = (Integer) main_right_tv.getTag();
						switch (tag) {
						case 1:
							if(fragment.editFuc()){
								main_right_tv.setText(getResources().getString(R.string.titlebar_cancel));
								main_right_tv.setTag(2);
							}
							break;

						case 2:
							fragment.editCancel();
							main_right_tv.setText(getResources().getString(R.string.edit));
							main_right_tv.setTag(1);
							break;
						default:
							break;
						}
					}
				}
			} else if ("UserCourse".equals(menuCode)) {
				// For my course, an edit tap on a favorites or pay page whose list has no rows is
				// ignored. Row count is getCount minus the header and footer views, so a list with
				// 3 entries, 1 header and 1 footer gives 3 - 1 - 1 = 1.
				Fragment f = fragmentContainer.get(SwitchUtils
						.getSelectItem(menuCode));
				if (f instanceof MyCourseFragment) {
					View viewpage = f.getView().findViewById(R.id.viewpager);
					
					// Ignore the click when the current list has no items
					if (main_right_tv.getText().equals(getResources().getString(
							R.string.edit))
							&& viewpage instanceof HackyViewPager) {
						PagerAdapter listPagerAdapter = ((HackyViewPager) viewpage).getAdapter();
						if(listPagerAdapter instanceof FragmentListPagerAdapter){
							Fragment fragment = ((FragmentListPagerAdapter) listPagerAdapter).getItem(pagePosition);
							int count = 0;
							if(fragment instanceof MyCourseFavorFragment){
								PullBothListView pblv_course = (PullBothListView) ((MyCourseFavorFragment)fragment).getView().findViewById(R.id.pblv_course_list);
								ListView listview = pblv_course.getListView();
								count = listview.getCount() -listview.getHeaderViewsCount() - listview.getFooterViewsCount();
							}else if(fragment instanceof WaitPayFragment){
								ListView listview = ((WaitPayFragment)fragment).getListView();
								count = listview.getCount() -listview.getHeaderViewsCount() - listview.getFooterViewsCount();
							}
							
							if(count <= 0){
								break;
							}
						}
					}
					// Switches the text between edit and cancel, then hands the toggle to the
					// page: 3 edits favorites and 2 edits the pay list. On other pages only the
					// text changes.
					MyCourseFragment fragment = (MyCourseFragment) f;
					String text = main_right_tv.getText().toString();
					main_right_tv.setText(text.equals(getResources().getString(
							R.string.edit)) ? getResources().getString(
							R.string.titlebar_cancel)
							: getResources().getString(R.string.edit));

					if (pagePosition == 3) {
						fragment.editFavorites();
					} else if (pagePosition == 2) {
						fragment.editPayFragment();
					}
					
					tableRightTv.put(pagePosition, main_right_tv.getText().toString());
				}
			}
			
			break;
		case R.id.main_pay_tv:
			// On my-course page 2, loads the courses stored in the local database for the current
			// user id, or an empty id when no user is set. A non-empty list opens
			// SquareAccountsActivity; a DbException is only printed.
			if ("UserCourse".equals(menuCode)) {
				Fragment f = fragmentContainer.get(SwitchUtils
						.getSelectItem(menuCode));
				if (f instanceof MyCourseFragment) {
					if (pagePosition == 2) {
						try {
							String userID = "";
							if(AppContext.mUserInfo!=null){
								userID=AppContext.mUserInfo.getUid();
								LogUtil.v(TAG, "userID:"+userID);
							}
							List<CourseBean> lt = AppContext.db.findAll(Selector.from(CourseBean.class).where("userID","=",userID));
							if(lt!=null && lt.size()!=0){
								startActivityCourse(lt);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						
					}
				}
			} 
			break;
		case R.id.iv_search:
			// In the course center, closes the category panel and then opens the search screen
			// with the server URL.
			if ("CourseCenter".equals(menuCode)) {
				closeCourseCategory();
				Intent courseSearchIntent = new Intent(MainActivity.getInstance(), CourseCenterSearchActivity.class);
				courseSearchIntent.putExtra("serverURL",serverURL);
				super.startActivity(courseSearchIntent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens ToggleCollegeAcitivity for the college-switch request code, with isback set to true.
	 */
	private void startActivity() {
		Intent intent_college = new Intent(this,
				ToggleCollegeAcitivity.class);
		intent_college.putExtra("changecolleges", TAG);
		intent_college.putExtra("isback", true);
		startActivityForResult(intent_college,
				MainActivity.REQUESTCODETOGGLECOLLEGE);
	}
	
	private void startActivityCourse(List<CourseBean> list_course) {
		Intent intent_college = new Intent(this,
				SquareAccountsActivity.class);
		// The cast requires the list to be an ArrayList. The theme, server and user are passed
		// along with the courses.
		intent_college.putParcelableArrayListExtra("coursebean", (ArrayList<CourseBean>) list_course);
		intent_college.putExtra("collegestheme", collegesTheme);
		intent_college.putExtra("serverURL", serverURL);
		intent_college.putExtra("user", (Parcelable) info);
		super.startActivity(intent_college);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each request code checks its own result: a login updates the user, a college switch
		// reloads everything, and a drawer login selects the saved row.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUESTCODELOGIN:
			showUserInfo(resultCode, data);
			break;
		case REQUESTCODETOGGLECOLLEGE:
			// Clears the cached fragments and takes the new college fields from the result. The
			// result becomes the current intent, so initData reads its menu_code and
			// swith_position extras.
			if (resultCode == RESULT_OK && data != null) {
				if (fragmentContainer != null) {
					fragmentContainer.clear();
				}
				collegescid = data.getExtras().getString("collegescid");
				collegesName = data.getExtras().getString("collegesname");
				collegesThemeRes = data.getExtras().getString(
						"collegesthemeres");
				collegesTheme = data.getExtras().getString(
						"collegestheme");
				serverURL = data.getExtras().getString("serverURL");
				collegesThemeRes = STextUtils.getUrlName(collegesThemeRes);
				SetBackgroundUtil.setBg(this, rl_title,collegesTheme);
				initUserLoginInfo();
				setIntent(data);
				initData();
			}
			break;
		case REQUESTCODEMYCOURSE:
			// After a drawer-started login, highlights and selects the saved row using the
			// menuCode that was set on the click.
			if (resultCode == RESULT_OK && data != null) {
				mDrawerLeftAdapter.toggleSelectItem(selectPosition);
				showUserInfo(resultCode, data);				
				mCurrent_swith_position = SwitchUtils
						.getSelectItem(menuCode);
				mCurrent_position = selectPosition;
				selectItem(
						SwitchUtils.getSelectItem(menuCode), selectPosition);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * On RESULT_OK, loads the user by the collegescid in the result extras and refreshes the name
	 * and avatar.
	 */
	private void showUserInfo(int resultCode, Intent data){
		if (resultCode == RESULT_OK && data != null) {
			String data_url = data.getExtras().getString("collegescid");
			info = userDaoImpl.findByCondition(new String[] { data_url },"college_id");
			String userAvatar = info.getAvatar();
			if(info.getuName()!=null && !"".equals(info.getuName())){
				username_view.setText(info.getuName());
			}else{
				username_view.setText(info.getLoginName());
			}
			loadUserImagView(userAvatar, userImageView);
		}
	}
	
	
	@Override
	public void atAction(int flag) {
		switch(flag){
			case 2:
				iv_at.setVisibility(View.VISIBLE);
				iv_at.setClickable(true);
				iv_at.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent goWrite = new Intent(MainActivity.this, WritePirvateMsgActivity.class);
						startActivity(goWrite);
					}
				});
				break;
				default:
				iv_at.setVisibility(View.GONE);
				iv_at.setClickable(false);
		}
	}
	
	private void initGeTuiPush(){
		// Starts the push SDK with the application context; initData calls this every time it
		// runs.
		PushManager.getInstance().initialize(this.getApplicationContext());
	}
	
	public DragLayout getDragLayout(){
		return dragLayout;
	}
	
	/**
	 * While the cached fragment for the current menu is a CourseCenterFragment, back first closes
	 * an open drawer or category; otherwise every key, not only back, opens the exit dialog and is
	 * consumed by returning true. Other menus use the
	 * default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the course-center branch reaches this; the exit dialog has been shown by then.
		boolean result = true;
		Fragment f = fragmentContainer.get(SwitchUtils
				.getSelectItem(menuCode));
		if (f instanceof CourseCenterFragment) {
			if (keyCode == KeyEvent.KEYCODE_BACK && isOpen) {
				dragLayout.close();
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK && closeCourseCategory()) {
				return true;
			}
			LogUtil.i(TAG, "onKeyDown");
			Dialog alertDialog = new AlertDialog.Builder(this)   
			.setTitle(getResources().getString(R.string.notice))   
			.setMessage(getResources().getString(R.string.confirmexit))  
			.setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface arg0, int arg1) {  
				// Reports the process end to analytics before System.exit stops the process.
				MobclickAgent.onKillProcess(MainActivity.this);
				System.exit(0);  
			}  
			})   
			.setNegativeButton(R.string.titlebar_cancel, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			} 
			}).create();
			//显示此对话框   
			alertDialog.show(); 
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return result;
	}
	

	@Override
	protected void onResume() {
		// Runs selectItem again with the saved pair on every resume, which resets the header
		// buttons and shows the menu's fragment again.
		super.onResume();
		MobclickAgent.onResume(this);  
		selectItem(mCurrent_swith_position, mCurrent_position);	
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static instance only when it is this object, so a newer instance stays in
		// place.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause, paired with onResume.
		MobclickAgent.onPause(this);
	}	
}
