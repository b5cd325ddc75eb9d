/*
 * Records user-action events locally and later posts them to a statistics server in one batch.
 * addStat writes a key string with the current time through YYStatDao. upLoadStat reads the stored
 * records back, turns them into a text body with getRequestString, and sends it on a background
 * HttpOp thread. Records are deleted only from the network callback, so they stay in the database
 * across failed or unanswered uploads and are sent again on the next call.
 */
package com.cyvira.db.object;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;

import com.cyvira.app.YYApplication;
import com.cyvira.db.dao.YYStatDao;
import com.cyvira.httpfrmwrk.HttpCallbackBase;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;

import java.util.List;

public class StatHelper {
	/**
	 * Event keys are dash-separated codes in which a shorter key heads its group, e.g. KEY_SMS_IM
	 * "1-3" with its outcomes "1-3-1" to "1-3-4". The string is stored and uploaded verbatim, so a
	 * changed value is what the server receives from then on, while records already stored keep
	 * the old one.
	 */
	public static final  String KEY_ONE_BK_CONTACT="1-1-1";
	public static final String KEY_ONE_BK_SMS="1-1-2";
	public static final String KEY_ONE_BK_CALLLOG="1-1-3";
	public static final String KEY_ONE_BK_CALENDAR="1-1-4";
	public static final String KEY_ONE_BK_BOOKMARK="1-1-5";
	public static final String KEY_ONE_BK_START="1-1-6";
	public static final String KEY_ONE_IM_CONTACT="1-2-1";
	public static final String KEY_ONE_IM_SMS="1-2-2";
	public static final String KEY_ONE_IM_CALLLOG="1-2-3";
	public static final String KEY_ONE_IM_CALENDAR="1-2-4";
	public static final String KEY_ONE_IM_BOOKMARK="1-2-5";
	public static final String KEY_ONE_IM_START="1-2-6";
	public static final String KEY_SMS_IM="1-3";
	public static final String KEY_SMS_NET_OK="1-3-1";
	public static final String KEY_SMS_LOCAL_OK="1-3-2";
	public static final String KEY_SMS_NET_CANCLE="1-3-3";
	public static final String KEY_SMS_LOCAL_CANCLE="1-3-4";
	public static final String KEY_SMS_BK="1-4";
	public static final String KEY_SMS_BACKUP_NET_OK="1-4-1";
	public static final String KEY_SMS_BACKUP_LOCAL_OK="1-4-2";
	public static final String KEY_SMS_BACKUP_NET_CANCLE="1-4-3";
	public static final String KEY_SMS_BACKUP_LOCAL_CANCLE="1-4-4";
	public static final String KEY_VCF_IM="1-5";
	public static final String KEY_CONTACT_NET_OK="1-5-1";
	public static final String KEY_CONTACT_LOCAL_OK="1-5-2";
	public static final String KEY_CONTACT_NET_CANCLE="1-5-3";
	public static final String KEY_CONTACT_LOCAL_CANCLE="1-5-4";
	public static final String KEY_VCF_BK="1-6";
	public static final String KEY_CONTACT_BACKUP_NET_OK="1-6-1";
	public static final String KEY_CONTACT_BACKUP_LOCAL_OK="1-6-2";
	public static final String KEY_CONTACT_BACKUP_NET_CANCLE="1-6-3";
	public static final String KEY_CONTACT_BACKUP_LOCAL_CANCLE="1-6-4";
	public static final String KEY_CAL_IM="1-7";
	public static final String KEY_CALLRECORED_NET_OK="1-7-1";
	public static final String KEY_CALLRECORED_LOCAL_OK="1-7-2";
	public static final String KEY_CALLRECORED_NET_CANCLE="1-7-3";
	public static final String KEY_CALLRECORED_LOCAL_CANCLE="1-7-4";
	public static final String KEY_CAL_BK="1-8";
	public static final String KEY_CALLRECORED_BACKUP_NET_OK="1-8-1";
	public static final String KEY_CALLRECORED_BACKUP_LOCAL_OK="1-8-2";
	public static final String KEY_CALLRECORED_BACKUP_NET_CANCLE="1-8-3";
	public static final String KEY_CALLRECORED_BACKUP_LOCAL_CANCLE="1-8-4";
	public static final String KEY_ICS_IM="1-9";
	public static final String KEY_CALENDER_NET_OK="1-9-1";
	public static final String KEY_CALENDER_LOCAL_OK="1-9-2";
	public static final String KEY_CALENDER_NET_CANCLE="1-9-3";
	public static final String KEY_CALENDER_LOCAL_CANCLE="1-9-4";
	public static final String KEY_ICS_BK="1-10";
	public static final String KEY_CALENDER_BACKUP_NET_OK="1-10-1";
	public static final String KEY_CALENDER_BACKUP_LOCAL_OK="1-10-2";
	public static final String KEY_CALENDER_BACKUP_NET_CANCLE="1-10-3";
	public static final String KEY_CALENDER_BACKUP_LOCAL_CANCLE="1-10-4";
	public static final String KEY_BM_IM="1-11";
	public static final String KEY_BOOKMARK_NET_OK="1-11-1";
	public static final String KEY_BOOKMARK_LOCAL_OK="1-11-2";
	public static final String KEY_BOOKMARK_NET_CANCLE="1-11-3";
	public static final String KEY_BOOKMARK_LOCAL_CANCLE="1-11-4";
	public static final String KEY_BM_BK="1-12";
	public static final String KEY_BOOKMARK_BACKUP_NET_OK="1-12-1";
	public static final String KEY_BOOKMARK_BACKUP_LOCAL_OK="1-12-2";
	public static final String KEY_BOOKMARK_BACKUP_NET_CANCLE="1-12-3";
	public static final String KEY_BOOKMARK_BACKUP_LOCAL_CANCLE="1-12-4";
	/**
	 * The first segment groups the keys: 0 for the RUN and EXIT keys, 1 for backup and import, 2
	 * for the LOGIN, REG, REGOK and USERC keys, 3 for SET, 4 for MORE, and 5 for the install,
	 * manager and recommend keys.
	 */
	public static final String KEY_RUN="0-1";
	public static final String KEY_EXIT="0-2";
	public static final String KEY_LOGIN_SHOWPWD="2-1-1";
	public static final String KEY_LOGIN_LOGIN="2-1-2";
	public static final String KEY_LOGIN_TOREG="2-1-3";
	public static final String KEY_REG_SHOWPWD="2-2-1";
	public static final String KEY_REG_BACK="2-2-2";
	public static final String KEY_REG_OK="2-2-3";
	public static final String KEY_REGOK_BEMAIL="2-3-1";
	public static final String KEY_REGOK_BPHONE="2-3-2";
	public static final String KEY_REGOK_SKIP="2-3-3";
	public static final String KEY_REGOK_BIND="2-3-4";
	public static final String KEY_USERC_PHONEBIND="2-4-1";
	public static final String KEY_USERC_EMAILBIND="2-4-2";
	public static final String KEY_USERC_LOGOUT="2-4-3";
	public static final String KEY_USERC_NET="2-4-4";
	public static final String KEY_SET_FILE_S="3-1";
	public static final String KEY_SET_FILE_COPAD="3-2";
	public static final String KEY_SET_UPD="3-3";
	public static final String KEY_SET_FILEMNG="3-4";
	public static final String KEY_MORE_LOG="4-1";
	public static final String KEY_MORE_SEND="4-2";
	public static final String KEY_MORE_HELP="4-3";
	public static final String KEY_MORE_FANKUI="4-4";
	public static final String KEY_MORE_ABOUT="4-5";
	public static final String KEY_APP_INSTALL="5-1";
	public static final String KEY_INSTALL_BACKUP="5-1-1";
	public static final String KEY_INSTALL_SHARE="5-1-2";
	public static final String KEY_INSTALL_ALL="5-1-3";
	public static final String KEY_INSTALL_ITEM_BACKUP="5-2-1";
	public static final String KEY_INSTALL_ITEM_SHARE="5-2-2";
	public static final String KEY_INSTALL_ITEM_RUN="5-2-3";
	public static final String KEY_INSTALL_ITEM_UNINSTALL="5-2-4";
	public static final String KEY_INSTALL_ITEM_MARKET="5-2-5";
	public static final String KEY_INSTALL_ITEM_DETAIL="5-2-6";
	public static final String KEY_INSTALL_ITEM_CANCLE="5-2-7";
	
