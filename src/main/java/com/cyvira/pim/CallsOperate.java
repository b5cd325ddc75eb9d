/*
 * Backs up the device call log and restores it, either as a line-based text record format (written
 * to a file or through a cache file) or as a TBL format produced and read by TBLFormatter. Backups
 * walk every CallsEntity through CallsDao.enumAllTodo, whose callback reports progress per record,
 * and composer turns each entity into one BEGIN:VCALL to END:VCALL block. Restores read those
 * blocks with importCalls and parseCall, or convert TBL entries with ObjectFormat, then add only
 * records for which isExist returns -1. Operations report through succeed, a stop callback or an
 * error callback inherited from BaseOperate, and check isStop between stages.
 */
package com.cyvira.pim;

import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;

import com.cyvira.app.YyPlatform;
import com.cyvira.pim.dao.CallsDao;
import com.cyvira.pim.dao.IDao;
import com.cyvira.pim.objects.CallsEntity;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.Log;
import com.solretra.format.CallDetailEntity;
import com.solretra.format.ObjectFormat;
import com.solretra.format.TBLFormatter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallsOperate extends BaseOperate {
	/**
	 * Block markers and field prefixes of the text format: composer writes each field as prefix,
	 * value and CRLF, and parseCall matches lines by startsWith on these same strings, so changing
	 * one makes files written with the old text unreadable.
	 */
	public static final String BEGIN_VCALL = "BEGIN:VCALL";
	public static final String END_VCALL = "END:VCALL";
	
	public static final String ID = "ID:";
	public static final String NEW = "NEW:";
	public static final String TYPE = "TYPE:";
	public static final String DATE = "DATE:";
	public static final String NUMBER = "NUMBER:";
	public static final String NAME = "NAME:";
	public static final String DURATION = "DURATION:";
	public static final String NUMBER_TYPE = "NMUBER_TYPE:";
	public static final String NUMBER_LABEL = "NUMBER_LABEL:";
	public static final String MOTONETWORK = "X-NETWORK:";
	public static final String MOTONETWORKCG = "X-NET:";
	
	/**
	 * terminator 
	 */
	public static final String TERMINATOR = "\r\n";

	/**
	 * semicolon
	 */
	public static final String SEMICOLON = ";";
	
	/**
	 * constructor
	 * @param type - standard|yulong
	 * @param context - context
	 * @param handler - listener
	 */
	public CallsOperate(FORMAT_TYPE type, Context context, BaseOpHandler handler) {
		super(type, context, handler);
	}

	@Override
	public ENUM_TYPE getOperateType() {
		return ENUM_TYPE.CALLS;
	}

	/**
	 * backup to standard format
	 */
	@Override
	public void BackupToStandard() {
		// Each record is appended to this file as it is enumerated; the count returned by
		// enumAllTodo then decides between NOTHING_TODO, backupstop and success.
		final String filename = FileOperate.getBackupFileName(FORMAT_TYPE.STANDARD, ENUM_TYPE.CALLS, getContext());
		IDao<CallsEntity> dao = new CallsDao(getContext());
		IDao.Todo<CallsEntity> todo = new IDao.Todo<CallsEntity>() {
			@Override
			public boolean exec(CallsEntity t, int cur, int max)
					throws IOException {
				FileOperate.appendWriteFile(filename, composer(t).getBytes());
				progress(cur, max, PROGRESS_BACKUPING);
				return true;
			}
		};
		try {
			// enumAllTodo calls exec for each call-log entry and returns the count reported in the
			// bundle; zero is reported as NOTHING_TODO.
			int count = dao.enumAllTodo(todo, getHandler());
			if (count == 0)
				backuperror(filename, BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			else {
				if (isStop())
					backupstop(filename);
				else {
					Bundle b = new Bundle();
					b.putString("backfile", filename);
					b.putInt("count", count);
					succeed(b);
				}
			}
		} catch (Throwable e) {
			// Any Throwable from composer, the file write or the DAO reports FILE_WRITE_ERROR with
			// the target filename.
			backuperror(filename, BaseOpHandler.ERROR_TYPE.FILE_WRITE_ERROR);
			e.printStackTrace();
		}
	}
	
	/**
	 * backup to yulong format
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void BackupToYULONG() {
		// The TBL backup goes into a directory, which is created when absent; the same path is
		// reported in every result.
		File f = new File(FileOperate.getYuLongBackupFilePath(getContext()));
		if (!f.exists() || !f.isDirectory())
			f.mkdirs();
		IDao<CallsEntity> dao = new CallsDao(getContext());
		@SuppressWarnings("rawtypes")
		final List allCeList = new ArrayList();
		IDao.Todo<CallsEntity> todo = new IDao.Todo<CallsEntity>() {
			@Override
			public boolean exec(CallsEntity t, int cur, int max)
					throws IOException {
				allCeList.add(ObjectFormat.CallsFormatToYL(t));
				progress(cur, max, PROGRESS_BACKUPING);
				return true;
			}
		};
		try {
			int count = dao.enumAllTodo(todo, getHandler());
			
			if (count == 0)
				backuperror(FileOperate.getYuLongBackupFilePath(getContext()), BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			else {
				// This runs only when at least one record was collected, and isStop is checked
				// only afterwards, so the TBL output may be written before backupstop is reported.
				TBLFormatter.formatCallLog2TBL(getContext(), f.getAbsolutePath(), allCeList, getHandler());
				if (isStop())
					backupstop(FileOperate.getYuLongBackupFilePath(getContext()));
				else {
					Bundle b = new Bundle();
					b.putString("backfile", FileOperate.getYuLongBackupFilePath(getContext()));
					b.putInt("count", count);
					succeed(b);
				}
			}
		} catch (Throwable e) {
			backuperror(FileOperate.getYuLongBackupFilePath(getContext()), BaseOpHandler.ERROR_TYPE.FILE_WRITE_ERROR);
			e.printStackTrace();
		}
	}
	
	@Override
	public void importFromStandard(File fromFile, String pwd) {
		BufferedReader br = null;
		try {
			// The file is read through decryptAES from BaseOperate, so it must be an encrypted
			// text backup; only a missing file is handled here, and read or parse failures surface
			// in importCalls.
			br = new BufferedReader(new InputStreamReader(decryptAES(new FileInputStream(fromFile))));		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			error(BaseOpHandler.ERROR_TYPE.FILE_NOT_FOUND);
			return;
		}	
		importCalls(br);
	}

	/**
	 * Builds one text block for an entity, one line per field, skipping numeric fields below zero
	 * and empty strings; the NEW: line is written under the same id check as ID:. If no field was
	 * written, null is returned instead of a block, and for example id 5, type 1, every other
	 * number negative and every string empty yields BEGIN, ID:5, NEW:<callNew>, TYPE:1, END.
	 */
	public static String composer(CallsEntity item) {
		String data = null;
		boolean state = false;				
		StringBuffer sb = new StringBuffer();
		sb.append(BEGIN_VCALL + TERMINATOR);
		// id
		if (item.getId() >= 0) {
			sb.append(ID + item.getId() + TERMINATOR);
			state = true;
		}
		
		// callnew
		if (item.getId() >= 0) {
			sb.append(NEW + item.getCallNew() + TERMINATOR);
			state = true;
		}
		
		// type
		if (item.getType() >= 0) {
			sb.append(TYPE + item.getType() + TERMINATOR);
			state = true;
		}
		
		// date
		if (item.getDate() >= 0) {
			sb.append(DATE + item.getDate() + TERMINATOR);
			state = true;
		}
		
		// name
		if (!TextUtils.isEmpty(item.getName())) {
			sb.append(NAME + item.getName() + TERMINATOR);
			state = true;
		}
		
		// tel number
		if (!TextUtils.isEmpty(item.getNumber())) {
			sb.append(NUMBER + item.getNumber() + TERMINATOR);
			state = true;
		}
		
		// duration
		if (item.getDuration() >= 0) {
			sb.append(DURATION + item.getDuration() + TERMINATOR);
			state = true;
		}
		
		// number type
		if (item.getNumberType() >= 0) {
			sb.append(NUMBER_TYPE + item.getNumberType() + TERMINATOR);
			state = true;
		}
		
		// number label
		if (!TextUtils.isEmpty(item.getNumberLabel())) {
			sb.append(NUMBER_LABEL + item.getNumberLabel() + TERMINATOR);
			state = true;
		}
		
		// network
		if (YyPlatform.isMoto2Sim()) {
			if (!TextUtils.isEmpty(item.getNetwork())) {
				sb.append(MOTONETWORKCG + item.getNetworkCG() + TERMINATOR);
				sb.append(MOTONETWORK + item.getNetwork() + TERMINATOR);
			}
		}
		
		// 添加对三星双卡手机备份、还原的支持
		if (YyPlatform.isSamSung2Sime())
			if (!TextUtils.isEmpty(item.getNetwork())) {
				sb.append(MOTONETWORKCG + item.getNetworkCG() + TERMINATOR);
				sb.append(MOTONETWORK + item.getNetwork() + TERMINATOR);
			}
		
		if (state) {
			sb.append(END_VCALL + TERMINATOR);
			data = sb.toString();
		}
		
		return data;
	}
	
	/**
	 * Reads the fields of one call record into item, up to END:VCALL.
	 */
	private void parseCall(BufferedReader br, CallsEntity item) throws IOException {
		String line;
		// Lines are matched by prefix in a fixed order, and each match continues the loop. Unknown
		// lines are ignored, and reading ends at END:VCALL or end of input. A non-numeric value in
		// a numeric field throws NumberFormatException, which importCalls reports as PARSE_ERROR.
		while (null != (line = br.readLine())) {
			if (line.startsWith(ID)) {
				item.setId(Integer.parseInt(getItemValue(ID, line)));
				continue;
			}
			
			if (line.startsWith(NEW)) {
				item.setCallNew(Integer.parseInt(getItemValue(NEW, line)));
				continue;
			}
			
			if (line.startsWith(TYPE)) {
				item.setType(Integer.parseInt(getItemValue(TYPE, line)));
				continue;
			}
			
			if (line.startsWith(DATE)) {
				item.setDate(Long.parseLong(getItemValue(DATE, line)));
				continue;
			}
			
			if (line.startsWith(NAME)) {
				item.setName(getItemValue(NAME, line));
				continue;
			}
			
			if (line.startsWith(NUMBER)) {
				item.setNumber(getItemValue(NUMBER, line));
				continue;
			}
			
			if (line.startsWith(DURATION)) {
				item.setDuration(Integer.parseInt(getItemValue(DURATION, line)));
				continue;
			}
			
			if (line.startsWith(NUMBER_TYPE)) {
				item.setNumberType(Integer.parseInt(getItemValue(NUMBER_TYPE, line)));
				continue;
			}
			
			if (line.startsWith(NUMBER_LABEL)) {
				item.setNumberLabel(getItemValue(NUMBER_LABEL, line));
				continue;
			}
			
			if (line.startsWith(MOTONETWORK)) {
				item.setNetwork(getItemValue(MOTONETWORK, line));
				continue;
			}
			
			if (line.startsWith(MOTONETWORKCG)) {
				item.setNetworkCG(getItemValue(MOTONETWORKCG, line));
				continue;
			}
			
			if (line.startsWith(END_VCALL)) {
				break;
			}
		}
	}
	
	/**
	 * Returns the text after the first occurrence of key, up to a CRLF if the line still holds
	 * one; lines from readLine carry no terminator, so usually the rest of the line is returned,
	 * as DURATION:42 gives 42.
	 */
	private static String getItemValue(String key, String line) {
		int firstIndex = line.indexOf(key);
		int lastIndex = line.indexOf(TERMINATOR);
		return lastIndex ==-1 ? line.substring(key.length() + firstIndex) : line.substring(key.length() + firstIndex, lastIndex);
	}
	
	@Override
	public void BackUpToByteData() {
		// The finished backup ends up at file, but records are first appended to a separate cache
		// file, which is deleted beforehand so old contents are not appended to.
		String file = FileOperate.getCyviRaFile(getContext(), ENUM_TYPE.CALLS);
		final String filename = FileOperate.getCacheFileName(getContext(), ENUM_TYPE.CALLS);
		File cache = new File(filename);
		if (cache.exists())
			cache.delete();
		IDao<CallsEntity> dao = new CallsDao(getContext());
		IDao.Todo<CallsEntity> todo = new IDao.Todo<CallsEntity>() {
			@Override
			public boolean exec(CallsEntity t, int cur, int max)
					throws IOException {				
				FileOperate.appendWriteFile(filename, composer(t).getBytes());
				progress(cur, max, PROGRESS_BACKUPING);
				return true;
			}
		};
		try {
			int count = dao.enumAllTodo(todo, getHandler());
			if (count == 0)
				backuperror(filename, BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			else {
				if (isStop())
					backupstop(filename);
				else {
					Bundle b = new Bundle();
					b.putString("backfile", file);
					b.putInt("count", count);
					File f = new File(file);
					if (f.exists())
						f.delete();
					// On success the old target is deleted and the cache file is renamed onto it;
					// the bundle reports the target path, while error and stop reports give the
					// cache path.
					cache.renameTo(f);
					succeed(b);
				}
			}
		} catch (Throwable e) {
			backuperror(filename, BaseOpHandler.ERROR_TYPE.FILE_WRITE_ERROR);
			e.printStackTrace();
		}
	}
	
	@Override
	public void importFromByteData(byte[] data) {		
		// The bytes are decoded with the platform default charset and parsed as plain text,
		// without the decryption applied in importFromStandard.
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new ByteArrayInputStream(data)));
		importCalls(br);
	}

	/**
	 * Works in two passes: all blocks are parsed into memory first, then each is written through
	 * the DAO, so a parse error anywhere in the input adds nothing. The finally block closes the
	 * reader after the first pass, whether it completes, stops or fails.
	 */
	public void importCalls(BufferedReader br) {
		String line;
		List<CallsEntity> callList = new ArrayList<CallsEntity>();
		try {
			while (null != (line = br.readLine())) {
				if (isStop()) {
					stop();
					return;
				}
				// Lines before one containing BEGIN:VCALL are skipped; parseCall then consumes the
				// lines through the matching END:VCALL.
				if (!line.contains(BEGIN_VCALL))
					continue;

				CallsEntity call = new CallsEntity();
				parseCall(br, call);
				callList.add(call);
			}

		} catch (Exception e) {
			error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
			e.printStackTrace();
			return;
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		if (isStop()) {
			stop();
			return;
		}
		
		if (callList.size() == 0) {
			error(BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
			return;
		}
		
		IDao<CallsEntity> sdao = new CallsDao(getContext());
		int indx = 0;
		int imported = 0;
		for (CallsEntity call : callList) {
			// Progress counts from 1 to the list size and includes records later skipped as
			// duplicates or voicemail.
			progress(++indx, callList.size(), PROGRESS_IMPORTING);
			if (isStop()) {
				stop();
				return;
			}
			try {
				// Only a result of -1 counts as absent; any other value means the record is
				// already present and it is skipped.
				if (sdao.isExist(call) == -1) {
					// voicemail records are not restored
					if (call.getType() != CallLog.Calls.VOICEMAIL_TYPE) {
						imported++;
						sdao.add(call);
					}
				}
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

		// inport_sum is the number added and import_count the number parsed; for 10 parsed blocks
		// of which 3 already exist and 1 is voicemail, they are 6 and 10.
		Bundle b = new Bundle();
		b.putInt("inport_sum", imported);
		b.putInt("import_count", callList.size());
		succeed(b);
	}

	/**
	 * 还原宇龙格式文件
	 */
	@Override
	public void importFromYuLong(File fromFile) {
		// TBLFormatter parses the whole file into CallDetailEntity objects before anything is
		// added; a null or empty result is reported as NOTHING_TODO.
		if (!fromFile.exists()) {
			error(BaseOpHandler.ERROR_TYPE.FILE_NOT_FOUND);
			return;
		}
		
		// 解析
		@SuppressWarnings("rawtypes")
		List allCeList = TBLFormatter.formatCallLogFromTBL(fromFile.getAbsolutePath(), getContext(), getHandler());
		if (allCeList == null || allCeList.size() == 0) {
			error(BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
		} else {
			// 写入数据库
			if (!isStop()) {
				IDao<CallsEntity> dao = new CallsDao(getContext());
				int current = 0;
				int count = allCeList.size();
				int imported = 0;
				for (Iterator iterator = allCeList.iterator(); iterator.hasNext();) {
					// Entries that ObjectFormat cannot convert are logged and skipped without a
					// progress report; progress here starts at 0, unlike importCalls.
					CallDetailEntity ce = (CallDetailEntity) iterator.next();
					CallsEntity cs = ObjectFormat.YLFormatToCalls(ce);
					if (cs != null) {
						progress(current++, count, PROGRESS_IMPORTING);
						if (isStop()) {
							stop();
							return;
						}
						
						// imported is incremented before the add, and a failed add reports
						// PARSE_ERROR without leaving the loop.
						if (dao.isExist(cs) == -1) {
							imported++;
							try {
								dao.add(cs);
							} catch (Exception e) {
								error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
								e.printStackTrace();
							}
						}
					} else {
						Log.i("yy", "cs == null");
					}
				}
				
				if (isStop()) {
					stop();
					return;
				}
				
				Bundle b = new Bundle();
				b.putInt("import_count", count);
				b.putInt("inport_sum", imported);
				succeed(b);
			} else {
				stop();
			}
		}
	}
}
