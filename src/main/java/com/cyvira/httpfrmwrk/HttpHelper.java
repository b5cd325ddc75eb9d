/*
 * Builds and starts the two account requests, device activation and login, each as a POST whose
 * only form field, "command", holds a JSON object of request values. Each method creates a new
 * HttpOp, points it at the URL HttpMng gives for the request type, attaches the field and runs the
 * op on a new minimum-priority thread. The reply therefore arrives later through the given
 * InetCallback rather than as a return value. The integer constants are result codes counted up
 * from OK.
 */
package com.cyvira.httpfrmwrk;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cyvira.app.YyPlatform;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpHelper {
	/**
	 * Codes run consecutively from 1: FAILED is 2, STOP is 3 and SERVER_FAILED is 18, while the
	 * key codes further down are 411, 412 and 414.
	 */
	public static final int OK = 1;
	public static final int FAILED = OK + 1;
	public static final int STOP = OK + 2;
	public static final int URLERR = OK + 3;
	public static final int TIMEOUT = OK + 4;
	public static final int USERNAMEERROR = OK + 5;
	public static final int PASSWORDERROR = OK + 6;
	public static final int NOUPDATE = OK + 7;
	public static final int INNERERROR = OK + 8;
	public static final int HAVEUSERNAME = OK + 9;
	public static final int LOGINFAILED = OK + 10;
	public static final int MAILBOXEXIST = OK + 11;
	public static final int OFFERFAILED = OK + 12;
	public static final int NOBINDE = OK + 13;
	public static final int NOBINDM = OK + 14;
	public static final int UPDATA = OK + 15;
	public static final int PHONEERROR = OK + 16;
	public static final int SERVER_FAILED = OK + 17;

	public static final int GETKEY_ERROR = OK + 410;
	public static final int KEY_ERROR = OK + 411;
	public static final int ACCEXCEPTION = OK + 413;

	/**
	 * Sends the activation report: channel, version, subscriber and device IDs, screen size and
	 * the Wi-Fi MAC. The hop, nvp and thd arguments are overwritten with new objects inside, so
	 * the caller never receives them.
	 */
	public static void todoActivate(HttpOp hop,
			ArrayList<NameValuePair> nvp,
			Context context,
			Thread thd,
			TelephonyManager mt,
			WifiManager wifi,
			DisplayMetrics dm,
			InetCallback inetCallback) {

		hop = new HttpOp();
		// The second argument, 3, is the callback key handed to the callback with the result;
		// login passes OK, which is 1.
		hop.Init(HttpOp.OP_POST, 3, inetCallback);
		hop.setUri(HttpMng.getUrl(context, HttpMng.REQUEST_TYPE.USERACT));
		nvp = new ArrayList<NameValuePair>(5);
		Map<String, String> m = new HashMap<String, String>();
		m.put("os", "1");
		m.put("channel", YyPlatform.getCHANNEL(context));
		m.put("version", YyPlatform.getMyVersionName(context));
		m.put("imsi", mt.getSubscriberId());
		m.put("imei", mt.getDeviceId());
		m.put("resolution", dm.widthPixels + "x" + dm.heightPixels);
		// Diagonal in pixels divided by dpi gives the diagonal in inches as a decimal string:
		// 480x800 at 240 dpi gives sqrt(870400) / 240, about 3.89.
		m.put("scrsize", ""
				+ Math.sqrt(dm.heightPixels * dm.heightPixels
						+ dm.widthPixels * dm.widthPixels) / dm.densityDpi);
		m.put("mac", wifi.getConnectionInfo().getMacAddress());
		JSONObject jsonObj = new JSONObject(m);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		Log.i("yy", "json : " + jsonObj.toString());
		hop.setPostNameValuePairs(nvp);
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}

	public static ProgressDialog todologin(ProgressDialog pdialog, Context context,
			HttpOp hop, InetCallback inetCallback,
			ArrayList<NameValuePair> nvp, String username, String password,
			Thread thd) {
		pdialog = new ProgressDialog(context);
		pdialog.show();
		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST, OK, inetCallback);
		hop.setUri(HttpMng.getUrl(context, HttpMng.REQUEST_TYPE.REG));
		nvp = new ArrayList<NameValuePair>(1);
		Map<String, String> m = new HashMap<String, String>();
		// A stored device ID is sent only when it is non-null and non-empty; otherwise the literal
		// "1" goes in its place.
		m.put("devid",
				(SettingHelper.getDevId(context) != null && !SettingHelper
						.getDevId(context).equals("")) ? (SettingHelper
						.getDevId(context)) : "1");
		m.put("user", username);
		// The password is sent Base64-encoded, not as typed.
		m.put("pwd", Base64.encode(password));
		m.put("os", "1");
		m.put("channel", YyPlatform.getCHANNEL(context));
		JSONObject jsonObj = new JSONObject(m);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
		// the dialog shown, for the caller to dismiss
		return pdialog;
	}

}
