package com.brinovo.smartmooc.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartmooc.R;

/**
 * Loading / error / no-network layouts shown in place of a content view. The constructor puts an
 * overlay over the content: in a RelativeLayout it is a sibling with the same layout rules,
 * elsewhere a FrameLayout that takes the content's place and holds it. A second LoadingPager on the
 * same content reuses the overlay.
 */
public class LoadingPager {

	private View mContent;
	private Overlay mOverlay;
	private View.OnClickListener mClickListener;

	public LoadingPager(Context context, View content) {
		mContent = content;
		ViewGroup parent = (ViewGroup) content.getParent();
		if (parent instanceof Overlay && ((Overlay) parent).content == content) {
			mOverlay = (Overlay) parent;
		} else if (parent instanceof RelativeLayout) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child instanceof Overlay && ((Overlay) child).content == content) {
					mOverlay = (Overlay) child;
				}
			}
			if (mOverlay == null) {
				mOverlay = new Overlay(context, content);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						(RelativeLayout.LayoutParams) content.getLayoutParams());
				parent.addView(mOverlay, parent.indexOfChild(content) + 1, lp);
				mOverlay.setVisibility(View.GONE);
			}
		} else {
			mOverlay = new Overlay(context, content);
			if (parent != null) {
				int index = parent.indexOfChild(content);
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				parent.removeViewAt(index);
				parent.addView(mOverlay, index, lp);
			}
			mOverlay.addView(content, 0, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		View.OnClickListener retry = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onClick(v);
				}
			}
		};
		mOverlay.exception.setOnClickListener(retry);
		mOverlay.internetOff.setOnClickListener(retry);
	}

	public void showLoadingLayout() {
		show(mOverlay.loading);
	}

	/** Empty data or a server error. */
	public void showExceptionLayout() {
		show(mOverlay.exception);
	}

	public void showInternetOffLayout() {
		show(mOverlay.internetOff);
	}

	/** Shows the content again. */
	public void hideAll() {
		show(null);
	}

	/** Called on a tap on the error or no-network layout (the caller retries). */
	public void setClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	public void setOtherExceptionMessage(String message) {
		mOverlay.exception.setText(message);
	}

	public void setInternetOffMessage(String message) {
		mOverlay.internetOff.setText(message);
	}

	private void show(View state) {
		mOverlay.loading.setVisibility(state == mOverlay.loading ? View.VISIBLE : View.GONE);
		mOverlay.exception.setVisibility(state == mOverlay.exception ? View.VISIBLE : View.GONE);
		mOverlay.internetOff.setVisibility(state == mOverlay.internetOff ? View.VISIBLE : View.GONE);
		mContent.setVisibility(state == null ? View.VISIBLE : View.INVISIBLE);
		if (mOverlay.getParent() instanceof RelativeLayout) {
			mOverlay.setVisibility(state == null ? View.GONE : View.VISIBLE);
		}
	}

	/** Holds the three state layouts (and, when it wraps, the content at index 0). */
	private static class Overlay extends FrameLayout {
		final View content;
		final LinearLayout loading;
		final TextView exception;
		final TextView internetOff;

		Overlay(Context context, View content) {
			super(context);
			this.content = content;
			loading = new LinearLayout(context);
			loading.setOrientation(LinearLayout.VERTICAL);
			loading.setGravity(Gravity.CENTER);
			// Clickable without a listener, so taps do not fall through to the content.
			loading.setClickable(true);
			loading.addView(new ProgressBar(context));
			TextView loadingText = text(context);
			loadingText.setText(R.string.loading);
			loading.addView(loadingText);
			exception = text(context);
			exception.setText(R.string.load_data_faile);
			exception.setId(R.id.failure_layout);
			internetOff = text(context);
			internetOff.setText(R.string.networknotAvailable);
			internetOff.setId(R.id.reloading_layout);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(loading, new LayoutParams(lp));
			addView(exception, new LayoutParams(lp));
			addView(internetOff, new LayoutParams(lp));
			loading.setVisibility(GONE);
			exception.setVisibility(GONE);
			internetOff.setVisibility(GONE);
		}

		private static TextView text(Context context) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(0xFF888888);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			return tv;
		}
	}
}
