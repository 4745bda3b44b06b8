package com.brinovo.smartmooc;

import android.os.Environment;

/**
 * App-wide constants.
 */
public class AppConst {

	/**
	 * Root folder of the app's files on external storage: theme folders (dir_app/&lt;theme&gt;/1.jpg),
	 * downloaded office files, the player's per-user cache and offline downloads. Created by
	 * StorageUtils.mkdir().
	 */
	public static final String dir_app = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartMooc";

	/**
	 * Broadcast action NoteFragment listens to when a note was changed.
	 */
	public static final String broadNoteModifyAction = "com.brinovo.smartmooc.fragment.NoteFragment.modify";
}
