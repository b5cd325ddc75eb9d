/*
 * Keeps state for the whole process: screen and contact flags, one lazily built user, a temporary
 * number, and countdown timers stored by key in timemap. A timer runs only while its key is in the
 * map.
 */
package com.cyvira.app;

import android.app.Application;
import android.content.Intent;

import com.cyvira.app.user.YYUser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YYApplication extends Application {
	public static boolean ISSHOWING = false;//界面是否被显示。
	public static boolean HAS_CONTACT_CHANGE = false;//联系人是否在别的界面被修改。
	YYUser user = null;
	Map<String, Runnable> timemap;
	String numberTmp = null;
	/**
	 * Builds a YYUser on first call and after logout, which sets user to null. The synchronized
	 * methods stop two threads from creating two users.
	 */
	public synchronized YYUser getUser_2() {
		if (user == null)
			user = new YYUser();
		return user;
	}

	public synchronized void logout() {
		user = null;
	}

	@Override
	public void onCreate() {
		timemap = new ConcurrentHashMap<String, Runnable>();
	}
	
	
	// counts down from 90, broadcasting the remaining count after each sleep; stopTimer() aborts it
	public void startTimer(final String key,final int time)
	{
		// Only the key "sendkey" is accepted, and a call is ignored while that key is already
		// running. time is the sleep per step in milliseconds, so 1000 gives about 90 s. A stop is
		// noticed only at the next step, and it sends data 0. A run that finishes removes the key,
		// so timeIsStart returns false again.
		if(timemap.get(key) == null && key.equals("sendkey"))
		{
			timemap.put(key, 
			new Runnable() {
				public void run() {
					for (int i = 90; i > 0; i--)
					{
						// a timer started again since then holds the key and counts on its own
						if(timemap.get(key) != this)
						{
							if(timemap.get(key) == null)
								sendBroadcast(new Intent("com.solretra.timer").putExtra("data",0));
							return ;
						}
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sendBroadcast(new Intent("com.solretra.timer").putExtra("data",i));
					}
					if(timemap.get(key) == this)
						timemap.remove(key);
				}
			});
			Thread t = new Thread(timemap.get(key));
			t.setPriority(Thread.MAX_PRIORITY);
			t.start();
		}
	}
	
	public boolean timeIsStart(String key)
	{
		return timemap.get(key) != null;
	}
	
	public void stopTimer(String key)
	{
		timemap.remove(key);
	}
	
	public void setNumberTmp(String number)
	{
		numberTmp = number;
	}
	
	public String getNumberTmp()
	{
		return numberTmp;
	}
}
