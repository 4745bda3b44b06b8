/*
 * Shows a course's reviews in a pull-to-refresh list that loads them a page at a time. Each
 * onResume resets to page 1 and requests reviews. getCommentData records the action in actionFlag
 * and sends a GET with courseId, pageIndex and pageSize. The callback parses the JSON, updates
 * mCommentList and posts a message code to mHandler. The handler then switches the loading pager,
 * enables or disables the load-more footer, advances pageIndex and rebinds the adapter. The
 * callback and handler share actionFlag, pageIndex, totalPageNum, errorCode and mCommentList. Only
 * one actionFlag is kept, so a newer request overwrites the action of one still pending.
 */
package com.brinovo.smartmooc.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.Comment;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.StringUtils;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程评论列表
 * 
 */

public class CommentFragment extends BaseFragment implements View.OnClickListener,
		PullBothListView.OnSlideListener {

	private String TAG = "CommentFragment";
	private ProgressDialog dialog; // Dialog
	private PullBothListView pblv_course; // 下拉刷新
	private ListView mListView; // 评论List
	private CommentAdapter mCommentAdapter; // 评论Adapter
	private Context mContext; // Context
	/**
	 * The adapter is given this same list rather than a copy, so clear and addAll in the callback
	 * change what the list view shows.
	 */
	private List<Comment> mCommentList = new ArrayList<Comment>(); // 评论信息
	private UserInfo mUserInfo = null; // 获取用户信息
	/**
	 * The next page to request: it starts at 1, is reset to 1 on every refresh, and is raised only
	 * after a successful load. For example, a refresh loads page 1 and sets it to 2, so the next
	 * pull-up asks for page 2.
	 */
	private int pageIndex = 1; // 页数
	private int pageSize = 10; // 评论条数
	/**
	 * Holds the message text from the last failed, empty or error response.
	 */
	private String errorCode = ""; // 错误信息
	private String mCourseid = ""; // 课程ID
	/**
	 * Set to REFRESH or GETMORE by getCommentData; the callback reads it to decide whether to
	 * replace or append the list and which message code to send.
	 */
	private int actionFlag; // 当前操作标识
	private LoadingPager loadingPager;

	/**
	 * These values are used as Handler message codes; GETMORE and REFRESH are also the values
	 * stored in actionFlag.
	 */
	private final int GETOK = 200; // 评论列表获取成功
	private final int GETERROR = 404; // 评论列表获取失败
	private final int GETMOREOK = 500; // 更多评论获取成功
	private final int GETMOREERROR = 505; // 更多评论获取失败
	private final int GETMORE = 10086; // 更多评论
	private final int REFRESH = 10010; // 下拉刷新
	private final int DATA_EMPTY = 10011; // 没有数据

	/**
	 * Updated from every successful response and compared with pageIndex to decide whether more
	 * pages can be loaded.
	 */
	private int totalPageNum = 0;

	public CommentFragment() {

	}

	public static CommentFragment newInstance(final String courseid) {
		final CommentFragment f = new CommentFragment();
		Bundle args = new Bundle();
		args.putString("courseid", courseid);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, container,
				false);
		mContext = getActivity().getBaseContext();
		pblv_course = (PullBothListView) view
				.findViewById(R.id.pblv_comment_list);
		// The load-more footer stays off until a first page shows that more pages exist.
		pblv_course.setFooterEnable(false, false);
		mListView = pblv_course.getListView();

		mListView.setSelector(R.drawable.list_seletor_bg);
		pblv_course.setOnPullDownListener(this);
		mCommentAdapter = new CommentAdapter(mContext, mCommentList);

		mListView.setAdapter(mCommentAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// The user is captured once when the view is created; the callback sends its uid to the
		// comment parser, or an empty string when no user is logged in.
		mUserInfo = AppContext.mUserInfo;
		dialog = new ProgressDialog(mContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(getString(R.string.notice));
		dialog.setMessage(getString(R.string.updateToServer));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		loadingPager = new LoadingPager(getActivity(),pblv_course);
		loadingPager.setClickListener(clickListener);
		
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The course id is read here, after onCreateView and before onResume sends the first
		// request; a missing argument leaves it as "".
		String temCid = getArguments().getString("courseid");
		if (temCid != null) {
			mCourseid = temCid;
		}

	}

	@Override
	public void onResume() {
		
		// Every resume reloads from the first page, so returning to this screen replaces the list
		// with fresh data.
		loadingPager.showLoadingLayout();
		pageIndex = 1;
		getCommentData(REFRESH);
		super.onResume();
	}

	private void getCommentData(int type) {
		actionFlag = type;
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("courseId", mCourseid);
		mParams.put("pageIndex", pageIndex);
		mParams.put("pageSize", pageSize);
		// The URL ends with "?" and the query values travel separately in mParams.
		String API = AppContext.SERVER_HOST + "/api/MStudy/GetCourseReview?";
		APIClient.getInstance().get(API, mParams, getCommentDataCallBack);

	}

	private RequestCallBack<String> getCommentDataCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String error) {
			errorCode = error;
			// A transport failure during a load-more is kept separate from one during a refresh,
			// so a failed page append does not hide comments that are already shown.
			mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					//更新totalPageNum的值
					totalPageNum = jsonData.optInt("totalPageNum");
					LogUtil.v(TAG,"totalPageNum:"+totalPageNum);
					// The "inkey" array is turned back into a string for
					// GeorgeUtil.paraseCommentJson, together with the user id and course id.
					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					String jsonStr = jsonInkeyArray.toString();
					Map<String,String> params = new HashMap<String,String>();
					String uID = "";
					if(mUserInfo!=null){
						uID = mUserInfo.getUid();						
					}
					params.put("userId", uID);
					params.put("courseId", mCourseid);
					List<Comment> tmpList = GeorgeUtil.paraseCommentJson(
							jsonStr,params);
					// An empty page on a load-more means no more comments are left; an empty page
					// on a refresh means the course has none. Non-empty pages replace the list on
					// a refresh and are appended on a load-more.
					if (tmpList.size() == 0 && actionFlag == GETMORE) { // 没有更多数据
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETMOREERROR); // 无更多数据
					} else if (tmpList.size() == 0 && actionFlag == REFRESH) { // 处理没有数据时的情况
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(DATA_EMPTY);
					} else if (actionFlag == REFRESH) {
						mCommentList.clear();
						mCommentList.addAll(tmpList);
						mHandler.sendEmptyMessage(GETOK); // 下拉刷新
					} else if (actionFlag == GETMORE) {
						mCommentList.addAll(tmpList);
						mHandler.sendEmptyMessage(GETMOREOK); // 获取更多
					}
				} else {
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR); // 获取失败
				}
			} catch (JSONException e) {
				// A malformed response is logged and reported as a failed request.
				e.printStackTrace();
				// Sending the same failure code as a network error lets the handler end the
				// refresh or load-more spinner.
				mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
			}
		}

	};

	@Override
	public void onClick(View v) {
		// The switch has only a default case, so clicks routed here have no effect.
		switch (v.getId()) {
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// A pull-down always restarts from page 1 so the result replaces the list instead of
		// appending to it.
		pageIndex = 1;
		
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			getCommentData(REFRESH);
		} else {
			// Without a network connection no request is sent, so the spinner is stopped here;
			// otherwise it would keep spinning.
			pblv_course.refreshComplete();
			showToast(getResources().getString(R.string.network_error));
		}

	}

	@Override
	public void onGetMore() {
		
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			getCommentData(GETMORE);
		} else {
			pblv_course.loadMoreComplete();
			showToast(getResources().getString(R.string.network_error));
		}

	}

	/**
	 * Built with the default constructor, so messages run on the Looper of the thread that
	 * constructs the fragment; the callback only posts codes and all view updates happen here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GETOK:
				loadingPager.hideAll();
				//当前页数小于总页数时启用上拉加载组件，否则禁用
				if(pageIndex >= totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pageIndex++;
				pblv_course.refreshComplete();
				// A new adapter over the same mCommentList is created and set on each successful
				// load.
				mCommentAdapter = null;
				mCommentAdapter = new CommentAdapter(mContext, mCommentList);
				mListView.setAdapter(mCommentAdapter);
				break;
			case GETERROR:
				// Any refresh failure, whether transport, server-side or parsing, shows the
				// offline layout with its retry click.
				loadingPager.showInternetOffLayout();
				pblv_course.refreshComplete();
				break;
			case GETMOREOK:
				loadingPager.hideAll();
				//当前页数小于总页数时启用上拉加载组件，否则禁用
				if(pageIndex >= totalPageNum){
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				}else{
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pageIndex++;
				pblv_course.loadMoreComplete();
				mCommentAdapter = null;
				mCommentAdapter = new CommentAdapter(mContext, mCommentList);
				mListView.setAdapter(mCommentAdapter);
				break;
			case GETMOREERROR:
				// A failed load-more keeps the current comments visible; pageIndex is not raised,
				// so the next pull-up asks for the same page again.
				loadingPager.hideAll();
				pblv_course.loadMoreComplete();
				break;
			case DATA_EMPTY:
				// An empty first page shows the exception layout instead of an empty list.
				loadingPager.showExceptionLayout();
				pblv_course.refreshComplete();
				break;
			default:
				break;
			}

		};
	};
	
	//LoadingPager的SetClickListener方法的参数
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A retry sends a request only when the network is available; otherwise it shows a
			// toast and keeps the current layout.
			if(NetWorkUtil.isNetworkAvailable(getActivity())){		
				loadingPager.showLoadingLayout();
				// A retry restarts from the first page.
				pageIndex = 1;
				getCommentData(REFRESH);
			}else{
				SToast.makeText(getActivity(), R.string.networknotAvailable, 1).show();
			}
		}
	};

	/**
	 * 评论列表Adapter
	 * 
	 */
	class CommentAdapter extends BaseAdapter {
		/**
		 * The adapter reads the list passed in, so it reflects changes to that list.
		 */
		private List<Comment> lt;
		private Context context;
		private LayoutInflater mInflater;

		public CommentAdapter(Context context, List<Comment> lt) {
			this.context = context;
			this.lt = lt;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return lt.size();
		}

		@Override
		public Object getItem(int position) {
			return lt.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the holder stored in the tag
			// saves repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.fragment_comment_item, null);
				holder = new ViewHolder();
				holder.starNum = (RatingBar) convertView
						.findViewById(R.id.comment_item_ratingBar1);
				holder.time = (TextView) convertView
						.findViewById(R.id.comment_item_time_tv);
				holder.comment_item_personName = (TextView) convertView
						.findViewById(R.id.comment_item_personName);
				holder.comment_item_content_tv = (TextView) convertView
						.findViewById(R.id.comment_item_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Comment comment = lt.get(position);
			holder.starNum.setRating(comment.getStarNum());
			// The raw time string is shortened to a date by StringUtils.dateTime2date before it is
			// shown.
			holder.time.setText(StringUtils.dateTime2date(comment
					.getTime()));
			holder.comment_item_personName.setText(comment.getPersonName());
			holder.comment_item_content_tv.setText(comment.getCommentContent());

			return convertView;
		}
	}

	/**
	 * Caches the four child views of one comment row.
	 */
	class ViewHolder {
		RatingBar starNum;
		TextView time;
		TextView comment_item_personName;
		TextView comment_item_content_tv;
	}

}
