package com.brinovo.smartmooc.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs fire-and-forget jobs on a shared pool of background threads.
 */
public class ThreadManager {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void start(Runnable runnable) {
		POOL.execute(runnable);
	}
}
