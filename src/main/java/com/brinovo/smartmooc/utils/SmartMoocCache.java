package com.brinovo.smartmooc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;

/**
 * Small settings kept in the SharedPreferences file "smartmooc": the chosen college, the logged-in
 * user, login settings, download settings, the cloud directory address and video positions.
 * Strings default to "" when not stored.
 */
public final class SmartMoocCache {

	public static final String PREFS_NAME = "smartmooc";

	private static final String KEY_COLLEGE_ID = "college_id";
	private static final String KEY_COLLEGE_NAME = "college_name";
	private static final String KEY_LOGIN_ID = "user_login_id";
	private static final String KEY_PASSWORD = "user_psw";
	private static final String KEY_LOGIN_WAYS = "login_ways";
	private static final String KEY_HAVE_LOGIN_WAYS = "have_get_login_ways";
	private static final String KEY_NEED_REGISTER = "is_need_register";
	private static final String KEY_ONLY_WIFI = "only_wifi_download";
	private static final String KEY_SERVER_DOMAIN = "server_domain";
	/** Read directly by ToggleCollegeAcitivity's server dialog. */
	private static final String KEY_SERVER_IP_TYPE = "server_ip_type";
	private static final String KEY_LESSON_RECORD = "lesson_record_";
	private static final String KEY_PAY_DOMAIN = "pay_domain";

	/** Cloud directory used until setServerDomain stores another one. */
	public static final String DEFAULT_SERVER_DOMAIN = "http://cloudservice.example";

	private SmartMoocCache() {
	}

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	private static String getString(Context context, String key) {
		return sp(context).getString(key, "");
	}

	/** Stores the id of the chosen college. */
	public static void cacheCollegesInfo(Context context, CollegesInfo info) {
		putString(context, KEY_COLLEGE_ID, info.getCollegesId());
	}

	/** The id of the chosen college; "" before the first choice. */
	public static String getCacheCollegesInfo(Context context) {
		return getString(context, KEY_COLLEGE_ID);
	}

	public static void cacheCollegesName(Context context, CollegesInfo info) {
		putString(context, KEY_COLLEGE_NAME, info.getName());
	}

	public static String getCacheCollegesName(Context context) {
		return getString(context, KEY_COLLEGE_NAME);
	}

	/**
	 * Address of the cloud college directory, with the index of the choice in the server dialog
	 * (0 internet, 1 intranet).
	 */
	public static void setServerDomain(Context context, String domain, int type) {
		sp(context).edit().putString(KEY_SERVER_DOMAIN, domain).putInt(KEY_SERVER_IP_TYPE, type).commit();
	}

	public static String getServerDomain(Context context) {
		return sp(context).getString(KEY_SERVER_DOMAIN, DEFAULT_SERVER_DOMAIN);
	}

	/** Address of the payment service that CoursePayActivity asks for its payment settings. */
	public static void setPayDomain(Context context, String domain) {
		putString(context, KEY_PAY_DOMAIN, domain);
	}

	public static String getPayDomain(Context context) {
		return sp(context).getString(KEY_PAY_DOMAIN, "https://payment-service.example");
	}

	/** Stores the uid of the user who just logged in. */
	public static void cacheLoginInfo(Context context, UserInfo user) {
		putString(context, KEY_LOGIN_ID, user.getUid());
	}

	public static String getUserLoginId(Context context) {
		return getString(context, KEY_LOGIN_ID);
	}

	public static boolean isLogin(Context context) {
		return getUserLoginId(context).length() > 0;
	}

	/** Logout: forgets the uid. */
	public static void delLoginId(Context context) {
		sp(context).edit().remove(KEY_LOGIN_ID).commit();
	}

	/** Stores the password as STextUtils.AirEncode made it. */
	public static void saveUserPsw(Context context, String encodedPsw) {
		putString(context, KEY_PASSWORD, encodedPsw);
	}

	public static String getUserPswBy(Context context) {
		return getString(context, KEY_PASSWORD);
	}

	/** Comma-separated login identifiers the college accepts, e.g. "userName,user_email". */
	public static void cacheSetLoginWaysSetting(Context context, String loginWays) {
		putString(context, KEY_LOGIN_WAYS, loginWays);
	}

	public static String getGetLoginWaysSetting(Context context) {
		return getString(context, KEY_LOGIN_WAYS);
	}

	public static void cacheHaveGetLoginWaysSetting(Context context, boolean got) {
		putBoolean(context, KEY_HAVE_LOGIN_WAYS, got);
	}

	public static void cacheIsNeedRegister(Context context, boolean needRegister) {
		putBoolean(context, KEY_NEED_REGISTER, needRegister);
	}

	public static void cacheIsOnlyWifiDownLoadSetting(Context context, boolean onlyWifi) {
		putBoolean(context, KEY_ONLY_WIFI, onlyWifi);
	}

	/** Downloads only over Wi-Fi; false until set. */
	public static boolean getIsOnlyWifiDownLoadSetting(Context context) {
		return sp(context).getBoolean(KEY_ONLY_WIFI, false);
	}

	/** Play position (ms) of a lesson, to resume from. */
	public static void saveLessonRecord(Context context, String lessonId, long position) {
		sp(context).edit().putLong(KEY_LESSON_RECORD + lessonId, position).commit();
	}

	/** The stored play position, 0 when none. */
	public static long getLessonRecord(Context context, String lessonId) {
		return sp(context).getLong(KEY_LESSON_RECORD + lessonId, 0);
	}
}
