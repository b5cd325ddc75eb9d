/*
 * Converts backed-up contacts, SMS messages, SMS settings, calendar entries and call logs between
 * in-memory entity lists and zip archives, each archive holding one named entry of back-to-back
 * fixed-size binary records. Writers open a ZipOutputStream on folder/archive-name, add the single
 * entry and append each entity's toBytes() output. Readers scan the archive for that entry name
 * and decode records with the matching fromBytes until readBytes reports end of stream. The SMS
 * config entry starts with a header of five 64-bit little-endian counts, written by writeLong and
 * read by getLong. Calendar records carry trailing sub-records whose counts come from the parent
 * record. Errors are mostly swallowed, so readers return whatever was decoded before a failure.
 */
package com.solretra.format;

import android.content.Context;
import android.os.Handler;

import com.cyvira.pim.BaseOpHandler;
import com.cyvira.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class TBLFormatter {
	/**
	 * Archive and entry names pair up: linkman.zip holds linkman.tbl, sms.zip holds smsinfo.tbl,
	 * calendar.zip holds schedule.tbl and callhistory.zip holds callinfo.tbl; smsconf.tbl has no
	 * archive name here because its reader and writer open the path they are given as is.
	 */
	public static final String ZIP_CONTACT_NAME = "linkman.zip";
	public static final String TBL_CONTACT_LINKMAN_NAME = "linkman.tbl";
	public static final String TBL_SMS_CONFIG_NAME = "smsconf.tbl";
	public static final String ZIP_SMS_NAME = "sms.zip";
	public static final String TBL_SMS_INFO_NAME = "smsinfo.tbl";
	public static final String ZIP_CALENDAR_NAME = "calendar.zip";
	public static final String TBL_SCHEDULE_NAME = "schedule.tbl";
	public static final String TBL_CALL_LOG_NAME = "callinfo.tbl";
	public static final String ZIP_CALL_LOG_NAME = "callhistory.zip";

	static {
		// Loaded once, when the class is first initialized; if the library cannot be found, class
		// initialization fails and no method here can run.
		System.loadLibrary("yulong");
	}

	/**
	 * Returns an empty list when the archive is missing or unreadable, because both exceptions are
	 * caught without logging; a failure midway keeps the records already decoded.
	 */
	public static final List<ContactEntity> formatContactFromTBL(String contactBackFile, Context context,
			Handler handler) {
		List<ContactEntity> contactEntities = new ArrayList<ContactEntity>();
		ZipInputStream in = null;
		try {
			String filePath = formatFilePath(contactBackFile, ZIP_CONTACT_NAME);
			ZipEntry z;
			in = new ZipInputStream(new FileInputStream(filePath));
			int entitySize = ContactEntity.getSize();
			// A single buffer sized to one record is refilled for every record.
			byte[] buffer = new byte[entitySize];

			while ((z = in.getNextEntry()) != null) {
				if (TBL_CONTACT_LINKMAN_NAME.equals(z.getName())) {
					// Runs until the entry is exhausted; readBytes drops a trailing fragment
					// shorter than one record.
					while (readBytes(in, buffer)) {
						ContactEntity entity = ContactEntity.fromBytes(buffer);
						contactEntities.add(entity);
					}
					// only the first matching entry is read
					break;
				}
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return contactEntities;
	}

	/**
	 * Returns the number of records written, or -1 if contactMsgHandler reports a stop, in which
	 * case the archive file is deleted; on an I/O error it returns the count reached so far.
	 */
	public static final int formatContact2TBL(Context context, String folderName,
			List<ContactEntity> contactEntities, BaseOpHandler contactMsgHandler) {
		String tblFullName = formatFilePath(folderName, ZIP_CONTACT_NAME);
		int i = 0;
		ZipOutputStream zos = null;
		try {
			File f = new File(tblFullName);
			zos = new ZipOutputStream(new FileOutputStream(f));
			ZipEntry entry = new ZipEntry(TBL_CONTACT_LINKMAN_NAME);
			zos.putNextEntry(entry);
			for (ContactEntity cc : contactEntities) {
				byte[] buffer = cc.toBytes();
				zos.write(buffer);
				// Stop is polled only after a record has been written, so a non-empty list always
				// gets at least one record into the file before a stop takes effect.
				if (contactMsgHandler.isStop()) {
					f.delete();
					return -1;
				}
				i++;
			}
			// An empty list still produces an archive with an empty linkman.tbl entry and returns
			// 0.
			return i;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return i;
	}

	/**
	 * Unlike the contact reader, this keeps scanning after a match, so every smsinfo.tbl entry in
	 * the archive adds its records in order; any exception is logged and the partial list
	 * returned.
	 */
	public static final List<SmsEntity> formatSmsFromTBL(Context context, Handler handler, String smsBackPath) {
		List<SmsEntity> entities = new ArrayList<SmsEntity>();
		ZipInputStream in = null;
		try {
			String filePath = formatFilePath(smsBackPath, ZIP_SMS_NAME);
			in = new ZipInputStream(new FileInputStream(filePath));
			int entitySize = SmsEntity.getSize();
			byte[] buff = new byte[entitySize];
			ZipEntry z;

			while ((z = in.getNextEntry()) != null) {
				if (TBL_SMS_INFO_NAME.equals(z.getName())) {
					while (readBytes(in, buff)) {
						entities.add(SmsEntity.fromBytes(buff));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return entities;

	}

	/**
	 * Returns the archive path whether or not writing succeeded, so the return value does not
	 * signal success.
	 */
	public static final String formatSms2TBL(Context context, String folderName,
			List<SmsEntity> smsEntities, BaseOpHandler bop) {
		String tblFullName = formatFilePath(folderName, ZIP_SMS_NAME);
		Log.p("--------!!!!!1");
		ZipOutputStream zos = null;
		try {
			File f = new File(tblFullName);
			zos = new ZipOutputStream(new FileOutputStream(f));
			ZipEntry entry = new ZipEntry(TBL_SMS_INFO_NAME);
			zos.putNextEntry(entry);

			for (SmsEntity sms : smsEntities) {
				Log.p("asdfasdfasdfasdfasdfasdfasdf");
				byte[] buff = sms.toBytes();
				zos.write(buff);
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
				}
			}
		}
		return tblFullName;
	}

	/**
	 * A section whose count is zero or less leaves that list in the config as constructed, and an
	 * archive without smsconf.tbl yields the config untouched.
	 */
	public static final SmsConfigEntity formatSmsConfigFromTbl(Context context, Handler h,
			String tblFileName) {
		SmsConfigEntity config = new SmsConfigEntity();
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(tblFileName));
			ZipEntry z;
			while ((z = in.getNextEntry()) != null) {
				if (!TBL_SMS_CONFIG_NAME.equals(z.getName())) {
					continue;
				}
				// header: five 8-byte little-endian counts
				byte[] buff = new byte[8];
				// Example: bytes 03 00 00 00 00 00 00 00 decode to phraseCnt 3, so three phrase
				// records follow the header once all five counts are read.
				in.read(buff);
				long phraseCnt = getLong(buff);
				in.read(buff);
				long historyCnt = getLong(buff);
				in.read(buff);
				long filterCnt = getLong(buff);
				in.read(buff);
				long folderCnt = getLong(buff);
				in.read(buff);
				long batchCnt = getLong(buff);

				// Sections follow in the fixed order phrase, history, filter, folder, batch, each
				// being its count times its record size; once the stream ends, every later section
				// also stops early.
				if (phraseCnt > 0) {
					config.phraseEntities = new ArrayList<SmsPhraseEntity>();
					buff = new byte[SmsPhraseEntity.getSize()];
					for (long i = 0; i < phraseCnt; i++) {
					    if (!readBytes(in, buff)) {
					    	break;
					    }
						SmsPhraseEntity entity = SmsPhraseEntity.fromBytes(buff);
						config.phraseEntities.add(entity);
					}
				}

				if (historyCnt > 0) {
					config.historyEntities = new ArrayList<SmsHistoryEntity>();
					buff = new byte[SmsHistoryEntity.getSize()];
					for (long i = 0; i < historyCnt; i++) {
						if (!readBytes(in, buff)) {
							break;
						}
						SmsHistoryEntity entity = SmsHistoryEntity.fromBytes(buff);
						config.historyEntities.add(entity);
					}
				}

				if (filterCnt > 0) {
					config.filterEntities = new ArrayList<SmsFilterEntity>();
					buff = new byte[SmsFilterEntity.getSize()];
					for (long i = 0; i < filterCnt; i++) {
						if (!readBytes(in, buff)) {
							break;
						}
						SmsFilterEntity entity = SmsFilterEntity.fromBytes(buff);
						config.filterEntities.add(entity);
					}
				}

				if (folderCnt > 0) {
					config.folderEntities = new ArrayList<SmsFolderEntity>();
					buff = new byte[SmsFolderEntity.getSize()];
					for (long i = 0; i < folderCnt; i++) {
						if (!readBytes(in, buff)) {
							break;
						}
						SmsFolderEntity entity = SmsFolderEntity.fromBytes(buff);
						config.folderEntities.add(entity);
					}
				}

				if (batchCnt > 0) {
					config.batchEntities = new ArrayList<SmsBatchEntity>();
					buff = new byte[SmsBatchEntity.getSize()];
					for (long i = 0; i < batchCnt; i++) {
						if (!readBytes(in, buff)) {
							break;
						}
						SmsBatchEntity entity = SmsBatchEntity.fromBytes(buff);
						config.batchEntities.add(entity);
					}
				}

				// only the first matching entry is read
				break;
			}
		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return config;
	}

	/**
	 * Writes the archive at tblFullName: the five header counts, then each non-empty section in the
	 * same order formatSmsConfigFromTbl reads them; a null list counts as zero and writes nothing.
	 */
	public static final String formatSmsConfig2Tbl(Context context, Handler h,
			SmsConfigEntity entity, String tblFullName) {
		ZipOutputStream zos = null;
		try {
			File f = new File(tblFullName);
			f.delete();
			zos = new ZipOutputStream(new FileOutputStream(f));
			ZipEntry entry = new ZipEntry(TBL_SMS_CONFIG_NAME);
			zos.putNextEntry(entry);
			int phraseCnt = entity.phraseEntities == null ? 0 : entity.phraseEntities.size();

			int historyCnt = entity.historyEntities == null ? 0 : entity.historyEntities.size();

			int filterCnt = entity.filterEntities == null ? 0 : entity.filterEntities.size();

			int folderCnt = entity.folderEntities == null ? 0 : entity.folderEntities.size();

			int batchCnt = entity.batchEntities == null ? 0 : entity.batchEntities.size();

			// Each int count becomes 8 bytes, matching the header fields that getLong decodes on
			// reading.
			writeLong(phraseCnt, zos);
			writeLong(historyCnt, zos);
			writeLong(filterCnt, zos);
			writeLong(folderCnt, zos);
			writeLong(batchCnt, zos);
			if(phraseCnt>0){
				for (SmsPhraseEntity phrase : entity.phraseEntities) {
					zos.write(phrase.toBytes());
				}
			}
			if(historyCnt>0){

				for (SmsHistoryEntity history : entity.historyEntities) {
					zos.write(history.toBytes());
				}
			}
			if(filterCnt>0){
				for (SmsFilterEntity filter : entity.filterEntities) {
					zos.write(filter.toBytes());
				}
			}
			if(folderCnt>0){
				for (SmsFolderEntity folder : entity.folderEntities) {
					zos.write(folder.toBytes());
				}
			}
			if(batchCnt>0){
				for (SmsBatchEntity batch : entity.batchEntities) {
					zos.write(batch.toBytes());
				}
			}

		} catch (Exception e) {

		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
				}
			}
		}

		return tblFullName;
	}

	/**
	 * Each schedule record is variable-length on disk: a fixed CalendarCompactEntity part, then as
	 * many ContactNameInfo records as its name count, then as many ContactMethodInfo records as
	 * its method count.
	 */
	public static final List<CalendarCompactEntity> formatCalendarFromTBL(Context context, Handler h,
			String calendarBackFile) {
		List<CalendarCompactEntity> calendarEntities = new ArrayList<CalendarCompactEntity>();
		ZipInputStream in = null;
		try {
			String filePath = formatFilePath(calendarBackFile, ZIP_CALENDAR_NAME);
			in = new ZipInputStream(new FileInputStream(filePath));
			ZipEntry z;
			byte[] buffer = new byte[CalendarCompactEntity.getSize()];

			while ((z = in.getNextEntry()) != null) {
				if (TBL_SCHEDULE_NAME.equals(z.getName())) {
					while (readBytes(in, buffer)) {
						CalendarCompactEntity calendarEntity = CalendarCompactEntity
								.fromBytes(buffer);
						// each calendar record is followed by its contact name and method records
						int nameCnt = calendarEntity.getmContactNameCount();
						byte[] nameBuffer;
						// A count of zero or less skips the sub-list and leaves the entity's
						// setter uncalled.
						if (nameCnt > 0) {
							List<ContactNameInfo> contactNameInfos = new ArrayList<ContactNameInfo>();
							nameBuffer = new byte[ContactNameInfo.getSize()];
							for (int i = 0; i < nameCnt; i++) {
								// A short read ends this sub-list; the next readBytes in the outer
								// loop then sees end of stream and stops.
								if (!readBytes(in, nameBuffer)) {
									break;
								}
								ContactNameInfo cNameInfo = ContactNameInfo.fromBytes(nameBuffer);
								contactNameInfos.add(cNameInfo);
							}
							calendarEntity.setContactNameInfo(contactNameInfos);
						}

						int methodCnt = calendarEntity.getmContactMethodCount();
						if (methodCnt > 0) {
							List<ContactMethodInfo> contactMethodInfos = new ArrayList<ContactMethodInfo>();
							// The variable is reused, but it is reallocated at the method record
							// size, because name and method records can differ in length.
							nameBuffer = new byte[ContactMethodInfo.getSize()];
							for (int i = 0; i < methodCnt; i++) {
								if (!readBytes(in, nameBuffer)) {
									break;
								}
								ContactMethodInfo cMethodInfo = ContactMethodInfo.fromBytes(nameBuffer);
								contactMethodInfos.add(cMethodInfo);
							}
							calendarEntity.setContactMethodInfo(contactMethodInfos);
						}

						calendarEntities.add(calendarEntity);
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return calendarEntities;
	}

	/**
	 * Returns the archive path even when an exception interrupted writing, since every exception
	 * is swallowed.
	 */
	public static final String formatCalendar2TBL(Context context, List<CalendarCompactEntity> calendarEntities,
			Handler h, String folderName) {
		String tblFullName = formatFilePath(folderName, ZIP_CALENDAR_NAME);

		ZipOutputStream zos = null;
		try {
			File f = new File(tblFullName);
			zos = new ZipOutputStream(new FileOutputStream(f));
			ZipEntry entry = new ZipEntry(TBL_SCHEDULE_NAME);
			zos.putNextEntry(entry);
			for (CalendarCompactEntity calendar : calendarEntities) {
				byte[] buffer = calendar.toBytes();
				zos.write(buffer);
			}
		} catch (Exception e) {

		} finally {

			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
				}
			}
		}

		return tblFullName;
	}

	/**
	 * Scans every entry like the SMS reader; any exception ends reading silently and returns the
	 * records decoded so far.
	 */
	public static final List<CallDetailEntity> formatCallLogFromTBL(String callLogBackFile,
			Context context, Handler handler) {
		List<CallDetailEntity> callLogEntities = new ArrayList<CallDetailEntity>();
		ZipInputStream in = null;
		try {
			String filePath = formatFilePath(callLogBackFile, ZIP_CALL_LOG_NAME);
			ZipEntry z;
			in = new ZipInputStream(new FileInputStream(filePath));
			int entitySize = CallDetailEntity.getSize();
			byte[] buffer = new byte[entitySize];

			while ((z = in.getNextEntry()) != null) {
				if (TBL_CALL_LOG_NAME.equals(z.getName())) {
					while (readBytes(in, buffer)) {
						CallDetailEntity entity = CallDetailEntity.fromBytes(buffer);
						callLogEntities.add(entity);
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return callLogEntities;
	}

	/**
	 * Returns the number of call records written; on any exception the partly written archive is
	 * deleted and -1 returned, so a returned count means the entries were all written.
	 */
	public static final int formatCallLog2TBL(Context context, String folderName,
			List<CallDetailEntity> entityList, Handler handler) {
		String tblFullName = formatFilePath(folderName, ZIP_CALL_LOG_NAME);

		int i = 0;
		ZipOutputStream zos = null;
		try {
			File f = new File(tblFullName);
			zos = new ZipOutputStream(new FileOutputStream(f));
			ZipEntry entry = new ZipEntry(TBL_CALL_LOG_NAME);
			zos.putNextEntry(entry);
			for (CallDetailEntity cc : entityList) {
				byte[] buffer = cc.toBytes();
				zos.write(buffer);
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			File f = new File(tblFullName);
			if(f.exists()){
				f.delete();
			}
			return -1;
		} finally {

			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
				}
			}
		}
		return i;
	}

	// reads a little-endian 64-bit value from the first 8 bytes
	private static final long getLong(byte[] buff) {
		// Bytes 0-3 form the low word and bytes 4-7 the high word; masking with 0xffffffffL keeps
		// a low word with its top bit set from sign-extending into the high word. Example: FF 00
		// 00 00 01 00 00 00 gives 0x1000000FF = 4294967551.
		long t1 = buff[3] & 0XFF;
		long t2 = buff[2] & 0XFF;
		long t3 = buff[1] & 0XFF;
		long t4 = buff[0] & 0XFF;
		int c1 = ((int) t1 << 24) | ((int) t2 << 16) | ((int) t3 << 8) | ((int) t4);
		long t5 = buff[7] & 0XFF;
		long t6 = buff[6] & 0XFF;
		long t7 = buff[5] & 0XFF;
		long t8 = buff[4] & 0XFF;
		int c2 = ((int) t5 << 24) | ((int) t6 << 16) | ((int) t7 << 8) | ((int) t8);
		return ((c1 & 0xffffffffl) | ((c2 & 0xffffffffl) << 32));
	}

	// writes size as a little-endian 64-bit value with a zero high word
	private static final void writeLong(int size, OutputStream out)
			throws IOException {
		// Example: size 300 (0x12C) writes 2C 01 00 00 and then four zero bytes; the byte cast
		// keeps only the low 8 bits of each shifted value.
		out.write((byte) size);
		out.write((byte) (size >> 8));
		out.write((byte) (size >> 16));
		out.write((byte) (size >> 24));
		// The four zero bytes pad each count to the 8 bytes that getLong reads.
		for (int i = 0; i < 4; i++) {
			out.write(0);
		}
	}

	// fills the whole buffer; returns false once the stream ends
	private static final boolean readBytes(InputStream in, byte[] buffer) throws IOException {
		int totalCnt = 0;
		while (true) {
			// read may return fewer bytes than requested, as inflating zip streams often do, so
			// the loop fills the buffer from offset totalCnt until it is full. Example: with a
			// 40-byte buffer, reads of 25 then 15 return true; 25 then end of stream returns false
			// and the 25 bytes are discarded.
			int readCnt = in.read(buffer, totalCnt, buffer.length - totalCnt);
			// A full-length read can only happen on the first pass, while totalCnt is still 0.
			if (readCnt == buffer.length) {
				return true;
			}
			if (readCnt == -1) {
				return false;
			} else {
				totalCnt += readCnt;
				if (totalCnt == buffer.length) {
					return true;
				}
			}
		}
	}

	
	/**
	 * Joins the two parts with a literal '/'; String.valueOf turns a null dir into the text null.
	 * Example: dir /backup and sms.zip give /backup/sms.zip.
	 */
	private static final String formatFilePath(String dir, String zipName) {
		return new StringBuilder(String.valueOf(dir)).append('/').append(zipName).toString();
	}
}
