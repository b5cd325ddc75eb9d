/*
 * Holds one SMS record for backup and restore, filled through setters or built from a byte record
 * by the native fromBytes, and turned back into bytes by the native toBytes. Most fields are plain
 * values, and the time fields are DBDateTime objects. Equality depends only on the phone number
 * and the receive time, so two records with different content or folders still compare equal.
 * fromBytes, toBytes and getSize are implemented in a native library, which sets the byte layout
 * and must be loaded before they are called.
 */
package com.solretra.format;

import java.util.Objects;

public class SmsEntity {
	/**
	 * Message status codes. mStatus is a byte, so one of these int values must be cast before it
	 * is passed to setmStatus.
	 */
	public static final int MESSAGE_STATUS_ALL = 0;
	public static final int MESSAGE_STATUS_INBOX = 1;
	public static final int MESSAGE_STATUS_QUEUED = 3;
	public static final int MESSAGE_STATUS_SENT = 4;
	public static final int MESSAGE_STATUS_FAILED = 5;
	public static final int MESSAGE_STATUS_DRAFT = 6;

	private int mSmsID;
	/**
	 * Set to 0xFF by the constructor, not to the char default of 0.
	 */
	private char mCardIndex;
	private int mFolderID;
	private byte mStatus;
	private int mBatchID;
	
	private DBDateTime mCreateTime;
	private DBDateTime mReceiveTime;

	private String mTel;
	private String mName;
	private String mContent;
	private int mNetType;
	private byte mHideFlag;
	private byte mCCID;
	private byte mLockFlag;
	private int mOldFolderID;
	private byte mImportLevel;
	private byte mLongFlag;
	private DBDateTime mModifyTime;	
	
	public SmsEntity() {
		super();
		// A record that never gets setmCardIndex keeps 0xFF, which is how it differs from an
		// explicit card index of 0.
		this.mCardIndex = (char)0xFF;
	}

	@Override
	public String toString() {
		// mCardIndex is added to the string as a char, not as a number, so the default 0xFF prints
		// as the character 'ÿ' and not as 255.
		return "SmsEntity [mBatchID=" + mBatchID + ", mCCID=" + mCCID
				+ ", mCardIndex=" + mCardIndex + ", mContent=" + mContent
				+ ", mCreateTime=" + mCreateTime + ", mFolderID=" + mFolderID
				+ ", mHideFlag=" + mHideFlag + ", mImportLevel=" + mImportLevel
				+ ", mLockFlag=" + mLockFlag + ", mLongFlag=" + mLongFlag
				+ ", mModifyTime=" + mModifyTime + ", mName=" + mName
				+ ", mNetType=" + mNetType + ", mOldFolderID=" + mOldFolderID
				+ ", mReceiveTime=" + mReceiveTime + ", mSmsID=" + mSmsID
				+ ", mStatus=" + mStatus + ", mTel=" + mTel + "]";
	}



	@Override
	public boolean equals(Object o) {
		// Only mTel and mReceiveTime are compared, and equals is called on this object's values
		// directly, so both must be set on the receiver before comparing. For example, the same
		// number with the same receive time in folders 1 and 4 gives true.
		if (o instanceof SmsEntity) {
			SmsEntity sms = (SmsEntity)o;
			if (mTel.equals(sms.mTel) && this.mReceiveTime.equals(sms.mReceiveTime)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mTel, mReceiveTime);
	}

	public int getmSmsID() {
		return mSmsID;
	}

	public void setmSmsID(int mSmsID) {
		this.mSmsID = mSmsID;
	}

	public char getmCardIndex() {
		return mCardIndex;
	}

	public void setmCardIndex(char mCardIndex) {
		this.mCardIndex = mCardIndex;
	}

	public int getmFolderID() {
		return mFolderID;
	}

	public void setmFolderID(int mFolderID) {
		this.mFolderID = mFolderID;
	}

	public byte getmStatus() {
		return mStatus;
	}

	public void setmStatus(byte mStatus) {
		this.mStatus = mStatus;
	}

	public int getmBatchID() {
		return mBatchID;
	}

	public void setmBatchID(int mBatchID){
		this.mBatchID = mBatchID;
	}
	
	public DBDateTime getmCreateTime() {
		return mCreateTime;
	}

	public void setmCreateTime(DBDateTime mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	public DBDateTime getmReceiveTime() {
		return mReceiveTime;
	}

	public void setmReceiveTime(DBDateTime mReceiveTime) {
		this.mReceiveTime = mReceiveTime;
	}
	
	
	/**
	 * Wraps the long in a new DBDateTime, so the unit of the value is whatever that DBDateTime
	 * constructor expects.
	 */
	public void setmReceiveTime(long milliSeconds) {
		this.mReceiveTime = new DBDateTime(milliSeconds);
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

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public byte getmHideFlag() {
		return mHideFlag;
	}

	public void setmHideFlag(byte mHideFlag) {
		this.mHideFlag = mHideFlag;
	}

	public byte getmCCID() {
		return mCCID;
	}

	public void setmCCID(byte mCCID) {
		this.mCCID = mCCID;
	}

	public byte getmLockFlag() {
		return mLockFlag;
	}

	public void setmLockFlag(byte mLockFlag) {
		this.mLockFlag = mLockFlag;
	}

	public int getmOldFolderID() {
		return mOldFolderID;
	}

	public void setmOldFolderID(int mOldFolderID) {
		this.mOldFolderID = mOldFolderID;
	}

	public byte getmImportLevel() {
		return mImportLevel;
	}

	public void setmImportLevel(byte mImportLevel) {
		this.mImportLevel = mImportLevel;
	}

	public byte getmLongFlag() {
		return mLongFlag;
	}

	public void setmLongFlag(byte mLongFlag) {
		this.mLongFlag = mLongFlag;
	}

	public DBDateTime getmModifyTime() {
		return mModifyTime;
	}

	public void setmModifyTime(DBDateTime mModifyTime) {
		this.mModifyTime = mModifyTime;
	}

	public int getmNetType() {
		return mNetType;
	}

	public void setmNetType(int mNetType) {
		this.mNetType = mNetType;
	}

	/**
	 * All three methods are native, so calling any of them before their library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native static SmsEntity fromBytes(byte[] bytes);
	
	public native byte[] toBytes();
	
	public native static int getSize();
}
