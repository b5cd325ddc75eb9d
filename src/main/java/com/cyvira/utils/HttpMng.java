/*
 * Holds server result codes, request paths and shared check flags, and turns a request type into a
 * full URL. getUrl maps each REQUEST_TYPE to a path and prefixes it with getServer. getServer
 * picks a server once and caches it in a static field for the rest of the process. The server
 * comes from a semicolon-separated list read through SettingHelper, with SERVER_FIRST as the
 * fallback when that list is null or empty.
 */
package com.cyvira.utils;

import android.content.Context;

import java.util.Random;

public class HttpMng {


	/**
	 * Null until the first getServer call; after that it never changes, so later edits to the
	 * server list take effect only in a new process.
	 */
	private static String curServer = null;
    /**
     * Public mutable flags shared through static state; nothing in this class reads or writes
     * them.
     */
    public static Boolean ISCHECKSMS=false;
    public static Boolean ISCHECKCONTACT=false;
    public static Boolean ISCHECKCALLLOG=false;
    public static Boolean ISCHECKCALENDAR=false;
    public static Boolean ISCHECKBOOKMARK=false;
	




	/**
	 * Plain int result codes; no logic here interprets them, so callers compare against these
	 * values directly.
	 */
	public static final int RCD_OK_DATA = 1;

	public static final int RCD_OK_STREAM = 2;

	public static final int RCD_OK_NODATA = 0;

	public static final int RCD_NEWIST = 200;

	public static final int RCD_NOIST = 201;

	public static final int RCD_PART_OK = 301;

	public static final int RCD_UPLOAD_OK = 300;

	public static final int RCD_UPLOAD_ERR = 302;

	public static final int RCD_USER_CHECK = 400;

	public static final int RCD_PWD_NULL = 403;

	public static final int RCD_LOGIN_ERR = 404;

	public static final int RCD_USERNAME_ERR = 401;

	public static final int RCD_USERNAME_EXIST = 402;
	public static final int RCD_RELOGIN=100;
	public static final int RCD_PAMERR=101;
	public static final int RCD_INERERR=102;
	public static final int RCD_CANTACT_PARSE_ERR=110;  //联系人解析错误
	public static final int RCD_MBL_EXIST = 410;
	public static final int RCD_CHECKCODE_NIMIETY=411;
	public static final int RCD_CHECKCODE_ERR=412;
	public static final int RCD_FORMAT_ERR=413;
	public static final int RCD_OTHER_ERR = 499;
	public static final int RCD_LOGIN_USER_NOTEXIST=405;
	public static final int RCD_LOGIN_PWD_ERR=406;
	public static final int RCD_NOBIND_EMAIL=407;
	public static final int RCD_NOBIND_MBL=408;
	public static final int RCD_EMAIL_EXIST = 409;

	/**
	 * Every constant here has a case in getUrl, so a new constant needs a matching path there or
	 * its URL will be the bare server.
	 */
	public enum REQUEST_TYPE {

	   FEEDBACK ,UPDATE ,LOGIN ,REG ,USERACT ,REPWD ,GETPWD ,BINDMAIL ,BAK_BOOKMARK ,SYNC_BOOKMARK
	   ,BAK_CONTACT ,SYNC_CONTACT ,BAK_SMS ,SYNC_SMS ,BAK_CALLS ,SYNC_CALLS ,BAK_CALENDAR
	   ,SYNC_CALENDAR ,DEL_DATA ,STAT,USERINFO,RECOMMEND,REBINDPHONE,SENDKEY,POPULARIZE,APKINFORMATION

	}
	
	public static final String PATH_FEEDBACK = "/suggest.php";

	public static final String PATH_UPDATE = "/update.php";

	public static final String PATH_LOGIN = "/login.php";

	public static final String PATH_REG = "/regist.php";

	public static final String PATH_REG_PHONE = "/regist_mobile.php";
	
	public static final String PATH_USERACT = "/useractivates.php";

	public static final String PATH_REPWD = "/repasswd.php";

	public static final String PATH_GETPWD = "/getpasswd.php";

	public static final String PATH_BK_SMS = "/bakmsg.php";

	public static final String PATH_BK_CALLS = "/bakcall.php";

	public static final String PATH_BK_CARD = "/bakcardsp.php";

	public static final String PATH_SYNC_CARD = "/synccard.php";

