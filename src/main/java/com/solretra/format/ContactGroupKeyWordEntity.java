/*
 * Pairs a group id with a name in two private fields.
 */
package com.solretra.format;

public class ContactGroupKeyWordEntity {
	private int mGroupId;
	private String mName;
}
