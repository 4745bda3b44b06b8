/*
 * Builds one LayoutInflater from the constructor's context and shares it with subclasses through
 * getLayoutInflater, so it is not looked up again for each row.
 */
package com.brinovo.smartmooc.pullrefreshlview;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * ArrayAdapterCompat with a LayoutInflater for the subclasses' rows.
 */
public abstract class SArrayAdapter<T> extends ArrayAdapterCompat<T> {

	private final LayoutInflater mInflater;

	public SArrayAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getLayoutInflater() {
		return mInflater;
	}
}
