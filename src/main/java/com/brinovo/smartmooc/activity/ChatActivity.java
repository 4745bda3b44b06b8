/*
 * Shows one private-message conversation, fetched from the server page by page, and lets the user
 * reply to it and delete single messages. A pull-down refresh reloads page 1 and a pull-up load
 * asks for the next page. The right title button opens a bottom input panel and, when pressed
 * again, sends what was typed. Each request goes through APIClient to one of three RequestCallBack
 * fields, which parse the JSON reply, update mList and errorCode, and post a code to mHandler.
 * mHandler then updates the list footer, rebuilds the adapter and shows toasts. The shared field
 * flag decides both which page is requested and how the reply is merged, and a conversation can
 * only be fetched once mBean has come from the "bean" intent extra.
 */
package com.brinovo.smartmooc.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.ChatMsg;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.PrivateMsg;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.PullBothListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity  implements View.OnClickListener, PullBothListView.OnSlideListener{

	/**
	 * Used as the log tag and also as the prefix of the analytics page name in onResume and
	 * onPause.
	 */
	private String TAG = "ChatActivity";
	private Context mContext;

	private int mCommentStar=0;

	private int overplusNum=300;
	private UserInfo mUserInfo=null;
	
	private PullBothListView pblv_course;
	private ListView mListView;
	private ChatAdapter mChatAdapter;

	/**
	 * Last page loaded so far, counted from 1. It is reset to 1 by refresh, by a successful send
	 * and by a successful delete.
	 */
	private int pageIndex = 1;
	private int pageSize  = 10;
	
	/**
	 * Holds the text of the next toast: an HTTP failure message, the server's errorMsg, an
	 * exception's text, or on send or delete success the server's data.msg.
	 */
	private String errorCode = "";//记住errCode
	/**
	 * Codes posted to mHandler. SUBMITOK and SUMITERROR equal GETOK and GETERROR, so a message
	 * posted with them runs the same switch branch.
	 */
	private final int SUBMITOK  = 200;
	private final int SUMITERROR = 404;
	
	
	
	/**
	 * Handle of the latest request. Each callback sets it back to null when it finishes, and a new
	 * request overwrites it.
	 */
	private HttpHandler<String> httpHandler=null;
	private final int GETOK    = 200;
	private final int GETERROR = 404;
	
	private final int GETMOREOK    = 500;
	private final int GETMOREERROR = 505;
	
	/**
	 * Values for flag, not handler codes. They tell getConversation and apiCallBack whether to
	 * replace the list or append to it.
	 */
	private final int GETMORE = 10086;
	private final int REFRESH = 10010;
	
	private final int SENDOK    = 201;
	private final int SENDERROR = 405;
	
	private final int DELETEOK    = 202;
	private final int DELETEERROR = 406;
	
	/**
	 * Set before each getConversation call. apiCallBack reads it when the response arrives, not
	 * when the request was sent.
	 */
	private int flag = REFRESH;
	/**
	 * The one list that both ChatAdapter and DeleteMessageListenet index into. Positions on screen
	 * are positions in this list.
	 */
	private List<ChatMsg> mList = new ArrayList<ChatMsg>();

	private Intent lastIntent;

	private PrivateMsg mBean;
	private String collegeId;
	private String themeRes;
	/**
	 * True while the input panel is open. It flips on each right-button press and decides that
	 * button's label.
	 */
	private boolean isReply = false;
	private EditText chat_input_et;
	private FrameLayout chat_bottom_rl;
	
	private TextView chat_count_tv;
	
	public String createTime;
	
	/**
	 * Taken from data.totalPageNum of the last good response. optInt yields 0 when the key is
	 * absent, which makes every pageIndex >= totalPageNum check true and disables the footer.
	 */
	private int totalPageNum = 0;
	private ProgressDialog dialog;
	
	private ImageLoader imgLoader;
	protected DisplayImageOptions options;

	/**
	 * Besides returning the layout, keeps the context and prepares the image loader with options
	 * built around the person_icon drawable.
	 */
	@Override
	protected int setLayoutId() {
		mContext=this;
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.person_icon);
		return R.layout.activity_chat;
	}

	/**
	 * Takes the user from AppContext for tokens and ids, then sets up the pull list with this
	 * activity as its refresh and load-more listener.
	 */
	@Override
	protected void initView() {
		//获取用户信息
		mUserInfo = AppContext.mUserInfo;
		initActionBar(ChatActivity.this);
		
		//设置中间Listview样式
		pblv_course=(PullBothListView) findViewById(R.id.pblv_chat_list);
		pblv_course.setFooterLineShow(false);
		mListView=(ListView) pblv_course.getListView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setSelector(android.R.color.transparent);
		mListView.setPadding(20, 0, 0, 0);
		mListView.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		
		mChatAdapter = new ChatAdapter(mContext,mList);
		mListView.setAdapter(mChatAdapter);
		
		pblv_course.setOnPullDownListener(this);

		lastIntent = getIntent();
		// The first fetch of page 1 starts only when a PrivateMsg arrives as the "bean" extra.
		// Without it mBean stays null and nothing is loaded.
		if (lastIntent != null && lastIntent.getSerializableExtra("bean") != null) {
			mBean = (PrivateMsg) lastIntent.getSerializableExtra("bean");
			LogUtil.e(TAG, "mBean:"+mBean.getUserName());
			flag=REFRESH;
			getConversation();
		}
		
		//进度条dialog初始化
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(getString(R.string.notice));
		dialog.setMessage(getString(R.string.updateToServer));
		dialog.setIndeterminate(false);  
		dialog.setCancelable(true);
		
		chat_bottom_rl = (FrameLayout) findViewById(R.id.chat_bottom_rl);
		
		chat_count_tv = (TextView) findViewById(R.id.chat_count_tv);
		chat_input_et = (EditText) findViewById(R.id.chat_input_et);
	}

	/**
	 * Sets up the title bar: the right button's label follows isReply, and the page background
	 * comes from the theme of the cached college, looked up in the local database.
	 */
	@Override
	protected void initData() {
		//初始化右方Title
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE); 
		mBtnLeft.setOnClickListener(this);
		
		mTitle.setVisibility(View.GONE);
		mTxtLeftlittle.setVisibility(View.VISIBLE);
		mTxtLeftlittle.setTextSize(16);
		
			if (mBean!=null) {
				mTxtLeftlittle.setText(getResources().getString(R.string.with)+mBean.getUserName()+getResources().getString(R.string.privatechat));
			}
		
		mTxtRight.setVisibility(View.VISIBLE);
		mTxtRight.setOnClickListener(this);
		
		if (!isReply) {
			mTxtRight.setText(getResources().getString(R.string.replay));//回复
		} else if (isReply) {
			mTxtRight.setText(getResources().getString(R.string.sendReply));//发送
		}
		
		collegeId = SmartMoocCache.getCacheCollegesInfo(ChatActivity.this);
		CollegesInfo collegesInfo = new CollegesDaoImpl(ChatActivity.this).findByCondition(new String[]{collegeId},"college_id");
		String theme = collegesInfo.getTheme();//主题
		SetBackgroundUtil.setBg(this, customView, theme);
		
		themeRes = collegesInfo.getThemeRes();
	}

	@Override
	public void onClick(View v) {
		// Left button hides the keyboard before closing the screen. Right button drives the
		// two-step reply toggle in sendPrivateMsg.
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			hideSoftInput(ChatActivity.this);
			finish();
			break;
		case R.id.tv_titlebar_right:
			sendPrivateMsg();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 通过按钮的点击事件看到 中间内容区域也就是EditText对应的布局
	 */
	private void sendPrivateMsg() {
		// Two states. The first press opens the panel, shows the keyboard and puts the cursor
		// after any text left in the field. The second press closes the panel, hides the keyboard
		// and sends only if the trimmed text is not empty; for example "  " trims to "" and
		// nothing is sent.
		if (!isReply) {
			chat_bottom_rl.setVisibility(View.VISIBLE);
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			isReply = true;
			mTxtRight.setText(getResources().getString(R.string.sendReply));
			CharSequence text = chat_input_et.getText();
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				// Putting the cursor at the end lets a draft kept from an earlier failed send be
				// continued rather than typed over.
				Selection.setSelection(spanText, text.length());
			}
			chat_input_et.requestFocus();
			chat_input_et.setCursorVisible(true); 
		} else {
			// The panel closes before the send result is known. The field is cleared only on
			// SENDOK, so after a failed send the draft is still there when the panel reopens.
			chat_bottom_rl.setVisibility(View.GONE);
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(chat_input_et.getWindowToken(), 0);
			isReply = false;
			mTxtRight.setText(getResources().getString(R.string.replay));
			String str = chat_input_et.getText().toString().trim();
			if (str != null && !"".equals(str)) {
				sendMessage();
			}

		}
	}

	/*
	 * 删除消息
	 */
	private void deleteMessage(String id) {
		// Asks the RemoveMessage endpoint to delete the message with this id. The token is empty
		// when no user is logged in, and the outcome arrives in deleteCallBack.
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		
		String token = "";
		if (mUserInfo != null) {
			token = mUserInfo.getNewvToken();
		}
		mParams.put("newvToken", URLEncoder.encode(token));
		mParams.put("id", URLEncoder.encode(id));
		
		String API = AppContext.SERVER_HOST + "/api/MStuCircle/RemoveMessage"+"?";
		
		httpHandler = APIClient.getInstance().get(API, mParams, deleteCallBack);
		
	}
	
	/*
	 * 发送聊天消息
	 */
	private void sendMessage() {
		// Posts the trimmed input as "con" from the current user to mBean's sender, within the
		// thread identified by mBean's private-message id. The outcome arrives in deleteCallBack's
		// sibling, sendCallBack.
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		
		String uID = "";
		String token = "";
		
		if (mUserInfo != null) {
			uID = mUserInfo.getUid();
			token = mUserInfo.getNewvToken();
		}
		
		mParams.put("newvToken", URLEncoder.encode(token));
		mParams.put("userUid", URLEncoder.encode(uID));
		
		mParams.put("id", URLEncoder.encode(mBean.getPrivateMsgID()));
		
		mParams.put("fromId", URLEncoder.encode(uID));
		mParams.put("toId", URLEncoder.encode(mBean.getFromId()));
		mParams.put("con", URLEncoder.encode(chat_input_et.getText().toString().trim()));
		
		mParams.put("pageIndex", pageIndex);
		mParams.put("pageSize", pageSize);
		
		String API = AppContext.SERVER_HOST + "/api/MStuCircle/CreateMessage"+"?";
		
		httpHandler = APIClient.getInstance().get(API, mParams, sendCallBack);
	}
	
	/*
	 * 获取对话信息
	 */
	
	private void getConversation() {
		// Requests one page of the conversation identified by mBean. The reply is handled by
		// apiCallBack.
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		
		String uID = "";
		String token = "";
		
		if (mUserInfo != null) {
			uID = mUserInfo.getUid();
			token = mUserInfo.getNewvToken();
		}
		
		mParams.put("newvToken", URLEncoder.encode(token));
		mParams.put("userUid", URLEncoder.encode(uID));
		
		mParams.put("id", URLEncoder.encode(mBean.getPrivateMsgID()));

		// GETMORE asks for the page after the last one loaded, and any other flag asks for
		// pageIndex itself. For example, with pageIndex 3 a load-more asks for page 4, while a
		// refresh (after its reset) asks for page 1.
		mParams.put("pageIndex", flag == GETMORE ? pageIndex + 1 : pageIndex);
		mParams.put("pageSize", pageSize);
		
		String API = AppContext.SERVER_HOST + "/api/MStuCircle/GetConversation"+"?";
		
		httpHandler = APIClient.getInstance().get(API, mParams, apiCallBack);
	}

	/**
	 * Both paths clear httpHandler first. Failures post the error code that matches the current
	 * flag.
	 */
	private RequestCallBack<String> apiCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			httpHandler = null;
			errorCode = arg1;
			mHandler.sendEmptyMessage(flag == GETMORE ? GETMOREERROR : GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			// 获取成功
			httpHandler = null;
			LogUtil.e(TAG, "获取对话信息成功！");
			LogUtil.e(TAG, "获取对话信息response:" + arg0.result);
			
			try {
				// Expects isSuccess, then data holding totalPageNum and an inkey array. A missing
				// isSuccess, data or inkey throws JSONException, which the catch below turns into
				// an error message.
				JSONObject jsonObject = new JSONObject(arg0.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					totalPageNum = jsonData.optInt("totalPageNum");
					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					String jsonStr = jsonInkeyArray.toString();
					// Passed to the parser along with the array. Nothing here reads it afterwards.
					Map inkey = new HashMap();
					List<ChatMsg> chatMsgs = GeorgeUtil.paraseChatMsgList(jsonStr, inkey);
						// An empty page during load-more is reported as GETMOREERROR using the
						// server's data.msg, and the list is left untouched.
						if (chatMsgs.size()==0&&flag == GETMORE) {
							//加载更多
							String moreMsg  = jsonData.optString("msg");
							errorCode = moreMsg;
							mHandler.sendEmptyMessage(GETMOREERROR);
						} else {
							// An empty page during refresh posts GETERROR to toast data.msg, then
							// still runs the REFRESH branch below. That branch empties the list
							// and posts GETOK, so both messages reach the handler.
							if (chatMsgs.size()==0&&flag == REFRESH) {
								String moreMsg  = jsonData.optString("msg");
								errorCode = moreMsg;
								mHandler.sendEmptyMessage(GETERROR);
							}
							// Refresh replaces the whole list. Load-more appends the new page
							// after the entries already shown.
							if (flag == REFRESH) {
								//刷新
								mList.clear();
								mList.addAll(chatMsgs);
								mHandler.sendEmptyMessage(GETOK);
							} else if (flag == GETMORE) {
								//加载更多
								mList.addAll(chatMsgs);
								mHandler.sendEmptyMessage(GETMOREOK);
							}
							
						}
					
				} else {
						String errorMsg = jsonObject.getString("errorMsg");
						errorCode = errorMsg;
						// On refresh SUMITERROR has the same value as GETERROR, so the handler treats
						// this as a fetch error and shows errorMsg.
						mHandler.sendEmptyMessage(flag == GETMORE ? GETMOREERROR : SUMITERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The exception text becomes the toast, and the code is chosen by flag just as in
				// onFailure.
				errorCode = e.toString();
				mHandler.sendEmptyMessage(flag == GETMORE ? GETMOREERROR : GETERROR);
			}
		}
	};
	
	
	/**
	 * On success the server's data.msg goes to the toast through SENDOK, whose branch then reloads
	 * page 1 so the new message appears.
	 */
	private RequestCallBack<String> sendCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			httpHandler = null;
			errorCode = arg1;
			mHandler.sendEmptyMessage(SENDERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			// 获取成功
			httpHandler = null;
			LogUtil.e(TAG, "发送私信成功！");
			LogUtil.e(TAG, "发送私信response:" + arg0.result);
			
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					String moreMsg  = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(SENDOK);
				} else {
						String errorMsg = jsonObject.getString("errorMsg");
						errorCode = errorMsg;
						mHandler.sendEmptyMessage(SENDERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = e.toString();
				mHandler.sendEmptyMessage(SENDERROR);
			}
		}
	};
	
	/**
	 * Same shape as sendCallBack. DELETEOK triggers a reload of page 1, so the removed message
	 * disappears.
	 */
	private RequestCallBack<String> deleteCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			httpHandler = null;
			errorCode = arg1;
			mHandler.sendEmptyMessage(DELETEERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			// 获取成功
			httpHandler = null;
			try {
				JSONObject jsonObject = new JSONObject(arg0.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					String moreMsg  = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(DELETEOK);
				} else {
						String errorMsg = jsonObject.getString("errorMsg");
						errorCode = errorMsg;
						mHandler.sendEmptyMessage(DELETEERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = e.toString();
				mHandler.sendEmptyMessage(DELETEERROR);
			}
		}
	};
	
	/**
	 * With a network, starts over at page 1 in REFRESH mode. Without one, stops the pull animation
	 * at once and leaves the list and paging state as they were.
	 */
	@Override
	public void onRefresh() {
		createTime = null;
		// 刷新
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			createTime = null;
			flag = REFRESH;
			pageIndex = 1;
			getConversation();
		} else {
			pblv_course.refreshComplete();
			Toast.makeText(mContext, getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does not touch pageIndex here. Without a network it stops the load-more indicator and shows
	 * a toast instead of sending a request.
	 */
	@Override
	public void onGetMore() {
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			flag = GETMORE;
			getConversation();
		} else {
			pblv_course.loadMoreComplete();
			Toast.makeText(mContext, getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A Handler built with no looper argument binds to the thread that creates it, here the
	 * activity's main thread. That lets the branches below update views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 获取私信信息
			case GETOK:
				// The footer stays enabled only while pages remain. For example, pageIndex 1 with
				// totalPageNum 3 keeps load-more on, while pageIndex 1 with totalPageNum 1 marks
				// the list as complete.
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.refreshComplete();
				mChatAdapter=null;
				// A new adapter over the same mList is attached each time, instead of the existing
				// one being notified.
				mChatAdapter=new ChatAdapter(mContext,mList);
				mListView.setAdapter(mChatAdapter);
				
				break;
			case GETERROR:
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.refreshComplete();
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
				
			case GETMOREOK:
				// pageIndex rises only here, after a more-load has succeeded, to the page just
				// loaded; the check below uses the new value.
				pageIndex = pageIndex+1;
				if (pageIndex >= totalPageNum) {
					pblv_course.setHasNoContent(true);
					pblv_course.setFooterEnable(false, false);
				} else {
					pblv_course.setHasNoContent(false);
					pblv_course.setFooterEnable(true, true);
				}
				pblv_course.loadMoreComplete();
				mChatAdapter=null;
				mChatAdapter=new ChatAdapter(mContext,mList);
				mListView.setAdapter(mChatAdapter);
				
				//留在最底端
				mListView.setSelection(mList.size()-1);
				break;
			case GETMOREERROR:
				pblv_course.loadMoreComplete();
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
				
			case SENDOK:
				// After a successful send, reloads from page 1 so the sent message shows up, and
				// only then clears the input field.
				pageIndex = 1;
				flag = REFRESH;
				getConversation();
				chat_input_et.setText("");
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
				
			case SENDERROR:
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
				
			case DELETEOK:
				// Any loaded later pages are dropped: paging restarts from page 1 after a delete.
				pageIndex = 1;
				flag = REFRESH;
				getConversation();
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
				
			case DELETEERROR:
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every page start logged here is paired with a page end under the same name in onPause.
		MobclickAgent.onPageStart(TAG + "-" + "聊天室页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-" + "聊天室页面");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Keeps the list it is given rather than a copy, so it always shows mList's current contents.
	 * Each row layout contains both a left and a right half.
	 */
	class ChatAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<ChatMsg> lt;
		private Context context;

		public ChatAdapter(Context context, List<ChatMsg> lt) {
			this.context = context;
			this.lt = lt;
			this.mInflater = (LayoutInflater) context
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated and their views looked up only when no recycled view is offered. A
			// recycled row gets its cached holder back from the view tag.
			ViewHolder holeder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.chat_item, null);
				holeder = new ViewHolder();
				holeder.chat_item_left_ll = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_left_ll);
				holeder.chat_item_avatar_iv = (ImageView) convertView
						.findViewById(R.id.chat_item_avatar_iv);
				holeder.chat_item_uNameAndContent_tv = (TextView) convertView
						.findViewById(R.id.chat_item_uNameAndContent_tv);
				holeder.chat_item_createTime_tv = (TextView) convertView
						.findViewById(R.id.chat_item_createTime_tv);
				holeder.chat_item_trash_tv = (TextView) convertView
						.findViewById(R.id.chat_item_trash_tv);
				
				holeder.chat_item_right_ll = (RelativeLayout) convertView
						.findViewById(R.id.chat_item_right_ll);
				holeder.chat_item_avatar_iv_rg = (ImageView) convertView
						.findViewById(R.id.chat_item_avatar_iv_rg);
				holeder.chat_item_uNameAndContent_tv_rg = (TextView) convertView
						.findViewById(R.id.chat_item_uNameAndContent_tv_rg);
				holeder.chat_item_createTime_tv_rg = (TextView) convertView
						.findViewById(R.id.chat_item_createTime_tv_rg);
				holeder.chat_item_trash_tv_rg = (TextView) convertView
						.findViewById(R.id.chat_item_trash_tv_rg);
				convertView.setTag(holeder);
			} else {
				holeder = (ViewHolder) convertView.getTag();
			}
			// 复用的视图也要绑定当前位置
			holeder.chat_item_trash_tv.setOnClickListener(new DeleteMessageListenet(position));
			holeder.chat_item_trash_tv_rg.setOnClickListener(new DeleteMessageListenet(position));
			ChatMsg bean = lt.get(position);
			String pos = bean.getUserPos();
			// The message's userPos decides which half of the row is visible. The avatar address
			// is SERVER_HOST plus "/files/" plus the sender's picture name.
			if (pos.equals("left")) {
				holeder.chat_item_left_ll.setVisibility(View.VISIBLE);
				holeder.chat_item_right_ll.setVisibility(View.GONE);
				loadUserImagView(AppContext.SERVER_HOST+"/files/"+bean.getFromPicture(), holeder.chat_item_avatar_iv);
				
				// Both halves show "name:content" on one line, with the creation time in a
				// separate view.
				holeder.chat_item_uNameAndContent_tv.setText(bean.getFromuserName()+":"+bean.getContent());
				holeder.chat_item_createTime_tv.setText(bean.getCreateTime());
				
			} else if (pos.equals("right")) {
				holeder.chat_item_left_ll.setVisibility(View.GONE);
				holeder.chat_item_right_ll.setVisibility(View.VISIBLE);
				loadUserImagView(AppContext.SERVER_HOST+"/files/"+bean.getFromPicture(), holeder.chat_item_avatar_iv_rg);
				
				holeder.chat_item_uNameAndContent_tv_rg.setText(bean.getFromuserName()+":"+bean.getContent());
				
				holeder.chat_item_createTime_tv_rg.setText(bean.getCreateTime());
			}

			return convertView;
		}

	}
	
	/**
	 * Stores the row position at bind time and looks up mList only when clicked. The deleted id is
	 * therefore that of whatever item sits at this index at click time.
	 */
	class DeleteMessageListenet implements View.OnClickListener {
		private int index;

		public DeleteMessageListenet(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			deleteMessage(mList.get(index).getChagMsgID());
		}
	}
	
	
	/**
	 * Caches the views of both halves of a row, so that getView can switch between them without
	 * calling findViewById again.
	 */
	class ViewHolder {
		RelativeLayout chat_item_left_ll;
		ImageView chat_item_avatar_iv;
		TextView chat_item_uNameAndContent_tv;
		TextView chat_item_createTime_tv;
		TextView chat_item_trash_tv;
		
		RelativeLayout chat_item_right_ll;
		ImageView chat_item_avatar_iv_rg;
		TextView chat_item_uNameAndContent_tv_rg;
		TextView chat_item_createTime_tv_rg;
		TextView chat_item_trash_tv_rg;
	}
}
