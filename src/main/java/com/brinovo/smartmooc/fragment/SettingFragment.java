/*
 * Shows the logged-in user's profile (avatar, display name, college and gender) from
 * AppContext.mUserInfo and the local college table, and makes each row a link to another screen.
 * onCreateView binds views and fills them once; onClick launches the activity for the tapped row.
 * The orders screen opens only when a token and uid are present. Logout asks for confirmation,
 * deletes the user's local row and clears the cached user; when exactly one row was deleted it
 * also clears the cached login id, refreshes the course center and relaunches MainActivity for the
 * cached college. onStart shows or hides the invite-code row from two AppContext flags.
 */
package com.brinovo.smartmooc.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.AlterPSWActivity;
import com.brinovo.smartmooc.activity.CheckScoreActivity;
import com.brinovo.smartmooc.activity.MainActivity;
import com.brinovo.smartmooc.activity.MyInviteCodeActivity;
import com.brinovo.smartmooc.activity.MyOrderActivity;
import com.brinovo.smartmooc.activity.SettingActivity;
import com.brinovo.smartmooc.activity.UserDetailActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.ImageUtils;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class SettingFragment extends BaseFragment  implements View.OnClickListener{

	private RelativeLayout userinfo_bg_iv;
	private RelativeLayout 	userinfo_logout_rl,userinfo_name_rl,userinfo_alter_rl,userinfo_exam_rl,userinfo_gender_rl,userinfo_college_rl,invite_code_rl;
	private ImageView userinfo_head_iv;
	private TextView userinfo_name_tv,usserinfo_name_text,usserinfo_college_text,usserinfo_gender_text;

	private Context mContext;
	private String TAG = "SettingFragment";
	private UserInfo mUserInfo ;
	private ImageLoader imgLoader;
	protected DisplayImageOptions options;
	private String themeRes,collegeId;
	private Intent lastIntent;
	private BitmapUtils bitmapUtils = null;
	private CollegesInfo collegeInfo;
	private CollegesDaoImpl colleagesDao;
	private UserDaoImpl userDaoImpl;
	public static SettingFragment newInstance() {
		SettingFragment f = new SettingFragment();
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_userinfo, container, false);
		// A base context, not the activity, so intents started through mContext below carry
		// FLAG_ACTIVITY_NEW_TASK.
		mContext = getActivity().getBaseContext();
		imgLoader = ImageLoader.getInstance();
		// Options built around the person_icon drawable; every avatar load in loadUserImagView
		// uses them.
		options = ImageLoaderPartner.getOptions(R.drawable.person_icon);
		bitmapUtils = new BitmapUtils(mContext);
		
		userinfo_bg_iv = (RelativeLayout) view.findViewById(R.id.userinfo_bg_iv);
		userinfo_name_rl = (RelativeLayout) view.findViewById(R.id.userinfo_name_rl);
		userinfo_gender_rl = (RelativeLayout) view.findViewById(R.id.userinfo_gender_rl);
		userinfo_college_rl = (RelativeLayout) view.findViewById(R.id.userinfo_college_rl);
		userinfo_alter_rl = (RelativeLayout) view.findViewById(R.id.userinfo_alter_rl);
		invite_code_rl = (RelativeLayout)view.findViewById(R.id.invite_code_rl);
		userinfo_name_rl.setOnClickListener(this);
		userinfo_gender_rl.setOnClickListener(this);
		userinfo_college_rl.setOnClickListener(this);
		
		userinfo_alter_rl.setOnClickListener(this);
		invite_code_rl.setOnClickListener(this);
		userinfo_head_iv = (ImageView) view.findViewById(R.id.userinfo_head_iv);
		userinfo_name_tv = (TextView) view.findViewById(R.id.userinfo_name_tv);
		usserinfo_name_text = (TextView) view.findViewById(R.id.usserinfo_name_text);
		usserinfo_college_text = (TextView) view.findViewById(R.id.usserinfo_college_text);
		usserinfo_gender_text = (TextView) view.findViewById(R.id.usserinfo_gender_text);
		
		// Shared cached user; when it is null, the name, college and gender texts keep their
		// layout defaults.
		mUserInfo = AppContext.mUserInfo;
		if (mUserInfo != null) {// 保存在缓存中的用户信息对象
			loadUserImagView(mUserInfo.getAvatar(), userinfo_head_iv);// 加载用户头像
			
			String uname =  mUserInfo.getuName();
			// The display name falls back to the login name when uName is null or empty; for
			// example, uName "" shows getLoginName().
			if (uname != null && !"".equals(uname)) {
				userinfo_name_tv.setText(uname);
			}else {
				userinfo_name_tv.setText(mUserInfo.getLoginName());
			}
			String collegesId= mUserInfo.getCollegesId();
			colleagesDao = new CollegesDaoImpl(mContext);
			 // Looks up the college row whose "college_id" matches the user's; the same
			 // collegeInfo later supplies the theme and URI for the orders screen in onClick.
			 collegeInfo = colleagesDao.findByCondition(new String[]{collegesId}, "college_id");
	
			usserinfo_college_text.setText(collegeInfo.getName());
			
		}
		if (mUserInfo != null && mUserInfo.getSex()!=null) {
			String gender =mUserInfo.getSex();
			// Mapping: "male" and "female" get their own strings, and any other non-null value
			// also shows the male string; a null sex leaves the text unchanged.
			if ("male".equals(gender)) {
				usserinfo_gender_text.setText(getResources().getString(R.string.male));

			}else if ("female".equals(gender)) {
				usserinfo_gender_text.setText(getResources().getString(R.string.female));
			}else {
				usserinfo_gender_text.setText(getResources().getString(R.string.male));
			}
		}
		userDaoImpl = new UserDaoImpl(mContext);
		userinfo_logout_rl = (RelativeLayout) view.findViewById(R.id.userinfo_logout_rl);
		userinfo_logout_rl.setOnClickListener(this);
		userinfo_exam_rl = (RelativeLayout) view.findViewById(R.id.userinfo_exam_rl);
		userinfo_exam_rl.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_name_rl:
			Intent goDetail = new Intent(mContext, UserDetailActivity.class);
			goDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(goDetail);
			break;
		case R.id.userinfo_gender_rl:
			Intent goAlter = new Intent(mContext, AlterPSWActivity.class);
			goAlter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// userUid is attached only when a user is cached; otherwise AlterPSWActivity starts
			// without it.
			if ( mUserInfo != null) {
				goAlter.putExtra("userUid", mUserInfo.getUid());
			}
			mContext.startActivity(goAlter);
			break;
		case R.id.userinfo_exam_rl:
			Intent goExam = new Intent(mContext, CheckScoreActivity.class);
			goExam.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(goExam);
			break;
		case R.id.userinfo_college_rl:
			// A tap does nothing unless a user is cached with a non-empty token and uid; the
			// extras combine that user with the college loaded in onCreateView.
			if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getNewvToken()) && !TextUtils.isEmpty(mUserInfo.getUid())) {
				
				Intent intent = new Intent(mContext, MyOrderActivity.class);
				intent.putExtra("collegestheme", collegeInfo.getTheme());
				intent.putExtra("userid", mUserInfo.getUid());
				intent.putExtra("serverURL",collegeInfo.getUri());
				intent.putExtra("order_token",mUserInfo.getNewvToken());
				// Started through the fragment, which uses the activity's context, so no NEW_TASK
				// flag is needed here.
				startActivity(intent);
			}
			
			break;
		case R.id.invite_code_rl:
			Intent inviteCode = new Intent(getActivity(), MyInviteCodeActivity.class);
			startActivity(inviteCode);
			break;
		case R.id.userinfo_alter_rl:
			Intent goSetting = new Intent(mContext, SettingActivity.class);
			goSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(goSetting);
			break;
		case R.id.userinfo_logout_rl:
			
			Dialog alertDialog = new AlertDialog.Builder(getActivity()).
					setTitle(getResources().getString(R.string.notice)).
					setMessage(getResources().getString(R.string.logoutcomfirm)).
					setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										// logoutFunc returns the number of deleted rows; only
										// exactly 1 runs the follow-up steps, though the cached
										// user has already been cleared in either case.
										int i = logoutFunc();
										LogUtil.w(TAG, "用户注销后的返回值：" + i);
										if (1 == i) {
											SmartMoocCache.delLoginId(getActivity());
											AppContext.notifyRefreshCourseCenter();
											// Calls the private no-argument startActivity below,
											// not Fragment.startActivity(Intent).
											startActivity();
											
										}
									}}).
					setNegativeButton(R.string.titlebar_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										}
								}).create();
			alertDialog.show();
			
			break;
			
		default:
			break;
		}
	}
	/**
	 * Relaunches MainActivity for the college id cached by SmartMoocCache, passing the theme,
	 * theme resource, name and server URL from that college's local row; an empty cached id means
	 * no relaunch.
	 */
	private void startActivity()
	{
		String collegesId=SmartMoocCache.getCacheCollegesInfo(mContext);//获取缓存的大学的id
		colleagesDao=new CollegesDaoImpl(mContext);
	
		CollegesInfo info = colleagesDao.findByCondition(new String[]{collegesId}, "college_id");
		if(!TextUtils.isEmpty(collegesId))
		{
				Intent intent= new Intent(mContext,MainActivity.class);
				intent.putExtra("collegescid", collegesId);
				intent.putExtra("collegestheme", info.getTheme());
				intent.putExtra("collegesthemeres", info.getThemeRes());
				intent.putExtra("collegesname",info.getName());
				intent.putExtra("serverURL",info.getUri());
				startActivity(intent);
		}
	}
	//用户注销功能
	private int logoutFunc() {
		//本地将内容清空
		String selection= "user_uid = ?";
		// Deletes the local user row by uid when a user is cached; otherwise nothing is deleted.
		int deleteCount = mUserInfo == null ? 0 : userDaoImpl.deleteByCondition(selection, new String[]{mUserInfo.getUid()});
		// Cleared even when nothing was deleted, so after a confirmed logout the app treats the
		// user as signed out.
		AppContext.mUserInfo = null;
		return deleteCount;
	}

	// 加载用户头像
	protected void loadUserImagView(String userAvatar, final ImageView mView) {

		// The avatar loads asynchronously with the shared options; on success the image is
		// replaced by a rounded-corner copy, and on failure the default listener behaviour
		// applies.
		imgLoader.displayImage(userAvatar, mView, options,new SimpleImageLoadingListener(){
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
				super.onLoadingFailed(imageUri, view, failReason);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null) {
					// Rounded with a corner radius of 180F before display; a null bitmap leaves
					// whatever the loader already set.
					Bitmap bitmap_Corner = ImageUtils.getRoundedCornerBitmap(loadedImage,180.0F);
					
					mView.setImageBitmap(bitmap_Corner);
				}
			
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start so the row reflects flags changed while the fragment was away; the
		// row is visible only when both flags are true.
		if(AppContext.sAllowInviteRight && AppContext.sVisibleCode){
			invite_code_rl.setVisibility(View.VISIBLE);
		}else{
			invite_code_rl.setVisibility(View.GONE);

		}
	}

}
