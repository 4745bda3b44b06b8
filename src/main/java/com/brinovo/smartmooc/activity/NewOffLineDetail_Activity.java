/*
 * Shows one course's offline lessons with their download state, and drives the downloads by
 * sending intents to a local proxy service and reacting to its broadcasts. The lessons live in
 * mOffLineCourse_lessonlist, and mLessonUrlIndex maps each lesson URL to its list position; both
 * are rebuilt together whenever the list changes, and the adapter reads the list directly. Lessons
 * come either from the database for a given course, or as a new selection passed in the intent or
 * returned from ChooseDownLoadFilesActivity, in which case they are queued with the service and
 * saved. MyReceiver applies progress, pause, completion, waiting and error broadcasts to the
 * matching row and its database record. Deletion works through an edit mode with selection flags:
 * unfinished lessons are cancelled over HTTP on the local proxy, and MyCallBack hands the reply to
 * mHandler, which deletes and reloads the rows.
 */
package com.brinovo.smartmooc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.CourseCatalogBean;
import com.brinovo.smartmooc.entity.OffLineCourse;
import com.brinovo.smartmooc.entity.OffLineCourse_lesson;
import com.brinovo.smartmooc.exception.DownLoadError;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.NetworkUtils;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.utils.SmartPlayer;
import com.brinovo.smartmooc.utils.StorageUtils;
import com.brinovo.smartmooc.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers mHandler, an anonymous Handler subclass declared as an instance field,
 * which therefore holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class NewOffLineDetail_Activity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes built in MyCallBack for mHandler. The handler also accepts what 0, which the
	 * receiver sends to refresh the list after a progress update.
	 */
	private static final int DELETEERROR = 101;
	private static final int DELETEOK = 100;

	/**
	 * Log tag, also used as the prefix of the analytics page name in onResume and onPause.
	 */
	String TAG = NewOffLineDetail_Activity.class.getSimpleName().toString().trim();

	private MyReceiver mReceiver;//注册广播接收者

	Context mContext;
	Intent lastIntent;

	private CollegesDaoImpl colleagesDao;
	private CollegesInfo info;
	private String collegeId;
	private String themeRes;

	/**
	 * Backing list for the adapter. Several paths replace this reference with a fresh query
	 * result, and each of them also builds a new adapter, because the old adapter keeps pointing
	 * at the previous list object.
	 */
	List<OffLineCourse_lesson> mOffLineCourse_lessonlist = new ArrayList<OffLineCourse_lesson>();  //离线下载ListView的数据源

	Button start_btn,delete_btn;
	Button start_btn2,pause_btn;
	String courseID;
	BitmapUtils bitmapUtils = null;//xUtils加载图片的工具

	ListView offline_detail_lv; // 显示离线缓存的ListView
	Button clean_db;
	OfflineLessonAdapter mOfflineLessonAdapter = null;//显示离线缓存的列表ListView的adapter

	ImageView offline_detail_back;		//离线缓存详情页面的返回按钮
	OffLineCourse off_course = null;	//传到这个页面的课程具体内容
	TextView offline_detail_edit;		//离线缓存页面右上角的编辑按钮

	/**
	 * Time in milliseconds of the last progress broadcast that was applied. Progress broadcasts
	 * that arrive within one second of it are dropped.
	 */
	private long interval = 0;

	FrameLayout offlinedetail_bottom_fl; //底部可删除所选的Item的view

	/**
	 * Base address of the current college's server, read in setLayoutId. Download URLs are built
	 * as SERVERURL + "/files/" + the catalog entry's uri.
	 */
	private String SERVERURL = null;
	TextView offlinedetail_delete_select,		//删除所选Item
			 offlinedetail_all_select ;	//全选按钮
	/**
	 * Recomputed from the actual selection flags on every select-all click, so it only carries
	 * state within that one click.
	 */
	private boolean haveChooseAll = false;//是否已经全选

	/**
	 * Maps each lesson URL to its index in mOffLineCourse_lessonlist, so that broadcasts, which
	 * carry only the URL, can find their row. It must be refilled after any insert, removal or
	 * reload of the list, or the indexes point at the wrong lessons.
	 */
	private Map<String, Integer> mLessonUrlIndex;

	LinearLayout offline_load_more;//加载更多的按钮布局

	@Override
	protected int setLayoutId() {
		// Setup happens here, before the layout id is returned: the URL index is created, the
		// server base is read from the cached college record, and the broadcast receiver is
		// registered.
		mContext = this;
		mLessonUrlIndex = new HashMap<String,Integer>();
		String collegesId = SmartMoocCache.getCacheCollegesInfo(this);
		colleagesDao = new CollegesDaoImpl(this);
		CollegesInfo info = colleagesDao.findByCondition(new String[] {collegesId},"college_id");
		SERVERURL = info.getUri();
		initService();
		return R.layout.fragment_offline_detail;
	}

	/**
	 * 初始化服务相关
	 */
	private void initService() {
		//注册广播
		mReceiver = new MyReceiver(); // 初始化广播接收者对象
		IntentFilter filter = new IntentFilter(); // 初始化意图过滤器对象
		// Only broadcasts with this action reach MyReceiver, and handleIntent checks the action
		// again before acting on it.
		filter.addAction("com.brinovo.smartmooc.download.OffLineDetail_Activity");// 指定该广播接收者接收的action类型
		// From API 33 on, a receiver registered at runtime must declare whether other apps may
		// send to it. RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps; older versions
		// use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED); // 开始监听
		} else {
			registerReceiver(mReceiver, filter); // 开始监听
		}

		// Storage problems are only reported with a toast, and the activity still opens. If
		// creating the directory fails, the exception is only logged.
		if(!StorageUtils.isSDCardPresent()){
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_LONG).show();
		}else{
			if(!StorageUtils.isSdCardWrittenable()){
				Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_LONG).show();
			}
			else{ //可读写
				try {
					StorageUtils.mkdir(); // 创建目录
				} catch (IOException e) { // 创建失败
					e.printStackTrace();

				}

			}
		}
	}


	@Override
	protected void initView()
	{
		offline_detail_back = (ImageView)findViewById(R.id.offline_detail_back);
		offline_detail_back.setOnClickListener(this);

		bitmapUtils = new BitmapUtils(mContext);
		offline_detail_lv = (ListView)findViewById(R.id.offline_detail_lv);

		start_btn = (Button) findViewById(R.id.start_btn);
		start_btn2 = (Button) findViewById(R.id.start_btn2);
		pause_btn = (Button) findViewById(R.id.pause_btn);
		delete_btn = (Button) findViewById(R.id.delete_btn);
		clean_db = (Button)findViewById(R.id.clean_db);

		offline_load_more = (LinearLayout) findViewById(R.id.offline_load_more);
		offline_load_more.setOnClickListener(this);


		start_btn.setOnClickListener(this);
		start_btn2.setOnClickListener(this);
		pause_btn.setOnClickListener(this);
		delete_btn.setOnClickListener(this);
		clean_db.setOnClickListener(this);

		offline_detail_edit = (TextView)findViewById(R.id.offline_detail_edit);
		// The tag holds the edit-mode flag, which onClick reads back as a Boolean. It must be set
		// before the first click, or the cast fails.
		offline_detail_edit.setTag(false);
		offline_detail_edit.setOnClickListener(this);

		offlinedetail_bottom_fl = (FrameLayout)findViewById(R.id.offlinedetail_bottom_fl);
		offlinedetail_delete_select= (TextView)findViewById(R.id.offlinedetail_delete_select);
		offlinedetail_all_select= (TextView)findViewById(R.id.offlinedetail_all_select);
		offlinedetail_all_select.setOnClickListener(this);

		offlinedetail_delete_select.setOnClickListener(this);

		// The list starts in normal mode. editFuc and cancelEditFuc swap this listener when edit
		// mode is toggled.
		offline_detail_lv.setOnItemClickListener(new NormalItemClickListener());

		initActionBar(this) ;
	}

	@Override
	protected void initData()
	{
		// An adapter over the initial empty list is bound first, so the list view has an adapter
		// even when the intent carries neither branch's extras.
		mOfflineLessonAdapter = new OfflineLessonAdapter(mContext, mOffLineCourse_lessonlist);
		offline_detail_lv.setAdapter(mOfflineLessonAdapter);

		lastIntent = getIntent();
		// There are two ways in. With courseStrID, the lessons are reloaded from the database;
		// otherwise a downloadlist extra starts a new batch of downloads.
		if(lastIntent != null){
			if(lastIntent.getStringExtra("courseStrID")!=null){
				courseID = lastIntent.getStringExtra("courseStrID"); //获得该课程的ID
				if(lastIntent.getSerializableExtra("mOfflineCourse")!=null){
					off_course = (OffLineCourse)lastIntent.getSerializableExtra("mOfflineCourse") ;
					batchId = off_course.getBatchId();
				}
				try {
					List<OffLineCourse_lesson> lessonlist = new ArrayList<OffLineCourse_lesson>();
					// With courseUserID, the query is limited to that user's rows. Without it,
					// rows from every user for the course are listed.
					if(lastIntent.getStringExtra("courseUserID") != null)
					{
						String userID = lastIntent.getStringExtra("courseUserID");
						lessonlist = AppContext.db.findAll(Selector.from(OffLineCourse_lesson.class).where("courseId", "=", courseID).and("userID","=", userID));
					}
					else
					{
						lessonlist = AppContext.db.findAll(Selector.from(OffLineCourse_lesson.class).where("courseId", "=", courseID));
					}
					mOffLineCourse_lessonlist = lessonlist;
					// While indexing, any lesson stored with status 1 (downloading) is restarted:
					// the service gets a type 5 intent with the lesson's URL and key.
					for(int i = 0; i < mOffLineCourse_lessonlist.size();i++)
					{
						OffLineCourse_lesson bean = mOffLineCourse_lessonlist.get(i);
						mLessonUrlIndex.put(bean.getUrl(), i);
						int tmpStatus = mOffLineCourse_lessonlist.get(i).getStatus();
						if(tmpStatus==1){ //启动之前正在下载的任务
							Intent downloadIntent = new Intent(
									"com.brinovo.smartmooc.service.LocalProxyService");
							// setPackage makes this action-only intent explicit to this app, which
							// startService requires on newer Android versions.
							downloadIntent.setPackage(mContext.getPackageName());
							downloadIntent.putExtra("type", 5);
							downloadIntent.putExtra("url", mOffLineCourse_lessonlist.get(i).getUrl());
							downloadIntent.putExtra("key", mOffLineCourse_lessonlist.get(i).getStrID());
							mContext.startService(downloadIntent);
						}
					}
					// A new adapter is needed because mOffLineCourse_lessonlist now refers to the
					// query result, not to the list the earlier adapter was built on.
					mOfflineLessonAdapter = new OfflineLessonAdapter(mContext, mOffLineCourse_lessonlist);
					offline_detail_lv.setAdapter(mOfflineLessonAdapter);

				} catch (DbException e) {
					e.printStackTrace();
				}

			}
			else if(lastIntent.getSerializableExtra("downloadlist")!=null){
				// Each selected catalog entry becomes a queued download and a saved lesson row,
				// starting at status 0 with no progress. For example, with SERVERURL S and uri
				// "v/1.mp4", the stored URL is S + "/files/v/1.mp4", which is also the key used in
				// mLessonUrlIndex.
				List<CourseCatalogBean> selectedLessons = (List<CourseCatalogBean>)lastIntent.getSerializableExtra("downloadlist");

				if(selectedLessons!=null)
				{
					// off_course is reset to unselected with status 0 before it is saved as the
					// course record for this batch.
					off_course = (OffLineCourse)lastIntent.getSerializableExtra("off_course");
					batchId = off_course.getBatchId();
					off_course.setSelected(false);
					off_course.setStatus(0);
					long totleSize = 0;
					for(int i = 0; i < selectedLessons.size(); i++)
					{
						String tmpurl = selectedLessons.get(i).getUri();
						String url = SERVERURL + "/files" +"/" + tmpurl;
						String key = selectedLessons.get(i).getId();
						// addDownLoadTask sends the service a type 6 intent for this URL and key
						// and increments count.
						addDownLoadTask(url, key);
						OffLineCourse_lesson off_lesson = new OffLineCourse_lesson();
						off_lesson.setCollegeID(SmartMoocCache.getCacheCollegesInfo(mContext));
						off_lesson.setCourseId(selectedLessons.get(i).getcId());
						off_lesson.setCurrentLength(0);
						off_lesson.setFilePath("");
						off_lesson.setFileSize(selectedLessons.get(i).getSize());
						off_lesson.setStrID(selectedLessons.get(i).getId());
						off_lesson.setImg("");
						off_lesson.setProgress(0);
						off_lesson.setStatus(0);
						off_lesson.setTitle(selectedLessons.get(i).getTitle());
						off_lesson.setUrl(url);
						if (AppContext.mUserInfo != null) {
							off_lesson.setUserID(AppContext.mUserInfo.getUid());
						}
						// courseID ends up as the cId of the last selected entry, and the later
						// reload and delete queries filter on it.
						courseID = selectedLessons.get(i).getcId();
						// totleSize adds up the catalog sizes. For example, entries of 300 and 500
						// bytes give 800, which is stored on the course record.
						totleSize += off_lesson.getFileSize();
						try {
							AppContext.db.save(off_lesson);
						} catch (DbException e) {
							e.printStackTrace();
						}
						mOffLineCourse_lessonlist.add(off_lesson);

					}
					off_course.setTotleFileSize(totleSize);
					off_course.setmOffLineCourses(mOffLineCourse_lessonlist);
					try {
						AppContext.db.save(off_course);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// The index is rebuilt after all rows are appended. In this branch the list
					// started empty, so each position equals the entry's order in the selection.
					mLessonUrlIndex.clear();
					for(int i = 0; i < mOffLineCourse_lessonlist.size();i++)
					{
						LogUtil.w(TAG, "mOffLineCourse_lessonlist.size():"+mOffLineCourse_lessonlist.size());
						String uri = mOffLineCourse_lessonlist.get(i).getUrl();
						mLessonUrlIndex.put(uri, i);
					}
				}
				// Rows were appended to the list the bound adapter already holds, so a change
				// notification is enough.
				mOfflineLessonAdapter.notifyDataSetChanged();
			}
		}
		// The title-bar right text gets the same false edit tag as offline_detail_edit, and both
		// route their clicks to onClick.
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTitle.setText("正在缓存");
		mTxtRight.setVisibility(View.VISIBLE);
		mTxtRight.setText(getResources().getString(R.string.edit));
		mTxtRight.setOnClickListener(this);
		mTxtRight.setTag(false);
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		// The college record is looked up again for its theme, which SetBackgroundUtil applies to
		// customView.
		CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);
		themeRes = collegesInfo.getThemeRes();
	}


	/**
	 * Queues one download with the local proxy service as a type 6 intent carrying the URL and the
	 * lesson key, then increments count.
	 */
	private void addDownLoadTask(String url, String key){
		Intent downloadIntent = new Intent("com.brinovo.smartmooc.service.LocalProxyService");
		downloadIntent.setPackage(mContext.getPackageName());
		downloadIntent.putExtra("type", 6);
		downloadIntent.putExtra("url", url);
		downloadIntent.putExtra("key", key);
		startService(downloadIntent);
		count++;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.tv_titlebar_right:{
			// Toggles edit mode from the title bar. Entering it shows a selection mark on every
			// row and the delete bar; leaving it hides both. The tag holds the current mode and is
			// flipped in each branch.
			boolean flag2 = (Boolean)mTxtRight.getTag();
			if(flag2){//已经编辑过，现在取消编辑
				cancelEditFuc();
				mTxtRight.setText(getResources().getString(R.string.edit));
				mTxtRight.setTag(false);
				offlinedetail_bottom_fl.setVisibility(View.GONE);
			}else{//未编辑，点击编辑
				editFuc();
				mTxtRight.setText(getResources().getString(R.string.titlebar_cancel));
				mTxtRight.setTag(true);
				offlinedetail_bottom_fl.setVisibility(View.VISIBLE);
			}
			break;
		}
		case R.id.offline_detail_back:// 返回上一级
			finish();
			break;

		case R.id.offline_detail_edit:{//编辑页面
			// Same toggle as the title bar, but keyed on offline_detail_edit's own tag, so the two
			// controls track their modes separately.
			boolean flag = (Boolean)offline_detail_edit.getTag();
			if(flag){//已经编辑过，现在取消编辑
				cancelEditFuc();
				offline_detail_edit.setText(getResources().getString(R.string.edit));
				offline_detail_edit.setTag(false);
				offlinedetail_bottom_fl.setVisibility(View.GONE);
			}else{//未编辑，点击编辑

				editFuc();
				offline_detail_edit.setText(getResources().getString(R.string.titlebar_cancel));
				offline_detail_edit.setTag(true);
				offlinedetail_bottom_fl.setVisibility(View.VISIBLE);
			}
			break;
		}
		// Drops the whole database behind AppContext.db, not just this course's rows.
		case R.id.clean_db:
			try {
				AppContext.db.dropDb();
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;

		case R.id.offline_load_more:{
			// Opens the chooser with the lessons already listed and the current course and batch.
			// Its result comes back in onActivityResult with result code 20. The Serializable cast
			// requires the current list object to be serializable.
			Intent goLoadMore = new Intent(mContext, ChooseDownLoadFilesActivity.class);
			goLoadMore.putExtra("choosedList", (Serializable)mOffLineCourse_lessonlist);
			goLoadMore.putExtra("isForResult", true);
			goLoadMore.putExtra("courseid", courseID);
			goLoadMore.putExtra("batchId", batchId);
			startActivityForResult(goLoadMore, 100);
			break;
		}
		case R.id.offlinedetail_all_select:
			// Decides by the real selection: if every lesson is selected, the click clears them
			// all; otherwise it selects them all. With 3 lessons and 2 selected, count is 2, so
			// chooseAll runs. An empty list counts as fully selected and runs unChooseAll. This
			// local count shadows the count field.
			int count = 0;
			for(int i = 0 ;i < mOffLineCourse_lessonlist.size();i++){
				if(mOffLineCourse_lessonlist.get(i).isSelected()){
					count++;
				}
			}
			if(count == mOffLineCourse_lessonlist.size()){
				haveChooseAll = true;
			}
			else{
				haveChooseAll = false;
			}
			if(!haveChooseAll){ //全选
				chooseAll();
				haveChooseAll = true;
			}
			else{ //取消全选
				haveChooseAll = true;
				unChooseAll();
				haveChooseAll = false;
			}

			break;

		case R.id.offlinedetail_delete_select://删除所选
			// The selected lessons are collected only to check whether any exist; delFuc scans the
			// list again on its own.
			List<OffLineCourse_lesson> mOffLineCourse_lessonlist_selected = new ArrayList<OffLineCourse_lesson>();

			if(mOffLineCourse_lessonlist !=null && mOffLineCourse_lessonlist.size()!=0){


				for(int i = 0;i < mOffLineCourse_lessonlist.size();i++){
					boolean flag2 = mOffLineCourse_lessonlist.get(i).isSelected();
					if(flag2){
						OffLineCourse_lesson lesson = mOffLineCourse_lessonlist.get(i);
						mOffLineCourse_lessonlist_selected.add(lesson);
					}
				}
			}

			if(mOffLineCourse_lessonlist_selected.size()==0){
				Toast.makeText(mContext, getResources().getString(R.string.chooseDeleteFile2), Toast.LENGTH_SHORT).show();
				// Returning here leaves onClick directly, without showing the confirmation dialog.
				return ;
			}
			// Deletion runs only after the user confirms; the cancel button just closes the
			// dialog.
			Dialog alertDialog = new AlertDialog.Builder(this).
					setTitle(getResources().getString(R.string.notice)).
					setMessage(getResources().getString(R.string.deleteconfirm)).
					setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							delFuc();
						}
					}).
					setNegativeButton(R.string.titlebar_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).
					create();
			alertDialog.show();

			break;

		default:
			break;
		}
	}

	private void editFuc(){
		// Puts every row into edit mode and replaces the item listener, so a tap toggles the row's
		// selected flag instead of playing it. Deselecting any row resets the select-all label,
		// since the list can no longer be fully selected.
		if(mOffLineCourse_lessonlist !=null && mOffLineCourse_lessonlist.size()!=0){
			for(int i = 0;i < mOffLineCourse_lessonlist.size();i++){
				mOffLineCourse_lessonlist.get(i).setEdit(true);

			}
		}
		if(mOfflineLessonAdapter!=null){
			mOfflineLessonAdapter.notifyDataSetChanged();
		}
		offline_detail_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				LogUtil.d(TAG, "OnItemClickListener");
				boolean flag = mOffLineCourse_lessonlist.get(arg2).isSelected();
				if(flag){
					mOffLineCourse_lessonlist.get(arg2).setSelected(false);
					mOffLineCourse_lessonlist.get(arg2).setEdit(true);
					offlinedetail_all_select.setText(getResources().getString(R.string.chooseall)); //不全选了

				}else{
					mOffLineCourse_lessonlist.get(arg2).setSelected(true);
					mOffLineCourse_lessonlist.get(arg2).setEdit(true);
				}
				if(mOfflineLessonAdapter!=null){
					mOfflineLessonAdapter.notifyDataSetChanged();
				}
			}
		});
		LogUtil.d(TAG, "mOffLineCourse_lessonlist.size:"+mOffLineCourse_lessonlist.size());
	}

	private void cancelEditFuc()
	{
		// Leaves edit mode and restores the play listener. Selected flags are kept, so the next
		// edit session starts with the same rows marked.
		if(mOffLineCourse_lessonlist !=null && mOffLineCourse_lessonlist.size()!=0){
			for(int i = 0;i < mOffLineCourse_lessonlist.size();i++){
				mOffLineCourse_lessonlist.get(i).setEdit(false);

			}
		}
		if(mOfflineLessonAdapter!=null){
			mOfflineLessonAdapter.notifyDataSetChanged();
		}
		offline_detail_lv.setOnItemClickListener(new NormalItemClickListener());
	}
	/**
	 * 全选
	 */
	private void chooseAll(){
		// Edit is also set on every row so the selection marks are visible. The button label then
		// switches to the cancel-all text.
		if(mOffLineCourse_lessonlist !=null && mOffLineCourse_lessonlist.size()!=0){
			for(int i = 0;i < mOffLineCourse_lessonlist.size();i++){
				mOffLineCourse_lessonlist.get(i).setEdit(true);
				mOffLineCourse_lessonlist.get(i).setSelected(true);
			}
		}
		if(mOfflineLessonAdapter!=null){
			mOfflineLessonAdapter.notifyDataSetChanged();
		}
		offlinedetail_all_select.setText(getResources().getString(R.string.cancelAllSelected)); //全选成功
	}

	/**
	 * 取消全选
	 */
	private void unChooseAll(){
		if(mOffLineCourse_lessonlist !=null && mOffLineCourse_lessonlist.size()!=0){
			int setSelectedCount = 0;
			for(int i = 0;i < mOffLineCourse_lessonlist.size();i++){
				mOffLineCourse_lessonlist.get(i).setEdit(true);
				mOffLineCourse_lessonlist.get(i).setSelected(false);
				setSelectedCount++;
			}
		}
		if(mOfflineLessonAdapter!=null){
			mOfflineLessonAdapter.notifyDataSetChanged();
		}
		offlinedetail_all_select.setText(getResources().getString(R.string.chooseall)); //取消全选成功
	}

	/**
	 * count is incremented for each download queued by addDownLoadTask. deleteCount is reset in
	 * delFuc, incremented for each completed delete, and written to the log.
	 */
	int count = 0;
	int deleteCount = 0;

	/**
	 * 删除所选Item按钮
	 */
	public void delFuc(){
		// Selected lessons that are not finished (any status other than 3) are cancelled through
		// the local proxy, whose reply later removes the row; finished ones are deleted from the
		// database right away. The loop walks a copy because deleteCurrentUserLesson replaces
		// mOffLineCourse_lessonlist with a fresh query in the middle of the loop.
		if(mOffLineCourse_lessonlist !=null && mOffLineCourse_lessonlist.size()!=0){
			deleteCount = 0;
			List<OffLineCourse_lesson> tmpDeleteList = new ArrayList<OffLineCourse_lesson>();
			tmpDeleteList.addAll(mOffLineCourse_lessonlist);
			for(int i = 0;i < tmpDeleteList.size();i++){
				boolean flag = tmpDeleteList.get(i).isSelected();
				if(flag){
					OffLineCourse_lesson lesson = tmpDeleteList.get(i);
					if(lesson.getStatus() != 3)
					{
						smartMooc_Cancel(lesson);
					}
					else
					{
						deleteCurrentUserLesson(lesson);
					}
				}
			}
		}
	}

	/**
	 * 删除已下载完成的章节，并删除当前用户在数据库中对应的信息
	 * @param lesson
	 */
	private void deleteCurrentUserLesson(OffLineCourse_lesson lesson) {
		// The current user's ID, if there is one, filters both the delete and the reload, so rows
		// saved for other users with the same URL stay in place.
		String userID = "";
		if(AppContext.mUserInfo != null)
		{
			userID = AppContext.mUserInfo.getUid();
		}
		Boolean b = false;
		try {
			AppContext.db.delete(OffLineCourse_lesson.class,
					WhereBuilder.b("url", "=", lesson.getUrl()).and("userID", "=", userID));
			b = true;
		} catch (DbException e) {
			b = false;
			e.printStackTrace();
		}
		if(b)
		{
			// On success, the list is queried again for courseID and this user, the URL index is
			// refilled, and a new adapter is bound, because findAll returns a new list object.
			deleteCount++;
			try {
				mOffLineCourse_lessonlist.clear();
				mOffLineCourse_lessonlist=AppContext.db.findAll(Selector.from(OffLineCourse_lesson.class).where("courseId", "=", courseID).and("userID","=", userID));
				LogUtil.e(TAG, "mOffLineCourse_lessonlist长度："+mOffLineCourse_lessonlist.size());
				LogUtil.e(TAG, "deleteCount:"+deleteCount);
				for(int i = 0;i < mOffLineCourse_lessonlist.size();i++){
					String temurl = mOffLineCourse_lessonlist.get(i).getUrl();
					mLessonUrlIndex.put(temurl, i);
				}
				mOfflineLessonAdapter = null;
				mOfflineLessonAdapter = new OfflineLessonAdapter(
						mContext,mOffLineCourse_lessonlist);
				offline_detail_lv
				.setAdapter(mOfflineLessonAdapter);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通知本地代理服务取消该下载任务
	 * @param lesson
	 */
	private void smartMooc_Cancel(OffLineCourse_lesson lesson) {
		// Asks the local proxy, over loopback on the SmartPlayer port, to cancel the task
		// identified by the URL-encoded lesson URL and key. The reply goes to MyCallBack, which
		// keeps the lesson so the handler knows which row to remove.
		String API = "http://127.0.0.1:" + SmartPlayer.getInstance().getPort()
				+ "/SmartMooc.DControl?" + "&url="
				+ URLEncoder.encode(lesson.getUrl()) + "&key="
				+ URLEncoder.encode(lesson.getStrID())
				+ "&operation="
				+ URLEncoder.encode("cancel");
		APIClient.getInstance().get(API, new MyCallBack(lesson));

	}




	/**
	 * Set from the incoming course record in initData and passed on to the chooser. It stays empty
	 * if neither intent branch supplied a course.
	 */
	private String batchId = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 20 is handled, whatever the request code. Each returned entry is queued
		// and saved as in initData, and additionally gets its batch ID and the college host. New
		// rows are appended to the bound list, so the existing adapter only needs a notification.
		if(20 == resultCode){
			List<CourseCatalogBean> selectedLessons = (List<CourseCatalogBean>)data.getSerializableExtra("downloadlist");
			if(selectedLessons != null && selectedLessons.size() != 0)
			{
				for(int i = 0; i < selectedLessons.size(); i++)
				{
					String tmpurl = selectedLessons.get(i).getUri();
					String url = SERVERURL + "/files" +"/" + tmpurl;
					String key = selectedLessons.get(i).getId();
					addDownLoadTask(url, key);
					OffLineCourse_lesson off_lesson = new OffLineCourse_lesson();
					off_lesson.setCollegeID(SmartMoocCache.getCacheCollegesInfo(mContext));
					off_lesson.setCourseId(selectedLessons.get(i).getcId());
					off_lesson.setCurrentLength(0);
					off_lesson.setFilePath("");
					off_lesson.setFileSize(selectedLessons.get(i).getSize());
					off_lesson.setStrID(selectedLessons.get(i).getId());
					off_lesson.setImg("");
					off_lesson.setProgress(0);
					off_lesson.setStatus(0);
					off_lesson.setTitle(selectedLessons.get(i).getTitle());
					off_lesson.setUrl(url);
					off_lesson.setBatchId(selectedLessons.get(i).getBatchId());
					off_lesson.setCollegeHost(AppContext.SERVER_HOST);
					if (AppContext.mUserInfo != null) {
						off_lesson.setUserID(AppContext.mUserInfo.getUid());
					}
					try {
						AppContext.db.save(off_lesson);
					} catch (DbException e) {
						e.printStackTrace();
					}
					mOffLineCourse_lessonlist.add(off_lesson);
				}
				// The index is refilled from the start because the new rows now follow the
				// existing ones.
				mLessonUrlIndex.clear();
				for(int i = 0; i < mOffLineCourse_lessonlist.size();i++)
				{
					mLessonUrlIndex.put(mOffLineCourse_lessonlist.get(i).getUrl(), i);
				}

				// The course record already exists, so only its lesson-list column is updated
				// rather than saving the record again.
				if(off_course != null)
				{
					off_course.setmOffLineCourses(mOffLineCourse_lessonlist);
					try {
						AppContext.db.update(off_course,"mOffLineCourses");
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				if(mOfflineLessonAdapter != null)
				{
					mOfflineLessonAdapter.notifyDataSetChanged();
				}

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics page start and end are paired between onResume and onPause under the same page
		// name.
		MobclickAgent.onPageStart(TAG+"-离线缓存详情页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-离线缓存详情页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in initService. Unregistering a receiver that was never
		// registered throws an IllegalArgumentException.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 判断该URL是否在当前列表中
	 * @param par
	 * @return
	 */
	private boolean isUrlExist(String par)
	{
		// Linear search by URL over the current list. par must not be null, because equals is
		// called on it. The receiver uses this check before it relies on mLessonUrlIndex.
		for(int i = 0; i < mOffLineCourse_lessonlist.size(); i++)
		{
			String url = mOffLineCourse_lessonlist.get(i).getUrl();
			if(par.equals(url))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 下载按钮的点击监听，根据数据库中的下载状态暂停或继续下载
	 */
	class DownLoadListener implements View.OnClickListener
	{
		String url;
		ViewHolder mViewHolder;
		OffLineCourse_lesson les;
		int status;

		public DownLoadListener(String url, ViewHolder mViewHolder)
		{
			this.url = url;
			this.mViewHolder = mViewHolder;
		}

		@Override
		public void onClick(View v)
		{
			// The status comes from the database row for this URL, not from the list. A
			// downloading lesson (status 1) gets a type 3 intent to pause it, and a paused one
			// (status 2) gets type 5 to resume. Any other status does nothing. If the query
			// throws, status and les keep their values from this listener's previous click, which
			// is 0 on the first click.
			LogUtil.e(TAG, "触发了点击控制下载！");
			LogUtil.w(TAG, "status :" + status);

			Intent downloadIntent = new Intent(
					"com.brinovo.smartmooc.service.LocalProxyService");
			downloadIntent.setPackage(mContext.getPackageName());
			try {
				les = AppContext.db
						.findFirst(Selector.from(OffLineCourse_lesson.class)
								.where("url", "=", url));
				status = les.getStatus(); // 通过URL从数据库中获取当前状态
			} catch (DbException e) {
				e.printStackTrace();
			}
			switch (status) {
			case 1:// 正在下载..

				downloadIntent.putExtra("type", 3);
				downloadIntent.putExtra("url", url);
				downloadIntent.putExtra("key", les.getStrID());
				mContext.startService(downloadIntent);

				break;
			case 2:// 目前未在下载状态，可以再点击一次启动下载

				downloadIntent.putExtra("type", 5);

				downloadIntent.putExtra("url", url);
				downloadIntent.putExtra("key", les.getStrID());
				mContext.startService(downloadIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 编辑状态下的条目点击监听
	 */
	class EditOnItemListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

			// A tap flips the row's selected flag and keeps the row in edit mode, the same as the
			// listener installed by editFuc. Deselecting a row resets the select-all label.
			boolean flag = mOffLineCourse_lessonlist.get(arg2).isSelected();
			if(flag){
				mOffLineCourse_lessonlist.get(arg2).setSelected(false);
				mOffLineCourse_lessonlist.get(arg2).setEdit(true);
				offlinedetail_all_select.setText(getResources().getString(R.string.chooseall)); //不全选了

			}else{
				mOffLineCourse_lessonlist.get(arg2).setSelected(true);
				mOffLineCourse_lessonlist.get(arg2).setEdit(true);

			}
			if(mOfflineLessonAdapter!=null){
				mOfflineLessonAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * 列表条目点击监听，已下载完成的音视频可进行本地播放
	 */
	class NormalItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

			// LocalPlayingActivity opens with the lesson only when the list is not in edit mode,
			// the lesson is finished (status 3), and StringUtils.checkVideoAudio accepts its URL
			// extension. Any other tap does nothing.
			boolean flag = mOffLineCourse_lessonlist.get(arg2).isEdit();
			OffLineCourse_lesson lesson = mOffLineCourse_lessonlist.get(arg2);
			String url = lesson.getUrl();
			int status = lesson.getStatus();

			String fileType = StringUtils.getExtensionName(url);
			LogUtil.w(TAG, "lesson.url:" + url);
			LogUtil.w(TAG, "fileType:" + fileType);

			if (!flag) {
				// 单击播放，判断该Item的状态
				if (status == 3 && StringUtils.checkVideoAudio(fileType))// 最后一个参数，判断是否应该进行播放，本地播放
				{ // 表示已经下载完成
					Intent goLocalPlay = new Intent(mContext,
							LocalPlayingActivity.class);
					goLocalPlay.putExtra("lesson", lesson);
					mContext.startActivity(goLocalPlay);

				}
			}
		}

	}

	/**
	 * 适配器 显示离线缓存列表详情的adapter
	 *
	 */
	class OfflineLessonAdapter extends BaseAdapter
	{

		Context context;
		List<OffLineCourse_lesson> lt;
		private LayoutInflater mInflater;

		public OfflineLessonAdapter(Context context, List<OffLineCourse_lesson> lt)
		{
			// Keeps the given list by reference, so changes the activity makes to that same list
			// appear after notifyDataSetChanged. A replaced list needs a new adapter.
			this.context = context;
			this.lt = lt;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return lt.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return lt.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// The holder is stored under the R.id.tag_second key because the plain tag is later
			// set to the row's URL.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.fragment_offline_detail_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.offline_detail_courseImg);
				holder.title = (TextView) convertView.findViewById(R.id.offline_detail_courseTitle);
				holder.offline_detail_downloaddata = (TextView)convertView.findViewById(R.id.offline_detail_downloaddata);
				holder.mProgressBar = (ProgressBar)convertView.findViewById(R.id.offline_detail_progressBar1);
				holder.offline_detail_speed = (TextView)convertView.findViewById(R.id.offline_detail_speed);
				holder.offline_detail_speed.setVisibility(View.GONE);
				holder.offline_detail_btn_pause = (Button)convertView.findViewById(R.id.offline_detail_btn_pause);
				holder.offline_detail_selectpoint = (ImageView)convertView.findViewById(R.id.offline_detail_selectpoint);
				convertView.setTag(R.id.tag_second, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.tag_second);
			}
			OffLineCourse_lesson lesson = lt.get(position);
			String url = lesson.getUrl();
			 /*0 MANAGE_DATA--等待下载
			 * 1 DOWNLOADING--正在下载
			 * 2 PAUSE--暂停
			 * 3 FINISHED--完成
			 * 4 ERROR--出错
			 */
			convertView.setTag(url);
			String tmpTitle="";
			if(lesson.getTitle() != null)
			{
				tmpTitle = lesson.getTitle();
			}
			holder.title.setText(tmpTitle);
			// Sizes are shown as current/total using GeorgeUtil's formatting. A finished row
			// (status 3) shows only the total.
			String totalStr = GeorgeUtil.SizeToolLong(lesson.getFileSize());
			String currentStr =GeorgeUtil.SizeToolLong( lesson.getCurrentLength());
			// Statuses follow the codes listed above. Waiting rows get speed text with a kb/s
			// suffix and downloading rows get the raw speed, although the speed view is hidden
			// when the row is inflated.
			switch(lesson.getStatus()){
			case 0:
				holder.offline_detail_btn_pause.setVisibility(View.VISIBLE);
				holder.mProgressBar.setVisibility(View.VISIBLE);
				holder.offline_detail_downloaddata.setText(currentStr + "/" + totalStr);
				holder.offline_detail_speed.setText(lesson.getSpeed()+"kb/s");
				// Progress is stored as a long and cast to int for the bar.
				holder.mProgressBar.setProgress((int) lesson.getProgress());
				holder.offline_detail_btn_pause.setBackgroundDrawable(getResources().getDrawable(R.drawable.off_waitingb));
				holder.offline_detail_downloaddata.setText(currentStr+"/"+totalStr);
				break;
			case 1:
				holder.offline_detail_btn_pause.setVisibility(View.VISIBLE);
				holder.mProgressBar.setVisibility(View.VISIBLE);
				holder.offline_detail_downloaddata.setText(currentStr+"/"+totalStr);
				holder.offline_detail_speed.setText(lesson.getSpeed());
				holder.mProgressBar.setProgress((int) lesson.getProgress());
				holder.offline_detail_btn_pause.setBackgroundDrawable(getResources().getDrawable(R.drawable.off_downloadb));
				break;
			case 2:
				holder.offline_detail_btn_pause.setVisibility(View.VISIBLE);
				holder.mProgressBar.setVisibility(View.VISIBLE);
				holder.offline_detail_downloaddata.setText(currentStr+"/"+totalStr);
				holder.offline_detail_btn_pause.setBackgroundDrawable(getResources().getDrawable(R.drawable.off_pauseb));
				break;
			case 3:
				holder.offline_detail_btn_pause.setVisibility(View.GONE);
				holder.offline_detail_speed.setVisibility(View.GONE);
				holder.mProgressBar.setVisibility(View.GONE);
				holder.offline_detail_downloaddata.setText(totalStr);
				break;
			}

			// The selection mark appears only in edit mode, checked or unchecked according to the
			// lesson's selected flag.
			if(lesson.isEdit()){
				holder.offline_detail_selectpoint.setVisibility(View.VISIBLE);
				if(lesson.isSelected()){
					holder.offline_detail_selectpoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_btn_checked));
				}
				else{
					holder.offline_detail_selectpoint.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_btn_unchecked));
				}
			}
			else{
				holder.offline_detail_selectpoint.setVisibility(View.GONE);
			}
			// A new listener on each bind ties the button to this row's URL, which matters because
			// rows are recycled for other lessons.
			holder.offline_detail_btn_pause.setOnClickListener(new DownLoadListener(url, holder));

			// A focusable button inside a list row stops the ListView from receiving item clicks,
			// so the button is made non-focusable.
			holder.offline_detail_btn_pause.setFocusable(false);
			return convertView;
		}
	}

	class ViewHolder
	{
		ImageView img;
		TextView offline_detail_downloaddata;
		public static final int KEY_URL = 0;
		public static final int KEY_SPEED = 1;
		public static final int KEY_PROGRESS = 2;
		public static final int KEY_IS_PAUSED = 3;
		private int downLoadStatus;
		private boolean hasInited = false;
		TextView title;
		TextView offline_detail_speed;
		ProgressBar mProgressBar;
		private Button offline_detail_btn_pause;
		private ImageView offline_detail_selectpoint;

	}

	/**
	 * 接受广播的类
	 *
	 */
	public class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LogUtil.e(TAG, "进入MyReceiver 的 onReceive!");
			// 接受广播：处理intent
			handleIntent(intent);
		}

		private void handleIntent(Intent intent)
		{
			// The action is checked again even though the filter only admits this action. When the
			// extra is missing, type is -1, which matches no case.
			if (intent != null && intent.getAction().equals("com.brinovo.smartmooc.download.OffLineDetail_Activity"))
			{
				int type = intent.getIntExtra("type", -1);
				LogUtil.e(TAG, "type:" + type);

				switch (type)
				{
					// 出错
					case 9:
						// An error is acted on only for a URL in the current list. Unless the
						// message is empty or the file-exists error, the lesson's rows for that
						// URL are deleted for every user, the row is removed from the list, and
						// the index is refilled. The course record is then deleted if no lessons
						// remain, or otherwise updated. The failure toast is shown for any listed
						// URL, including the file-exists case.
						String url = intent.getStringExtra("url");
						if(isUrlExist(url))
						{
							String errorMsg = intent.getStringExtra("error_info");
							if(errorMsg != null && !"".equals(errorMsg) && !DownLoadError.File_Exist_Error.equals(errorMsg))
							{
								if(mLessonUrlIndex != null && mLessonUrlIndex.get(url) != null)
								{
									int indexERROR = mLessonUrlIndex.get(url);
									if(mOffLineCourse_lessonlist.size() != 0)
									{
										if((indexERROR >= 0)&&(indexERROR < mOffLineCourse_lessonlist.size()))
										{
											OffLineCourse_lesson ofl = mOffLineCourse_lessonlist.get(indexERROR);
											try
											{
												// 如果下载失败，需要删除数据库中的记录
												AppContext.db.delete(OffLineCourse_lesson.class,
														WhereBuilder.b("url", "=", url));
												if((indexERROR >= 0)&&(indexERROR < mOffLineCourse_lessonlist.size()))
												{
													// Removing a row shifts later rows down by one, so
													// the remaining URLs are stored again at their new
													// positions. For example, removing index 1 of [a, b,
													// c] maps c to 1.
													mOffLineCourse_lessonlist.remove(indexERROR);
													for(int i = 0; i < mOffLineCourse_lessonlist.size(); i++)
													{
														String temurl = mOffLineCourse_lessonlist.get(i).getUrl();
														mLessonUrlIndex.put(temurl, i );
													}
												}
												// 删除章节后，保存courseID下的课程信息
												if(off_course != null) // 离线缓存列表
												{
													// With no lessons left, the course record is removed
													// by courseID; otherwise its lesson list and total
													// size columns are written.
													if(mOffLineCourse_lessonlist.size() == 0)
													{
														AppContext.db.delete(OffLineCourse.class, WhereBuilder.b("strID", "=", courseID));
													}
													else
													{
														off_course.setmOffLineCourses(mOffLineCourse_lessonlist);
														AppContext.db.update(off_course, "mOffLineCourses","totleFileSize");
													}
												}
												ofl.setStatus(4);
												AppContext.db.update(ofl, "status");
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								}
								// The notification runs for any error with a usable message, even
								// when the URL had no index entry.
								mOfflineLessonAdapter.notifyDataSetChanged();
							}
							Toast.makeText(mContext, getResources().getString(R.string.downloadfailed), Toast.LENGTH_SHORT).show();
						}
						break;

					// 下载进度
					case 0:
						// Progress updates are throttled to at most one per second. interval
						// becomes the current time, and if less than 1000 ms have passed since the
						// last applied update, it is restored and the broadcast is dropped. For
						// example, with the last update applied at 5000 ms and arrivals at 5600
						// and 6100, 5600 is dropped and interval stays 5000; 6100 is applied and
						// interval becomes 6100. The first broadcast always passes because
						// interval starts at 0.
						long tmpInterval = interval;
						interval = System.currentTimeMillis();
						if(interval - tmpInterval < 1000)
						{
							interval = tmpInterval;
							break;
						}
						String url01 = intent.getStringExtra("url");
						if (isUrlExist(url01)) {
							if (mLessonUrlIndex.get(url01) == null) {
								break;
							}
							int indexProcess = mLessonUrlIndex.get(url01);
							LogUtil.v(TAG, "indexProcess:"+indexProcess);
							LogUtil.v(TAG, "mOffLineCourse_lessonlist.size:"+mOffLineCourse_lessonlist.size());

							if(mOffLineCourse_lessonlist.size() != 0)
							{
								if (indexProcess < mOffLineCourse_lessonlist.size())
								{
									OffLineCourse_lesson off_l = mOffLineCourse_lessonlist.get(indexProcess);;
									// 当前已下载的字节流大小
									long currentlength = intent.getLongExtra("have_downloadSize", 0);
									// 总字节流大小
									long totalSize = intent.getLongExtra("total_size", 0);
									// 当前的下载进度
									long percent = intent.getLongExtra("process_progress", 0);
									// 下载速度。。。
									String speed = intent.getStringExtra("process_speed");
									// The broadcast's downloaded bytes, total, percent and speed
									// overwrite the lesson's fields and its row, and the status
									// becomes 1 so the row shows as downloading. The refresh goes
									// through mHandler with what 0.
									off_l.setCurrentLength(currentlength);
									off_l.setFileSize(totalSize);
									off_l.setProgress(percent);
									off_l.setSpeed(speed);
									off_l.setStatus(1);
									// 将获得的数据保存在原有数据中,前台显示可先从数据库取数据
									try {
										AppContext.db.update(off_l, "currentLength", "fileSize",
												"progress", "status", "speed");
									} catch (DbException e) {
										e.printStackTrace();
									}
									mHandler.sendEmptyMessage(0);
								}
							}
						}
						break;
					// 暂停
					case 3:
						LogUtil.e(TAG, "接受到暂停广播消息！!!!!!");
						String urlPause = intent.getStringExtra("url");
						// Pause broadcasts skip the isUrlExist check. An unknown URL is instead
						// dropped because it has no index entry.
						if(mLessonUrlIndex.get(urlPause) == null)
						{
							break;
						}
						int indexPause2 = mLessonUrlIndex.get(urlPause);
						if(mOffLineCourse_lessonlist.size() != 0)
						{
							if ((indexPause2 >= 0) && (indexPause2 < mOffLineCourse_lessonlist.size()))
							{
								OffLineCourse_lesson off_p = mOffLineCourse_lessonlist.get(indexPause2); 	// 暂停的对象
								// 当前已下载的字节流大小
								long currentlengt_pause = intent.getLongExtra("have_downloadSize", 0);
								// 总字节流大小
								long totalSize_pause = intent.getLongExtra("total_size", 0);
								// 当前的下载进度
								long percent_pause = intent.getLongExtra("process_progress", 0);
								// 下载速度。。。
								String speed_pause = intent.getStringExtra("process_speed");
								off_p.setCurrentLength(currentlengt_pause);
								off_p.setFileSize(totalSize_pause);
								off_p.setProgress(percent_pause);
								off_p.setSpeed(speed_pause);
								// Status 2 makes the row show the paused image, and
								// DownLoadListener resumes the download on the next click.
								off_p.setStatus(2);
								// 将获得的数据保存在原有数据中,前台显示可先从数据库取数据
								try {
									AppContext.db.update(off_p, "currentLength", "fileSize",
											"progress", "status", "speed");
								} catch (DbException e) {
									e.printStackTrace();
								}
								mOfflineLessonAdapter.notifyDataSetChanged();
							}
						}
						break;
					// 完成
					case 1:
						String urlComplete = intent.getStringExtra("url");
					// Completion sets status 3 and sets both the file size and the downloaded
					// length to the broadcast total, so the row shows only the final size and
					// becomes playable. The course total grows by the same amount in memory only;
					// nothing here writes it to the database.
					if (isUrlExist(urlComplete))
					{
						long totalSizeC = intent.getLongExtra("total_size", 0);
						LogUtil.i(TAG, "totalSizeC:" + totalSizeC);
						if (mLessonUrlIndex.get(urlComplete) == null) {
							break;
						}
						int indexCOMPLETE = mLessonUrlIndex.get(urlComplete);
						if (mOffLineCourse_lessonlist.size() != 0) {
							if ((indexCOMPLETE >= 0) && (indexCOMPLETE < mOffLineCourse_lessonlist.size())) {
								OffLineCourse_lesson lesson = mOffLineCourse_lessonlist.get(indexCOMPLETE);
								if (lesson != null) {
									lesson.setStatus(3);
									// 下载完成的文件尺寸
									lesson.setFileSize(totalSizeC);
									lesson.setCurrentLength(totalSizeC);
									try {
										AppContext.db.update(lesson, "status","fileSize", "filePath","currentLength");
									} catch (DbException e) {
										e.printStackTrace();
									}
									if (off_course != null){
										long totalsize = off_course.getTotleFileSize();
										off_course.setTotleFileSize(totalsize+ totalSizeC); // 该课程下的文件的总大小
									}
								}
								mOfflineLessonAdapter.notifyDataSetChanged();
							}
						}
					}
						break;
					// 添加
					case 6:
						String urlAdd = intent.getStringExtra("url");
						Boolean is_paused = intent.getBooleanExtra("is_paused",false);
						// A lesson is added from this broadcast only when the list is empty and
						// the URL is not empty. It gets fixed field values and a title taken from
						// the URL's file name, and it appears in the list before it is saved.
						if(mOffLineCourse_lessonlist != null && mOffLineCourse_lessonlist.size() != 0)
						{
							break;
						}
						if(TextUtils.isEmpty(urlAdd))
						{
							break;
						}
						OffLineCourse_lesson l = new OffLineCourse_lesson();
						l.setCollegeID("test");
						l.setCourseId("1");
						l.setCurrentLength(0);
						l.setFilePath("");
						l.setFileSize(0);
						l.setId(1);
						l.setImg("");
						l.setProgress(0);
						l.setStatus(0);
						l.setStrID("test");
						l.setTitle(NetworkUtils.getFileNameFromUrl(urlAdd));
						l.setUrl(urlAdd);
						mOffLineCourse_lessonlist.add(l);
						mOfflineLessonAdapter.notifyDataSetChanged();
						try {
							AppContext.db.save(l);
						} catch (DbException e) {
							e.printStackTrace();
						}
						break;
					// 等待
					case 10:
						// Waiting broadcasts copy the same progress fields as progress broadcasts,
						// but set status 0 and are not throttled.
						String url100 = intent.getStringExtra("url");
						if(isUrlExist(url100)){
							if(mLessonUrlIndex.get(url100) == null)
							{
								break;
							}
							int index_waiting = mLessonUrlIndex.get(url100);
							if(mOffLineCourse_lessonlist.size() != 0)
							{
								if ((index_waiting >= 0) && (index_waiting < mOffLineCourse_lessonlist.size()))
								{
									OffLineCourse_lesson off_l = mOffLineCourse_lessonlist.get(index_waiting);;
									// 当前已下载的字节流大小
									long currentlength = intent.getLongExtra("have_downloadSize", 0);
									// 总字节流大小
									long totalSize = intent.getLongExtra("total_size", 0);
									// 当前的下载进度
									long percent = intent.getLongExtra("process_progress", 0);
									// 下载速度。。。
									String speed = intent.getStringExtra("process_speed");
									off_l.setCurrentLength(currentlength);
									off_l.setFileSize(totalSize);
									off_l.setProgress(percent);
									off_l.setSpeed(speed);
									off_l.setStatus(0);
									// 将获得的数据保存在原有数据中,前台显示可先从数据库取数据
									try {
										AppContext.db.update(off_l, "currentLength", "fileSize",
												"progress", "status", "speed");
									} catch (DbException e) {
										e.printStackTrace();
									}
									mOfflineLessonAdapter.notifyDataSetChanged();
								}
							}
						}
						break;
					}

			}
		}
	}


	/**
	 * Handles the list refresh and the outcome of cancel requests. Only what 0 from the receiver
	 * goes through the message queue; MyCallBack calls handleMessage directly for DELETEOK and
	 * DELETEERROR.
	 */
	Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what) {
			case 0:
				updateUI();
				break;
			case DELETEOK:
				// The cancelled lesson comes in the message data under "lesson". deleteCount is
				// incremented before the row is removed.
				deleteCount ++;
				OffLineCourse_lesson lesson = (OffLineCourse_lesson) msg.getData().getSerializable("lesson");
				try {
					// Deletes only the current user's row for this URL, and the reload below
					// is limited to the same user.
					AppContext.db.delete(OffLineCourse_lesson.class,
							WhereBuilder.b("url", "=", lesson.getUrl()).and("userID", "=",
									AppContext.mUserInfo != null ? AppContext.mUserInfo.getUid() : ""));
				} catch (DbException e) {
					e.printStackTrace();
				}

				try {
					mOffLineCourse_lessonlist.clear();
					String userID = "";
					if(AppContext.mUserInfo != null)
					{
						userID = AppContext.mUserInfo.getUid();
					}
					mOffLineCourse_lessonlist=AppContext.db.findAll(Selector.from(OffLineCourse_lesson.class).where("courseId", "=", courseID).and("userID","=", userID));
					LogUtil.e(TAG, "mOffLineCourse_lessonlist长度："+mOffLineCourse_lessonlist.size());
					LogUtil.e(TAG, "deleteCount:"+deleteCount);
					for(int i = 0;i < mOffLineCourse_lessonlist.size();i++){
						String temurl = mOffLineCourse_lessonlist.get(i).getUrl();
						mLessonUrlIndex.put(temurl, i);
					}
					// A new adapter is bound because findAll returned a new list object that the
					// old adapter does not hold.
					mOfflineLessonAdapter = null;
					mOfflineLessonAdapter = new OfflineLessonAdapter(
							mContext,mOffLineCourse_lessonlist);
					offline_detail_lv
					.setAdapter(mOfflineLessonAdapter);
				} catch (DbException e) {
					e.printStackTrace();
				}



				break;
			case DELETEERROR:
				// The only reply that leads to a delete is "Task does not exists", since then
				// there is no task left to cancel. In that case the rows for that URL are removed
				// for every user and the list is reloaded for the current user. Any other
				// description is only logged.
				Bundle be = msg.getData();
				String desc = be.getString("desc");
				if(desc!=null&&desc.equals("Task does not exists")){
					OffLineCourse_lesson lessone = (OffLineCourse_lesson) be.getSerializable("lesson");
					try {
						AppContext.db.delete(OffLineCourse_lesson.class,
								WhereBuilder.b("url", "=", lessone.getUrl()));
					} catch (DbException e) {
						e.printStackTrace();
					}
					try {
						mOffLineCourse_lessonlist.clear();
						String userID = "";
						if(AppContext.mUserInfo != null)
						{
							userID = AppContext.mUserInfo.getUid();
						}
						mOffLineCourse_lessonlist=AppContext.db.findAll(Selector.from(OffLineCourse_lesson.class).where("courseId", "=", courseID).and("userID","=", userID));
						LogUtil.e(TAG, "mOffLineCourse_lessonlist长度："+mOffLineCourse_lessonlist.size());
						LogUtil.e(TAG, "deleteCount:"+deleteCount);
						for(int i = 0;i < mOffLineCourse_lessonlist.size();i++){
							String temurl = mOffLineCourse_lessonlist.get(i).getUrl();
							mLessonUrlIndex.put(temurl, i);
						}
						mOfflineLessonAdapter = null;
						mOfflineLessonAdapter = new OfflineLessonAdapter(
								mContext,mOffLineCourse_lessonlist);
						offline_detail_lv
						.setAdapter(mOfflineLessonAdapter);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				LogUtil.e(TAG, "删除失败："+desc);
				break;
			default:
				break;
			}
		};
		private void updateUI()		{
			mOfflineLessonAdapter.notifyDataSetChanged();
		};
	};

	/**
	 * Handles the proxy's reply to a cancel request for one lesson. The body is parsed as JSON:
	 * retn 0 means the task was cancelled and leads to DELETEOK, while any other value leads to
	 * DELETEERROR with the desc text. A body that is not JSON is only logged, and the list stays
	 * as it was.
	 */
	class MyCallBack<T> extends RequestCallBack<String> {
		private OffLineCourse_lesson lesson;
		public MyCallBack(OffLineCourse_lesson lesson) {
			this.lesson = lesson;
		}

		@Override
		public void onFailure(HttpException httpexception, String s) {
			LogUtil.w(TAG, "onFailure");
			// This message carries neither the lesson nor a desc, so the handler sees a null
			// description and only logs the failure.
			mHandler.sendEmptyMessage(DELETEERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			LogUtil.w(TAG, "onSuccess");
			String rev = response.result;
			LogUtil.i(TAG, "rev:"+rev);
			try {
				JSONObject json = new JSONObject(rev);
				int retn = json.optInt("retn");
				String desc = json.optString("desc");
				if(retn == 0)
				{
					Message message = new Message();
					message.what = DELETEOK;
					Bundle bundle = new Bundle();
					bundle.putSerializable("lesson", lesson);
					message.setData(bundle);
					// handleMessage is called directly instead of through sendMessage, so the
					// delete and reload run inside onSuccess before it returns.
					mHandler.handleMessage(message);
				}else
				{
					Message message = new Message();
					message.what = DELETEERROR;
					Bundle bundle = new Bundle();
					bundle.putString("desc", desc);
					bundle.putSerializable("lesson", lesson);
					message.setData(bundle);
					mHandler.handleMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
