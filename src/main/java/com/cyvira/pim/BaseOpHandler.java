/*
 * Abstract Android Handler base for PIM operations: subclasses implement the progress, success,
 * stop and error callbacks, and all share a stop flag that cancel sets, reset clears and the
 * running work polls through isStop.
 */
package com.cyvira.pim;

import android.os.Bundle;
import android.os.Handler;

public abstract class BaseOpHandler extends Handler
{
	private boolean isStop = false;
	
	/**
	 * Reasons passed to onError.
	 */
	public static enum ERROR_TYPE
	{
		BACKUPDIR_NOT_EXIST,
		SDCARD_NOT_FOULD,		//No SDCard
		FILE_WRITE_ERROR,			//Something is wrong with the file
		PARSE_ERROR,				//the file has something wrong
		PWD_ERR,					//password error
		HAVE_PWD,					//already have a password
		FILE_NOT_FOUND,				//file not found
		NOTHING_TODO,				//there is nothing left over 	
		NOT_HAS_CALENDAR,			//not have calendar
		SDCARD_NO_SPACE,
		NO_CALENDAR
	}

	
	public abstract void onProgress(int current, int total, int type);
	public abstract void onSucceed(Bundle data);
	public abstract void onStop();
	public abstract void onError(ERROR_TYPE eType);

	public boolean isStop()
	{
		return isStop;
	}
	
	public void cancel()
	{
		isStop = true;
	}
	
	public void reset()
	{
		isStop = false;
	}
}
