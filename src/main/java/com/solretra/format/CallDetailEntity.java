/*
 * Carries one call-log record as plain fields: call time and duration, network and call type
 * bytes, name and number, hide and read flags, modify time and a tag. Callers fill it through the
 * setters or get a new instance from the static native fromBytes, and toBytes and getSize give its
 * byte form and that form's length. The setters store values unchecked, and toString joins every
 * field for logging.
 */
package com.solretra.format;

public class CallDetailEntity {
	
	private int mCallDetailID;
	/**
	 * A null time prints as "null" in toString, because string concatenation converts it.
	 */
	private DBDateTime mCallTime;
	private int mDuration;
	private byte mNetType;
	private byte mCallType;
	private String mName;
	private String mTel;
	private byte mHideFlag;
	private byte mReadFlag;
	private DBDateTime mModifyTime; //最后的修改时间
	private int mTagEx;
	
	
	/**
	 * Lists fields by name in alphabetical order, not in declaration order, so mTel comes last.
	 */
	@Override
	public String toString() {
		return "CallDetailEntity ["
				+ "mCallDetailID=" + mCallDetailID 
				+ ", mCallTime=" + mCallTime 
				+ ", mCallType=" + mCallType 
				+ ", mDuration=" + mDuration 
				+ ", mHideFlag=" + mHideFlag 
				+ ", mModifyTime=" + mModifyTime 
				+ ", mName=" + mName 
				+ ", mNetType=" + mNetType 
				+ ", mReadFlag=" + mReadFlag 
				+ ", mTagEx="+ mTagEx
				+ ", mTel=" + mTel 
				+ "]";
	}
	public int getmCallDetailID() {
		return mCallDetailID;
	}
	public void setmCallDetailID(int mCallDetailID) {
		this.mCallDetailID = mCallDetailID;
	}
	public DBDateTime getmCallTime() {
		return mCallTime;
	}
	public void setmCallTime(DBDateTime mCallTime) {
		this.mCallTime = mCallTime;
	}
	public int getmDuration() {
		return mDuration;
	}
	public void setmDuration(int mDuration) {
		this.mDuration = mDuration;
	}
	public byte getmNetType() {
		return mNetType;
	}
	public void setmNetType(byte mNetType) {
		this.mNetType = mNetType;
	}
	public byte getmCallType() {
		return mCallType;
	}
	public void setmCallType(byte mCallType) {
		this.mCallType = mCallType;
	}
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public String getmTel() {
		return mTel;
	}
	public void setmTel(String mTel) {
		this.mTel = mTel;
	}
	public byte getmHideFlag() {
		return mHideFlag;
	}
	public void setmHideFlag(byte mHideFlag) {
		this.mHideFlag = mHideFlag;
	}
	public byte getmReadFlag() {
		return mReadFlag;
	}
	public void setmReadFlag(byte mReadFlag) {
		this.mReadFlag = mReadFlag;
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
	 * These are native declarations: the record's byte layout and length are set by the JNI
	 * implementation, not by the order of these fields.
	 */
	public native static int getSize();
	public native byte[] toBytes();
	public native static CallDetailEntity fromBytes(byte[] data);
		
}
