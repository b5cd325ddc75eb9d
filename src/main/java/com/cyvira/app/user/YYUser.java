/*
 * Holds one user's account record as plain fields with getters and setters: names, contact
 * numbers, a server list, session and sender strings, two int states, five int counters and a
 * login flag. Nothing here validates the fields or links them to each other.
 */
package com.cyvira.app.user;

public class YYUser {
	/**
	 * The three constants are 0, 1 and 2; no code in this class compares them with mstate, estate
	 * or any other field.
	 */
	public final static int NOBIND = 0;
	public final static int NOACT = 1;
	public final static int BIND = 2;

	String username;
	String email;
	String mobile;
	String serverMobile;
	String serverList;
	/**
	 * Starts false; login() is the only method here that changes it, and only to true, so once set
	 * it stays set.
	 */
	boolean islogin = false;

	int mstate;
	int estate;

	String session;
	String sender;

	int call;
	int collect;
	int callendar;
	int sms;
	int contact;

	public int getContact() {
		return contact;
	}

	public void setContact(int contact) {
		this.contact = contact;
	}

	public int getSms() {
		return sms;
	}

	public void setSms(int sms) {
		this.sms = sms;
	}

	public int getCallendar() {
		return callendar;
	}

	public void setCallendar(int callendar) {
		this.callendar = callendar;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public int getCall() {
		return call;
	}

	public void setCall(int call) {
		this.call = call;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public int getEstate() {
		return estate;
	}

	public void setEstate(int estate) {
		this.estate = estate;
	}

	public int getMstate() {
		return mstate;
	}

	public void setMstate(int mstate) {
		this.mstate = mstate;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getServerList() {
		return serverList;
	}

	public void setServerList(String serverList) {
		this.serverList = serverList;
	}

	public String getServerMobile() {
		return serverMobile;
	}

	public void setServerMobile(String serverMobile) {
		this.serverMobile = serverMobile;
	}

	public void login(){
		islogin = true;
	}
	
	public boolean isLogin(){
		return islogin;
	}
}
