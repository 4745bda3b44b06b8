package com.brinovo.smartmooc.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Setup of Universal Image Loader and the display options the screens use.
 */
public class ImageLoaderPartner {

	/**
	 * Configures ImageLoader once for the application (a second init, from a new Application in
	 * the same process, replaces the first).
	 */
	public static void init(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.destroy();
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		loader.init(config);
	}

	/**
	 * Memory- and disc-cached display, showing resId while loading, for an empty URL and on
	 * failure.
	 */
	public static DisplayImageOptions getOptions(int resId) {
		return new DisplayImageOptions.Builder()
				.showStubImage(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}
}