	public static final String KEY_APP_MANAGER="5-3";
	public static final String KEY_MANAGER_INSTALL="5-3-1";
	public static final String KEY_MANAGER_DELE="5-3-2";
	public static final String KEY_MANAGER_ALL="5-3-3";
	public static final String KEY_MANAGER_ITEM_INSTALL="5-4-1";
	public static final String KEY_MANAGER_ITEM_DELE="5-4-2";
	public static final String KEY_MANAGER_ITEM_CANCLE="5-4-3";
	public static final String KEY_RECOMMEND="5-5";

	/**
	 * Stores one event with the current wall-clock time in milliseconds. A new YYStatDao is built
	 * per call and nothing is sent until upLoadStat runs, so every call adds its own record, even
	 * for a repeated key.
	 */
	public static void addStat(String key,Context context)
	{
		YYStatDao dao=new YYStatDao(context);
		dao.add(key, System.currentTimeMillis());
	}
	/**
	 * The class-level lock covers only reading the records and starting the thread. The request
	 * itself runs after the method returns, so the lock does not keep a second call from reading
	 * the same records while the first upload is still in flight.
	 */
	public static synchronized void upLoadStat(final YYApplication app)
	{
		final YYStatDao dao=new YYStatDao(app);
		// The batch is whatever getStatforCount returns for 2000. A null or empty result ends the
		// call with no network request.
		final List<YYStat> list =dao.getStatforCount(2000);
		if(list==null||list.size()==0)
			return;
		InetCallback callBack=new InetCallback() {
			
			@Override
			public void netFileProg(int requestId, int total_size, int dealt_size) {
				
			}
			
			@Override
			public void netCallback(int requestId, Bundle ret_data) {
				// ret_data carries the state written by the op_* helpers of HttpCallbackBase, with
				// Return-Code read as a string from the same Bundle. Deletion needs both state
				// ST_OK and a Return-Code of exactly "0", so any other code, a missing value or a
				// failed request leaves the records for the next upload. Only the records sent are
				// deleted; those beyond the batch or added meanwhile wait for the next upload.
				Log.i("yy", "ret_data : "+ret_data.getString("Return-Code")+ret_data.getInt("state"));
				// the uploaded stats are removed only after the server confirmed them
				if(ret_data!=null&&ret_data.getInt("state")==HttpCallbackBase.ST_OK&&ret_data.getString("Return-Code")!=null&&ret_data.getString("Return-Code").equals("0"))
					dao.del(list);
			}
		};
		// The body is built from the same list that decided whether to upload at all.
		byte[] body=getRequestString(list);
		HttpOp hop = new HttpOp();
        hop.Init(HttpOp.OP_POST_FILE_V1, 1, callBack);
        hop.setUri(HttpMng.getUrl(app,HttpMng.REQUEST_TYPE.STAT ));
        // DEVID falls back to "1" when SettingHelper returns a null or empty id; getDevId is
        // called up to three times to make that choice.
        hop.setHeader("DEVID", SettingHelper.getDevId(app)!=null&&!SettingHelper.getDevId(app).equals("")?SettingHelper.getDevId(app):"1");
        hop.setPostData(null, body);
        // HttpOp runs as a Runnable on its own minimum-priority thread, so upLoadStat returns at
        // once without waiting for the response.
        Thread thd = new Thread(hop);
        thd.setPriority(Thread.MIN_PRIORITY);
        thd.start();
	}
	/**
	 * Produces one line per record in the form year-month-day hour:minute:second;key plus a
	 * newline. Time is shown in 24-hour form in the default time zone of Time. A record with key
	 * "1-3-1" ends its line with ";1-3-1".
	 */
	private static byte[] getRequestString(List<YYStat> list)
	{

		StringBuffer sbf=new StringBuffer();
		for(YYStat stat:list)
		{
			Time time = new Time();
			// The event time is held as a string of epoch milliseconds. A value that is not a
			// valid long throws NumberFormatException here, which aborts the whole upload before
			// any request is made.
			time.set(Long.parseLong(stat.getEventtime()));
			sbf.append(time.format("%Y-%m-%d %H:%M:%S"));
			sbf.append(";");
			sbf.append(stat.getKey());
			sbf.append("\n");
		}
		// getBytes() with no charset argument uses the platform default encoding.
		return sbf.toString().getBytes();
	}
}
