/*
 * Writes debug messages under a single tag, but only while the public isDebug flag, which starts
 * false, is switched on.
 */
package com.lordebex.utils;

import android.util.Log;

/**
 * 调试日志，isDebug为true时才输出
 */
public class Debug {

	private static final String TAG = "Daoba";

	public static boolean isDebug = false;

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}
}
