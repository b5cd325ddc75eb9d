/*
 * One statistic event of the yy_stat table: its key and its time, the text of epoch
 * milliseconds.
 */
package com.cyvira.db.object;

public class YYStat {
	private String key;
	private String eventtime;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getEventtime() {
		return eventtime;
	}

	public void setEventtime(String eventtime) {
		this.eventtime = eventtime;
	}
}
