/*
 * Receives an operation's result code with its data bundle, plus file progress counts.
 */
package com.cyvira.httpfrmwrk;

import android.os.Bundle;

public interface InetCallback 
{
	public void netCallback(int ret, Bundle data);
	public void netFileProg(int requestId, int total, int curr);
}
