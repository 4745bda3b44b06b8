/*
 * Shows the signed-in user's followed students in a pull-to-refresh list. The list is first filled
 * from the local database and then reloaded from the server. getAttentionList sends a paged
 * request, and the shared callback parses the page, rewrites or extends the stored rows and mList,
 * then posts a code to mHandler, which sets the footer state and the adapter. Tapping a row opens
 * a dialog where the user can unfollow the student through RemoveInterest or write a private
 * message. A successful unfollow triggers a full refresh. pageIndex, totalPageNum, actionFlag,
 * errorCode and operationStudent are shared by the requests, the callbacks and the handler.
 */
package com.brinovo.smartmooc.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.WritePirvateMsgActivity;
import com.brinovo.smartmooc.entity.Student;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.ImageUtils;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.StringUtils;
import com.brinovo.smartmooc.view.PullBothListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionFragment extends  BaseFragment implements View.OnClickListener,PullBothListView.OnSlideListener{
	private String TAG = "AttentionFragment";

	private Context mContext;
	private PullBothListView pblv_course;

	/**
	 * Number of the last page loaded. It starts at 1, goes back to 1 on every refresh, and grows
	 * only in the GETMOREOK branch of mHandler.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
	/**
	 * Holds the last server message or failure text. The handler only prints it, in the
	 * ADDINTERESTERROR case.
	 */
	private String errorCode = "";

	private ListView mListView;
	public String createTime;
	
	private StudentAdapter mStudentAdapter;

	protected DisplayImageOptions options;
	private ImageLoader imgLoader; 
	private UserInfo mUserInfo;
	
	private final int GETOK = 200;
	private final int GETERROR = 404;
	private final int GETMOREOK = 500;
	private final int GETMOREERROR = 505;
	/**
	 * GETMORE and REFRESH are request kinds passed to getAttentionList and stored in actionFlag;
	 * they are not posted to mHandler as messages.
	 */
	private final int GETMORE = 10086;
	private final int REFRESH = 10010;
	private int actionFlag;
	/**
	 * Each adapter is built over this same list object, so refresh and more-load change it in
	 * place with clear and addAll instead of replacing it.
	 */
	private List<Student> mList = new ArrayList<Student>();

	/**
	 * These two codes carry the result of the unfollow request sent by RemoveInterest.
	 */
	private final int ADDINTERESTOK = 202;
	private final int ADDINTERESTERROR = 406;
	
	/**
	 * The student of the latest unfollow request, kept so RemoveInterestCallBack can mark it as no
	 * longer followed.
	 */
	private Student operationStudent = null;

	/**
	 * Comes from the server's totalPageNum. Until the first response it is 0, so any pageIndex
	 * compares as the last page.
	 */
	private int totalPageNum = 0;
	private Dialog dialog;
	private TextView studialog_jiaguanzhu_iv;
	
	public static AttentionFragment newInstance()
	{
		AttentionFragment f = new AttentionFragment() ;
		return f ;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attention, container, false);		
		
		pblv_course = (PullBothListView) view.findViewById(R.id.pblv_attention_list);
		pblv_course.setFooterLineShow(false);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
		// The base context is not an Activity, which is why starting WritePirvateMsgActivity from
		// it needs FLAG_ACTIVITY_NEW_TASK.
		mContext = getActivity().getBaseContext();
		mUserInfo = AppContext.mUserInfo;
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.person_icon);
		// Loads the cached rows for this user so the list has content before the network answers.
		// Without a user, mList stays the empty initial list.
		try {
			if(mUserInfo != null){
				mList = AppContext.db.findAll(Selector.from(Student.class).where("userId", "=", mUserInfo.getUid()));
			}
			// findAll may return null when nothing matches, so an empty list is used instead to
			// keep the adapter from failing on size().
			if(mList == null){
				mList = new ArrayList<Student>();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		mStudentAdapter = new StudentAdapter(mContext, mList);
		
		pblv_course.setOnPullDownListener(this);
		
		mListView.setAdapter(mStudentAdapter);
		
		// Loads page 1 from the server right away; its result replaces the cached rows.
		getAttentionList(REFRESH);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position is shifted down by one before indexing mList, so position 1
				// maps to mList index 0.
				Student st = mList.get(arg2-1);
				showDetailDialog(st);
			}
		});
		return view;
		
	}
	
	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView stuitem_Spe_tv;
		ImageView stuitem_avatar_iv;
		TextView stuitem_fac_tv;
		TextView stuitem_name_tv;
		TextView stuitem_time_tv;
	}
	class StudentAdapter extends BaseAdapter {
		Context context;
		List<Student> lt;
		LayoutInflater mInflater;
		public StudentAdapter(Context context, List<Student> lt) {
			super();
			this.context = context;
			this.lt = lt;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return lt.size();
		}

		public Object getItem(int arg0) {
			return lt.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when the list has no recycled view to offer; otherwise the
			// holder comes back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.attention_item, null);
				holder = new ViewHolder();
				holder.stuitem_avatar_iv = (ImageView) convertView
						.findViewById(R.id.stuitem_avatar_iv);
				holder.stuitem_name_tv = (TextView) convertView
						.findViewById(R.id.stuitem_name_tv);
				holder.stuitem_fac_tv = (TextView) convertView
						.findViewById(R.id.stuitem_fac_tv);
				holder.stuitem_Spe_tv = (TextView) convertView
						.findViewById(R.id.stuitem_Spe_tv);
				holder.stuitem_time_tv = (TextView) convertView
						.findViewById(R.id.stuitem_time_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Student stu = lt.get(position);
			// The avatar URL joins the server host, "/files/" and the stored avatar value.
			loadUserImagView(AppContext.SERVER_HOST + "/files/"
					+ stu.getAvatar(), holder.stuitem_avatar_iv);
			// The display name falls back to the login name when uName is null or empty.
			if (stu.getuName() != null && !"".equals(stu.getuName())) {
				holder.stuitem_name_tv.setText(stu.getuName());
			} else {
				holder.stuitem_name_tv.setText(stu.getLoginName());
			}
			holder.stuitem_fac_tv.setText(stu.getFaculty());
			holder.stuitem_Spe_tv.setText(stu.getSpecialty());
			holder.stuitem_time_tv.setText(StringUtils.dateTime2date(stu
					.getTime()));
			return convertView;
		}

	}
	private void showDetailDialog(Student st) {//显示学生详情对话框
		dialog = new Dialog(getActivity());

		View v = LayoutInflater.from(mContext).inflate(
				R.layout.student_dialog, null);
		ImageView studialog_avatar_iv = (ImageView) v
				.findViewById(R.id.studialog_avatar_iv);
		studialog_jiaguanzhu_iv = (TextView) v
				.findViewById(R.id.studialog_jiaguanzhu_iv);
		TextView studialog_faxixin_iv = (TextView) v
				.findViewById(R.id.studialog_faxixin_iv);
		
		TextView studialog_name_tv = (TextView) v
				.findViewById(R.id.studialog_name_tv);// 姓名

		TextView studialog_yuanxi_right = (TextView) v
				.findViewById(R.id.studialog_yuanxi_right);// 院系
		
		TextView studialog_zhuanye_right = (TextView) v
				.findViewById(R.id.studialog_zhuanye_right);// 专业

		TextView studialog_nianji_right = (TextView) v
				.findViewById(R.id.studialog_nianji_right);// 年级
		
		studialog_yuanxi_right.setText(st.getFaculty());
		studialog_zhuanye_right.setText(st.getSpecialty());
		studialog_nianji_right.setText(st.getNianji());
		
		loadUserImagView(AppContext.SERVER_HOST + "/files/"
				+ st.getAvatar(), studialog_avatar_iv);
		
		// Unlike the list row, the dialog always shows the login name.
		studialog_name_tv.setText(st.getLoginName());
		
		// Rows parsed from the server are stored with hasFollowed set to true, so for them the
		// dialog shows the unfollow style and text.
		boolean flag = st.isHasFollowed();
		
		if (flag) {
			
			studialog_jiaguanzhu_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.wj_selector_text_red));
			studialog_jiaguanzhu_iv.setText(getResources().getString(R.string.quxiaoguanzhu));
			studialog_jiaguanzhu_iv.setTextColor(getResources().getColor(R.color.common_white));
		} else {
			studialog_jiaguanzhu_iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.wj_selector_btn_ico));
			studialog_jiaguanzhu_iv.setText(getResources().getString(R.string.jiaguanzhu));
			studialog_jiaguanzhu_iv.setTextColor(getResources().getColor(R.color.Black));			
		}
		
		studialog_jiaguanzhu_iv
				.setOnClickListener(new AddfollowListener(st));

		studialog_faxixin_iv
				.setOnClickListener(new SendPrivateLetterListener(st));

		
		// The no-title feature must be requested before setContentView, or the dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		WindowManager manager = (WindowManager) getActivity()
				.getWindowManager();
		Display display = manager.getDefaultDisplay();
		// The dialog takes nine tenths of the display width. Multiplying before dividing keeps
		// precision: a 1080-pixel display gives 9720 / 10 = 972.
		int width = display.getWidth() * 9 / 10;
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = width;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(
				(android.view.WindowManager.LayoutParams) params);
		dialog.show();
	}

	/**
	 * 加关注监听
	 * 
	 */
	class AddfollowListener implements View.OnClickListener {
		Student stu;
		public AddfollowListener(Student stu) {
			super();
			this.stu = stu;
		}	
		
		@Override
		public void onClick(View arg0) {
			// Only a student already followed triggers RemoveInterest; a click on one not followed
			// does nothing.
			boolean flag = stu.isHasFollowed();
			if (flag) {
				RemoveInterest(stu);
			}
		}

	}

	/**
	 * 发私信监听
	 * 
	 */
	class SendPrivateLetterListener implements View.OnClickListener {
		Student stu;
		public SendPrivateLetterListener(Student stu) {
			super();
			this.stu = stu;
		}

		@Override
		public void onClick(View arg0) {
			Intent goWrite = new Intent(mContext, WritePirvateMsgActivity.class);			
			// The whole Student goes to the message screen under the key "student".
			goWrite.putExtra("student", stu);
			// Needed because mContext is a base context and not an Activity.
			goWrite.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(goWrite);
		}

	}
	
	/**
	 * 已关注的人点击加关注按钮后，取消关注
	 */
	private void RemoveInterest(Student stu) {
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showToast(getResources().getString(R.string.network_error));
		} else {
			// Without a signed-in user, the request is still sent, with empty fromId and userName
			// values.
			String userUid = "";
			String uName = "";
			if(mUserInfo != null){
				userUid = mUserInfo.getUid();
				uName = mUserInfo.getuName();
			}
			operationStudent = null;
			// Saved before the request so the callback knows which student to mark.
			operationStudent = stu;
			Hashtable<String, Object> mParams = new Hashtable<String, Object>();
			// Each value is URL-encoded with the platform default charset before being handed to
			// APIClient.
			mParams.put("fromId", URLEncoder.encode(userUid));
			mParams.put("toId", URLEncoder.encode(stu.getStudentID()));
			mParams.put("userName", URLEncoder.encode(uName));
			String API = AppContext.SERVER_HOST
					+ "/api/MStuCircle/RemoveInterest?";
			APIClient.getInstance().get(API, mParams, RemoveInterestCallBack);
		}
	}
	private RequestCallBack<String> RemoveInterestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			errorCode = arg1;
			mHandler.sendEmptyMessage(ADDINTERESTERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				// A reply without isSuccess throws JSONException, which ends in ADDINTERESTERROR.
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					String message = jsonObject.getJSONObject("data").optString("msg");
					errorCode = message;
					Message msg = new Message();
					msg.what = ADDINTERESTOK;
					Bundle bundle = new Bundle();
					// The shared Student object is marked unfollowed before the list is reloaded.
					operationStudent.setHasFollowed(false);
					bundle.putSerializable("student", operationStudent);
					msg.setData(bundle);
					// dispatchMessage runs handleMessage at once on the calling thread, while the
					// other paths queue through sendEmptyMessage.
					mHandler.dispatchMessage(msg);

				} else {
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(ADDINTERESTERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(ADDINTERESTERROR);
			}
		}
		
	};
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 刷新关注列表
	 */
	private void getAttentionList(int type) {					
		// When offline, the method only shows a toast and sends nothing. onRefresh and onGetMore
		// check the network first and close their own indicators.
		if (!NetWorkUtil.isNetworkAvailable(getActivity()) ) {
			showToast(getResources().getString(R.string.network_error));
		}else{
			// REFRESH restarts at page one, while GETMORE requests the page after pageIndex (the
			// last one loaded).
			if(type == REFRESH){
				pageIndex = 1;		
			}
			String uID = "";
			if(mUserInfo != null){
				uID = mUserInfo.getUid();		
			}
			// A single actionFlag serves both request kinds. Each response sets it back to the kind
			// of its own request before it is read.
			actionFlag = type;
			// The request kind is copied into a final local so the anonymous callback can give it
			// back to actionFlag when its own response arrives.
			final int requestType = type;
			Hashtable<String,Object> mParams = new Hashtable<String,Object>();
			mParams.put("userUid", uID);
			// For example, after pages 1 and 2 have loaded, pageIndex is 2, so GETMORE asks for
			// page 3 while REFRESH asks for page 1.
			mParams.put("pageIndex", type == GETMORE ? pageIndex + 1 : pageIndex);
			mParams.put("pageSize", pageSize);
			String API = AppContext.SERVER_HOST   + "/api/MStuCircle/GetMyInterests?";
			APIClient.getInstance().get(API, mParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					actionFlag = requestType;
					getAttentionListCallBack.onFailure(arg0, arg1);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					actionFlag = requestType;
					getAttentionListCallBack.onSuccess(response);
				}
			});
		}
	}
	
	private RequestCallBack<String> getAttentionListCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(com.lidroid.xutils.exception.HttpException arg0,
				String arg1) {
			errorCode = arg1;
			mHandler.sendEmptyMessage(GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					// optInt yields 0 when the field is missing, and that makes the handler treat
					// the current page as the last.
					totalPageNum = jsonData.optInt("totalPageNum");
					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					String jsonStr = jsonInkeyArray.toString();
					Map<String,Object> params = new HashMap<String,Object>();
					//默认是已经关注
					params.put("hasFollowed", true);
					String uID = "";
					if(mUserInfo != null){
						uID = mUserInfo.getUid();
					}
					// Each parsed row gets the current user's id, so the local queries by userId
					// find these rows later.
					params.put("userId", uID);
					List<Student> tmpist = GeorgeUtil.paraseAttentionStuList(jsonStr,params);
					// An empty more-load only closes the footer indicator, and pageIndex stays
					// where it was.
					if(tmpist.size() == 0 && actionFlag == GETMORE){
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETMOREERROR);
						
					}else{
						// An empty refresh posts GETERROR and still goes on below. The list is
						// cleared, the user's stored rows are deleted, and GETOK follows.
						if(tmpist.size() == 0 && actionFlag == REFRESH){
							String moreMsg = jsonData.optString("msg");
							errorCode = moreMsg;
							mHandler.sendEmptyMessage(GETERROR);
						}
					
						if(actionFlag == REFRESH){
							mList.clear();
							try{
								if(mUserInfo != null){
									//删除后存
									AppContext.db.delete(Student.class, WhereBuilder.b("userId","=", mUserInfo.getUid()));
									AppContext.db.saveAll(tmpist);
									List<Student> lt =  AppContext.db.findAll(Selector.from(Student.class).where("userId", "=", mUserInfo.getUid()));
									if(lt!=null){
										mList.addAll(lt);
									}
									
								}else{
									// Without a user, the parsed rows go straight into the list
									// and nothing is stored.
									mList .addAll(tmpist);
								}
								
							}catch(DbException e){
								e.printStackTrace();
							}
							
							mHandler.sendEmptyMessage(GETOK);
						}else if(actionFlag == GETMORE){
							
							try {
								// A more-load adds rows to the database without deleting any. If
								// the save fails, the rows are still appended to mList.
								AppContext.db.saveAll(tmpist);
							} catch (DbException e) {
								e.printStackTrace();
							}
							mList.addAll(tmpist);
							mHandler.sendEmptyMessage(GETMOREOK);
						}
					}
					
				} else {
					// A failed reply without errorMsg throws JSONException, which is caught below
					// and also posts GETERROR.
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(GETERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(GETERROR);
			}

			
		}	
		
	};
	

	
	/**
	 * The placeholder comes from options. When the image arrives, a rounded-corner copy with
	 * radius 180 replaces the plain bitmap in mView.
	 */
	protected void loadUserImagView(String userAvatar,final ImageView mView){
		imgLoader.displayImage(userAvatar, mView, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						if (loadedImage != null) {
							Bitmap bitmap_Corner = ImageUtils.getRoundedCornerBitmap(
									loadedImage, 180);
							mView.setImageBitmap(bitmap_Corner);
						} 
						super.onLoadingComplete(imageUri, view, loadedImage);
					}

				});
	}
	
	/**
	 * A Handler made with the no-argument constructor belongs to the thread that creates the
	 * fragment, so the cases below touch views on that thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETOK:
				// After a refresh, pageIndex is 1: with totalPageNum 3 the footer stays enabled,
				// and with totalPageNum 1 it is disabled.
				if(pageIndex >= totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.refreshComplete();
				// A refresh builds a fresh adapter over mList; a more-load notifies the existing
				// one.
				mStudentAdapter = null;
				mStudentAdapter = new StudentAdapter(mContext, mList);
				mListView.setAdapter(mStudentAdapter);
				break;
			case GETMOREOK:
				// pageIndex advances only after a successful more-load, to the page just loaded,
				// before the comparison below.
				pageIndex++;
				// For example, loading page 3 of 3 makes pageIndex 3, which is at least 3, so the
				// footer is disabled.
				if(pageIndex >= totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.loadMoreComplete();
				mStudentAdapter.notifyDataSetChanged();
				break;
			case GETMOREERROR:
				pblv_course.loadMoreComplete();
				break;
			case GETERROR:
				// Uses the same last-page test as a success, so a failed load leaves the footer in
				// line with the current page counts.
				if(pageIndex >= totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				// actionFlag tells which indicator is running, so only that one is closed.
				if(actionFlag == GETMORE){
					pblv_course.loadMoreComplete();
				}else{
					pblv_course.refreshComplete();
				}
				break;
				
			case ADDINTERESTOK:
				// After an unfollow, page 1 is reloaded so the list matches the server, and the
				// detail dialog is closed.
				getAttentionList(REFRESH);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case ADDINTERESTERROR:
				// The user sees a fixed message; errorCode only goes to standard output.
				Toast.makeText(mContext,getResources().getString(R.string.cancelattentionerror),Toast.LENGTH_SHORT).show();
				System.out.println(TAG+"->errorCode:"+errorCode);
				break;
				
			default:
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		// pageIndex is reset even when offline. The offline branch closes the refresh indicator
		// itself, because getAttentionList would only show a toast.
		pageIndex = 1;
		createTime = null;
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			createTime = null;
			getAttentionList(REFRESH);
		}else{
			pblv_course.refreshComplete();
			showToast(getResources().getString(R.string.network_error));
		}	
	}

	@Override
	public void onGetMore() {
		// A more-load uses pageIndex + 1; when offline, the footer indicator is closed here.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			getAttentionList(GETMORE);
		}else{
			pblv_course.loadMoreComplete();
			showToast(getResources().getString(R.string.network_error));
		}
	}
}
