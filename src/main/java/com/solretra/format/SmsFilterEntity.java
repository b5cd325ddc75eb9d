/*
 * Holds one SMS filter record, which ties a phone number and name to a folder and carries a type
 * character, an attribute character, a modify time and an extra tag. Records are read from bytes
 * and written back to bytes by native methods whose layout is set in the native library. toString
 * joins every field with hyphens for logging.
 */
package com.solretra.format;

public class SmsFilterEntity {
	private int mFilterID;
	
	private int mFolderID;
	private char mType;
	private char mAttrib;
	
	private String mTel;
	private String mName;
	
	private DBDateTime mModifyTime;
	private int mTagEx;
	
	@Override
	public String toString() {
		// %C prints the char in upper case, so an mType of 'a' shows as 'A'. The %s fields print
		// "null" when they are unset.
		return String.format("%d-%d-%C-%C-%s-%s-%s-%d", 
							mFilterID, mFolderID, 
							mType, mAttrib, mTel, mName, mModifyTime, mTagEx);
	}

	public int getmFilterID() {
		return mFilterID;
	}

	public void setmFilterID(int mFilterID) {
		this.mFilterID = mFilterID;
	}

	public int getmFolderID() {
		return mFolderID;
	}

	public void setmFolderID(int mFolderID) {
		this.mFolderID = mFolderID;
	}

	public char getmType() {
		return mType;
	}

	public void setmType(char mType) {
		this.mType = mType;
	}

	public char getmAttrib() {
		return mAttrib;
	}

	public void setmAttrib(char mAttrib) {
		this.mAttrib = mAttrib;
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

	/**
	 * Native, like toBytes and getSize, so the byte layout of a filter record is defined outside
	 * Java.
	 */
	public native static SmsFilterEntity fromBytes(byte[] bytes);
	
	public native byte[] toBytes();
	
	public native static int getSize();
}
