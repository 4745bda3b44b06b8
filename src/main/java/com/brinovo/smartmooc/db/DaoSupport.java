/*
 * Maps entity classes to SQLite tables through reflection: a subclass fixes M, getInstance builds
 * an M from that type argument, and getTableName reads the table from the ITableName annotation on
 * it. Writes turn an entity into ContentValues through its IColumn fields, and reads turn each
 * cursor row back into a fresh M through fillBean, so the two mappings must agree on column names
 * and on storing booleans as text. Each method opens a database from the shared DBHelper and
 * closes it on its way out, so no connection is kept between calls. Several methods build an AND
 * selection from column names and bind the matching values in order.
 */
package com.brinovo.smartmooc.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用DAO，操作具体业务DAO时，针对业务的操作可以再次建立特殊DAO进行封装
 * 
 * 
 */
public class DaoSupport<M> implements DAO<M> {

	/**
	 * Connection of the current call; the methods that use it open it from helper and close it
	 * before returning, while tbIsExist uses a local one instead.
	 */
	protected SQLiteDatabase db;
	protected DBHelper helper;
	protected Context context;

	/**
	 * Only the helper is kept; the database itself is opened per call.
	 */
	public DaoSupport(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 删除传入id对应的行
	 * 
	 * @param id
	 * @return 删除了 多少行
	 */
	@Override
	public int delete(Serializable id) {
		db = helper.getWritableDatabase();
		// Matches rows whose _id equals the toString of id, and returns how many were deleted, 0
		// when none match.
		int result = db.delete(getTableName(), "_id=?",
				new String[] { id.toString() });
		db.close();
		return result;
	}

	/**
	 * 删除所有行
	 * 
	 * @return 删除了 多少行
	 */
	public int delete() {
		db = helper.getWritableDatabase();
		// A null where clause removes every row, and the return is the number removed.
		int result = db.delete(getTableName(), null, null);
		db.close();
		return result;
	}

	/**
	 * 删除 指定条件 的行
	 * 
	 * @param whereClause
	 *            WHERE _id=? OR _id=?
	 * @param whereArgs
	 *            {0,1,2,3}
	 * @return 删除了 多少行
	 */
	public int deleteByCondition(String whereClause, String[] whereArgs) {
		db = helper.getWritableDatabase();
		// whereArgs fill the ? placeholders of whereClause in order; a null clause removes all
		// rows.
		int result = db.delete(getTableName(), whereClause, whereArgs);
		db.close();
		return result;
	}

	/**
	 * 插入实体类
	 * 
	 * @param object
	 * @return long 新插入行号
	 */
	@Override
	public long insert(M object) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Entity fields become column values, an auto-increment key is left out so SQLite assigns
		// it, and the returned row id is -1 when the insert fails.
		fillContentValues(object, values);
		long result = db.insert(getTableName(), null, values);
		db.close();
		return result;
	}

	/**
	 * 插入多条数据
	 * 
	 * @param beans
	 */
	@Override
	public synchronized void insert(List<M> beans) {
		db = helper.getWritableDatabase();
		// If anything in the loop throws, it is printed and setTransactionSuccessful is skipped,
		// so endTransaction rolls back every row already inserted in this batch.
		db.beginTransaction(); // 手动设置开始事务
		try {
			for (M bean : beans) {
				ContentValues values = new ContentValues();
				fillContentValues(bean, values);
				db.insert(getTableName(), null, values);
			}
			db.setTransactionSuccessful(); // 设置成功
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the transaction is always ended and the
			// connection closed.
			db.endTransaction(); // 处理完成
			db.close();
		}

	}

