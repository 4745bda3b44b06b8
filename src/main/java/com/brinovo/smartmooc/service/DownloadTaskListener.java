/*
 * Callbacks for each stage of a download, each receiving the DStatus model; the error callback
 * also carries the Throwable.
 */
package com.brinovo.smartmooc.service;

import com.brinovo.smartmooc.entity.DStatus;

public interface DownloadTaskListener {
	/** 开始下载 */
	void preDownload(DStatus model);

	/** 下载中 */
	void updateProcess(DStatus model);

	/** 下载完毕 */
	void finishDownload(DStatus model);

	/** 下载出错 */
	void errorDownload(DStatus model, Throwable error);
}
