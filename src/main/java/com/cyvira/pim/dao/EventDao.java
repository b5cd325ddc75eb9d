/*
 * Reads and writes calendar events through CalendarContract.Events, with their reminders (through
 * AlarmDao) and attendees (CalendarContract.Attendees). Only rows with deleted=0 are seen. An
 * event matches another when calendar, title and start time are equal. CONTENT_URI and
 * PROJECTION_EXPORT also serve CalendarDao's legacy event count.
 */
package com.cyvira.pim.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.objects.AlarmEntity;
import com.cyvira.pim.objects.CalendarEntity;
import com.cyvira.pim.objects.EventEntity;
import com.cyvira.pim.objects.EventEntity.Attendee;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventDao implements IDao<EventEntity> {
	Context mContext;
	public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/events", CalendarDao.AUTHORITY));
	/** Columns getEvent reads by name. */
	public static final String[] PROJECTION_EXPORT = new String[] { Events._ID, Events.CALENDAR_ID,
			Events.UID_2445, Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION, Events.DTSTART,
			Events.DTEND, Events.DURATION, Events.EVENT_TIMEZONE, Events.ALL_DAY, Events.RRULE,
			Events.RDATE, Events.EXRULE, Events.EXDATE, Events.STATUS, Events.ACCESS_LEVEL,
			Events.AVAILABILITY, Events.HAS_ALARM, Events.HAS_ATTENDEE_DATA, Events.ORGANIZER };
	/**
	 * findAttendees reads these columns by position (0 name, 1 email, 2 relationship, 3 status),
	 * so this order must match the indices used there.
	 */
	static final String[] PROJECTION_ATTENDEE = new String[] { Attendees.ATTENDEE_NAME,
			Attendees.ATTENDEE_EMAIL, Attendees.ATTENDEE_RELATIONSHIP, Attendees.ATTENDEE_STATUS };

	public EventDao(Context context) {
		mContext = context;
	}

	@Override
	public List<EventEntity> query(BaseOpHandler bo) {
		// An empty where adds nothing to the fixed deleted=0 clause, so every non-deleted event is
		// returned.
		return list("", null, bo);
	}

	/** The calendar's events, in start order; an empty or partial list, never null. */
	public List<EventEntity> findEventByCal(CalendarEntity cal, BaseOpHandler bo) {
		// The fragment starts with " and " because enumEvents appends it directly after
		// "deleted=0"; the calendar id is bound as an argument rather than spliced into the text.
		return list(" and " + Events.CALENDAR_ID + "=?", new String[] { String.valueOf(cal.getId()) }, bo);
	}

	private List<EventEntity> list(String where, String[] args, BaseOpHandler bo) {
		final List<EventEntity> ls = new ArrayList<EventEntity>();
		try {
			// The collector returns false, but enumEvents ignores that value, so collection stops
			// only on bo.isStop or a null alarm list; any throwable is printed and the list built
			// so far is returned.
			enumEvents(where, args, new Todo<EventEntity>() {
				@Override
				public boolean exec(EventEntity t, int cur, int max) throws Throwable {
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
	public int enumAllTodo(Todo<EventEntity> todo, BaseOpHandler bo) throws Throwable {
		return enumEvents("", null, todo, bo);
	}

	/**
	 * Hands each non-deleted event matching where to todo, with its alarms and attendees; ends
	 * early on stop.
	 */
	private int enumEvents(String where, String[] args, Todo<EventEntity> todo, BaseOpHandler bo) throws Throwable {
		// The where text is concatenated straight after "deleted=0", so it must be empty or begin
		// with " and "; sorting by DTSTART gives start order.
		Cursor cur = mContext.getContentResolver().query(Events.CONTENT_URI, PROJECTION_EXPORT,
				Events.DELETED + "=0" + where, args, Events.DTSTART);
		int i = 0;
		if (cur != null) {
			try {
				int max = cur.getCount();
				AlarmDao adao = new AlarmDao(mContext);
				while (cur.moveToNext() && !bo.isStop()) {
					EventEntity ev = getEvent(cur);
					List<AlarmEntity> alarms = adao.findAlarmByEventFor14(ev, bo);
					if (alarms == null) {
						break;
					}
					ev.setAlarms(alarms);
					ev.setAtts(findAttendees(ev.getId()));
					todo.exec(ev, i, max);
					i++;
				}
			} finally {
				cur.close();
			}
		}
		return i;
	}

	private EventEntity getEvent(Cursor cur) {
		EventEntity ev = new EventEntity();
		ev.setId(cur.getInt(cur.getColumnIndex(Events._ID)));
		ev.setCalendarId(cur.getInt(cur.getColumnIndex(Events.CALENDAR_ID)));
		ev.setCalendarOwner(cur.getString(cur.getColumnIndex(Events.ORGANIZER)));
		ev.setUid(cur.getString(cur.getColumnIndex(Events.UID_2445)));
		ev.setSummary(cur.getString(cur.getColumnIndex(Events.TITLE)));
		ev.setDescription(cur.getString(cur.getColumnIndex(Events.DESCRIPTION)));
		ev.setLocation(cur.getString(cur.getColumnIndex(Events.EVENT_LOCATION)));
		ev.setDtstart(cur.getString(cur.getColumnIndex(Events.DTSTART)));
		ev.setDtend(cur.getString(cur.getColumnIndex(Events.DTEND)));
		ev.setDuration(cur.getString(cur.getColumnIndex(Events.DURATION)));
		ev.setTimezone(cur.getString(cur.getColumnIndex(Events.EVENT_TIMEZONE)));
		ev.setIsAllday(cur.getInt(cur.getColumnIndex(Events.ALL_DAY)));
		ev.setRrule(cur.getString(cur.getColumnIndex(Events.RRULE)));
		// The provider keeps an RDATE list such as "[tzid;]20240101T090000Z,..."; the event holds
		// the first date in milliseconds.
		String rdate = cur.getString(cur.getColumnIndex(Events.RDATE));
		if (!TextUtils.isEmpty(rdate)) {
			// For "Europe/Berlin;20240101T090000,20240102T090000", the text after the last ';' is
			// split at commas, and only "20240101T090000" is parsed in the event's zone; a value
			// ending in Z is parsed as UTC. With no ';', lastIndexOf gives -1 and the whole string
			// is used. The zone and ALL_DAY are set beforehand because getDateMillions reads the
			// zone, and an 8-character date also sets isAllday to 1.
			ev.setRdate(String.valueOf(ev.getDateMillions(rdate.substring(rdate.lastIndexOf(';') + 1).split(",")[0], ev.getTimezone())));
		}
		ev.setExrule(cur.getString(cur.getColumnIndex(Events.EXRULE)));
		ev.setExdate(cur.getString(cur.getColumnIndex(Events.EXDATE)));
		ev.setStatus(cur.getString(cur.getColumnIndex(Events.STATUS)));
		ev.setVisibility(cur.getInt(cur.getColumnIndex(Events.ACCESS_LEVEL)));
		ev.setTrasp(cur.getInt(cur.getColumnIndex(Events.AVAILABILITY)));
		ev.setHasAlarm(cur.getInt(cur.getColumnIndex(Events.HAS_ALARM)));
		ev.setHas_attendee_date(cur.getInt(cur.getColumnIndex(Events.HAS_ATTENDEE_DATA)));
		return ev;
	}

	private List<Attendee> findAttendees(int eventId) {
		List<Attendee> l = new ArrayList<Attendee>();
		Cursor cur = mContext.getContentResolver().query(Attendees.CONTENT_URI, PROJECTION_ATTENDEE,
				Attendees.EVENT_ID + "=?", new String[] { String.valueOf(eventId) }, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				Attendee att = new Attendee();
				att.setName(cur.getString(0));
				att.setMailto(cur.getString(1));
				att.setRelation(cur.getInt(2));
				att.setPartstat(cur.getInt(3));
				l.add(att);
			}
			cur.close();
		}
		return l;
	}

	@Override
	public Cursor getIds() {
		return mContext.getContentResolver().query(Events.CONTENT_URI, new String[] { Events._ID },
				Events.DELETED + "=0", null, null);
	}

	@Override
	public EventEntity getEntityByid(int id) {
		return null;
	}

	/**
	 * Inserts the event into its calendar, then its alarms and attendees under the new id. A
	 * recurring event, or one without an end, is stored with its duration, any other with DTEND.
	 */
	@Override
	public void add(EventEntity e) throws Exception {
		ContentValues v = new ContentValues();
		v.put(Events.CALENDAR_ID, e.getCalendarId());
		v.put(Events.ORGANIZER, e.getCalendarOwner());
		v.put(Events.UID_2445, e.getUid());
		v.put(Events.TITLE, e.getSummary());
		v.put(Events.DESCRIPTION, e.getDescription());
		v.put(Events.EVENT_LOCATION, e.getLocation());
		// DTSTART must be a decimal millisecond string; a null or non-numeric value throws
		// NumberFormatException before anything is inserted.
		v.put(Events.DTSTART, Long.parseLong(e.getDtstart()));
		// For example, rrule "FREQ=WEEKLY" or an empty dtend stores DURATION and leaves DTEND
		// unset; only a single event with an end stores DTEND.
		if (!TextUtils.isEmpty(e.getRrule()) || !TextUtils.isEmpty(e.getRdate()) || TextUtils.isEmpty(e.getDtend())) {
			v.put(Events.DURATION, e.getDuration());
		} else {
			v.put(Events.DTEND, Long.parseLong(e.getDtend()));
		}
		// A null zone falls back to the device's default zone id.
		v.put(Events.EVENT_TIMEZONE, e.getTimezone() != null ? e.getTimezone() : TimeZone.getDefault().getID());
		v.put(Events.ALL_DAY, e.getIsAllday());
		v.put(Events.RRULE, e.getRrule());
		if (!TextUtils.isEmpty(e.getRdate())) {
			// The milliseconds are written in UTC basic form, e.g. "0" becomes "19700101T000000Z".
			// getEvent reads this back in UTC because of the trailing Z.
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			v.put(Events.RDATE, f.format(new Date(Long.parseLong(e.getRdate()))));
		}
		v.put(Events.EXRULE, e.getExrule());
		v.put(Events.EXDATE, e.getExdate());
		if (!TextUtils.isEmpty(e.getStatus())) {
			// status holds the numeric text, such as "1"; an empty value leaves the column to the
			// provider.
			v.put(Events.STATUS, Integer.parseInt(e.getStatus()));
		}
		v.put(Events.ACCESS_LEVEL, e.getVisibility());
		v.put(Events.AVAILABILITY, e.getTrasp());
		List<AlarmEntity> alarms = e.getAlarms();
		List<Attendee> atts = e.getAtts();
		// A non-empty list forces the flag to 1; otherwise the entity's own value is kept.
		v.put(Events.HAS_ALARM, alarms != null && alarms.size() > 0 ? 1 : e.getHasAlarm());
		v.put(Events.HAS_ATTENDEE_DATA, atts != null && atts.size() > 0 ? 1 : e.getHas_attendee_date());
		Uri uri = mContext.getContentResolver().insert(Events.CONTENT_URI, v);
		// The new row id is the last path segment of the returned Uri; alarms and attendees are
		// written only after this, under that id.
		int id = Integer.parseInt(uri.getLastPathSegment());
		e.setId(id);
		if (alarms != null) {
			AlarmDao adao = new AlarmDao(mContext);
			for (AlarmEntity alarm : alarms) {
				// The caller's alarm objects are changed in place to point at the new event.
				alarm.setEventId(id);
				adao.add(alarm);
			}
		}
		if (atts != null) {
			for (Attendee att : atts) {
				// Each attendee is a separate insert, so an exception part way leaves the rows
				// already inserted.
				ContentValues a = new ContentValues();
				a.put(Attendees.EVENT_ID, id);
				a.put(Attendees.ATTENDEE_NAME, att.getName());
				a.put(Attendees.ATTENDEE_EMAIL, att.getMailto());
				a.put(Attendees.ATTENDEE_RELATIONSHIP, att.getRelation());
				a.put(Attendees.ATTENDEE_STATUS, att.getPartstat());
				mContext.getContentResolver().insert(Attendees.CONTENT_URI, a);
			}
		}
	}

	@Override
	public int update(EventEntity entity) {
		return 0;
	}

	@Override
	public int delete(int id) {
		// Returns the number of rows the resolver reports as deleted, 0 when no row has that id.
		return mContext.getContentResolver().delete(Events.CONTENT_URI, Events._ID + "=?",
				new String[] { String.valueOf(id) });
	}

	@Override
	public int deleteAll() {
		return 0;
	}

	@Override
	public int isExist(EventEntity t) {
		return isExistForIds(t, null);
	}

	/**
	 * Like isExist, but skips rows whose _id is in ids, a comma-separated id list such as "3,7"
	 * (null skips none). Returns the first match's _id, or -1.
	 */
	public int isExistForIds(EventEntity t, String ids) {
		// The calendar id goes first, then the title and start values that match adds, then the
		// skipped ids, which is the same order as the ? placeholders in where.
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(t.getCalendarId()));
		String where = Events.DELETED + "=0 and " + Events.CALENDAR_ID + "=?"
				+ match(Events.TITLE, t.getSummary(), args) + match(Events.DTSTART, t.getDtstart(), args);
		if (ids != null) {
			String[] skip = ids.split(",");
			where += " and " + Events._ID + " not in(" + TextUtils.join(",", Collections.nCopies(skip.length, "?")) + ")";
			args.addAll(Arrays.asList(skip));
		}
		Cursor c = mContext.getContentResolver().query(Events.CONTENT_URI, new String[] { Events._ID },
				where, args.toArray(new String[args.size()]), Events._ID + " asc");
		int id = -1;
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getInt(0);
			}
			c.close();
		}
		return id;
	}

	private static String match(String column, String value, List<String> args) {
		// A null value is matched with "is null", because "=?" never matches a NULL column in SQL.
		if (value == null) {
			return " and " + column + " is null";
		}
		args.add(value);
		return " and " + column + "=?";
	}

	@Override
	public int getCount() {
		// The count comes from getIds, so only non-deleted events are counted; it is 0 when the
		// query returns no cursor.
		int i = 0;
		Cursor cur = getIds();
		if (cur != null) {
			i = cur.getCount();
			cur.close();
		}
		return i;
	}
}
