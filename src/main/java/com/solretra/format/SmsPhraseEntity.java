/*
 * Holds one saved SMS phrase, an id plus its text, which native methods read from bytes and write
 * to bytes. toString prints them as "id-text".
 */
package com.solretra.format;

public class SmsPhraseEntity {
	private int mPhraseID;
	private String mContent;
	
	@Override
	public String toString() {
		return String.format("%d-%s", mPhraseID, mContent);
	}

	public int getmPhraseID() {
		return mPhraseID;
	}

	public void setmPhraseID(int mPhraseID) {
		this.mPhraseID = mPhraseID;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public native static SmsPhraseEntity fromBytes(byte[] bytes);
	
	public native byte[] toBytes();
	
	public native static int getSize();
}
