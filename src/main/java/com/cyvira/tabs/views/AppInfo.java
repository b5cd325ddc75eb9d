/*
 * One app in the app lists: name, package, version, APK path and size, icon and a flag that the
 * list screens read as "backed up" or as "installed". equals stays Object's identity, which the
 * lists' indexOf and remove rely on.
 */
package com.cyvira.tabs.views;

import android.graphics.drawable.Drawable;

import com.solretra.util.Util;

public class AppInfo {
	private String appName;
	private String packageName;
	private String versionName;
	private int versionCode;
	private String sourceDir;
	private long size;
	private Drawable appIcon;
	private boolean mIsBackUp;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * The version name made safe for a file name; APK backups are stored as
	 * package/versionName1.apk.
	 */
	public String getVersionName1() {
		return Util.stringFilter(versionName);
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public boolean ismIsBackUp() {
		return mIsBackUp;
	}

	public void setmIsBackUp(boolean mIsBackUp) {
		this.mIsBackUp = mIsBackUp;
	}
}
