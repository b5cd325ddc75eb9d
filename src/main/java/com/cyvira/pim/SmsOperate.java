/*
 * Backs up the device's SMS messages and restores them in two formats. In the text format, each
 * message read through SMSDao is rendered as one VMSG block and written to a file. The same blocks
 * are read back from an AES-decrypted file or a byte array by importSms. In the YuLong format,
 * messages are converted with ObjectFormat and written or read by TBLFormatter. Every operation
 * reports through the inherited progress, error, backuperror, backupstop, stop and succeed calls,
 * and checks isStop between stages so that a cancel ends the run early.
 */
package com.cyvira.pim;

import android.content.Context;
import android.os.Bundle;

import com.cyvira.app.YyPlatform;
import com.cyvira.pim.dao.IDao;
import com.cyvira.pim.dao.SMSDao;
import com.cyvira.pim.objects.SmsEntity;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.Log;
import com.solretra.format.ObjectFormat;
import com.solretra.format.TBLFormatter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Only the SMS data type is handled here; the output paths come from FileOperate helpers keyed by
 * ENUM_TYPE.SMS.
 */
public class SmsOperate extends BaseOperate {
    public SmsOperate(BaseOperate.FORMAT_TYPE type, Context context, BaseOpHandler backupHandler) {
        super(type, context, backupHandler);
    }
    @Override
    public BaseOperate.ENUM_TYPE getOperateType() {
        return BaseOperate.ENUM_TYPE.SMS;
    }
    @Override
    public void BackupToStandard() {
        final String filename = FileOperate.getBackupFileName(BaseOperate.FORMAT_TYPE.STANDARD, BaseOperate.ENUM_TYPE.SMS, getContext());
        final IDao<SmsEntity> dao = new SMSDao(getContext());
        // This callback runs once per message while enumAllTodo iterates. Each message is appended
        // as a VMSG record, and cur and max are forwarded as PROGRESS_BACKUPING progress.
        IDao.Todo<SmsEntity> todo = new IDao.Todo<SmsEntity>() {
            @Override
            public boolean exec(SmsEntity t, int cur, int max) throws IOException {
                FileOperate.appendWriteFile(filename, composeVmgMsg(t).getBytes());
                SmsOperate.this.progress(cur, max, PROGRESS_BACKUPING);
                return true;
            }
        };
        try {
            int count = dao.enumAllTodo(todo, getHandler());
            // A zero count ends the backup as NOTHING_TODO, even when the run was also stopped.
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
        // The YuLong output path is a directory, and it is created if missing before TBLFormatter
        // writes into it.
        File f = new File(FileOperate.getYuLongBackupFilePath(getContext()));
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        final IDao<SmsEntity> dao = new SMSDao(getContext());
        // Unlike the text backup, every converted message is collected in memory first, because
        // formatSms2TBL takes the complete list in one call.
        final List<com.solretra.format.SmsEntity> allCeList = new ArrayList<com.solretra.format.SmsEntity>();
        IDao.Todo<SmsEntity> todo = new IDao.Todo<SmsEntity>() {
            @Override
            public boolean exec(SmsEntity t, int cur, int max) throws IOException {
                allCeList.add(ObjectFormat.SmsFormatToYL(t));
                SmsOperate.this.progress(cur, max, PROGRESS_BACKUPING);
                return true;
            }
        };
        try {
            int count = dao.enumAllTodo(todo, getHandler());
            if (count == 0) {
                backuperror(FileOperate.getYuLongBackupFilePath(getContext()), BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
            } else {
                // The stop check comes after formatting, so a cancel during enumeration still lets
                // the TBL output be written before backupstop is reported.
                TBLFormatter.formatSms2TBL(getContext(), f.getAbsolutePath(), allCeList, getHandler());
                if (isStop()) {
                    backupstop(FileOperate.getYuLongBackupFilePath(getContext()));
                } else {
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
        BufferedReader br;
        try {
            // Only opening the file can fail here. Decryption and parse errors surface later
            // inside importSms as PARSE_ERROR.
            br = new BufferedReader(new InputStreamReader(decryptAES(new FileInputStream(fromFile))));
        } catch (FileNotFoundException e) {
            error(BaseOpHandler.ERROR_TYPE.FILE_NOT_FOUND);
            e.printStackTrace();
            return;
        }
        importSms(br);
    }
    /**
     * Field order in this record is what parseVmg depends on: the X- header lines, then a VCARD
     * holding only TEL, then VENV/VBODY with a Date line followed by the raw body. Lines end in
     * CRLF.
     */
    private String composeVmgMsg(SmsEntity message) {

        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VMSG\r\n");
        sb.append("VERSION:1.1\r\n");
        sb.append("X-IRMS-TYPE:MSG\r\n");

        sb.append("X-MESSAGE-TYPE:");
        sb.append(message.getMessage_type());
        sb.append("\r\n");

        sb.append("X-MESSAGE-STATUS:");
        sb.append(message.getReadstate());
        sb.append("\r\n");

        sb.append("X-MESSAGE-TS:");
        sb.append(message.getTimestamp());
        sb.append("\r\n");

        // Optional headers are left out when empty, so on import the matching fields keep their
        // defaults.
        if (message.getService_center() != null && !message.getService_center().equals("")) {
            sb.append("X-SERVICE-CENTER:");
            sb.append(message.getService_center());
            sb.append("\r\n");
        }

        if (message.getNetmode() != null && !message.getNetmode().trim().equals("")) {
            sb.append("X-NETMODE:");
            sb.append(message.getNetmode());
            sb.append("\r\n");
        }
        if (message.getNetmodeCG() != null && !message.getNetmodeCG().trim().equals("")) {
            sb.append("X-NET:");
            sb.append(message.getNetmodeCG());
            sb.append("\r\n");
        }

        // parseVmg skips the VERSION, END:VCARD, BEGIN:VENV and BEGIN:VBODY lines by position, so
        // inserting a line inside this block would shift every later read.
        sb.append("BEGIN:VCARD\r\n");
        sb.append("VERSION:2.1\r\n");
        sb.append("TEL:");
        sb.append(message.getTel());
        sb.append("\r\n");
        sb.append("END:VCARD\r\n");
        sb.append("BEGIN:VENV\r\n");
        sb.append("BEGIN:VBODY\r\n");
        sb.append("Date:").append(message.getDate()).append("\r\n");
        sb.append(message.getBody()).append("\r\n");
        sb.append("END:VBODY\r\n");
        sb.append("END:VENV\r\n");
        sb.append("END:VMSG\r\n");
        return sb.toString();
    }
    /**
     * Expects the BEGIN:VMSG line to have been consumed already. Each readLine with an unused
     * result skips one fixed line of the layout written by composeVmgMsg.
     */
    private void parseVmg(BufferedReader br, SmsEntity msg) throws Exception {
        br.readLine();
        // This consumes the header lines up to and including BEGIN:VCARD, so the next read is the
        // vCard VERSION line.
        setXcontent(msg, br);

        String line;
        br.readLine();

        line = br.readLine();
        if (line == null) {
            return;
        }
        // For "TEL:+100" the split gives two parts and the number is kept. For "TEL:" the trailing
        // empty part is dropped, and a number containing a colon yields more than two parts; in
        // both cases the phone field is left unset.
        String[] tel = line.split(":");
        if (tel.length == 2) {
            msg.setTel(tel[1]);
        }
        // These three reads skip END:VCARD, BEGIN:VENV and BEGIN:VBODY, leaving the Date line
        // next.
        br.readLine();
        br.readLine();
        br.readLine();
        line = br.readLine();
        Log.i("yy", "timestamp : " + msg.getTimestamp() + "   date : " + msg.getDate());
        // The Date text is parsed only when no X-MESSAGE-TS header supplied a timestamp. If
        // parsing fails, the current time is used, so the message never keeps a zero timestamp.
        if (msg.getTimestamp() == 0) {
            line = line.replace("Date:", "");
            msg.setDate(line);
            // A fixed US English locale lets the day and month names in the date text parse
            // regardless of the device's locale.
            Locale lc = new Locale("en", "US");
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy", lc);
                Date dt = formatter.parse(msg.getDate());
                msg.setTimestamp(dt.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
                msg.setTimestamp(System.currentTimeMillis());
            }
        }
        String body = "";
        StringBuilder sb = new StringBuilder();
        // Every line up to END:VBODY belongs to the body and is rejoined with LF. A body written
        // as "a\r\nb" therefore comes back as "a\nb".
        while ((line = br.readLine()) != null) {
            if (!line.equals("END:VBODY")) {
                sb.append(line).append('\n');
            } else {
                break;
            }
        }
        body = sb.toString();
        // This drops the single newline added after the last body line.
        if (body.length() > 0) {
            body = body.substring(0, body.length() - 1);
        }
        msg.setBody(body);

        // These reads consume END:VENV and END:VMSG, leaving the reader positioned for the next
        // record.
        br.readLine();
        br.readLine();
    }
    /**
     * Reads header lines until BEGIN:VCARD or end of input. Each recognised key takes the text
     * between its first and second colon.
     */
    private void setXcontent(SmsEntity message, BufferedReader br) throws Exception {
        String line;
        while ((line = br.readLine()) != null) {
            if (line.equals("BEGIN:VCARD")) {
                return;
            }
            if (line.startsWith("X-MESSAGE-TYPE")) {
                message.setMessage_type(line.split(":")[1]);
            } else if (line.startsWith("X-MESSAGE-STATUS")) {
                message.setReadstate(line.split(":")[1]);
            } else if (line.startsWith("X-MESSAGE-TS")) {
                message.setTimestamp(Long.parseLong(line.split(":")[1]));
            } else if (line.startsWith("X-SERVICE-CENTER")) {
                message.setService_center(line.split(":")[1]);
            } else if (line.startsWith("X-NETMODE") && (YyPlatform.isMoto2Sim() || YyPlatform.isSamSung2Sime())) {
                message.setNetmode(line.split(":")[1]);
            } else if (line.startsWith("X-NET") && (YyPlatform.isMoto2Sim() || YyPlatform.isSamSung2Sime())) {
                message.setNetmodeCG(line.split(":")[1]);
            }
        }
    }

    @Override
    public void BackUpToByteData() {
        // The records go to a cache file first, and that file only replaces the network backup
        // file after a complete, unstopped run.
        String file = FileOperate.getCyviRaFile(getContext(), ENUM_TYPE.SMS);
        final String filename = FileOperate.getCacheFileName(getContext(), ENUM_TYPE.SMS);
        File cache = new File(filename);
        // Any old cache file is removed first, because each record is appended through
        // appendWriteFile and leftover data would otherwise be kept.
        if (cache.exists()) cache.delete();
        
        final IDao<SmsEntity> dao = new SMSDao(getContext());
        IDao.Todo<SmsEntity> todo = new IDao.Todo<SmsEntity>() {
            @Override
            public boolean exec(SmsEntity t, int cur, int max) throws IOException {
                FileOperate.appendWriteFile(filename, composeVmgMsg(t).getBytes());
                SmsOperate.this.progress(cur, max, PROGRESS_BACKUPING);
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
                // The success bundle reports the final path, while the error and stop paths report
                // the cache path.
                b.putString("backfile", file);
                b.putInt("count", count);
                File f = new File(file);
                if (f.exists()) {
                    f.delete();
                }
                // Any existing target is deleted before the rename so the cache can take its name.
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
		// The bytes are decoded with the platform default charset and parsed exactly like a
		// decrypted file.
		BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
		importSms(br);
	}	
	/**
	 * Runs in two passes: first every record is parsed into memory and the reader is closed, then
	 * new messages are inserted and threads are refreshed. Any parse exception aborts the whole
	 * import before anything is written.
	 */
	public void importSms(BufferedReader br) {
        List<SmsEntity> smslist = new ArrayList<SmsEntity>();
        try {
            String line;
            while ((line = br.readLine()) != null) {
                if (isStop()) {
                    stop();
                    return;
                }
                // A record can start anywhere on a line that contains BEGIN:VMSG. Lines outside
                // records are ignored.
                if (line.contains("BEGIN:VMSG")) {
                    SmsEntity msg = new SmsEntity();
                    parseVmg(br, msg);
                    smslist.add(msg); 
                }
            }
        } catch (Exception e) {
            error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
            e.printStackTrace();
            return;
        } finally {
            // The reader is closed on every path, including the early stop return inside the loop.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (isStop()) {
            stop();
            return;            
        }
        
        // Input with no VMSG records is reported as NOTHING_TODO instead of success.
        if (smslist.size() == 0) { 
            error(BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
            return;
        }

        IDao<SmsEntity> sdao = new SMSDao(getContext());
        
        int imported = 0;
        int indx = 0;
        for (SmsEntity sms : smslist) {
            progress(indx++, smslist.size(), PROGRESS_IMPORTING);
            if (isStop()) {
                stop();
                return;
            }
            
            try {
                // Only messages for which isExist returns -1 are added, so importing the same
                // backup twice adds nothing the second time.
                if (sdao.isExist(sms) == -1) {
                    imported++;
                    sdao.add(sms);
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
        
        // PROGRESS_UPD_THREAD marks the thread update that follows the inserts. updThreads is declared on
        // SMSDao, hence the cast.
        progress(100, 100, PROGRESS_UPD_THREAD);
        ((SMSDao)sdao).updThreads(getHandler());
        
        if (isStop()) {
            stop();
            return;
        }
        
        // inport_sum holds the number of newly added messages, and import_count holds the number
        // of records parsed, duplicates included.
        Bundle b = new Bundle();
        b.putInt("inport_sum", imported);
        b.putInt("import_count", smslist.size());
        succeed(b);		
	}
    
    @Override
    public void importFromYuLong(File fromFile) {
        if (!fromFile.exists()) {
            error(BaseOpHandler.ERROR_TYPE.FILE_NOT_FOUND);
            return;
        }
        // A null or empty list from the TBL reader is treated the same way, as NOTHING_TODO.
        List<com.solretra.format.SmsEntity> allCeList = TBLFormatter.formatSmsFromTBL(getContext(), getHandler(), fromFile.getAbsolutePath());
        if (allCeList == null || allCeList.size() == 0) {
            error(BaseOpHandler.ERROR_TYPE.NOTHING_TODO);
            return;
        }
		
		if (isStop()) {
			stop();
			return;
		}

        IDao<SmsEntity> dao = new SMSDao(getContext());
        int imported = 0;
        int reverted = 0;
        int count = allCeList.size();
        for (com.solretra.format.SmsEntity ce : allCeList) {
            SmsEntity cs = ObjectFormat.YLFormatToSms(ce);
            // Entries that fail conversion are skipped without a progress step but still count
            // toward import_count.
            if (cs == null) {
                Log.i("yy","cs == null");
                continue;
            }
            progress(reverted++, count, PROGRESS_IMPORTING);

            if (isStop()) {
                stop();
                return;
            }
            
            // A failed add reports PARSE_ERROR but does not stop the loop, so later messages are
            // still tried.
            if (dao.isExist(cs) == -1) {
                imported++;
                try {
                    dao.add(cs);
                } catch (Exception e) {
                    error(BaseOpHandler.ERROR_TYPE.PARSE_ERROR);
                    e.printStackTrace();
                }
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
    }
}
