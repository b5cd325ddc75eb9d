/*
 * Stores key and event-time pairs in the yy_stat table through LogDatabaseHelper, opening a
 * database in each method and closing it before returning. add() writes a pair, the two get
 * methods read pairs back as YYStat objects, del() deletes the rows of given pairs and delAll()
 * empties the table.
 */
package com.cyvira.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvira.db.LogDatabaseHelper;
import com.cyvira.db.object.YYStat;

import java.util.ArrayList;
import java.util.List;

public class YYStatDao {
	LogDatabaseHelper lh;
	Context context;
	SQLiteDatabase db;

	private YYStatDao() {
	}

	public YYStatDao(Context context) {
		this();
		this.context = context;
		this.lh = new LogDatabaseHelper(context);
	}

	public List<YYStat> getAllStat() {
		List<YYStat> yylist = new ArrayList<YYStat>();
		db = lh.getWritableDatabase();
		Cursor c = db.query("yy_stat", new String[] { "key", "eventtime" },
				null, null, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					YYStat stat = new YYStat();
					stat.setKey(c.getString(0));
					stat.setEventtime(c.getString(1));
					yylist.add(stat);

				} while (c.moveToNext());
			}
			c.close();
		}
		db.close();
		return yylist;
	}

	/**
	 * Stops after count rows: with five rows and count 3, rows is 3 after the third add and the
	 * loop ends. The check follows the first add, so count 0 still returns one row from a
	 * non-empty table.
	 */
	public List<YYStat> getStatforCount(int count) {
		int rows = 0;
		List<YYStat> yylist = new ArrayList<YYStat>();
		db = lh.getWritableDatabase();
		Cursor c = db.query("yy_stat", new String[] { "key", "eventtime" },
				null, null, null, null, null);

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					YYStat stat = new YYStat();
					stat.setKey(c.getString(0));
					stat.setEventtime(c.getString(1));
					yylist.add(stat);
					rows++;

				} while (c.moveToNext() && rows < count);
			}
			c.close();
		}
		db.close();
		return yylist;
	}

	public void delAll() {
		db = lh.getWritableDatabase();
		db.delete("yy_stat", null, null);
		db.close();
	}

	/** Deletes one stored row per given stat, so rows added since they were read stay. */
	public void del(List<YYStat> list) {
		db = lh.getWritableDatabase();
		for (YYStat stat : list) {
			db.delete("yy_stat", "rowid in (select rowid from yy_stat where key=? and eventtime=? limit 1)",
					new String[] { stat.getKey(), stat.getEventtime() });
		}
		db.close();
	}

	public void add(String key, long time) {
		db = lh.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		// time is stored as a long but read back with getString, so callers get its text form.
		cv.put("eventtime", time);

		db.insert("yy_stat", null, cv);
		db.close();
	}
}
