// Small working replacement for xUtils 2's Selector, written from the app's calls: the entity class plus an optional WHERE clause.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (where == null) {
			return where(columnName, op, value);
		}
		where.and(columnName, op, value);
		return this;
	}

	/** Adds the whole of another clause, in brackets, with AND. */
	public Selector and(WhereBuilder group) {
		if (where == null) {
			where = group;
		} else {
			where.andGroup(group);
		}
		return this;
	}

	public Selector or(String columnName, String op, Object value) {
		if (where == null) {
			return where(columnName, op, value);
		}
		where.or(columnName, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** May be null: no condition. */
	public WhereBuilder getWhere() {
		return where;
	}
}
