/*
 * Holds one contact-method entry: a record position, a save position and a record type stored as
 * chars, the owning contact id and the method text. The static native fromBytes and toBytes
 * convert it to and from bytes.
 */
package com.solretra.format;

public class ContactMethodInfo {

	private int mRecordPos;
	/**
	 * Both position and type are chars here, while ContactNameInfo keeps mSavePos as an int.
	 */
	private char mSavePos;
	private char mRecordType;
	private int mMainID; //联系人ID
	private String mContactMethod; //联系方式字段
	
	
	
	/**
	 * Concatenation prints the two char fields as characters, so a value of 65 shows as "A", not
	 * "65".
	 */
	@Override
	public String toString() {
		return "ContactMethodInfo ["
				+ "mContactMethod=" + mContactMethod
				+ ", mMainID=" + mMainID
				+ ", mRecordPos=" + mRecordPos
				+ ", mRecordType=" + mRecordType
				+ ", mSavePos=" + mSavePos
				+ "]";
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
	public String getmContactMethod() {
		return mContactMethod;
	}
	public void setmContactMethod(String mContactMethod) {
		this.mContactMethod = mContactMethod;
	}

	public native static int getSize();
	public native byte[] toBytes();
	public native static ContactMethodInfo fromBytes(byte[] data);
}
