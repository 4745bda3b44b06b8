/*
 * Marks the entity field whose value DaoSupport binds to the column_selected filter when updating
 * an entity.
 */
package com.brinovo.smartmooc.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解启用时的外在格式设定 必须用于实体类中
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface IArgs {
	public abstract String value();
}
