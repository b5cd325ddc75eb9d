/*
 * Abstracts the storage paths, storage states and device traits that differ between handsets.
 * YYPlatformFactory picks the implementation.
 */
package com.solretra.os;

public interface IYYPlatform {

	public String getSdcardPath();
	public String getExSdcardPath();
	public String getSdcardState();
	public String getexSdcardState();
	
	public boolean haveExSdcard();

	public boolean sdcardExist();
	public boolean sdcardExExist();
	
	public boolean isMotoGroup();
	
	public boolean hasMotoExsd();
	
	public boolean isMoto2Sim();

	public String[] getCalendarLocalAcc();
}
