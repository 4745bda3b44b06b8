/*
 * Binds DaoSupport to UserInfo records and inherits every query and write without adding its own.
 */
package com.brinovo.smartmooc.db.impl;

import android.content.Context;

import com.brinovo.smartmooc.db.DaoSupport;
import com.brinovo.smartmooc.entity.UserInfo;

/**
 * 用户信息
 */
public class UserDaoImpl extends DaoSupport<UserInfo>{

	public UserDaoImpl(Context context) {
		super(context);
	}
}
