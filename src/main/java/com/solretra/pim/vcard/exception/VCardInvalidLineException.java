/*
 * Checked vCard error for a bad line, which subclasses narrow further.
 */
package com.solretra.pim.vcard.exception;

public class VCardInvalidLineException extends VCardException {
	public VCardInvalidLineException() {
		super();
	}

	public VCardInvalidLineException(String message) {
		super(message);
	}

}
