/*
 * Receives what a VCardParser reads: the start and end of each BEGIN:VCARD ... END:VCARD record and
 * every property line in between.
 */
package com.cyvira.pim.vcard;

import java.util.List;

public interface VCardBuilder {
	/** Called on BEGIN:VCARD. */
	void startRecord();

	/**
	 * Called on END:VCARD. Returns false when parsing is to stop after this record.
	 */
	boolean endRecord();

	/**
	 * One property of the current record. name is upper case without its group; types holds the
	 * bare parameters and the values of TYPE= (case kept); encoding and charset are the ENCODING
	 * and CHARSET parameters or null; value is the raw text after unfolding, in the charset the
	 * parser read with.
	 */
	void property(String name, List<String> types, String encoding, String charset, String value);
}
