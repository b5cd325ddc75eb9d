/*
 * Base64 for bookmark fields and the password sent to the server: text is encoded from its UTF-8
 * bytes to one line without breaks, and decoding returns the bytes.
 */
package com.solretra.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

	/**
	 * A null text (a bookmark without a title) encodes to "", which a bookmark file reads back as
	 * no value.
	 */
	public static String encode(String s) {
		if (s == null)
			return "";
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Characters outside the Base64 alphabet, such as a trailing line break, are skipped.
	 */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
