/*
 * Pairs a contact id with a group count, and tostString joins the two numbers with a dash.
 */
package com.solretra.format;

public class ContactGroupCount {

	private int mContactId;
	private int mGroupCount;
	
	
	
	public int getmContactId() {
		return mContactId;
	}
	public void setmContactId(int mContactId) {
		this.mContactId = mContactId;
	}
	public int getmGroupCount() {
		return mGroupCount;
	}
	public void setmGroupCount(int mGroupCount) {
		this.mGroupCount = mGroupCount;
	}
	
	/**
	 * Boxes both ints for %d, so contact 12 with a count of 3 gives "12-3".
	 */
	public String tostString(){
		return String.format("%d-"
				+ "%d", Integer.valueOf(mContactId), Integer.valueOf(mGroupCount)
				);
	}
	
	public native static int getSize();
	public native byte[] toBytes();
	public native static ContactGroupCount fromBytes(byte[] data);

}
