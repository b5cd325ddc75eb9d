package com.cyvira.pim.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.cyvira.app.YyPlatform;
import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.objects.CallsEntity;
import com.solretra.os.YYPlatformFactory;

import java.util.ArrayList;
import java.util.List;

public class CallsDao implements IDao<CallsEntity> 
{
	Context mContext;
	/**
	 * Shared by enumAllTodo, isExist and getCount; when null every column is returned, which is
	 * what lets the dual-SIM branches read "imsi", "network" or "simnum" by name.
	 */
	private static String[] CALL_LOG_PROJECTION;
	static
	{
		// dual-SIM builds query all columns so the vendor SIM column comes back too
		if (YyPlatform.isMoto2Sim()) 
		{
			CALL_LOG_PROJECTION = null;
		} 
		else if (YyPlatform.isSamSung2Sime()) 
		{
			CALL_LOG_PROJECTION = null;
		}
		else 
		{
			CALL_LOG_PROJECTION = new String[] 
			{
					CallLog.Calls._ID, 
					CallLog.Calls.NUMBER,
					CallLog.Calls.DATE, 
					CallLog.Calls.DURATION, 
					CallLog.Calls.TYPE,
					CallLog.Calls.NEW, 
					CallLog.Calls.CACHED_NAME, 
					CallLog.Calls.CACHED_NUMBER_TYPE,
					CallLog.Calls.CACHED_NUMBER_LABEL 
			};
		}
	}
	
	public CallsDao(Context context){
		this.mContext = context;
	}
	
