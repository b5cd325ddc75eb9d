/*
 * Holds one SMS history entry, made of an id, a number, a name, a hide flag and a last date. It is
 * read from bytes and written to bytes by native methods.
 */
package com.solretra.format;

public class SmsHistoryEntity {
	private int mHistoryID;
	private String mTel;
	private String mName;
	private byte mHideFlag;
	private DBDateTime mLastDate;
	
	@Override
	public String toString() {
		// mHideFlag prints as a signed byte, so 0xFF appears as -1, and an unset mLastDate appears
		// as "null".
		return String.format("%d-%s-%s-%d-%s", mHistoryID, mTel, mName, mHideFlag, mLastDate);
	}

	public int getmHistoryID() {
		return mHistoryID;
	}

	public void setmHistoryID(int mHistoryID) {
		this.mHistoryID = mHistoryID;
	}

	public String getmTel() {
		return mTel;
	}

	public void setmTel(String mTel) {
		this.mTel = mTel;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public byte getmHideFlag() {
		return mHideFlag;
	}

	public void setmHideFlag(byte mHideFlag) {
		this.mHideFlag = mHideFlag;
	}

	public DBDateTime getmLastDate() {
		return mLastDate;
	}

	public void setmLastDate(DBDateTime mLastDate) {
		this.mLastDate = mLastDate;
	}	
	
	public native static SmsHistoryEntity fromBytes(byte[] bytes);
	
	public native byte[] toBytes();
	
	public native static int getSize();
}
