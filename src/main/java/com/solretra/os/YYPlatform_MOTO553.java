/*
 * Platform in which every extra-card query defers to the matching main-card query. It reports no
 * extra card but does report the two-SIM trait.
 */
package com.solretra.os;

import android.os.Environment;

public class YYPlatform_MOTO553 implements IYYPlatform {

	public YYPlatform_MOTO553() {
		super();
	}
	
	@Override
	public boolean hasMotoExsd() {
		return false;
	}
	
	@Override
	public String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Override
	public String getExSdcardPath() {
		// Delegates to getSdcardPath, so changing that method also changes this one. The same
		// holds for getexSdcardState and sdcardExExist.
		return getSdcardPath();
	}

	@Override
	public String getSdcardState() {
		return Environment.getExternalStorageState();
	}

	@Override
	public String getexSdcardState() {
		return getSdcardState();
	}
	
	@Override
	public boolean haveExSdcard() {
		return false;
	}	

	@Override
	public boolean sdcardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	@Override
	public boolean sdcardExExist() {
		return sdcardExist();
	}
	
	@Override
	public boolean isMotoGroup() {
		return false;
	}

	@Override
	public String[] getCalendarLocalAcc() {
		return null;
	}

	@Override
	public boolean isMoto2Sim() {
		// Unlike the default platform, this reports true.
		return true;
	}

}
