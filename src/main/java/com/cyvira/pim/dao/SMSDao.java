package com.cyvira.pim.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony.Sms;

import com.cyvira.app.YyPlatform;
import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.objects.SmsEntity;
import com.cyvira.utils.Log;
import com.solretra.os.YYPlatformFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SMSDao implements IDao<SmsEntity> 
{
	public final static Uri smsUri = Uri.parse("content://sms/");
	public final static Uri smsInboxUri = Uri.parse("content://sms/inbox");
	Context mContext;
	public SMSDao(Context context){
		this.mContext = context;
	}
	
	@Override
	public List<SmsEntity> query(BaseOpHandler bo) {
		final List<SmsEntity> ls = new ArrayList<SmsEntity>();
		try {
			
			enumAllTodo(new Todo<SmsEntity>() {

				@Override
				public boolean exec(SmsEntity t, int cur, int max) throws Throwable {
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
	public SmsEntity getEntityByid(int id) {
		
		return null;
	}

	@Override
	public void add(SmsEntity message) 
	{
		// Only channel "13" rejects a message whose address is null or blank; other channels
		// insert it as given.
		if(YyPlatform.getCHANNEL(mContext).equals("13"))
		{
			boolean isinvalidate=message.getTel() == null || message.getTel().trim().equals("");
			if (isinvalidate) {
				return ;
			}
		}
		ContentValues values = new ContentValues();
		values.put("address", message.getTel());
		values.put("body", message.getBody());
		values.put("date", message.getTimestamp());
		if (message.getPerson() != null	&& !message.getPerson().equals("")) 
		{
			values.put("person", message.getPerson());
		}
		// getReadstate() and getMessage_type() must be non-null, since equals is called on them;
		// any read state other than "UNREAD" is stored as read = 1.
		String rs = message.getReadstate().equals("UNREAD") ? "0": "1";
		values.put("read", Integer.valueOf(rs));
		if (message.getService_center() != null) {
			values.put("service_center", message.getService_center());
		}
		// An unknown type string yields -1, which is still written and sends the insert to smsUri
		// rather than the inbox.
		int type = getType(message.getMessage_type());
		values.put("type", Integer.valueOf(type));

		if (YyPlatform.isMoto2Sim()) {
			if (YyPlatform.pf==YYPlatformFactory.PLATFORM_TYPE.MOTO_553) {
				// MOTO_553 writes "sub_id": a flag ending in "G" gives "1", one ending in "C"
				// gives "0", no flag keeps the raw netmode, and both null default to "1";
				// enumAllTodo reads "1" back as G and the rest as C.
				String netmode = message.getNetmode();
				if (message.getNetmodeCG() != null
						&& message.getNetmodeCG().endsWith("G")) {
					netmode = "1";
				} else if (message.getNetmodeCG() != null
						&& message.getNetmodeCG().endsWith("C")) {
					netmode = "0";
				}

				if (netmode == null && message.getNetmodeCG() == null) {
					netmode = "1";
				}
				
				values.put("sub_id", netmode);
			} else {
				// Other dual-SIM variants use "mode", with "G" mapped to "1" and "C" to "2"; the
				// read side maps only "1" to G.
				String netmode = message.getNetmode();
				if (message.getNetmodeCG() != null
						&& message.getNetmodeCG().endsWith("G")) {
					netmode = "1";
				} else if (message.getNetmodeCG() != null
						&& message.getNetmodeCG().endsWith("C")) {
					netmode = "2";
				}

				if (netmode == null && message.getNetmodeCG() == null) {
					netmode = "1";
				}

				values.put("mode", netmode);
			}
		}

		if (YyPlatform.isSamSung2Sime()) {

			// "band" uses "1" for G and "0" for C, matching the read side, which maps "0" to C and
			// anything else to G.
			String netmode = message.getNetmode();
			if (message.getNetmodeCG() != null
					&& message.getNetmodeCG().endsWith("G")) {
				netmode = "1";
			} else if (message.getNetmodeCG() != null
					&& message.getNetmodeCG().endsWith("C")) {
				netmode = "0";
			}

			if (netmode == null && message.getNetmodeCG() == null) {
				netmode = "1";
			}

			values.put("band", netmode);
		}
		
		// These models also get pdu_date and a seen flag that is set the same way as read.
		if (Build.MODEL.indexOf("XT681") > -1|| YyPlatform.pf==YYPlatformFactory.PLATFORM_TYPE.MOTO_553) {
			values.put("pdu_date", message.getPdu_date());
			String rt = message.getReadstate().equals("UNREAD") ? "0"
					: "1";
			values.put("seen", Integer.valueOf(rt));
		}

		if (type == Sms.MESSAGE_TYPE_INBOX) {
			mContext.getContentResolver().insert(smsInboxUri, values);
		} else {
			mContext.getContentResolver().insert(smsUri, values);
		}
	}

	@Override
	public int update(SmsEntity entity) {
		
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
	public int enumAllTodo(Todo<SmsEntity> todo, BaseOpHandler bo) throws Throwable {
		// A null projection returns all columns, so vendor columns such as "sub_id", "mode" and
		// "band" can be read by name; rows are sorted by date ascending.
		Cursor cursor = mContext.getContentResolver()
				.query(smsUri, null, null, null, "date");
		int cur = 0;
		if (cursor != null) 
		{
			int max = cursor.getCount();
			if (cursor.moveToFirst()) 
			{
				while(!bo.isStop())
				{
					SmsEntity vmgMsg = new SmsEntity();
					vmgMsg.setBody(cursor.getString(cursor
							.getColumnIndex("body")));
					vmgMsg.setTimestamp(cursor.getLong(cursor
							.getColumnIndex("date")));
					// The raw millisecond timestamp is kept alongside a GMT string form; a
					// timestamp of 0 or less leaves the string null.
					vmgMsg.setDate(formatDate2GMT(vmgMsg.getTimestamp()));
					
					String tel = cursor.getString(cursor	.getColumnIndex("address"));
					
					// A null or empty address leaves tel unset on the entity, but the raw value
					// still goes to the name lookup below.
					if (tel != null && !tel.equals(""))
						vmgMsg.setTel(tel);
						
					vmgMsg.setMessage_type(getTypeStr(cursor.getInt(cursor	.getColumnIndex("type"))));
					
					// A read value of 0 becomes "UNREAD" and any other value becomes "READ", the
					// inverse of what add writes.
					String readstate = cursor.getInt(cursor	.getColumnIndex("read")) == 0 ? "UNREAD": "READ";
					vmgMsg.setReadstate(readstate);
					vmgMsg.setThread_id(cursor.getString(cursor	.getColumnIndex("thread_id")));
					vmgMsg.setService_center(cursor.getString(cursor.getColumnIndex("service_center")));

					if (YyPlatform.isMoto2Sim()) 
					{
						if (YyPlatform.pf==YYPlatformFactory.PLATFORM_TYPE.MOTO_553) 
						{
							String netmode = cursor.getString(cursor
									.getColumnIndex("sub_id"));
							if (netmode != null)
							{
								if (netmode.equals("1"))
									vmgMsg.setNetmodeCG("G");
								else
									vmgMsg.setNetmodeCG("C");
							}
							vmgMsg.setNetmode(netmode);
						} else 
						{
							String netmode = cursor.getString(cursor
									.getColumnIndex("mode"));
							if (netmode != null)
								if (netmode.equals("1"))
									vmgMsg.setNetmodeCG("G");
								else
									vmgMsg.setNetmodeCG("C");
							vmgMsg.setNetmode(netmode);
						}
					}

					if (YyPlatform.isSamSung2Sime()) 
					{
						// The column may be absent, so it is checked before reading; when it is
						// missing the netmode fields stay unset.
						if (cursor.getColumnIndex("band") != -1) 
						{
							String netmode = cursor.getString(cursor
									.getColumnIndex("band"));
							if (netmode != null)
								if (netmode.equals("0"))
									vmgMsg.setNetmodeCG("C");
								else
									vmgMsg.setNetmodeCG("G");
							vmgMsg.setNetmode(netmode);
						}
					}

					ContactDao cdao=new ContactDao(mContext);
					String name=cdao.findNameByName(tel);
					vmgMsg.setPerson(name);
					Log.i("yy", "vmgMsg : "+vmgMsg.getDate() + "   "+vmgMsg.getTimestamp());
					todo.exec(vmgMsg, cur, max);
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
	 * Maps provider type codes 1 to 6 to their names; any other code gives an empty string, which
	 * getType turns into -1.
	 */
	public String getTypeStr(int type) {
		String smsType = "";
		switch (type) {
		case Sms.MESSAGE_TYPE_INBOX:
			smsType = "DELIVER";
			break;
		case Sms.MESSAGE_TYPE_SENT:
			smsType = "SUBMIT";
			break;
		case Sms.MESSAGE_TYPE_DRAFT:
			smsType = "DRAFT";
			break;
		case Sms.MESSAGE_TYPE_OUTBOX:
			smsType = "OUTBOX";
			break;
		case Sms.MESSAGE_TYPE_FAILED:
			smsType = "FAILED";
			break;
		case Sms.MESSAGE_TYPE_QUEUED:
			smsType = "QUEUED";
			break;
		}

		return smsType;
	}

	/**
	 * Inverse of getTypeStr; unknown text gives -1, and null throws NullPointerException.
	 */
	private int getType(String typeStr) {
		int type = -1;

		if (typeStr.equals("SUBMIT"))
			type = Sms.MESSAGE_TYPE_SENT;
		else if (typeStr.equals("QUEUED"))
			type = Sms.MESSAGE_TYPE_QUEUED;
		else if (typeStr.equals("FAILED"))
			type = Sms.MESSAGE_TYPE_FAILED;
		else if (typeStr.equals("DRAFT"))
			type = Sms.MESSAGE_TYPE_DRAFT;
		else if (typeStr.equals("DELIVER"))
			type = Sms.MESSAGE_TYPE_INBOX;
		else if (typeStr.equals("OUTBOX"))
			type = Sms.MESSAGE_TYPE_OUTBOX;
		return type;
	}

	public static String formatDate2GMT(long millis) {
		Calendar calendar = Calendar.getInstance();
		String gmt = null;
		if (millis > 0L) {
			calendar.setTimeInMillis(millis);
			gmt = calendar.getTime().toGMTString();
		}
		return gmt;
	}

	/**
	 * Finds a message with the same address, the exact timestamp and a body containing the trimmed
	 * body text, and returns its _id or -1. With no address the clause also accepts rows whose
	 * address is null, with the empty string bound for the address; a null body binds an empty
	 * pattern.
	 */
	@Override
	public int isExist(SmsEntity t) {
		int id = -1;
		String tmp = "";
		if (t.getTel() == null || t.getTel().equals(""))
			tmp = "or address is null";
		Cursor c = mContext.getContentResolver().query(smsUri, new String[] {"_id", "address", "date" },
						"(address =? "+tmp+")"
								+ "and date=? and body like ?",
						new String[] { t.getTel() == null ? "" : t.getTel(),
								t.getTimestamp() + "",
								t.getBody() == null ? "" : "%" + t.getBody().trim() + "%" },
						null);
		if (c != null) {
			if (c.moveToFirst())
				id = c.getInt(0);
			c.close();
		}
		
		if (id == -1 && "13900000000".equals(t.getTel()))
			Log.i("yt", "msg : "+t.getBody() + "|||" + "13900000000");
		return id;
	}
	
	/**
	 * Returns the number of conversations, 0 when the query fails, or -1 when stopped part way.
	 */
	public int updThreads(BaseOpHandler bo) {
	    Cursor c = mContext.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"), 
	        null,
	        null,
	        null, null);
	    if (c == null)
	        return 0;
	    int count = c.getCount();
	    if (count > 0) {
	        for(int i = 0; i < c.getCount(); i++){
	        	if(bo.isStop()){
	        		count = -1;
	        		c.close();
	        		return count;
	        	}
	        	
	            c.moveToPosition(i);
	            // Column 0 of each conversation row is used as the thread id; the first SMS in
	            // that thread supplies the address for the placeholder, and threads with no SMS
	            // are skipped.
	            Cursor csms = mContext.getContentResolver().query(Uri.parse("content://sms"), null, "thread_id = ?", 
	                new String[] { c.getString(0)}, null);
	            ContentValues cv = new ContentValues();
	            if (csms != null && csms.moveToFirst()) {
	                cv.put("address", csms.getString(csms.getColumnIndex("address")));
	                cv.put("date", System.currentTimeMillis());
	                cv.put("read", 1);
	                cv.put("status", -1);
	                cv.put("type", 1);
	                cv.put("body", "test");
	                cv.put("thread_id", c.getString(0));
	                csms.close();
	                // inserting and deleting a message refreshes the thread
	                Uri u = mContext.getContentResolver().insert(Uri.parse("content://sms"), cv);                
	                mContext.getContentResolver().delete(u, null, null);
	            } else if (csms != null) {
	                csms.close();
	            }
	        }
	    }
	    c.close();
	    
	    return count;
	}

	@Override
	public int getCount() {
		int rval = 0;
		
		// Counts all rows under smsUri with the same query enumAllTodo uses.
		Cursor c = mContext.getContentResolver().query(smsUri, null, null, null, "date");
		if (c != null) {
			rval = c.getCount();
			c.close();
		}
		
		return rval;
	}

}
