/*
 * Data access object for the college table that only binds DaoSupport to CollegesInfo records.
 */
package com.brinovo.smartmooc.db.impl;

import android.content.Context;

import com.brinovo.smartmooc.db.DaoSupport;
import com.brinovo.smartmooc.entity.CollegesInfo;

/**
 * 大学表
 */
public class CollegesDaoImpl extends DaoSupport<CollegesInfo>{

	public CollegesDaoImpl(Context context) {
		super(context);
	}
}
