/*
 * Shows the signed-in user's invite code and shares a registration link containing it to WeChat
 * friends and moments. initData fetches the code on a new thread using the cached user id, then
 * posts the result to handleUiMessage, which displays the first code or an empty string. initData
 * also sets up the share service, removing two platforms and adding the two WeChat handlers.
 * shareContent builds the message from the college name, a share string and the URL-encoded
 * displayed code. onPause closes the share board.
 */
package com.brinovo.smartmooc.activity;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.entity.InviteCodeBean;
import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.GetInviteCodeRemote;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MyInviteCodeActivity extends BaseActivity implements View.OnClickListener {

	private final static int SUCCESS = 1;
	private final static int FAIL = 2;

	private TextView tv_invite_code;

	private TextView tv_share_invite_code;

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			case SUCCESS:
				ResultDesc rd = (ResultDesc) msg.obj;
				// The data is cast to a list of InviteCodeBean; only the first entry is used, and
				// a null or empty list leaves the text blank.
				List<InviteCodeBean> inviteCodes = (List<InviteCodeBean>) rd.getData();
				String inviteCode = "";
				if (inviteCodes != null && inviteCodes.size() > 0) {
					inviteCode = inviteCodes.get(0).getCode();
				}
				tv_invite_code.setText(inviteCode);
				break;
			case FAIL:
				tv_invite_code.setText("");
				break;
			default:
				break;
		}
	}
	
	@Override
	protected int setLayoutId() {
		return R.layout.activity_my_invite_code;
	}

	@Override
	protected void initView() {
		initActionBar(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.myinvitecode));
		tv_invite_code = (TextView) findViewById(R.id.tv_invite_code);
		tv_share_invite_code = (TextView) findViewById(R.id.tv_share_invite_code);
		tv_share_invite_code.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		final String userUid = SmartMoocCache.getUserLoginId(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResultDesc result = new GetInviteCodeRemote(MyInviteCodeActivity.this).get(userUid);
				// obtainMessage puts the result in obj, which handleUiMessage casts back to
				// ResultDesc.
				sendUiMessage(MyInviteCodeActivity.this.mUiHandler.obtainMessage(SUCCESS, result));
			}
		}).start();

		// 获取友盟分享服务
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 移除新浪微博和腾讯微博平台
		mController.getConfig().removePlatform(SHARE_MEDIA.SINA,
				SHARE_MEDIA.TENCENT);
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
		// The second handler is marked for moments; the first one serves friend chats.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_titlebar_left:
				super.onBackPressed();
				break;
			case R.id.tv_share_invite_code:
				shareContent();
				break;
			default:
				break;
		}
	}
	private UMSocialService mController;

	/**
	 * 分享内容
	 */
	private void shareContent() {
		try {
			String content = SmartMoocCache.getCacheCollegesName(this)
					+ getString(R.string.share_content);
			// The code is taken from the text view and URL-encoded as UTF-8. For example, "AB 12"
			// becomes "AB+12".
			String url = AppContext.SERVER_HOST + "/user/MRegister?"
					+ "code=" + URLEncoder.encode(tv_invite_code.getText().toString().trim(), "UTF-8");

			// 微信好友分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			// The share text is the content followed directly by the URL, with no separator
			// between them.
			weixinContent.setShareContent(content + url);
			mController.setShareMedia(weixinContent);
			// 添加微信朋友圈
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content + url);
			mController.setShareMedia(circleMedia);
			mController.openShare(this,false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the share board so it does not stay open while the activity is paused.
		mController.dismissShareBoard();
	}
}
