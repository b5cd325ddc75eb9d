/*
 * Invalid-line error for comment lines, caught by any VCardInvalidLineException handler.
 */
package com.solretra.pim.vcard.exception;

public class VCardInvalidCommentLineException extends
		VCardInvalidLineException {
	public VCardInvalidCommentLineException() {
		super();
	}

	public VCardInvalidCommentLineException(String message) {
		super(message);
	}

}
