package com.brinovo.smartmooc.db;

import java.io.Serializable;
import java.util.List;

/**
 * Persistence contract for one model type M. The findByCondition arguments follow the order of
 * SQLiteDatabase.query, without the table name.
 */
public interface DAO<M> {
	/**
	 * 添加对象至数据库
	 * 
	 * @param model
	 *            对象
	 * 
	 * @return 插入到数据库中的编号
	 */
	long insert(M model);

	/**
	 * 添加一组对象至数据库
	 * 
	 * @param models
	 *            对象列表
	 */
	void insert(List<M> models);

	/**
	 * 从数据库中删除对象
	 * 
	 * @param id
	 *            删除的类编号
	 */
	int delete(Serializable id);

	/**
	 * 更新数据库中对象
	 * 
	 * @param model
	 */
	int update(M model);

	/**
	 * 查询单个对象
	 * 
	 * @return 对象
	 */
	M getInstance();

	/**
	 * 查询所有数据
	 */
	List<M> findAll();

	/**
	 * 判断表是否存在
	 */
	boolean tbIsExist();

	/**
	 * 删除对应的表
	 */
	boolean dropTable();

	/**
	 * 执行自定义Sql语句或DDL语句
	 */
	void execSQL(String sql);

	/**
	 * 查询方法
	 */
	List<M> findByCondition(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit);

	/**
	 * 根据自定条件查询、需要自己实现数据的重构。
	 * 
	 * @param columns
	 * @param conditions
	 * @return
	 */
	List<M> findByConditionReconStruct(String[] columns, String... conditions);

}
