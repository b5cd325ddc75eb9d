/*
 * Stores and reads app settings as key/value pairs in one private SharedPreferences file, with a
 * static setter and getter for each key. Every call reopens that file through the given Context
 * and writes with Editor.commit, which is synchronous, so the matching getter sees the new value
 * as soon as the setter returns. Some setters return commit's boolean and the rest discard it.
 * Each getter supplies its own default, which callers see until the setter first runs. Two methods
 * reach further: isFirst also reads the default preferences file, and isInnerSDcard reads and
 * rewrites a second file named yy_setting.
 */
package com.cyvira.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.cyvira.app.YyPlatform;
import com.solretra.os.YYPlatformFactory;

/**
 * @description 获取及设置配置信息的工具类
 */
public class SettingHelper {

    /**
     * Name of the file that every method here opens; changing it makes every stored value look
     * unset, so each getter falls back to its default.
     */
    public static final String SharedPreferencesName = "solretra";
    public static final String KEY_DEV_ID = "devid";
    public static final String KEY_SERVER_LIST = "serverlist";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    // 是否第一次进入应用
    public static final String KEY_FIRST = "isfirst";
    public static final String KEY_FIRSTUSE ="isfirstuse";
    
    /**
     * The email value is stored under the key text "session", so renaming either the constant or
     * its value orphans emails that are already saved.
     */
    public static final String EMAIL = "session";
    public static final String MOBILE = "mobile";
    public static final String ZIFEI_TIP = "zifei_tishi";

    // 联系人md5
    public static final String KEY_CONTACT_MD5 = "cmd5";
    /**
     * Stored next to KEY_CONTACT_MD5, but each of the two is written by its own setter with its
     * own commit, so they are not updated together.
     */
    public static final String KEY_CONTACT_COUNT = "contact_count"; 


    // state
    public static final String MODE = "mode";
    public static final String ESTATE = "estate";
    public static final String MSTATE = "mstate";
    public static final String MAILBOX = "mailbox";
    public static final String MOBILESEND = "mobilesend";

    /**
     * Keys for the login switch and the per-category backup switches; the getters default contacts
     * and SMS to true, and call log, bookmarks and calendar to false.
     */
    public static final String AUTOLOGIN = "autologin";
    public static final String CHECKCONTACT = "checkcontack";
    public static final String CHECKSMS = "checksms";
    public static final String CHECKCALLLOG = "checkcalllog";
    public static final String CHECKBOOKMARK = "checkbookmark";
    public static final String CHECKCALENDAR = "checkcalendar";

    /**
     * Returns commit's result, which is true when the value reached storage.
     */
    public static boolean setZifeiTip(boolean isTip, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(ZIFEI_TIP, isTip);
        return editor.commit();
    }

    public static boolean getZifeiTip(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives false until setZifeiTip has been called.
        return pref.getBoolean(ZIFEI_TIP, false);
    }
    
    /**
     * Stores the int exactly as given, with no range check, and returns commit's result.
     */
    public static boolean setPopularizeType(int type, Context context){
        SharedPreferences pref=context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor= pref.edit();
        editor.putInt(POPULARIZE_TYPE, type);
        return editor.commit();
    }
    
    public static int getPopularizeType(Context context){
        SharedPreferences pref=context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives -1 when nothing has been stored, so any stored value can be told apart from the
        // unset case only if callers never store -1.
        return pref.getInt(POPULARIZE_TYPE, -1);
    }
    
    /**
     * It is declared below its first use, but because it is a compile-time constant it is already
     * initialised when the methods above run.
     */
    public static final String POPULARIZE_TYPE = "popularize_type";
    
    public static boolean setRecommendJson(String json, Context context){
        SharedPreferences pref=context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor= pref.edit();
        editor.putString(RECOMMEND_JSON, json);
        return editor.commit();
    }
    
    public static String getRecommendJson(Context context){
        SharedPreferences pref=context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives an empty string rather than null when unset, so the result can be used without a
        // null check.
        return pref.getString(RECOMMEND_JSON, "");
    }
    
    public static final String RECOMMEND_JSON="recommend_json";
    
