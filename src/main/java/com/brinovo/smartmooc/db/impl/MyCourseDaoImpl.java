/*
 * Reads and deletes a user's courses within one college, split by course_status, whose values are
 * the three status constants.
 */
package com.brinovo.smartmooc.db.impl;

import android.content.Context;

import com.brinovo.smartmooc.db.DaoSupport;
import com.brinovo.smartmooc.entity.MyCourseBean;

import java.util.List;

/**
 * 我的课程
 */
public class MyCourseDaoImpl extends DaoSupport<MyCourseBean> {

	/**
	 * Held as strings to match the String[] selection arguments they are bound into.
	 */
	public static final String STATUS_LEARNING = "1";
	public static final String STATUS_LEARNED = "2";
	public static final String STATUS_FAVOR = "3";
	
	public MyCourseDaoImpl(Context context) {
		super(context);
	}
	
	public List<MyCourseBean> findByCondition(String college_id, String user_uid, String status) {
		return super.findByCondition(null, "college_id = ? AND user_uid = ? AND course_status = ?", new String[]{college_id, user_uid, status}, "course_createtime DESC", null);
	}
	
	/**
	 * Note the <> test: this finds the course with the given college, user and course_id whose
	 * status differs from the one passed, e.g. passing STATUS_FAVOR finds the same course held as
	 * learning or learned.
	 */
	public MyCourseBean findByCondition(String college_id, String user_uid, String status, String cId) {
		List<MyCourseBean> courses = super.findByCondition(null, "college_id = ? AND user_uid = ? AND course_status <> ? AND course_id = ?", new String[]{college_id, user_uid, status, cId});
		// Returns the first match, or null when DaoSupport gives back a null list.
		return courses != null ? courses.get(0) : null; 
	}
	
	public int deleteByCondition(String college_id, String user_uid, String status) {
        // Deletes all of one user's courses with one status in one college and returns
        // DaoSupport's int result.
        return super.deleteByCondition("college_id = ? AND user_uid = ? AND course_status = ?", new String[]{college_id, user_uid, status});
	}
}
