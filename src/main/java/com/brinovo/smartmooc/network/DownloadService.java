/*
 * Declares a download manager that tracks downloads by URL, reporting progress through the
 * download library's IProgressListener and describing each file with its DownloadFile and
 * ParamsWrapper types. Callers can start downloads at once, park them in a waiting queue, query
 * progress, or stop, cancel and drop them, all by URL.
 */
package com.brinovo.smartmooc.network;

import com.kugou.download.DownloadFile;
import com.kugou.download.IProgressListener;
import com.kugou.download.manager.ParamsWrapper;

public interface DownloadService {
	/**
	 * Sets one listener for all downloads, alongside the per-download listeners attached with
	 * addListener and removeListener.
	 */
	void setGolbalListener(IProgressListener listener);

	boolean isDownloading(String url);

	int getProgress(String url);

	void cancelDownload(DownloadFile dFile, boolean isSave);

	void addListener(IProgressListener downListener);

	void removeListener(IProgressListener downListener);

	void stopDownload(String url);

	DownloadFile getDownloadFile(String url);

	/**
	 * Each following overload adds parameters (notification id, file name, size, md5); the last
	 * one takes them bundled in a ParamsWrapper.
	 */
	boolean download(String url, String savePath, IProgressListener downListener);

	boolean download(String url, String savePath, int notifyId,
			IProgressListener downListener);

	boolean download(String url, String savePath, String fileName, int notifyId,
			IProgressListener downListener);

	boolean download(String url, String savePath, String fileName,
			long fileSize, int notifyId, IProgressListener downListener);

	boolean download(String url, String savePath, String fileName, String md5,
			long fileSize, int notifyId, IProgressListener downListener);

	boolean download(ParamsWrapper paramsMapper, IProgressListener downListener);

	/**
	 * The waiting queue is queried and emptied separately from the downloading set handled by
	 * removeFromDownloadingSet.
	 */
	boolean addToWaittingQueue(ParamsWrapper paramsMapper, IProgressListener downListener);

	void removeFromWaittingQueue(String url);
	
	boolean isInWaittingQueue(String url);
	
	void removeFromDownloadingSet(String url);
	
}
