package com.brinovo.smartmooc.utils;

import com.brinovo.smartmooc.AppConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local store of downloaded images (document pages), one file per URL under
 * AppConst.dir_app/images, named by the SHA-1 of the URL.
 */
public class Files {

	private static File fileOf(String url) {
		return new File(AppConst.dir_app + File.separator + "images", STextUtils.SHA1(url));
	}

	/** True when the image of this URL is stored. */
	public static boolean compare(String url) {
		File f = fileOf(url);
		return f.isFile() && f.length() > 0;
	}

	public static void saveImage(String url, byte[] data) throws IOException {
		File f = fileOf(url);
		File dir = f.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static byte[] readImage(String url) throws IOException {
		FileInputStream in = new FileInputStream(fileOf(url));
		try {
			return Net.readAll(in);
		} finally {
			in.close();
		}
	}
}
