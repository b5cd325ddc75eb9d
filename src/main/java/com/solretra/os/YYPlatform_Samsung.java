/*
 * Platform that reads the extra card's path and state from getExternalStorageDirectorySd and
 * getExternalStorageStateSd. These are not in the public Android SDK, so they are looked up on
 * the device's Environment; where it lacks them the main storage stands in, as in
 * YYPlatform_Generally.
 */
package com.solretra.os;

import android.os.Environment;

import java.io.File;

public class YYPlatform_Samsung implements IYYPlatform {

	public YYPlatform_Samsung() {
		super();
	}

	// Calls the vendor's static Environment method, or gives fallback when there is none.
	private static Object vendorEnvironment(String method, Object fallback) {
		try {
			return Environment.class.getMethod(method).invoke(null);
		} catch (Exception e) {
			return fallback;
		}
	}

	@Override
	public String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Override
	public String getExSdcardPath() {
		return ((File) vendorEnvironment("getExternalStorageDirectorySd",
				Environment.getExternalStorageDirectory())).getAbsolutePath();
	}

	@Override
	public String getSdcardState() {
		return Environment.getExternalStorageState();
	}

	@Override
	public String getexSdcardState() {
		return (String) vendorEnvironment("getExternalStorageStateSd",
				Environment.getExternalStorageState());
	}
	
	@Override
	public boolean haveExSdcard() {
		// True only when the extra path is non-null, non-empty and different from the main path.
		// For example, if both are "/sdcard", the result is false. getExSdcardPath is called up to
		// three times.
		if(getExSdcardPath() != null && !getExSdcardPath().equals("") && !getExSdcardPath().equals(getSdcardPath())){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean sdcardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	@Override
	public boolean sdcardExExist() {
		return getexSdcardState().equals(Environment.MEDIA_MOUNTED);
	}
	
	@Override
	public boolean isMotoGroup() {
		return false;
	}
	
	@Override
	public boolean hasMotoExsd() {
		return false;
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
