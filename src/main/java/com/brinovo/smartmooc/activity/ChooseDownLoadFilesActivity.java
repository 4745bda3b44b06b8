/*
 * Lets the user pick which video and audio lessons of one course to download for offline use, then
 * either queues the downloads or hands the picks back to the calling screen. initData fills
 * mLessonBeans from the intent. A "lessonList" extra is filtered at once, while a "choosedList"
 * extra starts LoadThread, whose loadTotalData fetches lessons over HTTP and posts them to
 * mHandler for filtering on the main thread. The list rows and selectedLessons share the same
 * CourseCatalogBean objects, so the item-click and select-all handlers keep each bean's selected
 * flag and selectedLessons in step. The confirm button passes selectedLessons to startDownLoad,
 * which starts one service request per lesson and records each lesson and the course total in the
 * xUtils database.
 */
package com.brinovo.smartmooc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.MyCourseDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.CourseCatalogBean;
import com.brinovo.smartmooc.entity.CourseLesson;
import com.brinovo.smartmooc.entity.MyCourseBean;
import com.brinovo.smartmooc.entity.OffLineCourse;
import com.brinovo.smartmooc.entity.OffLineCourse_lesson;
import com.brinovo.smartmooc.httptask.CourseLessonHttpTask;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * HandlerLeak lint is silenced for mHandler, an anonymous Handler subclass that holds a reference
 * to this activity while messages from LoadThread are pending.
 */
