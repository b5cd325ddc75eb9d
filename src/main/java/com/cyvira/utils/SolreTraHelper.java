/*
 * Lists the backups on the card: the standard-format files of single and full backups, the
 * Coolpad backup folders, the folders of full backups, and the APK backups of the app manager.
 */
package com.cyvira.utils;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class SolreTraHelper {

	private static final FileFilter BACKUP_FILES = new FileFilter() {
		public boolean accept(File f) {
			String name = f.getName();
			return f.isFile() && (name.endsWith(FileOperate.EX_STANDARD_SMS)
					|| name.endsWith(FileOperate.EX_STANDARD_CONTACT)
					|| name.endsWith(FileOperate.EX_STANDARD_CALLS)
					|| name.endsWith(FileOperate.EX_STANDARD_CALENDAR)
					|| name.endsWith(FileOperate.EX_STANDARD_BOOKMARK));
		}
	};

	private static final FileFilter DIRS = new FileFilter() {
		public boolean accept(File f) {
			return f.isDirectory();
		}
	};

	private static final FileFilter APKS = new FileFilter() {
		public boolean accept(File f) {
			return f.isFile() && f.getName().endsWith(".apk");
		}
	};

	/**
	 * The backup files directly in the backup folder, then those in each all/all_<time> folder of
	 * a full backup. Empty when there are none.
	 */
	public static File[] getBackupFileList(Context context) {
		ArrayList<File> list = new ArrayList<File>();
		addAll(list, new File(FileOperate.getBackUpPath(context)).listFiles(BACKUP_FILES));
		File[] alls = getAllList(context);
		if (alls != null) {
			for (File dir : alls)
				addAll(list, dir.listFiles(BACKUP_FILES));
		}
		return list.toArray(new File[list.size()]);
	}

	/**
	 * The Coolpad backups: one folder each under the Coolpad backup path. Empty when there are
	 * none.
	 */
	public static File[] getBackupYLFileList(Context context) {
		File[] dirs = new File(FileOperate.getYLPath(context)).listFiles(DIRS);
		return dirs == null ? new File[0] : dirs;
	}

	/**
	 * The folders of full backups (backup folder/all/all_<time>); null when there is no all
	 * folder.
	 */
	public static File[] getAllList(Context context) {
		return new File(FileOperate.getBackUpPath(context), "all").listFiles(DIRS);
	}

	/**
	 * The APK files in one package folder of the app backups, or null when it can't be read.
	 */
	public static File[] getaapk(File pkgDir) {
		return pkgDir.listFiles(APKS);
	}

	/**
	 * Every APK file below dir, at any depth.
	 */
	public ArrayList<File> showAllFiles(File dir) {
		ArrayList<File> list = new ArrayList<File>();
		addAll(list, dir.listFiles(APKS));
		File[] dirs = dir.listFiles(DIRS);
		if (dirs != null) {
			for (File d : dirs)
				list.addAll(showAllFiles(d));
		}
		return list;
	}

	private static void addAll(ArrayList<File> list, File[] files) {
		if (files != null) {
			for (File f : files)
				list.add(f);
		}
	}
}
