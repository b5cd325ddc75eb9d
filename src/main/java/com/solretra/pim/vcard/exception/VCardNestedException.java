/*
 * Not-supported vCard error for nesting, so not-supported handlers also catch it.
 */
package com.solretra.pim.vcard.exception;

public class VCardNestedException  extends VCardNotSupportedException {

	public VCardNestedException() {
		super();
	}

	public VCardNestedException(String message) {
		super(message);
	}
}