	/**
	 * Runs the full enumeration with a callback that only appends, so the list keeps ascending
	 * date order; any Throwable is printed and whatever was gathered before it is returned.
	 */
	@Override
	public List<CallsEntity> query(BaseOpHandler bo) {
		final List<CallsEntity> ls = new ArrayList<CallsEntity>();
		try {
			
			enumAllTodo(new Todo<CallsEntity>() {

				@Override
				public boolean exec(CallsEntity t, int cur, int max) throws Throwable {
					ls.add(t);
					return false;
				}
			}, bo);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return ls;
	}

	@Override
	public Cursor getIds() {
		
		return null;
	}

	@Override
	public CallsEntity getEntityByid(int id) {
		
		return null;
	}

	@Override
	public void add(CallsEntity item) throws Exception {
		ContentValues values = new ContentValues();
		boolean state = true;

		// A number is required: a null or empty number makes add return without inserting
		// anything.
		if (!TextUtils.isEmpty(item.getNumber())) 
		{
			values.put(CallLog.Calls.NUMBER, item.getNumber().trim());
		} 
		else 
		{
			return;
		}

		// Each numeric field is written only when non-negative, so a negative value leaves that
		// column out of the insert.
		if (item.getDate() >= 0L) 
		{
			values.put(CallLog.Calls.DATE, Long.valueOf(item.getDate()));// 获取Calls的时间
			state = true;
		}
		if (item.getDuration() >= 0) 
		{
			values.put(CallLog.Calls.DURATION, Integer.valueOf(item.getDuration()));// 获取Calls中电话持续时间
			state = true;
		}
		if (item.getType() >= 0) 
		{
			values.put(CallLog.Calls.TYPE, Integer.valueOf(item.getType()));// 获取Calls的类型
			state = true;
		}
		if (item.getCallNew() >= 0) 
		{
			values.put(CallLog.Calls.NEW, Integer.valueOf(item.getCallNew()));// 获取Calls是否被阅读
			state = true;
		}
		if (!TextUtils.isEmpty(item.getName())) 
		{
			values.put(CallLog.Calls.CACHED_NAME, item.getName());// 获取Calls中用户名
			state = true;
		}

		if (item.getNumberType() >= 0) 
		{
			values.put(CallLog.Calls.CACHED_NUMBER_TYPE,
					Integer.valueOf(item.getNumberType()));// 获取Calls的号码类型
			state = true;
		}

		if (!TextUtils.isEmpty(item.getNumberLabel())) 
		{

			values.put(CallLog.Calls.CACHED_NUMBER_LABEL, item.getNumberLabel());// 获取Calls的标签
			state = true;
		}

		String network;
		if (YyPlatform.isMoto2Sim()) 
		{
			// The MOTO_553 variant stores the raw network string in "imsi" unchanged and leaves
			// the column out when it is null.
			if (YyPlatform.pf==YYPlatformFactory.PLATFORM_TYPE.MOTO_553) 
			{
				if (item.getNetwork() != null) 
				{
					values.put("imsi", item.getNetwork());
				}
				state = true;
			} 
			else 
			{
				// The flag wins over the raw value, "G" giving "1" and "C" giving "2"; with no
				// flag the raw network is kept, and only when both are null does it default to
				// "1". enumAllTodo reads "1" back as G and anything else as C, so "2" round-trips
				// to C.
				network = item.getNetwork();

				if (item.getNetworkCG() != null
						&& item.getNetworkCG().equals("G")) 
				{
					network = "1";
				} 
				else if (item.getNetworkCG() != null
						&& item.getNetworkCG().equals("C")) 
				{
					network = "2";
				}

				if (network == null && item.getNetworkCG() == null) 
				{
					network = "1";
				}

				values.put("network", network);
				state = true;
			}
		}

		if (YyPlatform.isSamSung2Sime()) 
		{
			// Same scheme for "simnum" with different values: "C" gives "1", "G" gives "0", and a
			// missing flag and network default to "0".
			network = item.getNetwork();

			if (item.getNetworkCG() != null && item.getNetworkCG().equals("C")) 
			{
				network = "1";
			} 
			else if (item.getNetworkCG() != null
					&& item.getNetworkCG().equals("G")) 
			{
				network = "0";
			}

			if (network == null && item.getNetworkCG() == null) 
			{
				network = "0";
			}

			values.put("simnum", network);
			state = true;
		}

		if (state) 
		{
			mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		}
	}

	@Override
	public int update(CallsEntity entity) {
		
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
	public int enumAllTodo(Todo<CallsEntity> todo, BaseOpHandler bo) throws Throwable {
		// No filter and sorted by DATE ascending, so every call row is visited oldest first; max
		// is the total row count passed to each callback as progress.
		Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				CALL_LOG_PROJECTION, null, null, CallLog.Calls.DATE);
		int cur = 0;
		if (cursor != null) {
			int max = cursor.getCount();
			if (cursor.moveToFirst()) {
				while(!bo.isStop()){
					CallsEntity item = new CallsEntity();
					item.setId(cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID)));

					item.setNumber(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
					item.setDate(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
					item.setDuration(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION)));
					item.setType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
					item.setCallNew(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW)));
					item.setName(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
					item.setNumberType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE)));
					item.setNumberLabel(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL)));

					if (YyPlatform.isMoto2Sim()) {
						if (YyPlatform.pf==YYPlatformFactory.PLATFORM_TYPE.MOTO_553) {
							// The flag comes from the prefix of the "imsi" text; a null value
							// leaves the flag unset but still stores null as the network.
							String network = cursor.getString(cursor
									.getColumnIndex("imsi"));
							if (network != null)
								if (network.startsWith("46003"))
									item.setNetworkCG("C");
								else
									item.setNetworkCG("G");
							item.setNetwork(network);
						} else {
							String network = cursor.getString(cursor
									.getColumnIndex("network"));
							if (network != null)
								if (network.equals("1"))
									item.setNetworkCG("G");
								else
									item.setNetworkCG("C");
							item.setNetwork(network);						}
					}
					
					if (YyPlatform.isSamSung2Sime()) {
						// simnum is read as an int and turned into text, so network is never null
						// here; a missing column leaves both network fields untouched.
						if (cursor.getColumnIndex("simnum") != -1) {
							String network = String.valueOf(cursor
									.getInt(cursor.getColumnIndex("simnum")));
							if (network != null)
								if (network.equals("1"))
									item.setNetworkCG("C");
								else
									item.setNetworkCG("G");
							item.setNetwork(network);
						}
					}
					todo.exec(item, cur, max);
					cur++;
					if(!cursor.moveToNext())
						break;
				}
			}
			cursor.close();
		}
		return cur;
	}

	/**
	 * Looks up a call with the same number and type whose stored date text starts with the
	 * entity's date in seconds, e.g. getDate() 98765 gives the pattern "98%". Returns the first
	 * column of the newest match, which is _ID under the explicit projection, or -1 when nothing
	 * matches or the number is empty.
	 */
	@Override
	public int isExist(CallsEntity t) {
		int id = -1;
		if (TextUtils.isEmpty(t.getNumber()))
			return id;
		
		StringBuilder sb = new StringBuilder();
		sb.append("number=?").append(" and ").append("date like(?)").append(" and ").append("type=?");
		
		Cursor c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					CALL_LOG_PROJECTION, sb.toString(), new String[]{t.getNumber(), String.valueOf(t.getDate()/1000)+"%", String.valueOf(t.getType())}, "date DESC");
		if (c != null) {
			if(c.moveToFirst()){
				id = c.getInt(0);
			}
			c.close();
		}
		return id;
	}

	@Override
	public int getCount() {
		int rval = 0;
		
		Cursor c = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				CALL_LOG_PROJECTION, null, null, CallLog.Calls.DATE);
		if (c != null){
			rval = c.getCount();
			c.close();
		}
		
		return rval;
	}

}
