/*
 * Default platform that treats the one external storage directory as both the main card and the
 * extra card. It reports no extra card, no Motorola traits and no local calendar account.
 */
package com.solretra.os;

import android.os.Environment;

public class YYPlatform_Generally implements IYYPlatform {
	
	
	public YYPlatform_Generally() {
		super();
	}
	
	@Override
	public String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	@Override
	public String getExSdcardPath() {
		// Returns the same path as getSdcardPath, so writing to the "extra" card writes to the
		// main storage.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Override
	public String getSdcardState() {
		return Environment.getExternalStorageState();
	}

	@Override
	public String getexSdcardState() {
		return Environment.getExternalStorageState();
	}
	
	@Override
	public boolean haveExSdcard() {
		return false;
	}
	
	@Override
	public boolean sdcardExist() {
		// True only for MEDIA_MOUNTED, so storage that is mounted read-only counts as absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	@Override
	public boolean sdcardExExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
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
		// Returns null, so callers must handle having no local calendar account.
		return null;
	}
}
