/*
 * Pairs a contact id with a name in two private fields.
 */
package com.solretra.format;

public class ContactKeyWordEntity {
	private int mContactId;
	private String mName;
}
