/*
 * A VCardBuilder that ignores everything it is given. VCardParser_V21 takes one; the parse itself
 * needs no knowledge of which phone wrote the file.
 */
package com.cyvira.pim.vcard;

import java.util.List;

public class VCardSourceDetector implements VCardBuilder {
	public void startRecord() {
	}

	public boolean endRecord() {
		return true;
	}

	public void property(String name, List<String> types, String encoding, String charset, String value) {
	}
}
