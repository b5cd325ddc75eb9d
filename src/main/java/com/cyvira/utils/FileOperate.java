/*
 * Builds the storage paths used for backups, downloaded APKs, recommendation images and per-type
 * app-private files, and offers small write and free-space helpers. Card-based paths pick the
 * internal or external card root through SettingHelper.isInnerSDcard and append a fixed folder.
 * Backup file names then add either the shared folder in GeneralView.currentAllbackUpFile or a
 * timestamp, plus an extension from getFileExName. The data-type enum drives three parallel
 * switches (backup name, extension, private file name), so a new type must be added to each of
 * them.
 */
package com.cyvira.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Time;

import com.cyvira.app.YyPlatform;
import com.cyvira.pim.BaseOperate;
import com.cyvira.tabs.views.GeneralView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 *
 * 备份文件操作类
 *
 */
public class FileOperate {

	/**
	 * Folder constants begin and end with a slash and are appended directly to the card root.
	 */
	public static final String BACKUP_DIR = "/solretra/";
	public static final String BACKUP_APP_DIR = "/solretra/ApkManager/";
	public static final String BACKUP_RECOMMEND_IMAGE="/solretra/recommend/";
	public static final String EX_STANDARD_CONTACT = ".vcf";
	public static final String EX_STANDARD_BOOKMARK = ".bk";
	public static final String EX_STANDARD_CALENDAR = ".ics";
	public static final String EX_STANDARD_CALLS = ".vcl";
	public static final String EX_STANDARD_SMS = ".vmg";


	/**
	 * 备份文件存放的路径
	 * @param context
	 * @return
	 */
	public static final String getBackUpPath(Context context) {

		// The same setting decides the root for every card-based path here, so backups, APKs and
		// images always sit on the same card.
		return SettingHelper.isInnerSDcard(context) ? YyPlatform
				.getSdcardPath() + BACKUP_DIR : YyPlatform.getExSdcardPath()
				+ BACKUP_DIR;
	}
	/**
	 * 存放下载的应用APK的路径
	 * @param context
	 * @return
	 */
	public static final String getBackUpAppPath(Context context) {

		return SettingHelper.isInnerSDcard(context) ? YyPlatform
				.getSdcardPath() + BACKUP_APP_DIR : YyPlatform.getExSdcardPath()
				+ BACKUP_APP_DIR;
	}
	
	public static final String getBackRecommendPath(Context context){
		return SettingHelper.isInnerSDcard(context) ? YyPlatform
				.getSdcardPath() + BACKUP_RECOMMEND_IMAGE : YyPlatform.getExSdcardPath()
				+ BACKUP_RECOMMEND_IMAGE;
	}

	/**
	 * Returns a full file path rather than a bare name; the result differs depending on whether an
	 * all-types backup is in progress.
	 */
	public static String getBackupFileName(BaseOperate.FORMAT_TYPE ft,
			BaseOperate.ENUM_TYPE type, Context context) {
		String tempFileName = "";
		String tempFilePathName="";
		
		// In an all-types backup, every data type writes into one shared subfolder with a fixed
		// per-type name, so the files of one run stay together.
		if (GeneralView.isAll)
		{
			
			switch (type) {
			case CONTACT:
				tempFileName = "contact";

				break;
			case SMS:
				tempFileName = "sms";

				break;
			case CALLS:
				tempFileName = "call";

				break;
			case CALENDAR:
				tempFileName = "calendar";

				break;
			case BOOKMARK:
				tempFileName = "bookmark";

				break;

			default:

				// Reached only if the enum gains a type that has no case here.
				throw new RuntimeException();
			}
			tempFilePathName=getBackUpPath(context) + "/"+GeneralView.currentAllbackUpFile+"/" + tempFileName + getFileExName(ft, type);
		}
		else
		{
			// For a single-type backup, the name is a 14-digit local timestamp (year, month, day,
			// hour, minute, second) plus the extension, so two backups of the same type within one
			// second get the same path.
			Time time = new Time();
			time.set(System.currentTimeMillis());
			tempFilePathName=getBackUpPath(context) + "/" + time.format("%Y%m%d%H%M%S") + getFileExName(ft, type);
		}
		return tempFilePathName;
	}

	/**
	 * Gives an app-private path, for example the files directory followed by "sms.del" for SMS.
	 */
	public static String getDelFileName(BaseOperate.ENUM_TYPE type,
			Context context) {
		return FileOperate.getCyviRaFile(context, type) + ".del";
	}

	/**
	 * A CONTACT with a non-STANDARD format keeps the empty extension, so that backup file has no
	 * suffix; every other type ignores the format.
	 */
	public static String getFileExName(BaseOperate.FORMAT_TYPE ft,
			BaseOperate.ENUM_TYPE type) {
		String extendName = "";
		switch (type) {
		case CONTACT:

			if (ft == BaseOperate.FORMAT_TYPE.STANDARD) {
				extendName = EX_STANDARD_CONTACT;

			}

			break;
		case SMS:

			extendName = EX_STANDARD_SMS;

			break;
		case CALLS:

			extendName = EX_STANDARD_CALLS;

			break;
		case CALENDAR:

			extendName = EX_STANDARD_CALENDAR;

			break;
		case BOOKMARK:

			extendName = EX_STANDARD_BOOKMARK;

			break;
		default:

			throw new RuntimeException();
		}
		return extendName;
	}

