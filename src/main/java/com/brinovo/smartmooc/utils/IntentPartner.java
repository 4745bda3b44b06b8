/*
 * Holds the string keys that activities, services and broadcasts use for Intent extras, actions
 * and stored data, so that sender and receiver agree on one name. It is each constant's value, not
 * its name, that travels. Changing a value breaks any side still using the old string, including
 * data already saved under it.
 */
package com.brinovo.smartmooc.utils;

public class IntentPartner {

	public static final String MENU_CODE = "menu_code";
	public static final String BROAD_NOTE = "broadcastgetnote";
	/*******
	 * 选课拼接
	 **********/
	public static final String EXTRA_COURSEDETAIL = "coursedetail";
	public static final String EXTRA_LOGINNAME = "loginname";
	public static final String EXTRA_LOGINPASSWORD = "loginpassword";
	/**
	 * GeorgeUtil.updateLeaning puts the course, lesson and batch ids under these keys, next to its
	 * own literal keys.
	 */
	public static final String EXTRA_COURSEID = "courseid";
	public static final String EXTRA_USER ="user";
	
	/* 课程评论 */
	public static final String EXTRA_COLLEGESNAME = "collegesname";
	public static final String EXTRA_COLLEGESTHEME = "collegestheme";
	public static final String EXTRA_COLLEGESCID = "collegescid";
	public static final String EXTRA_COLLEGESTHEMERES = "collegesthemeres";
	public static final String EXTRA_CHANGECOLLEGES = "changecolleges";

	/***** 学习拼接 **************/
	public static final String EXTRA_USERID = "userid";
	public static final String EXTRA_LESSONID = "lessonid";
	public static final String EXTRA_SERVERURL = "serverURL";
	public static final String EXTRA_BATCHID = "batchId";
	public static final String EXTRA_LESSON_LEARNTIME = "lesson_learntime";
	public static final String EXTRA_COURSETHUMBNAIL = "courseThumbnail";
	public static final String EXTRA_LESSON_ENDTIME = "lesson_endtime";
	public static final String EXTRA_EXAMINFO = "examinfo"; //考试信息
	public static final String SWITCH_POSITION = "swith_position";
	public static final String EXTRA_EXAM_NAME = "exam_name";  //考试名称
	public static final String EXTRA_EXAMUID = "examUid";
	public static final String EXTRA_TAG = "tag";

	
	/******** 整合 ***********/
	public static final String EXTRA_PACKAGEDETAIL = "packagedetail";
	public static final String EXTRA_COURSEBEAN = "coursebean";
	
	/********** 数据表信息 **********/
	public static final String TABLE_FILELENGHT = "file_lenght"; //文件大小字段
	public static final String TABLE_LIST_LESSON = "list_lesson"; //章节列表
	public static final String EXTRA_STUDY_TYPE = "study_type"; //上课状态
	
	
	
	/***** 订单 ************/
	public static final String EXTRA_ORDERINFO = "orderinfo";
	/**
	 * Values don't always match constant names, e.g. EXTRA_TOKEN is "order_token", so code should
	 * use the constants, not retyped strings.
	 */
	public static final String EXTRA_TOKEN = "order_token";
	public static final String EXTRA_PAYMONEY = "paymoney";
	
	public static final String EXTRA_TYPE = "order_type";
	
	

	
}
