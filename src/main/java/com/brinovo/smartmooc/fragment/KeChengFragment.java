/*
 * Shows the current user's course circle groups in a pull-to-refresh list. Rows cached in the
 * local database appear first, and pages are then fetched from the server with GET requests.
 * Pull-down and pull-up events call getCourseCircle with REFRESH or GETMORE, and the shared
 * actionFlag tells the single callback which kind of request it is handling. The callback parses
 * the JSON, updates the database and mList, then sends a status code to mHandler. mHandler sets
 * the footer, advances pageIndex and redraws the adapter. Tapping a row opens KechengQuanActivity
 * with that group.
 */
package com.brinovo.smartmooc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.KechengQuanActivity;
import com.brinovo.smartmooc.entity.KeChengGroup;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.view.PullBothListView;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeChengFragment extends BaseFragment implements View.OnClickListener,
		PullBothListView.OnSlideListener {

	private String TAG = "KeChengFragment";
	private Context mContext;
	private List<KeChengGroup> mList = null;
	private KeChengAdapter mKeChengAdapter;
	// 异步加载图片
	private BitmapUtils bitmapUtils = null;
	
	/**
	 * Status codes sent to mHandler: GETOK and GETERROR end a refresh, and the two MORE codes end
	 * a load-more.
	 */
	private final int GETOK = 200;
	private final int GETERROR = 404;
	private final int GETMOREOK = 500;
	private final int GETMOREERROR = 505;
	
	/**
	 * Request kinds that getCourseCircle stores in actionFlag.
	 */
	private final int GETMORE = 10086;
	private final int REFRESH = 10010;
	/**
	 * Next page to request. It is reset to 1 for a refresh and incremented by mHandler after each
	 * successful page, so after the first page loads it is 2.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private UserInfo mUserInfo = null;
	private PullBothListView pblv_course;
	private ListView mListView;
	/**
	 * Text for the error toast, taken from the HTTP failure message or from the server's msg or
	 * errorMsg field.
	 */
	private String errorCode = "";
	/**
	 * Page count reported by the server and compared with pageIndex. optInt gives 0 when the field
	 * is missing, which disables the footer.
	 */
	private int totalPageNum = 0;
	/**
	 * 网络异常判断处理
	 */
	private RelativeLayout kecheng_neterror_rl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kecheng, container,
				false);
		mContext = getActivity();
		
		bitmapUtils = new BitmapUtils(mContext);
		mUserInfo = AppContext.mUserInfo;
		pblv_course = (PullBothListView) view.findViewById(R.id.pblv_kecheng_list);
		pblv_course.setFooterLineShow(false);
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);
		pblv_course.setOnPullDownListener(this);
		pageIndex = 1;
		// The request starts before the cached rows are read, so cached rows show while it runs.
		getCourseCircle(REFRESH);
		try {
			if (mUserInfo != null) {
				mList = AppContext.db.findAll(Selector.from(KeChengGroup.class)
						.where("userId", "=", mUserInfo.getUid()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// When there is no user or findAll returns null, an empty list keeps getCount working.
		if (mList == null) {
			mList = new ArrayList<KeChengGroup>();
		}

		// The adapter holds the same list object as mList, so changes to mList show after a
		// notify.
		mKeChengAdapter = new KeChengAdapter(mContext, mList);
		mListView.setAdapter(mKeChengAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Intent goDetail = new Intent(mContext, KechengQuanActivity.class);
				goDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Positions are offset by one against mList, so tapping position 1 sends the first
				// group.
				goDetail.putExtra("detail",(Serializable) mList.get(position - 1));
				mContext.startActivity(goDetail);
			}
		});
		kecheng_neterror_rl = (RelativeLayout) view
				.findViewById(R.id.kecheng_neterror_rl);
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Binds KeChengGroup rows and recycles row views through ViewHolder tags.
	 */
	class KeChengAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		private List<KeChengGroup> lt;

		public KeChengAdapter(Context context, List<KeChengGroup> lt) {
			this.context = context;
			this.lt = lt;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		/**
		 * Swaps the backing list. Passing mList rebinds the same list, while passing a new empty
		 * list blanks the rows without touching mList.
		 */
		public void upData(List<KeChengGroup> data) {
			this.lt = data;
			this.notifyDataSetChanged();
		}

		/**
		 * Appends to the current backing list, which is mList itself when the adapter was built
		 * with it.
		 */
		public void addData(List<KeChengGroup> data) {
			lt.addAll(data);
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.fragment_kecheng_item, null);
				holder = new ViewHolder();
				holder.kecheng_item_iv = (ImageView) convertView
						.findViewById(R.id.kecheng_item_iv);
				holder.kecheng_item_name_tv = (TextView) convertView
						.findViewById(R.id.kecheng_item_name_tv);
				holder.kecheng_item_content_tv = (TextView) convertView
						.findViewById(R.id.kecheng_item_content_tv);
				holder.kecheng_itemt_redpoint_tv = (TextView) convertView
						.findViewById(R.id.kecheng_itemt_redpoint_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			KeChengGroup kg = lt.get(position);
			// The image URL is SERVER_HOST + "/files/" + the group's image path.
			bitmapUtils.display(holder.kecheng_item_iv,
					AppContext.SERVER_HOST + "/files/" + kg.getImgUri());
			holder.kecheng_item_name_tv.setText("[" + kg.getGroupName() + "]群");
			String content = kg.getContent();
			String uname = kg.getuName();
			// The preview appears only when both sender name and content are non-empty. Otherwise
			// the text is cleared so a recycled row keeps no old text.
			if (content == null || "".equals(content) || uname == null || "".equals(uname)) {
				holder.kecheng_item_content_tv.setText("");
			} else {
				holder.kecheng_item_content_tv.setText(kg.getuName() + ":"+ content);
			}
			// Badge rule: 1 to 99 shows the number, 150 shows "99+", and 0 or below hides the
			// badge.
			int num = kg.getMsgCount();
			if (num > 0 && num <= 99) {
				holder.kecheng_itemt_redpoint_tv.setVisibility(View.VISIBLE);
				holder.kecheng_itemt_redpoint_tv.setText(num + "");
			} else if(num > 99) {
				holder.kecheng_itemt_redpoint_tv.setVisibility(View.VISIBLE);
				holder.kecheng_itemt_redpoint_tv.setText("99+");
			} else {
				holder.kecheng_itemt_redpoint_tv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		// 群头像
		private ImageView kecheng_item_iv;
		// 群名字
		private TextView kecheng_item_name_tv;
		// 答疑内容
		private TextView kecheng_item_content_tv;
		// 消息数
		private TextView kecheng_itemt_redpoint_tv;
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes a refresh request the first page again. When offline, the pull
		// animation is ended at once.
		pageIndex = 1;
		if(NetWorkUtil.isNetworkAvailable(getActivity())) {
			getCourseCircle(REFRESH);
		} else {
			pblv_course.refreshComplete();
			showToast(getResources().getString(R.string.network_error));
		} 
	}

	@Override
	public void onGetMore() {
		if(NetWorkUtil.isNetworkAvailable(getActivity())) {
			// Requests page pageIndex, which mHandler has already moved past the last loaded page.
			getCourseCircle(GETMORE);
		} else {
			pblv_course.loadMoreComplete();
			showToast(getResources().getString(R.string.network_error));
		}
	}

	private int actionFlag;

	private void getCourseCircle(int type) {
		// When offline this only shows a toast, leaving the list's pull state untouched.
		if(!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showToast(getResources().getString(R.string.network_error));
			return;
		}
		String uID = "";
		if (mUserInfo != null) {
			uID = mUserInfo.getUid();
		}
		// The callback reads this flag to know whether the response is a refresh or a load-more,
		// and the next call overwrites it.
		actionFlag = type;
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		// userUid is sent URL-encoded and is empty when there is no user.
		mParams.put("userUid", URLEncoder.encode(uID));
		mParams.put("pageIndex", pageIndex);
		mParams.put("pageSize", pageSize);
		String API = AppContext.SERVER_HOST + "/api/MStuCircle/GetCourseCircle?";
		APIClient.getInstance().get(API, mParams, getCourseCircleCallBack);
	}

	private RequestCallBack<String> getCourseCircleCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException e, String errorMsg) {
			errorCode = errorMsg;
			// A transport failure maps to the error code that matches the request kind.
			mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
			int temp = 0;
			if (mList != null) {
				temp = mList.size();
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// 解析内容
			try {
				JSONObject jsonObject = new JSONObject(
						responseInfo.result);
				// A missing or non-boolean isSuccess throws into the catch below, which sends an
				// error status.
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					totalPageNum = jsonData.optInt("totalPageNum");
					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					// The inkey array is turned back into a string and handed to GeorgeUtil
					// together with a map holding the current uid under userId.
					String jsonStr = jsonInkeyArray.toString();
					Map<String, String> params = new HashMap<String, String>();
					String uID = "";
					if (mUserInfo != null) {
						uID = mUserInfo.getUid();
					}
					params.put("userId", uID);
					List<KeChengGroup> tmpist = GeorgeUtil
							.paraseCourseCircleJson(jsonStr, params);
					// An empty page ends a load-more with the server's msg. During a refresh it
					// sends GETERROR instead, which blanks the visible rows.
					if (tmpist.size() == 0 && actionFlag == GETMORE) {
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETMOREERROR);
					} else if (tmpist.size() == 0 && actionFlag == REFRESH) {
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETERROR);
					} else if (actionFlag == REFRESH) {
						// A refresh with a user replaces that user's stored rows with the new
						// page, then reloads mList from the database. Without a user the parsed
						// page is used directly. A DbException still leads to GETOK, with whatever
						// mList holds by then.
						mList.clear();
						try {
							if (mUserInfo != null) {
								LogUtil.i(TAG, "userId ="+ mUserInfo.getUid());
								AppContext.db.delete(KeChengGroup.class, WhereBuilder.b("userId", "=", mUserInfo.getUid()));
								AppContext.db.saveAll(tmpist);

								List<KeChengGroup> lt = AppContext.db.findAll(Selector.from(KeChengGroup.class)
										.where("userId", "=", mUserInfo.getUid()));
								if (lt != null) {
									mList.addAll(lt);
								}
							} else {
								mList.addAll(tmpist);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(GETOK);

					} else if (actionFlag == GETMORE) {
						// saveAll and addAll share one try block, so a failed save skips the
						// append, yet GETMOREOK is still sent.
						try {
							AppContext.db.saveAll(tmpist);
							mList.addAll(tmpist);
						} catch (DbException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(GETMOREOK);
					}
				} else {
					// getString throws when errorMsg is absent, which also lands in the catch.
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);

				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
			}
		}
	};

	/**
	 * Applies each status code to the list view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETOK:
				// Example with totalPageNum 3: after the refresh, pageIndex 1 is below 3, so the
				// footer stays enabled and pageIndex becomes 2. After page 3 loads, 3 >= 3
				// disables the footer.
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pageIndex++;
				pblv_course.refreshComplete();
				mKeChengAdapter.upData(mList);
				break;
			case GETMOREOK:
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pageIndex++;
				pblv_course.loadMoreComplete();
				mKeChengAdapter.upData(mList);
				// Posting lets setSelection run after the list has taken the new rows, so it
				// scrolls to the last item.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(mList.size() - 1);
					}
				});
				break;
			// The rows are blanked with a new empty list while mList and pageIndex keep their
			// values.
			case GETERROR:
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.refreshComplete();
				mKeChengAdapter.upData(new ArrayList<KeChengGroup>());
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
			case GETMOREERROR:
				// pageIndex is not advanced here, so the next pull-up asks for the same page
				// again.
				pblv_course.loadMoreComplete();
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

}
