/*
 * Lets the user search colleges by keyword, pick one, store it locally, and then either open
 * MainActivity with it or return it to the caller. A search runs CollegesGetHttpTask on the
 * background handler. The result comes back as a UI message that fills the adapter or shows an
 * empty-state message. Picking a college checks for an unpacked theme image. If it is missing, the
 * background handler saves the college and downloads the theme, and the UI handler unzips it. If
 * it is present, a worker thread only saves the college. Both paths set AppContext.SERVER_HOST
 * from the college URI and finish. Rapid taps on the title open a dialog that switches the server
 * domain.
 */
package com.brinovo.smartmooc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovo.smartmooc.AppConst;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.adapter.AutoCompleteAdapter;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.MenuDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.MenuInfo;
import com.brinovo.smartmooc.httptask.CollegesGetHttpTask;
import com.brinovo.smartmooc.utils.FileDownload;
import com.brinovo.smartmooc.utils.NetWorkUtil;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.utils.ThreadManager;
import com.brinovo.smartmooc.view.LoadingPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToggleCollegeAcitivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    
	private static final String TAG = "ToggleCollegeAcitivity";
	
	/**
	 * Message codes. LOADHTTPDATA and DOWNLOADTHEMERES are handled in handleBackgroundMessage and
	 * the others in handleUiMessage. The values are distinct, so the cases in the two switches
	 * never overlap.
	 */
	private static final int GEDATASUCCESS = 1;
    private static final int DOWNLOADTHEMERES = 2;
    private static final int DOWNSUCCESS = 3;
    private static final int DOWNFAILE = 4;
    private static final int DOWNLENGHT = 5;
    private static final int LOADDOWNBG = 6;
	private static final int GETDATAERROR = 7;
	private static final int DATA_INSTERT = 8;
	private static final int LOADHTTPDATA = 0;

	private EditText et_auto_filter_college;
	private ListView filter_list;
	private LoadingPager loadingPager;

	private Intent lastIntent;
	/**
	 * Non-empty when the caller passed changecolleges. In that case the chosen college goes back
	 * through setResult instead of starting MainActivity.
	 */
	private String changeColleges;
	private MenuDaoImpl menuDaoImpl;
	private CollegesDaoImpl collegesDaoImpl;

	/**
	 * Created on the background thread in DOWNLOADTHEMERES and used later by the UI handler to
	 * unzip the same theme. The UI download cases therefore depend on that background case having
	 * run first.
	 */
	private FileDownload downLoad;

	private AutoCompleteAdapter autoCompleteAdapter;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_toggle_college;
	}

	@Override
	protected void initView() {
		initActionBar(this);
		
		lastIntent = getIntent();
        if (lastIntent != null) {
            // Only a caller that passes isback=true makes the left button visible and clickable
            // here.
            boolean isback = lastIntent.getBooleanExtra("isback", false);
            if (isback) {
                mBtnLeft.setVisibility(View.VISIBLE);
                mBtnLeft.setOnClickListener(this);
            }
        }

        

		mTitle.setText(R.string.choose_colleage_title);
		mTitle.setOnClickListener(this);
		collegesDaoImpl = new CollegesDaoImpl(this);
		menuDaoImpl = new MenuDaoImpl(this);
		et_auto_filter_college = (EditText) findViewById(R.id.autotv_college);
		filter_list = (ListView) findViewById(R.id.filter_list);
		et_auto_filter_college.setOnEditorActionListener(onEditorActionListener);
		// Starts empty; each search result replaces its contents through chageData.
		autoCompleteAdapter = new AutoCompleteAdapter(this, new ArrayList<CollegesInfo>(), 100);
		filter_list.setAdapter(autoCompleteAdapter);
		filter_list.setOnItemClickListener(this);
		// Wraps the list to show loading and exception layouts in its place. This activity
		// receives its clicks, so they reach the onClick switch below.
		loadingPager = new LoadingPager(this,filter_list);
		loadingPager.setClickListener(this);
	}

	

    @Override
	protected void initData() {
		changeColleges = getIntent().getStringExtra("changecolleges");
	}
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean z = false;
			// Only the keyboard's search action runs a query. Returning false for other actions
			// leaves them to the editor's default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftInput(mContext);
				loadingData();
				z = true;
			}
			return z;
		}
	};

	/**
	 * Checks before querying. An empty trimmed keyword shows a hint toast and no network shows
	 * another toast. Only when both checks pass is the query queued.
	 */
	private void loadingData() {
		String keyWords = et_auto_filter_college.getText().toString().trim();
		if (TextUtils.isEmpty(keyWords)) {
			Toast.makeText(mContext, getResources().getString(R.string.choose_college), Toast.LENGTH_SHORT).show();
		} else if(!NetWorkUtil.isNetworkAvailable(this)){
		    SToast.makeText(this, R.string.networknotAvailable, 1).show();
		}else {
			// The background case reads the keyword from the field again instead of getting it in
			// the message. Disabling the field keeps it equal to the text checked here until a UI
			// result re-enables it.
			et_auto_filter_college.setEnabled(false);
			loadingPager.showLoadingLayout();
			sendEmptyBackgroundMessage(LOADHTTPDATA);
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
        Message msg_send;
		switch (msg.what) {
		case LOADHTTPDATA:
			CollegesGetHttpTask getGollegesHttpTask = new CollegesGetHttpTask(mContext);
			// A null response and a response whose isOk is false are both reported as
			// GETDATAERROR.
			CollegesGetHttpTask.GetCollegesHttpResponse getResponse = getGollegesHttpTask.request(et_auto_filter_college.getText().toString().trim());
			msg_send = Message.obtain();
			if (getResponse != null && getResponse.isOk()) {
				List<CollegesInfo> list = getResponse.getCollegesInfo();
				msg_send.obj = list;
				msg_send.what = GEDATASUCCESS;
			}else{
				msg_send.what = GETDATAERROR;
			}
			sendUiMessage(msg_send);
			break;
		case DOWNLOADTHEMERES:
			// Asks the UI thread to show the progress dialog before the slow save and download
			// that follow on this thread.
			sendEmptyUiMessage(LOADDOWNBG);
			CollegesInfo info = (CollegesInfo) msg.obj;
			// The college is saved before the download starts, so it is stored whether or not the
			// download succeeds.
			insertData(info);
			downLoad = new FileDownload();
			// The name derived from the theme URL is used as the target name here. The UI case
			// derives it again with the same call to find what to unzip.
			String themeName = STextUtils.getUrlName(info.getThemeRes());
			boolean isSuccess = downLoad.download(info.getThemeRes(), themeName);
			Message msg_downSuccess = Message.obtain();
			if (isSuccess){
				msg_downSuccess.what = DOWNSUCCESS;
			}else{
				msg_downSuccess.what = DOWNFAILE;
			}
			msg_downSuccess.obj = info;
			sendUiMessage(msg_downSuccess);
			break;
		}
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		// An empty list still clears the adapter, then replaces the hidden pager with the
		// cantfindcollege message.
		case GEDATASUCCESS:
			et_auto_filter_college.setEnabled(true);
			loadingPager.hideAll();
			List<CollegesInfo> list = (List<CollegesInfo>) msg.obj;
			autoCompleteAdapter.chageData(list);
			if(list.isEmpty()){
				loadingPager.setOtherExceptionMessage(getString(R.string.cantfindcollege));
				loadingPager.showExceptionLayout();
			}
			break;
		case GETDATAERROR:
			// Clearing the adapter keeps results from an earlier search from staying visible under
			// the error message.
			autoCompleteAdapter.chageData(new ArrayList<CollegesInfo>());
			et_auto_filter_college.setEnabled(true);
			loadingPager.setOtherExceptionMessage(getString(R.string.cantfindcollege));
			loadingPager.showExceptionLayout();
			break;
		case DATA_INSTERT:
			hideProgressDialog();
			CollegesInfo getinfo = (CollegesInfo) msg.obj;
			// An empty changeColleges starts MainActivity with the college extras and
			// FLAG_ACTIVITY_CLEAR_TASK. Otherwise the same extras go back to the caller with
			// RESULT_OK.
			if (TextUtils.isEmpty(changeColleges)) {
				Intent intent = new Intent(this,MainActivity.class);
				setIntentData(intent,getinfo);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				AppContext.SERVER_HOST=getinfo.getUri().trim();
			} else {
				Intent intent = new Intent();
				setIntentData(intent,getinfo);
				AppContext.SERVER_HOST=getinfo.getUri().trim();
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case DOWNSUCCESS:
		// A failed download takes the same path as a successful one: the unzip is still attempted,
		// and the college is opened or returned.
		case DOWNFAILE:
			CollegesInfo themeinfo = (CollegesInfo) msg.obj;
			String themeName = STextUtils.getUrlName(themeinfo.getThemeRes());
			downLoad.unZipFile(themeName);
			
			// The progress dialog is hidden only while the activity is not already finishing.
			if (!isFinishing())
				hideProgressDialog();
			
			if (TextUtils.isEmpty(changeColleges)) {
				Intent intent = new Intent(this,MainActivity.class);
				setIntentData(intent,themeinfo);
				startActivity(intent);
				AppContext.SERVER_HOST=themeinfo.getUri().trim();
			} else {
				Intent intent = new Intent();
				setIntentData(intent,themeinfo);
				AppContext.SERVER_HOST=themeinfo.getUri().trim();
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case LOADDOWNBG:
			showProgressDialog(getString(R.string.downLoading), false);
			break;
		}
	}
	
	/**
	 * Writes the choice to SmartMoocCache and to the database, and is called from a background
	 * thread on both paths. The college row is matched on college_id, so choosing the same college
	 * again updates that row. Menu rows are matched on menu_cid together with menu_name.
	 */
	private void insertData(CollegesInfo info){
		SmartMoocCache.cacheCollegesInfo(this, info);
		SmartMoocCache.cacheCollegesName(this, info);
		ContentValues values_Colleges = new ContentValues();
		values_Colleges.put("college_id", info.getCollegesId());
		values_Colleges.put("colleges_logo", info.getLogo());
		values_Colleges.put("colleges_name", info.getName());
		values_Colleges.put("colleges_number", info.getNum());
		values_Colleges.put("colleges_theme_url", info.getTheme());
		values_Colleges.put("colleges_uri", info.getUri().trim());
		values_Colleges.put("colleges_themres", info.getThemeRes());
		values_Colleges.put("colleges_prename", info.getPreName());
		// The current time is also stored on the info object, so the same CollegesInfo carries the
		// saved access time.
		info.setLastaccesstime(System.currentTimeMillis());
		values_Colleges.put("colleges_lastaccesstime", info.getLastaccesstime());
		
		collegesDaoImpl.insertOrUpdateBySelectionMore(new String[] { info.getCollegesId()},
				"tb_colleges", new String[] { info.getCollegesId() },
				values_Colleges, "college_id");

		List<MenuInfo> list = info.getMenuList();
		for (MenuInfo infoMenu : list) {
			ContentValues values = new ContentValues();
			values.put("menu_cid", infoMenu.getcId());
			values.put("menu_name", infoMenu.getMenuName());
			values.put("menu_code", infoMenu.getMenuCode());
			menuDaoImpl.insertOrUpdateBySelectionMore(new String[] { infoMenu.getcId(), infoMenu.getMenuName() },
					"tb_menu",
					new String[] { infoMenu.getcId(), infoMenu.getMenuName()},
					values, "menu_cid",
					"menu_name");
		}
		
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ToggleCollegeAcitivity.this.hideSoftInput(this);
        final CollegesInfo info = (CollegesInfo) parent.getItemAtPosition(position);

        AppContext.hasUpdateCategory = false;

        String themeName = STextUtils.getUrlName(info.getThemeRes());
        // The theme counts as present when 1.jpg exists in a folder under AppConst.dir_app named
        // by getUrlName. For example, if getUrlName returns blue, the check is dir_app/blue/1.jpg.
        File tempFile = new File(AppConst.dir_app + File.separator + themeName, "1.jpg");
        if (!tempFile.exists()) {
            Message msg = Message.obtain();
            msg.obj = info;
            msg.what = DOWNLOADTHEMERES;
            sendBackgroundMessage(msg);
        } else {
            // With the theme already on disk, only the database save is needed. It runs on a
            // ThreadManager thread while the loading dialog is shown.
            showProgressDialog(getString(R.string.dataloading), false);
            ThreadManager.start(new ToggleCollegeAcitivity.myThread(info));
        }
    }
	
	/**
	 * Saves the college off the UI thread, then posts DATA_INSTERT so the UI handler can navigate
	 * and hide the dialog.
	 */
	private class myThread  implements Runnable{

	    private CollegesInfo info;
	    
	    public myThread(CollegesInfo info) {
            this.info=info;
        }
	    
        @Override
        public void run() {
            insertData(info);
            Message msg = Message.obtain();
            msg.what = DATA_INSTERT;
            msg.obj = info;
            sendUiMessage(msg);
        }
	    
	}
	
    /**
     * Uses the same extra keys that TransparentFlashActivity puts when it starts MainActivity;
     * here serverURL is trimmed.
     */
    private void setIntentData(Intent intent,CollegesInfo info) {
        intent.putExtra("collegescid", info.getCollegesId());
        intent.putExtra("serverURL", info.getUri().trim());
        intent.putExtra("collegesname", info.getName());
        intent.putExtra("collegesthemeres", info.getThemeRes());
        intent.putExtra("collegestheme", info.getTheme());
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_titlebar_left:
            finish();
            break;
        case R.id.mgrv_titlebar_title:
            new HideClick().start();
            // Each tap starts a thread that adds one to sIsAlive and removes it 3 seconds later,
            // so the count reflects recent taps. Above five, the title is disabled and the dialog
            // opens, and extra taps are ignored until the dialog is dismissed.
            if (HideClick.sIsAlive > 5) {
                mTitle.setEnabled(false);
                this.hideSoftInput(this);
                changIpDialog();
            }
        default:
            break;
        }
    }

    private void changIpDialog() {
        SharedPreferences sp = getSharedPreferences("smartmooc", Context.MODE_PRIVATE);
        // The stored index, 0 or 1, preselects the matching item. Picking the current index does
        // nothing. Picking the other index saves it at once through setServerDomain, before either
        // button is pressed.
        final int[] type = { sp.getInt("server_ip_type", 0) };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("切换IP").setIcon(android.R.drawable.ic_dialog_info);
        builder.setSingleChoiceItems(new String[] { "外网", "内网" }, type[0], new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type[0] == which) {
                    return;
                } else {
                    type[0] = which;
                    switch (which) {
                    case 0:
                        SmartMoocCache.setServerDomain(ToggleCollegeAcitivity.this, "http://cloudservice.example", 0);
                        break;
                    case 1:
                        SmartMoocCache.setServerDomain(ToggleCollegeAcitivity.this, "http://192.168.0.100/CloudService", 1);
                        break;

                    default:
                        break;
                    }

                }

            }
        });
        // Neither button changes the setting; a pick in the list is saved as soon as it is made.
        // Both buttons just close the dialog.
        builder.setNegativeButton(R.string.continue_question, null);
        builder.setPositiveButton(R.string.confirm1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog diag = builder.show();
        diag.setCanceledOnTouchOutside(false);
        // Re-enables the title on any dismissal, so the tap gesture works again whichever way the
        // dialog closed.
        diag.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mTitle.setEnabled(true);
            }
        });
    }

    /**
     * Counts taps with a shared counter. Each run holds one unit of sIsAlive for about 3 seconds,
     * and every change happens under the class lock.
     */
    static class HideClick extends Thread {
        public static volatile int sIsAlive = 0;

        @Override
        public void run() {
            synchronized (HideClick.class) {
                sIsAlive++;
            }
            try {
                sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (HideClick.class) {
                // The guard keeps the counter from going below zero.
                if (sIsAlive > 0) {
                    sIsAlive--;
                }
            }
            super.run();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The page-start and page-end analytics calls are paired across onResume and onPause under
        // the same page name.
        MobclickAgent.onPageStart(TAG+"-选择学校页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG+"-选择学校页面");
        MobclickAgent.onPause(this);
    }
}
