/*
 * Plays a short fade on a full-screen image, then swaps it for a gallery of three welcome pictures
 * with one indicator dot per picture. The fade's end listener fills the gallery, so the gallery
 * and its adapter exist only after the fade. The gallery's position listener compares each
 * reported position with the previous one held in currentIndex. Once the user is on the last
 * picture, it opens ToggleCollegeAcitivity and closes this screen.
 */
package com.brinovo.smartmooc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.adapter.ImageAdapter;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.view.MyGallery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends Activity implements View.OnClickListener {
	private String TAG = "GuideActivity";
	private Context mContext;
	private MyGallery images_ga = null;
	private ArrayList<Drawable> imgList = new ArrayList<Drawable>(); 
	private LinearLayout ll_focus_indicator_container = null;
	public ImageAdapter imageAdapter;
	/** 当前轮播位置 */
	private int currentIndex = 0;
	private ImageView trans_iv;
	private FrameLayout guide_banner_fl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
        setContentView(R.layout.activity_transparentflash);

        initViews();

        // Fades the image from 80% to full opacity over two seconds; the banner stays hidden until
        // the fade ends.
        AlphaAnimation aa = new AlphaAnimation(0.8f,1.0f);
        aa.setDuration(2000);

        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trans_iv.setVisibility(View.GONE);
                guide_banner_fl.setVisibility(View.VISIBLE);
                initMyGallery();

            }
        });

        trans_iv.startAnimation(aa);
	}


    private void initViews() {
        trans_iv = (ImageView)findViewById(R.id.trans_iv);
        ll_focus_indicator_container = (LinearLayout)findViewById(R.id.ll_focus_indicator_container);
        guide_banner_fl = (FrameLayout)findViewById(R.id.guide_banner_fl);
    }

	/**
	 * Called only from the fade's end. Each call appends three more pictures and dots, since
	 * imgList is never cleared.
	 */
	private void initMyGallery() {
		
		imgList.add(getResources().getDrawable(R.drawable.welcome_1));
		imgList.add(getResources().getDrawable(R.drawable.welcome_2));
		imgList.add(getResources().getDrawable(R.drawable.welcome_3));
		InitFocusIndicatorContainer();

		images_ga = (MyGallery) findViewById(R.id.banner_gallery);
		imageAdapter = new ImageAdapter(imgList, mContext);
		images_ga.setAdapter(imageAdapter);
		images_ga.setFocusable(true);
		images_ga.setLitener(new MyGallery.PositionListener() {
			public int currentPosition(int position) {
				LogUtil.i(TAG, "images_ga.position:" + position);
				LogUtil.i(TAG, "images_ga.currentIndex:" + currentIndex);
				// With three pictures, this fires when position 2 follows 1, arriving on the last,
				// or follows 2, the last reported again. Reaching 2 from 0 only records it, and
				// the next report opens the college screen.
				if ((imgList.size() - 1 == position)
						&& (imgList.size() - 2 == currentIndex)) {
					GuideActivity.this.startActivity(new Intent(GuideActivity.this, ToggleCollegeAcitivity.class));
					GuideActivity.this.finish();
				} else if((imgList.size() - 1 == position)
						&& (imgList.size() - 1 == currentIndex)) {
					GuideActivity.this.startActivity(new Intent(GuideActivity.this, ToggleCollegeAcitivity.class));
					GuideActivity.this.finish();
				}
				// Saved after the check so that the next call compares against this position.
				currentIndex = position;
				return 0;
			}
		});
	}

	/**
	 * 设置焦点指示图
	 */
	private void InitFocusIndicatorContainer() {
		ImageView localImageView = null;
		for (int i = 0; i < imgList.size(); i++) {
			// Each dot gets id i, a fixed 24 by 24 pixel size and 5 pixels of padding.
			localImageView = new ImageView(mContext);
			// 设置imageView的id
			localImageView.setId(i);
			// 设置imageView的缩放
			ImageView.ScaleType localScaleType = ImageView.ScaleType.FIT_XY;
			localImageView.setScaleType(localScaleType);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
					24, 24);
			// 为imageView设置布局参数
			localImageView.setLayoutParams(localLayoutParams);
			// 为imageView设置padding
			localImageView.setPadding(5, 5, 5, 5);
			// 为imageView填充资源
			localImageView.setImageResource(R.drawable.ic_focus);
			// 将imageView添加进container中
			ll_focus_indicator_container.addView(localImageView);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// images_ga is null when the screen closes before the fade ends, because the gallery is
		// looked up only then.
		if (null != images_ga) {
			images_ga.destroy();
		}
	}

	@Override
	public void onClick(View arg0) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG + "-引导页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-引导页");
    	MobclickAgent.onPause(this);
	}
	
}
