/*
 * Holds one contact-name entry: a hide flag, record and save positions, a record type, the owning
 * contact id and the name text. It compares by value over all six fields, and native methods
 * convert it to and from bytes.
 */
package com.solretra.format;

import java.util.Objects;

public class ContactNameInfo {
	private byte mHideFlag;
	private int mRecordPos;
	private int mSavePos;
	private char mRecordType;
	private int mMainID; //联系人ID
	private String mContactName; //姓名字段
	
	
	
	/**
	 * Two entries are equal only when they have the exact same class and every field matches. The
	 * name check treats two nulls as equal and otherwise uses String.equals, so a null name never
	 * throws. For example, the same id and name with hide flag 0 versus 1 returns false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContactNameInfo other = (ContactNameInfo) obj;
		if (mContactName == null) {
			if (other.mContactName != null)
				return false;
		} else if (!mContactName.equals(other.mContactName))
			return false;
		if (mHideFlag != other.mHideFlag)
			return false;
		if (mMainID != other.mMainID)
			return false;
		if (mRecordPos != other.mRecordPos)
			return false;
		if (mRecordType != other.mRecordType)
			return false;
		if (mSavePos != other.mSavePos)
			return false;
		return true;
	}
	@Override
	public int hashCode() {
		return Objects.hash(mContactName, mHideFlag, mMainID, mRecordPos, mRecordType, mSavePos);
	}
	/**
	 * mRecordType is a char, so it prints as a character rather than as a number.
	 */
	@Override
	public String toString() {
		return "ContactNameInfo ["
				+ "mContactName=" + mContactName  
				+ ", mHideFlag=" + mHideFlag
				+ ", mMainID=" + mMainID 
				+ ", mRecordPos=" + mRecordPos
				+ ", mRecordType=" + mRecordType 
				+ ", mSavePos=" + mSavePos
				+ "]";
	}
	public byte getmHideFlag() {
		return mHideFlag;
	}
	public void setmHideFlag(byte mHideFlag) {
		this.mHideFlag = mHideFlag;
	}
	public int getmRecordPos() {
		return mRecordPos;
	}
	public void setmRecordPos(int mRecordPos) {
		this.mRecordPos = mRecordPos;
	}
	public int getmSavePos() {
		return mSavePos;
	}
	public void setmSavePos(int mSavePos) {
		this.mSavePos = mSavePos;
	}
	public char getmRecordType() {
		return mRecordType;
	}
	public void setmRecordType(char mRecordType) {
		this.mRecordType = mRecordType;
	}
	public int getmMainID() {
		return mMainID;
	}
	public void setmMainID(int mMainID) {
		this.mMainID = mMainID;
	}
	public String getmContactName() {
		return mContactName;
	}
	public void setmContactName(String mContactName) {
		this.mContactName = mContactName;
	}
	
	public native static int getSize();
	public native byte[] toBytes();
	public native static ContactNameInfo fromBytes(byte[] data);
	
	
	
}
