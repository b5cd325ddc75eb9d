/*
 * Stores a date-time as separate year, month, day, hour, minute and second fields, with month kept
 * 1-12, and converts it to and from an android.text.format.Time. The Time is cached in mTime: the
 * millisecond constructor fills it in UTC, while getTime, getMilliseconds and get2445Format build
 * it lazily from the fields in DEFAULT_TIMEZONE when it is absent.
 */
package com.cyvira.pim.objects;

import android.text.format.Time;

public class DBDateTime {

	// year: such as 1970
	// month: 1-12
	// day: 1-31
	// hour: 0-23
	// minute: 0-59
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mSecond;
	private int mMilliseconds;
	private int mTimeZone;

	public static final String DEFAULT_TIMEZONE = "Asia/Shanghai";

	private Time mTime;

	public native byte[] toBytes();

	public static native DBDateTime fromBytes(byte[] bytes);

	public static native int getSize();

	public DBDateTime() {
	}

	public DBDateTime(long milliSeconds) {
		mTime = new Time(Time.TIMEZONE_UTC);
		mTime.set(milliSeconds);
		mYear = mTime.year;
		// Time months run 0-11, so January is stored here as 1; initTime subtracts the 1 again.
		mMonth = mTime.month + 1;
		mDay = mTime.monthDay;
		mHour = mTime.hour;
		mMinute = mTime.minute;
		mSecond = mTime.second;
	}

	@Override
	public String toString() {
		return String.format("%02d-%02d-%02d-%02d-%02d-%02d-%02d-%02d",
				mYear, mMonth, mDay, mHour, mMinute, mSecond, mMilliseconds,
				mTimeZone);
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof DBDateTime) {
			DBDateTime dTime = (DBDateTime) obj;
			// Milliseconds and time zone take no part in equality.
			if (mYear == dTime.mYear && mMonth == dTime.mMonth
					&& mDay == dTime.mDay && mHour == dTime.mHour
					&& mMinute == dTime.mMinute && mSecond == dTime.mSecond) {
				ret = true;
			}
		}
		return ret;
	}

	public Time getTime() {
		if (null == mTime) {
			initTime();
		}
		return mTime;
	}

	public long getMilliseconds() {
		if (null == mTime) {
			initTime();
		}
		// Adds mMilliseconds on top of the second-resolution value that Time returns.
		return mTime.toMillis(false) + mMilliseconds;
	}

	public String get2445Format() {
		if (null == mTime) {
			initTime();
		}
		return mTime.format2445();
	}

	private void initTime() {
		mTime = new Time(DEFAULT_TIMEZONE);
		mTime.set(mSecond, mMinute, mHour, mDay, mMonth - 1, mYear);
	}

	/**
	 * Unlike get2445Format, this always rebuilds mTime from the fields in DEFAULT_TIMEZONE,
	 * replacing a UTC Time set by the millisecond constructor.
	 */
	public String getEmptyTime() {
		mTime = new Time(DEFAULT_TIMEZONE);
		mTime.set(mSecond, mMinute, mHour, mDay, mMonth - 1, mYear);
		return mTime.format2445();
	}
}
