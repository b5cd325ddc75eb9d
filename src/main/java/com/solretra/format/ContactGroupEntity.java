/*
 * Lists the fields of one contact-group record: id, name, hide and delete flags, localizer
 * strings, ring settings, remark, modify time and tag.
 */
package com.solretra.format;

public class ContactGroupEntity {
	private int mGroupId;
	private String mName;
	private byte mHide;
	private String mLocalizer;
	private String mLocalizer9num;
	private String mRing;
	private String mSmsRing;
	private String mRemark;
	private byte mSubFlag;
	private byte mDeleteFlag;
	private DBDateTime mModifyTime;
	private int mTagEx;
}
