package com.brinovo.smartmooc.xutils.db;

/**
 * Name and version of the xUtils database (offline courses and lessons, unsent learning
 * progress, cart courses, office files). It is separate from db/DBHelper's database. Raise
 * xUtilsDBVersion when a stored entity gains fields: AppContext's upgrade listener then adds the
 * missing columns.
 */
public class XutilsDBConfig {

	private static final XutilsDBConfig INSTANCE = new XutilsDBConfig();

	public String xUtilsDBName = "smartmooc_xutils.db";

	public int xUtilsDBVersion = 1;

	private XutilsDBConfig() {
	}

	public static XutilsDBConfig getInstance() {
		return INSTANCE;
	}
}
