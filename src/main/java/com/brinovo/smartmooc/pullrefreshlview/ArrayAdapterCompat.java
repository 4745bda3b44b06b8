/*
 * Keeps the rows in a private list that only addAll and clear change. Each change calls
 * notifyDataSetChanged so the attached list redraws, and getCount and getItem read that same list.
 * Subclasses still supply getView.
 */
package com.brinovo.smartmooc.pullrefreshlview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ArrayAdapter-like base: a list of T that SPullLoadListFragment fills page by page.
 */
public abstract class ArrayAdapterCompat<T> extends BaseAdapter {

	private final Context mContext;
	private final List<T> mObjects = new ArrayList<T>();

	public ArrayAdapterCompat(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addAll(Collection<? extends T> collection) {
		mObjects.addAll(collection);
		notifyDataSetChanged();
	}

	public void clear() {
		mObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		// Uses ArrayList.get, so a position outside 0..getCount()-1 throws
		// IndexOutOfBoundsException.
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes whenever the rows before it change.
		return position;
	}
}