@SuppressLint("HandlerLeak")
public class ChooseDownLoadFilesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Prefix for the page name reported to MobclickAgent in onResume and onPause.
	 */
	private String TAG = ChooseDownLoadFilesActivity.class.getSimpleName().toString().trim();

	/**
	 * Message codes that loadTotalData posts to mHandler; 200 carries the lesson table in obj, and
	 * 201 carries nothing.
	 */
	private static final int LOAD_DATA_SUCESS = 200;
	private static final int LOAD_DATA_FAILE = 201;

	private Context mContext;

	/**
	 * Kept after initData because mHandler later reads the "choosedList" extra from it.
	 */
	private Intent lastIntent = null; //上一个页面传递过来的意图
	
	private FrameLayout choose_file_title_fl;

	private TextView choose_download_loadedAll, choose_download_select, choose_all_select;

	private ChooseFileAdapter mChooseFileAdapter;

	/**
	 * Backing list of the adapter; once filtering finishes it holds only lessons that are video or
	 * audio and not yet downloaded.
	 */
	private List<CourseCatalogBean> mLessonBeans; //下载列表
	
	

	private ListView chooseListView;

	private ImageView choose_file_back; //取消按钮

	/**
	 * Holds the same bean instances that are in mLessonBeans, so remove(bean) finds them by
	 * object.
	 */
	private List<CourseCatalogBean> selectedLessons; //选中的条目

	/**
	 * Course record that startDownLoad saves or merges; only the "lessonList" branch of initData
	 * assigns it.
	 */
	private OffLineCourse off_course = null;

	/**
	 * Base of every file URL, built as SERVERURL + "/files/" + a relative uri.
	 */
	private String SERVERURL = null;

	/**
	 * Flips on each press of the select-all button and decides which of its two branches runs;
	 * selecting a single item resets it to false.
	 */
	private boolean haveChooseAll = false; //是否点击了全选
	String collegesId = "";

	private CollegesInfo info;
	private CollegesDaoImpl colleagesDao;
	
	private String themeRes = "";
	
	/**
	 * When true, confirming returns the selection with result code 20 instead of starting
	 * downloads.
	 */
	private boolean isForResult ; //判断是否是从详情页过来的，
	
	private MyCourseDaoImpl myCourseDaoImpl;
	
	/**
	 * Read from the intent and forwarded to off_course and to the lesson request.
	 */
	private String batchId = "";
	@Override
	protected int setLayoutId() {

		// Android honours requestWindowFeature only before the window gets content, so it sits in
		// the method that supplies the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		colleagesDao = new CollegesDaoImpl(this);
		// The cached college id selects the CollegesInfo row whose uri becomes SERVERURL; the
		// "choosedList" path also passes that uri to LoadThread.
		collegesId = SmartMoocCache.getCacheCollegesInfo(this);
		info = colleagesDao.findByCondition(new String[] { collegesId }, "college_id");

		SERVERURL = info.getUri();

		return R.layout.activity_choosedownloadfiles;
	}
	private ProgressDialog dialog;
	
	@Override
	protected void initView() {
		mContext = this;
		// Spinner shown only in the "choosedList" path while LoadThread runs; mHandler dismisses
		// it on either result.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		dialog.setTitle("提示");
		dialog.setMessage("正在读取数据");
		dialog.setIndeterminate(false);// 设置进度条是否为不明确
		dialog.setCancelable(true);// 设置进度条是否可以按退回键取消
			
		choose_all_select = (TextView) findViewById(R.id.choose_all_select);

		choose_download_select = (TextView) findViewById(R.id.choose_download_select);

		choose_all_select.setOnClickListener(this);
		
		choose_download_select.setOnClickListener(this);

		choose_file_back = (ImageView) findViewById(R.id.choose_file_back);
		choose_file_back.setOnClickListener(this);

		choose_download_loadedAll = (TextView) findViewById(R.id.choose_download_loadedAll_tv);

		chooseListView = (ListView) findViewById(R.id.chooseListView);

		chooseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes mLessonBeans directly, so the adapter must be bound to that same
				// list, which both initData and mHandler do.
				CourseCatalogBean lessonBean = mLessonBeans.get(arg2);
				// Toggle: a bean that was unselected and not downloaded joins selectedLessons and
				// clears the select-all state. Any other click removes it, which does nothing if
				// it was never added; for example, a downloaded bean gets its flag flipped but
				// never enters selectedLessons.
				boolean selected = lessonBean.isSelected(); //是否已选
				lessonBean.setSelected(!selected);
				boolean haveDownload = lessonBean.isHaveDownLoad(); //是否已经下载过
				if (!selected && !haveDownload) { //没有选中
					selectedLessons.add(lessonBean);
					haveChooseAll = false;
					choose_all_select.setText(getResources().getString(R.string.chooseall));
				} else {
					selectedLessons.remove(lessonBean);
				}
				mChooseFileAdapter.notifyDataSetChanged();
			}
		});
		
		initBar();
	}
	
	private void initBar() {
		// Looks up the college again to read its theme name for the title bar and its themeRes.
		collegesId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesInfo collegesInfo=new CollegesDaoImpl(this).findByCondition(new String[] {collegesId}, "college_id");
		String theme=collegesInfo.getTheme();
		choose_file_title_fl = (FrameLayout) findViewById(R.id.choose_file_title_fl);
		setBg(this, choose_file_title_fl, theme);
		themeRes = collegesInfo.getThemeRes();
	}
	/**
	 * Maps the theme name to a title-bar drawable: "蓝色主题" gives blue, while "绿色主题" or any other
	 * name gives green.
	 */
	public void setBg(Context context,View view,String type){
		if (type.equals("绿色主题")) {
			view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.actionbar_green_bg));
		} else if (type.equals("蓝色主题")) {
			view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.actionbar_blue_bg));
		} else {
			view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.actionbar_green_bg));
		}
	}

	/**
	 * 接收上一个页面传递过来的下载类表
	 */
	@Override
	protected void initData() {

		mLessonBeans = new ArrayList<CourseCatalogBean>();

		selectedLessons = new ArrayList<CourseCatalogBean>();
		lastIntent = getIntent();

		// Two launch modes. "lessonList" carries the lessons directly and is filtered here.
		// "choosedList" carries lessons already stored offline, and the course's lessons are
		// fetched in the background.
		if (lastIntent != null) {

			if (lastIntent.getSerializableExtra("lessonList") != null) {

				@SuppressWarnings("unchecked")
				List<CourseLesson> list = (List<CourseLesson>) lastIntent.getSerializableExtra("lessonList");
				batchId = lastIntent.getStringExtra("batchId");
				if (list != null && list.size() != 0) {

					// All lessons are taken to belong to one course, so the first lesson's course
					// id drives both the course query and the offline lookup.
					String cId = list.get(0).getcId();

					int size = list.size();

					myCourseDaoImpl = new MyCourseDaoImpl(mContext);
					String userUid = SmartMoocCache.getUserLoginId(mContext);
					String collegeId = SmartMoocCache.getCacheCollegesInfo(mContext);
						
					// Only the newest matching course row (creation time descending) is used. If
					// none is found, off_course stays null and the adapter is bound to an empty
					// list.
					List<MyCourseBean> myCourseBeans = myCourseDaoImpl.findByCondition(null, "college_id = ? AND user_uid = ? AND course_status <> '3' AND course_id = ?", new String[]{collegeId,userUid,cId}, "course_createtime DESC", null);//根据collegeid、useruid和课程ID查询课程
					
					if(myCourseBeans!=null && myCourseBeans.size()!=0){
						//查询当前课程
						MyCourseBean myBean = myCourseBeans.get(0);
						off_course = new OffLineCourse();

						off_course.setCollegeID(collegeId); 
						// The avatar path is turned into an absolute URL on the college server, in
						// the same way as lesson files.
						String imageUrl = SERVERURL + "/files/" + myBean.getAvatar();
						off_course.setImg(imageUrl);

						off_course.setStrID(cId);
						off_course.setTitle(myBean.getcName());
						off_course.setBatchId(batchId);

						off_course.setUserID(myBean.getUserID());

						int haveNum = 0;
						int avNum = 0;
						try {

							// Loads all offline lessons of this course for any user; the inner
							// loop narrows them to the current user by comparing userID.
							List<OffLineCourse_lesson> offine_lessons = AppContext.db.findAll(Selector.from(OffLineCourse_lesson.class).where("courseId", "=", cId));
							String userID = "";

							if (AppContext.mUserInfo != null) {
								userID = AppContext.mUserInfo.getUid();
							}

							// Each lesson is copied into a CourseCatalogBean and flagged
							// downloaded when a stored row has the same id and user. It is kept
							// only if it is not downloaded and its type is video or audio,
							// ignoring case.
							for (int i = 0; i < size; i++) { //首先去掉已经下载的和不是音频视频的课时

								CourseCatalogBean lessonBean = new CourseCatalogBean();

								CourseLesson c = list.get(i);
								lessonBean.setcId(c.getcId());
								lessonBean.setcNo(c.getcNo());
								lessonBean.setFree(c.isFree());
								lessonBean.setId(c.getId());
								lessonBean.setLen(c.getLen());
								lessonBean.setPercent(c.getPercent());
								lessonBean.setSize(c.getSize());
								lessonBean.setTitle(c.getTitle());
								lessonBean.setType(c.getType());
								lessonBean.setUri(c.getUri());
								lessonBean.setBatchId(c.getBatchId());
								if (offine_lessons != null && offine_lessons.size() != 0) {

									for (int j = 0; j < offine_lessons.size(); j++) {
										String key = offine_lessons.get(j).getStrID();
										String uid = offine_lessons.get(j).getUserID();
										if (key != null && key.equals(c.getId()) && uid != null && uid.equals(userID)) {
											lessonBean.setHaveDownLoad(true);
											haveNum++;
											break;
										}
									}
								}

								if (!lessonBean.isHaveDownLoad()) {
									String type = lessonBean.getType();
									if (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio")) {
										mLessonBeans.add(lessonBean);
									} else {
										avNum++;
									}
								}
							}
							// Example: 5 lessons with 2 downloaded and 3 undownloaded documents
							// give haveNum 2 and avNum 3. Neither equals 5, so the novideoload
							// message shows. If all 5 were downloaded, haveNum 5 picks haveloadAll
							// instead. Either way the screen closes.
							if (mLessonBeans != null && mLessonBeans.size() == 0) { //没有可下载的视频或音频课时

								if (haveNum == size) { //说明列表中所有课程全部下载完成
									Toast.makeText(mContext, getResources().getString(R.string.haveloadAll), Toast.LENGTH_SHORT).show();
								} else if (avNum == size) {//说明所有课程都不是视频或音频
									Toast.makeText(mContext, getResources().getString(R.string.novideoload), Toast.LENGTH_SHORT).show();
								} else {//部分已下载，其余不是视频或音频
									Toast.makeText(mContext, getResources().getString(R.string.novideoload), Toast.LENGTH_SHORT).show();
								}
								finish();
							}

						} catch (Exception e) {
							// Any failure, including a database error, only prints the trace; the
							// list keeps whatever lessons were added before it.
							e.printStackTrace();
						}
					}
					mChooseFileAdapter = new ChooseFileAdapter(mContext, mLessonBeans);
					chooseListView.setAdapter(mChooseFileAdapter);
				}

			}
			
			
			else if (lastIntent.getSerializableExtra("choosedList") != null) { //从详情过来的页面
				// collegeid here holds the server uri, not a college id, and is passed as the
				// second argument of the lesson request.
				String courseid = lastIntent.getStringExtra("courseid");
				isForResult=lastIntent.getBooleanExtra("isForResult", false);
				String collegeid = info.getUri();
				batchId = lastIntent.getStringExtra("batchId");
				// The request runs on LoadThread. The adapter is bound to the still-empty list now
				// and replaced when mHandler receives the result.
				LoadThread loadTr = new LoadThread(courseid, collegeid);
				loadTr.start();
				
				
				mChooseFileAdapter = new ChooseFileAdapter(mContext, mLessonBeans);
				chooseListView.setAdapter(mChooseFileAdapter);
				dialog.show();
			}
		}

	}

	/**
	 * Worker thread that only calls loadTotalData, keeping the network request off the main
	 * thread.
	 */
	class LoadThread extends Thread {

		String cID;

		String colleageID;

		public LoadThread(String cID, String colleageID) {
			this.cID = cID;
			this.colleageID = colleageID;
		}

		@Override
		public void run() {
			loadTotalData(cID, colleageID);
		}

	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView ico;
		TextView title;
		ImageView typeImg;
		TextView sizeTV;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.choose_file_back: //取消
			this.finish();
			break;

		case R.id.choose_all_select: //全选

			// The first press selects every bean that is neither downloaded nor already selected,
			// so no bean is added to selectedLessons twice. The next press deselects all beans and
			// empties selectedLessons.
			if (!haveChooseAll) {
				for (int i = 0; i < mLessonBeans.size(); i++) {
					CourseCatalogBean lb = mLessonBeans.get(i);
					boolean haveDownload = lb.isHaveDownLoad();
					if (!haveDownload && !lb.isSelected()) {
						lb.setSelected(true);

						selectedLessons.add(lb);
					}

				}
				if (mChooseFileAdapter != null) {
					mChooseFileAdapter.notifyDataSetChanged();
				}

				haveChooseAll = haveChooseAll ? false : true;
				choose_all_select.setText(getResources().getString(R.string.cancelAllSelected));
			} else {
				for (int i = 0; i < mLessonBeans.size(); i++) {
					CourseCatalogBean lb = mLessonBeans.get(i);
					lb.setSelected(false);

				}
				for (int i = 0; i < selectedLessons.size(); i++) {
					selectedLessons.remove(i);
				}
				selectedLessons.clear();
				if (mChooseFileAdapter != null) {
					mChooseFileAdapter.notifyDataSetChanged();
				}

				haveChooseAll = haveChooseAll ? false : true;
				choose_all_select.setText(getResources().getString(R.string.chooseall));
			}

			break;

		case R.id.choose_download_select:
			//确定下载
			
			Intent intentBack = new Intent(this, NewOffLineDetail_Activity.class); //返回离线播放界面
			// The list goes out as the "downloadlist" extra; the cast relies on ArrayList being
			// Serializable.
			intentBack.putExtra("downloadlist", (Serializable) selectedLessons);
			
			// In result mode the selection goes back with code 20 even when it is empty, and no
			// network check or download happens.
			if(isForResult){
				setResult(20,intentBack);
				finish();
				return;
			}
			
			// An empty selection does nothing. With Wi-Fi-only set on a connected non-Wi-Fi
			// network, a dialog shows and its confirm closes the screen. Wi-Fi-only on Wi-Fi, or
			// the setting off with any connection, queues the downloads. No connection shows a
			// toast and closes.
			if (selectedLessons != null && selectedLessons.size() != 0) {
				boolean flag = SmartMoocCache.getIsOnlyWifiDownLoadSetting(mContext);
				if (flag && NetWorkUtil.isNetworkAvailable(mContext) && !("wifi".equals(NetWorkUtil.getNetworkType(mContext)))) { //仅WiFi下载但当前是数据网络，提示并返回
					
					Dialog alertDialog = new AlertDialog.Builder(this) 
			                .setTitle(getResources().getString(R.string.notice))
			                .setMessage(getResources().getString(R.string.youaresettingonlywifi))
			                .setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() { 
			                    @Override
								public void onClick(DialogInterface arg0, int arg1) { 
									finish();
			                    } 
			                }) 
			               
			                .create();
					alertDialog.show();
				}else if(flag && ("wifi".equals(NetWorkUtil.getNetworkType(mContext)))){
					
					startDownLoad(selectedLessons);
					Toast.makeText(mContext, getResources().getString(R.string.addtaskque), Toast.LENGTH_SHORT).show();
					finish();
				}else if(NetWorkUtil.isNetworkAvailable(mContext) && (!flag)){
					startDownLoad(selectedLessons);
					Toast.makeText(mContext, getResources().getString(R.string.addtaskque), Toast.LENGTH_SHORT).show();
					finish();
				}
				else if(!NetWorkUtil.isNetworkAvailable(mContext)){
					Toast.makeText(mContext, getResources().getString(R.string.networknotAvailable), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Needs off_course from initData. For each lesson it starts a service download, saves an
	 * OffLineCourse_lesson row at status and progress 0, and adds the lesson's size to the course
	 * total.
	 */
	private void startDownLoad(List<CourseCatalogBean> slesson) {

		List<OffLineCourse_lesson> mOffLineCourse_lessonlist = new ArrayList<OffLineCourse_lesson>();

		List<CourseCatalogBean> selectedLessons = slesson;

		if (selectedLessons != null) {

			off_course.setStatus(0);
			long totleSize = 0;
			for (int i = 0; i < selectedLessons.size(); i++) {

				String tmpurl = selectedLessons.get(i).getUri();
				// The same URL is sent to the service and stored in the row. mHandler later
				// matches stored rows against SERVERURL + "/files/" + uri, so both must be built
				// identically.
				String url = SERVERURL + "/files/" + tmpurl;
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
				off_lesson.setPercent(selectedLessons.get(i).getPercent());
				off_lesson.setCollegeHost(AppContext.SERVER_HOST);
				off_lesson.setBatchId(selectedLessons.get(i).getBatchId());
				
				if (AppContext.mUserInfo != null) {
					off_lesson.setUserID(AppContext.mUserInfo.getUid());
				}
				totleSize += off_lesson.getFileSize();

				// 单个课时的下载信息存数据库
				try {
					// A failed save is only printed; the lesson is still counted in the total and
					// added to the list.
					AppContext.db.save(off_lesson);
				} catch (DbException e) {
					e.printStackTrace();

				}
				mOffLineCourse_lessonlist.add(off_lesson);
			}
			off_course.setTotleFileSize(totleSize);
			off_course.setmOffLineCourses(mOffLineCourse_lessonlist);

			try {
				String userID = "";
				if (AppContext.mUserInfo != null) {
					userID = AppContext.mUserInfo.getUid();
				}
				// The course row is keyed by course id and current user. Example: an existing
				// total of 100 plus lessons of 30 and 20 becomes 150, and only that column is
				// updated. With no existing row, the new course is saved with its total of 50.
				OffLineCourse tmpOffCourse = AppContext.db.findFirst(Selector.from(OffLineCourse.class).where("strID", "=", off_course.getStrID()).and("userID", "=", userID));
				if (tmpOffCourse != null) { //已存在则累加文件总大小

					tmpOffCourse.setTotleFileSize(tmpOffCourse.getTotleFileSize() + off_course.getTotleFileSize());
					AppContext.db.update(tmpOffCourse, "totleFileSize");
				} else {
					AppContext.db.save(off_course);
				}

			} catch (DbException e) {
				e.printStackTrace();

			}

			List<OffLineCourse_lesson> loads = off_course.getmOffLineCourses();
		}

	}

	private void addDownLoadTask(String url, String key) {
		// Android 5.0 and later reject startService with an implicit intent that has no package,
		// so the action is limited to this app's package. The key extra is the lesson id.
		Intent downloadIntent = new Intent("com.brinovo.smartmooc.service.LocalProxyService");
		downloadIntent.setPackage(mContext.getPackageName());
		downloadIntent.putExtra("type", 6);
		downloadIntent.putExtra("url", url);
		downloadIntent.putExtra("key", key);
		startService(downloadIntent);
		count++;

	}

	int count = 0;

	/**
	 * Shows each bean's title, type icon, formatted size and a radio icon reflecting its selected
	 * flag. It reads the list passed in, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	class ChooseFileAdapter extends BaseAdapter {

		Context context;

		List<CourseCatalogBean> lt;

		private LayoutInflater mInflater = null;

		public ChooseFileAdapter(Context context, List<CourseCatalogBean> lt) {
			super();
			this.context = context;
			this.lt = lt;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		/**
		 * Kept as a field rather than a local and reassigned on every getView call.
		 */
		ViewHolder holder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.choosedownloadfile_item, null);
				holder = new ViewHolder();
				holder.ico = (ImageView) convertView.findViewById(R.id.chooseFile_ico_iv);
				holder.title = (TextView) convertView.findViewById(R.id.chooseFile_title_tv);
				holder.typeImg = (ImageView) convertView.findViewById(R.id.chooseFile_type_iv);
				holder.sizeTV = (TextView) convertView.findViewById(R.id.chooseFile_size_tv);
				convertView.setTag(holder);
			}
			// Every row sets its radio drawable and title on each call, so recycled rows never
			// keep old state for these.
			boolean selected = lt.get(position).isSelected();
			if (selected) {
				holder.ico.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_btn_checked));
			} else {
				holder.ico.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_btn_unchecked));
			}

			holder.title.setText(lt.get(position).getTitle());

			if (lt.get(position).getType() != null) {
				String type = lt.get(position).getType();
				// Matching is exact and case-sensitive. Image, document and other share one icon,
				// and any other type leaves the drawable the recycled row already had.
				if (type.equals("video")) {
					holder.typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.off_video));
				} else if (type.equals("audio")) {
					holder.typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.off_audio));
				} else if (type.equals("image")) {
					holder.typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.off_image));
				} else if (type.equals("document")) {
					holder.typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.off_image));
				} else if (type.equals("other")) {
					holder.typeImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.off_image));
				}
			}
			long tmpSize = lt.get(position).getSize();

			holder.sizeTV.setText(GeorgeUtil.SizeToolLong(tmpSize));

			// Downloaded rows hide the radio icon; filtering normally leaves none of them in the
			// list.
			if (lt.get(position).isHaveDownLoad()) {
				holder.ico.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOAD_DATA_SUCESS:
				
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				
				@SuppressWarnings("unchecked")
				Hashtable<String, Object> table = (Hashtable<String, Object>) msg.obj;

				@SuppressWarnings("unchecked")
				List<CourseLesson> list_Lesson = (List<CourseLesson>) table.get("list_lesson");

				if (list_Lesson != null && list_Lesson.size() != 0) {

					int tottle_Size = (Integer) table.get("file_lenght");

					for (int i = 0; i < list_Lesson.size(); i++) {
						CourseCatalogBean vCourseBean = new CourseCatalogBean();
						CourseLesson jCourseBean = list_Lesson.get(i);
						vCourseBean.setcId(jCourseBean.getcId());
						vCourseBean.setcNo(jCourseBean.getcNo());
						vCourseBean.setFree(jCourseBean.isFree());
						vCourseBean.setId(jCourseBean.getId());
						vCourseBean.setLen(jCourseBean.getLen());
						vCourseBean.setPercent(jCourseBean.getPercent());
						vCourseBean.setSize(jCourseBean.getSize());
						vCourseBean.setTitle(jCourseBean.getTitle());
						vCourseBean.setType(jCourseBean.getType());
						vCourseBean.setUri(jCourseBean.getUri());
						vCourseBean.setBatchId(jCourseBean.getBatchId());
						
						// New beans are appended to mLessonBeans and then moved into tmplesson, so
						// that mLessonBeans can be refilled with only the downloadable ones.
						mLessonBeans.add(vCourseBean);
					}
					
					//去掉已经下载的条目
					List<OffLineCourse_lesson> off_lessons = (List<OffLineCourse_lesson>) lastIntent.getSerializableExtra("choosedList");
		
					int haveDownNum = 0;
					int video_audioNum = 0;//未下载的视频音频课时数

					int totalNum = 0; //视频类课程和非视频课程的总数

					List<CourseCatalogBean> tmplesson = new ArrayList<CourseCatalogBean>();
					if (mLessonBeans != null) { //筛选可下载的课时
					
						

						if (mLessonBeans != null && mLessonBeans.size() != 0) {

							tmplesson.addAll(mLessonBeans);

							mLessonBeans.clear();
							totalNum = tmplesson.size();


							// A lesson counts as downloaded when its full URL equals a stored
							// row's URL. Each matching pair increments haveDownNum, so duplicate
							// stored rows count more than once.
							for (int j = 0; off_lessons != null && j < off_lessons.size(); j++) {
								String haveDownLoadUrl = off_lessons.get(j).getUrl();
								for (int k = 0; k < tmplesson.size(); k++) {

									String uri = SERVERURL + "/files/" + tmplesson.get(k).getUri();
									if (uri.equals(haveDownLoadUrl)) {
										haveDownNum++;
										tmplesson.get(k).setHaveDownLoad(true);
									}
								}
							}
						}

						// Keeps beans that are not downloaded and whose type is video or audio,
						// ignoring case; getType must not be null here.
						for (int j = 0; j < tmplesson.size(); j++) {
							if (!(tmplesson.get(j).isHaveDownLoad()) && (tmplesson.get(j).getType().equalsIgnoreCase("video") || tmplesson.get(j).getType().equalsIgnoreCase("audio"))) { //去掉已经下载过的课程
								mLessonBeans.add(tmplesson.get(j));

								video_audioNum++;
							}
						}
						if (mLessonBeans != null && mLessonBeans.size() == 0) {

							// Example: 4 fetched lessons that all match stored URLs give
							// haveDownNum 4 = totalNum, so the label shows with its layout text.
							// Otherwise it shows the novideoload text.
							if (haveDownNum == totalNum) { // 说明已经下载所有课类课程

								choose_download_loadedAll.setVisibility(View.VISIBLE);

							} else if (video_audioNum == totalNum) {

								choose_download_loadedAll.setVisibility(View.VISIBLE);
								choose_download_loadedAll.setText(getResources().getString(R.string.novideoload));
							} else {
								choose_download_loadedAll.setVisibility(View.VISIBLE);
								choose_download_loadedAll.setText(getResources().getString(R.string.novideoload));
							}
							

						}
						// A fresh adapter over the refilled list replaces the one bound in
						// initData.
						mChooseFileAdapter = null;
						mChooseFileAdapter = new ChooseFileAdapter(mContext, mLessonBeans);
						chooseListView.setAdapter(mChooseFileAdapter);
					}	
				}
				break;
			case LOAD_DATA_FAILE:
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Failure only shows a toast; the screen stays open with an empty list.
				Toast.makeText(mContext, R.string.load_data_faile, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Runs on LoadThread. A missing user or uid sends an empty string. A null or not-OK response
	 * posts LOAD_DATA_FAILE; otherwise the lesson table goes in obj with LOAD_DATA_SUCESS.
	 */
	private void loadTotalData(String cId, String collegeID) {

		CourseLessonHttpTask task = new CourseLessonHttpTask();

		String userUid = "";
		if(AppContext.mUserInfo!=null && AppContext.mUserInfo.getUid()!=null){
			userUid = AppContext.mUserInfo.getUid();
		}
		
		CourseLessonHttpTask.GetCourseLessonHttpResponse response = task.request(cId, collegeID, userUid, batchId);

		// Message.obtain reuses a pooled message instead of allocating a new one.
		Message msgLesson = Message.obtain();

		if (response != null && response.isOk()) {

			Hashtable<String, Object> list_Lesson = response.getCourseLessonInfo();

			msgLesson.obj = list_Lesson;
			msgLesson.what = LOAD_DATA_SUCESS;
		} else {
			msgLesson.what = LOAD_DATA_FAILE;
		}

		mHandler.sendMessage(msgLesson);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end calls use the same name in onResume and onPause, so each visit to the
		// page is timed as a pair.
		MobclickAgent.onPageStart(TAG+"-选择课时（选择下载文件）页面");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-选择课时（选择下载文件）页面");
		MobclickAgent.onPause(this);
	}
	
}
