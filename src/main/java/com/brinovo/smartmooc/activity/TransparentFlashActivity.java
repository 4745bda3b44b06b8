/*
 * Launch screen with no visible content. It starts Vitamio setup on a worker thread, then sends
 * the user to MainActivity if a college id is cached, or to GuideActivity otherwise, and finishes
 * immediately. For a cached college it loads the row from CollegesDaoImpl, passes the theme, name
 * and URI as extras, and sets AppContext.SERVER_HOST from the URI.
 */
package com.brinovo.smartmooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.activity.base.BaseWorkerFragmentActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.utils.ThreadManager;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.Vitamio;

public class TransparentFlashActivity extends BaseWorkerFragmentActivity {
    
    private String TAG = "TransparentFlashActivity";
    private CollegesDaoImpl colleagesDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initVitamio();
        Intent intent = null;
        MobclickAgent.updateOnlineConfig(this);
        String collegesId = SmartMoocCache.getCacheCollegesInfo(this);
        if(!TextUtils.isEmpty(collegesId)){
            colleagesDao = new CollegesDaoImpl(this);
            // The cached id is expected to match a row written by the college picker; every extra
            // below is read from that row.
            CollegesInfo info = colleagesDao.findByCondition(new String[] { collegesId }, "college_id");
            intent = new Intent(this,MainActivity.class);
            intent.putExtra("collegescid", collegesId);
            intent.putExtra("collegestheme", info.getTheme());
            intent.putExtra("collegesthemeres",info.getThemeRes());
            intent.putExtra("collegesname",info.getName());
            // Unlike the picker's setIntentData, the URI is passed and stored untrimmed.
            intent.putExtra("serverURL",info.getUri());
            AppContext.SERVER_HOST=info.getUri();
        }else{
            intent = new Intent(this,GuideActivity.class);
        }
        startActivity(intent);
        // Finishing here removes this screen, so Back from the next screen does not return to it.
        this.finish();
    }

    private void initVitamio() {
        // Initializes Vitamio only if it is not already initialized, using the libarm raw resource
        // found by name. Startup does not wait for this before opening the next screen.
        if (!Vitamio.isInitialized(this)) {
            ThreadManager.start(new Runnable() {

                @Override
                public void run() {
                    Vitamio.initialize(TransparentFlashActivity.this,getResources().getIdentifier("libarm", "raw",getPackageName()));
                }
            });
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
