/*
 * Holds one calendar entry as a flat set of fields that native code turns into and back from a
 * byte form through fromBytes, toBytes and getSize. Java code fills and reads the entry through
 * plain getters and setters, which store values as given, with no checks or conversions. Repeat
 * rules sit in groups of fields whose name prefixes follow the REPEAT_MODE constants, next to the
 * mode and end-mode bytes. equals compares entries by content and treats the contact name list as
 * unordered, while toString renders the scalar fields as text.
 */
package com.solretra.format;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Mutable and without a declared constructor, so every field starts at Java's default: 0 for the
 * numeric fields and the char, and null for the strings, the DBDateTime values and both lists.
 */
public class CalendarCompactEntity {

	private DBDateTime mAlarmDateTime;

	private byte mAlarmFlag;
	private byte mAlarmState;
	/**
	 * Left out of equals but printed by toString, so two entries that differ only in this ID
	 * compare equal.
	 */
	private int mCalendarID;
	/**
	 * equals compares this count on its own. No setter here derives it from contactMethodInfo's
	 * size, so callers keep the count and the list matching.
	 */
	private byte mContactMethodCount;
	/**
	 * Like mContactMethodCount, this is compared directly and not derived from contactNameInfo.
	 * setContactNameInfo leaves it unchanged.
	 */
	private byte mContactNameCount;
	private String mContent;
	/**
	 * One of the repeat-rule groups; their prefixes (Day, WorkDay, Week, Month_Day,
	 * Month_DayofWeek, Year_Day, Year_DayofWeek) mirror the REPEAT_MODE names. Nothing in this
	 * class checks which group is filled for a given mRepeatMode.
	 */
	private int mDay_Days;
	private int mGroupID;
	private byte mHideFlag;
	private DBDateTime mLocalEndDateTime;

	private DBDateTime mLocalStartDateTime;
	private String mLocation;
	private DBDateTime mModifyTime;
	private byte mMonth_Day_Day;
	private int mMonth_Day_Months;
	private byte mMonth_DayofWeek_DayOfWeek;
	private int mMonth_DayofWeek_Months;

	private byte mMonth_DayofWeek_Week;
	private byte mNotifyFlag;

	private byte mNotifyMethod;
	private byte mNotifyType;
	private byte mPriority;
	private int mRepeatCount;
	private DBDateTime mRepeatEndDateTime;
	private byte mRepeatEndMode;

	private byte mRepeatFlag;
	private byte mRepeatMode;

	private DBDateTime mRepeatStartDateTime;

	private String mRingPath;
	private int mTagEx;
	private byte mTemplate;
	/**
	 * A char holds an unsigned 16-bit value from 0 to 65535, while the byte fields are signed and
	 * range from -128 to 127.
	 */
	private char mTimezoneID;
	private String mTopic;

	private byte mWeek_Fri;
	private byte mWeek_Mon;

	private byte mWeek_Sat;
	private byte mWeek_Sun;
	private byte mWeek_Thu;
	private byte mWeek_Tue;
	private byte mWeek_Wed;
	private int mWeek_Weeks;
	private int mWorkDay_Days;

	/**
	 * Derived from COUNT: COUNT is 1, DATE is 1 + 1 = 2 and NOEND is 1 + 2 = 3. Its setter takes a
	 * byte, so a caller writes setmRepeatEndMode((byte) REPEAT_END_MODE_DATE); comparing the byte
	 * against these ints widens it and needs no cast.
	 */
	public static final int REPEAT_END_MODE_COUNT = 1;
	public static final int REPEAT_END_MODE_DATE = REPEAT_END_MODE_COUNT + 1;
	public static final int REPEAT_END_MODE_NOEND = REPEAT_END_MODE_COUNT + 2;
	/**
	 * The modes below are offsets from DAY, giving OFF 0, DAY 1, WORKDAY 2, WEEK 3, MONTH_DAY 4,
	 * MONTH_DAYOFWEEK 5, YEAR_DAY 6 and YEAR_DAYOFWEEK 7. Changing DAY shifts all of them except
	 * OFF. All fit in the byte mRepeatMode.
	 */
	public static final int REPEAT_MODE_DAY = 1;
	public static final int REPEAT_MODE_MONTH_DAY = REPEAT_MODE_DAY + 3;
	public static final int REPEAT_MODE_MONTH_DAYOFWEEK = REPEAT_MODE_DAY + 4;
	public static final int REPEAT_MODE_OFF = 0;
	public static final int REPEAT_MODE_WEEK = REPEAT_MODE_DAY + 2;
	public static final int REPEAT_MODE_WORKDAY = REPEAT_MODE_DAY + 1;
	public static final int REPEAT_MODE_YEAR_DAY = REPEAT_MODE_DAY + 5;
	public static final int REPEAT_MODE_YEAR_DAYOFWEEK = REPEAT_MODE_DAY + 6;

