/*
 * Holds one SMS folder record, made of an id, a name, three byte flags, a modify time and an extra
 * tag. Records are read from bytes and written to bytes by native methods, and toString joins the
 * fields with hyphens.
 */
package com.solretra.format;

public class SmsFolderEntity {
	private int mFolderID;
	private String mFolderName;
	private byte mSystemFlag;
	private byte mPasswordFlag;
	private byte mHideFlag;
	private DBDateTime mModifyTime;
	private int mTagEx;	
	
	@Override
	public String toString() {
		// The byte flags print with %d as signed values, so a stored 0xFF shows as -1. An unset
		// name or modify time prints as "null".
		return String.format("%d-%s-%d-%d-%d-%s-%d", mFolderID, mFolderName, mSystemFlag, mPasswordFlag, mHideFlag, mModifyTime, mTagEx);
	}

	public int getmFolderID() {
		return mFolderID;
	}

	public void setmFolderID(int mFolderID) {
		this.mFolderID = mFolderID;
	}

	public String getmFolderName() {
		return mFolderName;
	}

	public void setmFolderName(String mFolderName) {
		this.mFolderName = mFolderName;
	}

	public byte getmSystemFlag() {
		return mSystemFlag;
	}

	public void setmSystemFlag(byte mSystemFlag) {
		this.mSystemFlag = mSystemFlag;
	}

	public byte getmPasswordFlag() {
		return mPasswordFlag;
	}

	public void setmPasswordFlag(byte mPasswordFlag) {
		this.mPasswordFlag = mPasswordFlag;
	}

	public byte getmHideFlag() {
		return mHideFlag;
	}

	public void setmHideFlag(byte mHideFlag) {
		this.mHideFlag = mHideFlag;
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

	/**
	 * Native, like toBytes and getSize, so the record layout lives in the native library.
	 */
	public native static SmsFolderEntity fromBytes(byte[] bytes);
	
	public native byte[] toBytes();
	
	public native static int getSize();
}
