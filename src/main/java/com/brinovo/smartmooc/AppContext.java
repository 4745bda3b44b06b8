/*
 * Sets up process-wide services when the app starts: a crash handler, an image loader, the
 * offline-download database, and a table of login-method labels. It also registers a receiver that
 * turns download-status broadcasts into row updates on OffLineCourse_lesson and OffLineCourse
 * through the static db. On connectivity changes, the receiver hands queued UnUpdateData rows to a
 * batch-update service, and under the wifi-only setting it pauses active downloads off wifi or
 * resumes wifi-paused ones. onCreate sets appContext, which getInstance, showToast and the
 * receiver read. initDownLoadInfo opens db before any receiver query.
 */
package com.brinovo.smartmooc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.OffLineCourse;
import com.brinovo.smartmooc.entity.OffLineCourse_lesson;
import com.brinovo.smartmooc.entity.UnUpdateData;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.exception.DownLoadError;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.utils.StorageUtils;
import com.brinovo.smartmooc.xutils.db.XutilsDBConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContext extends Application {

	/**
	 * Log tag used by the LogUtil calls throughout this class.
	 */
	private String TAG = AppContext.class.getSimpleName().toString().trim();

	/**
	 * Set once in onCreate; until then getInstance throws and the toast handler has no context.
	 */
	private static AppContext appContext;

	/**
	 * Read by the type 11 broadcast branch to filter lessons by userID, so it must be set before
	 * such broadcasts arrive.
	 */
	public static UserInfo mUserInfo = null;

	public static boolean hasUpdateCategory = false;

	public static boolean sAllowInviteRight = false;

	public static boolean sRequiredCode = false;

	public static boolean sVisibleCode = false;

	public static String sCollegesName = "";

	/**
	 * 离线下载相关的数据库
	 */
	public static DbUtils db;

	/**
	 * 存放登陆方式的名称和代表的意义
	 */
	public Map<String, String> loginWayMap = new HashMap<String, String>();

	/**
	 * The only message code the handler below reacts to; other codes are ignored.
	 */
	private static final int MSG_SHOW_MSG = 1;
	/**
	 * Non-null once registered, which keeps a repeat call to initDownLoadInfo from registering a
	 * second receiver.
	 */
	private MyReceiver mReceiver;

	/**
	 * Handler built without an explicit Looper, so it binds to the Looper of the thread that loads
	 * this class, and toasts are shown on that thread.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_MSG: {
				// msg.obj must be a String, as showToast supplies.
				Toast mToast = Toast.makeText(appContext, (String) msg.obj, Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
				break;
			}
			}
		}
	};

	/**
	 * 和手机绑定的服务器地址
	 */
	public static String SERVER_HOST = "http://192.168.1.249:806";

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the steps below, because initDownLoadInfo reads appContext for network
		// checks and service intents.
		appContext = this;

		// 注册全局异常捕获
		CrashHandler mCrashHandler = CrashHandler.getInstance();
		// Installed first so failures in the remaining startup steps reach the crash handler.
		mCrashHandler.init(this.getApplicationContext());

		// 初始化异步图片加载器
		ImageLoaderPartner.init(getApplicationContext());

		// 离线下载相关初始化
		initDownLoadInfo();

		// 选择登陆方式
		loginWayMap.put("userName", getResources().getString(R.string.login_name_hint));
		// Keys are login-method identifiers; values are the localized labels shown for them.
		loginWayMap.put("user_code", getResources().getString(R.string.user_code));
		loginWayMap.put("user_idcard", getResources().getString(R.string.user_idcard));
		loginWayMap.put("user_email", getResources().getString(R.string.user_email));
		loginWayMap.put("mobile", getResources().getString(R.string.mobile));
		loginWayMap.put("admission_number", getResources().getString(R.string.admission_number));

		// 更新策略
		/**
		 * 在线参数配置
		 * 统计SDK内部提供在线参数功能，更新是每次启动时在子线程自动异步更新。
		 */
		MobclickAgent.updateOnlineConfig(this);

		// 关闭默认的Activity页面统计
		MobclickAgent.openActivityDurationTrack(false);

		// Turns on the sharing SDK's logging only for debug builds.
		if (BuildConfig.DEBUG) {
			// 友盟分享DEBUG模式
			Log.LOG = true;
		}
	}

	/**
	 * Fails fast instead of returning null when called before onCreate has run.
	 */
	public static AppContext getInstance() {
		if (appContext == null)
			throw new IllegalStateException("Application is not created.");
		return appContext;
	}

	public static void showToast(String msg) {
		// Queues the text to mHandler rather than building the Toast here, so callers on any
		// thread can use it.
		mHandler.obtainMessage(MSG_SHOW_MSG, msg).sendToTarget();
	}

	/**
	 * Opens the database named and versioned by XutilsDBConfig and stores it in the static db
	 * shared by this class and the receiver.
	 */
	public void initXutilsDB() {
		db = DbUtils.create(getApplicationContext(), XutilsDBConfig.getInstance().xUtilsDBName,
				XutilsDBConfig.getInstance().xUtilsDBVersion, new DbUtils.DbUpgradeListener() {

					@Override
					public void onUpgrade(DbUtils database, int oldVersion, int newVersion) {
						// 如果版本变了 就更新数据库 添加新的字段
						if (newVersion > oldVersion) {
							// Upgrades only add missing columns to these four tables; existing
							// columns and rows are left as they are.
							updateDb(database, OffLineCourse.class);
							updateDb(database, OffLineCourse_lesson.class);
							updateDb(database, UnUpdateData.class);
							updateDb(database, CourseBean.class);
						}
					}
				});
	}

	/********************** 更新数据库 *****************************/
	public <T> void updateDb(DbUtils mdb, Class<T> clas) {
		// Builds a list of the table's current column names from the cursor's column metadata,
		// then adds each declared field of clas that has no matching column. For example, a String
		// field "speed" with no column runs "alter table <table> add speed TEXT". Fields of other
		// types, such as double or boxed Long, get no column.
		String tableName = TableUtils.getTableName(clas);
		try {
			// Tables that do not exist yet are skipped; only existing tables are altered.
			if (mdb.tableIsExist(clas)) {
				List<String> dbFildsList = new ArrayList<String>();
				// 查询数据表现有的字段
				String sql = "select * from " + tableName;
				Cursor cursor = mdb.execQuery(sql);
				// Column metadata is present even when the table has no rows, so an empty table
				// still yields its column list.
				int count = cursor.getColumnCount();
				for (int i = 0; i < count; i++) {
					dbFildsList.add(cursor.getColumnName(i));
				}
				cursor.close();

				Field[] fields = clas.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					String fildName = fields[i].getName();
					// Skips the serialization constant, which is a declared field but not a
					// column.
					if (fildName.equals("serialVersionUID")) { // 不是字段
						continue;
					}

					// toString of the field type gives "class java.lang.String" for String and the
					// bare keyword, such as "int", for primitives, which is what the comparisons
					// below rely on.
					String fildType = fields[i].getType().toString();
					if (!isExist(dbFildsList, fildName)) {
						// 实体中有该字段 但是数据库表中没有该字段 需要添加字段
						if (fildType.equals("class java.lang.String"))
							mdb.execNonQuery("alter table " + tableName + " add "
									+ fildName + " TEXT ");
						else if (fildType.equals("int")
								|| fildType.equals("long")
								|| fildType.equals("boolean"))
							mdb.execNonQuery("alter table " + tableName + " add "
									+ fildName + " INTEGER ");
					}
				}
			}
		} catch (DbException e) {
			// The error is only logged; fields after the failing statement are not processed on
			// this call.
			e.printStackTrace();
		}
	}

	// 检查此字段是否已存在于数据表中
	private boolean isExist(List<String> dbFildsList, String fildName) {
		// Exact, case-sensitive match against the column names read from the cursor.
		boolean flag = false;
		for (int i = 0; i < dbFildsList.size(); i++) {
			if (dbFildsList.get(i).equals(fildName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/*************************** 更新数据库 *******************************/

	/**
	 * 接收到网络变化或者启动应用的时候，更新离线的学习学习进度
	 */
	public void initDownLoadInfo() {
		// 注册广播接收器
		if (mReceiver == null) {
			// The receiver is registered with a broadcaster permission, so only senders holding
			// that permission can deliver these actions.
			mReceiver = new MyReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.brinovo.smartmooc.download.OffLineDetail_Activity");
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 网络状态变化
			registerReceiver(mReceiver, intentFilter, Manifest.permission.smartmooc, null);
			LogUtil.e(TAG, "mReceiver注册完毕！");
		}

		// Opens db on first use so the queries below and in the receiver have a database.
		if (db == null)
			initXutilsDB();

		// With no SD card, or one that cannot be written, the app shows a toast and skips both
		// folder creation and the progress upload.
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(getApplicationContext(), "未发现SD卡", Toast.LENGTH_LONG).show();
		} else if (!StorageUtils.isSdCardWrittenable()) {
			Toast.makeText(getApplicationContext(), "SD卡不能读写", Toast.LENGTH_LONG).show();
		} else {
			// 创建文件夹
			try {
				// A failure here is only logged, and the upload check below still runs.
				StorageUtils.mkdir();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			List<UnUpdateData> upList;
			// A network type of "unknown" counts as offline, so no upload is started.
			if (!"unknown".equalsIgnoreCase(NetWorkUtil.getNetworkType(appContext))) {
				try {
					upList = db.findAll(UnUpdateData.class);
					// The service starts only when at least one pending row exists; the whole list
					// travels as a Serializable extra.
					if (upList != null && upList.size() != 0) {
						Intent UpdateServiceIntent = new Intent(
								"com.brinovo.smartmooc.service.BatchUpdateLearn");
						// Limits the intent to this app's own package.
						UpdateServiceIntent.setPackage(appContext.getPackageName());
						UpdateServiceIntent.putExtra("list", (Serializable) upList);
						startService(UpdateServiceIntent);
						LogUtil.i(TAG, "initDownLoadInfo:" + ("更新了离线学习学习进度！！"));
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 广播接收器
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		@SuppressWarnings("unchecked")
		private void handleIntent(Intent intent) {

			// Dispatches on action: download-status broadcasts first, then connectivity changes.
			if (intent != null
					&& intent.getAction().equals("com.brinovo.smartmooc.download.OffLineDetail_Activity")) {
				// A missing "type" extra gives -1 and falls to default, so nothing is written.
				int type = intent.getIntExtra("type", -1);
				switch (type) {

				// Type 0 reports progress; the lesson is found by url, only the first match is
				// used, and an unknown url is ignored.
				case 0: {
					// 当前状态：正在进行中
					String url = intent.getStringExtra("url");
					List<OffLineCourse_lesson> lessonListP = null;
					try {
						lessonListP = db.findAll(Selector.from(OffLineCourse_lesson.class)
								.where("url", "=", url));
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					if (lessonListP != null && lessonListP.size() != 0) {

						OffLineCourse_lesson off_l = lessonListP.get(0);

						// Missing extras default to 0, so the stored sizes and progress become 0.
						long currentlength = intent.getLongExtra("have_downloadSize", 0);
						long totalSize = intent.getLongExtra("total_size", 0);
						long percent = intent.getLongExtra("process_progress", 0);
						String speed = intent.getStringExtra("process_speed");

						off_l.setCurrentLength(currentlength);
						off_l.setFileSize(totalSize);
						off_l.setProgress(percent);
						off_l.setSpeed(speed);
						// Status 1 is downloading, 2 paused and 3 complete; the connectivity
						// branch also treats 0 and 4 as active states.
						off_l.setStatus(1); // 下载中
						try {
							// Writes only the named columns; other columns in the row are not
							// touched.
							db.update(off_l, "currentLength", "fileSize", "progress",
									"status", "speed");
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				// Type 11 stores learning progress on the lesson matching both lessonId and the
				// current user's uid; if none matches, nothing is written.
				case 11: {
					String lessonId = intent.getStringExtra("lessonId");
					int learningpercent = intent.getIntExtra("process_progress", 0);
					// 同步当前任务的进度
					OffLineCourse_lesson learninglesson;
					try {
						learninglesson = db.findFirst(Selector
								.from(OffLineCourse_lesson.class)
								.where("strID", "=", lessonId)
								.and("userID", "=", mUserInfo.getUid()));
						if (learninglesson != null) {
							learninglesson.setPercent(learningpercent);
							db.update(learninglesson, "percent");
						}
					} catch (DbException e1) {
						e1.printStackTrace();
					}

					break;
				}

				// Type 3 records a pause with the same progress fields as type 0, but sets status
				// 2.
				case 3: {
					// 暂停中
					String url = intent.getStringExtra("url");
					List<OffLineCourse_lesson> lessonList_pause = null;
					try {
						lessonList_pause = db.findAll(Selector.from(OffLineCourse_lesson.class)
								.where("url", "=", url));
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					if (lessonList_pause == null || lessonList_pause.size() == 0)
						break;
					OffLineCourse_lesson off_p = lessonList_pause.get(0);
					long currentlengt_pause = intent.getLongExtra("have_downloadSize", 0);
					long totalSize_pause = intent.getLongExtra("total_size", 0);
					long percent_pause = intent.getLongExtra("process_progress", 0);
					String speed_pause = intent.getStringExtra("process_speed");

					off_p.setCurrentLength(currentlengt_pause);
					off_p.setFileSize(totalSize_pause);
					off_p.setProgress(percent_pause);
					off_p.setSpeed(speed_pause);
					off_p.setStatus(2); // 暂停
					try {
						// When the pause happens off wifi, isWifiPause is set and saved, which the
						// wifi-resume query in the connectivity branch later selects on.
						if (NetWorkUtil.getNetworkType(appContext).equals("wifi"))
							db.update(off_p, "currentLength", "fileSize", "progress",
									"status", "speed");
						else {
							off_p.setWifiPause(true);
							db.update(off_p, "currentLength", "fileSize", "progress",
									"status", "speed", "isWifiPause");
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					break;
				}
				// Type 1 marks a download complete and adds the lesson's size to its course total.
				case 1: {

					String url = intent.getStringExtra("url");
					long totalSizeC = intent.getLongExtra("total_size", 0);
					LogUtil.i(TAG, "totalSizeC:" + totalSizeC);

					List<OffLineCourse_lesson> lessonList = null;
					try {
						lessonList = db.findAll(Selector.from(OffLineCourse_lesson.class)
								.where("url", "=", url));
						// Returns from handleIntent entirely, skipping the break.
						if (null == lessonList || lessonList.size() == 0)
							return;
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					OffLineCourse_lesson lesson = lessonList.get(0);

					if (null != lesson) {
						LogUtil.v(TAG, "null != lesson");
						// Both fileSize and currentLength become the reported total size, so a
						// finished lesson reads as fully downloaded.
						lesson.setStatus(3); // 下载完成
						// 全部下载文件大小，是含有已读长度大小的
						lesson.setFileSize(totalSizeC);
						lesson.setCurrentLength(totalSizeC);
						try {
							// filePath is written with whatever value the loaded row already held.
							db.update(lesson, "status", "fileSize", "filePath",
									"currentLength");
						} catch (DbException e) {
							e.printStackTrace();
						}

						List<OffLineCourse> courseList = null;
						try {
							courseList = db.findAll(Selector.from(OffLineCourse.class)
									.where("strID", "=", lesson.getCourseId()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						if (courseList == null || courseList.size() == 0)
							return;
						OffLineCourse course = courseList.get(0);
						// Adds the completed lesson's size to the stored course total; for
						// example, a total of 100 plus a lesson of 40 is saved as 140.
						long total = course.getTotleFileSize();

						total += lesson.getFileSize();
						course.setTotleFileSize(total);
						try {
							db.update(course, "totleFileSize");
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				// Type 9 reports a failure; an empty or null error, or the file-exists error,
				// leaves the records unchanged.
				case 9: {
					String url = intent.getStringExtra("url");
					String errorMsg = intent.getStringExtra("error_info");
					if (errorMsg != null
							&& !"".equals(errorMsg)
							&& !DownLoadError.File_Exist_Error
									.equals(errorMsg)) {

						try {
							List<OffLineCourse_lesson> lessonListE = db
									.findAll(Selector.from(OffLineCourse_lesson.class)
											.where("url", "=", url));
							if (lessonListE != null && lessonListE.size() != 0) {
								OffLineCourse_lesson off_e = lessonListE.get(0);
								// The lesson's courseId is kept from the loaded row before the
								// delete, so the course cleanup below can still find it.
								db.delete(OffLineCourse_lesson.class, WhereBuilder.b("url",
										"=", url));

								// 查找同一课程下剩余的课时
								List<OffLineCourse_lesson> lt = db.findAll(Selector
										.from(OffLineCourse_lesson.class).where("courseId",
												"=", off_e.getCourseId()));
								List<OffLineCourse> courseListE = db.findAll(Selector
										.from(OffLineCourse.class).where("strID", "=",
												off_e.getCourseId()));
								if (courseListE != null && courseListE.size() != 0) {
									OffLineCourse courseE = courseListE.get(0);
									// When no lessons remain for the course, the course row is
									// removed too; otherwise the remaining lessons are stored on
									// it.
									if (lt.size() == 0) {

										// 于此删除course
										db.delete(OffLineCourse.class, WhereBuilder.b(
												"strID", "=", courseE.getStrID()));
									} else {
										courseE.setmOffLineCourses(lt);
										db.update(courseE, "mOffLineCourses",
												"totleFileSize");
									}
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				default:
					break;

				}
			} else if (intent != null
					&& intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 网络状态改变接收器
				LogUtil.e(TAG, "接收到网络状态变化！");
				// Reads the wifi-only download setting once, before branching on network type.
				boolean isOnlyWifyFlag = SmartMoocCache
						.getIsOnlyWifiDownLoadSetting(appContext);
				// 如果网络可用的话，则刷新离线学习进度
				if (NetWorkUtil.isNetworkAvailable(appContext)) {
					List<UnUpdateData> upList;
					try {
						upList = db.findAll(UnUpdateData.class);
						if (upList != null && upList.size() != 0) {
							Intent UpdateServiceIntent = new Intent(
									"com.brinovo.smartmooc.service.BatchUpdateLearn");
							UpdateServiceIntent.setPackage(appContext.getPackageName());
							UpdateServiceIntent.putExtra("list",
									(Serializable) upList);
							getApplicationContext().startService(UpdateServiceIntent);
							LogUtil.i(TAG,
									"接收到网络状态变化！:" + ("更新了离线学习学习进度！！"));
						}

						// 处理离线下载相关内容
						if (!NetWorkUtil.getNetworkType(appContext).equals("wifi")
								&& isOnlyWifyFlag) {
							// 非wifi网络下自动暂停正在下载、等待的任务
							List<OffLineCourse_lesson> lt = (List<OffLineCourse_lesson>) db
									.findAll(Selector
											.from(OffLineCourse_lesson.class)
											.where("status", "=", 1)
											.or("status", "=", 0)
											.or("status", "=", 4));
							// Sends a type 3 (pause) request to the proxy service for each lesson
							// in status 0, 1 or 4, keyed by url and strID.
							if (lt != null && lt.size() != 0) {
								for (int j = 0; j < lt.size(); j++) {

									Intent downloadIntent = new Intent(
											"com.brinovo.smartmooc.service.LocalProxyService");
									downloadIntent.setPackage(appContext.getPackageName());
									downloadIntent.putExtra("type", 3);
									downloadIntent.putExtra("url", lt.get(j).getUrl());
									downloadIntent.putExtra("key", lt.get(j).getStrID());
									appContext.startService(downloadIntent);

								}
							}
						} else if (NetWorkUtil.getNetworkType(appContext).equals("wifi")
								&& isOnlyWifyFlag) {
							// 自动开始因网络原因暂停下的任务,wifi
							List<OffLineCourse_lesson> lt = (List<OffLineCourse_lesson>) db
									.findAll(Selector
											.from(OffLineCourse_lesson.class)
											.where("isWifiPause", "=", true)
											.and(WhereBuilder.b("status", "=", 2)
													.or("status", "=", 4)));
							// Sends a type 5 request for each lesson flagged isWifiPause and in
							// status 2 or 4, the downloads that were paused off wifi.
							if (lt != null && lt.size() != 0) {
								for (int j = 0; j < lt.size(); j++) {
									Intent downloadIntent = new Intent(
											"com.brinovo.smartmooc.service.LocalProxyService");
									downloadIntent.setPackage(appContext.getPackageName());
									downloadIntent.putExtra("type", 5);
									downloadIntent.putExtra("url", lt.get(j).getUrl());
									downloadIntent.putExtra("key", lt.get(j).getStrID());
									appContext.startService(downloadIntent);
								}
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 刷新课程中心
	 */
	public static void notifyRefreshCourseCenter() {
		// Sends a broadcast on the course-center action so that any receiver registered for it can
		// refresh.
		Intent intent = new Intent("com.brinovo.smartmooc.fragment.CourseCenterFragment");
		getInstance().sendBroadcast(intent);
	}

}