	public static final String PATH_SYNC_SMS = "/syncmsg.php";

	public static final String PATH_SYNC_CALLS = "/synccall.php";

	public static final String PATH_SYNC_CALENDAR = "/synccal.php";
	


	public static final String PATH_BK_CALENDAR = "/bakcal.php";

	public static final String PATH_BK_BOOKMARK = "/bakcoll.php";

	public static final String PATH_SYNC_BOOKMARK = "/synccoll.php";

	public static final String PATH_BINDMAIL = "/bindmail.php";

	public static final String PATH_SYNCDEL = "/syncdel.php";

	public static final String PATH_STAT = "/userbehavior.php";

    public static final String PATH_USERINFO="/userinfo.php";

	public static final String  PATH_RECOMMEND="/softlist.php";
	
	public static final String PATH_REBINDPHONE="/mobile_replace.php";
	public static final String PATH_SENDKEY="/mobile_replace_verify.php";
	public static final String PATH_POPULARIZE="/msg.php";
	public static final String PATH_APKINFORMATION="/upsoftlist.php";
	
	public static final String SERVER_FIRST = "http://iface.solretra.com";
	
	
	/**
	 * Builds the URL by appending the mapped path to the cached server, for example the server
	 * followed by "/login.php" for LOGIN.
	 */
	public static final String getUrl(Context context, REQUEST_TYPE requestType) {
		
		String path = "";
		switch (requestType) {
		case FEEDBACK:
			path = PATH_FEEDBACK;
			break;
		case UPDATE:
			path = PATH_UPDATE;
			break;
		case LOGIN:
			path = PATH_LOGIN;
			break;
		// Registration uses the mobile registration path, not PATH_REG.
		case REG:
			path = PATH_REG_PHONE;
			break;
		case USERACT:
			path = PATH_USERACT;
			break;
		case REPWD:
			path = PATH_REPWD;
			break;
		case GETPWD:
			path = PATH_GETPWD;
			break;
		case BINDMAIL:
			path = PATH_BINDMAIL;
			break;
		case DEL_DATA:
			path = PATH_SYNCDEL;
			break;
		case SYNC_CONTACT:
			path = PATH_SYNC_CARD;
			break;
		case SYNC_SMS:
			path = PATH_SYNC_SMS;
			break;
		case SYNC_BOOKMARK:
			path = PATH_SYNC_BOOKMARK;
			break;
		case SYNC_CALLS:
			path = PATH_SYNC_CALLS;
			break;
		case SYNC_CALENDAR:
			path = PATH_SYNC_CALENDAR;
			break;

		case BAK_CONTACT:
			path = PATH_BK_CARD;
			break;
		case BAK_SMS:
			path = PATH_BK_SMS;
			break;
		case BAK_CALENDAR:
			path = PATH_BK_CALENDAR;
			break;
		case BAK_CALLS:
			path = PATH_BK_CALLS;
			break;
		case BAK_BOOKMARK:
			path = PATH_BK_BOOKMARK;
			break;

		case STAT:
			path = PATH_STAT;
			break;
		case USERINFO:
			path =PATH_USERINFO;
			break;
		case RECOMMEND:
			path=PATH_RECOMMEND;
			break;
		case REBINDPHONE:
			path=PATH_REBINDPHONE;
			break;
		case SENDKEY:
			path=PATH_SENDKEY;
			break;	
		case POPULARIZE:
			path=PATH_POPULARIZE;
			break;
		case APKINFORMATION:
			path=PATH_APKINFORMATION;
			break;
		// Only a type without a case reaches here; the path stays empty and the bare server is
		// returned.
		default:
			break;
		}
		return getServer(context)+path;
	}

	public static final String getServer(Context context) {
		
		// Returning the cached value keeps every request in this process on one server.
		if (curServer != null) {
			return curServer;
		}
		

		String servers = SettingHelper.getServerList(context);

		if (servers == null || servers.equals("")) {

			curServer = SERVER_FIRST;

			return curServer;
		} else {
			// 从服务器列表中随机选取一个
			String[] server_list = servers.split(";");
			Random random = new Random();
			// With a list such as "a;b;c", one of the three entries is chosen with equal chance
			// and cached.
			curServer = server_list[random.nextInt(server_list.length)];

			return curServer;
		}

	}




}