	public static void writeFile(byte[] bs, String filename)
			throws FileNotFoundException, IOException {

		// Opening without append mode truncates an existing file, so the bytes replace the
		// previous content.
		FileOutputStream fos = new FileOutputStream(filename);
		try {
			fos.write(bs);
		} finally {
			fos.close();
		}

	}

	public static InputStream readFile(File file) {
		return null;
	}

	public static void appendWriteFile(String strPathName, byte[] pcontent)
			throws IOException {
		// A null or empty path or payload is silently ignored, so callers get no error for nothing
		// written.
		if (TextUtils.isEmpty(strPathName) || pcontent == null || pcontent.length<=0)
			return;

		File file = new File(strPathName);
		File parentFile = new File(file.getParent());

		if (!parentFile.exists()) {
			// Creates any missing parent folders first so that createNewFile can succeed.
			parentFile.mkdirs();
		}

		if (!file.exists()) {
			file.createNewFile();
		}

		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Seeking to the current length makes the write an append: for a 100-byte file, the new
		// bytes start at offset 100.
		long pos = raf.length();
		raf.seek(pos);
		raf.write(pcontent);
		raf.close();
	}

	/**
	 * Names the per-type file inside the app's private files directory; calls are named "calls"
	 * here but "call" in backup names.
	 */
	public static String getCyviRaFile(Context context, BaseOperate.ENUM_TYPE type) {
		String filename = "";
		switch (type) {
		case CONTACT:
			filename = "contact";
			break;
		case SMS:
			filename = "sms";
			break;
		case CALLS:
			filename = "calls";
			break;
		case CALENDAR:
			filename = "calendar";
			break;
		case BOOKMARK:
			filename = "bookmark";
			break;
		// An unmatched type leaves the name empty, giving just the files directory plus a slash.
		default:
		
			break;
		}
		return context.getFilesDir() + "/" + filename;
	}

	public static String getCacheFileName(Context context, BaseOperate.ENUM_TYPE type) {
		return FileOperate.getCyviRaFile(context, type) + ".cache";
	}
	
	/**
	 * 获取玉溧备份的路径
	 * @param context
	 * @return
	 */
	public static String getYLPath(Context context){
		return SettingHelper.isInnerSDcard(context) ? YyPlatform
				.getSdcardPath() + "/COOLPAD/BACKUPSD/" : YyPlatform.getExSdcardPath()
				+ "/COOLPAD/BACKUPSD/";
	}
	/**
	 * 获取玉溧备份文件路径
	 * 
	 * /COOLPAD/BACKUPSD/yyyy-MM-dd HHHmmM---solretra
	 * @param context
	 * @return
	 */
	public static String getYuLongBackupFilePath(Context context){
		// Joins the base folder and a minute-resolution name, so repeated calls within one minute
		// return the same path.
		return getYLPath(context)+ "/"+timeString(System.currentTimeMillis());
	}
	private static String timeString(long time) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH");
		SimpleDateFormat sdf2 = new SimpleDateFormat("mm");
		Date curDate = new Date(time);// 获取当前时间
		String rtime1 = sdf1.format(curDate);
		String rtime2 = sdf2.format(curDate);

		// The hour and minute get letter markers; at 09:05 the tail reads "09H05M---" followed by
		// the fixed suffix.
		return rtime1 + "H" + rtime2 + "M" + "---" + "solretra";

	}
	/**
	 * 判断手机sd卡的容量是否足够本次下载
	 * @param downloadSize
	 * @return
	 */
	public static boolean isEnoughForDownload(long downloadSize){
		// Always measures the primary external storage, even when the inner/external setting
		// points backups at the other card.
		StatFs statfs = new StatFs((Environment.getExternalStorageDirectory().getAbsolutePath()));
		// 获取sdcard上block的总数
		int nTotalBlocks = statfs.getBlockCount();
		Log.e("ray", "blockCounts"+nTotalBlocks);
		// 获取sdcard上未使用的block数量
		int nAvailableBlock = statfs.getAvailableBlocks();
		Log.e("ray", "avCounts"+ nAvailableBlock);
		// 获取sdcard上每个block的size
		long nBlocSize = statfs.getBlockSize();
		Log.e("ray", "blockSize"+nBlocSize);
		// The int block count is widened to long before multiplying, so the product holds large
		// cards: 1000 free blocks of 4096 bytes give 4,096,000 bytes, which is too little for a
		// 5,000,000-byte download.
		long  spaceLeft = nAvailableBlock*nBlocSize;
		Log.e("ray", "spaceLeft:"+spaceLeft);
		Log.e("ray", "downloadSize"+downloadSize);
		return spaceLeft>=downloadSize;
	}
}
