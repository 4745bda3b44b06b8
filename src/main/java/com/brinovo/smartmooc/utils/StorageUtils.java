package com.brinovo.smartmooc.utils;

import android.os.Environment;

import com.brinovo.smartmooc.AppConst;

import java.io.File;
import java.io.IOException;

/**
 * External storage checks and the app folder.
 */
public class StorageUtils {

	/** True when external storage is mounted (readable). */
	public static boolean isSDCardPresent() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** True when external storage is mounted writable. */
	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Creates AppConst.dir_app if it is missing. */
	public static void mkdir() throws IOException {
		File dir = new File(AppConst.dir_app);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
	}
}
