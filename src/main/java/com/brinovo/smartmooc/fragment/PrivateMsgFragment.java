/*
 * Shows the signed-in user's private message list, first from the local database and then from the
 * server, with pull-to-refresh and load-more paging. onResume and the pull view's callbacks call
 * getMessageList, which stores the request type in actionFlag and sends an HTTP GET. The callback
 * parses the reply, syncs the database and posts a result code to mHandler, which sets the footer
 * state and rebuilds the adapter. pageIndex, totalPageNum, errorCode and mList are shared by these
 * steps, and tapping a row opens the chat screen for that message.
 */
package com.brinovo.smartmooc.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.brinovo.smartmooc.activity.ChatActivity;
import com.brinovo.smartmooc.entity.PrivateMsg;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.fragment.base.BaseFragment;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.ImageUtils;
import com.brinovo.smartmooc.utils.NetWorkUtil;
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

/**
 * Implements OnSlideListener so the pull view can call onRefresh and onGetMore; onClick has no
 * body.
 */
public class PrivateMsgFragment extends BaseFragment implements View.OnClickListener, PullBothListView.OnSlideListener {

	private Context mContext;
	private ImageLoader imgLoader;
	protected DisplayImageOptions options; // 用户头像

	private ListView mListView;// 私信列表
	private UserInfo mUserInfo;

	// 刷新控件
	private PullBothListView pblv_course;

	/**
	 * Last page successfully loaded: reset to 1 by a refresh and raised by one only in the
	 * GETMOREOK branch.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Holds the server or network message that the GETMOREERROR branch shows as a toast.
	 */
	private String errorCode = "";// 传递错误信息的字

	/**
	 * GETOK to GETMOREERROR are the result codes sent to mHandler, while GETMORE and REFRESH are
	 * request types stored in actionFlag.
	 */
	private final int GETOK = 200; // 加载成功
	private final int GETERROR = 404; // 加载失败
	private final int GETMOREOK = 500; // 加载更多成功
	private final int GETMOREERROR = 505; // 加载更多失败
	private final int GETMORE = 10086;
	private final int REFRESH = 10010;
	/**
	 * The callback reads this to choose its branch, so a newer request overwrites the type of one
	 * still in flight.
	 */
	private int actionFlag;// 请求类型
	private PrivateAdapter mPrivateAdapter;
	/**
	 * Each adapter is built on this same list object, and the click listener indexes it, so it
	 * must stay in step with what the list view shows.
	 */
	private List<PrivateMsg> mList = new ArrayList<PrivateMsg>();// 要显示的数据
	public String createTime;// 上一页数据的时间

