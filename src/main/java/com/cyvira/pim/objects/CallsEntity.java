/*
 * One call-log row. Numeric fields start at -1, meaning unset: the composer writes and
 * CallsDao.add inserts only values of 0 or more.
 */
package com.cyvira.pim.objects;

public class CallsEntity {
	int id = -1;
	int callNew = -1;
	int type = -1;
	int duration = -1;
	int numberType = -1;
	long date = -1;
	String name;
	String number;
	String numberLabel;
	/** The raw network or SIM column value. */
	String network;
	/** "G" or "C", the network the call went through on dual-SIM phones. */
	String networkCG;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCallNew() {
		return callNew;
	}

	public void setCallNew(int callNew) {
		this.callNew = callNew;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getNumberType() {
		return numberType;
	}

	public void setNumberType(int numberType) {
		this.numberType = numberType;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumberLabel() {
		return numberLabel;
	}

	public void setNumberLabel(String numberLabel) {
		this.numberLabel = numberLabel;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getNetworkCG() {
		return networkCG;
	}

	public void setNetworkCG(String networkCG) {
		this.networkCG = networkCG;
	}
}
