/*
 * Carries one calendar's account, owner, color, access level, time zone and name fields, plus a
 * list of EventEntity objects, and renders the metadata as iCalendar-style property lines.
 * toStandardXml wraps those lines in BEGIN:VCALENDAR and END:VCALENDAR, while toString emits the
 * identical lines without the wrapper, so a property added to one must be added to the other.
 */
package com.cyvira.pim.objects;

import java.util.List;

public class CalendarEntity {

	String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getProdid() {
		return prodid;
	}

	public void setProdid(String prodid) {
		this.prodid = prodid;
	}

	public List<EventEntity> getEventlist() {
		return eventlist;
	}

	public void setEventlist(List<EventEntity> eventlist) {
		this.eventlist = eventlist;
	}

	String prodid;
	/**
	 * The setter stores the caller's list reference itself, so later changes to that list show
	 * through getEventlist.
	 */
	List<EventEntity> eventlist;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getAccess_level() {
		return access_level;
	}

	public void setAccess_level(String access_level) {
		this.access_level = access_level;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	String account;
	String accountType;
	String ownerAccount;

	int id;
	String name;
	String displayName;
	String color;
	String access_level;
	String timezone;

	/**
	 * Lines end in \n and values are joined by string concatenation, so a null field other than
	 * name prints as the text null; a displayName of Work gives X-WR-CALNAME:Work.
	 */
	public String toStandardXml() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("BEGIN:VCALENDAR\n");
		// PRODID and VERSION are constant text, independent of the prodid and version fields.
		sbf.append("PRODID:-//Google Inc//Android Calendar 2.0//EN\n");
		sbf.append("VERSION:2.0\n");
		sbf.append("X-WR-CALNAME:" + displayName + "\n");
		sbf.append("X-WR-TIMEZONE:" + timezone + "\n");
		// X-CAL-NAME is the only optional line: a null name drops it instead of printing null.
		if (name != null)
			sbf.append("X-CAL-NAME:" + name + "\n");
		sbf.append("X-CAL-COLOR:" + color + "\n");
		sbf.append("X-ACCESS-LEVEL:" + access_level + "\n");
		sbf.append("X-SYNC-ACCOUNT:" + account + "\n");
		sbf.append("X-SYNC-ACCOUNT-TYPE:" + accountType + "\n");
		sbf.append("X-OWNER-ACCOUNT:" + ownerAccount + "\n");
		sbf.append("END:VCALENDAR\n");
		return sbf.toString();
	}

	/**
	 * The property lines match toStandardXml exactly; only the VCALENDAR wrapper is missing.
	 */
	@Override
	public String toString() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("PRODID:-//Google Inc//Android Calendar 2.0//EN\n");
		sbf.append("VERSION:2.0\n");
		sbf.append("X-WR-CALNAME:" + displayName + "\n");
		sbf.append("X-WR-TIMEZONE:" + timezone + "\n");
		if (name != null)
			sbf.append("X-CAL-NAME:" + name + "\n");
		sbf.append("X-CAL-COLOR:" + color + "\n");
		sbf.append("X-ACCESS-LEVEL:" + access_level + "\n");
		sbf.append("X-SYNC-ACCOUNT:" + account + "\n");
		sbf.append("X-SYNC-ACCOUNT-TYPE:" + accountType + "\n");
		sbf.append("X-OWNER-ACCOUNT:" + ownerAccount + "\n");
		return sbf.toString();
	}

}
