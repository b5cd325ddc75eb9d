/*
 * The app's log calls: each one passes to android.util.Log, or for p to standard output, while
 * the switch ON is set, and does nothing once it is cleared.
 */
package com.cyvira.utils;

public class Log {

	/**
	 * Turns all output of this class on or off.
	 */
	public static boolean ON = true;

	public static void v(String tag, String msg) {
		if (ON)
			android.util.Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (ON)
			android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (ON)
			android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (ON)
			android.util.Log.e(tag, msg);
	}

	public static void p(String msg) {
		if (ON)
			System.out.println(msg);
	}
}
