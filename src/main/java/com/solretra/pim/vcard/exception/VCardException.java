/*
 * Root checked exception for vCard errors, optionally carrying a message.
 */
package com.solretra.pim.vcard.exception;

public class VCardException extends Exception {
	public VCardException(){}
	public VCardException(String message){
		super(message);
	}
}
