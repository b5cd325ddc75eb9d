/*
 * One row of the operation log table yybackuplog: type name (mg, cf, cl, cs, bk), time text,
 * status, count text and operate code, as LogDbService stores and reads them.
 */
package com.cyvira.db.object;

public class OpLog {
	private int id;
	private String name;
	private String time;
	private String status;
	private String count;
	private String operate;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}
}
