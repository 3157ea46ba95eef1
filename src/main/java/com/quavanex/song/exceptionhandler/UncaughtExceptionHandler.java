package com.quavanex.song.exceptionhandler;

import android.util.Log;

/**
 * Logs an uncaught throwable and hands it on to the default handler that stood before it.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previousHandler;

	private UncaughtExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
	}

	/**
	 * Returns the installed handler when it is this one, so it never hands on to itself.
	 */
	public static UncaughtExceptionHandler getHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof UncaughtExceptionHandler) {
			return (UncaughtExceptionHandler) current;
		}
		return new UncaughtExceptionHandler(current);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("UncaughtException", Log.getStackTraceString(ex));
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
