package com.galtarix.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared pool for network work off the UI thread. */
public class ThreadPoolWrap {

	private static ThreadPoolWrap sInstance;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized ThreadPoolWrap getInstance() {
		if (sInstance == null) {
			sInstance = new ThreadPoolWrap();
		}
		return sInstance;
	}

	public void executeTask(Runnable task) {
		mExecutor.execute(task);
	}
}
