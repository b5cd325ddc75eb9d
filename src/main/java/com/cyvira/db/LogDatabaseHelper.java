/*
 * Opens the app's own database: yybackuplog holds the operation log that LogDbService reads and
 * writes, and yy_stat the statistic events of YYStatDao. The constructor only keeps the context,
 * so it may run from an activity's field initializers; the file opens on first use.
 */
package com.cyvira.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "yybackup.db";
	private static final int DATABASE_VERSION = 1;

	public LogDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table yybackuplog(_id integer primary key autoincrement, name text, time text, status text, count text, operate text)");
		db.execSQL("create table yy_stat(key text, eventtime integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
