/*
 * Checks that raising the offline store's version makes initXutilsDB add the columns an older
 * table lacks. The UnUpdateData table is rebuilt with only three columns, the version is raised to
 * 2 for a single init, and a row using the other fields is then saved and read back.
 */
package com.brinovo.smartmooc;

import static org.junit.Assert.assertEquals;

import com.brinovo.smartmooc.entity.UnUpdateData;
import com.brinovo.smartmooc.xutils.db.XutilsDBConfig;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline store's upgrade: a raised version adds the columns an older table lacks. */
@RunWith(RobolectricTestRunner.class)
public class StoreUpgradeTest {

	@Test
	public void upgradeAddsMissingColumnsSoNewFieldsAreKept() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		String table = TableUtils.getTableName(UnUpdateData.class);
		// Rebuilt with only id, courseid and lessonid, so batchId and learnTime have no columns
		// until the upgrade adds them.
		AppContext.db.execNonQuery("drop table if exists " + table);
		AppContext.db.execNonQuery("create table " + table
				+ " (id integer primary key autoincrement, courseid text, lessonid text)");
		XutilsDBConfig.getInstance().xUtilsDBVersion = 2;
		try {
			app.initXutilsDB();
		} finally {
			// Restored in finally so version 1 holds afterwards even if init throws.
			XutilsDBConfig.getInstance().xUtilsDBVersion = 1;
		}
		UnUpdateData row = new UnUpdateData();
		row.setLessonid("l101");
		row.setBatchId("b1");
		row.setLearnTime(30);
		AppContext.db.save(row);
		// Filtering on batchId only works if the upgrade added that column.
		UnUpdateData back = AppContext.db.findFirst(Selector.from(UnUpdateData.class).where("batchId", "=", "b1"));
		assertEquals(30, back.getLearnTime());
		assertEquals("l101", back.getLessonid());
	}
}
