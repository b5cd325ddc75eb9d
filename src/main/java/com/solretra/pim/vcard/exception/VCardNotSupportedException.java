/*
 * Checked vCard error for unsupported content, and the parent of the nesting exception.
 */
package com.solretra.pim.vcard.exception;

public class VCardNotSupportedException extends VCardException {

	public VCardNotSupportedException() {
		super();
	}

	public VCardNotSupportedException(String message) {
		super(message);
	}
}
