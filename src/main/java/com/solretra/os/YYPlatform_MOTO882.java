/*
 * Platform whose extra card sits at a fixed sibling path of the main storage. It learns the card's
 * state by checking that path on disk, not by asking Environment. MOTO883 and MOTO928 inherit this
 * storage handling.
 */
package com.solretra.os;

import android.os.Environment;

import java.io.File;

public class YYPlatform_MOTO882 implements IYYPlatform {

	public YYPlatform_MOTO882() {
		super();
	}

	@Override
	public String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Override
	public String getExSdcardPath() {
		// Appends "-ext" to the main path, so "/sdcard" gives "/sdcard-ext".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "-ext";
	}

	@Override
	public String getSdcardState() {
		return Environment.getExternalStorageState();
	}

	@Override
	public String getexSdcardState() {
		// A path that exists but cannot be read reports MEDIA_UNMOUNTED. Only a path that both
		// exists and can be read counts as mounted.
		File extsd = new File(getExSdcardPath());
		if(extsd.exists() && extsd.canRead()) {
			return Environment.MEDIA_MOUNTED;
		} else {
			return Environment.MEDIA_UNMOUNTED;
		}
	}
	
	@Override
	public boolean haveExSdcard() {
		File extsd = new File(getExSdcardPath());
		// This checks existence only, so it can return true while getexSdcardState reports
		// unmounted.
		if(extsd.exists()) {
			return true;
		} else {
			return false;
		}
	}	

	@Override
	public boolean sdcardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public boolean sdcardExExist() {
		// Derived from getexSdcardState, so it carries the same checks for existence and
		// readability.
		return getexSdcardState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public boolean isMotoGroup() {
		return false;
	}
	
	@Override
	public boolean hasMotoExsd() {
		return true;
	}

	@Override
	public boolean isMoto2Sim() {
		return true;
	}

	@Override
	public String[] getCalendarLocalAcc() {
		// Returns two entries, and the second one is an empty string.
		return new String[] {"Local Calendar", ""};
	}
}
