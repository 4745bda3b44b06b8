// Small working replacement for xUtils 2's WhereBuilder, written from the app's calls: a WHERE clause whose values are ? parameters.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append(null, columnName, op, value);
	}

	/** Conditions join left to right without brackets, so SQLite's AND-before-OR precedence applies. */
	public WhereBuilder and(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append("OR", columnName, op, value);
	}

	WhereBuilder andGroup(WhereBuilder group) {
		sql.append(sql.length() > 0 ? " AND (" : "(").append(group.sql).append(')');
		args.addAll(group.args);
		return this;
	}

	private WhereBuilder append(String conj, String column, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(' ').append(conj == null ? "AND" : conj).append(' ');
		}
		String o = op.trim().toUpperCase(Locale.US);
		sql.append(column).append(' ');
		if (value == null && ("=".equals(o) || "==".equals(o) || "IS".equals(o))) {
			sql.append("IS NULL");
		} else if (value == null && ("!=".equals(o) || "<>".equals(o) || "IS NOT".equals(o))) {
			sql.append("IS NOT NULL");
		} else if (o.endsWith("IN") && value != null) {
			List<Object> items = new ArrayList<Object>();
			if (value instanceof Collection) {
				items.addAll((Collection<?>) value);
			} else if (value.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) {
					items.add(Array.get(value, i));
				}
			} else {
				items.add(value);
			}
			sql.append(o).append(" (");
			for (int i = 0; i < items.size(); i++) {
				sql.append(i == 0 ? "?" : ",?");
				args.add(String.valueOf(toSqlValue(items.get(i))));
			}
			sql.append(')');
		} else {
			sql.append(o).append(" ?");
			args.add(String.valueOf(toSqlValue(value)));
		}
		return this;
	}

	/** How a Java value is stored: booleans as 1/0, dates as epoch milliseconds, the rest unchanged. */
	public static Object toSqlValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		return value;
	}

	/** The clause text with ? placeholders; empty when no condition was added. */
	public String getSql() {
		return sql.toString();
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
