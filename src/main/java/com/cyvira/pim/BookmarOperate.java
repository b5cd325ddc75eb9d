/*
 * Backs up and restores browser bookmarks as text records, each wrapped in BEGIN:VBKM and END:VBKM
 * lines with the URL and title Base64-encoded. Both backup methods pass every bookmark from a
 * BookmarkDao through a callback that appends compose output to a file, then report success, stop
 * or error to the base class. The import methods read records with parse, ask the DAO whether each
 * bookmark already exists, and add only the new ones. The byte-data import also reads the last
 * network backup file to pick rows for deletion. Loops poll isStop between steps, so a cancel ends
 * the run with stop() instead of a result.
 */
package com.cyvira.pim;

import android.content.Context;
import android.os.Bundle;

import com.cyvira.pim.dao.BookmarkDao;
import com.cyvira.pim.dao.IDao;
import com.cyvira.pim.objects.BookmarkEntity;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.Log;
import com.solretra.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 书签操作
 */
 
public class BookmarOperate extends BaseOperate  {
	public static final String TAG_URI = "URL";
	public static final String TAG_TITLE = "TITLE";
	/**
	 * Written by compose with the entity's source, but parse never reads this tag back, so
	 * imported entities never get it set here.
	 */
	public static final String TAG_FROM = "BROWSERSOURCE";
	public static final String FROM_SYSTEM = "SYSTEM";
	public BookmarOperate(FORMAT_TYPE format_type, Context context, BaseOpHandler handler) {
		super(format_type, context, handler);
	}
	@Override
	public ENUM_TYPE getOperateType() {
		return ENUM_TYPE.BOOKMARK;
	}

