/*
 * Holds one text message's fields as plain strings plus a long timestamp, together with the
 * keyword constants of the vMessage text layout (BEGIN:VMSG, VCARD, VENV and VBODY blocks). The
 * class itself writes no text; it only stores values and compares messages.
 */
package com.cyvira.pim.objects;

public class SmsEntity {

	/**
	 * vMessage lines end in CRLF, unlike the \n used by the calendar and alarm classes.
	 */
	public static final String LINE_SEPARATOR = "\r\n";
	public static final String BEGIN_VMSG = "BEGIN:VMSG";
	public static final String END_VMSG = "END:VMSG";
	public static final String BEGIN_VCARD = "BEGIN:VCARD";
	public static final String END_VCARD = "END:VCARD";
	public static final String BEGIN_VENV = "BEGIN:VENV";
	public static final String END_VENV = "END:VENV";
	public static final String BEGIN_VBODY = "BEGIN:VBODY";
	public static final String END_VBODY = "END:VBODY";
	public static final String X_MESSAGE_TS = "X-MESSAGE-TS";
	public static final String X_SERVICE_CENTER = "X-SERVICE-CENTER";// service
																		// center
	public static final String TEL = "TEL";
	public static final String X_MESSAGE_TYPE = "X-MESSAGE-TYPE";
	public static final String X_MESSAGE_STATUS = "X-MESSAGE-STATUS";
	public static final String Date = "Date";

	private String body;
	/**
	 * Kept as text, separately from the numeric timestamp; neither is derived from the other here.
	 */
	private String date;
	private String service_center;
	private String sms_id;
	private String message_type;
	private String pdu_date;
	private String netmodeCG;
	private String netmode;

	public String getPdu_date() {
		return pdu_date;
	}

	public void setPdu_date(String pdu_date) {
		this.pdu_date = pdu_date;
	}

	public String getNetmodeCG() {
		return netmodeCG;
	}

	public void setNetmodeCG(String netmodeCG) {
		this.netmodeCG = netmodeCG;
	}

	public String getNetmode() {
		return netmode;
	}

	public void setNetmode(String netmode) {
		this.netmode = netmode;
	}

	public String getSms_id() {
		return sms_id;
	}

	public void setSms_id(String smsId) {
		sms_id = smsId;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String messageType) {
		message_type = messageType;
	}

	private String person;
	private String name;
	/**
	 * Zero means no timestamp was set; equals compares this value exactly.
	 */
	private long timestamp = 0;

	/**
	 * Starts empty rather than null because equals calls mTEL.equals; after setTel(null), a later
	 * equals throws NullPointerException.
	 */
	private String mTEL = "";
	private String thread_id;
	/**
	 * New messages count as read until setReadstate changes this.
	 */
	private String readstate = "READ";

	public String getTel() {
		return mTEL;
	}

	public void setTel(String tel) {
		mTEL = tel;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	/**
	 * Writes the same name field as setName, so the two setters are interchangeable.
	 */
	public void setPersonName(String name) {
		this.name = name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Two messages match when timestamp and phone number are equal, even if body, date or read
	 * state differ; for example, timestamp 1000 with tel 5551234 on both sides gives true.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof SmsEntity) {
			SmsEntity msg = (SmsEntity) o;
			if ((timestamp == msg.timestamp) && mTEL.equals(msg.mTEL)) {
				result = true;
			}

		}
		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReadstate() {
		return readstate;
	}

	public void setReadstate(String readstate) {
		this.readstate = readstate;
	}

	public String getThread_id() {
		return thread_id;
	}

	public void setThread_id(String threadId) {
		thread_id = threadId;
	}

	public String getService_center() {
		return service_center;
	}

	public void setService_center(String serviceCenter) {
		service_center = serviceCenter;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
