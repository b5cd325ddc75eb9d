/*
 * Runs a background service that watches the contacts provider and, once edits settle, posts a
 * status-bar notification that opens the app. ContactObserver stamps changeTime on each qualifying
 * change. The minute-tick TickReceiver polls that stamp and calls checkContacts after five quiet
 * minutes. A call-state listener sets nochange when a call ends, which makes the observer skip one
 * change. onCreate stops the service when YyPlatform.hasNet is false, before anything is
 * registered.
 */
package com.cyvira.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.pim.BaseOperate;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;

public class YYService extends Service 
{	 
	 @Override
	public IBinder onBind(Intent intent) {
			return null;
		}
	 private Notification myNoti = null;
	 
	 public static final int NOTIFICATION_ID=18;
	 private NotificationManager manager = null;
	 TelephonyManager mTelManager;
	 PhoneStateListener ml_PhoneStateListener;
	 /**
	  * Starts at 0, the value of TelephonyManager.CALL_STATE_IDLE, so the IDLE report delivered on
	  * registration leaves nochange false; only an IDLE that follows RINGING or OFFHOOK sets it.
	  */
	 int telStat=0;
	 /**
	  * Shared between the phone listener, which sets it, and ContactObserver, which clears it
	  * after skipping one change.
	  */
	 boolean nochange=false;
	 BaseOperate cbo;
	 ContactObserver contactObserver;
	 HttpOp htp;
	 TickReceiver tickReceiver;
	  
	 @Override
	public void onCreate() 
	{
		super.onCreate();
		// Returning here leaves tickReceiver and contactObserver null, which is why onDestroy
		// checks contactObserver before unregistering.
		if(!YyPlatform.hasNet(this)){
			this.stopSelf();
			return;
		}
		
		IntentFilter filter=new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		tickReceiver=new TickReceiver();
		registerReceiver(tickReceiver,filter);
		
		Log.i("yy", "oncreate");
		contactObserver=new ContactObserver(new Handler());
		manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		if(YyPlatform.canKeepService(YYService.this))
		{
			// With notifyForDescendants set to true, changes to any URI under RawContacts also
			// reach the observer.
			this.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactObserver);
		}
		
		 mTelManager=(TelephonyManager)this.
	            getSystemService(Service.TELEPHONY_SERVICE);
		 ml_PhoneStateListener=new PhoneStateListener(){
				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					switch(state){
						case TelephonyManager.CALL_STATE_IDLE:
								// a call just ended: ignore the next contact change
								if(telStat != TelephonyManager.CALL_STATE_IDLE){
									telStat=TelephonyManager.CALL_STATE_IDLE;
									nochange=true;
								}
						break;
						case TelephonyManager.CALL_STATE_OFFHOOK:
								telStat=TelephonyManager.CALL_STATE_OFFHOOK;
						break;
						case TelephonyManager.CALL_STATE_RINGING:
								telStat=TelephonyManager.CALL_STATE_RINGING;
						break;
						default:
						break;
					}
					super.onCallStateChanged(state, incomingNumber);
				}
				
			};
			
		 BaseOperate.initContactMd5(this);
		mTelManager.listen(ml_PhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	


	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
	} 


	private void notifyContactsChange(int changeCount)
	{
			if(!YYApplication.ISSHOWING)
			{
				String noticeText;
				// -1 selects solretra_toast; any other value, including the 0 that checkContacts
				// passes, selects solretra_toast2.
				if(changeCount==-1)
				{
					noticeText=this.getText(R.string.solretra_toast).toString();
					
				}else
				{
					noticeText=this.getText(R.string.solretra_toast2).toString();
				}
				
				Intent notifyIntent=new Intent();
				
				// Tapping the notification targets SplashActivity by explicit class name, and
				// these flags let it bring the existing task forward the way a launcher tap would.
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				notifyIntent.setAction(Intent.ACTION_MAIN);
				notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notifyIntent.setClassName("com.solretra","com.cyvira.app.SplashActivity");
				PendingIntent appIntent=PendingIntent.getActivity(this, 0, notifyIntent, 0);
				
				
				this.myNoti = new Notification.Builder(this).setSmallIcon(R.drawable.icon)
						.setTicker(noticeText).setContentTitle(getString(R.string.app_name))
						.setContentText(noticeText).setContentIntent(appIntent).build();
				// Auto-cancel removes the notification when it is tapped, and reusing
				// NOTIFICATION_ID replaces an earlier notice instead of stacking another.
				myNoti.flags|=Notification.FLAG_AUTO_CANCEL;
				
				manager.notify(NOTIFICATION_ID, myNoti);
			}
	}
	


	private boolean checkContacts()
	{
		if (BaseOperate.contactIsChange(YYService.this))
		{
			notifyContactsChange(0);
		}
		// Always returns false; only the notification side effect matters to the caller.
		return false;
	}



	@Override
	public void onDestroy() {
		// Mirrors onCreate: the observer was registered only when canKeepService held, and
		// contactObserver stays null if onCreate stopped early.
		if(YyPlatform.canKeepService(this) && contactObserver!=null)
		{
			this.getContentResolver().unregisterContentObserver(contactObserver);
		}
		if (tickReceiver != null) {
			unregisterReceiver(tickReceiver);
			mTelManager.listen(ml_PhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}
	

	

	class ContactObserver extends android.database.ContentObserver {
		public ContactObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
				if(nochange)
				{
					// Consuming the flag means only the first change after a call is skipped.
					nochange=!nochange;
				}else
				{
					if(YyPlatform.canKeepService(YYService.this))
					{
						// ALARM_OFF disables tracking. Otherwise changeTime is overwritten on
						// every change, so a burst of edits pushes the check back until five
						// minutes after the last one.
						if((SettingHelper.getAlarmType(YYService.this)!=SettingHelper.ALARM_OFF))
						{
							changeTime=System.currentTimeMillis();
							super.onChange(selfChange);
						}
						
					}
				}
		}
	}

	/**
	 * Zero means no change is pending; ContactObserver sets it and TickReceiver clears it after a
	 * check.
	 */
	long changeTime=0L;
	public class TickReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_TIME_TICK))
			{
				// Ticks come once a minute. A tick landing exactly 300000 ms after the change
				// fails the strict comparison, so the check can take up to about six minutes.
				if(changeTime!=0L)
				{
					// check contacts once five minutes have passed since the last change
					if(System.currentTimeMillis() - changeTime >1000*60*5)
					{
						checkContacts();
						changeTime=0;
						// Set whether or not checkContacts found a difference.
						YYApplication.HAS_CONTACT_CHANGE=true;
					}
				}
			}
		}
		
		}
}
