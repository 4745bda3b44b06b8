// Small working replacement for xUtils 2's DbUtils, written from the app's calls: a reflection ORM over android.database.sqlite.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One table per entity class, named by TableUtils.getTableName. Every non-static, non-transient field
 * of a plain type (String, numbers, boolean, Date), inherited ones included, is a column of the same
 * name; other fields (lists, beans) are not stored. The field named "id" (or "_id") is the primary
 * key: an int/long id is AUTOINCREMENT and left out of an INSERT while it is 0/null, a String id is
 * a plain TEXT key. Tables are created on the first save. Values always travel as ? parameters.
 */
public class DbUtils {
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Map<String, Field>> COLUMNS = new ConcurrentHashMap<Class<?>, Map<String, Field>>();

	private final SQLiteDatabase database;
	private final Set<String> knownTables = Collections.synchronizedSet(new HashSet<String>());

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** The default database "xUtils.db", version 1. */
	public static DbUtils create(Context context) {
		return create(context, "xUtils.db", 1, null);
	}

	/**
	 * One instance per database name. When the stored user_version differs from dbVersion (0 for a new
	 * file) the listener runs first, then dbVersion is stored.
	 */
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DbUtils dbUtils = INSTANCES.get(dbName);
		// A cached instance is reused only while it is open on this context's file (tests swap contexts).
		if (dbUtils == null || !dbUtils.database.isOpen()
				|| !dbUtils.database.getPath().equals(app.getDatabasePath(dbName).getPath())) {
			dbUtils = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(dbName, dbUtils);
		}
		int oldVersion = dbUtils.database.getVersion();
		if (oldVersion != dbVersion) {
			// xUtils 2 calls the listener only when the stored version is not 0, and with no
			// listener it drops every table; here the listener also runs for a new file, and
			// nothing is dropped when there is no listener.
			if (listener != null) {
				listener.onUpgrade(dbUtils, oldVersion, dbVersion);
			}
			dbUtils.database.setVersion(dbVersion);
		}
		return dbUtils;
	}

	public void save(Object entity) throws DbException {
		insert(entity, false, false);
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		begin();
		try {
			for (Object entity : entities) {
				insert(entity, false, false);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** Auto id: INSERT (id written back) when 0/null, else UPDATE of that row. String id: REPLACE. */
	public void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		Field id = idField(entity.getClass());
		if (id == null) {
			insert(entity, false, false);
		} else if (!isAutoId(id)) {
			insert(entity, true, false);
		} else if (isEmptyId(read(id, entity)) || updateRow(entity, null) == 0) {
			insert(entity, false, true);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		begin();
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * UPDATE ... WHERE id = entity's id, of the named columns (all columns when none are named). Names
	 * that are not columns are skipped; if none is left, or the id is empty, a DbException is thrown.
	 */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		updateRow(entity, updateColumnNames);
	}

	/** Deletes the row with the entity's id; nothing happens when the table does not exist. */
	public void delete(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		Field id = requireId(type);
		Object value = read(id, entity);
		if (isEmptyId(value)) {
			throw new DbException("delete: the id of " + type.getName() + " is empty");
		}
		if (tableIsExist(type)) {
			execute("DELETE FROM \"" + TableUtils.getTableName(type) + "\" WHERE \"" + id.getName() + "\" = ?",
					new String[] { String.valueOf(WhereBuilder.toSqlValue(value)) });
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		String where = whereBuilder == null ? "" : whereBuilder.getSql();
		execute("DELETE FROM \"" + TableUtils.getTableName(entityType) + "\""
				+ (where.length() == 0 ? "" : " WHERE " + where),
				whereBuilder == null ? new String[0] : whereBuilder.getArgs());
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		begin();
		try {
			for (Object entity : entities) {
				delete(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return find(Selector.from(entityType), 0);
	}

	/**
	 * All matching rows in insertion order as a new ArrayList, or null when the table does not exist.
	 * The return type is a raw List so that callers may both assign and cast it.
	 */
	@SuppressWarnings("rawtypes")
	public List findAll(Selector selector) throws DbException {
		return find(selector, 0);
	}

	/** The first matching row, or null. */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> rows = find(selector, 1);
		return rows == null || rows.isEmpty() ? null : (T) rows.get(0);
	}

	/** The caller closes the cursor. */
	public Cursor execQuery(String sql) throws DbException {
		try {
			return database.rawQuery(sql, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		String table = TableUtils.getTableName(entityType);
		if (knownTables.contains(table)) {
			return true;
		}
		Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		try {
			boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
			if (exists) {
				knownTables.add(table);
			}
			return exists;
		} finally {
			cursor.close();
		}
	}

	/** Drops every table of this database; the database stays open and usable. */
	public void dropDb() throws DbException {
		List<String> names = new ArrayList<String>();
		Cursor cursor = query("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name <> 'android_metadata' AND name NOT LIKE 'sqlite!_%' ESCAPE '!'", null);
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		knownTables.clear();
		for (String name : names) {
			execNonQuery("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
		}
	}

	// ------------------------------------------------------------------ internals

	private void insert(Object entity, boolean replace, boolean bindId) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		Field id = idField(type);
		StringBuilder names = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (Field field : columns(type).values()) {
			Object value = read(field, entity);
			if (field == id && isAutoId(id) && isEmptyId(value)) {
				continue;
			}
			names.append(values.isEmpty() ? "\"" : ", \"").append(field.getName()).append('"');
			values.add(value);
		}
		StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO \"" : "INSERT INTO \"")
				.append(TableUtils.getTableName(type)).append('"');
		if (values.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			sql.append(" (").append(names).append(") VALUES (?");
			for (int i = 1; i < values.size(); i++) {
				sql.append(", ?");
			}
			sql.append(')');
		}
		long rowId = run(sql.toString(), values, true);
		if (bindId && id != null && isAutoId(id) && rowId != -1) {
			try {
				Class<?> t = id.getType();
				id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
	}

	private int updateRow(Object entity, String[] names) throws DbException {
		Class<?> type = entity.getClass();
		Field id = requireId(type);
		Object idValue = read(id, entity);
		if (isEmptyId(idValue)) {
			throw new DbException("update: the id of " + type.getName() + " is empty");
		}
		Map<String, Field> columns = columns(type);
		List<Field> fields = new ArrayList<Field>();
		if (names == null || names.length == 0) {
			fields.addAll(columns.values());
		} else {
			for (String name : names) {
				if (columns.containsKey(name)) {
					fields.add(columns.get(name));
				}
			}
		}
		fields.remove(id);
		if (fields.isEmpty()) {
			throw new DbException("update: no column to update in " + type.getName());
		}
		StringBuilder sql = new StringBuilder("UPDATE \"").append(TableUtils.getTableName(type)).append("\" SET ");
		List<Object> values = new ArrayList<Object>();
		for (Field field : fields) {
			sql.append(values.isEmpty() ? "\"" : ", \"").append(field.getName()).append("\" = ?");
			values.add(read(field, entity));
		}
		sql.append(" WHERE \"").append(id.getName()).append("\" = ?");
		values.add(idValue);
		return (int) run(sql.toString(), values, false);
	}

	/** Runs one INSERT (returns the row id) or UPDATE (returns the changed row count) with typed ? values. */
	private long run(String sql, List<Object> values, boolean isInsert) throws DbException {
		SQLiteStatement statement = null;
		try {
			statement = database.compileStatement(sql);
			for (int i = 0; i < values.size(); i++) {
				Object v = WhereBuilder.toSqlValue(values.get(i));
				if (v == null) {
					statement.bindNull(i + 1);
				} else if (v instanceof Double || v instanceof Float) {
					statement.bindDouble(i + 1, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					statement.bindLong(i + 1, ((Number) v).longValue());
				} else {
					statement.bindString(i + 1, v.toString());
				}
			}
			return isInsert ? statement.executeInsert() : statement.executeUpdateDelete();
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> find(Selector selector, int limit) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableIsExist(type)) {
			return null;
		}
		WhereBuilder where = selector.getWhere();
		String clause = where == null ? "" : where.getSql();
		String sql = "SELECT * FROM \"" + TableUtils.getTableName(type) + "\""
				+ (clause.length() == 0 ? "" : " WHERE " + clause) + (limit > 0 ? " LIMIT " + limit : "");
		Map<String, Field> columns = columns(type);
		ArrayList<T> rows = new ArrayList<T>();
		Cursor cursor = query(sql, where == null ? null : where.getArgs());
		try {
			while (cursor.moveToNext()) {
				Object entity = newInstance(type);
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field field = columns.get(cursor.getColumnName(i));
					if (field != null) {
						fill(entity, field, cursor, i);
					}
				}
				rows.add((T) entity);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	private void createTableIfNotExist(Class<?> type) throws DbException {
		if (tableIsExist(type)) {
			return;
		}
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(TableUtils.getTableName(type)).append("\" (");
		boolean first = true;
		for (Field field : columns(type).values()) {
			sql.append(first ? "" : ", ").append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
			if (field == id) {
				sql.append(isAutoId(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			first = false;
		}
		execNonQuery(sql.append(')').toString());
		knownTables.add(TableUtils.getTableName(type));
	}

	private void begin() throws DbException {
		try {
			database.beginTransaction();
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private Cursor query(String sql, String[] args) throws DbException {
		try {
			return database.rawQuery(sql, args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void execute(String sql, Object[] args) throws DbException {
		try {
			database.execSQL(sql, args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Stored fields by name: superclass fields first, a subclass field hiding one of the same name. */
	private static Map<String, Field> columns(Class<?> type) {
		Map<String, Field> columns = COLUMNS.get(type);
		if (columns != null) {
			return columns;
		}
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		columns = new LinkedHashMap<String, Field>();
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				columns.remove(field.getName());
				// No annotations are read, so a column always takes its field's name; in xUtils 2,
				// @Column can rename a column and @Transient can leave a field out.
				columns.put(field.getName(), field);
			}
		}
		COLUMNS.put(type, columns);
		return columns;
	}

	private static Field idField(Class<?> type) {
		Map<String, Field> columns = columns(type);
		// Only the names id and _id are tried; xUtils 2 first takes a field marked @Id.
		return columns.containsKey("id") ? columns.get("id") : columns.get("_id");
	}

	private static Field requireId(Class<?> type) throws DbException {
		Field id = idField(type);
		if (id == null) {
			throw new DbException("field 'id' not found in " + type.getName());
		}
		return id;
	}

	private static boolean isAutoId(Field id) {
		Class<?> t = id.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static boolean isEmptyId(Object value) {
		return value == null || (value instanceof Number && ((Number) value).longValue() == 0);
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
				|| t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		// char, byte[] and java.sql.Date fields get no type and so are not stored, although xUtils
		// 2 has column converters for them.
		return null;
	}

	private static Object read(Field field, Object entity) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static Object newInstance(Class<?> type) throws DbException {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Sets a field from a cursor column; SQL NULL leaves a primitive at its default. */
	private static void fill(Object entity, Field field, Cursor cursor, int i) throws DbException {
		Class<?> t = field.getType();
		try {
			if (cursor.isNull(i)) {
				if (!t.isPrimitive()) {
					field.set(entity, null);
				}
			} else if (t == String.class) {
				field.set(entity, cursor.getString(i));
			} else if (t == int.class || t == Integer.class) {
				field.set(entity, cursor.getInt(i));
			} else if (t == long.class || t == Long.class) {
				field.set(entity, cursor.getLong(i));
			} else if (t == short.class || t == Short.class) {
				field.set(entity, cursor.getShort(i));
			} else if (t == byte.class || t == Byte.class) {
				field.set(entity, (byte) cursor.getInt(i));
			} else if (t == boolean.class || t == Boolean.class) {
				field.set(entity, cursor.getInt(i) != 0);
			} else if (t == double.class || t == Double.class) {
				field.set(entity, cursor.getDouble(i));
			} else if (t == float.class || t == Float.class) {
				field.set(entity, cursor.getFloat(i));
			} else if (t == Date.class) {
				field.set(entity, new Date(cursor.getLong(i)));
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}
}
