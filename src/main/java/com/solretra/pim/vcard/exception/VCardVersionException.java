/*
 * Checked vCard error about the version, with an optional message.
 */
package com.solretra.pim.vcard.exception;

public class VCardVersionException extends VCardException {
	public VCardVersionException() {
		super();
	}

	public VCardVersionException(String message) {
		super(message);
	}
}
