/*
 * Writes debug log lines only in debug builds and drops them in release builds.
 */
package com.dobao.utils;

import android.util.Log;

import com.selvevan.tipsgaine.BuildConfig;

public class DBLog {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
