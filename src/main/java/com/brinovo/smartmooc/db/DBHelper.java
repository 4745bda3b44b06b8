/*
 * Creates and upgrades the local SQLite database from lists of DBSQL statements grouped by schema
 * version. The constructor fills one list per version and a map from version number to list.
 * onCreate replays every version from 0, and onUpgrade runs the versions after the old one in
 * ascending order, each list's statements in order.
 */
package com.brinovo.smartmooc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";
	private static String DB_NAME = "smartmooc.db";
	/**
	 * This must equal the highest key in vSQL; a version with no list in the map is skipped
	 * without error.
	 */
	private static int DB_VERSION = 4;
	private List<String> v1SQL = new ArrayList<String>();// v1版本需要执行的sql语句
	private List<String> v2SQL = new ArrayList<String>();// v2版本需要执行的sql语句
	private List<String> v3SQL = new ArrayList<String>();// v3版本需要执行的sql语句
	private List<String> v4SQL = new ArrayList<String>();// v4版本需要执行的sql语句
	private Map<Integer, List<String>> vSQL = new HashMap<Integer, List<String>>();// 按版本汇总

	public DBHelper(Context mContext) {

		super(mContext, DB_NAME, null, DB_VERSION);
		v1SQL.add(DBSQL.COLLEGES);
		v1SQL.add(DBSQL.USER);
		v1SQL.add(DBSQL.MENU);
		v1SQL.add(DBSQL.COURSE);
		v1SQL.add(DBSQL.COURSE_CATEGORY);
		v1SQL.add(DBSQL.MYCOURSE);

		vSQL.put(1, v1SQL);

		v2SQL.add(DBSQL.EXAMSCORE_TABLE);
		vSQL.put(2, v2SQL);
		
		v3SQL.add(DBSQL.UPDATE_USER_TABLE);
		vSQL.put(3, v3SQL);
		
		v4SQL.add(DBSQL.COURSEPACKAGE_TABLE);
		vSQL.put(4, v4SQL);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install runs versions 1 to 4, so the version-3 ALTER finds tb_user, which
		// version 1 created.
		onUpgrade(db, 0, DB_VERSION);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from 2 to 4 runs the version-3 list, then the version-4 list.
		for (int ver = oldVersion + 1; ver <= newVersion; ver++) {
			List<String> verSQL = vSQL.get(ver);
			if (verSQL != null) {
				int sum = verSQL.size();
				for (int index = 0; index < sum; index++) {
					// 获取相应版本的SQL语句
					String SQL = verSQL.get(index);
					// A failing statement throws, which stops the rest; SQLiteOpenHelper runs
					// create and upgrade inside a transaction, so the version number stays
					// unchanged.
					db.execSQL(SQL);
				}
			}
		}
	}
}