    public static boolean setMerge(boolean merge, Context context){
        SharedPreferences pref=context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor= pref.edit();
        editor.putBoolean(MERGE_BUTTON, merge);
        return editor.commit();
    }
    
    public static boolean getMerge(Context context){
        SharedPreferences pref=context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives true when the key is absent.
        return pref.getBoolean(MERGE_BUTTON, true);
    }
    public static final String MERGE_BUTTON="MERGE";
    
    /**
     * The commit result is discarded, so a failed write goes unnoticed here; the same holds for
     * every other void setter in this class.
     */
    public static void setUsername(String username, Context context) {
        SharedPreferences  pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor= pref.edit();
        editor.putString(KEY_USERNAME, username);
        editor.commit();
    }

    public static String getUsername(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives null when no username has been stored.
        return pref.getString(KEY_USERNAME, null);
    }

    public static void setPassword(String password, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(KEY_PASSWORD, password);
        editor.commit();
    }

    public static String getpassword(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives null when no password has been stored.
        return pref.getString(KEY_PASSWORD, null);
    }
    
    /**
     * @param context
     * @return 是否备份联系人的选项标志(默认为true)
     */
    public static boolean getshutischeckcontact(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Contacts are on by default: this returns true until setshutischeckcontact(false, …) has
        // been stored.
        return pref.getBoolean(CHECKCONTACT, true);
    }
    
    /**
     * 设置是否备份联系人的选项标志
     * @param context
     */
    public static  void setshutischeckcontact(boolean ischeck,Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(CHECKCONTACT, ischeck);
        editor.commit();
    }
    
    /**
     * @param context
     * @return 是否备份短信的选项标志(默认为true)
     */
    public static boolean getshutischecksms(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives true when unset, matching the contacts default.
        return pref.getBoolean(CHECKSMS, true);
    }
    
    public static void setshutischecksms(boolean checked, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(CHECKSMS, checked);
        editor.commit();
    }
    
    /**
     * @param context
     * @return 是否备份通话记录的选项标志(默认为false)
     */
    public static boolean getshutischeckcalllog(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Off by default: gives false until a value is stored.
        return pref.getBoolean(CHECKCALLLOG, false);
    }
    
    public static void setshutischeckcalllog(boolean checked, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(CHECKCALLLOG, checked);
        editor.commit();
    }
    
    /**
     * @param context
     * @return 是否备份书签的选项标志(默认为false)
     */
    public static boolean getshutischeckbookmark(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives false when unset.
        return pref.getBoolean(CHECKBOOKMARK, false);
    }
    
    public static void setshutischeckbookmark(boolean checked, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(CHECKBOOKMARK, checked);
        editor.commit();
    }
    
    /**
     * 设置是否备份日历的选项标志(默认为false)
     * @param context
     */
    public static void setshutischeckcalendar(boolean checked, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(CHECKCALENDAR, checked);
        editor.commit();
    }
    
    public static boolean getshutischeckcalendar(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives false when unset, which matches the default stated on the setter above.
        return pref.getBoolean(CHECKCALENDAR, false);
    }
    
    public static void setAutoLogin(boolean isauto, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(AUTOLOGIN, isauto);
        editor.commit();
    }

    public static boolean getAutoLogin(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Auto-login is on by default: gives true when the key is absent.
        return pref.getBoolean(AUTOLOGIN, true);
    }
    
    /**
     * Stores the whole list as a single string; any splitting or joining is up to the caller.
     */
    public static void setServerList(String list, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(KEY_SERVER_LIST, list);
        editor.commit();
    }

    public static String getServerList(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives null when no list has been stored.
        return pref.getString(KEY_SERVER_LIST, null);
    }
    
    public static void setDevId(String devId, Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(KEY_DEV_ID, devId);
        editor.commit();
    }

