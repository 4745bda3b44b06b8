/*
 * Binds DaoSupport to MenuInfo records for the menu table and inherits all of its queries and
 * writes unchanged.
 */
package com.brinovo.smartmooc.db.impl;

import android.content.Context;

import com.brinovo.smartmooc.db.DaoSupport;
import com.brinovo.smartmooc.entity.MenuInfo;

/**
 * 菜单表
 * 
 */
public class MenuDaoImpl extends DaoSupport<MenuInfo>{

	public MenuDaoImpl(Context context) {
		super(context);
	}
}
