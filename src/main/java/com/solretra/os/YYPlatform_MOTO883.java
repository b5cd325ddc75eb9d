/*
 * Keeps MOTO882's storage handling, but reports the Motorola group trait, no two-SIM trait and no
 * local calendar account.
 */
package com.solretra.os;

public class YYPlatform_MOTO883 extends YYPlatform_MOTO882 {

	public YYPlatform_MOTO883() {
		super();
	}

	@Override
	public boolean isMotoGroup() {
		return true;
	}
	
	@Override
	public boolean isMoto2Sim() {
		return false;
	}
	
	@Override
	public String[] getCalendarLocalAcc() {
		return null;
	}
}
