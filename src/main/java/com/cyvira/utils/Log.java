/*
 * The app's log calls: each one passes to android.util.Log, or for p to standard output.
 */
package com.cyvira.utils;

public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void p(String msg) {
		System.out.println(msg);
	}
}
