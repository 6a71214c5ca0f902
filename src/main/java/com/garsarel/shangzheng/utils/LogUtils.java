/*
 * Forwards debug and error messages to Log only when BuildConfig.DEBUG is set, so release builds
 * log nothing through it.
 */
package com.garsarel.shangzheng.utils;

import android.util.Log;

import com.garsarel.shangzheng.BuildConfig;

/**
 * Logs only in a debug build.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
