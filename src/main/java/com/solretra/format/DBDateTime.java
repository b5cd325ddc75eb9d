/*
 * Represents a date-time as separate year-to-second fields with 1-based months, plus a lazily
 * built android.text.format.Time. The long constructor fills the fields from a UTC instant and
 * caches that UTC Time. getTime, getMilliseconds and get2445Format build the Time from the fields
 * in Asia/Shanghai when none is cached.
 */
package com.solretra.format;

import android.text.format.Time;

import java.util.Objects;

public class DBDateTime {

    public static final String DEFAULT_TIMEZONE = "Asia/Shanghai";

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    private int mMilliseconds;
    private int mTimeZone;

    private Time mTime;

    public DBDateTime() {
        // Do Nothing.
    }

    /**
     * Time gives a 0-based month, which is stored 1-based, so January's 0 becomes 1; mMilliseconds
     * and mTimeZone stay zero.
     */
    public DBDateTime(long milliSeconds) {
        mTime = new Time(Time.TIMEZONE_UTC);
        mTime.set(milliSeconds);

        mYear = mTime.year;
        mMonth = mTime.month + 1;
        mDay = mTime.monthDay;
        mHour = mTime.hour;
        mMinute = mTime.minute;
        mSecond = mTime.second;
    }

    /**
     * %02d pads one-digit parts, so month 3 prints as "03", while a four-digit year prints in
     * full.
     */
    @Override
    public String toString() {
        return String.format("%02d-%02d-%02d-%02d-%02d-%02d-%02d-%02d", mYear, mMonth, mDay, mHour,
                mMinute, mSecond, mMilliseconds, mTimeZone);
    }

    /**
     * Compares year through second only, ignoring mMilliseconds, mTimeZone and the cached Time;
     * null fails the instanceof test.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DBDateTime == false) {
            return false;
        } else {
            DBDateTime dTime = (DBDateTime) o;
            if (mYear == dTime.mYear && mMonth == dTime.mMonth && mDay == dTime.mDay &&
                    mHour == dTime.mHour && mMinute == dTime.mMinute && mSecond == dTime.mSecond) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(mYear, mMonth, mDay, mHour, mMinute, mSecond);
    }

    public Time getTime() {
        if (mTime == null) {
            initTime();
        }
        return mTime;
    }

    public long getMilliseconds() {
        if (mTime == null) {
            initTime();
        }
        // Time carries whole seconds, so the stored millisecond part is added on.
        return mTime.toMillis(false) + mMilliseconds;
    }

    public String get2445Format() {
        if (mTime == null) {
            initTime();
        }
        return mTime.format2445();
    }
    
    /**
     * Subtracts 1 to give Time its 0-based month, and reads the fields as Asia/Shanghai local
     * time.
     */
    private void initTime() {
        mTime = new Time(DBDateTime.DEFAULT_TIMEZONE);
        mTime.set(mSecond, mMinute, mHour, mDay, mMonth - 1, mYear);
    }
    
    /**
     * Always rebuilds the Time and replaces any cached one, including the UTC Time from the long
     * constructor, so later getTime and getMilliseconds calls use Asia/Shanghai.
     */
    public String getEmptyTime(){
    	mTime = new Time(DBDateTime.DEFAULT_TIMEZONE);
    	mTime.set(mSecond, mMinute, mHour, mDay, mMonth - 1, mYear);
    	return mTime.format2445();
    }

    public native static int getSize();

    public native byte[] toBytes();

    /**
     * 创建日期.
     * 
     * @param data 日期数据
     * @return 日期对象
     */
    public native static DBDateTime fromBytes(byte[] data);

}
