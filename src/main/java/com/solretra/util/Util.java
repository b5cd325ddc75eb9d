/*
 * Helpers of the app and account screens: a file-safe version name, the mobile number check of
 * registration and phone binding, and an icon cache by package name for the app lists.
 */
package com.solretra.util;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class Util {
	private static final Map<String, Drawable> icons = new HashMap<String, Drawable>();

	/**
	 * Replaces each character that a file name can't hold (path separators, wildcards, quotes,
	 * control characters and blanks) with "_", so "1.0 beta/2" gives "1.0_beta_2".
	 */
	public static String stringFilter(String str) {
		if (str == null)
			return null;
		return str.replaceAll("[\\\\/:*?\"<>|\\s\\p{Cntrl}]", "_");
	}

	/**
	 * A mobile number: 11 digits beginning with 1.
	 */
	public static boolean isGoodNumber(String number) {
		return number != null && number.matches("1\\d{10}");
	}

	public static synchronized Drawable getIconDrawable(String pkg) {
		return icons.get(pkg);
	}

	public static synchronized void setIconDrawable(String pkg, Drawable icon) {
		icons.put(pkg, icon);
	}
}
