/*
 * Holds one contact record: name and nickname, up to eight phone numbers with types and
 * descriptions, two e-mail addresses, office and home addresses, ring settings, alarm settings and
 * several byte flags. Phone data sits in three parallel arrays and e-mail data in two, with
 * mDefaultTel and mDefaultEmail picking an index into them. Callers fill the object through the
 * setters or get one from the static native fromBytes, while toBytes and getSize give the byte
 * form and its length. toString dumps every field except mReserved and mTagEx as one dash-joined
 * line, which puts size and null rules on the arrays and dates.
 */
package com.solretra.format;

public class ContactEntity {
	private int mContactID;
	private String mName;
	private String mNickName;
	private byte mGender;
	/**
	 * toString calls mBirthday.toString() directly, so a null birthday makes toString throw
	 * NullPointerException.
	 */
	private DBDateTime mBirthday;
	/**
	 * toString reads indexes 0 to 7, so this array needs at least eight slots or toString throws
	 * ArrayIndexOutOfBoundsException; a null slot prints as "null".
	 */
	private String[] mTel;
	/**
	 * Holds one type code per number, parallel to mTel by index; toString prints entries 0 to 7 as
	 * decimals.
	 */
	private byte[] mTelType;
	/**
	 * Also parallel to mTel, and toString reads eight entries here too.
	 */
	private String[] mTelDescribe; //电话号码描述
	private int mDefaultTel; //默认号码在mTel数组中的位置
	/**
	 * toString reads indexes 0 and 1, so at least two entries are needed.
	 */
	private String[] mEmail;
	/**
	 * Parallel to mEmail; toString prints entries 0 and 1 as decimals.
	 */
	private byte[] mEmailType;
	private int mDefaultEmail; //默认邮箱在mEmail数组中的位置
	private String mOrganization; //单位
	private String mTitle; //职务
	private String mURL;
	private String mOfficeCountry;
	private String mOfficeProvince;
	private String mOfficeCity;
	private String mOfficeAddress;
	private String mOfficePostcode;
	private String mHouseCountry;
	private String mHouseProvince;
	private String mHouseCity;
	private String mHouseAddress;
	private String mHousePostcode;
	/**
	 * Passed to %s in toString, which still prints its decimal value.
	 */
	private byte mFlash;
	private String mRing; //铃声
	private String mSmsRing; //信息提示铃声
	private String mLocalizer;
	private String mLocalizer9Num;
	private String mIMQ;
	/**
	 * Like mBirthday, toString dereferences it, so it must be non-null there.
	 */
	private DBDateTime mAnniversary;
	private int mImageID;
	private String mRemark; //备注
	private byte mHideFlag;
	/**
	 * Held as a char and printed by toString with %C, so the value shows as an uppercased
	 * character, not as a number.
	 */
	private char mBirthAlarmDay; //生日提前提醒天数
	/**
	 * Uses the same char handling as mBirthAlarmDay.
	 */
	private char mAnniAlarmDay; //纪念日提前提醒天数
	private byte mBirthAlarmFlag;
	private byte mAnniAlarmFlag;
	private byte mDeleteFlag;
	private byte mBirthYangFlag;
	private byte mBirthYinFlag;
	private byte mAnniYangFlag;
	private byte mAnniYinFlag;
	private byte mSubFlag;
	/**
	 * Only the accessors carry this field; toString leaves it out.
	 */
	private byte[] mReserved; //预留字段
	/**
	 * Passed straight to %s, so unlike mBirthday a null value prints as "null" instead of
	 * throwing.
	 */
	private DBDateTime mModifyTime;
	/**
	 * Not included in toString output.
	 */
	private int mTagEx;
	
	
	/**
	 * The accessor pair is spelled getmContactId/setmContactId, although the field is mContactID.
	 */
	public int getmContactId() {
		return mContactID;
	}
	public void setmContactId(int mContactId) {
		this.mContactID = mContactId;
	}
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public String getmNickName() {
		return mNickName;
	}
	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}
	public byte getmGender() {
		return mGender;
	}
	public void setmGender(byte mGender) {
		this.mGender = mGender;
	}
	public DBDateTime getmBirthday() {
		return mBirthday;
	}
	public void setmBirthday(DBDateTime mBirthday) {
		this.mBirthday = mBirthday;
	}
	/**
	 * Returns the stored array itself, so writes through the returned reference change this
	 * entity.
	 */
	public String[] getmTel() {
		return mTel;
	}
	/**
	 * Keeps the caller's array reference, so later changes to that array show up here and in
	 * toString.
	 */
	public void setmTel(String[] mTel) {
		this.mTel = mTel;
	}
	public byte[] getmTelType() {
		return mTelType;
	}
	public void setmTelType(byte[] mTelType) {
		this.mTelType = mTelType;
	}
	public String[] getmTelDescribe() {
		return mTelDescribe;
	}
	public void setmTelDescribe(String[] mTelDescribe) {
		this.mTelDescribe = mTelDescribe;
	}
	public int getmDefaultTel() {
		return mDefaultTel;
	}
	/**
	 * Stores any int; nothing checks it against the length of mTel.
	 */
	public void setmDefaultTel(int mDefaultTel) {
		this.mDefaultTel = mDefaultTel;
	}
	public String[] getmEmail() {
		return mEmail;
	}
	public void setmEmail(String[] mEmail) {
		this.mEmail = mEmail;
	}
	public byte[] getmEmailType() {
		return mEmailType;
	}
	public void setmEmailType(byte[] mEmailType) {
		this.mEmailType = mEmailType;
	}
	public int getmDefaultEmail() {
		return mDefaultEmail;
	}
	/**
	 * Stores any int without checking the length of mEmail.
	 */
	public void setmDefaultEmail(int mDefaultEmail) {
		this.mDefaultEmail = mDefaultEmail;
	}
	public String getmOrganization() {
		return mOrganization;
	}
	public void setmOrganization(String mOrganization) {
		this.mOrganization = mOrganization;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmURL() {
		return mURL;
	}
	public void setmURL(String mURL) {
		this.mURL = mURL;
	}
	public String getmOfficeCountry() {
		return mOfficeCountry;
	}
	public void setmOfficeCountry(String mOfficeCountry) {
		this.mOfficeCountry = mOfficeCountry;
	}
	public String getmOfficeProvince() {
		return mOfficeProvince;
	}
	public void setmOfficeProvince(String mOfficeProvince) {
		this.mOfficeProvince = mOfficeProvince;
	}
	public String getmOfficeCity() {
		return mOfficeCity;
	}
	public void setmOfficeCity(String mOfficeCity) {
		this.mOfficeCity = mOfficeCity;
	}
	public String getmOfficeAddress() {
		return mOfficeAddress;
	}
	public void setmOfficeAddress(String mOfficeAddress) {
		this.mOfficeAddress = mOfficeAddress;
	}
	public String getmOfficePostcode() {
		return mOfficePostcode;
	}
	public void setmOfficePostcode(String mOfficePostcode) {
		this.mOfficePostcode = mOfficePostcode;
	}
	public String getmHouseCountry() {
		return mHouseCountry;
	}
	public void setmHouseCountry(String mHouseCountry) {
		this.mHouseCountry = mHouseCountry;
	}
	public String getmHouseProvince() {
		return mHouseProvince;
	}
	public void setmHouseProvince(String mHouseProvince) {
		this.mHouseProvince = mHouseProvince;
	}
	public String getmHouseCity() {
		return mHouseCity;
	}
	public void setmHouseCity(String mHouseCity) {
		this.mHouseCity = mHouseCity;
	}
	public String getmHouseAddress() {
		return mHouseAddress;
	}
	public void setmHouseAddress(String mHouseAddress) {
		this.mHouseAddress = mHouseAddress;
	}
	public String getmHousePostcode() {
		return mHousePostcode;
	}
	public void setmHousePostcode(String mHousePostcode) {
		this.mHousePostcode = mHousePostcode;
	}
	public byte getmFlash() {
		return mFlash;
	}
	public void setmFlash(byte mFlash) {
		this.mFlash = mFlash;
	}
	public String getmRing() {
		return mRing;
	}
	public void setmRing(String mRing) {
		this.mRing = mRing;
	}
	public String getmSmsRing() {
		return mSmsRing;
	}
	public void setmSmsRing(String mSmsRing) {
		this.mSmsRing = mSmsRing;
	}
	public String getmLocalizer() {
		return mLocalizer;
	}
	public void setmLocalizer(String mLocalizer) {
		this.mLocalizer = mLocalizer;
	}
	public String getmLocalizer9Num() {
		return mLocalizer9Num;
	}
	public void setmLocalizer9Num(String mLocalizer9Num) {
		this.mLocalizer9Num = mLocalizer9Num;
	}
	public String getmIMQ() {
		return mIMQ;
	}
	public void setmIMQ(String mIMQ) {
		this.mIMQ = mIMQ;
	}
	public DBDateTime getmAnniversary() {
		return mAnniversary;
	}
	public void setmAnniversary(DBDateTime mAnniversary) {
		this.mAnniversary = mAnniversary;
	}
	public int getmImageID() {
		return mImageID;
	}
	public void setmImageID(int mImageID) {
		this.mImageID = mImageID;
	}
	public String getmRemark() {
		return mRemark;
	}
	public void setmRemark(String mRemark) {
		this.mRemark = mRemark;
	}
	public byte getmHideFlag() {
		return mHideFlag;
	}
	public void setmHideFlag(byte mHideFlag) {
		this.mHideFlag = mHideFlag;
	}
	/**
	 * Returns a char, so a caller wanting the day count as a number casts it to int.
	 */
	public char getmBirthAlarmDay() {
		return mBirthAlarmDay;
	}
	public void setmBirthAlarmDay(char mBirthAlarmDay) {
		this.mBirthAlarmDay = mBirthAlarmDay;
	}
	public char getmAnniAlarmDay() {
		return mAnniAlarmDay;
	}
	public void setmAnniAlarmDay(char mAnniAlarmDay) {
		this.mAnniAlarmDay = mAnniAlarmDay;
	}
	
	public byte getmBirthAlarmFlag() {
		return mBirthAlarmFlag;
	}
	public void setmBirthAlarmFlag(byte mBirthAlarmFlag) {
		this.mBirthAlarmFlag = mBirthAlarmFlag;
	}
	public byte getmAnniAlarmFlag() {
		return mAnniAlarmFlag;
	}
	public void setmAnniAlarmFlag(byte mAnniAlarmFlag) {
		this.mAnniAlarmFlag = mAnniAlarmFlag;
	}
	public byte getmDeleteFlag() {
		return mDeleteFlag;
	}
	public void setmDeleteFlag(byte mDeleteFlag) {
		this.mDeleteFlag = mDeleteFlag;
	}
	public byte getmBirthYangFlag() {
		return mBirthYangFlag;
	}
	public void setmBirthYangFlag(byte mBirthYangFlag) {
		this.mBirthYangFlag = mBirthYangFlag;
	}
	public byte getmBirthYinFlag() {
		return mBirthYinFlag;
	}
	public void setmBirthYinFlag(byte mBirthYinFlag) {
		this.mBirthYinFlag = mBirthYinFlag;
	}
	public byte getmAnniYangFlag() {
		return mAnniYangFlag;
	}
	public void setmAnniYangFlag(byte mAnniYangFlag) {
		this.mAnniYangFlag = mAnniYangFlag;
	}
	public byte getmAnniYinFlag() {
		return mAnniYinFlag;
	}
	public void setmAnniYinFlag(byte mAnniYinFlag) {
		this.mAnniYinFlag = mAnniYinFlag;
	}
	public byte getmSubFlag() {
		return mSubFlag;
	}
	public void setmSubFlag(byte mSubFlag) {
		this.mSubFlag = mSubFlag;
	}
	public byte[] getmReserved() {
		return mReserved;
	}
	public void setmReserved(byte[] mReserved) {
		this.mReserved = mReserved;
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
	 * Builds one line of 69 values joined by "-" in declaration order, skipping mReserved and
	 * mTagEx. For example, ID 5, name "Ann", a null nickname and gender 1 start the line as
	 * "5-Ann-null-1-", followed by the birthday's own dash-joined form.
	 */
	@Override
	public String toString(){
		// Each specifier lines up with exactly one argument below, so a field must be added as a
		// specifier and an argument at the same place. Too few arguments throws
		// MissingFormatArgumentException, and %d given a String throws
		// IllegalFormatConversionException.
		return String.format("%d-%s-%s-%d-%s-"
							+ "%s-%s-%s-%s-%s-"
							+ "%s-%s-%s-"
							+ "%d-%d-%d-%d-%d-%d-%d-%d-"
							+ "%s-%s-%s-%s-"
							+ "%s-%s-%s-%s-"
							+ "%d-"
							+ "%s-%s-"
							+ "%d-%d-"
							+ "%d-"
							+ "%s-%s-%s-"
							+ "%s-%s-%s-%s-"
							+ "%s-%s-%s-%s-"
							+ "%s-%s-"
							+ "%s-"
							+ "%s-%s-"
							+ "%s-%s-"
							+ "%s-%s-%d-"
							+ "%s-"
							+ "%d-"
							+ "%C-%C-"
							+ "%d-%d-%d-"
							+ "%d-%d-%d-%d-"
							+ "%d-"
							+ "%s", 
							mContactID, mName , mNickName, mGender, mBirthday.toString(),
							mTel[0], mTel[1], mTel[2], mTel[3], mTel[4],
							mTel[5], mTel[6], mTel[7],
							mTelType[0], mTelType[1], mTelType[2], mTelType[3], 
							mTelType[4], mTelType[5], mTelType[6], mTelType[7],
							mTelDescribe[0], mTelDescribe[1], mTelDescribe[2], mTelDescribe[3], 
							mTelDescribe[4], mTelDescribe[5], mTelDescribe[6], mTelDescribe[7],
							mDefaultTel,
							mEmail[0], mEmail[1],
							mEmailType[0], mEmailType[1],
							mDefaultEmail,
							mOrganization, mTitle, mURL,
							mOfficeCountry, mOfficeProvince, mOfficeCity, mOfficeAddress, 
							mOfficePostcode, mHouseCountry, mHouseProvince, mHouseCity, 
							mHouseAddress, mHousePostcode,
							mFlash, 
							mRing, mSmsRing, 
							mLocalizer, mLocalizer9Num,
							mIMQ, mAnniversary.toString(), mImageID,
							mRemark,
							mHideFlag,
							mBirthAlarmDay, mAnniAlarmDay,
							mBirthAlarmFlag, mAnniAlarmFlag, mDeleteFlag,
							mBirthYangFlag, mBirthYinFlag, mAnniYangFlag, mAnniYinFlag,
							mSubFlag,
							mModifyTime
							);
	}

	/**
	 * These are native declarations: the JNI implementation sets the byte layout and its length,
	 * and the static fromBytes returns a new entity.
	 */
	public native static int getSize();
	public native byte[] toBytes();
	public native static ContactEntity fromBytes(byte[] data);
}
