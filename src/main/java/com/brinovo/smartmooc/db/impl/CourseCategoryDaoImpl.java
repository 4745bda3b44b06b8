/*
 * Queries course categories for one college through DaoSupport, with category_order as the sort
 * clause. The one-argument overload returns top-level categories, and the two-argument overload
 * returns the children of one parent.
 */
package com.brinovo.smartmooc.db.impl;

import android.content.Context;

import com.brinovo.smartmooc.db.DaoSupport;
import com.brinovo.smartmooc.entity.CourseCategoryBean;

import java.util.List;

/**
 * 课目录表
 */
public class CourseCategoryDaoImpl extends DaoSupport<CourseCategoryBean> {

	public CourseCategoryDaoImpl(Context context) {
		super(context);
	}
	
	public List<CourseCategoryBean> findByCondition(String college_id) {
		// Top level means category_pid IS NULL; SQL equality never matches NULL, so the
		// two-argument overload cannot fetch these rows.
		return super.findByCondition(null, "college_id = ? AND category_pid IS NULL", new String[]{college_id}, "category_order", null);
	}
	
	public List<CourseCategoryBean> findByCondition(String college_id, String category_pid) {
		return super.findByCondition(null, "college_id = ? AND category_pid = ?", new String[]{college_id, category_pid}, "category_order", null);
	}
}
