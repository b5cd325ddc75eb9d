/*
 * Holds one alarm's action code, its minutes-before trigger and its description, and renders them
 * as a VALARM text block. getAlarmActionStr and getAlarmAction convert between the int METHOD_
 * codes and the ACTION keywords, in both directions.
 */
package com.cyvira.pim.objects;

public class AlarmEntity {
	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	int eventId;

	public static final int METHOD_DEFAULT = 0;
	public static final int METHOD_ALERT = 1;
	public static final int METHOD_EMAIL = 2;
	public static final int METHOD_SMS = 3;

	int action;
	int trigger;
	String description;
	public static final String ACTION = "ACTION";
	public static final String TRIGGER = "TRIGGER";

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getTrigger() {
		return trigger;
	}

	public void setTrigger(int trigger) {
		this.trigger = trigger;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String toStandardXml() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("BEGIN:VALARM\n");
		sbf.append("ACTION:" + getAlarmActionStr(getAction()) + "\n");
		// The trigger is written as a negative minute duration, so a trigger of 15 gives
		// TRIGGER:-PT15M.
		sbf.append("TRIGGER:-PT" + getTrigger() + "M\n");
		sbf.append("DESCRIPTION:" + getDescription() + "\n");
		sbf.append("END:VALARM\n");
		return sbf.toString();
	}

	/**
	 * Only METHOD_EMAIL maps to EMAIL; METHOD_ALERT, METHOD_DEFAULT, METHOD_SMS and any other
	 * value all give DISPLAY.
	 */
	public String getAlarmActionStr(int method) {
		String ret = "DISPLAY";
		switch (method) {
		case METHOD_ALERT:
			ret = "DISPLAY";
			break;
		case METHOD_EMAIL:
			ret = "EMAIL";
			break;
		default:
			ret = "DISPLAY";
			break;
		}
		return ret;
	}

	/**
	 * An unknown or null string falls back to METHOD_ALERT, so EMAIL round-trips through
	 * getAlarmActionStr but METHOD_SMS comes back as METHOD_ALERT.
	 */
	public int getAlarmAction(String action) {
		int ret = METHOD_ALERT;
		if ("DISPLAY".equals(action)) {
			ret = METHOD_ALERT;
		} else if ("EMAIL".equals(action)) {
			ret = METHOD_EMAIL;
		}
		return ret;
	}
}
