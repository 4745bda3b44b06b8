/*
 * Checks whether the server offers a newer app version than the one installed. onCreate reads the
 * installed versionName. onStartCommand starts an AsyncTask that fetches version info off the main
 * thread, and onPostExecute compares the two with isAppNewVersion. A newer version opens
 * UpdateVersionDialog with the Version as an extra; any other outcome goes through stopService,
 * which shows a toast only when checkFlag is 1.
 */
package com.brinovo.smartmooc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.dialog.UpdateVersionDialog;
import com.brinovo.smartmooc.entity.Version;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.SettingRemote;
import com.brinovo.smartmooc.utils.SToast;

public class CheckUpdateService extends Service {
	private Context mContext;
	private SettingRemote updateDao;
	/**
	 * Holds the installed versionName string, not the numeric version code.
	 */
	private String versionCode;
	/**
	 * Read from the start intent: 1 makes a no-update or failed result show a toast, and any other
	 * value keeps it silent.
	 */
	private int checkFlag = 0;
	/**
	 * Set when a check is started and cleared in stopService, so only one check runs at a time.
	 */
	private boolean checking = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			mContext = this;
			updateDao = new SettingRemote(this);
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (!checking) {
				// A null intent throws here before checking is set, and the empty catch leaves the
				// service without a running task.
				checkFlag = intent.getIntExtra("checkFlag", 0);
				checking = true;
				new MyAsyncTask().execute();
			}			
		} catch (Exception e) {
			
		}
		// START_NOT_STICKY keeps the system from recreating the service if it is killed during a
		// check.
		return START_NOT_STICKY;
	}
	
    private class MyAsyncTask extends AsyncTask<Void, Void, ResultDesc> { 
        @Override  
        protected ResultDesc doInBackground(Void... params) {
        	checking = true;
        	ResultDesc result = updateDao.getUpdateApp();                     	
            return result;  
        }          
        @Override  
        protected void onPostExecute(ResultDesc result) {  
            try{
                // A null result makes isSuccess throw, and the catch turns that into stopService
                // like any other failure.
                if(result.isSuccess()&&(result.getData() != null)){             	
                	Version newVersion = (Version)result.getData();
    				String serviceCode = newVersion.getVersion();   		
    				if (isAppNewVersion(versionCode, serviceCode)) {
    					tipsUpdate(newVersion);
    				}else{
    					stopService();
    				}
    			}else{
    				stopService();
    			}
            }catch (Exception e) {
            	stopService();
            }   
        } 
    }
	
	private void tipsUpdate(Version newVersion){
		if (newVersion != null) {
			Intent intent = new Intent(mContext, UpdateVersionDialog.class);
			intent.putExtra("bundle", newVersion);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		stopSelf();
	}
	
	// 判断在线版本是否需要更新：版本号不同且在线版本较新时返回true
	private boolean isAppNewVersion(String local, String online) {
		boolean flag = false;
		if (local.equals(online)) {
			return flag;
		}else{
			// Segments are compared as integers, not text, so local "1.10" against online "1.9"
			// gives a diff of -1 and returns false. A non-numeric segment makes parseInt throw up
			// to onPostExecute, whose catch calls stopService.
			String[] version1Array = local.split("\\.");
			String[] version2Array = online.split("\\.");
			int index = 0;
			int minLen = Math.min(version1Array.length, version2Array.length);
			long diff = 0;		
			// For local "1.2.3" and online "1.3.0", the diff at index 1 is 1, giving true. If one
			// version is a prefix of the other, such as "1.2" and "1.2.1", the longer one counts
			// as newer.
			while (index < minLen	&& (diff = Integer.parseInt(version2Array[index])	- Integer.parseInt(version1Array[index])) == 0) {
				index++;
			}
			if (diff == 0) {
				diff = version2Array.length - version1Array.length;
			}
			// diff is still 0 here only when lengths and numeric values all match, as with "1.02"
			// and "1.2", and that case also returns true.
			if (diff >= 0) {
				flag = true;
			}else{
				flag = false;
			}		
			return flag;
		}	 
	}
	
	private void stopService(){
		if(checkFlag == 1){
			SToast.makeText(mContext, R.string.newVersion, Toast.LENGTH_SHORT).show();
		}
		checking = false;
		stopSelf();
	}
	
}
