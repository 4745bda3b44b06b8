/*
 * Supplies a Gallery with one full-size ImageView per drawable in the constructor's list. Views
 * come back through convertView, and only their drawable is replaced.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Full-size images for a Gallery (the welcome pages).
 */
public class ImageAdapter extends BaseAdapter {

	private ArrayList<Drawable> mImages;
	private Context mContext;

	public ImageAdapter(ArrayList<Drawable> images, Context context) {
		mImages = images;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the Gallery requests no items or views.
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(mContext);
			// FIT_XY together with MATCH_PARENT layout params stretches each drawable to fill its
			// Gallery cell, ignoring the aspect ratio.
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		view.setImageDrawable(mImages.get(position));
		return view;
	}
}
