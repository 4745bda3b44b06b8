/*
 * Names the table for an entity class; DaoSupport reads it at runtime and uses an empty name
 * without it.
 */
package com.brinovo.smartmooc.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表名字
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ITableName {
	public abstract String value();
}
