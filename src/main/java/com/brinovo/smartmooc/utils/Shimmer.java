package com.brinovo.smartmooc.utils;

import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

/**
 * Shimmer effect for a title text: a light band runs across the text from left to right, once a
 * second, for as long as the view is attached. The band is a gradient shader on the text paint,
 * so any TextView (such as view.ShimmerTextView) can be animated.
 */
public class Shimmer {

	private static final long DURATION = 1000;

	private ValueAnimator animator;

	public Shimmer() {
	}

	public void start(View view) {
		if (!(view instanceof TextView)) {
			return;
		}
		final TextView tv = (TextView) view;
		if (animator != null) {
			animator.cancel();
		}
		final Matrix matrix = new Matrix();
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private LinearGradient shader;
			private int shaderWidth, shaderColor;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int w = tv.getWidth();
				if (w == 0) {
					return;
				}
				if (!tv.isAttachedToWindow()) {
					animation.cancel();
					tv.getPaint().setShader(null);
					return;
				}
				int base = tv.getCurrentTextColor();
				if (shader == null || shaderWidth != w || shaderColor != base) {
					// On white text the band is half transparent, on other colours it is white.
					int light = (base | 0xFF000000) == 0xFFFFFFFF ? 0x80FFFFFF : 0xFFFFFFFF;
					shader = new LinearGradient(-w, 0, 0, 0, new int[] { base, light, base },
							new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP);
					shaderWidth = w;
					shaderColor = base;
				}
				matrix.setTranslate(2 * w * (Float) animation.getAnimatedValue(), 0);
				shader.setLocalMatrix(matrix);
				tv.getPaint().setShader(shader);
				tv.invalidate();
			}
		});
		animator.start();
	}
}
