package com.cyvira.pim.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Browser;

import com.cyvira.app.YyPlatform;
import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.objects.BookmarkEntity;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDao implements IDao<BookmarkEntity> {
	Context mContext;

	public BookmarkDao(Context context) {
		mContext = context;
	}

	@Override
	public List<BookmarkEntity> query(final BaseOpHandler bo) {
		final List<BookmarkEntity> ls = new ArrayList<BookmarkEntity>();
		try {
			// The callback only collects entities, and its false return is not read by
			// enumAllTodo. Every row is therefore collected until a stop is requested; any
			// Throwable is printed and the partial list is returned.
			enumAllTodo(new Todo<BookmarkEntity>() {
				@Override
				public boolean exec(BookmarkEntity t, int cur, int max) throws Throwable {
					ls.add(t);
					return false;
				}
			}, bo);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ls;
	}

	@Override
	public BookmarkEntity getEntityByid(int id) {
		return null;
	}

	@Override
	public void add(BookmarkEntity entity) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put(Browser.BookmarkColumns.TITLE, entity.getTitle());
		contentValues.put(Browser.BookmarkColumns.URL, entity.getUrl());
		// bookmark = 1 is what every read query filters on, so a row inserted without it would
		// never be exported again. The visit and date counters start at 0.
		contentValues.put(Browser.BookmarkColumns.BOOKMARK, 1);
		contentValues.put(Browser.BookmarkColumns.VISITS, 0);
		contentValues.put(Browser.BookmarkColumns.DATE, 0);
		contentValues.put(Browser.BookmarkColumns.CREATED, 0);
		// The extra folder column is added only when this YyPlatform check holds.
		if (YyPlatform.isSamSungAPI()) {
			contentValues.put("folder", 0);
		}
		mContext.getContentResolver().insert(Browser.BOOKMARKS_URI, contentValues);
	}

	@Override
	public int update(BookmarkEntity entity) {
		return 0;
	}

	@Override
	public int delete(int id) {
		return mContext.getContentResolver().delete(Browser.BOOKMARKS_URI, "_id = " + id, null);
	}

	@Override
	public int deleteAll() {
		return 0;
	}

	@Override
	public int enumAllTodo(Todo<BookmarkEntity> todo, BaseOpHandler bo) throws Throwable {
		// Title and url are columns 0 and 1 of this projection and are read by position below.
		Cursor bookmarksCursor = mContext.getContentResolver().query(Browser.BOOKMARKS_URI,
				new String[] { Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL }," bookmark = 1 ", null, "_id asc" );
		int i = 0;
		if (bookmarksCursor != null) {
			int max = bookmarksCursor.getCount();
			if (bookmarksCursor.moveToFirst()) {
				do {
					if (bo.isStop()) {
						break;
					}
					BookmarkEntity bk = new BookmarkEntity();
					bk.setTitle(bookmarksCursor.getString(0));
					bk.setUrl(bookmarksCursor.getString(1));
					todo.exec(bk, i, max);
					i++;
				} while (bookmarksCursor.moveToNext());
			}
			bookmarksCursor.close();
		}
		return i;
	}

	@Override
	public int isExist(BookmarkEntity t) {
		// Matches exact title and url among bookmarks and returns the _id (column 2) of the
		// lowest-id match. It returns -1 when nothing matches or no cursor comes back.
		Cursor c = mContext.getContentResolver().query(Browser.BOOKMARKS_URI, new String[] { Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL,"_id" }," bookmark = 1 and title=? and url=?", new String[] { t.getTitle(), t.getUrl() }, "_id asc");
		if (c != null) {
			if (c.moveToFirst()) {
				int i = c.getInt(2);
				c.close();
				return i;
			}
			c.close();
		}
		return -1;
	}
	/**
	 * Like isExist but skips rows whose _id is in ids. That string is pasted unquoted into the not
	 * in(...) clause, so it must be a comma-separated id list such as "3,7".
	 */
	public int isExistForIds(BookmarkEntity t,String ids) {
		Cursor c = mContext.getContentResolver().query(Browser.BOOKMARKS_URI, new String[] { Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL,"_id"}," bookmark = 1 and title=? and url=? and _id not in("+ids+")", new String[] { t.getTitle(), t.getUrl()}, "_id asc");
		if (c != null) {
			if (c.moveToFirst()) {
				int i = c.getInt(2);
				c.close();
				return i;
			}
			c.close();
		}
		return -1;
	}
	@Override
	public int getCount() {
		int i = 0;
		Cursor bookmarksCursor = mContext.getContentResolver().query(Browser.BOOKMARKS_URI,
				new String[] { Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL },"bookmark = 1", null, "_id asc" );
		if (bookmarksCursor != null) {
			i = bookmarksCursor.getCount() ;
			bookmarksCursor.close();
		}
		return i;
	}

	@Override
	public Cursor getIds() {
		return null;
	}
}
