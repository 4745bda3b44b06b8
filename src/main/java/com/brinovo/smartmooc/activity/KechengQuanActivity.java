/*
 * Shows a paged, pull-to-refresh list of discussion posts for the course group passed in the
 * launching intent, and opens post details, a new-post screen or a student list from it. Each
 * resume or pull-down reloads page 1 through GetCourseDiscussion, and a pull-up asks for the next
 * page. The HTTP callback parses the JSON reply, replaces or extends the shared mList, then posts
 * a message code to mHandler. The handler ends the pull animation, shows or hides the load-more
 * footer by comparing pageIndex with totalPageNum, and rebuilds IssuesAdapter over mList.
 * actionFlag, pageIndex, totalPageNum and errorCode are fields shared by the request, the callback
 * and the handler.
 */
package com.brinovo.smartmooc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.IssuesBean;
import com.brinovo.smartmooc.entity.KeChengGroup;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.ImageUtils;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.PullBothListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: KechengQuanActivity
 * @Description: 课程圈
 */

public class KechengQuanActivity extends BaseActivity implements View.OnClickListener, PullBothListView.OnSlideListener {
	private Context mContext;
	private String TAG = KechengQuanActivity.class.getSimpleName();
	
	private Intent lastIntent;
	/**
	 * Group read from the "detail" extra; it stays null if the extra is absent, and it supplies
	 * the title text, the request's courseId and the parser parameters.
	 */
	private KeChengGroup mKG;
	
	//网络参数
	private final int GETOK = 200;
	/**
	 * Together with GETOK, these codes are used here only as msg.what values that the callback
	 * sends to mHandler, not as HTTP statuses.
	 */
	private final int GETERROR = 404;
	private final int GETMOREOK = 500;
	private final int GETMOREERROR = 505;
	/**
	 * Request types stored in actionFlag; only GETMORE changes which page is requested and whether
	 * rows are appended or replaced.
	 */
	private final int GETMORE = 10086;
	private final int REFRESH = 10010;
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Text of the last failure: the HTTP error message, the server's errorMsg, the reply's "msg"
	 * on an empty page, or a JSON exception message; the handler only logs it.
	 */
	private String errorCode = "";
	private int actionFlag;
	protected DisplayImageOptions options;
	private ImageLoader imgLoader;
	/**
	 * Set from each successful reply's totalPageNum before the handler runs; optInt yields 0 when
	 * the key is missing, which makes every footer check turn load-more off.
	 */
	private int totalPageNum = 0;
	BitmapUtils bitmapUtils = null;
	
	//VIEW
	private PullBothListView pblv_course;
	private ListView mListView;
	IssuesAdapter mIssuesAdapter;
	/**
	 * The same list instance backs every IssuesAdapter built here, so the callback's clear and
	 * addAll are what the rebuilt adapter shows.
	 */
	private List<IssuesBean> mList = new ArrayList<IssuesBean>(); 
	private String collegeId;
	private Button issues_bottom_btn;

	@Override
	protected int setLayoutId() {
		mContext = KechengQuanActivity.this;
		// Besides returning the layout, this reads the group from the intent and prepares the
		// image loader and the options that loadUserImagView uses.
		lastIntent = getIntent();
		if(lastIntent != null){
			mKG = (KeChengGroup)lastIntent.getSerializableExtra("detail");
		}
		// 获取ImageLoader的实例  
		imgLoader = ImageLoader.getInstance(); 
		options = ImageLoaderPartner.getOptions(R.drawable.person_icon);
		return R.layout.activity_kechengquan;
	}

