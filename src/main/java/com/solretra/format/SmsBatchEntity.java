/*
 * Holds one batch record tying a contact and batch id to a stored message's type, position and
 * save location, along with phone, name and modify time. Fields move through plain accessors, and
 * native methods turn the record into bytes and back, with getSize giving the native record size.
 */
package com.solretra.format;

public class SmsBatchEntity {
	private int mContactID;
	private int mBatchID;
	private byte mHideFlag;
	private char mRecordType;// SMS:S ; MMS:M; Email:E
	private int mRecordPos;// SMS:SMSID;MMS:MMSID;Email:EmailID;
	private char mSavePos;//Saved in Phone:P;Saved in SIM:S;default:P;
	private String mTel;
	private String mName;
	private DBDateTime mModifyTime;
	private int mTagEx;
	
	@Override
	public String toString() {
		// Joins all ten fields with hyphens; %C upper-cases the two char fields and a null string
		// or time prints as "null", e.g. "5-2-0-S-10-P-..." for ids 5 and 2.
		return String.format("%d-%d-%d-%C-%d-%C-%s-%s-%s-%d", mContactID,
				mBatchID, mHideFlag, mRecordType, mRecordPos, mSavePos, mTel,
				mName, mModifyTime, mTagEx);
	}
	
	/**
	 * The byte layout is defined natively, so a field added here may need a matching native
	 * change.
	 */
	public native byte[] toBytes();
	public native static SmsBatchEntity fromBytes(byte[] bytes);
	public native static int getSize();
	public int getmContactID() {
		return mContactID;
	}
	public void setmContactID(int mContactID) {
		this.mContactID = mContactID;
	}
	public int getmBatchID() {
		return mBatchID;
	}
	public void setmBatchID(int mBatchID) {
		this.mBatchID = mBatchID;
	}
	public byte getmHideFlag() {
		return mHideFlag;
	}
	public void setmHideFlag(byte mHideFlag) {
		this.mHideFlag = mHideFlag;
	}
	public char getmRecordType() {
		return mRecordType;
	}
	public void setmRecordType(char mRecordType) {
		this.mRecordType = mRecordType;
	}
	public int getmRecordPos() {
		return mRecordPos;
	}
	public void setmRecordPos(int mRecordPos) {
		this.mRecordPos = mRecordPos;
	}
	public char getmSavePos() {
		return mSavePos;
	}
	public void setmSavePos(char mSavePos) {
		this.mSavePos = mSavePos;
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
	public DBDateTime getmModifyTime() {
		return mModifyTime;
	}
	public void setmModifyTime(DBDateTime mModifyTime) {
		this.mModifyTime = mModifyTime;
	}
	public int getmTagEx() {
		return mTagEx;
	}
	public void setmTagEx(int mTagEx) {
		this.mTagEx = mTagEx;
	}
	
}
