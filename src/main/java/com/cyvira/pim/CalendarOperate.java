/*
 * Backs up the device's calendars and their events, and restores them. Backups go to text files of
 * BEGIN:VCALENDAR / BEGIN:VEVENT / BEGIN:VALARM blocks or to a TBL path, and restores read those
 * files, decrypted files, a byte array or a TBL file. Every backup path queries CalendarDao and
 * sums the events of all calendars to get the progress total, ending with NOTHING_TODO when that
 * sum is zero. Every text import feeds one shared BufferedReader through parse, then parseEvent,
 * then parseAlarm, and each of these returns just after its own END line. Each import then
 * resolves a calendar row with getOrCreateCalendar and inserts only the events isExist reports as
 * absent. isStop is polled in every loop so cancellation can end the work midway, with outcomes
 * reported through the inherited progress, succeed, error, backupstop and backuperror.
 */
package com.cyvira.pim;

import android.content.Context;
import android.os.Bundle;
import android.provider.CalendarContract.Attendees;

import com.cyvira.pim.BaseOpHandler.ERROR_TYPE;
import com.cyvira.pim.dao.CalendarDao;
import com.cyvira.pim.dao.EventDao;
import com.cyvira.pim.dao.IDao;
import com.cyvira.pim.objects.AlarmEntity;
import com.cyvira.pim.objects.CalendarEntity;
import com.cyvira.pim.objects.EventEntity;
import com.cyvira.pim.objects.EventEntity.Attendee;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.Log;
import com.solretra.format.CalendarCompactEntity;
import com.solretra.format.ObjectFormat;
import com.solretra.format.TBLFormatter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CalendarOperate extends BaseOperate {
	
	/**
	 * Holds "SUMMARY" or "DESCRIPTION" after parseEvent reads one of those properties, so later
	 * unrecognised lines are joined onto that field; it is cleared only when an event starts, not
	 * when a different property follows.
	 */
	private String currentProperty = "";

	public CalendarOperate(FORMAT_TYPE type, Context context, BaseOpHandler backupHandler) {
		super(type, context, backupHandler);
	}
	

	@Override
	public ENUM_TYPE getOperateType() {
		return ENUM_TYPE.CALENDAR;
	}

	@Override
	public void BackupToStandard() {
		String filename = FileOperate.getBackupFileName(FORMAT_TYPE.STANDARD, ENUM_TYPE.CALENDAR ,getContext());
		IDao<CalendarEntity> dao = new CalendarDao(getContext());
		List<CalendarEntity> list = dao.query(getHandler());
		if(!isStop()){
			int cur = 0 ; 
			int count = 0;
			// The sum of events over all calendars is both the progress denominator and the
			// reported count; e.g. calendars holding 3 and 0 events give count 3, and the empty
			// calendar is skipped below.
			for( CalendarEntity cal:list){
				count = count + cal.getEventlist().size();
			}
			if(count == 0){
				error(ERROR_TYPE.NOTHING_TODO);
				return;
			}
	        for( CalendarEntity cal:list){
	        	if(isStop()){
	    			backupstop(filename);
	    			return;
	    		}
	        	try {
	        		// A calendar with no events gets no VCALENDAR block at all, so it cannot be
	        		// recreated from this file.
	        		if( cal.getEventlist().size() != 0){
	        			FileOperate.appendWriteFile(filename, "BEGIN:VCALENDAR\n".getBytes());
		        		// Header lines come from the calendar's toString and each event from
		        		// toStandardXml; parse later matches the lines of such blocks by property
		        		// name.
		        		FileOperate.appendWriteFile(filename, cal.toString().getBytes());
		        		for(EventEntity event: cal.getEventlist()){
		        			FileOperate.appendWriteFile(filename, event.toStandardXml().getBytes());
		        			// Progress is reported before cur is incremented, so the first event
		        			// reports 0 of count and the last reports count - 1.
		        			progress(cur, count, PROGRESS_IMPORTING);
		        			if(isStop()){
		        				backupstop(filename);
		        				return;
		        			}
		        			cur++;
		        		}
		        		FileOperate.appendWriteFile(filename,"END:VCALENDAR\n".getBytes());
	        		}
				} catch (IOException e) {
					e.printStackTrace();
					// Any write failure ends the whole backup, handing the partly written file
					// name to backuperror.
					backuperror(filename,ERROR_TYPE.FILE_WRITE_ERROR);
					return;
				}	
	        }
	        if(isStop()){
				backupstop(filename);
				return;
			}
	        // "count" is the number of events, not of calendars.
	        Bundle b = new Bundle();
	        b.putString("backfile", filename);
	        b.putInt("count", count);
	        succeed(b);
		}else{
			stop();
		}
	}

	@Override
	public void BackupToYULONG() {
		File f = new File(FileOperate.getYuLongBackupFilePath(getContext()));
		// This standard-format name is used only for backupstop, backuperror and the result
		// bundle; the TBL output goes to the directory path held in f.
		String filename = FileOperate.getBackupFileName(FORMAT_TYPE.STANDARD, ENUM_TYPE.CALENDAR ,getContext());
		if(!f.exists() || !f.isDirectory()){
			f.mkdirs();
		}
		IDao<CalendarEntity> dao = new CalendarDao(getContext());
		List<CalendarEntity> list = dao.query(getHandler());
		if(!isStop()){
			int cur = 0 ; 
			int count = 0;
			for( CalendarEntity cal:list){
				count = count + cal.getEventlist().size();
			}
			if(count == 0){
				error(ERROR_TYPE.NOTHING_TODO);
				return;
			}
			// blist is shared by all calendars and never cleared, so each call at the TBL step
			// gets every event converted so far; e.g. calendars with 2 and 3 events give calls
			// with 2 and then 5 entries.
			List<CalendarCompactEntity> blist = new ArrayList<CalendarCompactEntity>();
	        for( CalendarEntity cal:list){
	        	if(isStop()){
	    			backupstop(filename);
	    			return;
	    		}
	        	try {
	        		if( cal.getEventlist().size() != 0){
		        		for(EventEntity event: cal.getEventlist()){
		        			blist.add(ObjectFormat.CalendarFormatToYl(event));
		        			progress(cur, count, PROGRESS_IMPORTING);
		        			if(isStop()){
		        				backupstop(filename);
		        				return;
		        			}
		        			cur++;
		        		}
		        		TBLFormatter.formatCalendar2TBL(getContext(), blist, getHandler(), f.getAbsolutePath());
	        		}
				} catch (Exception e) {
					e.printStackTrace();
					backuperror(filename,ERROR_TYPE.FILE_WRITE_ERROR);
					return;
				}	
	        }
	        if(isStop()){
				backupstop(filename);
				return;
			}
	        Bundle b = new Bundle();
	        b.putString("backfile", filename);
	        b.putInt("count", count);
	        succeed(b);
		}else{
			stop();
		}
	}

	@Override
	public void importFromStandard(File fromFile, String pwd) {
		List<CalendarEntity> callist = new ArrayList<CalendarEntity>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(decryptAES(new FileInputStream(fromFile))));
			String line = null;
	        while((line = br.readLine()) != null){
	        	if(isStop()){
					stop();
					return;
				}
	        	// Lines outside a calendar block are skipped; parse consumes everything up to
	        	// END:VCALENDAR, so each match yields exactly one CalendarEntity.
	        	if(line.contains("BEGIN:VCALENDAR")){
	        		CalendarEntity cal = new CalendarEntity();
	        		parse(br,cal);
	        		callist.add(cal);
	        	}
	        }
		} catch (Exception e) {
			// Any failure while reading or parsing aborts before the database is touched.
			error(ERROR_TYPE.PARSE_ERROR);
			e.printStackTrace();
			return;
		}
		if(!isStop()){
			int count = 0;
			for(CalendarEntity entity : callist){
				count = count + entity.getEventlist().size();
			}
			if(count == 0){
				error(ERROR_TYPE.NOTHING_TODO);
				return;
			}
			int indx = 0;
	        int imported = 0;
			IDao<CalendarEntity> cdao = new CalendarDao(getContext());
			IDao<EventEntity> edao = new EventDao(getContext());
			for(CalendarEntity calendar : callist){
				((CalendarDao)cdao).getOrCreateCalendar(calendar);
				// getOrCreateCalendar is expected to fill in the id, and -1 means no calendar
				// could be had; events added for earlier calendars stay in place.
				if(calendar.getId() == -1){ 
					error(ERROR_TYPE.NO_CALENDAR);
					return;
				}
				for(EventEntity event : calendar.getEventlist()){
					Log.i("yy", "event : ----"+event.getAlarms().size());
					if(isStop()){
						stop();
						return;
					}
					// Id and owner are set before isExist so the duplicate check runs against the
					// resolved calendar.
					event.setCalendarId(calendar.getId());
					event.setCalendarOwner(calendar.getOwnerAccount());
					progress(indx, count, PROGRESS_IMPORTING);
					indx++;
					try {
						// Only events isExist reports as -1 are added; e.g. 10 parsed with 4
						// already present gives inport_sum 6 and import_count 10.
						if(edao.isExist(event) == -1){
							imported++;
							edao.add(event);
						}
					} catch (Exception e) {
						e.printStackTrace();
						error(ERROR_TYPE.PARSE_ERROR);
						return;
					}
				}
			}
			if(isStop()){
				stop();
				return;
			}
			Bundle b = new Bundle();
			b.putInt("inport_sum", imported);
	        b.putInt("import_count", count);
	        succeed(b);
		}else{
			stop();
		}
	}

	/**
	 * Reads calendar-level properties until END:VCALENDAR or end of input, handing each VEVENT
	 * block to parseEvent on the same reader. The name is the text before the first ';' or ':',
	 * and the value is the text after the first ':' from there on; e.g.
	 * "X-WR-CALNAME;LANGUAGE=en:Work: home" gives name X-WR-CALNAME and value "Work: home".
	 */
	private void parse(BufferedReader br, CalendarEntity cal) throws Exception{
		String line;
		List<EventEntity> eventlist = new ArrayList<EventEntity>();
		// The event list is attached before reading, so even an empty block leaves the calendar
		// with a non-null list.
		cal.setEventlist(eventlist);
		while((line = br.readLine()) != null){
			if(isStop()){
				// On stop the calendar is left partly filled; callers check isStop again before
				// using it.
				return;
			}
			// A line with neither ';' nor ':' ends the scan at len, so name is the whole line, and
			// because indexOf returns -1, value is the whole line too.
			int len = line.length();
			int index = 0;
			char c;
			// property name ends at the first ';' or ':'
			for (index = 0; index < len; index++) {
				c = line.charAt(index);
				if (c == ';' || c == ':') {
					break;
				}
			}
			if(line.contains("END:VCALENDAR")){
				break;
			}else if(line.contains("BEGIN:VEVENT")){
				EventEntity event = new EventEntity();
				parseEvent(br , event);
				eventlist.add(event);
				continue;
			}else{
				// Unrecognised property names are ignored.
				String name = line.substring(0, index);
				String value = line.substring(line.indexOf(":", index) + 1);
				if (name.equals("PRODID")) {
					cal.setProdid(value);
				}else if (name.equals("VERSION")) {
					cal.setVersion(value);
				}else if (name.equals("X-WR-CALNAME")) {
					cal.setDisplayName(value);
				}else if (name.equals("X-WR-TIMEZONE")) {
					cal.setTimezone(value);
				}else if (name.equals("X-CAL-NAME")) {
					cal.setName(value);
				}else if (name.equals("X-CAL-COLOR")) {
					cal.setColor(value);
				}else if (name.equals("X-ACCESS-LEVEL")) {
					cal.setAccess_level(value);
				}else if (name.equals("X-SYNC-ACCOUNT")) {
					cal.setAccount(value);
				}else if (name.equals("X-SYNC-ACCOUNT-TYPE")) {
					cal.setAccountType(value);
				}else if (name.equals("X-OWNER-ACCOUNT")) {
					cal.setOwnerAccount(value);
				}
			}
		}
	}
	
	/**
	 * Reads one VEVENT through END:VEVENT, passing each VALARM block to parseAlarm. Attendee and
	 * alarm lists are attached first, so every event has non-null lists.
	 */
	public void parseEvent(BufferedReader br, EventEntity event) throws Exception{
		List<Attendee> attlist = new ArrayList<Attendee>();
		List<AlarmEntity> alarmList = new ArrayList<AlarmEntity>();
		event.setAlarms(alarmList);
		event.setAtts(attlist);
		currentProperty = "";
		String line;
		while((line = br.readLine()) != null){
			if(isStop()){
				return;
			}
			int len = line.length();
			int index = 0;
			// After the scan, c holds the delimiter that stopped it, or the last character if none
			// did; the DTSTART and ATTENDEE branches test it for ';'. A blank line leaves c at 0.
			char c = 0 ;
			for(index = 0; index < len ; index++){
				c = line.charAt(index);
				if(c == ';' || c == ':'){
					break;
				}
			}
			if(line.contains("END:VEVENT")){
				return;
			}
			String name = line.substring(0, index);
			String value = line.substring(line.indexOf(":", index)+1);
			if(name.equals("UID")){
				event.setUid(value);
			}else if(name.equals("DTSTART")){
				if(c == ';'){
					// The timezone is the text between the first '=' and the first ':'; e.g.
					// "DTSTART;TZID=Europe/Paris:..." gives Europe/Paris.
					event.setTimezone(line.substring(line.indexOf("=")+1,line.indexOf(":")));
				}
				// DTEND and RDATE convert with the same stored timezone, so a TZID on DTSTART
				// reaches them only when DTSTART comes first; their own parameters are not read.
				event.setDtstart(String.valueOf(event.getDateMillions(value,event.getTimezone())));
			}else if(name.equals("DURATION")){
				event.setDuration(value);
			}else if(name.equals("DTEND")){
				event.setDtend(String.valueOf(event.getDateMillions(value,event.getTimezone())));
			}else if(name.equals("RRULE")){
				event.setRrule(value);
			}else if(name.equals("RDATE")){
				event.setRdate(String.valueOf(event.getDateMillions(value,event.getTimezone())));
			}else if(name.equals("EXRULE")){
				event.setExrule(value);
			}else if(name.equals("EXDATE")){
				event.setExdate(value);
			}else if(name.equals("SUMMARY")){
				currentProperty = "SUMMARY";
				event.setSummary(value);
			}else if(name.equals("DESCRIPTION")){
				currentProperty = "DESCRIPTION";
				event.setDescription(value);
			}else if(name.equals("STATUS")){
				// getStatus turns the text into a value that is stored as a string.
				event.setStatus(String.valueOf(event.getStatus(value)));
			}else if(name.equals("LOCATION")){
				event.setLocation(value);
			}else if(name.equals("CLASS")){
				event.setVisibility(event.reClassValue(value));
			}else if(name.equals("TRANSP")){
				event.setTrasp(event.reTranspValue(value));
			}else if(name.equals("ORGANIZER")){
				// An organizer gets relation 2 and an attendee relation 1. CN is searched only
				// when splitting on ';' gives more than two parts, and the last part is skipped;
				// e.g. "ORGANIZER;CN=Team:x" splits into two parts, so no name is set.
				Attendee att = new Attendee();
				att.setRelation(Attendees.RELATIONSHIP_ORGANIZER);
				String[] s = line.split(";");
				if (s.length > 2) {
					for (int i = 0; i < s.length - 1; i++) {
						if(s[i].indexOf("CN") != -1){
							att.setName(s[i].substring(s[i].indexOf("=") + 1,s[i].length()));
						}
					}
				}
				// setMailto drops the "mailto:" prefix of the value.
				att.setMailto(value);
				attlist.add(att);
				event.setHas_attendee_date(1);
				Log.i("yy", "-----------------------------------has "+event.getHas_attendee_date());
			}else if(name.equals("ATTENDEE")){
				// A parameter without '=' makes substring throw; the exception is caught here, the
				// attendee is not added, and parsing goes on with the next line.
				try {
					Attendee att = new Attendee();
					att.setRelation(Attendees.RELATIONSHIP_ATTENDEE);
					String tmp = null;
					if(c == ';'){
						if(line.indexOf(":") >= 0){
							// Parameters are read between the first ';' and the first ':'; e.g.
							// "ATTENDEE;CN=Team;PARTSTAT=ACCEPTED:x" gives name Team and a status
							// from reAttendeeStatus.
							tmp = line.substring(line.indexOf(";") + 1,line.indexOf(":"));
						}else{
							tmp = line.substring(line.indexOf(";") + 1);
						}
						String[] pams = tmp.split(";");
						for(String pam : pams){
							String[] s = new String[]{pam.substring(0,pam.indexOf("=")),
							pam.substring(pam.indexOf("=") + 1,pam.length())};
							if(s[0].equals("CN")){
								att.setName(s[1]);
							}else if(s[0].equals("PARTSTAT")){
								att.setPartstat(att.reAttendeeStatus(s[1]));
							}
						}
					}else{
						// An attendee line with no parameters gets an empty name and partstat 0.
						att.setName("");
						att.setPartstat(0);
					}

					att.setMailto(value);
					attlist.add(att);
					event.setHas_attendee_date(1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}else if(line.contains("END:VEVENT")){
				break;
			}else if(line.contains("BEGIN:VALARM")){
				AlarmEntity alarm = new AlarmEntity();
				parseAlarm(br,alarm);
				alarmList.add(alarm);
				event.setHasAlarm(1);
			}else{
				// continuation line of a multi-line summary or description
				if(currentProperty.equals("SUMMARY")){
					event.setSummary(event.getSummary() + "\n" + line);
				}else if(currentProperty.equals("DESCRIPTION")){
					event.setDescription(event.getDescription() + "\n" + line);
				}
			}
		}
	}

	/**
	 * Fills one alarm from lines up to END:VALARM.
	 */
	private void parseAlarm(BufferedReader br, AlarmEntity alarm) throws IOException{
		String line;
		while((line = br.readLine()) != null){
			if(isStop()){
				return;
			}
			int len = line.length();
			int index=0;
			for(index = 0;index <len;index++){
				char c = line.charAt(index);
				if(c == ';' ||c == ':')
					break;
			}
			if(line.contains("END:VALARM")){
				break;
			}
			String name = line.substring(0,index);
			String value = line.substring(line.indexOf(":", index) + 1);
			if(name.equals("ACTION")){
				alarm.setAction(alarm.getAlarmAction(value));
			}else if(name.equals("TRIGGER")){
				// Minutes are taken between "-PT" and the first 'M'; e.g. "-PT15M" gives indices 3
				// and 5, so 15. Any other form throws, and the exception propagates so the import
				// reports PARSE_ERROR.
				alarm.setTrigger(Integer.parseInt(value.substring(value.indexOf("-PT")+3,value.indexOf("M"))));
			}else if(name.equals("DESCRIPTION")){
				alarm.setDescription(value);
			}
		}
	}
	
	@Override
	public void BackUpToByteData() {
		String file = FileOperate.getCyviRaFile(getContext(), ENUM_TYPE.CALENDAR);
		String filename = FileOperate.getCacheFileName(getContext(), ENUM_TYPE.CALENDAR);
		File cache = new File(filename);
		// The cache file is deleted first so the appends below start from an empty file.
		if(cache.exists()){
			cache.delete();
		}
		IDao<CalendarEntity> dao = new CalendarDao(getContext());
		List<CalendarEntity> list = dao.query(getHandler());
		if(!isStop()){
			int cur = 0 ; 
			int count = 0;
			for( CalendarEntity cal:list){
				count = count + cal.getEventlist().size();
			}
			if(count == 0){
				error(ERROR_TYPE.NOTHING_TODO);
				return;
			}
			
	        for( CalendarEntity cal:list){
	        	if(isStop()){
	    			backupstop(filename);
	    			return;
	    		}
	        	try {
	        		if( cal.getEventlist().size() != 0){
	        			FileOperate.appendWriteFile(filename, "BEGIN:VCALENDAR\n".getBytes());
		        		FileOperate.appendWriteFile(filename, cal.toString().getBytes());
		        		for(EventEntity event: cal.getEventlist()){
		        			FileOperate.appendWriteFile(filename, event.toStandardXml().getBytes());
		        			progress(cur, count, PROGRESS_IMPORTING);
		        			if(isStop()){
		        				backupstop(filename);
		        				return;
		        			}
		        			cur++;
		        		}
		        		FileOperate.appendWriteFile(filename,"END:VCALENDAR\n".getBytes());
	        		}
				} catch (IOException e) {
					e.printStackTrace();
					backuperror(filename,ERROR_TYPE.FILE_WRITE_ERROR);
					return;
				}	
	        }
	        if(isStop()){
				backupstop(filename);
				return;
			}
	        Bundle b = new Bundle();
	        // The result names the final net-backup file, which receives the cache contents by
	        // rename only after every write succeeded.
	        b.putString("backfile", file);
	        b.putInt("count", count);
	        File f = new File(file);
	        if(f.exists()){
	        	f.delete();
	        }
	        cache.renameTo(f);
	        succeed(b);
		}else{
			stop();
		}
	}

	@Override
	public void importFromByteData(byte[] data) {
		List<EventEntity> addList = new ArrayList<EventEntity>();
		// Ids build up as "4,9,", and the trailing comma is cut off before isExistForIds, giving
		// "4,9".
		StringBuffer existIds = new StringBuffer();
		List<String> delList = new ArrayList<String>();
		
		// This is the file BackUpToByteData writes, and it is read here without decryption.
		File backCachefile = new File(FileOperate.getCyviRaFile(getContext(), getOperateType()));
		List<CalendarEntity> callist = new ArrayList<CalendarEntity>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
			String line = null;
	        while((line = br.readLine()) != null){
	        	if(isStop()){
					stop();
					return;
				}
	        	if(line.contains("BEGIN:VCALENDAR")){
	        		CalendarEntity cal = new CalendarEntity();
	        		parse(br,cal);
	        		callist.add(cal);
	        	}
	        }
		} catch (Exception e) {
			error(ERROR_TYPE.PARSE_ERROR);
			e.printStackTrace();
			return;
		}
		if(!isStop()){
			int count = 0;
			for(CalendarEntity entity : callist){
				count = count + entity.getEventlist().size();
			}
			if(count == 0){
				error(ERROR_TYPE.NOTHING_TODO);
				return;
			}
			IDao<CalendarEntity> cdao = new CalendarDao(getContext());
			IDao<EventEntity> edao = new EventDao(getContext());
			progress(0, 0, PROGRESS_PARSE);
			for(CalendarEntity calendar : callist){
				((CalendarDao)cdao).getOrCreateCalendar(calendar);
				if(calendar.getId() == -1){ 
					error(ERROR_TYPE.NO_CALENDAR);
					return;
				}
				for(EventEntity event : calendar.getEventlist()){
					if(isStop()){
						stop();
						return;
					}
					event.setCalendarId(calendar.getId());
					event.setCalendarOwner(calendar.getOwnerAccount());
					try {
						int id ;
						// Here an existing event is not re-added; its id is only remembered for
						// the deletion pass.
						if((id = edao.isExist(event)) == -1){
							addList.add(event);
						}else{
							existIds.append(id);
							existIds.append(",");
						}
					} catch (Exception e) {
						e.printStackTrace();
						error(ERROR_TYPE.PARSE_ERROR);
						return;
					}
				}
			}
			
			// events of the previous backup that are not among the existing ones get deleted
			List<CalendarEntity> fileList = new ArrayList<CalendarEntity>();
			if(backCachefile.exists()){
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader((new FileInputStream(backCachefile))));
					String line = null;
			        while((line = br.readLine()) != null){
			        	if(isStop()){
							stop();
							return;
						}
			        	if(line.contains("BEGIN:VCALENDAR")){
			        		CalendarEntity cal = new CalendarEntity();
			        		parse(br,cal);
			        		fileList.add(cal);
			        	}
			        }
				} catch (Exception e) {
					error(ERROR_TYPE.PARSE_ERROR);
					e.printStackTrace();
					return;
				}
				if(isStop()){
					stop();
					return;
				}
				// With no already-stored events, the previous backup is parsed but nothing is
				// deleted.
				if(fileList == null || existIds.toString().length() <= 0){
					
				}else{
					for(CalendarEntity calendar:fileList){
						((CalendarDao)cdao).getOrCreateCalendar(calendar);
						if(calendar.getId() == -1){ 
							error(ERROR_TYPE.NO_CALENDAR);
							return;
						}
						for(EventEntity event : calendar.getEventlist()){
							if(isStop()){
								stop();
								return;
							}
							event.setCalendarId(calendar.getId());
							event.setCalendarOwner(calendar.getOwnerAccount());
							try {
								int id ;
								// Any event of the previous backup that isExistForIds finds outside
								// those ids is written to the delete file and queued for deletion.
								if((id = ((EventDao)edao).isExistForIds(event, existIds.toString().substring(0, existIds.toString().length() - 1))) == -1){   
								}else{
									buildDelFile(event);
									delList.add(String.valueOf(id));
								}	
							} catch (Exception e) {
								e.printStackTrace();
								error(ERROR_TYPE.PARSE_ERROR);
								return;
							}
						}
					}
				}
				
			}
			if (isStop()) {
				stop();
				return;
			}
			int indx = 0;
			// count now covers both phases; e.g. 2 deletions and 3 additions give 5, with
			// deletions reporting 0 to 1 and additions 2 to 4.
			count = addList.size() + delList.size();
			for(String id :delList){
				if (isStop()) {
					stop();
					return;
				}
				// Deletions run outside any try block and are never rolled back if a later add
				// fails.
				edao.delete(Integer.parseInt(id));
				progress(indx, count, PROGRESS_IMPORTING);
				indx++;
			}
			try {
				for(EventEntity event :addList){
					if (isStop()) {
						stop();
						return;
					}
					edao.add(event);
					progress(indx, count, PROGRESS_IMPORTING);
					indx++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				error(ERROR_TYPE.PARSE_ERROR);
				return;
			}
			if(isStop()){
				stop();
				return;
			}
			Bundle b = new Bundle();
			b.putInt("inport_sum", addList.size());
	        b.putInt("deleted", delList.size());
	        // Unlike importFromStandard, import_count here is additions plus deletions.
	        b.putInt("import_count", count);
	        succeed(b);
		}else{
			stop();
		}
	}
	
	/**
	 * Appends the event text to the delete file; a write failure is only printed, and the deletion
	 * goes ahead regardless.
	 */
	private void buildDelFile(EventEntity event){
		String filename = FileOperate.getDelFileName(ENUM_TYPE.CALENDAR, getContext());	
		try {
			FileOperate.appendWriteFile(filename, event.toStandardXml().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void importFromYuLong(File fromFile) {
		if(!fromFile.exists()){
			error(ERROR_TYPE.FILE_NOT_FOUND);
		}else{
			List<CalendarCompactEntity> allCeList = TBLFormatter.formatCalendarFromTBL(getContext(), getHandler(), fromFile.getAbsolutePath());
			if(allCeList == null || allCeList.size() == 0){
				error(ERROR_TYPE.NOTHING_TODO);
				return;
			}
			if(isStop()){
				stop();
				return;
			}
			int currentCalId = 1; 
			String calowner = "";
			IDao<CalendarEntity> cdao = new CalendarDao(getContext());
			List<CalendarEntity> clist = cdao.query(getHandler());
			if(isStop()){
				stop();
				return;
			}
			if(clist != null && clist.size() >0){
				currentCalId = clist.get(0).getId();
				calowner = clist.get(0).getOwnerAccount();
			}
			int reverted = 0;
			int imported = 0;
			int count = allCeList == null ? 0 : allCeList.size();
			EventEntity cs = null;
			IDao<EventEntity> dao = new EventDao(getContext());
			for(CalendarCompactEntity ce : allCeList){
				// Entries that convert to null are skipped, but they still count in count, so
				// progress may never reach the total.
				cs = ObjectFormat.YlFormatToCalendar(ce);
				if(cs != null){
					progress(reverted, count, PROGRESS_IMPORTING);
					reverted++;
					if(isStop()){
						stop();
						return;
					}
					cs.setCalendarId(currentCalId);
					cs.setCalendarOwner(calowner);
					if(dao.isExist(cs) == -1){
						imported++;
						try {
							dao.add(cs);
						} catch (Exception e) {
							// An add failure reports PARSE_ERROR and ends the import.
							error(ERROR_TYPE.PARSE_ERROR);
							e.printStackTrace();
							return;
						}
					}
				}else{
					Log.i("yy", "cs == null");
				}
			}
			if(isStop()){
				stop();
				return;
			}

			Bundle b = new Bundle();
	        b.putInt("import_count", count);
	        b.putInt("inport_sum", imported);
	        succeed(b);
		}
		
	}

}