	@Override
	protected void initView() {
		initActionBar(this);
		bitmapUtils = new BitmapUtils(mContext);
		
		pblv_course = (PullBothListView)findViewById(R.id.pblv_issues_list);
		mListView =  pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
		// 下拉刷新和加载更多的监听
		pblv_course.setOnPullDownListener(this);
		// The adapter starts over the empty mList; the handler replaces it after each successful
		// load.
		mIssuesAdapter = new IssuesAdapter(KechengQuanActivity.this,mList);
		mListView.setAdapter(mIssuesAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// getItemAtPosition goes through the adapter's getItem, so the row's IssuesBean is
				// passed whole as the "bean" extra.
				IssuesBean bean = (IssuesBean)parent.getItemAtPosition(position);
				Intent goDetail = new Intent(mContext,KeChengQuanDetailActivity.class);
				goDetail.putExtra("bean", bean);
				mContext.startActivity(goDetail);
			}
		});
		
		issues_bottom_btn = (Button)findViewById(R.id.issues_bottom_btn);
		issues_bottom_btn.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//加载数据
		pageIndex = 1;
		// Resetting pageIndex first makes every resume, including a return from the detail or
		// new-post screen, reload page 1 as a REFRESH that replaces the list.
		GetCourseDiscussion(REFRESH);
		//页面分析sdk
		MobclickAgent.onPageStart(TAG+"-课和圈页面");
		MobclickAgent.onResume(mContext);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-课和圈页面");
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void initData() {
		mTitle.setVisibility(View.GONE);
		//left
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTxtLeftlittle.setVisibility(View.GONE);
		mTxtLeft.setVisibility(View.VISIBLE);
		if(mKG != null){
			mTxtLeft.setTextSize(16);
			// For a group named "Java" the left text reads "[Java]" followed by the R.string.group
			// text.
			mTxtLeft.setText("["+mKG.getGroupName()+"]"+getResources().getString(R.string.group));
		}
		//right
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setImageResource(R.drawable.kechengcircel_friend_ico);
		mBtnRight.setOnClickListener(this);
		
		// The cached college id selects a database row whose theme sets the title bar background.
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(new String[]{collegeId}, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.issues_bottom_btn:
			Intent newAIssues = new Intent(mContext,SubmitAIssuesActivity.class);
			// Without a group id the new-post screen gets no courseId extra at all.
			if(mKG != null && mKG.getGroupID() != null){
				newAIssues.putExtra("courseId", mKG.getGroupID());
			}
			mContext.startActivity(newAIssues);
			break;
		case R.id.iv_titlebar_right:
			Intent goStudent =  new Intent(mContext,StudentActivity.class);
			goStudent.putExtra("KG", mKG);
			mContext.startActivity(goStudent);
			break;
		default:
			break;
		}
	}
	//刷新
	@Override
	public void onRefresh() {
		// With a network, a pull-down starts again from page 1.
		if(NetWorkUtil.isNetworkAvailable(mContext)){
			pageIndex = 1;
			GetCourseDiscussion(REFRESH);
		} else {
			// Offline, the pull animation ends at once and pageIndex is left as it was.
			pblv_course.refreshComplete();
			Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}

		
	}
	//获取更多
	@Override
	public void onGetMore() {
		if(NetWorkUtil.isNetworkAvailable(mContext)){
			// pageIndex is not advanced here; GetCourseDiscussion asks for pageIndex + 1 and the
			// handler advances it only on success.
			GetCourseDiscussion(GETMORE);
		} else {
			pblv_course.loadMoreComplete();
			Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Listview展示UI
	 */
	class IssuesAdapter extends BaseAdapter{
		Context context;
		List<IssuesBean> lt;
		LayoutInflater mInflater;
		
		public IssuesAdapter(Context context, List<IssuesBean> lt) {
			this.context = context;
			// The adapter keeps the caller's list reference, so getCount and getItem read its live
			// contents.
			this.lt = lt;
			mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return lt.size();
		}

		public Object getItem(int position) {
			return lt.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is offered, and its
			// ViewHolder is kept in the view's tag to skip repeated findViewById calls.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.issues_item, null);
				holder = new ViewHolder();
				holder.isuess_item_userImg_iv = (ImageView)convertView.findViewById(R.id.isuess_item_userImg_iv);
				holder.issuess_item_userName_tv = (TextView)convertView.findViewById(R.id.issuess_item_userName_tv);
				holder.issuess_item_issuessName_tv = (TextView)convertView.findViewById(R.id.issuess_item_issuessName_tv);
				holder.issuess_item_content_tv = (TextView)convertView.findViewById(R.id.issuess_item_content_tv);
				holder.issuess_item_time_tv = (TextView)convertView.findViewById(R.id.issuess_item_time_tv);
				holder.issuess_item_coomentNum_tv = (TextView)convertView.findViewById(R.id.issuess_item_coomentNum_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			IssuesBean issues = lt.get(position);
			// For a personImg of "a.png" the avatar URL is SERVER_HOST + "/files/a.png".
			loadUserImagView(AppContext.SERVER_HOST+"/files/"+issues.getPersonImg(), holder.isuess_item_userImg_iv);
			holder.issuess_item_userName_tv.setText(issues.getPersonName());
			holder.issuess_item_issuessName_tv.setText(issues.getIssuesName());
			holder.issuess_item_content_tv.setText(issues.getIssuesContent());
			holder.issuess_item_time_tv.setText(issues.getTime());
			// Concatenating with "" passes a string; setText with a bare int would treat the count
			// as a resource id.
			holder.issuess_item_coomentNum_tv.setText(issues.getCommentNum()+"");
			return convertView;
		}
	}
	/**
	 * 加载用户头像
	 */
	@Override
	protected void loadUserImagView(String userAvatar, final ImageView mView) {
		// On success the displayed image is replaced by a copy with rounded corners of radius 180;
		// a failure only defers to the default listener.
		imgLoader.displayImage(userAvatar, mView, options, new SimpleImageLoadingListener(){  
		        @Override  
		        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {  
		            super.onLoadingFailed(imageUri, view, failReason);
		        }
		        @Override  
		        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
		            if(loadedImage != null){
		            	Bitmap bitmap_Corner = ImageUtils.getRoundedCornerBitmap(loadedImage, 180);
		            	mView.setImageBitmap(bitmap_Corner);
		            }
		            super.onLoadingComplete(imageUri, view, loadedImage);  
		        }
		});
		
	}

	
	/**
	 * 获取课程圈信息
	 */
	private void GetCourseDiscussion(int type){
		// An empty courseId is sent when the group has no id.
		String courseId = "";
		if(mKG.getGroupID() != null)
			courseId = mKG.getGroupID();
		// The callback reads actionFlag to choose between replacing and appending rows and between
		// the REFRESH and GETMORE message codes.
		actionFlag = type;
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("courseId", courseId);
		// Example: with pageIndex 2, a load-more asks for page 3 and a refresh asks for page 2;
		// after a refresh reset it is page 1.
		mParams.put("pageIndex", type == GETMORE ? pageIndex + 1 : pageIndex);
		mParams.put("pageSize", pageSize);
		String API = AppContext.SERVER_HOST +"/api/MStuCircle/GetCourseDiscussion?";
		APIClient.getInstance().get(API, mParams, GetCourseDiscussionCallBack);
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so list
	 * and footer updates run on the main thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETOK:
				// Example: with totalPageNum 3, pageIndex 1 keeps the footer on, while pageIndex 3
				// marks no more content and turns the footer off.
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.refreshComplete();
				// A fresh adapter is set over the same mList instead of notifying the old one,
				// which also returns the list to its first row.
				mIssuesAdapter = null;
				mIssuesAdapter = new IssuesAdapter(mContext, mList);
				mListView.setAdapter(mIssuesAdapter);
				break;
			case GETMOREOK:
				// pageIndex is the last page loaded: it advances only after a non-empty
				// load-more page has been appended, before the footer check.
				pageIndex++;
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.loadMoreComplete();
				mIssuesAdapter = null;
				mIssuesAdapter = new IssuesAdapter(mContext, mList);
				mListView.setAdapter(mIssuesAdapter);
				// After appending, the list jumps to the last row loaded.
				mListView.setSelection(mList.size()-1);
				break;
			case GETERROR:
				// After a failed refresh, totalPageNum may still come from an earlier reply, so
				// the footer follows that last known count.
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.refreshComplete();
				LogUtil.e(TAG, "GETERROR -errorCode:"+errorCode);
				break;
			case GETMOREERROR:
				// Only the load-more animation ends; pageIndex and the footer stay as they were,
				// so a further pull-up asks for the same page again.
				pblv_course.loadMoreComplete();
				LogUtil.e(TAG, "errorCode:"+errorCode);
				break;
			}
		}
	};
	
	private RequestCallBack<String> GetCourseDiscussionCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException error, String msg) {
			errorCode = msg;
			mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				// getBoolean throws JSONException when "isSuccess" is missing, which leads to the
				// catch below and the error message for the current action.
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if(isSuccess){
					JSONObject jsonData = jsonObject.optJSONObject("data");
					// totalPageNum is updated before the empty-page checks, so even an empty reply
					// changes the next footer decision.
					totalPageNum = jsonData.optInt("totalPageNum");
					JSONArray jsonInkeyArray = jsonData.optJSONArray("inkey");
					String jsonStr = jsonInkeyArray.toString();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("groupname", mKG.getGroupName());
					params.put("courseId", mKG.getGroupID());
					// The group name and id are passed along with the "inkey" array to the parser
					// that builds the rows.
					List<IssuesBean> tmpist = GeorgeUtil.paraseGetCourseDiscussionJson(jsonStr, params);
					LogUtil.e(TAG, "actionFlag:"+actionFlag);
					// An empty page counts as an error for both actions, with the reply's "msg"
					// kept as errorCode.
					if(tmpist.size() == 0 && actionFlag == GETMORE){
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETMOREERROR);
					} else if(tmpist.size() == 0 && actionFlag == REFRESH){
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETERROR);
					}else if(actionFlag == REFRESH){
						// A refresh replaces every row; a load-more below appends, and pageIndex
						// advances only after its handler message.
						mList.clear();
						mList.addAll(tmpist);
						mHandler.sendEmptyMessage(GETOK);
					}else if(actionFlag == GETMORE){
						mList.addAll(tmpist);
						mHandler.sendEmptyMessage(GETMOREOK);
					}
				}else{
					// getString throws when "errorMsg" is missing, which also ends in the catch
					// and the same error path.
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = e.getMessage();
				mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
			}

		}
	};
	/**
	 * Holds one row's views so that getView can refill a recycled row directly.
	 */
	class ViewHolder {  
		//用户头像
		ImageView isuess_item_userImg_iv;
		//用户名
	    TextView issuess_item_userName_tv;
	    //问题名称
		TextView issuess_item_issuessName_tv;
		//问题内容
		TextView issuess_item_content_tv;
		//提问时间
		TextView issuess_item_time_tv;
		//回答数量
		TextView issuess_item_coomentNum_tv;
	}
}