	/**
	 * OFF is ON + 2 = 3, so these constants give no name to 2.
	 */
	public static final int ALARM_STATE_ON = 1;
	public static final int ALARM_STATE_OFF = ALARM_STATE_ON + 2;
	/**
	 * The setter stores the caller's list itself, not a copy. Later changes through either
	 * reference alter what equals sees.
	 */
	private List<ContactNameInfo> contactNameInfo;

	/**
	 * Takes no part in equals or toString; only mContactMethodCount is compared.
	 */
	private List<ContactMethodInfo> contactMethodInfo;

	private byte mYear_Day_Month;
	private byte mYear_Day_Day;
	private byte mYear_DayofWeek_Month;
	private byte mYear_DayofWeek_Week;
	private byte mYear_DayofWeek_DayOfWeek;

	/**
	 * Returns true only when every compared field matches. The exact-class check means a subclass
	 * instance never equals a plain CalendarCompactEntity. mCalendarID and contactMethodInfo are
	 * never compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// getClass is used rather than instanceof, so both objects must have exactly the same
		// runtime class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CalendarCompactEntity other = (CalendarCompactEntity) obj;

		// 特殊处理LIST类型的联系人信息
		if (contactNameInfo == null) {
			if (other.contactNameInfo != null) {
				return false;
			}
		} else {
			if (other.contactNameInfo != null) {
				// Sizes must agree before the membership walk. Without this check, a shorter other
				// list whose items all appear here would pass.
				if (contactNameInfo.size() != other.contactNameInfo.size()) {
					return false;
				}
				// Walks other's items and looks each one up in this list with contains, which
				// relies on ContactNameInfo.equals. Position is ignored, so [a, b] matches [b, a].
				Iterator<ContactNameInfo> otherNames = other.contactNameInfo.iterator();
				while (otherNames.hasNext()) {
					ContactNameInfo name = otherNames.next();
					if (!contactNameInfo.contains(name)) {
						return false;
					}
				}
			} else {
				return false;
			}
		}
		
		// The pattern for every reference field below: two nulls match, one null fails, and
		// otherwise the field's own equals decides. Here that is DBDateTime.equals; for the string
		// fields it is String.equals.
		if (mAlarmDateTime == null) {
			if (other.mAlarmDateTime != null) {
				return false;
			}
		} else if (!mAlarmDateTime.equals(other.mAlarmDateTime)) {
			return false;
		}

		// Primitive fields compare by value with !=. A byte of -1 and a byte of 255 cast to byte
		// are the same value.
		if (this.mAlarmFlag != other.mAlarmFlag) {
			return false;
		}
		if (this.mAlarmState != other.mAlarmState) {
			return false;
		}

		if (this.mContactMethodCount != other.mContactMethodCount) {
			return false;
		}
		if (this.mContactNameCount != other.mContactNameCount) {
			return false;
		}

		if (mContent == null) {
			if (other.mContent != null) {
				return false;
			}
		} else if (!mContent.equals(other.mContent)) {
			return false;
		}

		if (this.mDay_Days != other.mDay_Days) {
			return false;
		}

		if (this.mGroupID != other.mGroupID) {
			return false;
		}
		if (this.mHideFlag != other.mHideFlag) {
			return false;
		}

		if (mLocalEndDateTime == null) {
			if (other.mLocalEndDateTime != null) {
				return false;
			}
		} else if (!mLocalEndDateTime.equals(other.mLocalEndDateTime)) {
			return false;
		}

		if (mLocalStartDateTime == null) {
			if (other.mLocalStartDateTime != null) {
				return false;
			}
		} else if (!mLocalStartDateTime.equals(other.mLocalStartDateTime)) {
			return false;
		}

		if (mLocation == null) {
			if (other.mLocation != null) {
				return false;
			}
		} else if (!mLocation.equals(other.mLocation)) {
			return false;
		}

		if (mModifyTime == null) {
			if (other.mModifyTime != null) {
				return false;
			}
		} else if (!mModifyTime.equals(other.mModifyTime)) {
			return false;
		}

		if (this.mMonth_Day_Day != other.mMonth_Day_Day) {
			return false;
		}

		if (this.mMonth_Day_Months != other.mMonth_Day_Months) {
			return false;
		}
		if (this.mMonth_DayofWeek_DayOfWeek != other.mMonth_DayofWeek_DayOfWeek) {
			return false;
		}

		if (this.mMonth_DayofWeek_Months != other.mMonth_DayofWeek_Months) {
			return false;
		}
		if (this.mMonth_DayofWeek_Week != other.mMonth_DayofWeek_Week) {
			return false;
		}

		if (this.mNotifyFlag != other.mNotifyFlag) {
			return false;
		}
		if (this.mNotifyMethod != other.mNotifyMethod) {
			return false;
		}
		if (this.mNotifyType != other.mNotifyType) {
			return false;
		}
		if (this.mPriority != other.mPriority) {
			return false;
		}
		if (this.mRepeatCount != other.mRepeatCount) {
			return false;
		}

		if (mRepeatEndDateTime == null) {
			if (other.mRepeatEndDateTime != null) {
				return false;
			}
		} else if (!mRepeatEndDateTime.equals(other.mRepeatEndDateTime)) {
			return false;
		}

		if (this.mRepeatEndMode != other.mRepeatEndMode) {
			return false;
		}

		if (this.mRepeatFlag != other.mRepeatFlag) {
			return false;
		}

		if (this.mRepeatMode != other.mRepeatMode) {
			return false;
		}

		if (mRepeatStartDateTime == null) {
			if (other.mRepeatStartDateTime != null) {
				return false;
			}
		} else if (!mRepeatStartDateTime.equals(other.mRepeatStartDateTime)) {
			return false;
		}

		if (mRingPath == null) {
			if (other.mRingPath != null) {
				return false;
			}
		} else if (!mRingPath.equals(other.mRingPath)) {
			return false;
		}

		if (this.mTagEx != other.mTagEx) {
			return false;
		}

		if (this.mTemplate != other.mTemplate) {
			return false;
		}

		// Compared as a char code. Two entries whose time zones print alike but have different
		// codes are not equal.
		if (this.mTimezoneID != other.mTimezoneID) {
			return false;
		}

		if (mTopic == null) {
			if (other.mTopic != null) {
				return false;
			}
		} else if (!mTopic.equals(other.mTopic)) {
			return false;
		}

		if (this.mWeek_Fri != other.mWeek_Fri) {
			return false;
		}
		if (this.mWeek_Mon != other.mWeek_Mon) {
			return false;
		}

		if (this.mWeek_Sat != other.mWeek_Sat) {
			return false;
		}
		if (this.mWeek_Sun != other.mWeek_Sun) {
			return false;
		}

		if (this.mWeek_Thu != other.mWeek_Thu) {
			return false;
		}

		if (this.mWeek_Tue != other.mWeek_Tue) {
			return false;
		}

		if (this.mWeek_Wed != other.mWeek_Wed) {
			return false;
		}

		if (this.mWeek_Weeks != other.mWeek_Weeks) {
			return false;
		}

		if (this.mWorkDay_Days != other.mWorkDay_Days) {
			return false;
		}
		if (this.mYear_Day_Day != other.mYear_Day_Day) {
			return false;
		}

		if (this.mYear_Day_Month != other.mYear_Day_Month) {
			return false;
		}

		if (this.mYear_DayofWeek_DayOfWeek != other.mYear_DayofWeek_DayOfWeek) {
			return false;
		}

		if (this.mYear_DayofWeek_Month != other.mYear_DayofWeek_Month) {
			return false;
		}

		if (this.mYear_DayofWeek_Week != other.mYear_DayofWeek_Week) {
			return false;
		}

		// Reaching here means every compared field matched.
		return true;
	}

	@Override
	public int hashCode() {
		// A few of the fields equals compares, so equal entries hash alike.
		return Objects.hash(mTopic, mLocalStartDateTime, mLocalEndDateTime);
	}

	/**
	 * Builds the text by string concatenation, so null references print as "null". Bytes print as
	 * signed decimal numbers. mTimezoneID prints as the character itself, not its code: a value of
	 * 65 appears as A. Neither contact list is included.
	 */
	@Override
	public String toString() {
		return "CalendarCompactEntity [mAlarmDateTime=" + mAlarmDateTime
				+ ", mAlarmFlag=" + mAlarmFlag + ", mAlarmState=" + mAlarmState
				+ ", mCalendarID=" + mCalendarID + ", mContactMethodCount="
				+ mContactMethodCount + ", mContactNameCount="
				+ mContactNameCount + ", mContent=" + mContent + ", mDay_Days="
				+ mDay_Days + ", mGroupID=" + mGroupID + ", mHideFlag="
				+ mHideFlag + ", mLocalEndDateTime=" + mLocalEndDateTime
				+ ", mLocalStartDateTime=" + mLocalStartDateTime
				+ ", mLocation=" + mLocation + ", mModifyTime=" + mModifyTime
				+ ", mMonth_Day_Day=" + mMonth_Day_Day + ", mMonth_Day_Months="
				+ mMonth_Day_Months + ", mMonth_DayofWeek_DayOfWeek="
				+ mMonth_DayofWeek_DayOfWeek + ", mMonth_DayofWeek_Months="
				+ mMonth_DayofWeek_Months + ", mMonth_DayofWeek_Week="
				+ mMonth_DayofWeek_Week + ", mNotifyFlag=" + mNotifyFlag
				+ ", mNotifyMethod=" + mNotifyMethod + ", mNotifyType="
				+ mNotifyType + ", mPriority=" + mPriority + ", mRepeatCount="
				+ mRepeatCount + ", mRepeatEndDateTime=" + mRepeatEndDateTime
				+ ", mRepeatEndMode=" + mRepeatEndMode + ", mRepeatFlag="
				+ mRepeatFlag + ", mRepeatMode=" + mRepeatMode
				+ ", mRepeatStartDateTime=" + mRepeatStartDateTime
				+ ", mRingPath=" + mRingPath + ", mTagEx=" + mTagEx
				+ ", mTemplate=" + mTemplate + ", mTimezoneID=" + mTimezoneID
				+ ", mTopic=" + mTopic + ", mWeek_Fri=" + mWeek_Fri
				+ ", mWeek_Mon=" + mWeek_Mon + ", mWeek_Sat=" + mWeek_Sat
				+ ", mWeek_Sun=" + mWeek_Sun + ", mWeek_Thu=" + mWeek_Thu
				+ ", mWeek_Tue=" + mWeek_Tue + ", mWeek_Wed=" + mWeek_Wed
				+ ", mWeek_Weeks=" + mWeek_Weeks + ", mWorkDay_Days="
				+ mWorkDay_Days + ", mYear_Day_Day=" + mYear_Day_Day
				+ ", mYear_Day_Month=" + mYear_Day_Month
				+ ", mYear_DayofWeek_DayOfWeek=" + mYear_DayofWeek_DayOfWeek
				+ ", mYear_DayofWeek_Month=" + mYear_DayofWeek_Month
				+ ", mYear_DayofWeek_Week=" + mYear_DayofWeek_Week + "]";
	}

