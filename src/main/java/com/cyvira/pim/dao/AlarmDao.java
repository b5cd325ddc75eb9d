/*
 * Reads and writes calendar reminder rows for one event, turning each row into an AlarmEntity. The
 * static block picks the provider authority from the SDK level once, at class load. The
 * CONTENT_URI built from that authority serves findAlarmByEvent and add, while
 * findAlarmByEventFor14 queries CalendarContract.Reminders directly. Both finders walk the cursor,
 * check the BaseOpHandler stop flag before each row and hand the row to getAlarm; most other IDao
 * methods return fixed values.
 */
package com.cyvira.pim.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.objects.AlarmEntity;
import com.cyvira.pim.objects.EventEntity;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao implements IDao<AlarmEntity>{
	Context mContext;
	/**
	 * True when Build.VERSION.SDK parses to a number above 7; it decides which authority the
	 * static block uses.
	 */
	public static final boolean FROYO_OR_ABOVE = Integer.parseInt(Build.VERSION.SDK) > 7;
    public static String AUTHORITY ;
    /**
     * Method codes as stored in the provider's method column; getAlarm copies the raw int into the
     * entity's action without mapping it.
     */
    public static final int METHOD_DEFAULT = 0;
    public static final int METHOD_ALERT = 1;
    public static final int METHOD_EMAIL = 2;
    public static final int METHOD_SMS = 3;
	public static final String EVENT_ID = "event_id";
    public static final String METHOD = "method";
    public static final String MINUTES = "minutes";
    public static final int MINUTES_DEFAULT = -1;
    public static final String[] PROJECTION =  {"minutes","method"};
    public static final Uri CONTENT_URI;
    static{
    	if (FROYO_OR_ABOVE) {
            AUTHORITY = "com.android.calendar";
        } else {
            AUTHORITY = "calendar";
        }
    	CONTENT_URI = Uri.parse(String
                .format("content://%s/reminders", AUTHORITY));
    }
	public AlarmDao(Context context){
		mContext = context;
	}
	@Override
	public List<AlarmEntity> query(BaseOpHandler bo) {
		return null;
	}
	
	/**
	 * Same walk as findAlarmByEvent but against the platform Reminders URI. Returns an empty list
	 * when the event has no reminders or no cursor comes back, and null if a stop is requested
	 * mid-walk, so callers must tell null apart from empty.
	 */
	public List<AlarmEntity> findAlarmByEventFor14(EventEntity ev, BaseOpHandler bo) {
		List<AlarmEntity> l = null ;
	        l = new ArrayList<AlarmEntity>();
	        // The event id is concatenated straight into the selection; id 42 gives event_id=42.
	        String where = EVENT_ID +"="+ev.getId();
	        Cursor cur = mContext.getContentResolver() 
	        	.query(
	        			 CalendarContract.Reminders.CONTENT_URI, 
	            		 new String[]{ METHOD, MINUTES },
	            		 where,
	            		 null,
	            		 null);
	        if (cur != null) {
	            if (cur.moveToFirst()) {
	                do {
	                	if(bo.isStop()){
	                		cur.close();
	                		return null;
	                		}
	                	AlarmEntity alarm = getAlarm(cur,ev);
	                	l.add(alarm);
	                } while (cur.moveToNext());
	            }
	            cur.close();
	        }
		return l;
	}
	/**
	 * Queries minutes and method for the event under the authority-based URI and returns one
	 * AlarmEntity per row, in provider order. It returns null when stopped and an empty list when
	 * nothing matches.
	 */
	public List<AlarmEntity> findAlarmByEvent(EventEntity ev, BaseOpHandler bo) {
		List<AlarmEntity> l = null;
		 l = new ArrayList<AlarmEntity>();
         String where = EVENT_ID +"="+ev.getId();
         Cursor cur = mContext.getContentResolver().query(CONTENT_URI, PROJECTION, where,null, null); 
         if (cur != null) { 
             if (cur.moveToFirst()) {
                 do {
                 	if(bo.isStop()){
                 		cur.close();
                 		return null;
                 		}
                 	
                 	AlarmEntity alarm = getAlarm(cur,ev ) ;
                 	l.add(alarm);
                 } while (cur.moveToNext());
             }
             cur.close();
         }
		return l;
	}
	@Override
	public AlarmEntity getEntityByid(int id) {
		return null;
	}
	/**
	 * Maps the cursor's current row: method becomes the action, minutes the trigger, and the event
	 * summary the description when it is non-null. The event id is not copied onto the alarm, and
	 * the result is null only for a null cursor.
	 */
	public AlarmEntity getAlarm(Cursor cur,EventEntity ev){
		AlarmEntity alarm =null;
        if(cur != null){
        	 alarm = new AlarmEntity();
        	 int method = cur.getInt(cur.getColumnIndex(METHOD));
        	 alarm.setAction(method);
        	 int minutes = cur.getInt(cur.getColumnIndex(MINUTES));
        	 alarm.setTrigger(minutes);
        	 String description = ev.getSummary();
        	 if(description != null ){
        		 alarm.setDescription(description);
        	 }
        }
        return alarm;
	}
	@Override
	public void add(AlarmEntity alarm) throws Exception {
		 // Writes event_id, method and minutes from the entity; the URI returned by insert is
		 // discarded, so the new row id is not recorded.
		 ContentValues v = new ContentValues();
         v.put(EVENT_ID,alarm.getEventId());
         v.put(METHOD,alarm.getAction());
         v.put(MINUTES,alarm.getTrigger());
         mContext.getContentResolver().insert(CONTENT_URI, v);
	}
	@Override
	public int update(AlarmEntity entity) {
		return 0;
	}
	@Override
	public int delete(int id) {
		return 0;
	}
	@Override
	public int deleteAll() {
		return 0;
	}

	@Override
	public int enumAllTodo(Todo<AlarmEntity> todo, BaseOpHandler bo) throws Throwable {
		
		return 0;
	}
	@Override
	public int isExist(AlarmEntity t) {
		return -1;
	}
	@Override
	public int getCount() {
		return 0;
	}
	@Override
	public Cursor getIds() {
		return null;
	}

}
