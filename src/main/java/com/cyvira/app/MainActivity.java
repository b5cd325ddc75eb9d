/*
 * Starts the main screen after the splash and shows four bottom tabs (three when there is no
 * network), each an instance of YyTabPage picked by its "tabid" extra. A click on the tab at
 * position 2 is held back until the user logs in, and onActivityResult then opens that tab. While
 * the activity is visible it sets YYApplication.ISSHOWING. On resume it sends device statistics,
 * at most once per 30 minutes and only after a device id is stored. On destroy it records a stat
 * and uploads pending stats on a background thread.
 */
package com.cyvira.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.cyvira.db.object.StatHelper;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.tabs.BottomTabActivity;
import com.cyvira.tabs.BottomTabHost;
import com.cyvira.tabs.views.User_Login;
import com.cyvira.tabs.views.YyTabPage;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;

import java.net.URLEncoder;

public class MainActivity extends BottomTabActivity  implements InetCallback
{

    public static final String	 			TAG 		 = "MainActivity";
    private BottomTabHost 					tabHost;
      
    /**
     * Public flag that is true from onCreate until onDestroy of this activity.
     */
    public static boolean HAVEUPDATE = false;

	/**
	 * The back key sends the whole task to the background instead of finishing, so the tab
	 * activities stay alive for the next launch. moveTaskToBack(false) takes effect only when this
	 * activity is the task root. The call is made twice and only the second result is logged. Back
	 * returns false and every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("yy","tab page on back key...");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Log.i("yy", "moveTaskToBack2");
            MainActivity.this.moveTaskToBack(false);
            boolean ret = MainActivity.this.moveTaskToBack(false);
            Log.i("yy","moveTaskToBack2 is " + ret);
        }
        else
            return super.onKeyDown(keyCode, event);
        return false;
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
        // Passes the change to the activity of the selected tab, as returned by
        // getCurrentActivity(), since tab content activities do not get it on their own.
        Activity activity = getCurrentActivity();
        activity.onConfigurationChanged(newConfig);
    }
    
	protected void onResume() {
		// Set here and cleared in onStop, so the flag tracks whether this screen is on display.
		YYApplication.ISSHOWING = true;
		long now = System.currentTimeMillis();
		long lastStatTime = SettingHelper.getStatTime(this);
		// report statistics at most once every 30 minutes
		if(now - lastStatTime > 1800000 && SettingHelper.getDevId(this) != null)
		{
			// The timestamp is saved before the request starts, so a failed send is not retried
			// until the next 30-minute window.
			SettingHelper.setStatTime(this, now);
			sendStat();
		}
		super.onResume();
	}
	
	private void sendStat()
	{
		// Builds a GET query from URL-encoded parameters, where a null device id, IMSI or IMEI
		// becomes an empty string. It runs on a low-priority thread, and the response reaches
		// netCallback, which ignores it.
		HttpOp hop = new HttpOp();
		hop.Init(HttpOp.OP_GET, 1, this);
		TelephonyManager mt=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String uri = HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.STAT);
		uri += "?";
		uri += "devid=" + URLEncoder.encode(SettingHelper.getDevId(this) == null ? "" : SettingHelper.getDevId(this));
		uri += "&version=" + URLEncoder.encode(YyPlatform.getMyVersionName(this));
		uri += "&imsi=" + URLEncoder.encode(mt.getSubscriberId() == null ? "" : mt.getSubscriberId());
		uri += "&imei=" + URLEncoder.encode(mt.getDeviceId() == null ? "" : mt.getDeviceId());
		uri += "&model=" + URLEncoder.encode(android.os.Build.MODEL);
		hop.setUri(uri);
		Thread thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}
	
	protected void onStop() {
		YYApplication.ISSHOWING = false;
		super.onStop();
	}

	public void onCreate(Bundle savedInstanceState) {
		HAVEUPDATE = true;
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notification id 18, the same id YYAutoBackup cancels, so the notification goes
		// away once the main screen opens.
		nm.cancel(YYService.NOTIFICATION_ID);
        super.onCreate(savedInstanceState);
        Resources r = getResources();
        tabHost = getTabHost();
        BottomTabHost.TabSpec ts;
        // Tab positions follow the order of addTab, not the tabid extra: general (0), setting (2),
        // then account (1) only when there is a network, then more (3). With a network the
        // positions are 0 to 3, and without one the "more" tab moves to position 2.
        ts = tabHost.newTabSpec("tab_general");
        ts.setIndicator(getString(R.string.tab_general),r.getDrawable(R.drawable.general));
        ts.setContent( new Intent(this, YyTabPage.class).putExtra("tabid", 0));
        tabHost.addTab(ts);
        
        ts = tabHost.newTabSpec("tab_setting");
        ts.setIndicator(getString(R.string.tab_setting),r.getDrawable(R.drawable.setting));
        ts.setContent( new Intent(this, YyTabPage.class).putExtra("tabid", 2));
        tabHost.addTab(ts);
        
        if(YyPlatform.hasNet(this))
        {
	        ts = tabHost.newTabSpec("tab_account");
	        ts.setIndicator(getString(R.string.tab_account),r.getDrawable(R.drawable.account));
	        ts.setContent( new Intent(this, YyTabPage.class).putExtra("tabid", 1));
	        tabHost.addTab(ts);
        }

        ts = tabHost.newTabSpec("tab_more");
        ts.setIndicator(getString(R.string.tab_more),r.getDrawable(R.drawable.more));
        ts.setContent( new Intent(this,YyTabPage.class).putExtra("tabid", 3));
        tabHost.addTab(ts);
        tabHost.setOntabClickListener(new BottomTabHost.OnTabClickListener()
        {
			public boolean onTabClickListener(int index) 
			{
				boolean ret = true;
				// index is a tab position. Returning false stops the switch while User_Login runs
				// under request code 1. The check happens only when no user is logged in and the
				// network is up, so with no network the tab opens right away.
				if(index == 2 )
				{
					// the tab at index 2 requires a logged-in user when the network is available
					if(!((YYApplication)getApplication()).getUser_2().isLogin() && YyPlatform.hasNet(MainActivity.this))
					{
						startActivityForResult(new Intent(MainActivity.this,User_Login.class), 1);
						ret = false;
					}
				}
				return ret;
			}
		});
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Completes the held-back tab click: a successful login from request code 1 selects
		// position 2, and any other result leaves the current tab.
		if(requestCode == 1)
		{
			if(resultCode == RESULT_OK)
			{
				tabHost.setCurrentTab(2);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		HAVEUPDATE = false;
		// The stat is added before the upload thread starts so it goes out in the same batch. The
		// upload runs off the UI thread and holds the application object, not this activity.
		StatHelper.addStat("0-2", this);
		new Thread()
		{
			public void run() 
			{
				StatHelper.upLoadStat((YYApplication)getApplication());
			}
		}.start();
		super.onDestroy();
	}

	/**
	 * Both callbacks exist for the InetCallback interface, and the responses to sendStat are
	 * dropped.
	 */
	public void netCallback(int requestId, Bundle ret_data) {
	}

	public void netFileProg(int requestId, int total_size, int dealt_size) {
	}
}
