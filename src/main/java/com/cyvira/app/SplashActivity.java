package com.cyvira.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvira.db.object.StatHelper;
import com.cyvira.httpfrmwrk.HttpCallbackBase;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements InetCallback
{
    public static final String	 TAG  = "SplashActivity";
    /**
     * Message codes for the delay thread. asyncHandler acts only on MSG_ENTER_UI and drops every
     * other code, including MSG_INIT_FAILED.
     */
    private static final int MSG_INIT_FAILED = 0;
    private static final int MSG_INIT_PREF = 1;
    private static final int MSG_INIT_NET = 2;
    private static final int MSG_ENTER_UI = 3;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DISCLAIMER = 1;
    private static final int USEREXPLAIN = 0;
    
    HttpOp hop;
    Thread thd;
    private List<NameValuePair> nvp=null;
    
    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    		super.onCreate(savedInstanceState);
		// getCategories() returns null for an intent without categories, so the null check keeps
		// fromLauncher false in that case.
		Set<String> categories = getIntent().getCategories();
		boolean fromLauncher = false;
		if (categories != null) 
		{
			for (Iterator<String> i = categories.iterator(); i.hasNext();) 
			{
				String category = i.next();
				if (category.equals(Intent.CATEGORY_LAUNCHER)) 
				{
					fromLauncher = true;
					break;
				}
			}
		}
		// not started from the launcher: relaunch through the launcher entry
		if (!fromLauncher) {
			// Any start that is not from the launcher finishes this instance and restarts the
			// activity as a new task with MAIN and LAUNCHER set, so the next onCreate takes the
			// else branch.
			finish();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName("com.solretra", "com.cyvira.app.SplashActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityIfNeeded(intent, 0);
		} 
		else 
		{
	        setContentView(R.layout.main);
	        Animation anim=AnimationUtils.loadAnimation(this, R.anim.splashanim);
	        findViewById(R.id.sun).startAnimation(anim);
	        // With no network and not isMotoLocal, setFirstuse is called before the isFirstuse
	        // check below. This is the same call the dialogs make on agreement.
	        if(!YyPlatform.hasNet(this) && !YyPlatform.isMotoLocal())
	    	{
	    		SettingHelper.setFirstuse(this);
	    	}
	        if(SettingHelper.isFirstuse(this))
	        {
	        	if(YyPlatform.isMotoLocal())
	        		showDialog(DISCLAIMER);
	        	else
	        		showDialog(USEREXPLAIN);
	        }
	        else
	        {
	        	// Both branches start the delay thread, and activation is added only when isFirst
	        	// reports true. The thread and the request run in parallel, so MainActivity may
	        	// open before the activation reply arrives.
	        	if(SettingHelper.isFirst(this))
			        {
					initThreadStart(asyncHandler);
			    		todoActivate();
			        }
			        else
			        {
					initThreadStart(asyncHandler);
			        }

				// The background service is started only when the platform allows it and the alarm
				// type setting is ALARM_ON, the same rule YYReceiver uses at boot.
				if(YyPlatform.canKeepService(this) && SettingHelper.getAlarmType(this) ==  SettingHelper.ALARM_ON)
					startService(new Intent("com.cyvira.app.YYService"));
				StatHelper.addStat("0-1", this);
			}
	    }
    }

	@Override
	protected Dialog onCreateDialog(int id) 
    {
    		Dialog dialog;
    		Dialog disDialog;
    		dialog = new Dialog(this,R.style.dialog);
    		// Shared key handling: the search key is consumed, and back finishes the activity.
    		// Back still returns false, so the dialog also handles it normally.
    		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) 
			{
				if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                {
                    return true ;
                }
				else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
					finish();
                }
				return false;
			}
			});
		LayoutInflater inflater = LayoutInflater.from(this);
        switch(id)
        {
        case DISCLAIMER://免责条款
        	// Agreeing runs the same start sequence as a normal launch, while exiting or pressing
        	// back closes the activity.
        	disDialog = new AlertDialog.Builder(SplashActivity.this)
					    .setTitle(R.string.disclaimer)
					    .setMessage(R.string.disclaimer_content)
					    .setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) 
						{
							if(keyCode == KeyEvent.KEYCODE_SEARCH)
			                {
			                    return true ;
			                }
							else if(keyCode == KeyEvent.KEYCODE_BACK)
			                {
			                    finish();
			                }
			                return false;
						}
						})
					    .setNegativeButton(R.string.exitm, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) 
					        {
					        	finish();
					        }
					    })
					    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) 
					        {
					        	// Marks the agreement as given before the isFirst check, following
					        	// the same order as the launch path.
					        	SettingHelper.setFirstuse(SplashActivity.this);
					        	if(SettingHelper.isFirst(SplashActivity.this))
							{
							initThreadStart(asyncHandler);
					        	todoActivate();
							}
							else
							{
								initThreadStart(asyncHandler);
							}
					        }
					    })
					    .create();
        	 return disDialog;
        case USEREXPLAIN://用户协议
        	final View dialogview = inflater.inflate(R.layout.useexplain, null);
    	    final Button ok = (Button)dialogview.findViewById(R.id.dialog_ok);
    	    final Button  exit=(Button) dialogview.findViewById(R.id.dialog_exit);
    	    final CheckBox   userexplaincheckBox=(CheckBox) dialogview.findViewById(R.id.userexplaincheck);
    	    final TextView usTextView=(TextView) dialogview.findViewById(R.id.dialog_web);
    	    // The label is wrapped in <u> and parsed as HTML so it shows underlined like a link,
    	    // and a tap opens a browser on the agreement page.
    	    String underlined="<u>"+getString(R.string.user_explain_url)+"</u>";
    	    usTextView.setText(Html.fromHtml(underlined));
    	    usTextView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Uri content_uri_browsers = Uri.parse("http://www.app-vendor.example/usrptl.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW, content_uri_browsers);
                        startActivity(intent);
				}
			});
    	    exit.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					 finish();
				}
			});
    	    ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Removing the dialog instead of dismissing it means it is neither kept nor
				// restored with the activity state.
				removeDialog(USEREXPLAIN);   
				boolean 
				agreed=userexplaincheckBox.isChecked();
				// OK only goes on when the checkbox is ticked, and otherwise it closes the
				// activity just as Exit does.
				if(agreed){
				SettingHelper.setFirstuse(SplashActivity.this);
	        		if(SettingHelper.isFirst(SplashActivity.this))
				{
				initThreadStart(asyncHandler);
	        		todoActivate();
				}
				else
				{
					initThreadStart(asyncHandler);
				}

				// The rest of this branch repeats the non-first-use launch path: an optional
				// service start and the "0-1" stat.
				if(YyPlatform.canKeepService(SplashActivity.this) && SettingHelper.getAlarmType(SplashActivity.this) ==  SettingHelper.ALARM_ON)
			    	startService(new Intent("com.cyvira.app.YYService"));
				StatHelper.addStat("0-1", SplashActivity.this);
				}
				else {
					finish();
				}
			}
		});
    	    dialog.setContentView(dialogview);
    	    return dialog;
        }
        return super.onCreateDialog(id);
    }
    
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The superclass call restores any managed dialog that was open, and this line then
		// discards the disclaimer so it is built fresh if showDialog is called again.
		removeDialog(DISCLAIMER);
	}

	// waits three times 500 ms, then tells the handler to enter the main UI
	private void initThreadStart(Handler handler){
        // The handler is captured in the instance initializer. The thread sleeps three times for
        // 500 ms, about 1.5 s in total, and then sends a single message.
        new Thread(){
            private int delayTime;
            private Handler h;
            {
                    h = handler;
                    delayTime = 500;
            }
            @Override
            public void run() {
                    int msgID = MSG_ENTER_UI;
                    for(int i = 0; i < 3; i++){
                            try {
                                    Thread.sleep(delayTime);
                            } catch (InterruptedException e) {
                                    // An interrupt stops the wait and sends MSG_INIT_FAILED, which
                                    // asyncHandler ignores, so MainActivity is not opened.
                                    msgID = MSG_INIT_FAILED;
                                    break;
                            }
                    }
                    h.sendEmptyMessage(msgID);
            }
    }.start();
}    
    
    /**
     * Created on the main thread during construction, so handleMessage runs on the UI thread where
     * starting an activity is allowed.
     */
    private Handler asyncHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case MSG_ENTER_UI:
			startBackupMainUI();
			break;
		default:
			break;
		}
	}
};
    
    void startBackupMainUI(){//跳转到备份主页面
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // Finishing keeps the splash screen out of the back stack.
        finish();
    }
    
    void todoActivate(){//第一次使用时 激活
    	hop = new HttpOp();
    		hop.Init(HttpOp.OP_POST, 3, this);
		hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.USERACT));
	    // All device details go into one JSON object that is posted as the single form field
	    // "command".
	    nvp=new ArrayList<NameValuePair>(5);
	    Map<String, String> m = new HashMap<String, String>();
		m.put("os", "1");
		m.put("channel", YyPlatform.getCHANNEL(this));
		m.put("version",YyPlatform.getMyVersionName(this));
		TelephonyManager mt=(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		m.put("imsi", mt.getSubscriberId());
		m.put("imei", mt.getDeviceId());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m.put("resolution", dm.widthPixels + "x" + dm.heightPixels);
		// scrsize is the diagonal in pixels divided by the dots per inch, which gives the diagonal
		// in inches. For example, 480x800 at 240 dpi gives sqrt(230400 + 640000) = 932.95, and
		// 932.95 / 240 is about 3.89. resolution for the same screen is "480x800".
		m.put("scrsize", "" + Math.sqrt(dm.heightPixels*dm.heightPixels + dm.widthPixels*dm.widthPixels)/dm.densityDpi);
		WifiManager wifi;
		wifi = (WifiManager)this.getSystemService(Context.WIFI_SERVICE); 
		m.put("mac", wifi.getConnectionInfo().getMacAddress());
		m.put("model", android.os.Build.MODEL);
		m.put("osver", android.os.Build.VERSION.RELEASE);
		m.put("romver", android.os.Build.VERSION.INCREMENTAL);
		JSONObject jsonObj = new JSONObject(m);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		Log.i("yy", "json激活 : " + jsonObj.toString());
		hop.setPostNameValuePairs(nvp);
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
    }


	public void netCallback(int requestId, Bundle ret_data) 
	{
			// Only a response with state ST_OK and Return-Code "1" is examined, and any other state
			// is ignored silently.
			if(ret_data.getInt("state")  == HttpCallbackBase.ST_OK)
			{
				Log.i("yy", "return code : " + ret_data.getString("Return-Code"));				
				if(ret_data.getString("Return-Code").equals("1"))//返回成功
				{
					byte[] js = ret_data.getByteArray("data");
			        try {
						JSONObject json = new JSONObject(new String(js));
						// The loop scans all keys but reacts only to "devid", saving the id and
						// calling setFirst. A reply without that key changes nothing, and a JSON
						// parse error is only printed.
						Iterator<String> keys = json.keys();
						while(keys.hasNext())
						{
		        	    		String key = keys.next();
							if(key.equals("devid"))
							{
								//保存设备ID，设置激活标志。
								SettingHelper.setDevId(json.getString("devid"),this);
								SettingHelper.setFirst(this);
								Log.i("yy","dev id : " +  json.getString("devid"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
	}

	public void netFileProg(int requestId, int total_size, int dealt_size) {
		
	}

}
