/*
 * Keeps all of MOTO882's behaviour and changes only the two-entry local calendar account it
 * returns.
 */
package com.solretra.os;

public class YYPlatform_MOTO928 extends YYPlatform_MOTO882 {

	public YYPlatform_MOTO928() {
		super();
	}
	
	@Override
	public String[] getCalendarLocalAcc() {
		return new String[] {"local@phone", "com.motorola.calendar"};
	}
}
