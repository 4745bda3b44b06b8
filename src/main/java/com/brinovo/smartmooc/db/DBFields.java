/*
 * Holds the table and column names as String constants. DBSQL builds the examscore table and the
 * tb_user password column from these constants; the other CREATE statements there spell the same
 * names as literals, so a renamed constant must be changed in both places to keep them in step.
 */
package com.brinovo.smartmooc.db;

/**
 * 数据库表字段
 * 
 * 
 */
public interface DBFields {

	/**
	 * 表名
	 */
	public final static String COLLEGES_TABLE = "tb_colleges";
	/**
	 * The menu, user and course-package table names; the course-package table is created in schema
	 * version 4.
	 */
	public final static String MENU_TABLE = "tb_menu";
	public final static String USER_TABLE = "tb_user";
	public final static String COURSEPACKAGE_TABLE = "coursepackage";
	/**
	 * 共有字段
	 */
	public final static String TABLE_ID = "_id";
	/**
	 * tb_colleges表字段
	 */
	public final static String COLLEGE_ID = "college_id";
	/**
	 * These name the tb_colleges columns; _id there is an autoincrement key, and college_id is
	 * plain text that other tables also carry.
	 */
	public final static String COLLEGES_NAME = "colleges_name";
	public final static String COLLEGES_URI = "colleges_uri";
	public final static String COLLEGES_LOGO = "colleges_logo";
	public final static String COLLEGES_THEME_URL = "colleges_theme_url";
	public final static String COLLEGES_NUMBER = "colleges_number";
	public final static String COLLEGES_THEMRES = "colleges_themres";
	public final static String COLLEGES_PRENAME = "colleges_prename";
	public final static String COLLEGES_LASTACCESSTIME = "colleges_lastaccesstime";

	/**
	 * tb_user表字段
	 */
	public final static String USER_UID = "user_uid";
	/**
	 * USER_PSW is absent from the user table's CREATE statement and is added later by an ALTER
	 * TABLE in schema version 3.
	 */
	public final static String USER_UNAME = "user_uname";
	public final static String USER_LOGINNAME = "user_loginname";
	public final static String USER_AVATAR = "user_avatar";
	public final static String USER_EMAIL = "user_email";
	public final static String USER_SEX = "user_sex";
	public final static String USER_NEWVTOKEN = "user_newvtoken";
	public final static String USER_PSW = "user_psw";
	/**
	 * tb_menu表字段
	 */
	public final static String MENU_CID = "menu_cid";
	/**
	 * In DBSQL, menu_code is declared as nvarchar(10).
	 */
	public final static String MENU_NAME = "menu_name";
	public final static String MENU_CODE = "menu_code";
	
	/**
	 * COURSEPACKAGE表字段
	 */
	public final static String COURSEPACKAGE_ID = "coursepackage_id";
	/**
	 * The course-package table stores the count, discount and price as varchar, so these columns
	 * hold text, not numbers, and its key is college_id with coursepackage_id.
	 */
	public final static String COURSEIDS = "courseIds";
	public final static String COURSEPACKAGE_NUM = "coursepackage_courseNum";
	public final static String COURSEPACKAGE_DISCOUNT = "coursepackage_discountPrice";
	public final static String COURSEPACKAGE_PRICE = "coursepackage_price";
	public final static String COURSEPACKAGE_TITLE = "coursepackage_title";
	public final static String COURSEPACKAGE_AVATAR = "coursepackage_avatar";

	// 我的课程
	public final static String MYCOURSE = "mycourse";

	// 课程表
	public final static String COURSE = "course";
	// 课程id
	public final static String COURSE_ID = "course_id";
	// 课程名称
	public final static String COURSE_NAME = "course_name";
	// 课程缩略图
	public final static String COURSE_THUMBNAIL = "course_thumbnail";
	// 课程老师
	public final static String COURSE_TEACHER = "course_teacher";
	// 课程是否为推荐课程
	public final static String COURSE_RECOMMENDED = "course_recommended";
	// 课程价格
	public final static String COURSE_PRICE = "course_price";
	// 课程是否免费
	public final static String COURSE_ISFREE = "course_isfree";
	// 课程学员数
	public final static String COURSE_LEARNERS = "course_learners";
	// 课程描述信息
	public final static String COURSE_DESCRIPTION = "course_description";
	// 课程创建时间
	public final static String COURSE_CREATETIME = "course_createtime";
	// 课程状态
	public final static String COURSE_STATUS = "course_status";
	// 课程类别表
	public final static String COURSE_CATEGORY = "course_category";
	/**
	 * The category table's key is category_order, an autoincrement integer, so rows are ordered by
	 * insertion; category_id and category_pid are plain text.
	 */
	public final static String CATEGORY_ID = "category_id";
	public final static String CATEGORY_PID = "category_pid";
	public static final String CATEGORY_NAME = "category_name";
	public static final String CATEGORY_ORDER = "category_order";
	/**
	 * examscore表字段
	 */
    public final static String EXAMSCORE_ID = "_id";
	/**
	 * These columns form the examscore table; its key is examtime, not the _id column, so two
	 * scores with the same exam time cannot both be stored.
	 */
	public final static String EXAMSCORE_NAME = "examname";
	public final static String EXAMSCORE_COURSE_NAME = "cname";
	public final static String EXAMSCORE_EXAM_TIME = "examtime";
	public final static String EXAMSCORE_SCORE = "score";
	public final static String EXAMSCORE_USERID = "userID";
	/**
	 * EXAMSCORE_ID above has the same value as TABLE_ID, so both name the same column "_id".
	 */
	public static final String EXAMSCORE_TABLE_NAME = "examscore";
	
	// 选中
	public final static String COLUMN_SELECTED = "column_selected";
}
