/*
 * Shows the students of a course group in a pull-to-refresh grid, lets the user search them by
 * keyword into a second grid, and opens a detail dialog for following, unfollowing or writing a
 * private message. Requests go through APIClient with RequestCallBack objects that parse the JSON
 * reply, update mList or find_list and the shared errorCode, then hand a message code to mHandler.
 * mHandler rebuilds adapters, updates the count label, shows toasts and caches the list in the
 * local database. actionFlag and pageIndex tie each response to the request that started it, and
 * operationStudent with findORholeStudent do the same for follow changes. The list reloads from
 * page 1 on every onResume.
 */
package com.brinovo.smartmooc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.KeChengGroup;
import com.brinovo.smartmooc.entity.Student;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.ImageUtils;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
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

/**
 * Screen state lives in fields shared by the network callbacks and the handler. The integer
 * constants below are message codes for mHandler or type tags, and only need to differ from one
 * another.
 */
public class StudentActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "StudentActivity";
	private DbUtils db;
	private ImageLoader imgLoader;
	// 从云库下载图片的一些配置，如正在加载图片，加载失败时显示的图片
	protected DisplayImageOptions options;
	private Context mContext;
	private UserInfo mUserInfo;
	private KeChengGroup mKG;
	private Intent lastIntent;
	private final int GETOK = 200;
	private final int GETERROR = 404;
	private final int GETMOREOK = 500;

	private final int GETMOREERROR = 505;
	/**
	 * GETMORE and REFRESH are the values of actionFlag, telling a response handler whether to
	 * append a page or replace the list.
	 */
	private final int GETMORE = 10086;
	private final int REFRESH = 10010;

	private final int SEARCHOK = 201;
	private final int SEARCHERROR = 405;
	private final int SEARCHMOREOK = 501;
	private final int SEARCHMOREERROR = 506;

	private final int ADDINTERESTOK = 202;
	private final int ADDINTERESTERROR = 406;

	/**
	 * Set by GetStuList and SearchStu just before each request and read when a response arrives,
	 * so a list or search response is interpreted by the type of the most recent request of either
	 * kind.
	 */
	private int actionFlag;
	/**
	 * Next page to request. It is reset to 1 on REFRESH and incremented only after a successful
	 * load: refresh asks for page 1 and success makes it 2; pull-up then asks for page 2 and
	 * success makes it 3.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Text for toasts. Callbacks store the server message, HTTP error string or exception message
	 * here before posting a code, and the handler reads whatever it holds when the message is
	 * processed.
	 */
	private String errorCode = "";

	private EditText student_searchinput_et;
	private PullToRefreshGridView student_holeStudent_gv;
	private GridView student_search_list;
	private GridView mGridView;
	private SearchStudentAdapter mSearchStudentAdapter;
	private StudentAdapter mStudentAdapter;
	/**
	 * mList backs the main grid and find_list backs search results. Adapters and ItemClick
	 * listeners hold these same list objects, so the lists are cleared and refilled in place
	 * rather than replaced.
	 */
	private List<Student> mList = new ArrayList<Student>();
	private List<Student> find_list = new ArrayList<Student>();
	/**
	 * These two tags mark which list a click or follow change belongs to; they travel through
	 * findORholeStudent into msg.arg1.
	 */
	private final int HOLESTUDENT = 8080;
	private final int FINDSTUDENT = 8081;
	private int findORholeStudent;
	private Button issues_bottom_btn;
	private TextView studnet_search_ico_iv;
	/**
	 * Follow button of the most recently opened detail dialog; the handler restyles it after a
	 * follow change.
	 */
	private TextView studialog_jiaguanzhu_iv;
	private int TOTALNUMBER = 0;
	/**
	 * Student targeted by the latest AddInterest or RemoveInterest call; the callbacks flip its
	 * followed flag on success.
	 */
	private Student operationStudent = null;
	private String collegeId;

	/**
	 * Handles list page responses. A non-empty "inkey" array either replaces mList (REFRESH) or is
	 * appended to it (GETMORE). An empty array posts GETMOREERROR with the server "msg". isSuccess
	 * false, an HTTP failure or a JSON error posts GETERROR.
	 */
	private RequestCallBack<String> GetStuListCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String error) {

			errorCode = error;
			mHandler.sendEmptyMessage(GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					String jsonStr = jsonInkeyArray.toString();
					Map<String, String> params = new HashMap<String, String>();
					// The parser receives the course group ID, or "" when there is no group,
					// alongside the raw array text.
					params.put("courseId", mKG != null ? mKG.getGroupID() : "");
					List<Student> tmpist = GeorgeUtil.paraseGetStuList(jsonStr,
							params);
					// 说明没有更多了
					if (tmpist.size() == 0) {
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(GETMOREERROR);

					} else if (actionFlag == REFRESH) {
						// The list is cleared and refilled rather than replaced, so the ItemClick
						// listener on the grid, which holds this list, sees the new rows.
						mList.clear();

						mList.addAll(tmpist);

						mHandler.sendEmptyMessage(GETOK);
					} else if (actionFlag == GETMORE) {
						mList.addAll(tmpist);
						mHandler.sendEmptyMessage(GETMOREOK);

					}

				} else {
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(GETERROR);
				}
			} catch (JSONException e) {

				e.printStackTrace();
				errorCode = e.getMessage();
				mHandler.sendEmptyMessage(GETERROR);
			}

		}
	};
	/**
	 * Runs the UI side of each response code. Follow-change codes arrive through dispatchMessage,
	 * which calls handleMessage directly on the sender's thread; the other codes are queued with
	 * sendEmptyMessage.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETOK:
				// pageIndex advances only here and in GETMOREOK, so a page that failed is
				// requested again on the next pull.
				pageIndex++;

				student_holeStudent_gv.onRefreshComplete();
				// A new adapter is set instead of notifying the old one, but it wraps the same
				// mList object.
				mStudentAdapter = null;
				mStudentAdapter = new StudentAdapter(mContext, mList);
				mGridView.setAdapter(mStudentAdapter);

				mTxtLeftlittle.setText("["
						+ getResources().getString(R.string.total)
						+ mList.size()
						+ getResources().getString(R.string.wei) + "]");
				// Each successful load replaces the stored Student rows with the whole current
				// list.
				saveStudents(mList);
				break;

			case SEARCHOK:
				student_holeStudent_gv.setVisibility(View.GONE);
				student_search_list.setVisibility(View.VISIBLE);
				mSearchStudentAdapter = new SearchStudentAdapter(mContext,
						find_list);
				student_search_list.setAdapter(mSearchStudentAdapter);
				break;

			// Same as SEARCHOK. find_list already holds only the newest results, because the
			// search callback clears it for both request types.
			case SEARCHMOREOK:
				student_holeStudent_gv.setVisibility(View.GONE);
				student_search_list.setVisibility(View.VISIBLE);
				mSearchStudentAdapter = new SearchStudentAdapter(mContext,
						find_list);
				student_search_list.setAdapter(mSearchStudentAdapter);
				break;

			// An empty result empties the grid by giving it an adapter over a new empty list;
			// find_list itself keeps its previous contents.
			case SEARCHMOREERROR:
				mSearchStudentAdapter = new SearchStudentAdapter(mContext,
						new ArrayList<Student>());
				student_search_list.setAdapter(mSearchStudentAdapter);
				SToast.makeText(mContext, "未找到相关学生!", Toast.LENGTH_SHORT).show();
				break;
			case SEARCHERROR:
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
			// Both GETERROR and GETMOREERROR end the pull indicator, so the grid can be pulled
			// again.
			case GETERROR:
				student_holeStudent_gv.onRefreshComplete();
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;

			case GETMOREOK:
				pageIndex++;
				student_holeStudent_gv.onRefreshComplete();
				mStudentAdapter = null;
				mStudentAdapter = new StudentAdapter(mContext, mList);
				mGridView.setAdapter(mStudentAdapter);
				// Scrolls to the last item: with 20 students after the second page, it selects
				// position 19.
				mGridView.setSelection(mList.size() - 1);
				mTxtLeftlittle.setText(getResources()
						.getString(R.string.total)
						+ mList.size()
						+ getResources().getString(R.string.wei));
				saveStudents(mList);
				break;

			case GETMOREERROR:
				student_holeStudent_gv.onRefreshComplete();
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;

			case ADDINTERESTERROR:
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;

			// Handles a successful follow or unfollow. arg1 tells which list the target came from,
			// and the Student in the bundle already carries its new followed flag.
			case ADDINTERESTOK:

				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				int flag = msg.arg1;
				switch (flag) {
				case HOLESTUDENT:
					Bundle bundle = msg.getData();
					if (bundle != null) {
						Student stu = (Student) bundle
								.getSerializable("student");
						// indexOf relies on Student equality to find the matching entry in mList.
						int index = mList.indexOf(stu);
						boolean followed = stu.isHasFollowed();
						if (followed) {
							mList.get(index).setHasFollowed(true);
							studialog_jiaguanzhu_iv
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.wj_selector_btn_gray_ico));
							studialog_jiaguanzhu_iv.setText(getResources()
									.getString(R.string.quxiaoguanzhu));
							studialog_jiaguanzhu_iv.setTextColor(getResources()
									.getColor(R.color.Black));
						} else {
							mList.get(index).setHasFollowed(false);
							studialog_jiaguanzhu_iv
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.wj_selector_btn_ico));
							studialog_jiaguanzhu_iv.setText(getResources()
									.getString(R.string.jiaguanzhu));
							studialog_jiaguanzhu_iv.setTextColor(getResources()
									.getColor(R.color.common_white));
						}
					}
					// mStudentAdapter wraps mList, so notifying it redraws the followed marker on
					// the grid.
					mStudentAdapter.notifyDataSetChanged();
					break;
				case FINDSTUDENT:
					Bundle bd = msg.getData();
					if (bd != null) {
						Student stu = (Student) bd.getSerializable("student");
						// A change made from the search results updates find_list. It also copies
						// the flag to the same student in mList when that student is present
						// (mainIndex >= 0), keeping both grids consistent.
						int index = find_list.indexOf(stu);
						boolean followed = stu.isHasFollowed();
						find_list.get(index).setHasFollowed(followed);
						// 同步更新全部学生列表中的同一学生
						int mainIndex = mList.indexOf(stu);
						if (followed) {
							if (mainIndex >= 0) {
								mList.get(mainIndex).setHasFollowed(true);
							}
							studialog_jiaguanzhu_iv
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.wj_selector_btn_gray_ico));
							studialog_jiaguanzhu_iv.setText(getResources()
									.getString(R.string.quxiaoguanzhu));
						} else {
							if (mainIndex >= 0) {
								mList.get(mainIndex).setHasFollowed(false);
							}
							studialog_jiaguanzhu_iv
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.wj_selector_btn_ico));
							studialog_jiaguanzhu_iv.setText(getResources()
									.getString(R.string.jiaguanzhu));
						}
					}
					mSearchStudentAdapter.notifyDataSetChanged();
					break;
				}
				break;
			}
		}
	};

	/**
	 * Handles search responses. Both REFRESH and GETMORE replace find_list entirely, and an empty
	 * array posts SEARCHMOREERROR. isSuccess false, an HTTP failure or a JSON error posts
	 * SEARCHERROR.
	 */
	private RequestCallBack<String> SearchStuCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String error) {

			errorCode = error;
			mHandler.sendEmptyMessage(SEARCHERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					// optInt yields 0 when totalNum is absent.
					int totalNum = jsonData.optInt("totalNum");
					TOTALNUMBER = totalNum;
					JSONArray jsonInkeyArray = jsonData.getJSONArray("inkey");
					String jsonStr = jsonInkeyArray.toString();
					Map<String, String> params = new HashMap<String, String>();
					params.put("courseId", mKG != null ? mKG.getGroupID() : "");
					List<Student> tmpist = GeorgeUtil.paraseGetStuList(jsonStr,
							params);
					// 说明没有更多了
					if (tmpist.size() == 0) {
						String moreMsg = jsonData.optString("msg");
						errorCode = moreMsg;
						mHandler.sendEmptyMessage(SEARCHMOREERROR);

					} else if (actionFlag == REFRESH) {
						find_list.clear();

						find_list.addAll(tmpist);

						mHandler.sendEmptyMessage(SEARCHOK);
					} else if (actionFlag == GETMORE) {
						find_list.clear();
						find_list.addAll(tmpist);
						mHandler.sendEmptyMessage(SEARCHMOREOK);

					}

				} else {
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(SEARCHERROR);
				}
			} catch (JSONException e) {

				e.printStackTrace();
				errorCode = e.getMessage();
				mHandler.sendEmptyMessage(SEARCHERROR);
			}

		}
	};

	/**
	 * Prepares the database, image loader, avatar placeholder options, the current user and the
	 * course group from the launching intent's "KG" extra, then returns the layout. Without the
	 * intent or the extra, mKG stays null and requests send an empty courseId.
	 */
	@Override
	protected int setLayoutId() {
		mContext = this;
		db = DbUtils.create(this);
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner
				.getOptions(R.drawable.person_icon);
		mUserInfo = AppContext.mUserInfo;

		lastIntent = getIntent();

		if (lastIntent != null) {

			mKG = (KeChengGroup) lastIntent.getSerializableExtra("KG");
		}

		return R.layout.activity_student;
	}

	@Override
	protected void initView() {
		initActionBar(this);

		// Search results and the full list use the same item layout in separate grids; the
		// handlers and touch listener show only one at a time.
		student_search_list = (GridView) findViewById(R.id.student_search_list);
		student_search_list.setOnItemClickListener(new ItemClick(find_list,
				FINDSTUDENT));
		student_searchinput_et = (EditText) findViewById(R.id.student_searchinput_et);
		studnet_search_ico_iv = (TextView) findViewById(R.id.studnet_search_ico_iv);
		// temp holds the text from the latest onTextChanged. The search icon is shown while the
		// field is empty and hidden once it has text.
		student_searchinput_et.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				// For a given edit, beforeTextChanged runs before onTextChanged, so temp here
				// still holds the text left by the previous edit.
				if (temp != null) {
					if ("".equals(temp.toString())) {
						studnet_search_ico_iv.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (temp != null) {
					if (!"".equals(temp.toString())) {
						studnet_search_ico_iv.setVisibility(View.GONE);
					} else {
						studnet_search_ico_iv.setVisibility(View.VISIBLE);
					}
					String textStr = student_searchinput_et.getText()
							.toString().trim();
					if (student_searchinput_et != null) {
						if (!"".equalsIgnoreCase(textStr)) {
						}
					}

				} else {
					studnet_search_ico_iv.setVisibility(View.VISIBLE);
				}

			}
		});
		student_searchinput_et
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Touching the field switches back to the full list. Returning false lets
						// the EditText still take focus and place the cursor.
						studnet_search_ico_iv.setVisibility(View.GONE);
						student_holeStudent_gv.setVisibility(View.VISIBLE);
						student_search_list.setVisibility(View.GONE);
						return false;
					}
				});
		student_searchinput_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Only the keyboard's search action starts a query, and only with a
						// non-blank trimmed keyword. Returning false keeps the default editor
						// handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									student_searchinput_et.getWindowToken(), 0);
							String kw = student_searchinput_et.getText()
									.toString().trim();
							if (kw.length() > 0) {
								SearchStu(REFRESH, kw);
							}

						}
						return false;
					}
				});
		student_holeStudent_gv = (PullToRefreshGridView) findViewById(R.id.student_holeStudent_gv);
		// The pull-to-refresh wrapper hosts the actual GridView, which receives the adapter and
		// the item listener.
		mGridView = student_holeStudent_gv.getRefreshableView();
		mGridView.setOnItemClickListener(new ItemClick(mList, HOLESTUDENT));
		mStudentAdapter = new StudentAdapter(mContext, mList);
		mGridView.setAdapter(mStudentAdapter);
		// Pulling down reloads from page 1; pulling up requests the next page.
		student_holeStudent_gv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						GetStuList(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						GetStuList(GETMORE);
					}
				});

	}
	@Override
	protected void onResume() {
		// Reloads from page 1 every time the screen returns to the foreground, for example after
		// coming back from the private message screen.
		GetStuList(REFRESH);
		super.onResume();
		// Page timing is reported to MobclickAgent under a TAG-based page name, paired with
		// onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG+"-学生页面");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-学生页面");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void initData() {

		mTitle.setVisibility(View.GONE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtLeft.setVisibility(View.VISIBLE);
		mTxtLeft.setText("同学");
		mTxtLeftlittle.setVisibility(View.VISIBLE);

		mBtnLeft.setOnClickListener(this);

		// 取得缓存学院信息，设置背景
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(
				new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();

		SetBackgroundUtil.setBg(this, customView, theme);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's left button is registered with this listener, and it closes the
		// screen.
		case R.id.iv_titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取学生列表
	 */
	private void GetStuList(int type) {
		// Builds a page query for the current course and user. A missing group or user becomes an
		// empty string, URL-encoded like the other values, while the page numbers are sent as
		// integers.
		actionFlag = type;
		if (REFRESH == type)
			pageIndex = 1;
		String courseId = "";
		if (mKG != null)
			courseId = mKG.getGroupID();
		String userUid = "";
		if (mUserInfo != null)
			userUid = mUserInfo.getUid();
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("courseId", URLEncoder.encode(courseId));
		mParams.put("userUid", URLEncoder.encode(userUid));
		mParams.put("pageIndex", pageIndex);
		mParams.put("pageSize", pageSize);
		String API = AppContext.SERVER_HOST + "/api/MStuCircle/GetStuList?";
		APIClient.getInstance().get(API, mParams, GetStuListCallBack);
	}

	/**
	 * Caches the three views of one student_item row, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView studentitem_avatar;
		TextView studentitem_name;
		TextView studentitem_isfollowed_tv;
	}

	@Override
	protected void loadUserImagView(String userAvatar, final ImageView mView) {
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
									.getRoundedCornerBitmap(loadedImage, 180f);
							mView.setImageBitmap(bitmap_Corner);
						}
						super.onLoadingComplete(imageUri, view, loadedImage);
					}
				});
	}

	/**
	 * 学生列表适配器
	 * 
	 */
	class StudentAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;
		List<Student> lt;

		/**
		 * Binds mList to the main grid. Each row shows the avatar, the name (uName, or loginName
		 * when uName is null or empty) and the followed marker.
		 */
		public StudentAdapter(Context context, List<Student> lt) {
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

			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.student_item, null);
				holder = new ViewHolder();
				holder.studentitem_avatar = (ImageView) convertView
						.findViewById(R.id.studentitem_avatar);
				holder.studentitem_name = (TextView) convertView
						.findViewById(R.id.studentitem_name);
				holder.studentitem_isfollowed_tv = (TextView) convertView
						.findViewById(R.id.studentitem_isfollowed_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Student stu = lt.get(position);
			// The avatar URL is SERVER_HOST + "/files/" + the student's avatar value.
			loadUserImagView(AppContext.SERVER_HOST + "/files/"
					+ stu.getAvatar(), holder.studentitem_avatar);
			boolean flag = stu.isHasFollowed();

			// A followed student shows the marker and a dimmer avatar. ImageView.setAlpha(int)
			// takes 0 to 255, so 80 is more transparent than 100.
			if (flag) {
				holder.studentitem_isfollowed_tv.setVisibility(View.VISIBLE);
				holder.studentitem_avatar.setAlpha(80);
			} else {
				holder.studentitem_isfollowed_tv.setVisibility(View.GONE);
				holder.studentitem_avatar.setAlpha(100);
			}
			if (stu.getuName() != null && !"".equals(stu.getuName())) {
				holder.studentitem_name.setText(stu.getuName());
			} else {
				holder.studentitem_name.setText(stu.getLoginName());
			}
			return convertView;
		}
	}

	/**
	 * 学生搜索结果适配器
	 * 
	 */
	class SearchStudentAdapter extends BaseAdapter {
		Context context;
		LayoutInflater mInflater;
		List<Student> lt;

		/**
		 * Same row binding as StudentAdapter, applied to the list it is given: find_list after a
		 * search, or an empty list when nothing matched.
		 */
		public SearchStudentAdapter(Context context, List<Student> lt) {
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

			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.student_item, null);
				holder = new ViewHolder();
				holder.studentitem_avatar = (ImageView) convertView
						.findViewById(R.id.studentitem_avatar);
				holder.studentitem_name = (TextView) convertView
						.findViewById(R.id.studentitem_name);
				holder.studentitem_isfollowed_tv = (TextView) convertView
						.findViewById(R.id.studentitem_isfollowed_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Student stu = lt.get(position);
			loadUserImagView(AppContext.SERVER_HOST + "/files/"
					+ stu.getAvatar(), holder.studentitem_avatar);
			boolean flag = stu.isHasFollowed();

			if (flag) {
				holder.studentitem_isfollowed_tv.setVisibility(View.VISIBLE);
				holder.studentitem_avatar.setAlpha(80);
			} else {
				holder.studentitem_isfollowed_tv.setVisibility(View.GONE);
				holder.studentitem_avatar.setAlpha(100);
			}
			if (stu.getuName() != null && !"".equals(stu.getuName())) {
				holder.studentitem_name.setText(stu.getuName());
			} else {
				holder.studentitem_name.setText(stu.getLoginName());
			}
			return convertView;
		}
	}

	/**
	 * 保存学生信息
	 */
	public void saveStudents(List<Student> lt) {

		// An empty list leaves the stored rows untouched. Otherwise all Student rows are deleted
		// and each student is saved in order; a failed delete or save is logged and the loop
		// continues.
		if (lt.size() != 0) {
			try {
				db.deleteAll(Student.class);
			} catch (DbException e) {

				e.printStackTrace();
			}

			for (int i = 0; i < lt.size(); i++) {
				Student stu = lt.get(i);
				try {
					db.save(stu);
				} catch (DbException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The current detail dialog; each item click creates a new one.
	 */
	private Dialog dialog;

	/**
	 * 显示学生详情对话框
	 */
	private void showDetailDialog(Student st, int type) {

		// Fills the dialog from the selected student and styles the follow button by its current
		// flag. The button listener receives the same Student object and the list tag, so a follow
		// change flips that object.
		dialog = new Dialog(mContext);
		View v = LayoutInflater.from(mContext).inflate(R.layout.student_dialog,
				null);
		ImageView studialog_avatar_iv = (ImageView) v
				.findViewById(R.id.studialog_avatar_iv);
		studialog_jiaguanzhu_iv = (TextView) v
				.findViewById(R.id.studialog_jiaguanzhu_iv);
		TextView studialog_faxixin_iv = (TextView) v
				.findViewById(R.id.studialog_faxixin_iv);
		TextView studialog_name_tv = (TextView) v
				.findViewById(R.id.studialog_name_tv);
		TextView studialog_yuanxi_right = (TextView) v
				.findViewById(R.id.studialog_yuanxi_right);
		TextView studialog_zhuanye_right = (TextView) v
				.findViewById(R.id.studialog_zhuanye_right);
		TextView studialog_nianji_right = (TextView) v
				.findViewById(R.id.studialog_nianji_right);
		studialog_yuanxi_right.setText(st.getFaculty());
		studialog_zhuanye_right.setText(st.getSpecialty());
		studialog_nianji_right.setText(st.getNianji());
		loadUserImagView(AppContext.SERVER_HOST + "/files/" + st.getAvatar(),
				studialog_avatar_iv);
		// The dialog shows loginName, unlike the grid rows, which prefer uName.
		studialog_name_tv.setText(st.getLoginName());

		boolean flag = st.isHasFollowed();
		if (flag) {
			studialog_jiaguanzhu_iv
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wj_selector_btn_gray_ico));
			studialog_jiaguanzhu_iv.setText(getResources().getString(
					R.string.quxiaoguanzhu));
			studialog_jiaguanzhu_iv.setTextColor(getResources().getColor(
					R.color.Black));
		} else {
			studialog_jiaguanzhu_iv.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.wj_selector_btn_ico));
			studialog_jiaguanzhu_iv.setText(getResources().getString(
					R.string.jiaguanzhu));
			studialog_jiaguanzhu_iv.setTextColor(getResources().getColor(
					R.color.common_white));
		}
		studialog_jiaguanzhu_iv
				.setOnClickListener(new AddfollowListener(st, type));
		studialog_faxixin_iv.setOnClickListener(new SendPrivateLetterListener(
				st));

		// requestWindowFeature has to run before setContentView, so the title is removed first.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(v);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The dialog width is 80% of the display width in integer math, multiplying first: a
		// 1080-pixel display gives 1080 * 8 / 10 = 864.
		int width = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth() * 8 / 10;

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = width;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.show();

	}

	/**
	 * 学生列表item点击事件
	 * 
	 * 
	 */
	class ItemClick implements AdapterView.OnItemClickListener {
		List<Student> lt;
		int type;

		public ItemClick(List<Student> lt, int flag) {
			this.lt = lt;
			this.type = flag;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes the list passed at construction, which is the same list object the
			// grid's adapter was built over.
			Student st = lt.get(position);
			showDetailDialog(st, type);
		}

	}

	/**
	 * Toggles following. A followed student is unfollowed. Otherwise, with a current user, the
	 * student is followed unless the login names match ignoring case, in which case a toast is
	 * shown instead. With no current user, nothing happens.
	 */
	class AddfollowListener implements View.OnClickListener {
		Student stu;
		int type;

		public AddfollowListener(Student stu, int type) {
			this.stu = stu;
			this.type = type;
		}

		@Override
		public void onClick(View v) {

			boolean flag = stu.isHasFollowed();
			if (flag) {
				RemoveInterest(stu, type);
			} else {
				if (mUserInfo != null) {
					if (stu.getLoginName().equalsIgnoreCase(
							mUserInfo.getLoginName())) {
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.annotfollowself),
								Toast.LENGTH_SHORT).show();
						return;
					}
					AddInterest(stu, type);
				}

			}
		}

	}

	class SendPrivateLetterListener implements View.OnClickListener {
		Student stu;

		public SendPrivateLetterListener(Student stu) {
			this.stu = stu;
		}

		@Override
		public void onClick(View v) {

			// Opens WritePirvateMsgActivity with the Student as the "student" extra.
			Intent goWrite = new Intent(mContext, WritePirvateMsgActivity.class);
			goWrite.putExtra("student", stu);
			mContext.startActivity(goWrite);

		}

	}

	/**
	 * 学生模糊查询
	 */
	private void SearchStu(int type, String kw) {
		// Sends the keyword, user and course, each URL-encoded; no page parameters are sent.
		String courseId = "";
		String userUid = "";
		if (mKG != null)
			courseId = mKG.getGroupID();
		if (mUserInfo != null)
			userUid = mUserInfo.getUid();
		actionFlag = type;
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("kw", URLEncoder.encode(kw));
		mParams.put("userUid", URLEncoder.encode(userUid));
		mParams.put("courseId", URLEncoder.encode(courseId));
		String API = AppContext.SERVER_HOST
				+ "/api/MStuCircle/SearchSchoolMate?";
		APIClient.getInstance().get(API, mParams, SearchStuCallBack);
	}

	/**
	 * On success, stores the server msg for the toast, marks operationStudent as followed and
	 * delivers ADDINTERESTOK with the list tag in arg1. isSuccess false or an HTTP failure posts
	 * ADDINTERESTERROR; a JSON error is only logged.
	 */
	private RequestCallBack<String> AddInterestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String error) {

			errorCode = error;
			mHandler.sendEmptyMessage(ADDINTERESTERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					String message = jsonData.optString("msg");
					errorCode = message;
					Message msg = new Message();
					msg.what = ADDINTERESTOK;
					msg.arg1 = findORholeStudent;
					Bundle bundle = new Bundle();
					operationStudent.setHasFollowed(true);
					bundle.putSerializable("student", operationStudent);
					msg.setData(bundle);
					// dispatchMessage runs handleMessage immediately on this callback's thread
					// instead of queuing the message.
					mHandler.dispatchMessage(msg);

				} else {
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(ADDINTERESTERROR);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	};
	/**
	 * Mirrors AddInterestCallBack but clears the followed flag. It reuses the ADDINTERESTOK and
	 * ADDINTERESTERROR codes, because the handler picks the button style from the flag in the
	 * bundle.
	 */
	private RequestCallBack<String> RemoveInterestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String error) {

			errorCode = error;
			mHandler.sendEmptyMessage(ADDINTERESTERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {

			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					String message = jsonData.optString("msg");
					errorCode = message;
					Message msg = new Message();
					msg.what = ADDINTERESTOK;
					msg.arg1 = findORholeStudent;
					Bundle bundle = new Bundle();
					operationStudent.setHasFollowed(false);
					bundle.putSerializable("student", operationStudent);
					msg.setData(bundle);
					mHandler.dispatchMessage(msg);

				} else {
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(ADDINTERESTERROR);
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	};

	/**
	 * 添加关注
	 */
	private void AddInterest(Student stu, int type) {
		String userUid = "";
		if (mUserInfo != null)
			userUid = mUserInfo.getUid();
		// The callbacks read findORholeStudent and operationStudent when the response arrives, so
		// these fields describe the most recent follow or unfollow request.
		findORholeStudent = type;
		operationStudent = null;
		operationStudent = stu;

		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("fromId", URLEncoder.encode(userUid));
		mParams.put("toId", URLEncoder.encode(stu.getStudentID()));
		// userName is read from mUserInfo directly; AddfollowListener calls AddInterest only when
		// mUserInfo is non-null.
		mParams.put("userName", URLEncoder.encode(mUserInfo.getuName()));
		String API = AppContext.SERVER_HOST
				+ "/api/MStuCircle/AddInterest?";
		APIClient.getInstance().get(API, mParams, AddInterestCallBack);
	}

	/**
	 * 取消关注
	 */
	private void RemoveInterest(Student stu, int type) {
		String userUid = "";
		if (mUserInfo != null)
			userUid = mUserInfo.getUid();
		findORholeStudent = type;
		operationStudent = null;
		operationStudent = stu;

		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("fromId", URLEncoder.encode(userUid));
		mParams.put("toId", URLEncoder.encode(stu.getStudentID()));
		// Same parameters as AddInterest; only the endpoint and the callback differ.
		mParams.put("userName", URLEncoder.encode(mUserInfo.getuName()));
		String API = AppContext.SERVER_HOST
				+ "/api/MStuCircle/RemoveInterest?";
		APIClient.getInstance().get(API, mParams, RemoveInterestCallBack);
	}
}