    public static String getDevId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives null when no device id has been stored.
        return pref.getString(KEY_DEV_ID, null);
    }
    
    /**
     * 设置第一次进入应用
     */
    public static void setFirst(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(KEY_FIRST, false);
        editor.commit();
    }
    
    /**
     * @return 是否第一次进入应用
     */
    public static boolean isFirst(Context context) {     
	    // Both flags start as true, so each one counts as "first" unless it has been stored as
	    // false.
	    boolean isFirst = true;
	    boolean isFirstOld=true;
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        isFirst = pref.getBoolean(KEY_FIRST, true);
      
        // The default preferences file is read only while KEY_FIRST is still true; once setFirst
        // has run, this lookup is skipped.
        if(isFirst){
         SharedPreferences defaultPref =
        		 PreferenceManager.getDefaultSharedPreferences(context);
		   // Reads "FM" from the app's default preferences file, not from the file named by
		   // SharedPreferencesName; when absent it counts as true.
		   isFirstOld = defaultPref.getBoolean("FM", true);
        }
        
        // True only when both flags are true. Example: on a fresh install neither key exists, so
        // true && true gives true; if "FM" was stored as false, the result is false even though
        // setFirst was never called.
        return isFirst&&isFirstOld;
       
    }
    
    public static void setEmail(String email,Context context){
    	   SharedPreferences pref = context.getSharedPreferences(
                   SharedPreferencesName, Activity.MODE_PRIVATE);
           Editor editor = pref.edit();
           editor.putString(EMAIL, email);
           editor.commit();
    }
    
    public static String getEmail(Context context){
    	 SharedPreferences pref = context.getSharedPreferences(
                 SharedPreferencesName, Activity.MODE_PRIVATE);
         // Gives null when no email has been stored.
         return pref.getString(EMAIL,null);
    }
    
    public static void setmobile(String mobile,Context context){
 	   SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(MOBILE, mobile);
        editor.commit();
 }

 public static String getmobile(Context context){
	 SharedPreferences pref = context.getSharedPreferences(
             SharedPreferencesName, Activity.MODE_PRIVATE);
     // Gives null when no mobile value has been stored.
     return pref.getString(MOBILE,null);
 }
    
    
    public static void setloginmode(int mode,Context context){
    	  SharedPreferences pref = context.getSharedPreferences(
                  SharedPreferencesName, Activity.MODE_PRIVATE);
          Editor editor = pref.edit();
          editor.putInt(MODE,mode);
          editor.commit();
    }
    
    public static int getloginmode(Context context){
   	 SharedPreferences pref = context.getSharedPreferences(
   			 SharedPreferencesName, Activity.MODE_PRIVATE);
     // Gives 3 when no mode has been stored.
     return pref.getInt(MODE,3);
    }

    /**
     * the key to set/get notification show
     */
    public static final String NOTIFY = "notity";
    
    /**
     * @param context
     * @return the notification is show
     */
    public static boolean isShowNotify(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
        		SharedPreferencesName, Activity.MODE_PRIVATE);
        // Notifications are shown by default: gives true when the key is absent.
        return pref.getBoolean(NOTIFY, true);
    }
    
    /**
     * set the notify show
     * @param context
     * @param isShow
     */
    public static void setShowNotify(Context context, boolean isShow) {
        SharedPreferences pref = context.getSharedPreferences(
        		SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(NOTIFY, isShow);
        editor.commit();
    }
    
    public static final String SELECT = "selecttype";
    /**
     * The only two values setSelectType accepts.
     */
    public static final int SELECT_LOCAL = 1;
    public static final int SELECT_NET =2;
    
    public static int getSelectType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives SELECT_NET (2) when nothing has been stored.
        return pref.getInt(SELECT, SELECT_NET);
    }
    
    public static void setSelectType(Context context,int value) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        // Any value other than 1 or 2 throws before anything is written. For example,
        // setSelectType(ctx, 0) throws and the stored value stays as it was.
        if(value==SELECT_LOCAL||value==SELECT_NET){
            editor.putInt(SELECT, value);
            editor.commit();
        }
        else{
              throw new RuntimeException("yybakcup type error");
        }
    }
    
    public static final String ALARM = "alarmtype";
    public static final int ALARM_ON = 1;
    public static final int ALARM_OFF =2;
    
    public static int getAlarmType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives ALARM_ON (1) when nothing has been stored.
        return pref.getInt(ALARM, ALARM_ON);
    }
    
    public static void setAlarmType(Context context,int value) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        // Accepts only 1 or 2; anything else throws and leaves the stored value unchanged.
        if(value==ALARM_ON||value==ALARM_OFF){
            editor.putInt(ALARM, value);
            editor.commit();
        }
        else{
              throw new RuntimeException("yybakcup type error");
        }
    }
    
    public static final String FORMAT = "formattype";
    public static final int FORMAT_S = 1;
    public static final int FORMAT_COOLPAD =2;
    
    public static int getFormatType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives FORMAT_S (1) when nothing has been stored.
        return pref.getInt(FORMAT, FORMAT_S);
    }
    
    public static void setFormatType(Context context,int value) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        // Accepts only FORMAT_S or FORMAT_COOLPAD; anything else throws without writing.
        if(value==FORMAT_S||value==FORMAT_COOLPAD){
            editor.putInt(FORMAT, value);
            editor.commit();
        }
        else{
              throw new RuntimeException("yybakcup type error");
        }
    }
    
    
    public static void setSdcard(Context context,int sd) {
        // Accepts only SD_EX and SD_IN; any other value throws and nothing is stored.
        if(sd==SD_EX||sd==SD_IN){
            SharedPreferences pref = context.getSharedPreferences(
                    SharedPreferencesName, Activity.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putInt(SD, sd);
            editor.commit();
        }
        else{
            throw new RuntimeException("SD ERROR");
        }
    }
    
    public static final String BACKUPLASTTIME = "backuplasttime";
    public static final String BACKUPRECOVERLASTTIME="backuplastrecovertime";
    /**
     * Private key, written only by setSdcard and read only by isInnerSDcard.
     */
    private static final String SD = "SD";
    public static final int SD_EX = 0;
    public static final int SD_IN =1;
   
    /**
     * Decides whether backups use internal storage. On one platform type it first moves an older
     * path setting from yy_setting into the SD flag, then relies on that flag from then on.
     */
    public static boolean isInnerSDcard(Context context){
    	
    	boolean isInner=true;
        // With no external card present, the answer is always internal, whatever value is stored.
        if(!YyPlatform.haveExSdcard()){
            isInner=true;
        }else {
        	SharedPreferences oldPref=context.getSharedPreferences("yy_setting", Activity.MODE_PRIVATE);
        	// Reads backup_path from the separate yy_setting file. When it is missing, the default
        	// is the external card path, so an unset value is treated as pointing to the external
        	// card.
        	String path= oldPref.getString("backup_path", YyPlatform.getExSdcardPath());
        	// Only this platform type runs the migration from backup_path; all other platforms go
        	// straight to the stored SD flag.
        	if(YyPlatform.pf==YYPlatformFactory.PLATFORM_TYPE.SAMSUNG){
        		// "del" marks the migration as done, so from then on only the SD flag decides, and
        		// it defaults to internal.
        		if(path.equals("del")){
        			 SharedPreferences pref = context.getSharedPreferences(
                             SharedPreferencesName, Activity.MODE_PRIVATE);
                    isInner=pref.getInt(SD, SD_IN)==SD_IN;
        		}
        		else {
        			// old path on the external card: use external
        			if(path.equals(YyPlatform.getExSdcardPath())){
        				// The old path was the external card, so SD_EX is stored and the result is
        				// external.
        				setSdcard(context,SD_EX);
        				 isInner=false;
        				
        			}
        			else {// any other path: use internal
        				// Any other stored path is treated as internal, so SD_IN is stored.
        				setSdcard(context,SD_IN);
    					 isInner=true;
        			}
        			
        			// mark the old setting as migrated
        			Editor edit=oldPref.edit();
        			// Overwriting backup_path with "del" makes the migration run once. Example:
        			// first call with backup_path unset gives the external path, stores SD=0,
        			// returns false, and writes "del"; the next call takes the branch above, reads
        			// SD=0 and again returns false.
        			edit.putString("backup_path", "del");
        			edit.commit();
        		}
        	}
        	else {	
            SharedPreferences pref = context.getSharedPreferences(
                    SharedPreferencesName, Activity.MODE_PRIVATE);
            // Other platforms read the SD flag directly, which gives internal when the flag was
            // never set.
            isInner=pref.getInt(SD, SD_IN)==SD_IN;
        	}
        }
        return isInner;
      
    }
    
    
    /**
     * A first-use flag kept apart from KEY_FIRST; setting one leaves the other, and isFirst,
     * unchanged.
     */
    public static void setFirstuse(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(KEY_FIRSTUSE, false);
        editor.commit();
    }
    
    
    public static boolean isFirstuse(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives true until setFirstuse has stored false; nothing here resets it.
        return pref.getBoolean(KEY_FIRSTUSE, true);
    }
    
    public static void setContactsCount(Context context, int count) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(KEY_CONTACT_COUNT, count);
        editor.commit();
    }
    
    public static int getContactsCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives 0 when no count has been stored.
        return pref.getInt(KEY_CONTACT_COUNT, 0);
    }
    public static void setContactsMD5(Context context, String md5) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(KEY_CONTACT_MD5, md5);
        editor.commit();
    }
    
    public static String getContactsMD5(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives an empty string rather than null when no value has been stored.
        return pref.getString(KEY_CONTACT_MD5, "");
    }
    
    // 是否有网络连接
    public static final String KEY_HAVENET = "havenet";
    /**
     * Stores the flag for HasNet to read back later; it holds whatever value was last stored here.
     */
    public static void setHasNet(Context context, boolean isEnable) {
    	SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(KEY_HAVENET, isEnable);
        editor.commit();
    }
    
    // 是否有网络连接
    public static boolean HasNet(Context context, boolean def) {
    	SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        return pref.getBoolean(KEY_HAVENET, def);
    }
    
    
    //flag of using stattics
    public static final String STAT_TIME="stat_time";
    
    /**
     * Stores the time value as given; the unit depends on the caller.
     */
    public static void setStatTime(Context context,long time) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putLong(STAT_TIME, time);
        editor.commit();
    }
    
    /**
     * The primitive long is autoboxed to Long on return, so the result is never null; it is 0 when
     * nothing has been stored.
     */
    public static Long getStatTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        return pref.getLong(STAT_TIME, 0);
    }
    
    /**
     * 强制升级版本标识
     */
    public static final String FORCEUPDATE = "forceupdate";
    
    /**
     * Stores the string as given under FORCEUPDATE; getForceV returns it unchanged.
     */
    public static void setForceV(String vs,Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(FORCEUPDATE, vs);
        editor.commit();
    }
    
    public static String getForceV(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SharedPreferencesName, Activity.MODE_PRIVATE);
        // Gives an empty string when no value has been stored.
        return pref.getString(FORCEUPDATE, "");
    }
    
    /**
     * 广告开关
     */
    public static  final String KEY_SHOWAD="showad";
    /**
     * Stores the ad switch that isShowAd reads.
     */
    public static void setShowAd(boolean show,Context context){
    	 SharedPreferences pref = context.getSharedPreferences(
                 SharedPreferencesName, Activity.MODE_PRIVATE);
         Editor editor = pref.edit();
         editor.putBoolean(KEY_SHOWAD,show);
         editor.commit();
    }

    public static boolean isShowAd(Context context){
   	 SharedPreferences pref = context.getSharedPreferences(
   			 SharedPreferencesName, Activity.MODE_PRIVATE);
   	 // Ads are on by default: gives true when the key is absent.
   	 return pref.getBoolean(KEY_SHOWAD, true);
    }
    
    
    /**
     * 广告对话框开关
     */
    public static  final String KEY_SHOWADDLG="showaddlg";
    
    /**
     * Stores a switch separate from KEY_SHOWAD, so the dialog switch and the ad switch change
     * independently.
     */
    public static void setShowAdDLG(boolean show,Context context){
    	SharedPreferences pref = context.getSharedPreferences(
                SharedPreferencesName, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(KEY_SHOWADDLG,show);
        editor.commit();
   }

   public static boolean isShowAdDLG(Context context){
  	 SharedPreferences pref = context.getSharedPreferences(
  			 SharedPreferencesName, Activity.MODE_PRIVATE);
  	 // Gives true when the key is absent, the same default as isShowAd.
  	 return pref.getBoolean(KEY_SHOWADDLG, true);
   }
   
    
}
