// Small working replacement for xUtils 2's TableUtils, written from the app's calls: the table name used for an entity class.
package com.lidroid.xutils.db.table;

public class TableUtils {

	/** The class's full name with dots turned into underscores, e.g. com_example_entity_Note. */
	public static String getTableName(Class<?> entityType) {
		return entityType.getName().replace('.', '_');
	}
}
