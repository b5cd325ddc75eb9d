/*
 * Small general helpers for the data layer.
 */
package com.cyvira.utils;

public class SolreTraGF {

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
