/*
 * Static pass-throughs to android.util.Log that keep the same tag, message and optional throwable,
 * so all app logging goes through one class.
 */
package com.selritra.log;

import android.util.Log;

/**
 * The app's logging calls, passed on to android.util.Log.
 */
public class MyLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
