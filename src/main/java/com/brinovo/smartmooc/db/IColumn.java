/*
 * Maps an entity field to the column named by value, both when writing values and when reading
 * rows.
 */
package com.brinovo.smartmooc.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段名称
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface IColumn {
	public abstract String value();
}
