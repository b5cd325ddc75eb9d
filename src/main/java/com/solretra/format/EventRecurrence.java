/*
 * An RFC 2445 recurrence rule built field by field and rendered by toString as RRULE text, e.g.
 * "FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE". Weekdays are bit flags SU..SA; bydayNum holds the week number
 * for each byday entry (0 = every week).
 */
package com.solretra.format;

import android.text.format.Time;

public class EventRecurrence {
	/** freq values DAILY 4 to YEARLY 7; weekday flags SU 0x10000 to SA 0x400000. */
	private static final int DAILY = 4;
	private static final int YEARLY = 7;
	private static final int SU = 0x10000;

	private static final String[] FREQ = { "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

	public Time startDate;
	public int freq;
	public String until;
	public int count;
	public int interval;
	public int wkst;
	public int bydayCount;
	public int[] byday;
	public int[] bydayNum;
	public int[] bymonthday;
	public int[] bymonth;

	public void setStartDate(Time t) {
		startDate = t;
	}

	/** Time.SUNDAY (0) to Time.SATURDAY (6) as SU..SA. */
	public static int timeDay2Day(int day) {
		return SU << day;
	}

	private static String day(int day) {
		return DAYS[Integer.numberOfTrailingZeros(day) - 16];
	}

	public void initByMonthDay(int monthDay) {
		bymonthday = new int[] { monthDay };
	}

	/** The day in the given week of the period, e.g. (2, MO) for the second Monday. */
	public void initOneByDay(int week, int day) {
		bydayCount = 1;
		byday = new int[] { day };
		bydayNum = new int[] { week };
	}

	public void initByMonthAndMonthDay(int month, int monthDay) {
		initByMonth(month);
		initByMonthDay(monthDay);
	}

	public void initByMonth(int month) {
		bymonth = new int[] { month };
	}

	private static void list(StringBuilder s, String name, int[] values) {
		if (values == null || values.length == 0) {
			return;
		}
		s.append(';').append(name).append('=');
		for (int i = 0; i < values.length; i++) {
			s.append(i > 0 ? "," : "").append(values[i]);
		}
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("FREQ=");
		s.append(freq >= DAILY && freq <= YEARLY ? FREQ[freq - DAILY] : "");
		if (until != null) {
			s.append(";UNTIL=").append(until);
		}
		if (count > 0) {
			s.append(";COUNT=").append(count);
		}
		if (interval > 0) {
			s.append(";INTERVAL=").append(interval);
		}
		if (wkst != 0) {
			s.append(";WKST=").append(day(wkst));
		}
		if (bydayCount > 0) {
			s.append(";BYDAY=");
			for (int i = 0; i < bydayCount; i++) {
				s.append(i > 0 ? "," : "");
				if (bydayNum != null && bydayNum[i] != 0) {
					s.append(bydayNum[i]);
				}
				s.append(day(byday[i]));
			}
		}
		list(s, "BYMONTHDAY", bymonthday);
		list(s, "BYMONTH", bymonth);
		return s.toString();
	}
}
