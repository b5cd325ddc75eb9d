/*
 * One calendar event with its alarms and attendees. Times are held as decimal epoch-millisecond
 * strings; toStandardXml renders the event as a VEVENT block that CalendarOperate.parseEvent reads
 * back, and the converters turn iCalendar text (dates, durations, STATUS, CLASS, TRANSP) into the
 * CalendarContract values EventDao stores.
 */
package com.cyvira.pim.objects;

import android.provider.CalendarContract.Attendees;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventEntity {
	static final String[] STATUS = { "TENTATIVE", "CONFIRMED", "CANCELLED" };
	/** CLASS values by CalendarContract.Events access level; 0 (default) is not written. */
	static final String[] CLASS = { null, "CONFIDENTIAL", "PRIVATE", "PUBLIC" };

	int id;
	int calendarId;
	String calendarOwner;
	String uid;
	String summary;
	String description;
	String location;
	String dtstart;
	String dtend;
	String duration;
	String timezone;
	String rrule;
	String rdate;
	String exrule;
	String exdate;
	String status;
	int hasAlarm;
	int has_attendee_date;
	int isAllday;
	int visibility;
	int trasp;
	List<AlarmEntity> alarms;
	List<Attendee> atts;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
	}

	public String getCalendarOwner() {
		return calendarOwner;
	}

	public void setCalendarOwner(String calendarOwner) {
		this.calendarOwner = calendarOwner;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDtstart() {
		return dtstart;
	}

	public void setDtstart(String dtstart) {
		this.dtstart = dtstart;
	}

	public String getDtend() {
		return dtend;
	}

	public void setDtend(String dtend) {
		this.dtend = dtend;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getRrule() {
		return rrule;
	}

	public void setRrule(String rrule) {
		this.rrule = rrule;
	}

	/** Epoch milliseconds of the single extra date, as parseEvent stores it. */
	public String getRdate() {
		return rdate;
	}

	public void setRdate(String rdate) {
		this.rdate = rdate;
	}

	public String getExrule() {
		return exrule;
	}

	public void setExrule(String exrule) {
		this.exrule = exrule;
	}

	public String getExdate() {
		return exdate;
	}

	public void setExdate(String exdate) {
		this.exdate = exdate;
	}

	/** The CalendarContract status number as text, e.g. "1" for CONFIRMED. */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getHasAlarm() {
		return hasAlarm;
	}

	public void setHasAlarm(int hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public int getHas_attendee_date() {
		return has_attendee_date;
	}

	public void setHas_attendee_date(int has_attendee_date) {
		this.has_attendee_date = has_attendee_date;
	}

	public int getIsAllday() {
		return isAllday;
	}

	public void setIsAllday(int isAllday) {
		this.isAllday = isAllday;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public int getTrasp() {
		return trasp;
	}

	public void setTrasp(int trasp) {
		this.trasp = trasp;
	}

	public List<AlarmEntity> getAlarms() {
		return alarms;
	}

	public void setAlarms(List<AlarmEntity> alarms) {
		this.alarms = alarms;
	}

	public List<Attendee> getAtts() {
		return atts;
	}

	public void setAtts(List<Attendee> atts) {
		this.atts = atts;
	}

	private static TimeZone zone(String tz) {
		return tz == null ? TimeZone.getDefault() : TimeZone.getTimeZone(tz);
	}

	/**
	 * Parses "yyyyMMdd'T'HHmmss" in tz ("...Z" in UTC) or an all-day "yyyyMMdd", which also marks
	 * this event all-day.
	 */
	public long getDateMillions(String icalDate, String tz) {
		boolean utc = icalDate.endsWith("Z");
		boolean date = icalDate.length() == 8;
		SimpleDateFormat f = new SimpleDateFormat(date ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss");
		f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : zone(tz));
		if (date) {
			isAllday = 1;
		}
		try {
			return f.parse(utc ? icalDate.substring(0, icalDate.length() - 1) : icalDate).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Formats a millisecond string the way getDateMillions reads it with this event's time zone. */
	private String icalDate(String millis) {
		SimpleDateFormat f = new SimpleDateFormat(isAllday == 1 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss");
		f.setTimeZone(timezone == null && isAllday != 1 ? TimeZone.getTimeZone("UTC") : zone(timezone));
		return f.format(new Date(Long.parseLong(millis)))
				+ (timezone == null && isAllday != 1 ? "Z" : "");
	}

	/** Milliseconds of an RFC 2445 duration such as "P1D", "PT1H30M" or "-P90S". */
	public long getDuration(String rfc2445) {
		long ms = 0, n = 0;
		int sign = 1;
		for (char ch : rfc2445.toCharArray()) {
			if (Character.isDigit(ch)) {
				n = n * 10 + (ch - '0');
				continue;
			}
			switch (ch) {
			case '-': sign = -1; break;
			case 'W': ms += n * 604800000L; break;
			case 'D': ms += n * 86400000L; break;
			case 'H': ms += n * 3600000L; break;
			case 'M': ms += n * 60000L; break;
			case 'S': ms += n * 1000L; break;
			}
			n = 0;
		}
		return sign * ms;
	}

	private static int indexOf(String[] names, String value) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null && names[i].equalsIgnoreCase(value == null ? "" : value.trim())) {
				return i;
			}
		}
		return 0;
	}

	/** TENTATIVE 0, CONFIRMED 1, CANCELLED 2; anything else 0. */
	public int getStatus(String status) {
		return indexOf(STATUS, status);
	}

	/** CLASS to CalendarContract access level: CONFIDENTIAL 1, PRIVATE 2, PUBLIC 3, else 0. */
	public int reClassValue(String cls) {
		return indexOf(CLASS, cls);
	}

	/** TRANSP to CalendarContract availability: TRANSPARENT 1 (free), else 0 (busy). */
	public int reTranspValue(String transp) {
		return "TRANSPARENT".equalsIgnoreCase(transp == null ? "" : transp.trim()) ? 1 : 0;
	}

	private static boolean has(String s) {
		return s != null && s.length() > 0;
	}

	/** One VEVENT block; DTSTART comes before DTEND and RDATE, which use its time zone. */
	public String toStandardXml() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("BEGIN:VEVENT\n");
		if (has(uid))
			sbf.append("UID:" + uid + "\n");
		if (has(dtstart))
			sbf.append("DTSTART" + (timezone != null ? ";TZID=" + timezone : "") + ":" + icalDate(dtstart) + "\n");
		if (has(duration))
			sbf.append("DURATION:" + duration + "\n");
		if (has(dtend))
			sbf.append("DTEND:" + icalDate(dtend) + "\n");
		if (has(rrule))
			sbf.append("RRULE:" + rrule + "\n");
		if (has(rdate))
			sbf.append("RDATE:" + icalDate(rdate) + "\n");
		if (has(exrule))
			sbf.append("EXRULE:" + exrule + "\n");
		if (has(exdate))
			sbf.append("EXDATE:" + exdate + "\n");
		if (summary != null)
			sbf.append("SUMMARY:" + summary + "\n");
		if (description != null)
			sbf.append("DESCRIPTION:" + description + "\n");
		if (has(status))
			sbf.append("STATUS:" + STATUS[Integer.parseInt(status)] + "\n");
		if (location != null)
			sbf.append("LOCATION:" + location + "\n");
		if (visibility > 0 && visibility < CLASS.length)
			sbf.append("CLASS:" + CLASS[visibility] + "\n");
		sbf.append("TRANSP:" + (trasp == 1 ? "TRANSPARENT" : "OPAQUE") + "\n");
		if (atts != null) {
			for (Attendee att : atts) {
				String mail = ":mailto:" + (att.mailto == null ? "" : att.mailto) + "\n";
				String cn = att.name != null ? ";CN=" + att.name : "";
				if (att.relation == Attendees.RELATIONSHIP_ORGANIZER) {
					sbf.append("ORGANIZER" + cn + ";ROLE=CHAIR" + mail);
				} else {
					String st = att.partstat > 0 && att.partstat < Attendee.PARTSTAT.length
							? ";PARTSTAT=" + Attendee.PARTSTAT[att.partstat] : "";
					sbf.append("ATTENDEE" + cn + st + mail);
				}
			}
		}
		if (alarms != null) {
			for (AlarmEntity alarm : alarms) {
				sbf.append(alarm.toStandardXml());
			}
		}
		sbf.append("END:VEVENT\n");
		return sbf.toString();
	}

	/**
	 * An attendee row: relation and partstat hold CalendarContract.Attendees relationship
	 * (1 attendee, 2 organizer) and status values.
	 */
	public static class Attendee {
		/** PARTSTAT names by CalendarContract.Attendees status; 0 (none) is not written. */
		static final String[] PARTSTAT = { null, "ACCEPTED", "DECLINED", "NEEDS-ACTION", "TENTATIVE" };
		int relation;
		String name;
		String mailto;
		int partstat;

		public int getRelation() {
			return relation;
		}

		public void setRelation(int relation) {
			this.relation = relation;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMailto() {
			return mailto;
		}

		/** Stores the address without a leading "mailto:". */
		public void setMailto(String mailto) {
			this.mailto = mailto != null && mailto.regionMatches(true, 0, "mailto:", 0, 7)
					? mailto.substring(7) : mailto;
		}

		public int getPartstat() {
			return partstat;
		}

		public void setPartstat(int partstat) {
			this.partstat = partstat;
		}

		/** ACCEPTED 1, DECLINED 2, NEEDS-ACTION 3, TENTATIVE 4; anything else 0. */
		public int reAttendeeStatus(String partstat) {
			return indexOf(PARTSTAT, partstat);
		}
	}
}
