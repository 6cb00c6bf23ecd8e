/*
 * Static wrappers around android.util.Log that write under a single tag, can be switched off for
 * the whole process with setEnabled, and prefix each message with the class and method that called
 * them.
 */
package com.dorrofen.sdk.minterface;

import android.util.Log;

public class SdkLogger {
	/**
	 * Static, so one switch covers every caller. Logging starts enabled.
	 */
	private static boolean enabled = true;

	public static void setEnabled(boolean enabled){
		SdkLogger.enabled = enabled;
	}
	public static void logDebug(String msg) {
		if(enabled) {
			Log.d("RatelGame", withCaller(msg));
		}
	}
	public static void logInfo(String msg) {
		if(enabled) {
			Log.i("RatelGame", withCaller(msg));
		}
	}
	public static void logError(String msg) {
		if(enabled) {
			Log.e("RatelGame", withCaller(msg));
		}
	}
	public static void logWarn(String msg) {
		if(enabled) {
			Log.w("RatelGame", withCaller(msg));
		}
	}

	// Prefixes the message with the class and method that called the logging method
	protected static String withCaller(String msg) {
		// Index 2 skips withCaller itself (0) and the logDebug, logInfo, logError or logWarn
		// method (1), landing on their caller. Calling withCaller directly would therefore report
		// the wrong frame.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
		return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
	}
}
