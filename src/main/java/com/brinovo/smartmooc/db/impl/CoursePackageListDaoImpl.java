/*
 * Reads and deletes course package rows filtered by college_id through DaoSupport.
 */
package com.brinovo.smartmooc.db.impl;

import android.content.Context;

import com.brinovo.smartmooc.db.DaoSupport;
import com.brinovo.smartmooc.entity.CoursePackageBean;

import java.util.List;

/**
 * 课程套餐表
 */
public class CoursePackageListDaoImpl extends DaoSupport<CoursePackageBean> {

	public CoursePackageListDaoImpl(Context context) {
		super(context);
	}
	
	public List<CoursePackageBean> findByCondition(String college_id) {
		// Uses the four-argument DaoSupport overload, so unlike the course-center query no sort
		// clause is passed and row order is whatever that overload yields.
		return super.findByCondition(null, "college_id = ?", new String[]{college_id});
	}
	
	public int deleteByCondition(String college_id) {
        return super.deleteByCondition("college_id = ?", new String[]{college_id});
	}	
}
