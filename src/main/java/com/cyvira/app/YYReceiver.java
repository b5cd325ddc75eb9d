/*
 * Handles system broadcasts. After boot it starts YYService under the same conditions
 * SplashActivity uses. On a package being added or removed it posts the full list of installed
 * non-system package names, not only the changed one, to the APKINFORMATION URL on a low-priority
 * thread.
 */
package com.cyvira.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class YYReceiver extends BroadcastReceiver
{
	HttpOp hop;
	Thread thd;
	private List<NameValuePair> nvp=null;
	public void onReceive(Context context, Intent intent) 
	{
		// The boot case needs three things: the platform allows a service, the action is
		// BOOT_COMPLETED and the alarm type setting is ALARM_ON.
		if(YyPlatform.canKeepService(context) && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) 
			 && SettingHelper.getAlarmType(context) ==  SettingHelper.ALARM_ON)
				context.startService(new Intent("com.cyvira.app.YYService"));
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED))
		{
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			List<String> packageNames = new ArrayList<String>();
	        for(int i = 0; i < packages.size(); i++)
	        {
	            PackageInfo packageInfo = packages.get(i);
	            // only packages that are not system apps
	            if((packageInfo.applicationInfo.flags &ApplicationInfo.FLAG_SYSTEM) == 0)
	            {
	            		packageNames.add(packageInfo.packageName);
	            }
	        }
			if(packageNames.size() > 0)
				pushApkName(context,packageNames);
		}
	}
	
	
	void pushApkName(Context context,List<String> packageNames)
	{
		hop = new HttpOp();
		// A null callback is passed because a receiver has no activity to take the response.
		hop.Init(HttpOp.OP_POST, 3, null);
		hop.setUri(HttpMng.getUrl(context, HttpMng.REQUEST_TYPE.APKINFORMATION));
	    nvp=new ArrayList<NameValuePair>(5);
	    Map<String, Object> m = new HashMap<String, Object>();
		// Uses "1" as the device id when none is stored or it is empty. The body becomes
		// command={"devid":"1","softlist":["a.b","c.d"]} for two packages.
		m.put("devid", SettingHelper.getDevId(context) == null || SettingHelper.getDevId(context).equals("") ? "1" : SettingHelper.getDevId(context));
		JSONArray ja = new JSONArray(packageNames);
		m.put("softlist", ja);
		JSONObject jsonObj = new JSONObject(m);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}
}
