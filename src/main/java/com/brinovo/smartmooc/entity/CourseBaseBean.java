/*
 * Declares an abstract class with no fields or methods of its own.
 */
package com.brinovo.smartmooc.entity;

public abstract class CourseBaseBean {
}
