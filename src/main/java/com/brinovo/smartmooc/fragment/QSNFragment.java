/*
 * Shows a paged list of questions for one course, fetched from the server's GetCourseQuestion
 * endpoint. Resume, pull-down, the retry click and a broadcast all restart at page 1 through
 * getAskAndQuestion, while pull-up asks for the next page. Each call stores its kind in
 * actionFlag, and the shared callback reads it to decide whether to replace or append to mAskList.
 * The callback only posts message codes, and mHandler applies them to the list, footer and
 * LoadingPager. pageIndex is advanced only after a successful load, so after one it names the next
 * page to request.
 */
package com.brinovo.smartmooc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.AnsDetailActivity;
import com.brinovo.smartmooc.entity.Ask;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseWorkerFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.StringUtils;
import com.brinovo.smartmooc.view.LoadingPager;
import com.brinovo.smartmooc.view.PullBothListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QSNFragment extends BaseWorkerFragment implements PullBothListView.OnSlideListener {

	private String TAG = "QSNFragment";
	private Context mContext;
	private List<Ask> mAskList = new ArrayList<Ask>();
	private LoadingPager loadingPager;
	private PullBothListView pblv_course;
	private ListView mListView;
	private AskAdapter mAskAdapter;
	private UserInfo mUserInfo = null;
	private int pageIndex = 1; // 当前页 (必传)
	private int pageSize = 10; // 每页条数 (必传)
	private String mCourseid = ""; // 课程id
	
	/**
	 * Holds the latest server or network message, set by the callback just before it posts an
	 * error or empty code.
	 */
	private String errorCode = "";
	/**
	 * Message codes posted from the request callback to mHandler; the numbers serve only as switch
	 * labels.
	 */
	private final int GETOK = 200; // 获取数据成功
	private final int GETERROR = 404; // 获取数据失败
	private final int GETMOREOK = 500; // 获取下页数据成功
	private final int GETMOREERROR = 505; // 获取下页数据失败
	private final int GETMORE = 10086; // 获取下页数据
	private final int REFRESH = 10010; // 刷新
	/**
	 * Posted when a refresh succeeds but yields no items.
	 */
	private final int DATA_EMPTY = 10011; 
	
	/**
	 * Kind of the latest request, REFRESH or GETMORE; the callback reads it when the response
	 * arrives to choose between replacing and appending.
	 */
	private int actionFlag;
	/**
	 * Page count reported by the server; a missing value reads as 0, which makes page 1 count as
	 * the last page.
	 */
	private int totalPageNum = 0;
	private MyReceiver mReceiver;

	// 创建新实例
	public static QSNFragment newInstance(String courseid) {
		// The course id travels in the arguments Bundle and is read back in onActivityCreated.
		QSNFragment f = new QSNFragment();
		Bundle args = new Bundle();
		args.putString("courseid", courseid);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.fragment_qsn, container, false);
		pblv_course = (PullBothListView) view.findViewById(R.id.pblv_qsn_list);
		pblv_course.setFooterEnable(false, false);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
		mAskAdapter = new AskAdapter(mContext, mAskList);
		mListView.setAdapter(mAskAdapter);
		pblv_course.setOnPullDownListener(this);
				
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent goAns = new Intent(mContext, AnsDetailActivity.class);
				// Row positions are one ahead of mAskList indices, so tapping the row at position
				// 1 opens mAskList.get(0).
				Ask ask = mAskList.get(position - 1);
				goAns.putExtra("ask", ask);
				// mContext is a base context rather than an Activity, and Android needs this flag
				// to start an activity from a non-Activity context.
				goAns.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(goAns);
			}
		});

		// 获取当前用户
		mUserInfo = AppContext.mUserInfo;
		// onCreateView can run again for the same fragment; unregistering the earlier receiver
		// keeps only one registered at a time.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brinovo.smartmooc.fragment.QSNFragment");
		mContext.registerReceiver(mReceiver, filter);
		// The pager overlays the list with loading, offline and empty layouts; its retry click
		// goes to clickListener.
		loadingPager =  new LoadingPager(getActivity(), pblv_course);
		loadingPager.setClickListener(clickListener);
		
		return view;
	}

	/**
	 * 获取 课程ID
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String temCid = getArguments().getString("courseid");
		// A null courseid leaves mCourseid as the empty string, which is then sent as the course
		// parameter.
		if (temCid != null) {
			mCourseid = temCid;
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration made in onCreateView.
		mContext.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A broadcast with this action drops the paging state and reloads page 1 as a
				// refresh.
				if (intent.getAction().equals(
						"com.brinovo.smartmooc.fragment.QSNFragment")) {					
					createTime = null;
					pageIndex = 1;				
					getAskAndQuestion(REFRESH);
					
				}
			}
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		createTime = null;
		pageIndex = 1;
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			createTime = null;
			getAskAndQuestion(REFRESH);
		} else {
			pblv_course.refreshComplete();
			showToast(getResources().getString(R.string.networknotAvailable));
		}

	}

	/**
	 * 加载更多
	 */
	@Override
	public void onGetMore() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			getAskAndQuestion(GETMORE);
		} else {
			pblv_course.loadMoreComplete();
			showToast(getResources().getString(R.string.network_error));
		}
	}

	public String createTime; //数据提交时间

	@Override
	public void onResume() {
		// Each resume reloads page 1 behind the loading layout, so the whole list is replaced.
		createTime = null;
		pageIndex = 1;
		loadingPager.showLoadingLayout();
		getAskAndQuestion(REFRESH);
		super.onResume();
	}

	/** 获取问答列表 */
	private void getAskAndQuestion(int type) {
		String courseId = mCourseid;
		// Without a logged-in user an empty UID is sent.
		String uID = ""; // 用户UID
		if (mUserInfo != null) {
			uID = mUserInfo.getUid();
		}
		// Recorded before the request so the callback knows what it answers; a second call before
		// the first response overwrites it.
		actionFlag = type;
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		// Text parameters are URL-encoded; page number and size go as integers.
		mParams.put("courseId", URLEncoder.encode(courseId)); // 课程id
		mParams.put("userUid", URLEncoder.encode(uID)); // 用户的UID
		mParams.put("pageIndex", pageIndex); // 页码
		mParams.put("pageSize", pageSize); // 每页显示条数
		String API = AppContext.SERVER_HOST + "/api/MStudy/GetCourseQuestion?";
		APIClient.getInstance().get(API, mParams, getAskAndQuestionCallBack);
	}

	private RequestCallBack<String> getAskAndQuestionCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			errorCode = arg1;
			// A failed GETMORE only stops the load-more footer, while a failed refresh shows the
			// offline layout.
			mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(arg0.result);
				// Expected body: isSuccess, then on success a data object with an inkey array,
				// optional totalPageNum and msg, and on failure an errorMsg string.
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {					
					JSONObject jsonData = jsonObject.getJSONObject("data");
					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					totalPageNum = jsonData.optInt("totalPageNum");
					String jsonStr = jsonInkeyArray.toString();
					Map params = new HashMap();
					String uID = "";
					if(mUserInfo != null){
						uID = mUserInfo.getUid(); 
					}
					params.put("userId", uID);
					params.put("courseId",mCourseid);
					// The parser is given the current user id and course id along with the inkey
					// array text.
					List<Ask> tmpist = GeorgeUtil.paraseAskAndQuesJson(jsonStr, params);
					// An empty page ends the load-more spinner on GETMORE, and on REFRESH shows
					// the exception layout instead of an empty list.
					if(tmpist.size() == 0 && actionFlag == GETMORE){
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETMOREERROR);
					} else if(tmpist.size() == 0 && actionFlag == REFRESH){
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(DATA_EMPTY);
					} else if(actionFlag == REFRESH) {
						// A refresh replaces the list; a GETMORE below appends to it.
						mAskList.clear();
						mAskList.addAll(tmpist);
						mHandler.sendEmptyMessage(GETOK);
					} else if (actionFlag == GETMORE) {
						mAskList.addAll(tmpist);
						mHandler.sendEmptyMessage(GETMOREOK);
					}
				} else {
					// getString throws when errorMsg is absent, which falls into the catch and
					// posts the same error code.
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);	
				}
			} catch (JSONException e) {
				// A malformed body is handled like a failed request of the same type.
				e.printStackTrace();
				mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
			}
		}
	};
	/**
	 * Bound to the looper of the thread that creates the fragment, so the list and pager updates
	 * run there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GETERROR:
				pblv_course.refreshComplete();
				loadingPager.showInternetOffLayout();// 显示加载错误页面
				break;
			case GETOK:
				loadingPager.hideAll();
				// With totalPageNum 3: after refresh pageIndex 1 < 3 keeps the footer and becomes
				// 2; the next GETMORE loads page 2 and moves to 3; the one after loads page 3,
				// where 3 >= 3 disables the footer.
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true); // 没有数据
					pblv_course.setFooterEnable(false,false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pageIndex++;
				pblv_course.refreshComplete();
				// A new adapter over the same mAskList is set each time, which rebinds every
				// visible row.
				mAskAdapter = null;
				mAskAdapter = new AskAdapter(mContext, mAskList);
				mListView.setAdapter(mAskAdapter);
				break;
			case GETMOREOK:
				loadingPager.hideAll();
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true); // 没有数据
					pblv_course.setFooterEnable(false,false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pageIndex++;
				pblv_course.loadMoreComplete();
				mAskAdapter = null;
				mAskAdapter = new AskAdapter(mContext, mAskList);
				mListView.setAdapter(mAskAdapter);
				break;
			case GETMOREERROR:
				// The list is kept as it is; only the footer spinner stops.
				loadingPager.hideAll();
				pblv_course.loadMoreComplete();
				break;
			case DATA_EMPTY:
				pblv_course.refreshComplete();
				loadingPager.showExceptionLayout();
				break;
			}
		};
	};

	/**
	 * 适配器
	 */
	class AskAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Same list object as mAskList, so items added or cleared there are what getCount and
		 * getView see.
		 */
		private List<Ask> lt;
		private Context context;

		public AskAdapter(Context context, List<Ask> lt) {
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
		public Object getItem(int arg0) {
			return lt.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the holder in the view's tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_ask_item,
						null);
				holder = new ViewHolder();
				holder.lessonName = (TextView) convertView
						.findViewById(R.id.ask_lessonname_tv);
				holder.time = (TextView) convertView
						.findViewById(R.id.ask_time_tv);
				holder.question = (TextView) convertView
						.findViewById(R.id.ask_question_tv);
				holder.ansNum = (TextView) convertView
						.findViewById(R.id.ask_ansNum_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Ask ask = lt.get(position);
			holder.lessonName.setText(ask.getTitle());
			// The raw time from the Ask is reformatted to a date string for display.
			holder.time.setText(StringUtils.dateTime2date(ask.getTime()));
			holder.question.setText(ask.getQuestion());
			// Shows the answer count followed by a localized suffix.
			holder.ansNum.setText(String.valueOf(ask.getCount()) + getResources().getString(R.string.ananswer));

			return convertView;
		}
	}

	/**
	 * Caches the four text views of one row.
	 */
	class ViewHolder {
		TextView lessonName;
		TextView time;
		TextView question;
		TextView ansNum;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Retry from the pager's error layout: offline it only toasts, otherwise it shows
			// loading and refreshes page 1.
			if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
				SToast.makeText(getActivity(),
						R.string.networknotAvailable, 1).show();
				return;
			} else {
				loadingPager.showLoadingLayout();
				getAskAndQuestion(REFRESH);
			}

		}
	};
}