	/**
	 * 更新实体类
	 * 
	 * @param object
	 * @param conditions
	 * @param args
	 */
	public int update(M object, String conditions, String[] args) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// conditions and args choose the rows; each mapped field of object that is not null is
		// written to them.
		fillContentValues(object, values);
		int result = db
				.update(getTableName(), values, conditions, args);
		db.close();
		return result;
	}

	
	/**
	 * 更新实体类
	 * 
	 * @param object
	 */
	@Override
	public int update(M object) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		fillContentValues(object, values);
		// Rows are chosen by column_selected equal to the value of the entity field that carries
		// IArgs, as returned by getArgs.
		int result = db
				.update(getTableName(), values, "column_selected=?", new String[]{getArgs(object)});
		db.close();
		return result;
	}

	/**
	 * 插入键值对 如果存在，则忽略
	 *
	 * @param values
	 */
	public long insertOrIgnore(ContentValues values){
		db = helper.getWritableDatabase();
		// CONFLICT_IGNORE skips a row that would break a unique or primary key constraint instead
		// of failing the call.
		long result = db.insertWithOnConflict(getTableName(),null,values,SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
		return result;
	}

	/**
	 * 更新数据 冲突时 则忽略
	 *
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 * @param values
	 */
	public synchronized int updateOrIgnore(String tableName,String whereClause,String[] whereArgs,ContentValues values){
		db = helper.getWritableDatabase();
		// Unlike the other writes, the table name here comes from the caller, not from M's
		// annotation.
		int result = db.updateWithOnConflict(tableName,values, whereClause, whereArgs,SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
		return result;
	}

	/**
	 * 有则更新没有则插入(适合数据库中单条件判断)
	 *
	 * @param selection
	 * @param selectionArgs
	 * @param values
	 */
	public synchronized long insertOrUpdate(String selection,
											String[] selectionArgs, ContentValues values) {
		// A null table name makes the main overload fall back to the entity's table.
		return insertOrUpdate(null,selection,selectionArgs,values);
	}

	/**
	 * 有则更新没有则插入(适合数据库中单条件判断)
	 *
	 * @param tableName
	 * @param selection
	 * @param selectionArgs
	 * @param values
	 */
	public synchronized long insertOrUpdate(String tableName,String selection,
											String[] selectionArgs, ContentValues values) {
		// 判断是否有记录
		long result = 0;
		Cursor cursor = null;
		db = helper.getWritableDatabase();
		try {
			// A null or empty tableName selects the entity's annotated table.
			if (TextUtils.isEmpty(tableName)) {
				tableName = getTableName();
			}
			// Only _id is fetched, so the table needs an _id column.
			cursor = db.query(tableName, new String[] { "_id" }, selection,
					selectionArgs, null, null, null);
			// Only the first matching row is updated, by its _id: if rows 3 and 8 match and 3
			// comes first, only row 3 changes and the result is 1. With no match the insert's row
			// id is returned instead, so the result is either a count or an id.
			if (cursor.moveToFirst()) {
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				// 有则更新
				result = db.update(tableName, values, "_id=?",
						new String[] { String.valueOf(_id) });
			} else {
				// 没有则插入
				result = db.insert(tableName, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}

		return result;
	}

	/**
	 * 有则更新没有则插入(适合数据库中单条件判断)
	 *
	 * @param values
	 */
	public synchronized long insertOrUpdateBySelection(String conditions, String conditionValue, String tableName, String selection,
											String[] selectionArgs, ContentValues values) {
		// 判断是否有记录
		long result = 0;
		Cursor cursor = null;
		db = helper.getWritableDatabase();
		try {
			if (TextUtils.isEmpty(tableName)) {
				tableName = getTableName();
			}
			cursor = db.query(tableName, null, selection,
					selectionArgs, null, null, null);
			// Any row matching selection counts as existing; the update then targets rows where
			// the conditions column equals conditionValue, which need not be the rows the
			// selection found, and no match inserts values.
			if (cursor.moveToFirst()) {
				// 有则更新
				result = db.update(tableName, values, conditions+"=?",
						new String[] { conditionValue});
			} else {
				// 没有则插入
				result = db.insert(tableName, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}

		return result;
	}

	/**
	 * 有则更新没有则插入(适合数据库中单条件判断)
	 *
	 * @param values
	 */
	public synchronized long insertOrUpdateBySelectionMoreCD(String conditions, String[] conditionValue, String tableName, String selection,
													   String[] selectionArgs, ContentValues values) {
		// 判断是否有记录
		long result = 0;
		Cursor cursor = null;
		db = helper.getWritableDatabase();
		try {
			if (TextUtils.isEmpty(tableName)) {
				tableName = getTableName();
			}
			cursor = db.query(tableName, null, selection,
					selectionArgs, null, null, null);
			// Same flow as insertOrUpdateBySelection, except conditionValue is passed as the whole
			// bind array for the single conditions=? placeholder.
			if (cursor.moveToFirst()) {
				// 有则更新
				result = db.update(tableName, values, conditions+"=?",
						conditionValue);
			} else {
				// 没有则插入
				result = db.insert(tableName, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}

		return result;
	}

	/**
	 * 有则更新没有则插入(适合数据库中多条件判断)
	 *
	 * @param values
	 */
	public synchronized long insertOrUpdateBySelectionMore(String[] conditionValue, String tableName,
											String[] selectionArgs, ContentValues values, String... conditions) {
		// 判断是否有记录
		long result = 0;
		Cursor cursor = null;
		db = helper.getWritableDatabase();
		try {
			if (TextUtils.isEmpty(tableName)) {
				tableName = getTableName();
			}

			// For conditions {"user_id","course_id"} the buffer is "user_id=? AND course_id=? AND
			// ", and dropping the last 5 characters removes the trailing " AND ". At least one
			// name is required, otherwise the substring end is -5 and it throws.
			StringBuffer sb = new StringBuffer();
			for(String s:conditions){
				sb.append(s+"=? AND ");//select_user_id=? AND select_helper_id=?
			}
			String selection = sb.toString().substring(0, sb.length()-5);

			cursor = db.query(tableName, null, selection,
					selectionArgs, null, null, null);
			// Existence is checked with selectionArgs but the update binds conditionValue to the
			// same selection, so each array needs one value per name in conditions.
			if (cursor.moveToFirst()) {
				// 有则更新
				result = db.update(tableName, values, selection,
						conditionValue);
			} else {
				// 没有则插入
				result = db.insert(tableName, null, values);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}

		return result;
	}
	
	

	/**
	 * 删除
	 * 
	 * @return 是否删除成功
	 */
	@Override
	public boolean dropTable() {
		try {
			db = helper.getWritableDatabase();
			// A missing table makes DROP TABLE raise SQLException, which is reported as false.
			db.execSQL("DROP TABLE " + getTableName());
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 表是否存在
	 */
	@Override
	public boolean tbIsExist() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			// A local connection is used, so the db field is left as it was.
			db = helper.getReadableDatabase();
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='" + getTableName() + "' ";
			cursor = db.rawQuery(sql, null);
			// count(*) yields exactly one row, and the table exists when its count is above zero;
			// any exception is also reported as false.
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					return true;
				}
			}

			return false;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 查询所有结果
	 * 
	 * @return 返回查询出来的所有结果
	 */
	@Override
	public List<M> findAll() {
		// Null columns and selection fetch every column of every row.
		return findByCondition(null, null, null);
	}

	/**
	 * 按照查询条件 进行查询
	 * 
	 * @param columns
	 *            查询多少列
	 * @param selection
	 *            查询条件
	 * @param selectionArgs
	 *            对应的参数
	 * @return 返回查询出来的 结果
	 */
	public List<M> findByCondition(String[] columns, String selection,
			String[] selectionArgs) {
		return findByCondition(columns, selection, selectionArgs, null, null,
				null, null);
	}

	/**
	 * 按照查询条件 进行查询
	 * 
	 * @param columns
	 *            查询多少列
	 * @param selection
	 *            查询条件
	 * @param selectionArgs
	 *            对应的参数
	 * @param orderBy
	 *            排序
	 * @param limit
	 *            返回行数限制
	 * @return 返回查询出来的 结果
	 */
	public List<M> findByCondition(String[] columns, String selection,
			String[] selectionArgs,String orderBy,String limit) {
		return findByCondition(columns, selection, selectionArgs, null, null,
				orderBy, limit);
	}

	/**
	 * 按照查询条件 进行查询
	 *
	 * @param columns
	 *            查询多少列
	 * @param selection
	 *            查询条件
	 * @param selectionArgs
	 *            对应的参数
	 * @return 返回查询出来的 结果
	 */
	@SuppressLint("NewApi")
	@Override
	public synchronized List<M> findByCondition(String[] columns, String selection, String[] selectionArgs, String groupBy,
									 String having, String orderBy, String limit){
		db = helper.getReadableDatabase();
		List<M> result = null;
		Cursor cursor = null;
		try {
			result = new ArrayList<M>();
			// Each row gets a fresh M filled by column name, so columns not requested leave those
			// fields at their defaults; a query with no rows gives an empty list.
			cursor = db.query(getTableName(), columns, selection, selectionArgs,
					groupBy, having, orderBy, limit);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					M m = getInstance();
					fillBean(cursor, m);
					result.add(m);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * 执行sql语句
	 * 
	 * @param sql
	 */
	@Override
	public void execSQL(String sql) {
		// The statement runs as given, with no bind arguments.
		db = helper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * Builds a throwaway M on each call just to read its ITableName annotation; an entity without
	 * it yields an empty table name.
	 */
	private String getTableName() {
		M m = getInstance();
		ITableName tableName = m.getClass().getAnnotation(ITableName.class);
		String tableNameStr = "";
		if (tableName != null) {
			tableNameStr = tableName.value();
		}
		return tableNameStr;
	}

	/**
	 * 给 m 的 成员类型 赋值
	 * 
	 * @param cursor
	 * @param m
	 */
	protected void fillBean(Cursor cursor, M m) {
		// Only fields declared on the entity's own class are mapped, not inherited ones.
		Field[] fields = m.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			IColumn column = field.getAnnotation(IColumn.class);
			if (column != null) {
				String columnName = column.value();
				int columnIndex = cursor.getColumnIndex(columnName);
				if (columnIndex != -1) {
					// Each column is read as text and parsed by field type, e.g. "42" in an int
					// field becomes 42; SQL NULL leaves the field untouched, and a parse failure
					// is printed and skipped.
					String value = cursor.getString(columnIndex);
					if (value != null) {
						try {
							if (field.getType() == long.class) {
								field.set(m, Long.parseLong(value));
							} else if (field.getType() == int.class) {
								field.set(m, Integer.parseInt(value));
							} else if (field.getType() == float.class) {
								field.set(m, Float.parseFloat(value));
							} else if (field.getType() == double.class) {
								field.set(m, Double.parseDouble(value));
							}else if (field.getType() == boolean.class) {
								// Booleans are read back from the "true" or "false" text that
								// fillContentValues writes.
								if ("true".equals(value) || "false".equals(value)) {
									field.set(m, Boolean.parseBoolean(value));
								}else {
									field.set(m, value);
								}
							} else {
								// Any other field type, such as String, receives the raw column
								// text.
								field.set(m, value);
							}

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		}
	}

	private void fillContentValues(M m, ContentValues values) {
		// Mirrors fillBean: the same IColumn names decide which fields become values.
		Field[] fields = m.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			IColumn column = field.getAnnotation(IColumn.class);
			if (column != null) {
				String columnName = column.value();
				IID iid = field.getAnnotation(IID.class);
				if (iid != null) {
					// An auto-increment key is omitted so SQLite generates it; a key that is not
					// auto-increment is written like an ordinary column.
					if (!iid.autoIncrement()) {
						// 不是自增长
						if (field != null ) {
							try {
								if (field.get(m) instanceof Boolean) {
									// Booleans are stored as the text "true" or "false", the form
									// fillBean parses back.
									values.put(columnName, field.get(m)+"");
								}else if (field.get(m) instanceof Integer) {
									values.put(columnName, (Integer) field.get(m));
								}else if (field.get(m) instanceof Float) {
									values.put(columnName, (Float) field.get(m));
								} else {
									// Other types are stored through toString, and an empty string
									// is skipped so the column keeps its default or current value.
									String value = field.get(m).toString();
									if (value != null && !TextUtils.isEmpty(value)) {
										values.put(columnName, value);
									}
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}

					}
				} else {
					// 普通列
					try {
						// Null fields are skipped, so this mapping never sets a column to NULL.
						if (field != null && field.get(m) != null) {
							if (field.get(m) instanceof Boolean) {
								values.put(columnName, field.get(m)+"");
							}else if (field.get(m) instanceof Integer) {
								values.put(columnName, (Integer) field.get(m));
							}else if (field.get(m) instanceof Float) {
								values.put(columnName, (Float) field.get(m));
							}else if (field.get(m) instanceof Double) {
								values.put(columnName, (Double) field.get(m));
							} else {
								String value = field.get(m).toString();
								if (value != null && !TextUtils.isEmpty(value)) {
									values.put(columnName, value);
								}
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
	
	/**
	 * Returns the toString of the first field annotated with IArgs, or null when none is; only the
	 * presence of the annotation matters, not its value.
	 */
	private String getArgs(M m) {
		Field[] fields = m.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			IArgs args = field.getAnnotation(IArgs.class);
			if (args != null) {
				try {
					return field.get(m).toString();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * 获得泛型类型，但只限单一泛型类型；如果是嵌套泛型，将不被支持，需程序员 手动进行传递
	 * 
	 * @return 创建 M 对应的逻辑控制实体类
	 */
	@Override
	public M getInstance() {
		// getClass() is the runtime subclass, so M must be a concrete class named in that
		// subclass's extends clause: class CourseDao extends DaoSupport<Course> yields Course,
		// while a nested generic argument is not a Class and is not supported.
		Class<?> clz = getClass();
		ParameterizedType type = (ParameterizedType) clz.getGenericSuperclass();
		Type[] types = type.getActualTypeArguments();
		Class<?> clzType = (Class<?>) types[0];
		try {
			// Needs an accessible no-argument constructor; on failure the exception is printed and
			// null is returned.
			return (M) clzType.newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 根据已有的查询主题及参数列表，查询符合结构的所有实体对象；
	 * 
	 * @param theme
	 *            dep_id, state 或者 dep_id 符合结构的主题
	 * @param args
	 *            传入参数，1010,1 或者 1010
	 * @return 包含指定逻辑结构的、单个字段统一值的所有实体对象
	 */
	@Override
	public List<M> findByConditionReconStruct(String[] args, String... theme) {
		db = helper.getReadableDatabase();
		List<M> result = null;
		Cursor cursor = null;
		try {
			result = new ArrayList<M>();

			// Builds "a=? AND b=?" from the theme names, one per value in args in the same order;
			// at least one name is needed.
			StringBuffer sb = new StringBuffer();
			for(String s:theme){
				sb.append(s+"=? AND ");//select_user_id=? AND select_helper_id=?
			}
			String selection = sb.toString().substring(0, sb.length()-5);

			cursor = db.query(getTableName(), null, selection, args, null, null,
					null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					M m = getInstance();
					fillBean(cursor, m);
					result.add(m);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * 按照查询条件 进行查询
	 *
	 * @param orderBy
	 *            排序
	 * @param selection
	 *            查询条件
	 * @return 返回查询出来的 结果
	 */
	public List<M> findByConditionOrderBy(String orderBy, String selection){
		// The selection gets no bind arguments, so values must be written into it as text; orderBy
		// is passed straight into the query.
		db = helper.getReadableDatabase();
		List<M> result = null;
		Cursor cursor = null;
		try {
			result = new ArrayList<M>();
			cursor = db.query(getTableName(), null, selection, null,
					null, null, orderBy);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					M m = getInstance();
					fillBean(cursor, m);
					result.add(m);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * 根据已有的查询主题及参数列表，查询符合结构
	 *
	 * @param theme
	 *            dep_id, state 或者 dep_id 符合结构的主题
	 * @param args
	 *            传入参数，1010,1 或者 1010
	 * @return 符合条件的最后一个实体对象，没有则为 null
	 */
	public M findByCondition(String[] args, String... theme){
		// Builds its selection like findByConditionReconStruct but returns a single entity, or
		// null when nothing matches.
		db = helper.getReadableDatabase();
		M result = null;
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			for(String s:theme){
				sb.append(s+"=? AND ");//select_user_id=? AND select_helper_id=?
			}
			String selection = sb.toString().substring(0, sb.length()-5);

			cursor = db.query(getTableName(), null, selection, args, null, null,
					null);

			if (cursor != null) {
				// Each row overwrites result, so with rows A then B the method returns B.
				while (cursor.moveToNext()) {
					M m = getInstance();
					fillBean(cursor, m);
					result = m;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

}
