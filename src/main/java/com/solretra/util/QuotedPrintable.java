/*
 * Converts text to and from quoted-printable escapes of the form =XY. Encoding turns each UTF-8
 * byte into an escape, while decoding turns escapes back into bytes and copies all other bytes
 * unchanged.
 */
package com.solretra.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class QuotedPrintable {
	public static final int MIN_RADIX = 2;
	public static final int MAX_RADIX = 36;
	public static final int ESCAPE_CHAR = '=';
	
	public void encodeQuotedPrintable(int ch, ByteArrayOutputStream buffer) {
		buffer.write(ESCAPE_CHAR);
		// The high nibble and then the low nibble become uppercase hex, so byte 0xC3 gives "=C3".
		char hex1 = Character.toUpperCase(forDigit((ch >> 4) & 0xF, 16));
		char hex2 = Character.toUpperCase(forDigit(ch & 0xF, 16));
		buffer.write(hex1);
		buffer.write(hex2);
	}
	
	public String encodeQuotedPrintable(String source, boolean quoted) throws Exception{
		ByteArrayInputStream s = new ByteArrayInputStream(source.getBytes("UTF-8"));
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int ch;
		
		// Every byte is escaped, even plain ASCII, so "A" becomes "=41".
		while((ch = s.read()) != -1){
			encodeQuotedPrintable(ch, buffer);
		}
		
		byte[] res =  buffer.toByteArray();
		if(quoted)
			return new String(res, "UTF-8");
		else
			return new String(res);
	}
	
	public byte[] decodeQuotedPrintable(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i];
			if (b == ESCAPE_CHAR) {
				try {
					// An escape cut short at the end of the input writes nothing, because the
					// catch below swallows the overrun. A soft line break (the escape sign before
					// LF or CR LF) stands for nothing, and an escape that is not two hex digits
					// is copied as it is.
					if (bytes[i + 1] == '\n') {
						i++;
						continue;
					}
					int u = Character.digit((char) bytes[++i], 16);
					int l = Character.digit((char) bytes[++i], 16);
					if (u >= 0 && l >= 0) {
						buffer.write((u << 4) + l);
					} else if (bytes[i - 1] != '\r' || bytes[i] != '\n') {
						buffer.write(bytes, i - 2, 3);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			} else {
				buffer.write(b);
			}
		}
		return buffer.toByteArray();
	}
	
	private char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\0';
		}
		if ((radix < MIN_RADIX) || (radix > MAX_RADIX)) {
			return '\0';
		}
		if (digit < 10) {
			return (char) ('0' + digit);
		}
		// 'W' + 10 is 'a', so digits 10 to 15 map to 'a' to 'f'.
		return (char) ('W' + digit);
	}
}
