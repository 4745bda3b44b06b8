/*
 * Shows one course document chosen by the "uri" extra, picking a viewer from that path's file
 * extension. HTML loads from the server into a WebView, and a JSON file is fetched and parsed into
 * a list of image URLs that a gallery shows one page at a time. Any other type is looked up in the
 * local OfficeFile table by a key derived from the uri, then opened from disk or downloaded first.
 * HTTP callbacks, image tasks and the timer post messages to mHandler or mImageHandler, and those
 * handlers change the views. A shared Timer and the ACTION_DOWN flag hide the page seek bar three
 * seconds after the last touch or drag, and on destroy the elapsed seconds are passed to
 * GeorgeUtil.updateLeaning for the lesson.
 */
package com.brinovo.smartmooc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brinovo.officeview.OfficeTool;
import com.brinovo.smartmooc.AppConst;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.CourseLesson;
import com.brinovo.smartmooc.entity.OfficeFile;
import com.brinovo.smartmooc.utils.Files;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.Net;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.utils.StringUtils;
import com.brinovo.smartmooc.view.MyGallery;
import com.brinovo.smartmooc.widget.CircleProgress;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReadFileActivity extends BaseActivity implements View.OnClickListener,
		OnPageChangeListener {

	/**
	 * Message codes for mHandler: START, LOADING, SUCCESS and FAILURE follow a download,
	 * DISSMISBOTTOM and DISSMISPPTBOTTOM hide the PDF and PPT seek bars, and GETPPTOK starts the
	 * image viewer once the JSON list is parsed.
	 */
	private static final int LOADING = 1;
	private static final int SUCCESS = 2;
	private static final int FAILURE = 3;
	private static final int START = 4;
	private static final int DISSMISBOTTOM = 5;
	private static final int GETPPTOK = 6;
	private static final int DISSMISPPTBOTTOM = 7;

	private Context mContext;
	private String TAG = "ReadFileActivity";
	/**
	 * Server path under "/files/", also the local path under AppConst.dir_app; its extension
	 * selects the viewer. When it stays empty, initData loads nothing.
	 */
	private String mUri = "";
	/**
	 * PDF阅读控件
	 */
	private PDFView readfile_pffview;
	/**
	 * html等加载
	 */
	private WebView readfile_webview;
	/**
	 * txt显示控件
	 */
	private TextView readfile_textView;
	/**
	 * 文本父容器
	 */
	private ScrollView readfile_sv;
	private HttpUtils http = null;
	private Intent lastIntent;
	private String collegeId;
	BitmapUtils bitmapUtils = null;
	/**
	 * Page the PDFView opens on.
	 */
	private Integer pageNumber = 1;
	/**
	 * Total pages: the PDF page count, or the number of images for the JSON gallery.
	 */
	private int pageCount = 0;
	/**
	 * One-based current page; mImageHandler reads mImages at pageIndex - 1, so page 1 is list
	 * entry 0.
	 */
	private int pageIndex = 1;
	private LinearLayout readfile_bottom_ll;
	private SeekBar readfile_seekBar;
	private TextView readfile_page;
	private Timer mTimer;
	private MyTimerTask mTimerTask = null;
	private String mFileType;
	/**
	 * Replaced as a whole by the list parsed from the JSON response.
	 */
	private List<String> mImages = new ArrayList<String>();
	/**
	 * Set by seek bar moves; when the hide timer fires with this true, the flag is cleared and the
	 * timer rescheduled instead of hiding, so the bar stays three more seconds after a drag.
	 */
	private boolean ACTION_DOWN = false;//是否在拖动进度条
	/**
	 * Created during field initialisation on the main thread, so its messages run there and may
	 * touch views, while download callbacks and timer tasks post here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START:
				// 显示下载进度dialog
				showDialog();
				break;
			case LOADING:
				int precent = msg.arg1;
				circleProgress.setProgress(precent);
				break;
			case SUCCESS: {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Bundle built by the download's onSuccess, holding the saved file path and the
				// extension taken from mUri.
				Bundle bb = msg.peekData();
				String path = bb.getString("path");
				String type = bb.getString("type");
				LogUtil.w(TAG, "mHandler path:" + path);
				LogUtil.w(TAG, "mHandler type:" + type);
				readLocalFile(type, path);
			}
				break;
			case FAILURE: {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(
						mContext,
						getResources().getString(R.string.lessonloadfailure),
						Toast.LENGTH_SHORT).show();
			}
				break;
			case DISSMISBOTTOM:
				LogUtil.v(TAG, "ACTION_DOWN:" + ACTION_DOWN);
				// Example: a drag sets the flag, the first timer run resets it and schedules
				// another 3000 ms, and the next run with no drag in between hides the bar.
				if(ACTION_DOWN){
					ACTION_DOWN = false;
					if (mTimer != null) {
						if (mTimerTask != null) {
							mTimerTask.cancel();//将原任务从队列中移除,等待三秒后执行最新的任务
						}
						mTimerTask = new MyTimerTask();//新建一个任务
						mTimer.schedule(mTimerTask, 3000);
					}
				}else{
					readfile_bottom_ll.setVisibility(View.GONE);
				}
				break;
			case GETPPTOK:
				// The first image load starts before showPPT builds mAdapter; the task's
				// completion message 0 later redraws the gallery through that adapter.
				mImageHandler.sendEmptyMessage(1);// 显示第一页，即当前选中项为0
				showPPT();
				break;
			case DISSMISPPTBOTTOM:
				LogUtil.v(TAG, "ACTION_DOWN:" + ACTION_DOWN);
				if(ACTION_DOWN){
					ACTION_DOWN = false;
					if (mTimer != null) {
						if (mTimerTask != null) {
							mTimerTask.cancel();//将原任务从队列中移除,等待三秒后执行最新的任务
						}
						mTimerTask = new MyTimerTask();//新建一个任务
						mTimer.schedule(mTimerTask, 3000);
					}
				}else{
					readfile_ppt_bottom_ll.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	/**
	 * what 1 starts a LoadImageTask for the current page's URL; what 0 redraws the gallery after a
	 * bitmap lands in imagesCache. Exceptions are printed, for example the index error when
	 * mImages is empty.
	 */
	private Handler mImageHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// 开启线程加载图片
					LoadImageTask task = new LoadImageTask();
					task.execute(mImages.get(pageIndex - 1));// 新加载当前选中项
					break;
				case 0:
					mAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Handle of the running download, cancelled in onDestroy.
	 */
	private HttpHandler handler;
	/**
	 * Time the screen was set up; onDestroy turns the gap to now into learning seconds.
	 */
	private long startTime;
	private CircleProgress circleProgress;
	private Dialog dialog;
	private CourseLesson mlesson;
	private String themeRes;
	// --------------------------------用于显示PPT类型参数的定义-----------------------------------

	private RelativeLayout readfile_ppt_rl;
	private MyGallery readfile_ppt_imgs_gy;
	private LinearLayout readfile_ppt_bottom_ll;
	private SeekBar readfile_ppt_seekBar;
	private TextView readfile_ppt_page;
	private GalleryAdapter mAdapter;
	/**
	 * Static, so shared by every instance, and keyed by image URL plus the "background_non_load"
	 * placeholder. Access is synchronized because LoadImageTask writes it from a worker thread;
	 * onDestroy clears it.
	 */
	private static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();

	/**
	 * Saves a placeholder OfficeFile row with id "SmartMooc", which readFileFunc deletes after its
	 * lookup, then reads the uri and lesson extras.
	 */
	@Override
	protected int setLayoutId() {
		mContext = this;
		http = new HttpUtils();
		OfficeFile tmpFile = new OfficeFile();
		tmpFile.setFileID("SmartMooc");
		try {
			AppContext.db.save(tmpFile);
		} catch (DbException e) {
			e.printStackTrace();
		}
		lastIntent = getIntent();
		if (lastIntent != null) {
			mUri = lastIntent.getStringExtra("uri");
			mlesson = (CourseLesson) lastIntent.getSerializableExtra("lesson");
		}
		startTime = System.currentTimeMillis();
		return R.layout.activity_readfile;
	}

	@Override
	protected void initView() {

		bitmapUtils = new BitmapUtils(mContext);
		// A daemon timer, so its thread does not keep the process alive; it runs the seek bar hide
		// tasks.
		mTimer = new Timer(true);

		readfile_pffview = (PDFView) findViewById(R.id.readfile_pffview);
		readfile_webview = (WebView) findViewById(R.id.readfile_webview);
		readfile_textView = (TextView) findViewById(R.id.readfile_textView);
		readfile_sv = (ScrollView) findViewById(R.id.readfile_sv);

		readfile_bottom_ll = (LinearLayout) findViewById(R.id.readfile_bottom_ll);
		readfile_seekBar = (SeekBar) findViewById(R.id.readfile_seekBar);
		readfile_page = (TextView) findViewById(R.id.readfile_page);

		readfile_ppt_imgs_gy = (MyGallery) findViewById(R.id.readfile_ppt_imgs_gy);
		readfile_ppt_rl = (RelativeLayout) findViewById(R.id.readfile_ppt_rl);
		readfile_ppt_bottom_ll = (LinearLayout) findViewById(R.id.readfile_ppt_bottom_ll);
		readfile_ppt_seekBar = (SeekBar) findViewById(R.id.readfile_ppt_seekBar);
		readfile_ppt_page = (TextView) findViewById(R.id.readfile_ppt_page);
		initActionBar(this);
	}

	@Override
	protected void initData() {
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.readfile));
		// The cached college id picks the theme row; its background is applied before any file is
		// read.
		collegeId = SmartMoocCache.getCacheCollegesInfo(ReadFileActivity.this);
		CollegesDaoImpl collegesDao = new CollegesDaoImpl(ReadFileActivity.this);
		CollegesInfo collegesInfo = collegesDao.findByCondition(
				new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(ReadFileActivity.this, customView, theme);
		themeRes = collegesInfo.getThemeRes();
		if (!"".equals(mUri)) {
			LogUtil.i(TAG, "mUri:" + mUri);
			readFileFunc(mUri);
		}
	}

	/**
	 * The extension comes from mUri and the lookup key from uri; initData passes mUri as uri, so
	 * both describe the same file.
	 */
	private void readFileFunc(String uri) {
		// 先取出文件后缀名
		mFileType = StringUtils.getExtensionName(mUri);
		if ("html".equalsIgnoreCase(mFileType)) {
			readfile_webview.setVisibility(View.VISIBLE);
			readfile_webview.setVerticalScrollbarOverlay(true);
			WebSettings settings = readfile_webview.getSettings();
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			LogUtil.v(TAG, "filePath:" + AppContext.SERVER_HOST + "/files/" + mUri);
			readfile_webview.loadUrl(AppContext.SERVER_HOST + "/files/" + mUri);
		} else if ("json".equalsIgnoreCase(mFileType)) {
			LogUtil.v(TAG, "filePath:" + AppContext.SERVER_HOST + "/files/" + mUri);
			http.send(HttpRequest.HttpMethod.GET, AppContext.SERVER_HOST + "/files/" + mUri,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String msg) {
							SToast.makeText(mContext, R.string.notapplay,
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String conent = responseInfo.result;
							mImages = GeorgeUtil.paraseImagesJson(conent);
							mHandler.sendEmptyMessage(GETPPTOK);
						}
					});
		} else {
			String key = getFindKey(uri);
			LogUtil.v(TAG, "key:" + key);
			try {
				List<OfficeFile> lt = AppContext.db.findAll(Selector.from(
						OfficeFile.class).where("fileID", "=", key));
				OfficeFile officeFile = null;
				// Only the first row with the matching fileID is used.
				if (lt.size() != 0) {
					officeFile = lt.get(0);
				}
				// Removes the placeholder row saved in setLayoutId.
				AppContext.db.delete(OfficeFile.class,
						WhereBuilder.b("fileID", "=", "SmartMooc"));
				// A row not marked over, or no row at all, leads to a fresh download.
				if (officeFile != null && officeFile.isOver()) {
					// 如果数据库中有则去本地文件中查找文件是否存在,如果存在则读取文件，如果不存在则删除数据库中的记录
					File f = new File(officeFile.getFilePath());
					if (!f.exists()) {
						// 先删除无效的数据库数据
						AppContext.db.delete(OfficeFile.class,
								WhereBuilder.b("fileID", "=", key));
						// 去服务器下载
						downloadFile();
					} else {
						// 去查看本地文件
						String type = officeFile.getFileType();
						String filePath = officeFile.getFilePath();
						readLocalFile(type, filePath);
					}
				} else {
					// 去服务器下载文件,无论本地文件下载多少
					downloadFile();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取本地文件
	 * 
	 * @param filetype
	 * @param filePath
	 */
	private void readLocalFile(String filetype, String filePath) {
		if ("pdf".equalsIgnoreCase(filetype)) {
			LogUtil.v(TAG, "type:pdf");
			readfile_pffview.setVisibility(View.VISIBLE);
			readfile_pffview.fromFile(new File(filePath))//
					.defaultPage(pageNumber)//
					.onPageChange(this)//
					.load();
			// onPageChanged later overwrites this with the count PDFView reports.
			pageCount = readfile_pffview.getPageCount();
		} else if ("pdfx".equalsIgnoreCase(filetype)) {
			LogUtil.v(TAG, "type:pdfx");
		} else if ("doc".equalsIgnoreCase(filetype)) {
			LogUtil.v(TAG, "type:doc");
		} else if ("docx".equalsIgnoreCase(filetype)) {
			LogUtil.v(TAG, "type:docx");
		} else if ("xls".equalsIgnoreCase(filetype)) {
			LogUtil.v(TAG, "type:xls");
		} else if ("xlsx".equalsIgnoreCase(filetype)) {
			LogUtil.v(TAG, "type:xlsx");
		} else if ("html".equalsIgnoreCase(filetype)) {
			LogUtil.v(TAG, "type:html");
			readfile_webview.setVisibility(View.VISIBLE);
			readfile_webview.getSettings().setJavaScriptEnabled(true);
			LogUtil.v(TAG, "filePath:" + "content://com.android.htmlfileprovider"
					+ filePath);
			readfile_webview.loadUrl("content://com.android.htmlfileprovider"
					+ filePath);
		} else if ("txt".equalsIgnoreCase(filetype)) {
			String content = OfficeTool.ReadTxtFile(filePath);
			readfile_sv.setVisibility(View.VISIBLE);
			readfile_textView.setVisibility(View.VISIBLE);
			readfile_textView.setText(content);
		} else if (!"json".equalsIgnoreCase(filetype)) {
			String msg = getResources().getString(R.string.cantread) + "【"
					+ StringUtils.getExtensionName(mUri) + "】"
					+ getResources().getString(R.string.formatfile);
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Downloads mUri into AppConst.dir_app under the same relative path, reporting progress
	 * through mHandler. A target that resolves outside that directory ends in FAILURE with no
	 * request sent.
	 */
	private void downloadFile() {
		LogUtil.w(TAG, "db查找officeFile不存在！或者没有下载完毕!");
		String downloadURL = AppContext.SERVER_HOST + "/files/" + mUri;
		LogUtil.v(TAG, "downloadURL:" + downloadURL);
		String baseDir = AppConst.dir_app + "/";
		String target = baseDir + mUri;
		if (!isWithinDir(baseDir, target)) {
			LogUtil.e(TAG, "error: invalid file path");
			mHandler.sendEmptyMessage(FAILURE);
			return;
		}
		handler = http.download(downloadURL, target,
				true, true, new RequestCallBack<File>() {

					@Override
					public void onStart() {
						// 显示下载进度dialog
						mHandler.sendEmptyMessage(START);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						int precent;
						// Computed in long before the cast; for example 512 of 2048 bytes gives
						// 51200 / 2048 = 25.
						precent = (int) ((current * 100) / total);
						LogUtil.i(TAG, "precent:" + precent);
						Message msg = new Message();
						msg.what = LOADING;
						msg.arg1 = precent;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						File file = responseInfo.result;
						LogUtil.i(TAG, "file.length:" + file.length());
						LogUtil.i(TAG, "file.length:" + file.getAbsolutePath());
						// 更新数据库
						OfficeFile office = new OfficeFile();
						office.setFileID(getFindKey(mUri));
						office.setFilePath(file.getAbsolutePath());
						office.setFileSize(file.length());
						office.setFileType(StringUtils
								.getExtensionName(mUri));
						office.setOver(true);
						try {
							AppContext.db.save(office);
						} catch (DbException e) {
							e.printStackTrace();
						}

						// 打开文件
						Message msg = new Message();
						msg.what = SUCCESS;
						Bundle b = new Bundle();
						b.putString("path", file.getAbsolutePath());
						b.putString("type",
								StringUtils.getExtensionName(mUri));
						msg.setData(b);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException arg0, String err) {
						LogUtil.e(TAG, "error:" + err);
						mHandler.sendEmptyMessage(FAILURE);
					}
				});
	}

	/**
	 * Canonical paths resolve ".." parts, so "a/../../x.pdf" lands above the base and fails. The
	 * added separator makes "/base/x" pass but "/basex/y" fail, and the base itself fails too. Any
	 * IOException counts as outside.
	 */
	private static boolean isWithinDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Drops the first 13 characters of the key name; a name shorter than 13 throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getFindKey(String uri2) {
		String subb = StringUtils.getKeyName(uri2);
		String sub = subb.substring(13, subb.length());
		return sub;
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageChanged(int page, int pagecount) {
		ACTION_DOWN = false;
		LogUtil.w(TAG, "page:" + page);
		LogUtil.w(TAG, "pagecount:" + pagecount);
		pageIndex = page;
		pageCount = pagecount;
		showSeekBar();
		readfile_seekBar.setProgress(page);
	}
	/**
     * 显示ppt 类型文档
     */
	private void showPPT(){
		pageCount = mImages.size();
		Bitmap image = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_async_loading);
		synchronized (imagesCache) {
			imagesCache.put("background_non_load", image);
		}
		
		readfile_ppt_rl.setVisibility(View.VISIBLE);
		mAdapter = new GalleryAdapter(mImages, mContext);
		readfile_ppt_imgs_gy.setAdapter(mAdapter);
		readfile_ppt_imgs_gy.setFocusable(true);
		
		readfile_ppt_imgs_gy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int selIndex,
					long id) {
				LogUtil.e(TAG, "selIndex:" + selIndex);
				pageIndex = selIndex + 1;
				readfile_ppt_seekBar.setProgress(pageIndex);
				readfile_ppt_page.setText(pageIndex + "/" + pageCount+"页");
				mImageHandler.sendEmptyMessage(1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		readfile_ppt_imgs_gy.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				showPPTSeekBar();
				return false;
			}
		});
	}
	/**
	 * Acts only for json files. The bar runs from 0 to the image count with a one-based position;
	 * a drag to 0 is clamped to page 1. Releasing the bar selects gallery item pageIndex - 1, so
	 * stopping on 5 of 10 shows list entry 4.
	 */
	private void showPPTSeekBar() {
		if ("json".equalsIgnoreCase(mFileType)) {
			readfile_ppt_bottom_ll.setVisibility(View.VISIBLE);
			readfile_ppt_seekBar.setMax(mImages.size());
			readfile_ppt_seekBar.setProgress(pageIndex);
			readfile_ppt_page.setText(pageIndex + "/" + pageCount+"页");
			if (mTimer != null) {
				if (mTimerTask != null) {
					mTimerTask.cancel();// 将原任务从队列中移除,等待三秒后执行最新的任务
				}
				mTimerTask = new MyTimerTask();// 新建一个任务
				mTimer.schedule(mTimerTask, 3000);
			}
			readfile_ppt_seekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekbar) {
							ACTION_DOWN = true;
							int index = seekbar.getProgress();
							if (index <= pageCount) {
								readfile_ppt_imgs_gy.setSelection((pageIndex - 1), true);
								readfile_ppt_page.setText(pageIndex + "/"
										+ pageCount+"页");
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekbar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekbar,
								int progress, boolean fromUser) {
							LogUtil.i(TAG, "progress:" + progress);
							progress = progress <= 0 ? 1 : progress;
							pageIndex = progress;
							readfile_ppt_page.setText(pageIndex + "/" + pageCount+"页");
							ACTION_DOWN = true;
						}
					});
		}
	}
	/**
	 * In doInBackground, a local copy is read if Files.compare finds it, otherwise the image is
	 * downloaded and saved. Either way the bitmap goes into imagesCache under its URL and message
	 * 0 makes the gallery redraw, since onPostExecute does not use the result. Errors are printed
	 * and null is returned.
	 */
	class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				String url = params[0];
				// 先在本地检测文件是否存在--
				boolean isExists = Files.compare(url);
				if (!isExists) {
					// 不存在则开始下载
					Net net = new Net();
					byte[] data = net.downloadResource(mContext, url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

					// update cache
					synchronized (imagesCache) {
						imagesCache.put(url, bitmap);
					}
					// 保存到本地文件
					Files.saveImage(url, data);
				} else {
					// 存在则直接读取
					byte[] data = Files.readImage(url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

					// update cache
					synchronized (imagesCache) {
						imagesCache.put(url, bitmap);
					}
				}

				Message m = new Message();
				m.what = 0;

				mImageHandler.sendMessage(m);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}
	/**
	 * Builds a new ImageView for each position without reusing convertView, showing the cached
	 * bitmap for that URL or the placeholder until the task fills the cache and
	 * notifyDataSetChanged rebinds.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private List<String> lt;
		private Context context;

		public GalleryAdapter(List<String> imageUrls, Context context) {
			lt = imageUrls;
			this.context = context;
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
			ImageView view = new ImageView(context);
			Bitmap image;
			synchronized (imagesCache) {
				image = imagesCache.get(lt.get(position));
				if (image == null) {
					image = imagesCache.get("background_non_load");
				}
			}
			view.setImageBitmap(image);
			view.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}
	}
	/**
	 * Progress dialog with no title and a transparent window, 90% of screen width (1080 px gives
	 * 972), shifted 100 px from its default vertical position; LOADING messages drive its
	 * CircleProgress from 0 to 100.
	 */
	private void showDialog() {
		dialog = new Dialog(this);
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.readfile_dialog, null);
		circleProgress = (CircleProgress) v.findViewById(R.id.circle_progress);
		circleProgress.setMax(100);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);// 去除原生白色背景
		int width = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		int nw = width * 9 / 10;
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = nw;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.y = -100;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	/**
	 * Acts only for pdf files. The bar's max is pageCount, and dragging only updates the page
	 * label. On release, PDFView jumps to the chosen page if it is within pageCount, and the drag
	 * flag keeps the bar up one more round.
	 */
	private void showSeekBar() {
		if ("pdf".equalsIgnoreCase(mFileType)) {
			readfile_bottom_ll.setVisibility(View.VISIBLE);
			readfile_seekBar.setMax(pageCount);
			readfile_page.setText(pageIndex + "/" + pageCount+"页");
			if (mTimer != null) {
				if (mTimerTask != null) {
					mTimerTask.cancel();// 将原任务从队列中移除,等待三秒后执行最新的任务
				}
				mTimerTask = new MyTimerTask();// 新建一个任务
				mTimer.schedule(mTimerTask, 3000);
			}
			readfile_seekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekbar) {
							ACTION_DOWN = true;
							int index = seekbar.getProgress();
							if (index <= pageCount) {
								pageIndex = index;
								readfile_pffview.jumpTo(pageIndex);
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekbar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekbar,
								int progress, boolean fromUser) {
							readfile_page.setText(progress + "/" + pageCount+"页");
							ACTION_DOWN = true;
						}
					});
		}
	}
	/**
	 * Runs on the timer's thread, so it only posts the hide message that matches the file type.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			if ("pdf".equalsIgnoreCase(mFileType)) {
				mHandler.sendEmptyMessage(DISSMISBOTTOM);
			} else if ("json".equalsIgnoreCase(mFileType)) {
				mHandler.sendEmptyMessage(DISSMISPPTBOTTOM);
			}
		}
	}

	/**
	 * Consumes every touch that reaches the activity.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// The start time is formatted as "yyyy-MM-dd HH:mm:ss" for the learning record.
		Date dt = new Date();
		dt.setTime(startTime);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formateDT = df.format(dt);
		long endTime = System.currentTimeMillis();
		// In seconds, as the study screens report it.
		int learnTime = (int) ((endTime - startTime)/1000);
		if(AppContext.mUserInfo != null){
			if(mlesson != null){
				// A null or empty batch id is sent as "".
				String batchId = "";
				if(mlesson.getBatchId() != null && !mlesson.getBatchId().equals("")){
					batchId = mlesson.getBatchId();
				}
				GeorgeUtil.updateLeaning(mContext, mlesson.getcId(), mlesson.getId(), AppContext.mUserInfo.getUid(),
						learnTime, formateDT, AppContext.SERVER_HOST ,batchId,true);
			}
			// Reset so a later duration is measured from here.
			startTime = System.currentTimeMillis();
		}
		// Stops a download still running, then empties the shared image cache.
		if (handler != null) {
			handler.cancel();
		}
		synchronized (imagesCache) {
			imagesCache.clear();
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page timing; onPause ends it under the same name.
		MobclickAgent.onPageStart(TAG+"-PDF-PPT-HTML-TXT文档阅读页面");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-PDF-PPT-HTML-TXT文档阅读页面");
		MobclickAgent.onPause(this);
	}
}
