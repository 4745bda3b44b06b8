/*
 * Draws the image as a circle filled by a BitmapShader that scales and shifts the bitmap to
 * centre-crop it into the content area, then strokes an optional ring. makeShader builds the
 * shader, and the drawable and content size are cached so onDraw rebuilds it only when one of them
 * changes.
 */
package com.brinovo.smartmooc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to a circle (centre crop), with an optional ring around it.
 */
public class CircleImageView extends ImageView {

	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();
	/**
	 * Stroke width in pixels; it also shrinks the image circle so the ring does not cover it.
	 */
	private int mBorderWidth;
	/** The drawable and view size the shader was made for. */
	private Drawable mShaderDrawable;
	private int mShaderWidth, mShaderHeight;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xFFFFFFFF);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		mBorderWidth = borderWidth;
		mBorderPaint.setStrokeWidth(borderWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		// The shader is rebuilt when the drawable instance or the padded content size changes.
		if (drawable != mShaderDrawable || w != mShaderWidth || h != mShaderHeight) {
			makeShader(drawable, w, h);
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// Example: content 100 by 80 gives radius 40. With a border of 4 the image radius is 36,
		// and the ring is centred at 38, so its stroke covers 36 to 40.
		float radius = Math.min(w, h) / 2f;
		if (mBitmapPaint.getShader() != null) {
			canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private void makeShader(Drawable drawable, int w, int h) {
		mShaderDrawable = drawable;
		mShaderWidth = w;
		mShaderHeight = h;
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables that are not bitmaps are rendered into a new bitmap at their intrinsic
			// size, or at the content size when they report no intrinsic size.
			int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
			int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
			bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, bw, bh);
			drawable.draw(c);
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Centre crop: the smaller side fills the view.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// The shader works in view coordinates, so the padding is added to the offset.
		mMatrix.postTranslate(getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (h - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);
	}
}
