/*
 * Marks a key field; when autoIncrement is true, DaoSupport leaves that field out of inserted and
 * updated values.
 */
package com.brinovo.smartmooc.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键是否自增长
 * @see {true 自增长}
 * @see {false  不是自增长}
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface IID {
	public abstract boolean autoIncrement();
}
