/*
 * Reads and clears the course-center rows of one college through DaoSupport, listing the newest
 * course_createtime first.
 */
package com.brinovo.smartmooc.db.impl;

import android.content.Context;

import com.brinovo.smartmooc.db.DaoSupport;
import com.brinovo.smartmooc.entity.CourseBean;

import java.util.List;

/**
 * 课程中心
 */
public class CourseCenterDaoImpl extends DaoSupport<CourseBean> {

	public CourseCenterDaoImpl(Context context) {
		super(context);
	}
	
	public List<CourseBean> findByCondition(String college_id) {
		return super.findByCondition(null, "college_id = ?", new String[]{college_id}, "course_createtime DESC", null);
	}
	
	public int deleteByCondition(String college_id) {
        // Removes every course row whose college_id matches and returns DaoSupport's int result
        // unchanged.
        return super.deleteByCondition("college_id = ?", new String[]{college_id});
	}
}