	/**
	 * Copied from data.totalPageNum on each successful reply; while it is 0, the check pageIndex
	 * >= totalPageNum treats paging as finished.
	 */
	private int totalPageNum = 0;
	/**
	 * 工厂方法
	 */
	public static PrivateMsgFragment newInstance() {
		PrivateMsgFragment f = new PrivateMsgFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_privatemsg, container,
				false);
		mContext = getActivity().getBaseContext();
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.person_icon);

		pblv_course = (PullBothListView) view
				.findViewById(R.id.pblv_private_list);
		pblv_course.setFooterLineShow(false);// 设置是否显示加载更多获取失败的文字和"点击加载更多"
		mListView = pblv_course.getListView();
		mListView.setSelector(R.drawable.list_seletor_bg);

		mUserInfo = AppContext.mUserInfo;

		// 请求数据，第一步先把DB内存取出显示
		if (mUserInfo != null) {
			try {
				// Cached rows are filtered by the current user's id; a null result becomes an
				// empty list, and with no user mList stays the initial empty list.
				mList = AppContext.db.findAll(Selector
						.from(PrivateMsg.class)
						.where("currentUserID", "=", mUserInfo.getUid()));
				if (mList == null) {
					mList = new ArrayList<PrivateMsg>();
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		mPrivateAdapter = new PrivateAdapter(mContext, mList);
		mListView.setAdapter(mPrivateAdapter);

		pblv_course.setOnPullDownListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Row positions are taken as one ahead of mList indices, so position 1 opens
				// mList.get(0).
				PrivateMsg pMsg = mList.get(position - 1);
				// 跳转到聊天界面
				Intent goChat = new Intent(mContext, ChatActivity.class);
				goChat.putExtra("bean", pMsg);
				// The chat screen is started from the activity's base context rather than an
				// Activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
				goChat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(goChat);
			}

		});

		return view;
	}

	@Override
	public void onClick(View v) {

	}

	protected void loadUserImagView(String userAvatar, final ImageView mView) {
		// The row shows the person_icon options first, and on a successful load the bitmap is
		// replaced by a rounded-corner copy with radius 180.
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
							Bitmap bitmap_Corner = ImageUtils
									.getRoundedCornerBitmap(loadedImage, 180);
							mView.setImageBitmap(bitmap_Corner);
						}
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume reloads page 1 from the server, replacing what the cache showed.
		getMessageList(REFRESH);
	}

	private void getMessageList(int type) {
		// Offline, this only shows a toast; onRefresh and onGetMore stop their own spinners before
		// getting here.
		if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
			showToast(getResources().getString(R.string.network_error));
		} else {
			// Only a refresh resets to the first page; "load more" asks for the page after
			// pageIndex (the last one loaded).
			if (type == REFRESH) {
				pageIndex = 1;
			}
			String userUid = "";
			if (mUserInfo != null) {
				userUid = mUserInfo.getUid();
			}
			actionFlag = type;

			Hashtable<String, Object> mParams = new Hashtable<String, Object>();
			// With no signed-in user an empty uid is sent.
			mParams.put("userUid", URLEncoder.encode(userUid));
			// After a refresh pageIndex is 1, so load more requests page 2, and pageIndex becomes
			// 2 only once that page arrives.
			mParams.put("pageIndex", type == GETMORE ? pageIndex + 1 : pageIndex);
			mParams.put("pageSize", pageSize);

			String API = AppContext.SERVER_HOST
					+ "/api/MStuCircle/GetMessageList?";

			APIClient.getInstance().get(API, mParams, getMessageListCallBack);

		}
	}

	private RequestCallBack<String> getMessageListCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String message) {
			errorCode = message;
			mHandler.sendEmptyMessage(actionFlag == GETMORE ? GETMOREERROR : GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				// getBoolean throws when isSuccess is absent, which lands in the JSONException
				// branch and reports an error for the current request type.
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");

					// optInt yields 0 when the field is missing.
					totalPageNum = jsonData.optInt("totalPageNum");

					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					String jsonStr = jsonInkeyArray.toString();
					Map params = new HashMap();
					String uID = "";
					if (mUserInfo != null) {
						uID = mUserInfo.getUid();
					}
					params.put("currentUserID", uID);
					// 将服务器端的数据解析、同步到db里面.
					List<PrivateMsg> tmpist = GeorgeUtil.parasePrivateMsgList(
							jsonStr, params);
					// An empty page sends the server's data.msg as the error text: for load more
					// it only ends the footer spinner, but for a refresh it reaches GETERROR,
					// which wipes the cache.
					if (tmpist.size() == 0 && actionFlag == GETMORE) {
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETMOREERROR);
					} else if (tmpist.size() == 0 && actionFlag == REFRESH) {
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETERROR);
					} else if (actionFlag == REFRESH) {
						// This user's cached rows are replaced by the new page and then re-read,
						// so mList matches what was stored; if the database throws, mList stays
						// cleared and GETOK still fires.
						mList.clear();
						if (mUserInfo != null) {
							try {

								AppContext.db.delete(
										PrivateMsg.class,
										WhereBuilder.b("currentUserID", "=",
												mUserInfo.getUid()));
								AppContext.db.saveAll(tmpist);

								List<PrivateMsg> lt = AppContext.db
										.findAll(Selector
												.from(PrivateMsg.class)
												.where("currentUserID", "=",
														mUserInfo.getUid()));
								if (lt != null) {
									mList.addAll(lt);
								}

							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							// Without a user the parsed page is shown but not saved.
							mList.addAll(tmpist);
						}
						mHandler.sendEmptyMessage(GETOK);
					} else if (actionFlag == GETMORE) {
						// Appended pages are also saved, so they appear in the cached list on the
						// next onCreateView until a refresh deletes them.
						mList.addAll(tmpist);
						try {
							AppContext.db.saveAll(tmpist);
						} catch (DbException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(GETMOREOK);
					}

				} else {
					// getString throws if errorMsg is missing, falling into the catch below with
					// the same result code.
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

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETOK:
				// With totalPageNum 3 and pageIndex 1 the footer stays on; with totalPageNum 1 it
				// is turned off and marked as having no more content.
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}

				pblv_course.refreshComplete();

				// A fresh adapter over the same mList is set instead of notifying the old one,
				// which also returns the list to the top.
				mPrivateAdapter = null;
				mPrivateAdapter = new PrivateAdapter(mContext, mList);
				mListView.setAdapter(mPrivateAdapter);
				break;

			case GETMOREOK:
				// The index only advances after a page has been appended, to that page, before
				// the check below. For example, with pageIndex 1 and 3 pages in total, pageIndex
				// becomes 2 and the footer stays on.
				pageIndex++;
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.loadMoreComplete();
				mPrivateAdapter = null;
				mPrivateAdapter = new PrivateAdapter(mContext, mList);
				mListView.setAdapter(mPrivateAdapter);
				// Setting a new adapter resets the scroll, so this jumps to the last row.
				mListView.setSelection(mList.size() - 1);
				break;

			case GETMOREERROR:
				pblv_course.loadMoreComplete();
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT)
						.show();
				break;

			case GETERROR:
				// A failed refresh, including an empty one, lands here and deletes this user's
				// cached messages and empties the shown list.
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}

				pblv_course.refreshComplete();
				// The delete runs before mList.clear, so a DbException skips the clear and leaves
				// the old rows on screen.
				try {
					if (mUserInfo != null) {
						AppContext.db.delete(
								PrivateMsg.class,
								WhereBuilder.b("currentUserID", "=",
										mUserInfo.getUid()));
					}
					mList.clear();
					mPrivateAdapter = null;
					mPrivateAdapter = new PrivateAdapter(mContext, mList);
					mListView.setAdapter(mPrivateAdapter);

				} catch (DbException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};

	/*
	 * 私信内容界面
	 */
	class PrivateAdapter extends BaseAdapter {

		/**
		 * The list passed in, not a copy; getCount and getView read the shared mList directly.
		 */
		private List<PrivateMsg> lt;
		private LayoutInflater mInflater;
		private Context context;

		public PrivateAdapter(Context context, List<PrivateMsg> lt) {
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

			ViewHolder holder = null;
			// A new row builds its ViewHolder once and keeps it in the view's tag; recycled rows
			// reuse it without findViewById lookups.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.private_item, null);

				holder = new ViewHolder();
				holder.privateitem_avatar_iv = (ImageView) convertView
						.findViewById(R.id.privateitem_avatar_iv);
				holder.privateitem_name_tv = (TextView) convertView
						.findViewById(R.id.privateitem_name_tv);
				holder.privateitem_dongtai_tv = (TextView) convertView
						.findViewById(R.id.privateitem_dongtai_tv);
				holder.privateitem_time_tv = (TextView) convertView
						.findViewById(R.id.privateitem_time_tv);
				holder.privateitem_right_redpoint = (TextView) convertView
						.findViewById(R.id.privateitem_right_redpoint);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			PrivateMsg bean = lt.get(position);

			// The stored picture value is treated as a path on SERVER_HOST.
			loadUserImagView(AppContext.SERVER_HOST + bean.getPicture(),
					holder.privateitem_avatar_iv);
			holder.privateitem_name_tv.setText(bean.getUserName());
			holder.privateitem_dongtai_tv.setText(bean.getContent());
			holder.privateitem_time_tv.setText(bean.getCreatTime());

			int num = bean.getUnReadNum();
			// Counts 1 to 99 show the number, above 99 show "99+" (for example 150 gives "99+"),
			// and 0 or less hides the badge.
			if (num > 0 && num <= 99) {
				holder.privateitem_right_redpoint.setVisibility(View.VISIBLE);
				holder.privateitem_right_redpoint.setText(num + "");
			} else if (num > 99) {
				holder.privateitem_right_redpoint.setVisibility(View.VISIBLE);
				holder.privateitem_right_redpoint.setText("99+");
			} else {
				holder.privateitem_right_redpoint.setVisibility(View.GONE);

			}
			return convertView;
		}

	}

	/**
	 * Holds one row's child views so getView can refill a recycled row.
	 */
	class ViewHolder {
		// 用户头像
		ImageView privateitem_avatar_iv;
		// 用户名称
		TextView privateitem_name_tv;
		// 用户动态
		TextView privateitem_dongtai_tv;
		// 时间
		TextView privateitem_time_tv;
		// 小红点
		TextView privateitem_right_redpoint;
	}

	@Override
	public void onRefresh() {
		// 请求数据
		createTime = null;
		// Offline, refreshComplete is called so the pull header does not stay spinning; online,
		// getMessageList checks the network again before requesting.
		boolean isHasNetwork = NetWorkUtil
				.isNetworkAvailable(getActivity());
		if (isHasNetwork) {
			createTime = null;
			getMessageList(REFRESH);
		} else {
			pblv_course.refreshComplete();
			showToast(getResources().getString(R.string.networknotAvailable));
		}
	}

	@Override
	public void onGetMore() {
		// Offline, loadMoreComplete ends the footer spinner; online, the next page after pageIndex
		// is requested.
		boolean isHasNetwork = NetWorkUtil
				.isNetworkAvailable(getActivity());
		if (isHasNetwork) {
			getMessageList(GETMORE);
		} else {
			pblv_course.loadMoreComplete();
			showToast(getResources().getString(R.string.networknotAvailable));
		}
	}
}