	/**
	 * 从byte转换为java对象
	 */
	public static native CalendarCompactEntity fromBytes(byte[] data);

	/**
	 * 获取java对象字段的总长度
	 */
	public static native int getSize();

	/**
	 * 获得byte数据
	 */
	public native byte[] toBytes();

	public int getmCalendarID() {
		return mCalendarID;
	}

	/**
	 * No range or uniqueness check; the value is stored as given and is ignored by equals.
	 */
	public void setmCalendarID(int mCalendarID) {
		this.mCalendarID = mCalendarID;
	}

	public int getmGroupID() {
		return mGroupID;
	}

	public void setmGroupID(int mGroupID) {
		this.mGroupID = mGroupID;
	}

	public String getmTopic() {
		return mTopic;
	}

	public void setmTopic(String mTopic) {
		this.mTopic = mTopic;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public String getmLocation() {
		return mLocation;
	}

	public void setmLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public byte getmTemplate() {
		return mTemplate;
	}

	public void setmTemplate(byte mTemplate) {
		this.mTemplate = mTemplate;
	}

	public byte getmPriority() {
		return mPriority;
	}

	public void setmPriority(byte mPriority) {
		this.mPriority = mPriority;
	}

	public byte getmHideFlag() {
		return mHideFlag;
	}

	public void setmHideFlag(byte mHideFlag) {
		this.mHideFlag = mHideFlag;
	}

	public DBDateTime getmLocalStartDateTime() {
		return mLocalStartDateTime;
	}

	/**
	 * Stores the caller's DBDateTime object, not a copy, so the entry and the caller share it. The
	 * same holds for every DBDateTime setter below.
	 */
	public void setmLocalStartDateTime(DBDateTime mLocalStartDateTime) {
		this.mLocalStartDateTime = mLocalStartDateTime;
	}

	public DBDateTime getmLocalEndDateTime() {
		return mLocalEndDateTime;
	}

	public void setmLocalEndDateTime(DBDateTime mLocalEndDateTime) {
		this.mLocalEndDateTime = mLocalEndDateTime;
	}

	/**
	 * Returns the raw char code. Use (int) getmTimezoneID() to get the number rather than the
	 * character.
	 */
	public char getmTimezoneID() {
		return mTimezoneID;
	}

	public void setmTimezoneID(char mTimezoneID) {
		this.mTimezoneID = mTimezoneID;
	}

	public byte getmNotifyFlag() {
		return mNotifyFlag;
	}

	public void setmNotifyFlag(byte mNotifyFlag) {
		this.mNotifyFlag = mNotifyFlag;
	}

	public byte getmNotifyType() {
		return mNotifyType;
	}

	public void setmNotifyType(byte mNotifyType) {
		this.mNotifyType = mNotifyType;
	}

	public byte getmNotifyMethod() {
		return mNotifyMethod;
	}

	public void setmNotifyMethod(byte mNotifyMethod) {
		this.mNotifyMethod = mNotifyMethod;
	}

	public byte getmContactNameCount() {
		return mContactNameCount;
	}

	/**
	 * Does not touch contactNameInfo; keeping the count equal to the list size is the caller's
	 * job.
	 */
	public void setmContactNameCount(byte mContactNameCount) {
		this.mContactNameCount = mContactNameCount;
	}

	public byte getmContactMethodCount() {
		return mContactMethodCount;
	}

	/**
	 * Does not touch contactMethodInfo. This count is the only trace of that list that equals
	 * checks.
	 */
	public void setmContactMethodCount(byte mContactMethodCount) {
		this.mContactMethodCount = mContactMethodCount;
	}

	public byte getmAlarmFlag() {
		return mAlarmFlag;
	}

	public void setmAlarmFlag(byte mAlarmFlag) {
		this.mAlarmFlag = mAlarmFlag;
	}

	public DBDateTime getmAlarmDateTime() {
		return mAlarmDateTime;
	}

	public void setmAlarmDateTime(DBDateTime mAlarmDateTime) {
		this.mAlarmDateTime = mAlarmDateTime;
	}

	public byte getmAlarmState() {
		return mAlarmState;
	}

	/**
	 * Any byte is accepted, including 2, which is neither ALARM_STATE_ON (1) nor ALARM_STATE_OFF
	 * (3). Passing a constant needs a cast such as (byte) ALARM_STATE_ON.
	 */
	public void setmAlarmState(byte mAlarmState) {
		this.mAlarmState = mAlarmState;
	}

	public String getmRingPath() {
		return mRingPath;
	}

	public void setmRingPath(String mRingPath) {
		this.mRingPath = mRingPath;
	}

	public byte getmRepeatFlag() {
		return mRepeatFlag;
	}

	public void setmRepeatFlag(byte mRepeatFlag) {
		this.mRepeatFlag = mRepeatFlag;
	}

	public DBDateTime getmRepeatStartDateTime() {
		return mRepeatStartDateTime;
	}

	public void setmRepeatStartDateTime(DBDateTime mRepeatStartDateTime) {
		this.mRepeatStartDateTime = mRepeatStartDateTime;
	}

	public DBDateTime getmRepeatEndDateTime() {
		return mRepeatEndDateTime;
	}

	public void setmRepeatEndDateTime(DBDateTime mRepeatEndDateTime) {
		this.mRepeatEndDateTime = mRepeatEndDateTime;
	}

	public int getmRepeatCount() {
		return mRepeatCount;
	}

	public void setmRepeatCount(int mRepeatCount) {
		this.mRepeatCount = mRepeatCount;
	}

	public byte getmRepeatEndMode() {
		return mRepeatEndMode;
	}

	/**
	 * Accepts any byte, not only 1, 2 or 3 from the REPEAT_END_MODE constants.
	 */
	public void setmRepeatEndMode(byte mRepeatEndMode) {
		this.mRepeatEndMode = mRepeatEndMode;
	}

	public byte getmRepeatMode() {
		return mRepeatMode;
	}

	/**
	 * Accepts any byte. The REPEAT_MODE constants are ints from 0 to 7, so callers cast them, for
	 * example (byte) REPEAT_MODE_WEEK to store 3.
	 */
	public void setmRepeatMode(byte mRepeatMode) {
		this.mRepeatMode = mRepeatMode;
	}

	public int getmDay_Days() {
		return mDay_Days;
	}

	public void setmDay_Days(int mDay_Days) {
		this.mDay_Days = mDay_Days;
	}

	public int getmWorkDay_Days() {
		return mWorkDay_Days;
	}

	public void setmWorkDay_Days(int mWorkDay_Days) {
		this.mWorkDay_Days = mWorkDay_Days;
	}

	public int getmWeek_Weeks() {
		return mWeek_Weeks;
	}

	public void setmWeek_Weeks(int mWeek_Weeks) {
		this.mWeek_Weeks = mWeek_Weeks;
	}

	public byte getmWeek_Sun() {
		return mWeek_Sun;
	}

	/**
	 * Each weekday is its own byte, and equals checks all seven separately.
	 */
	public void setmWeek_Sun(byte mWeek_Sun) {
		this.mWeek_Sun = mWeek_Sun;
	}

	public byte getmWeek_Mon() {
		return mWeek_Mon;
	}

	public void setmWeek_Mon(byte mWeek_Mon) {
		this.mWeek_Mon = mWeek_Mon;
	}

	public byte getmWeek_Tue() {
		return mWeek_Tue;
	}

	public void setmWeek_Tue(byte mWeek_Tue) {
		this.mWeek_Tue = mWeek_Tue;
	}

	public byte getmWeek_Wed() {
		return mWeek_Wed;
	}

	public void setmWeek_Wed(byte mWeek_Wed) {
		this.mWeek_Wed = mWeek_Wed;
	}

	public byte getmWeek_Thu() {
		return mWeek_Thu;
	}

	public void setmWeek_Thu(byte mWeek_Thu) {
		this.mWeek_Thu = mWeek_Thu;
	}

	public byte getmWeek_Fri() {
		return mWeek_Fri;
	}

	public void setmWeek_Fri(byte mWeek_Fri) {
		this.mWeek_Fri = mWeek_Fri;
	}

	public byte getmWeek_Sat() {
		return mWeek_Sat;
	}

	public void setmWeek_Sat(byte mWeek_Sat) {
		this.mWeek_Sat = mWeek_Sat;
	}

	public int getmMonth_Day_Months() {
		return mMonth_Day_Months;
	}

	/**
	 * An int, while the year-based month fields are bytes, so the value ranges of the two groups
	 * differ.
	 */
	public void setmMonth_Day_Months(int mMonth_Day_Months) {
		this.mMonth_Day_Months = mMonth_Day_Months;
	}

	public byte getmMonth_Day_Day() {
		return mMonth_Day_Day;
	}

	public void setmMonth_Day_Day(byte mMonth_Day_Day) {
		this.mMonth_Day_Day = mMonth_Day_Day;
	}

	public int getmMonth_DayofWeek_Months() {
		return mMonth_DayofWeek_Months;
	}

	public void setmMonth_DayofWeek_Months(int mMonth_DayofWeek_Months) {
		this.mMonth_DayofWeek_Months = mMonth_DayofWeek_Months;
	}

	public byte getmMonth_DayofWeek_Week() {
		return mMonth_DayofWeek_Week;
	}

	public void setmMonth_DayofWeek_Week(byte mMonth_DayofWeek_Week) {
		this.mMonth_DayofWeek_Week = mMonth_DayofWeek_Week;
	}

	public byte getmMonth_DayofWeek_DayOfWeek() {
		return mMonth_DayofWeek_DayOfWeek;
	}

	public void setmMonth_DayofWeek_DayOfWeek(byte mMonth_DayofWeek_DayOfWeek) {
		this.mMonth_DayofWeek_DayOfWeek = mMonth_DayofWeek_DayOfWeek;
	}

	public byte getmYear_Day_Month() {
		return mYear_Day_Month;
	}

	public void setmYear_Day_Month(byte mYear_Day_Month) {
		this.mYear_Day_Month = mYear_Day_Month;
	}

	public byte getmYear_Day_Day() {
		return mYear_Day_Day;
	}

	public void setmYear_Day_Day(byte mYear_Day_Day) {
		this.mYear_Day_Day = mYear_Day_Day;
	}

	public byte getmYear_DayofWeek_Month() {
		return mYear_DayofWeek_Month;
	}

	public void setmYear_DayofWeek_Month(byte mYear_DayofWeek_Month) {
		this.mYear_DayofWeek_Month = mYear_DayofWeek_Month;
	}

	public byte getmYear_DayofWeek_Week() {
		return mYear_DayofWeek_Week;
	}

	public void setmYear_DayofWeek_Week(byte mYear_DayofWeek_Week) {
		this.mYear_DayofWeek_Week = mYear_DayofWeek_Week;
	}

	public byte getmYear_DayofWeek_DayOfWeek() {
		return mYear_DayofWeek_DayOfWeek;
	}

	public void setmYear_DayofWeek_DayOfWeek(byte mYear_DayofWeek_DayOfWeek) {
		this.mYear_DayofWeek_DayOfWeek = mYear_DayofWeek_DayOfWeek;
	}

	public DBDateTime getmModifyTime() {
		return mModifyTime;
	}

	/**
	 * Compared in equals, so two entries with the same content but different modify times are not
	 * equal.
	 */
	public void setmModifyTime(DBDateTime mModifyTime) {
		this.mModifyTime = mModifyTime;
	}

	public int getmTagEx() {
		return mTagEx;
	}

	public void setmTagEx(int mTagEx) {
		this.mTagEx = mTagEx;
	}

	/**
	 * Returns the stored list itself, or null if none was set. Callers that change it change this
	 * entry, though equals ignores this list.
	 */
	public List<ContactMethodInfo> getContactMethodInfo() {
		return contactMethodInfo;
	}

	public void setContactMethodInfo(List<ContactMethodInfo> contactMethodInfo) {
		this.contactMethodInfo = contactMethodInfo;
	}

	/**
	 * Returns the stored list itself, or null. Adding or removing items through it changes equals
	 * results but not mContactNameCount.
	 */
	public List<ContactNameInfo> getContactNameInfo() {
		return contactNameInfo;
	}

	/**
	 * null is allowed, and equals treats it as matching only another entry whose contactNameInfo
	 * is also null.
	 */
	public void setContactNameInfo(List<ContactNameInfo> contactNameInfo) {
		this.contactNameInfo = contactNameInfo;
	}

}
