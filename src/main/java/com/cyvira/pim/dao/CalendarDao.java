/*
 * Exports and restores calendars, using CalendarContract columns on SDK levels above 13 and the
 * older column names and authority-based URI below that. enumAllTodo reads visible calendars with
 * access level above 200 and turns each row into a CalendarEntity via getCalByCursor or
 * getCalByCursorFor14. Both of those load the calendar's events through EventDao, so enumerating
 * calendars also pulls in all their events. getOrCreateCalendar finds an existing calendar or
 * inserts one, then writes the resulting id back into the entity. getCount sums non-deleted events
 * across the selected calendars; it does not count calendars.
 */
package com.cyvira.pim.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import com.cyvira.app.YyPlatform;
import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.objects.Calendar;
import com.cyvira.pim.objects.CalendarEntity;
import com.cyvira.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class CalendarDao implements IDao<CalendarEntity>, BaseColumns,
		Calendar.SyncConstValue, Calendar.CalendarsColumns {
	Context mContext;
	/**
	 * True on SDK levels above 13; it routes enumeration, creation and counting to the For14
	 * methods.
	 */
	public static final boolean ISICS = Integer.parseInt(Build.VERSION.SDK) > 13; // ICE_CREAM_SANDWICH
	public static final boolean FROYO_OR_ABOVE = Integer
			.parseInt(Build.VERSION.SDK) > 7;
	/**
	 * Assigned only in the static block, which picks the authority before building CONTENT_URI
	 * from it.
	 */
	public static String AUTHORITY;
	public static final Uri CONTENT_URI;
	/**
	 * Column set for the legacy calendars table; getCalByCursor and getCount read these columns by
	 * name.
	 */
	public static final String[] PROJECTION_EXPORT = new String[] { "_id",
			"_sync_account", "_sync_account_type", "name", "displayName", "color",
			"access_level", "ownerAccount", "timezone" };
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String DISPLAY_NAME = "displayName";
	public static final String DEFAULT_SORT_ORDER = "displayName";
	public static final String HIDDEN = "hidden";
	public static final String OWNER_ACCOUNT = "ownerAccount";
	public static final String LOCATION = "location";
	public static final String PRODID = "-//Google Inc//Android Calendar 2.0//EN";

	static {
		if (FROYO_OR_ABOVE) {
			AUTHORITY = "com.android.calendar";
		} else {
			AUTHORITY = "calendar";
		}
		CONTENT_URI = Uri.parse(String.format("content://%s/calendars",
				AUTHORITY));
	}

	public CalendarDao(Context context) {
		mContext = context;
	}

	@Override
	public List<CalendarEntity> query(final BaseOpHandler bo) {
		final List<CalendarEntity> ls = new ArrayList<CalendarEntity>();
		try {

			enumAllTodo(new Todo<CalendarEntity>() {
				@Override
				public boolean exec(CalendarEntity t, int cur, int max)
						throws Throwable {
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
	public CalendarEntity getEntityByid(int id) {
		return null;
	}

	@Override
	public void add(CalendarEntity entity) throws Exception {
	}

	@Override
	public int update(CalendarEntity entity) {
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

	public int enumAllTodoFor14(Todo<CalendarEntity> todo, BaseOpHandler bo)
			throws Throwable {
		// A null projection returns all columns, which getCalByCursorFor14 then looks up by name.
		// The selection keeps visible calendars with access level above 200; for example, it reads
		// visible=1 and calendar_access_level>200 when the constants hold those names.
		Cursor cur = mContext
				.getContentResolver()
				.query(CalendarContract.Calendars.CONTENT_URI,
						null,
						String.format("%s=%d and %s>%d", CalendarContract.Calendars.VISIBLE, 1, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 200), null, null);
		int i = 0;
		if (cur != null) {
			int max = cur.getCount();
			if (cur.moveToFirst()) {
				do {
					if (bo.isStop()) {
						break;
					}

					CalendarEntity cal = getCalByCursorFor14(cur, bo);
					todo.exec(cal, i, max);
					i++;
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return i;
	}

	@Override
	public int enumAllTodo(Todo<CalendarEntity> todo, BaseOpHandler bo)
			throws Throwable {
		int i = 0;
		// Returns early, so the legacy query below never runs on these SDK levels.
		if (ISICS) {
			return enumAllTodoFor14(todo, bo);
		}
		// Legacy selection: hidden=0 and access_level>200, sorted by displayName.
		Cursor cur = mContext.getContentResolver().query(
				CONTENT_URI, PROJECTION_EXPORT,
				String.format("%s=%d and %s>%d", HIDDEN, 0, "access_level", 200),
				null, DEFAULT_SORT_ORDER);
		// When this YyPlatform check holds, the cursor is replaced by one further limited to the
		// account in getCalendarLocal()[0], which is quoted into the selection.
		if(YyPlatform.isMoto882Local()){
			if (cur != null) cur.close();
			cur = mContext.getContentResolver().query(
					CONTENT_URI, PROJECTION_EXPORT,
					String.format("%s=%d and %s>%d and _sync_account = '"+YyPlatform.getCalendarLocal()[0]+"'", HIDDEN, 0, "access_level", 200),
					null, DEFAULT_SORT_ORDER);
		}
		if (cur != null) {
			int max = cur.getCount();
			Log.i("yy", "max : " + max);
			if (cur.moveToFirst()) {
				do {
					if (bo.isStop()) {
						break;
					}
					Log.i("yy", "max a: 1");
					CalendarEntity cal = getCalByCursor(cur, bo);
					Log.i("yy", "max a: 2");
					todo.exec(cal, i, max);
					i++;
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return i;
	}

	/**
	 * Reads CalendarContract column names, except name, which is looked up by literal. It then
	 * attaches the calendar's events from EventDao.findEventByCal, using the id set on the first
	 * line.
	 */
	public CalendarEntity getCalByCursorFor14(Cursor cur, BaseOpHandler bo) {
		CalendarEntity calendar = new CalendarEntity();
		calendar.setId(cur.getInt(cur.getColumnIndex(CalendarContract.Calendars._ID)));
		calendar.setDisplayName(cur.getString(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)));
		calendar.setTimezone(cur.getString(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_TIME_ZONE)));
		calendar.setName(cur.getString(cur.getColumnIndex("name")));
		calendar
				.setColor(cur.getString(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR)));
		calendar.setAccess_level(cur.getString(cur.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL)));
		calendar
				.setAccount(cur.getString(cur.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME)));
		calendar
				.setAccountType(cur.getString(cur.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE)));
		calendar
				.setOwnerAccount(cur.getString(cur.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT)));
		EventDao edao = new EventDao(mContext);
		calendar.setEventlist(edao.findEventByCal(calendar, bo));
		return calendar;
	}

	/**
	 * Same mapping with legacy names: _sync_account and _sync_account_type become account and
	 * account type. The id must be set before findEventByCal runs, because the event lookup takes
	 * the whole entity.
	 */
	public CalendarEntity getCalByCursor(Cursor cur, BaseOpHandler bo) {
		CalendarEntity calendar = new CalendarEntity();
		calendar.setId(cur.getInt(cur.getColumnIndex(_ID)));
		calendar.setDisplayName(cur.getString(cur.getColumnIndex(DISPLAY_NAME)));
		calendar.setTimezone(cur.getString(cur.getColumnIndex("timezone")));
		calendar.setName(cur.getString(cur.getColumnIndex(NAME)));
		calendar.setColor(cur.getString(cur.getColumnIndex("color")));
		calendar.setAccess_level(cur.getString(cur.getColumnIndex("access_level")));
		calendar
				.setAccount(cur.getString(cur.getColumnIndex("_sync_account")));
		calendar
				.setAccountType(cur.getString(cur.getColumnIndex("_sync_account_type")));
		calendar
				.setOwnerAccount(cur.getString(cur.getColumnIndex(OWNER_ACCOUNT)));
		EventDao edao = new EventDao(mContext);
		calendar.setEventlist(edao.findEventByCal(calendar, bo));
		return calendar;
	}

	@Override
	public int isExist(CalendarEntity t) {
		return -1;
	}

	/**
	 * Looks up a calendar by display name, or takes the first of all calendars when the name is
	 * null, and copies its _id and owner account into t. If none is found, it inserts one built
	 * from t's fields and parses the new id from the last path segment of the returned URI;
	 * .../calendars/5 gives 5.
	 */
	public void getOrCreateCalendarFor14(CalendarEntity t) {
		Cursor cursor;
		String displayName = t.getDisplayName();

		if (displayName != null) {
			cursor = mContext
					.getContentResolver()
					.query(CalendarContract.Calendars.CONTENT_URI,
							new String[] {
									CalendarContract.Calendars._ID,
									CalendarContract.Calendars.OWNER_ACCOUNT },
							"calendar_displayName=?", new String[] { displayName }, null);

		} else {
			cursor = mContext.getContentResolver().query(
					CONTENT_URI,
					new String[] {
							CalendarContract.Calendars._ID,
							CalendarContract.Calendars.OWNER_ACCOUNT }, null,
					null, null);

		}
		boolean exists = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				exists = true;
				t.setId(cursor.getInt(0));
				t.setOwnerAccount(cursor.getString(1));
			}
			cursor.close();
		}

		if (!exists) {
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
					t.getDisplayName());
			values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE,
					t.getTimezone());
			values.put("name", t.getName());
			// A null, blank or "null" (any case) color is stored as "0"; "NULL" becomes "0", while
			// "-16776961" passes through unchanged.
			values.put(CalendarContract.Calendars.CALENDAR_COLOR, (t.getColor() == null
					|| t.getColor().trim().equals("") || t.getColor()
					.toLowerCase().equals("null")) ? "0" : t.getColor());
			values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
					t.getAccess_level());
			values.put(CalendarContract.Calendars.ACCOUNT_NAME, t.getAccount());
			values.put(CalendarContract.Calendars.ACCOUNT_TYPE, t.getAccountType());
			values.put(CalendarContract.Calendars.OWNER_ACCOUNT, t.getOwnerAccount());
			// values already holds the entries put above, so SYNC_EVENTS 1 is always added.
			if (values.size() > 0) {
				values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
			}
			// If the insert throws, t takes the first existing calendar's id and owner account
			// instead. The id becomes -1 when there is no calendar or no cursor, so callers must
			// check for -1 before using it.
			try {
				Uri cal = mContext.getContentResolver().insert(
						CalendarContract.Calendars.CONTENT_URI, values);
				t.setId(Integer.parseInt(cal.getLastPathSegment()));
			} catch (Exception e) {
				// insert failed: fall back to the first existing calendar
				cursor = mContext
						.getContentResolver()
						.query(CONTENT_URI,
								new String[] {
										CalendarContract.Calendars._ID,
										CalendarContract.Calendars.OWNER_ACCOUNT },
								null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						t.setId(cursor.getInt(0));
						t.setOwnerAccount(cursor.getString(1));
					} else {
						t.setId(-1);
					}
					cursor.close();
				} else {
					t.setId(-1);
				}
			}
		}

	}

	/**
	 * Clears the display name first, so neither path looks up a caller-supplied name. The For14
	 * path matches calendar_displayName against the empty string, and the legacy path always takes
	 * the else branch. When nothing matches, a new calendar is inserted and its id is copied into
	 * t.
	 */
	public void getOrCreateCalendar(CalendarEntity t) {
		Cursor cursor;
		t.setDisplayName("");
		if (ISICS) {
			getOrCreateCalendarFor14(t);
			return;
		}

		String displayName = t.getDisplayName();
		String where = "";
		// When this YyPlatform check holds, the lookup is limited to the account in
		// getCalendarLocal()[0].
		if(YyPlatform.isMoto882Local()){
			where = " and _sync_account = '"+YyPlatform.getCalendarLocal()[0]+"'";
		}
		if (!displayName.equals("")) {
			cursor = mContext.getContentResolver().query(
					CONTENT_URI,
					new String[] {
							CalendarContract.Calendars._ID,
							CalendarContract.Calendars.OWNER_ACCOUNT },
					String.format("displayName='%s'"+where, displayName), null, null);

		} else {
			// The 1=1 lets the optional account clause, which begins with " and", be appended.
			// With no clause, any calendar matches and the first row is reused.
			cursor = mContext.getContentResolver().query(
					CONTENT_URI,
					new String[] {
							CalendarContract.Calendars._ID,
							CalendarContract.Calendars.OWNER_ACCOUNT }," 1=1 "+where, null,
					null);

		}
		boolean exists = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				exists = true;
				t.setId(cursor.getInt(0));
				t.setOwnerAccount(cursor.getString(1));
			}
			cursor.close();
		}

		if (!exists) {
			ContentValues values = new ContentValues();
			values.put(DISPLAY_NAME, t.getDisplayName());
			values.put("timezone", t.getTimezone());
			values.put(NAME, t.getName());
			values.put("color", (t.getColor() == null
					|| t.getColor().trim().equals("") || t.getColor()
					.toLowerCase().equals("null")) ? "0" : t.getColor());
			values.put("access_level", t.getAccess_level());
			values.put("_sync_account", t.getAccount());
			// A null, blank or "null" account type falls back to the literal shown, using the same
			// rule as color.
			values.put("_sync_account_type", (t.getAccountType() == null
					|| t.getAccountType().trim().equals("") || t
					.getAccountType().toLowerCase().equals("null")) ? "com.google"
					: t.getAccountType());
			values.put(OWNER_ACCOUNT, t.getOwnerAccount());
			if (values.size() > 0) {
				values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
			}
			// Unlike the For14 path, this has no fallback: an exception from insert or from
			// parsing the id reaches the caller.
			Uri cal = mContext.getContentResolver().insert(CONTENT_URI, values);
			t.setId(Integer.parseInt(cal.getLastPathSegment()));
		}
	}

	/**
	 * Works in two passes. It first collects the ids of visible calendars with access level above
	 * 200, then counts non-deleted events per calendar and adds them up; calendars with 3 and 5
	 * events return 8. The calendar cursor is closed before any event query runs.
	 */
	public int getCountFor14() {
		int i = 0;
		ArrayList<Integer> calendarIds = new ArrayList<Integer>();
		Cursor cur = mContext
				.getContentResolver()
				.query(CalendarContract.Calendars.CONTENT_URI,
						new String[] {CalendarContract.Calendars._ID}, 
						String.format("%s=%d and %s>%d", CalendarContract.Calendars.VISIBLE, 1,
								CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 200), null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					calendarIds.add(cur.getInt(0));
				} while (cur.moveToNext());
			}
			cur.close();
		}
		for (int j = 0; j < calendarIds.size(); j++) {
			// For calendar 7 this builds " and deleted=0 and calendar_id = 7", appended after "
			// 1=1 ".
			String where = String.format(" and %s=%d and "+ 
					CalendarContract.Events.CALENDAR_ID + " = "+calendarIds.get(j), CalendarContract.Events.DELETED, 0);
			Cursor cursor = mContext.getContentResolver().query(
					CalendarContract.Events.CONTENT_URI, new String[] {CalendarContract.Events._ID}, " 1=1 "+where,
					null, null);
			if (cursor != null) {
				i += cursor.getCount();
				cursor.close();
			}
		}
		return i;
	}
	
	@Override
	public int getCount() {
		if (ISICS) {
			return getCountFor14();
		}
		int i = 0;
		ArrayList<Integer> calendarIds = new ArrayList<Integer>();
		Cursor cur = mContext.getContentResolver().query(
				CONTENT_URI, PROJECTION_EXPORT,
				String.format("%s=%d and %s>%d", HIDDEN, 0, "access_level", 200),
				null, DEFAULT_SORT_ORDER);
		if(YyPlatform.isMoto882Local()){
			cur = mContext.getContentResolver().query(
					CONTENT_URI, PROJECTION_EXPORT,
					String.format("%s=%d and %s>%d and _sync_account = '"+YyPlatform.getCalendarLocal()[0]+"'", HIDDEN, 0, "access_level", 200),
					null, DEFAULT_SORT_ORDER);
		}
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					calendarIds.add(cur.getInt(cur.getColumnIndex(_ID)));
				} while (cur.moveToNext());
			}
			cur.close();
		}
		for (int j = 0; j < calendarIds.size(); j++) {
			String where = "";
			// The deleted and calendar_id filters are added only when FROYO_OR_ABOVE holds;
			// otherwise each event query runs with the bare selection "1=1 ".
			if (FROYO_OR_ABOVE) {
				where = String.format(" and %s=%d and calendar_id = "+calendarIds.get(j), CalendarContract.Events.DELETED, 0);
			}
			Cursor cursor = mContext.getContentResolver().query(
					EventDao.CONTENT_URI, EventDao.PROJECTION_EXPORT
					, "1=1 "+ where,
					null, null);
			if (cursor != null) {
				i += cursor.getCount();
				cursor.close();
			}
		}
		return i;
	}

	@Override
	public Cursor getIds() {
		return null;
	}
}
