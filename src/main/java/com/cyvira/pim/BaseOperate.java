/*
 * Base class for importing and exporting one kind of phone data (contacts, SMS, calls, calendar,
 * bookmarks) in one of two file formats; getOperate picks the concrete subclass, which supplies
 * the format-specific backup and import bodies. BackUpToFile and importFromFile run the shared
 * checks (SD card present, free space, password) and then dispatch on the format type. All results
 * go to the caller only through the BaseOpHandler, whose post queues each callback and whose
 * isStop flag silences success, progress and error reports once the user has stopped. Static
 * helpers count local records, send queued deletions to the server one file at a time, and track
 * whether contacts changed.
 */
package com.cyvira.pim;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvira.app.YYApplication;
import com.cyvira.app.YyPlatform;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.pim.BaseOpHandler.ERROR_TYPE;
import com.cyvira.pim.dao.BookmarkDao;
import com.cyvira.pim.dao.CalendarDao;
import com.cyvira.pim.dao.CallsDao;
import com.cyvira.pim.dao.ContactDao;
import com.cyvira.pim.dao.IDao;
import com.cyvira.pim.dao.SMSDao;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.util.EncryptionAES;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 导入导出操作的基类
 */
public abstract class BaseOperate {
	public static final int PROGRESS_PARSE = 0 ;
	public static final int PROGRESS_IMPORTING = 1 ;
	public static final int PROGRESS_BACKUPING = 2 ;
	public static final int PROGRESS_UPD_THREAD = 3 ;
	/**
	 * Format, context and handler are set only by the three-argument constructor; with the
	 * no-argument constructor they stay null, and every callback helper would then throw.
	 */
	private FORMAT_TYPE mFormatType ;
	private Context mContext ;
	private BaseOpHandler boh ;
	public final static String DEFAULT_CHARSET = "iso-8859-1";
	/**
	 * 标准格式导出成功后返回的键值
	 */
	public final static String KEY_BACKUP_SUCCEED_FILE = "backfile" ;
	public final static String KEY_BACKUP_SUCCEED_DATA = "backupdata" ;
	public final static String KEY_BACKUP_SUCCEED_COUNT = "count" ;
	/**
	 * 标准格式导入成功后 返回的键值
	 */
	public final static String KEY_IMPORT_SUCCEED_IMPS = "inport_sum" ;
	public final static String KEY_IMPORT_SUCCEED_DELETED = "deleted" ;
	public final static String KEY_IMPORT_SUCCEED_COUNT = "import_count";
	public final static String KEY_IMPORT_SUCCEED_DELDATA = "deldata" ;
	/**
	 * 文件类型
	 */
	public enum ENUM_TYPE{
		CONTACT,
		SMS,
		CALLS,
		CALENDAR,
		BOOKMARK
	}
	/**
	 * 文件格式类型
	 */
	public enum FORMAT_TYPE{
		STANDARD,
		COOLPAD
	}
	public FORMAT_TYPE getFormatType(){
		return mFormatType ;
	}
	public Context getContext(){
		return mContext ;
	}
	public BaseOpHandler getHandler(){
		return boh ;
	}
	/**
	 * 备份成标准或酷派格式
	 */
	public void BackUpToFile(){
		// The SD card checks come first so no subclass starts writing when nothing could be saved;
		// either failure reports one error and returns without calling the format method.
		if(!YyPlatform.sdcardExist()){
			//SD卡不存在
			error(ERROR_TYPE.SDCARD_NOT_FOULD);
			return ;
		}else if(!FileOperate.isEnoughForDownload(1024 * 1024 * 10)){
			//SD卡空间不够
			error(ERROR_TYPE.SDCARD_NO_SPACE);
			return ;
		}
		// Any format other than STANDARD falls through to the YULONG backup.
		if(getFormatType()==FORMAT_TYPE.STANDARD)
			BackupToStandard() ;
		else
			BackupToYULONG() ;
	}
	/**
	 * 备份成标准格式
	 */
	public abstract void BackupToStandard() ;
	/**
	 * 备份成酷派格式
	 */
	public abstract void BackupToYULONG() ;
	/**
	 * 备份成二进制数据
	 */
	public abstract void BackUpToByteData() ;
	/**
	 * 检查密码，PwdOperate 返回 1 表示设置了密码，2 表示密码错误
	 */
	private boolean checkPwd(File fromFile, String pwd) {
		// Starts true, so any PwdOperate result other than 1 or 2 counts as a pass.
		boolean pwdpass = true ;
		FileInputStream fis;
		try {
			fis = new FileInputStream(fromFile) ;
		} catch (FileNotFoundException e1) {
			error(ERROR_TYPE.FILE_NOT_FOUND) ;
			e1.printStackTrace() ;
			return false;
		}
		// Each failing path reports its own error before returning false, so importFromFile only
		// needs to skip the import.
		try {
			//检查密码
			int result = PwdOperate.checkPwd(pwd, fis) ;
			if(result == 1){
				error(ERROR_TYPE.HAVE_PWD);
				pwdpass = false ;
			}else if(result == 2){
				error(ERROR_TYPE.PWD_ERR);
				pwdpass = false ;
			}
		} catch (Exception e1) {
			e1.printStackTrace() ;
			error(ERROR_TYPE.PARSE_ERROR) ;
			pwdpass = false ;
		}finally{
			if(fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return pwdpass;
	}
	/**
	 * 从文件导入
	 */
	public void importFromFile(File fromFile, String pwd) {
		if(!YyPlatform.sdcardExist()){
			//SD卡不存在
			error(ERROR_TYPE.SDCARD_NOT_FOULD);
			return ;
		}
		// Only the standard format is password-checked; the other format goes straight to
		// importFromYuLong and ignores pwd.
		if(getFormatType()==FORMAT_TYPE.STANDARD){
			boolean pwdpass = checkPwd(fromFile, pwd);
			if(pwdpass){
				// A stop requested while the password was being checked is honoured here, before
				// the long import starts.
				if(isStop()){
					stop() ;
				}else{
					importFromStandard(fromFile, pwd) ;
				}
			}
		}
		else
			importFromYuLong(fromFile) ;
	}	
	/**
	 * 提供解密saes文件的方法
	 * 当返回值为null时 代表密码错误或者文件不对
	 */
	@SuppressWarnings("deprecation")
	public static InputStream decryptAES(FileInputStream fis) {
		// A null stream returns null with no error reported.
		if(fis!=null){
			ByteArrayBuffer bab = new ByteArrayBuffer(1024) ;
			byte[] buff = new byte[1024] ;
			try {
					// A non-empty result means the rest of the file is encrypted with that
					// password and is decrypted in one piece after reading it fully into bab.
					String pwd = PwdOperate.getLocalPwd(bab, fis) ;
						if(!TextUtils.isEmpty(pwd)){
							int len = 0 ;
							while((len=fis.read(buff))!=-1){
								bab.append(buff, 0, len);
							}
							buff = EncryptionAES.decrypt(pwd, bab.toByteArray()) ;
						}else{
							int len = 0 ;
							while((len=fis.read(buff))!=-1){
								bab.append(buff, 0, len);
							}
							buff = bab.toByteArray() ;
						}
					// The whole content is held in memory, so memory use grows with file size.
					return new ByteArrayInputStream(buff);
			} catch (IOException e) {
				e.printStackTrace() ;
			}catch (Exception e) {
				e.printStackTrace() ;
			}finally{
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	/**
	 * 按照标准格式导入
	 */
	public abstract void importFromStandard(File fromFile, String pwd) ;
	/**
	 * 按照酷派格式导入
	 * @param fromFile 所导入文件
	 */
	public abstract void importFromYuLong(File fromFile) ;
	/**
	 * 从byte数据中导入数据
	 * @param cnt 要导入的byte数据
	 */
	public abstract void importFromByteData(byte[] cnt) ;
	/**
	 * 获得操作的文件类型
	 */
	public abstract ENUM_TYPE getOperateType() ;
	/**
	 * Success, progress and error are dropped once the handler reports a stop, so a stopped
	 * operation gives no further feedback.
	 */
	void succeed(final Bundle b){
		if(!boh.isStop())
			boh.post(new Runnable() {
				@Override
				public void run() {
					boh.onSucceed(b);
				}
			});
	}
	public void progress(final int cur,final int max,final int type){
		if(!boh.isStop())
			boh.post(new Runnable() {
				@Override
				public void run() {
					boh.onProgress(cur, max, type);
				}
			});
	}
	/**
	 * Unlike the other reporters, stop always posts, so onStop reaches the handler even when it is
	 * already stopped.
	 */
	public synchronized void stop(){
		boh.post(new Runnable() {
			@Override
			public void run() {
				boh.onStop();
			}
		});
	}
	public void error(final ERROR_TYPE err){
		if(!boh.isStop())
			boh.post(new Runnable() {
				@Override
				public void run() {
					boh.onError(err);
				}
			});
	}
	public synchronized boolean isStop(){
		return boh.isStop() ;
	}
	
	/**
	 * Deletes the partly written backup file before reporting, so a stopped backup leaves no
	 * incomplete file behind.
	 */
	void backupstop(String filename) {
		File f = new File(filename) ;
		if(f.exists())
			f.delete() ;
		stop(); 
	}
	/**
	 * Same cleanup as backupstop, but ends with an error report instead of onStop.
	 */
	void backuperror(String filename,ERROR_TYPE err){
		File f = new File(filename) ;
		if(f.exists())
			f.delete() ;
		error(err) ;
	}
	/**
	 * Builds a new DAO for the type on each call and returns its getCount; 0 is returned only if
	 * no case matched.
	 */
	public static int getLocalCount(Context c,ENUM_TYPE type){
		IDao<?> idao = null ;
		switch(type){
			case CALENDAR:
				idao = new CalendarDao(c);
				break ;
			case CALLS:
				idao = new CallsDao(c) ;
				break ;
			case CONTACT:
				idao = new ContactDao(c) ;
				break ;
			case SMS:
				idao = new SMSDao(c) ;
				break ;
			case BOOKMARK:
				idao = new BookmarkDao(c) ;
				break; 
		}
		if(idao!=null)
			return idao.getCount() ;
		return 0 ;
	}
	public BaseOperate() {
		super();
	}
	/**
	 * The handler passed here receives every callback for the life of this operation.
	 */
	public BaseOperate(FORMAT_TYPE ft,Context c,BaseOpHandler bo) {
		mFormatType = ft ;
		mContext = c ;
		boh = bo ;
	}
	/**
	 * 获得操作
	 */
	public static BaseOperate getOperate(ENUM_TYPE type,FORMAT_TYPE formate,Context c,BaseOpHandler bo){
		BaseOperate operate = null ;
		switch(type){
			case CONTACT:
				operate = new ContactOperate(formate,c,bo) ;
				break ;
			case SMS:
				operate = new SmsOperate(formate,c,bo) ;
				break ;
			case CALLS:
				operate = new CallsOperate(formate,c,bo) ;
				break ;
			case CALENDAR:
				operate = new CalendarOperate(formate,c,bo) ;
				break;
			case BOOKMARK:
				operate = new BookmarOperate(formate,c,bo) ;
				break; 
		}
		return operate ;
	}
	/**
	 * 发送删除数据的请求
	 */
	public static synchronized void sendDelData(final Application c){
		// Deletions are sent one file at a time in a fixed order: contacts, then bookmarks, then
		// calendar; only the first existing file is sent on each call.
		final File contactDelFile = new File(FileOperate.getDelFileName(ENUM_TYPE.CONTACT,c)) ;
		final File bookmarkDelFile = new File(FileOperate.getDelFileName(ENUM_TYPE.BOOKMARK,c)) ;
		final File calendarDelFile = new File(FileOperate.getDelFileName(ENUM_TYPE.CALENDAR,c)) ;
		StringBuffer sf = new StringBuffer();
		if(contactDelFile.exists()){
			//联系人
			getStrByFile(sf, contactDelFile) ;
			// Server type codes are 1 for contacts, 2 for bookmarks and 3 for calendar, sent in
			// the yy_type header.
			sendDelItem(c, contactDelFile, sf.toString().getBytes(), 1) ;
		}else if(bookmarkDelFile.exists()){
			//书签
			getStrByFile(sf, bookmarkDelFile) ;
			sendDelItem(c, bookmarkDelFile, sf.toString().getBytes(), 2) ;
		}else if(calendarDelFile.exists()){
			//日历
			sf.append("BEGIN:VCALENDAR\n") ;
			getStrByFile(sf, calendarDelFile) ;
			sf.append("END:VCALENDAR\n") ;
			//删除日历
			sendDelItem(c, calendarDelFile, sf.toString().getBytes(), 3) ;
		}
	}
	/**
	 * Runs the request on its own thread and returns at once; callers learn the outcome only
	 * through the callback.
	 */
	private static void sendDelItem(final Application c, final File f, byte[] sb, int type) {
			InetCallback callback = new InetCallback() {
				
				@Override
				public void netFileProg(int requestId, int total_size, int dealt_size) {
				}
				
				@Override
				public void netCallback(int requestId, Bundle ret_data) {
					// On state 1 the sent file is deleted, and the recursive sendDelData call
					// moves on to the next file in order; any other state leaves the file for a
					// later attempt.
					int state = ret_data.getInt("state") ;
					if(state==1){
						// 发送成功，删除本地文件并继续发送下一项
						f.delete() ;
						sendDelData(c) ;
					}
				}
			} ;
			HttpOp hop = new HttpOp() ;
			hop.Init(5, 1, callback) ;
			hop.setUri(HttpMng.getUrl(c, HttpMng.REQUEST_TYPE.DEL_DATA)) ;
			hop.setHeader("Data-Zip", "0") ;
			// The cast assumes the Application is a YYApplication with a logged-in user session.
			hop.setHeader("session-id", ((YYApplication)c).getUser_2().getSession()) ;
			hop.setHeader("yy_type", String.valueOf(type));
			hop.setPostData("yy_file", sb);
			Thread th = new Thread(hop) ;
			th.setPriority(Thread.MAX_PRIORITY) ;
			th.start();
	}
	/**
	 * Appends every line with a newline, so a file without a final newline gains one; read errors
	 * are only printed and leave whatever was appended so far.
	 */
	private static void getStrByFile(StringBuffer sf, File f) {
		BufferedReader br = null ;
		try {
			br=new BufferedReader(new InputStreamReader(new FileInputStream(f))) ;
			while(true){
				String tmp = br.readLine() ;
				if(tmp==null){
					break ;
				}
				sf.append(tmp).append("\n") ;
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	/**
	 * 联系人备份的时候需要写一些mark 值,在程序运行后初始化
	 */
	public static void initContactMd5(Context context){
		String md5 = SettingHelper.getContactsMD5(context) ;
		// Stores a baseline MD5 and count only when none is stored yet, so later contactIsChange
		// calls have something to compare with.
		if(md5.equals("")){
			ContactDao cdao = new ContactDao(context) ;
			//检查联系人
			String newmd5 = cdao.getDataMd5() ;
			SettingHelper.setContactsMD5(context, newmd5);
			int count = cdao.getCount() ;
			SettingHelper.setContactsCount(context, count);
		}
	}
	/**
	 * 用于查看联系人是否改变
	 */
	public static boolean contactIsChange(Context context){
		boolean flag = false ;
		ContactDao cdao = new ContactDao(context) ;
		int count = cdao.getCount() ;
		String newmd5 = cdao.getDataMd5() ;
		Log.i("yy", "md5 : "+newmd5+"  count : "+count) ;
		int oldcount=SettingHelper.getContactsCount(context) ;
		// The count is compared first: stored 10 and now 11 gives true and stores both new values
		// without checking the MD5.
		if(oldcount!=count){
			SettingHelper.setContactsCount(context, count);
			SettingHelper.setContactsMD5(context, newmd5);
			flag = true ;
		}else{
			// With equal counts, only a different MD5 marks a change; a true result also stores
			// the new MD5, so the next call returns false until contacts change again.
			String md5 = SettingHelper.getContactsMD5(context) ;
			if(!newmd5.equals(md5)){
				SettingHelper.setContactsMD5(context, newmd5);
				flag = true ;
			}
		}
		return flag ;
	}
}
