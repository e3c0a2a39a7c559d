/*
 * Logs through android.util.Log, or through a LogListener when one is installed, tagging each
 * message with the calling class's simple name, method and line taken from the current stack
 * trace. setLogEnabled switches every level flag together, while only the error and info levels
 * have logging methods here.
 */
package com.zenmemex.travel.android.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

	public static String tagPrefix = "";
	
	public static boolean enabled = true;

	/**
	 * "|| true" makes every level flag start true whatever enabled holds; only setLogEnabled
	 * changes them.
	 */
	public static boolean errorEnabled = enabled || true;

	public static boolean infoEnabled = enabled || true;

	public static boolean debugEnabled = enabled || true;

	public static boolean warnEnabled = enabled || true;

	public static boolean verboseEnabled = enabled || true;

	public static LogListener logListener;

	public static interface LogListener {

		void onError(String tag, String msg);

		void onInfo(String tag, String msg);
	}

	public static void setLogEnabled(boolean flag) {
		enabled = flag;
		errorEnabled = flag;
		infoEnabled = flag;
		debugEnabled = flag;
		warnEnabled = flag;
		verboseEnabled = flag;

	}

	private static String buildTag(StackTraceElement caller) {
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf(".") + 1);
		String tag = String.format("%s.%s(L:%d)", className,
				caller.getMethodName(), caller.getLineNumber());
		if(!TextUtils.isEmpty(tagPrefix)) {
			tag = tagPrefix+":"+tag;
		}
		return tag;
	}

	/**
	 * Index 4 lands on the caller only when reached from logInfo or logError; called from anywhere
	 * else it returns a different frame.
	 */
	public static StackTraceElement getCallerElement() {
		// getThreadStack, getCallerElement, logInfo/logError, caller
		return Thread.currentThread().getStackTrace()[4];
	}

	public static void logError(String msg) {
		if (!errorEnabled)
			return;
		String tag = buildTag(getCallerElement());
		// A listener replaces logcat output rather than adding to it.
		if (logListener != null) {
			logListener.onError(tag, msg);
		} else
			Log.e(tag,msg);
	}

	public static void logInfo(String msg) {
		if (!infoEnabled)
			return;
		String tag = buildTag(getCallerElement());
		if (logListener != null) {
			logListener.onInfo(tag, msg);
		} else
			Log.i(tag, msg);
	}
}
