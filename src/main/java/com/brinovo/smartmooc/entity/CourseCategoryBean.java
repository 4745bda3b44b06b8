/*
 * Category row mapped to a table by ITableName and IColumn, each annotated field naming its
 * column. code carries no IColumn, so no column name is given for it here.
 */
package com.brinovo.smartmooc.entity;

import com.brinovo.smartmooc.db.IColumn;
import com.brinovo.smartmooc.db.ITableName;

/**
 * A course category; top-level rows have no pid. Cached in course_category.
 */
@ITableName("course_category")
public class CourseCategoryBean {
	@IColumn("college_id")
	private String collegeId;
	@IColumn("category_id")
	private String id;
	/**
	 * Setter only: pid can be written but not read from this class.
	 */
	@IColumn("category_pid")
	private String pid;
	@IColumn("category_name")
	private String name;
	private String code;

	public void setCollegeId(String collegeId) {
		this.collegeId = collegeId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
