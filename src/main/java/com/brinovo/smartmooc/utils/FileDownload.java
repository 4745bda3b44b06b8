package com.brinovo.smartmooc.utils;

import com.brinovo.smartmooc.AppConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a college theme zip to AppConst.dir_app/&lt;name&gt;.zip and unpacks it into the folder
 * AppConst.dir_app/&lt;name&gt; (the theme counts as installed when that folder holds 1.jpg).
 */
public class FileDownload {

	private static final String TAG = "FileDownload";

	private static final int TIMEOUT = 20000;

	public FileDownload() {
	}

	private static File zipOf(String name) {
		return new File(AppConst.dir_app, name + ".zip");
	}

	/**
	 * Blocking download of url to AppConst.dir_app/&lt;fileName&gt;.zip. Returns true only when the
	 * server answered 200 and the whole body was written.
	 */
	public boolean download(String url, String fileName) {
		if (url == null || url.length() == 0 || fileName == null || fileName.length() == 0) {
			return false;
		}
		File target = zipOf(fileName);
		File part = new File(target.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			File dir = target.getParentFile();
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.w(TAG, "download " + url + ": HTTP " + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return (!target.exists() || target.delete()) && part.renameTo(target);
		} catch (IOException e) {
			LogUtil.e(TAG, "download " + url + " failed: " + e);
			part.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Unpacks AppConst.dir_app/&lt;name&gt;.zip into AppConst.dir_app/&lt;name&gt; and deletes the zip.
	 * Folders inside the zip are dropped: every file lands directly in the theme folder. Does
	 * nothing when the zip is missing (a failed download).
	 */
	public void unZipFile(String name) {
		File zip = zipOf(name);
		if (!zip.isFile()) {
			return;
		}
		File dir = new File(AppConst.dir_app, name);
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			try {
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					String entryName = entry.getName().replace('\\', '/');
					String base = entryName.substring(entryName.lastIndexOf('/') + 1);
					if (entry.isDirectory() || base.length() == 0 || entryName.startsWith("__MACOSX")) {
						continue;
					}
					OutputStream out = new FileOutputStream(new File(dir, base));
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
			zip.delete();
		} catch (IOException e) {
			LogUtil.e(TAG, "unzip " + zip + " failed: " + e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
