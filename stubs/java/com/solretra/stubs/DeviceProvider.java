/*
 * Stand-in for the phone's own content providers, for Robolectric runs, which have none: contacts
 * (com.android.contacts), SMS (sms, mms-sms), call log (call_log), calendar
 * (com.android.calendar) and browser bookmarks (browser). A plain ContentProvider over one SQLite
 * database, with the tables and columns the DAOs use; selections and sort orders go to SQLite as
 * they come. Every instance shares the same database, so it may be registered once for all
 * authorities or once per authority:
 * Robolectric.setupContentProvider(DeviceProvider.class, DeviceProvider.AUTHORITIES).
 * Unlike the real providers it does no aggregation: each raw contact is its own contact, named by
 * its StructuredName row, and deletes remove rows at once. A calendar inserted with an account
 * needs caller_is_syncadapter=true in the URI, as on the phone.
 */
package com.solretra.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class DeviceProvider extends ContentProvider {

	/** Every authority served, in the form setupContentProvider and ProviderInfo accept. */
	public static final String AUTHORITIES =
			"com.android.contacts;sms;mms-sms;call_log;com.android.calendar;browser";

	private static final String NAME = "device.db";

	/** First path segments served (the sms authority has none: its table is sms). */
	private static final List<String> TABLES = Arrays.asList("raw_contacts", "data", "contacts",
			"groups", "phone_lookup", "sms", "conversations", "calls", "bookmarks", "calendars",
			"events", "reminders", "attendees");

	private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, "
			+ "data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, "
			+ "data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB, data_sync1 TEXT, data_sync2 TEXT, "
			+ "data_sync3 TEXT, data_sync4 TEXT";

	private static final String[] SCHEMA = {
		"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
				+ "account_name TEXT, account_type TEXT, display_name TEXT, "
				+ "deleted INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, "
				+ "mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, " + DATA_COLUMNS + ")",
		"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT, "
				+ "account_type TEXT, sourceid TEXT, group_visible INTEGER NOT NULL DEFAULT 0, "
				+ "should_sync INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0, "
				+ "deleted INTEGER NOT NULL DEFAULT 0)",
		"CREATE VIEW contacts AS SELECT contact_id AS _id, display_name FROM raw_contacts "
				+ "WHERE deleted = 0",
		"CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id "
				+ "FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id",
		"CREATE VIEW phone_lookup AS SELECT raw_contacts.contact_id AS _id, "
				+ "raw_contacts.display_name AS display_name, data.data1 AS number, "
				+ "replace(replace(data.data1, ' ', ''), '-', '') AS normalized_number "
				+ "FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id "
				+ "WHERE data.mimetype = 'vnd.android.cursor.item/phone_v2'",
		// A raw contact is its own contact, named by the display name of its StructuredName row.
		"CREATE TRIGGER raw_contacts_insert AFTER INSERT ON raw_contacts BEGIN "
				+ "UPDATE raw_contacts SET contact_id = new._id WHERE _id = new._id; END",
		"CREATE TRIGGER data_name_insert AFTER INSERT ON data "
				+ "WHEN new.mimetype = 'vnd.android.cursor.item/name' BEGIN "
				+ "UPDATE raw_contacts SET display_name = new.data1 WHERE _id = new.raw_contact_id; END",
		"CREATE TRIGGER raw_contacts_delete AFTER DELETE ON raw_contacts BEGIN "
				+ "DELETE FROM data WHERE raw_contact_id = old._id; END",

		"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, "
				+ "person TEXT, date INTEGER, read INTEGER NOT NULL DEFAULT 0, "
				+ "status INTEGER NOT NULL DEFAULT -1, type INTEGER, body TEXT, service_center TEXT, "
				+ "mode TEXT, seen INTEGER NOT NULL DEFAULT 0, pdu_date INTEGER)",
		"CREATE VIEW conversations AS SELECT thread_id AS _id, max(date) AS date, "
				+ "count(*) AS message_count FROM sms GROUP BY thread_id",
		"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, "
				+ "duration INTEGER, type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, "
				+ "numberlabel TEXT, network TEXT)",
		"CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, "
				+ "bookmark INTEGER NOT NULL DEFAULT 0, visits INTEGER, date INTEGER, created INTEGER)",

		"CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
				+ "account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER, "
				+ "calendar_access_level INTEGER, visible INTEGER NOT NULL DEFAULT 1, "
				+ "sync_events INTEGER NOT NULL DEFAULT 0, calendar_timezone TEXT, ownerAccount TEXT)",
		"CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, "
				+ "deleted INTEGER NOT NULL DEFAULT 0, title TEXT, eventLocation TEXT, description TEXT, "
				+ "eventStatus INTEGER, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, "
				+ "duration TEXT, allDay INTEGER NOT NULL DEFAULT 0, "
				+ "accessLevel INTEGER NOT NULL DEFAULT 0, "
				+ "availability INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0, "
				+ "rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, "
				+ "hasAttendeeData INTEGER NOT NULL DEFAULT 0, organizer TEXT, uid2445 TEXT)",
		"CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, "
				+ "minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, "
				+ "attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER, "
				+ "attendeeRelationship INTEGER)",
		"CREATE TRIGGER events_delete AFTER DELETE ON events BEGIN "
				+ "DELETE FROM reminders WHERE event_id = old._id; "
				+ "DELETE FROM attendees WHERE event_id = old._id; END",
	};

	/**
	 * The database of every instance. It is opened again when a new run's context keeps its
	 * databases elsewhere, so each Robolectric test starts empty.
	 */
	private static SQLiteDatabase shared;

	@Override
	public boolean onCreate() {
		return true;
	}

	private SQLiteDatabase db() {
		synchronized (DeviceProvider.class) {
			String path = getContext().getDatabasePath(NAME).getPath();
			if (shared == null || !shared.isOpen() || !path.equals(shared.getPath())) {
				if (shared != null && shared.isOpen()) {
					shared.close();
				}
				shared = new SQLiteOpenHelper(getContext(), NAME, null, 1) {
					@Override
					public void onCreate(SQLiteDatabase db) {
						for (String sql : SCHEMA) {
							db.execSQL(sql);
						}
					}

					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					}
				}.getWritableDatabase();
			}
			return shared;
		}
	}

	/** Where a URI points: the table written, the table or view read, and the URI's own condition. */
	private static class Target {
		String table;
		String source;
		String where;
		String[] args = {};

		String where(String selection) {
			if (where == null || selection == null || selection.trim().isEmpty()) {
				return where == null ? selection : where;
			}
			return where + " AND (" + selection + ")";
		}

		String[] args(String[] selectionArgs) {
			if (selectionArgs == null || selectionArgs.length == 0) {
				return args;
			}
			String[] all = Arrays.copyOf(args, args.length + selectionArgs.length);
			System.arraycopy(selectionArgs, 0, all, args.length, selectionArgs.length);
			return all;
		}
	}

	/**
	 * content://AUTHORITY/TABLE[/ID], content://sms[/inbox|/ID] and
	 * content://com.android.contacts/phone_lookup/NUMBER. Query parameters are ignored.
	 */
	private static Target target(Uri uri) {
		List<String> segments = uri.getPathSegments();
		boolean sms = "sms".equals(uri.getAuthority());
		int at = sms ? 0 : 1;
		Target t = new Target();
		t.table = sms ? "sms" : segments.isEmpty() ? "" : segments.get(0);
		if (!TABLES.contains(t.table)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		t.source = t.table.equals("data") ? "view_data" : t.table;
		String rest = segments.size() > at ? segments.get(at) : null;
		if (rest == null) {
			return t;
		}
		if (sms && rest.equals("inbox")) {
			t.where = "type = 1";
		} else if (t.table.equals("phone_lookup")) {
			t.where = "normalized_number = ?";
			t.args = new String[] { rest.replace(" ", "").replace("-", "") };
		} else {
			t.where = "_id = ?";
			t.args = new String[] { rest };
		}
		return t;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Target t = target(uri);
		return db().query(t.source, projection, t.where(selection), t.args(selectionArgs), null, null,
				sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		ContentValues row = new ContentValues(values);
		if (t.table.equals("sms")) {
			if ("type = 1".equals(t.where)) {
				row.put("type", 1);
			}
			if (!row.containsKey("thread_id")) {
				row.put("thread_id", threadOf(row.getAsString("address")));
			}
			uri = Uri.parse("content://sms");
		}
		// As on the phone, only a sync adapter may give a new calendar its account.
		if (t.table.equals("calendars") && (row.containsKey("account_name") || row.containsKey("account_type"))
				&& !"true".equals(uri.getQueryParameter("caller_is_syncadapter"))) {
			throw new IllegalArgumentException("Only sync adapters may write account_name, account_type");
		}
		return ContentUris.withAppendedId(uri, db().insertOrThrow(t.table, null, row));
	}

	/** The thread of the messages with this address, or a new one. */
	private long threadOf(String address) {
		return DatabaseUtils.longForQuery(db(), "SELECT ifnull((SELECT thread_id FROM sms "
				+ "WHERE ifnull(address, '') = ? LIMIT 1), "
				+ "(SELECT ifnull(max(thread_id), 0) + 1 FROM sms))",
				new String[] { address == null ? "" : address });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		return db().update(t.table, values, t.where(selection), t.args(selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		return db().delete(t.table, t.where(selection), t.args(selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