	@Override
	public void BackupToStandard() {
		final String filename = FileOperate.getBackupFileName(FORMAT_TYPE.STANDARD,
				ENUM_TYPE.BOOKMARK, getContext());
		IDao<BookmarkEntity> dao = new BookmarkDao(getContext());
		IDao.Todo<BookmarkEntity> todo = new IDao.Todo<BookmarkEntity>() {

			@Override
			public boolean exec(BookmarkEntity entity, int cur, int count) throws IOException {
				FileOperate.appendWriteFile(filename, compose(entity).getBytes());
				progress(cur, count, PROGRESS_BACKUPING);
				return true;
			}
		};

		try {
			// enumAllTodo returns how many bookmarks reached exec. Zero is tested before the stop
			// flag, so an empty store reports NOTHING_TODO even when stopped.
			int count = dao.enumAllTodo(todo, getHandler());
			if (count == 0) {
				backuperror(filename, BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			} else if (isStop()) {
				backupstop(filename);
			} else {
				Bundle b = new Bundle();
				b.putString("backfile", filename);
				b.putInt("count", count);
				succeed(b);
			}
		} catch (Throwable e) {
			backuperror(filename, BaseOpHandler.ERROR_TYPE.FILE_WRITE_ERROR);
			e.printStackTrace();
		}

	}

	@Override
	public void BackupToYULONG() {

	}

	@Override
	public void importFromStandard(File fromFile, String pwd) {
		BufferedReader br = null;
		List<BookmarkEntity> bookmarks = new ArrayList<BookmarkEntity>();
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					fromFile)));
			// 解析文件
			bookmarks = parse(br);
		} catch (Exception e) {
			error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
			e.printStackTrace();
			return;
		} finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		// parse returns null when stopped, so this check must run before bookmarks.size() is read.
		if (isStop()) {
			stop();
			return;
		}
		Log.i("yy", "size : "+bookmarks.size());
		if (bookmarks.size() == 0) {
			error(BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			return;
		}
		
		// 对即将导入的数据
		IDao<BookmarkEntity> dao = new BookmarkDao(getContext());
		// 插入数据库
		int indx = 0;
		// 实际导入数量
		int inport_sum = 0;
		for (BookmarkEntity bookmark : bookmarks) {
			// Progress is reported before the stop check and before the item is handled, so the
			// last value sent is size-1 out of size.
			progress(indx++, bookmarks.size(), PROGRESS_IMPORTING);
			if (isStop()) {
				stop();
				return;
			}
			try {
				// 判断是否存在
				if (dao.isExist(bookmark) != -1) {
					// 已存在的书签不再导入
					continue;
				}

				// Counted before add; if add throws, the run ends with PARSE_ERROR and earlier
				// inserts stay in the database.
				inport_sum++;
				dao.add(bookmark);
			} catch (Exception e) {
				error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
				e.printStackTrace();
				return;
			}
		}
		if (isStop()) {
			stop();
			return;
		}

		Bundle b = new Bundle();
		b.putInt("inport_sum", inport_sum);
		// import_count is every parsed record, so 10 parsed with 4 already present gives
		// inport_sum 6.
		b.putInt("import_count", bookmarks.size());
		succeed(b);

	}

	@Override
	public void importFromYuLong(File fromFile) {

	}

	private void parse(BufferedReader br, BookmarkEntity bk) throws IOException {
		while (true) {
			String line = br.readLine();
			if (line == null) {
				return;
			}

			// Lines with no colon are skipped, including the blank lines compose writes after URL
			// and TITLE.
			if (line.indexOf(":") == -1) {
				continue;
			}

			// Takes everything after the first colon: "URL;ENCODING=BASE64:abc" yields "abc", and
			// "END:VBKM" yields "VBKM", which is non-empty, so the end marker reaches the checks
			// below.
			String value = line.substring(line.indexOf(":") + 1, line.length());

			if (value.equals("")) {
				continue;
			}

			// URL and TITLE match the line's start, the end marker anywhere in the line;
			// BEGIN, VERSION and BROWSERSOURCE lines fall through unused. Hitting end of stream
			// returns with a partly filled entity, which the caller still adds.
			if (line.startsWith(TAG_URI)) {
				bk.setUrl(new String(Base64.decode(value)));
			} else if (line.startsWith(TAG_TITLE)) {
				bk.setTitle(new String(Base64.decode(value)));
			} else if (line.contains("END:VBKM")) {
				break;
			}
		}
	}

	public String compose(BookmarkEntity bookmark) {
		StringBuffer builder = new StringBuffer();
		// Lines end in CRLF; readLine in parse strips the line ending on the way back in.
		builder.append("BEGIN:VBKM" + "\r\n");
		builder.append("VERSION:1.0" + "\r\n");
		builder.append(TAG_URI + ";ENCODING=BASE64" + ":"
				+ Base64.encode(bookmark.getUrl()) + "\r\n" + "\r\n");
		builder.append(TAG_TITLE + ";ENCODING=BASE64" + ":"
				+ Base64.encode(bookmark.getTitle()) + "\r\n" + "\r\n");
		builder.append(TAG_FROM + ":" + bookmark.getFrom() + "\r\n");
		builder.append("END:VBKM" + "\r\n");
		return builder.toString();

	}
	@Override
	public void BackUpToByteData() {
		String file = FileOperate.getCyviRaFile(getContext(), ENUM_TYPE.BOOKMARK);
		final String filename = FileOperate.getCacheFileName(getContext(), ENUM_TYPE.BOOKMARK);
		// Deleted first because appendWriteFile adds to any content already there.
		File cache = new File(filename);
		if(cache.exists()) {
			cache.delete();
		}
		IDao<BookmarkEntity> dao = new BookmarkDao(getContext());
		IDao.Todo<BookmarkEntity> todo = new IDao.Todo<BookmarkEntity>() {

			@Override
			public boolean exec(BookmarkEntity entity, int cur, int count) throws IOException {
				FileOperate.appendWriteFile(filename, compose(entity).getBytes());
				progress(cur, count, PROGRESS_BACKUPING);
				return true;
			}
		};

		try {
			int count = dao.enumAllTodo(todo, getHandler());
			if (count == 0) {
				backuperror(filename, BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			} else if (isStop()) {
				backupstop(filename);
			} else {
				Bundle b = new Bundle();
				// The bundle reports the final network backup path, not the cache file that was
				// written.
				b.putString("backfile", file);
				b.putInt("count", count);
				// On success the cache replaces the network backup file, the same file
				// importFromByteData later reads as the previous backup. On stop or error the
				// cache goes to backupstop or backuperror and the old file is kept.
				File f =new File(file);
				if(f.exists()) {
					f.delete();
				}
				cache.renameTo(f);
				succeed(b);
			}
		} catch (Throwable e) {
			backuperror(filename, BaseOpHandler.ERROR_TYPE.FILE_WRITE_ERROR);
			e.printStackTrace();
		}

	}
	@Override
	public void importFromByteData(byte[] data) {
		BufferedReader br = null;
		List<BookmarkEntity> bookmarks = new ArrayList<BookmarkEntity>();
		List<BookmarkEntity> addList = new ArrayList<BookmarkEntity>();
		StringBuffer existIds = new StringBuffer();
		List<String> delList = new ArrayList<String>();
		File backCacheFile = new File(FileOperate.getCyviRaFile(getContext(), getOperateType()));
		try {
			br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
			// 解析文件
			bookmarks = parse(br);
		} catch (Exception e) {
			error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
			
			e.printStackTrace();
			return;
		} finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		if (isStop()) {
			stop();
			return;
		}
		if (bookmarks.size() == 0) {
			error(BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			return;
		}
		IDao<BookmarkEntity> dao = new BookmarkDao(getContext());
		// 处理准备合并的文件，先找提取实际存在的数据
		// 对即将导入的数据
		progress(0, 0, PROGRESS_PARSE);
		// Splits the incoming records into addList, which holds those not in the database, and
		// existIds, a comma-terminated list of the ids of matching rows.
		for (BookmarkEntity bookmark : bookmarks) {
			if (isStop()) {
				stop();
				return;
			}

			try {
				// 判断是否存在
				int id = dao.isExist(bookmark) ;
				if ( id == -1) {
					addList.add(bookmark);
				} else {
					existIds.append(id);
					existIds.append(",");
				}
			} catch (Exception e) {
				error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
				
				e.printStackTrace();
				return;
			}
		}
		
		
		List<BookmarkEntity> fileList = new ArrayList<BookmarkEntity>();
		if (isStop()) {
			stop();
			return;
		}
		// 对照上一次备份的文件，找出需要删除的数据
		if(backCacheFile.exists()) {
			//读入上一次备份的文件
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(backCacheFile)));
				// 解析文件
				fileList = parse(reader);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			//本次准备删除
			if(fileList != null &&  existIds.toString().length() > 0) {
				//在已存在的书签中查找上一次备份文件里的书签
				for(BookmarkEntity bookmark : fileList) {
					if (isStop()) {
						stop();
						return;
					}
					// Drops the trailing comma: ids 3 and 7 give "3,7," and are passed as "3,7".
					// Only previous-backup records found among these rows are deleted.
					int id = ((BookmarkDao) dao).isExistForIds(bookmark, existIds.toString().substring(0, existIds.toString().length()-1));
					if ( id != -1) {
						// 存在，记入删除列表
						buildDelFile(bookmark);
						delList.add(String.valueOf(id));
					} 
				}
			}
		}
		//删除
		int indx = 0;
		// Deletes run first and inserts after, sharing one counter: 2 deletes and 3 adds report
		// indices 0 to 4 out of 5.
		int count = addList.size()+delList.size();
		for(String id : delList) {
			if (isStop()) {
				stop();
				return;
			}
			dao.delete(Integer.parseInt(id));
			progress(indx++, count, PROGRESS_IMPORTING);
		}
		// 插入数据库
		
		
		try {
			for (BookmarkEntity bookmark : addList) {
				if (isStop()) {
					stop();
					return;
				}

				dao.add(bookmark);
				progress(indx++, count, PROGRESS_IMPORTING);
			}
		} catch (Exception e) {
			e.printStackTrace();
			error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
		}
		if (isStop()) {
			stop();
			return;
		}

		Bundle b = new Bundle();
		b.putInt("inport_sum", addList.size());
		b.putInt("deleted", delList.size());
		// Here import_count is adds plus deletes, unlike importFromStandard, where it is the
		// number of parsed records.
		b.putInt("import_count", count);
		succeed(b);

	}
	/**
	 * Appends the composed record to the file getDelFileName returns. A write failure is only
	 * printed, so the caller still deletes the row.
	 */
	private void buildDelFile(BookmarkEntity bookmark){
		final String filename = FileOperate.getDelFileName(ENUM_TYPE.BOOKMARK, getContext());
		try {
			FileOperate.appendWriteFile(filename, compose(bookmark).getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads to end of stream, starts a new entity at each BEGIN:VBKM line, and lets the
	 * two-argument parse consume lines up to END:VBKM. Lines outside records are ignored. After
	 * calling stop() it returns null rather than a list, so callers must check for that.
	 */
	public List<BookmarkEntity> parse(BufferedReader br) throws IOException {
		List<BookmarkEntity> fileList = new ArrayList<BookmarkEntity>();

		while (true) {
			String line = br.readLine();
			if (line == null) {
				return fileList;
			}
			if (isStop()) {
				stop();
				return null;
			}

			if (line.contains("BEGIN:VBKM")) {
				BookmarkEntity bk = new BookmarkEntity();
				this.parse(br, bk);
				fileList.add(bk);
			}

		}
	}

}
