/*
 * Holds one contact image: its data bytes with a size, an id, a modify time and a tag.
 */
package com.solretra.format;

public class ContactImageEntity {
	private int mImageSize;
	private byte[] mDatas;
	private int mImageId;
	private DBDateTime mModifyTime;
	private int mTagEx;
}
