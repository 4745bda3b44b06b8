/*
 * Stores, reads and deletes exam score rows through DaoSupport, with the userID column as the only
 * filter.
 */
package com.brinovo.smartmooc.db.impl;

import android.content.Context;

import com.brinovo.smartmooc.db.DaoSupport;
import com.brinovo.smartmooc.entity.ExamScore;

import java.util.List;

public class ExamScoreDaoImpl extends DaoSupport<ExamScore>{
	
	public ExamScoreDaoImpl(Context context) {
		super(context);
	}	
	
	/**
	 * 获取考试成绩
	 */
	public List<ExamScore> findByCondition(String userID){
		// String.valueOf on a String returns it as is, except that a null userID is bound as the
		// text null.
		return super.findByCondition(null, "userID = ?", new String[]{String.valueOf(userID)});
	}
	
	/**
	 * 插入用户成绩列表
	 * @param data
	 */
	public void insertAll(List<ExamScore> data) {
		// Hands the whole list to DaoSupport.insert in one call.
		super.insert(data);
	}
	
	
	/** 根据条件userID删除条目
	 * 
	 * @param userID
	 */
	public int deleteByCondition(String userID) {
        // Same userID binding as the query above, so a null id deletes rows whose userID is the
        // text null.
        int ret = super.deleteByCondition("userID = ?", new String[]{String.valueOf(userID)});
        return ret;
	}

}
