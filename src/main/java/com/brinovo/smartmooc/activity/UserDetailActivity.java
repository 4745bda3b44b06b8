/*
 * Shows the logged-in user's name, gender and college name, with a background themed from the
 * cached college. mUserInfo is captured in setLayoutId and read in initData, where the text views
 * bound in initView are filled.
 */
package com.brinovo.smartmooc.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;


public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "UserDetailActivity";
    private TextView userdetail_name_text;
	private TextView userdetail_gender_text;
	private TextView userdetail_college_text;
	private CollegesInfo collegeInfo;
	private UserInfo mUserInfo;
	private String collegeId;
	private CollegesDaoImpl colleagesDao;
	private String themeRes;
	private Context mContext;

	@Override
	protected int setLayoutId() {
		mContext = this;
		// Read once here, so later changes to AppContext.mUserInfo do not reach this screen.
		mUserInfo = AppContext.mUserInfo;
		return R.layout.activity_userdetail;
	}

	@Override
	protected void initView() {
		initActionBar(this);
        userdetail_name_text = (TextView)findViewById(R.id.userdetail_name_text);
        userdetail_gender_text = (TextView)findViewById(R.id.userdetail_gender_text);
        userdetail_college_text = (TextView)findViewById(R.id.userdetail_college_text);	
	}

	@Override
	protected void initData() {
        mTitle.setVisibility(View.VISIBLE);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(this);
        mTitle.setText(getResources().getString(R.string.userdetail));
        
        // The background theme comes from the cached college id, while the college name shown
        // below comes from the user's own collegesId; the two can differ.
        collegeId = SmartMoocCache.getCacheCollegesInfo(this);
        CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(new String[]{collegeId}, "college_id");
        String theme = collegesInfo.getTheme();
        SetBackgroundUtil.setBg(this, customView, theme);
        themeRes = collegesInfo.getThemeRes();
        
        if(mUserInfo != null) {
			// A null or empty uName falls back to the login name; comparing against an empty
			// string only tests for emptiness.
			if(mUserInfo.getuName() != null && !"".equalsIgnoreCase(mUserInfo.getuName())) {
				userdetail_name_text.setText(mUserInfo.getuName());
			}else {
				userdetail_name_text.setText(mUserInfo.getLoginName());
			}
			
			String gender = mUserInfo.getSex();
			// Only the exact values male and female map to their labels. A null or any other value
			// shows the secret label.
			if ("male".equals(gender)) {
				userdetail_gender_text.setText(getResources().getString(R.string.male));
			}else if ("female".equals(gender)) {
				userdetail_gender_text.setText(getResources().getString(R.string.female));
			}else {
				userdetail_gender_text.setText(getResources().getString(R.string.secret));
			}
			String collegesId = mUserInfo.getCollegesId();
			colleagesDao = new CollegesDaoImpl(this);
			// Looked up in the same college table as the theme, but keyed by the user's
			// collegesId.
			collegeInfo = colleagesDao.findByCondition(new String[]{collegesId}, "college_id");
			
			userdetail_college_text.setText(collegeInfo.getName());
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_titlebar_left:
            this.finish();
            break;

        default:
            break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG+"-用户详情页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG+"-用户详情页面");
        MobclickAgent.onPause(this);
    }



}
