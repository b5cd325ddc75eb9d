/*
 * Converts contact, SMS, call-log and calendar records in both directions between the
 * com.cyvira.pim.objects types and this package's entity types. Every method is static and
 * keeps no state: each builds a fresh target object, copies fields one by one and remaps type
 * codes, so a caller passes one record in and takes one out. Some conversions add 480 minutes
 * (28,800,000 ms) to a time and others pass it through unchanged, as noted at each method. The
 * private helpers checkIsAllday and getDurationStr feed YlFormatToCalendar, and getRRuleStr
 * renders a calendar entity's repeat fields as a recurrence string.
 */
package com.solretra.format;

import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.text.format.Time;

import com.cyvira.pim.objects.AlarmEntity;
import com.cyvira.pim.objects.CallsEntity;
import com.cyvira.pim.objects.ContactStruct;
import com.cyvira.pim.objects.EventEntity;
import com.cyvira.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ObjectFormat {
	/**
	 * Builds a ContactStruct from ce alone; the image, keyword and group arguments are never read,
	 * and a null ce yields an empty ContactStruct.
	 */
	public static ContactStruct YLFormatToContactStruct(ContactEntity ce,ContactImageEntity cie,ContactKeyWordEntity ckwe,ContactGroupEntity cges,ContactGroupCount cgcs,ContactGroupKeyWordEntity cgke)
	{
		ContactStruct cs = new ContactStruct();
		if(ce != null){
			cs = new ContactStruct();
			cs.setmGivenName(ce.getmName());
			cs.setmDisplayName(ce.getmName());
			cs.addNickName(ce.getmNickName());
			// getmBirthday() must return a non-null value here, since toString is called on it
			// directly.
			cs.setmBirthday(ce.getmBirthday().toString());
			String[] tels = ce.getmTel();
			if(tels != null && tels.length > 0){
				byte[] type = ce.getmTelType();
				String[] label = ce.getmTelDescribe();
				// The type and label arrays are indexed in step with the numbers, so each must be
				// at least as long as getmTel(); only the index equal to getmDefaultTel() is
				// marked primary, e.g. a default of 1 over three numbers flags just the second.
				for(int i = 0;i < tels.length;i++){					
					cs.addPhone(type[i], tels[i], label[i], ce.getmDefaultTel() ==  i);
				}
			}
			String[] emails = ce.getmEmail();
			if(emails != null && emails.length > 0){
				byte[] etype = ce.getmEmailType();
				for(int i = 0;i < emails.length;i++){
					// Emails carry no label, and the primary flag is chosen the same way as for
					// phones.
					cs.addEmail(etype[i], emails[i], null, i ==  ce.getmDefaultEmail());
				}
			}
			
			
			String company = ce.getmOrganization();
			if(!android.text.TextUtils.isEmpty(company)){
				// Added only when a company name exists, so a title without a company is dropped.
				cs.addOrganization(Contacts.OrganizationColumns.TYPE_CUSTOM, company, ce.getmTitle(), false);
			}
			
			
			String web = ce.getmURL();
			if(!android.text.TextUtils.isEmpty(web)){
				cs.addWeb(web);
			}
			
			
			String country = ce.getmOfficeCountry();
			String province = ce.getmOfficeProvince();
			String city = ce.getmOfficeCity();
			String address = ce.getmOfficeAddress();
			String postcode = ce.getmOfficePostcode();
			// Skipped only when all five office fields are empty; a single filled field is enough
			// to emit a work postal.
			if(!(android.text.TextUtils.isEmpty(country) 
					&& android.text.TextUtils.isEmpty(province)
					&& android.text.TextUtils.isEmpty(city)
					&& android.text.TextUtils.isEmpty(address)
					&& android.text.TextUtils.isEmpty(postcode)) ){
				// Seven entries in fixed order: two empty strings, then street address, city,
				// province, postcode and country.
				List<String> postals = new ArrayList<String>();
				postals.add("");
				postals.add("");
				postals.add(address);
				postals.add(city);
				postals.add(province);
				postals.add(postcode);
				postals.add(country);						
				cs.addPostal(StructuredPostal.TYPE_WORK, postals,"",false);
			}
						
			country = ce.getmHouseCountry();
			province = ce.getmHouseProvince() ;
			city = ce.getmHouseCity();
			address = ce.getmHouseAddress();
			postcode = ce.getmHousePostcode();
			// Same all-empty test as the office block, applied to the home fields and emitted as a
			// home postal.
			if(!(android.text.TextUtils.isEmpty(country) 
					&& android.text.TextUtils.isEmpty(province)
					&& android.text.TextUtils.isEmpty(city)
					&& android.text.TextUtils.isEmpty(address)
					&& android.text.TextUtils.isEmpty(postcode)) ){
				List<String> postals = new ArrayList<String>();
				postals.add("");
				postals.add("");
				postals.add(address);
				postals.add(city);
				postals.add(province);
				postals.add(postcode);
				postals.add(country);						
				cs.addPostal(StructuredPostal.TYPE_HOME, postals,"",false);
			}
			
			String im = ce.getmIMQ();
			if(!android.text.TextUtils.isEmpty(im)){
				// Only the single IM field is carried, with type 0 and a fixed label.
				cs.addIm(0, im, "yulong", false);
			}			
		}
		
		return cs;
	}
	/**
	 * Builds a ContactEntity from a ContactStruct, keeping only the first nickname, organization,
	 * website, IM and note; a null cs yields an empty entity.
	 */
	public static ContactEntity ContactFormatToYulong(ContactStruct cs){
		ContactEntity ce = new ContactEntity();
		
		if(cs != null){
			String name = cs.getDisplayName();
			// The fallback joins family and given name with no separator, e.g. family "Smith" and
			// given "Ann" give "SmithAnn"; both missing gives an empty string.
			if(android.text.TextUtils.isEmpty(name)){
				String lastname = cs.getFamilyName();
				if(android.text.TextUtils.isEmpty(lastname)){
					lastname = "";
				}
				String firstname = cs.getGivenName();
				if(android.text.TextUtils.isEmpty(firstname)){
					firstname = "";
				}
				name = lastname + firstname;
			}
			ce.setmName(name);
			List<String> nickName = cs.getNickNameList();
			if(nickName != null && nickName.size() > 0){
				ce.setmNickName(nickName.get(0));
			}
			// Gender is always written as 0 and the birthday as a freshly constructed DBDateTime;
			// neither comes from cs.
			ce.setmGender((byte)0);
			ce.setmBirthday(new DBDateTime());
			List<ContactStruct.PhoneData> telList =  cs.getPhoneList();			
			if(telList != null ){					
				int len = telList.size();
				if( len > 0){
					String[] tels = new String[telList.size()];
					byte[] type = new byte[telList.size()];
					String[] label = new String[telList.size()];
					int defaultIndex = 0;
					
					// Phone types are cast to byte, so values outside -128 to 127 wrap; when
					// several phones are primary the last one wins, and with none the default
					// index stays 0.
					for(int i = 0;i < len;i++){
						ContactStruct.PhoneData phone = telList.get(i);
						tels[i] = phone.data;
						type[i] = (byte) phone.type;
						label[i] = phone.label;				
						if(phone.isPrimary){
							defaultIndex = i;
						}
					}			
					ce.setmTel(tels);
					ce.setmTelType(type);
					ce.setmTelDescribe(label);
					ce.setmDefaultTel(defaultIndex);
				}
			};
			List<ContactStruct.EmailData> emailList = cs.getEmailList();
			if(emailList != null ){				
				int len = emailList.size();
				if(len > 0){
					String[] emails = new String[len];
					byte[] type = new byte[len];
					int defaultEmail = 0;
					// Same rule as phones: the last primary email wins, otherwise index 0.
					for(int i = 0;i < len;i++){
						ContactStruct.EmailData email = emailList.get(i);
						emails[i] = email.data;
						type[i] = (byte) email.type;
						if(email.isPrimary){
							defaultEmail = i;
						}							
					}
					ce.setmEmail(emails);
					ce.setmEmailType(type);
					ce.setmDefaultEmail(defaultEmail);
				}					
			};
			List<ContactStruct.OrganizationData> organtList = cs.getOrganizationList();
			if(organtList != null && organtList.size() > 0){
				ContactStruct.OrganizationData od = organtList.get(0);
				ce.setmOrganization(od.companyName);
				ce.setmTitle(od.positionName);
			};
			List<String> urlList = cs.getmWebsiteList();
			if(urlList != null && urlList.size() > 0){
				ce.setmURL(urlList.get(0));
			};
			List<ContactStruct.PostalData> postals = cs.getPostalList();
			if(postals != null){
				int len = postals.size();
				if(len > 0){
					boolean work = false;
					boolean home = false;
					// The work and home flags let only the first entry of each type be applied; once
					// both are set, any later entry that matches neither branch ends the loop.
					for(int i = 0;i < len;i++){
						ContactStruct.PostalData postal = postals.get(i);
						if(!work && postal.type == StructuredPostal.TYPE_WORK){
							ce.setmOfficeCountry(postal.country);
							ce.setmOfficeProvince(postal.region);
							ce.setmOfficeCity(postal.locality);
							ce.setmOfficeAddress(postal.street);
							ce.setmOfficePostcode(postal.postalCode);
							work = true;
						}else if( !home && postal.type == StructuredPostal.TYPE_HOME){
							ce.setmHouseCountry(postal.country);
							ce.setmHouseProvince(postal.region);
							ce.setmHouseCity(postal.locality);
							ce.setmHouseAddress(postal.street);
							ce.setmHousePostcode(postal.postalCode);
							home = true;
						}else if(home && work){
							break;
						}
					}					
				}
			}
			List<ContactStruct.ImData> imList = cs.getmImList();
			if(imList != null && imList.size() > 0){
				ContactStruct.ImData im = imList.get(0);
				ce.setmIMQ(im.data);
			}
			List<String> notes = cs.getNotes();
			if(notes != null && notes.size() > 0){
				ce.setmRemark(notes.get(0));
			}
			
		}
		
		return ce;
	}
	/**
	 * Converts a stored SMS into the pim SmsEntity; se and its receive time must be non-null.
	 */
	public static com.cyvira.pim.objects.SmsEntity YLFormatToSms(SmsEntity se){
		com.cyvira.pim.objects.SmsEntity smes = new com.cyvira.pim.objects.SmsEntity();
		smes.setBody(se.getmContent());
		Log.i("yy","time" + String.valueOf(se.getmReceiveTime().getMilliseconds()));
		smes.setDate(String.valueOf(se.getmReceiveTime().getMilliseconds()));
		// The date string keeps the raw milliseconds while the timestamp adds 480 minutes, e.g.
		// 1,000,000 ms becomes 29,800,000.
		smes.setTimestamp(se.getmReceiveTime().getMilliseconds()+480*60*1000);
		smes.setTel(se.getmTel());
		// Any nonzero status counts as read, so only status 0 is reported UNREAD.
		smes.setReadstate(se.getmStatus() != 0 ? "READ" : "UNREAD");
		byte type = se.getmStatus();
		// Status codes are remapped before the switch: 0 becomes 1, 6 becomes 3, 3 becomes 6 and 4
		// becomes 2; any other value passes through, e.g. status 5 stays 5 and becomes FAILED.
		if(type == 0){
			type = 1;//inbox
		}else if(type == 6){
			type = 3;//drafts
		}else if(type == 3){
			type = 6;//queued
		}else if(type == 4){
			type = 2;//submit
		}
		String message = "";
		// A value outside 1 to 6 after remapping matches no case and leaves the message type
		// empty.
		switch(type){
		case 1:message="DELIVER";//Inbox 1
			break;
		case 2:message="SUBMIT";//SENT 2
			break;
		case 3:message="DRAFT";//DRAFT 3
			break;
		case 4:message="OUTBOX";//OUTBOX 4
			break;
		case 5:message="FAILED";//FAILED 5
			break;
		case 6:message="QUEUED";//QUEUED 6
			break;
		}
		smes.setMessage_type(message);

		return smes;
	}
	/**
	 * Converts a pim SmsEntity to a stored SMS; getReadstate() must be non-null because equals is
	 * called on it.
	 */
	public static SmsEntity SmsFormatToYL(com.cyvira.pim.objects.SmsEntity se){
		SmsEntity smes = new SmsEntity();
		smes.setmContent(se.getBody());
		// The current time is only a fallback, kept if getTimestamp() throws; otherwise the
		// timestamp is stored unchanged.
		long ds = System.currentTimeMillis();
		Log.i("yy","time : "+ se.getTimestamp());
		try{
			ds = se.getTimestamp();	
					
		}catch(Exception e){
			e.printStackTrace();
		}
		smes.setmReceiveTime(new DBDateTime(ds));
		smes.setmTel(se.getTel());
		// The read state is checked first, so an unread message always gets status 0 whatever its
		// type; a read message with an unlisted type keeps the new entity's default status.
		if(se.getReadstate().equals("UNREAD"))
			smes.setmStatus((byte) 0);
		else if("SUBMIT".equals(se.getMessage_type()))
			smes.setmStatus((byte) 2);
		else if("QUEUED".equals(se.getMessage_type()))
			smes.setmStatus((byte) 3);
		else if("FAILED".equals(se.getMessage_type()))
			smes.setmStatus((byte) 5);
		else if("DRAFT".equals(se.getMessage_type()))
			smes.setmStatus((byte) 6);
		else if("DELIVER".equals(se.getMessage_type()))
			smes.setmStatus((byte) 1);
		else if("OUTBOX".equals(se.getMessage_type()))
			smes.setmStatus((byte) 4);
		return smes;		
	}
	/**
	 * Copies a call record, adding 480 minutes (28,800,000 ms) to the call time; duration, name,
	 * number and type pass through.
	 */
	public static CallsEntity YLFormatToCalls(CallDetailEntity ce){
		CallsEntity cs = new CallsEntity();
		cs.setDate(ce.getmCallTime().getMilliseconds()+480*60*1000);
		cs.setDuration(ce.getmDuration());
		cs.setName(ce.getmName());
		cs.setNumber(ce.getmTel());
		cs.setType(ce.getmCallType());
		
		return cs;
	}
	/**
	 * The date goes in unchanged and the int call type is narrowed to a byte.
	 */
	public static CallDetailEntity CallsFormatToYL(CallsEntity cs){
		CallDetailEntity cd = new CallDetailEntity();
		cd.setmCallTime(new DBDateTime(cs.getDate()));
		cd.setmCallType((byte)cs.getType());
		cd.setmDuration(cs.getDuration());
		cd.setmName(cs.getName());
		cd.setmTel(cs.getNumber());
		return cd;
	}
	
	/**
	 * Converts a pim event to a CalendarCompactEntity; getDtstart() must hold a numeric
	 * millisecond string, or Long.parseLong throws out of this method.
	 */
	public static CalendarCompactEntity CalendarFormatToYl(EventEntity evt){
		CalendarCompactEntity cc = new CalendarCompactEntity();
		cc.setmTopic(evt.getSummary());
		cc.setmLocation(evt.getLocation());
		cc.setmContent(evt.getDescription());
		cc.setmLocalStartDateTime(new DBDateTime(Long.parseLong(evt.getDtstart())+480*60*1000));
		
		// Any failure to parse the end, such as a null or non-numeric string, falls back to start
		// plus 480 minutes plus the parsed duration; with no duration the end equals the shifted
		// start.
		try{
			cc.setmLocalEndDateTime(new DBDateTime(Long.parseLong(evt.getDtend())+480*60*1000));
		}catch(Exception e){
			long duration = 0L;
			if (evt.getDuration() != null && !evt.getDuration().equals(""))
				duration = evt.getDuration(evt.getDuration());
			cc.setmLocalEndDateTime(new DBDateTime(Long.parseLong(evt.getDtstart())+480*60*1000+duration));
		}
		
		// A non-empty alarm list sets state 1 with the alarm the first alarm's minutes before the
		// start, shifted like it; a null or empty list sets flag 3 instead.
		List<AlarmEntity> als = evt.getAlarms();
		if(als != null)
		{
			if(als.size() > 0 )
			{
				cc.setmAlarmState((byte) CalendarCompactEntity.ALARM_STATE_ON);
				cc.setmAlarmDateTime(new DBDateTime(Long.parseLong(evt.getDtstart())+480*60*1000-als.get(0).getTrigger()*60000L));
			}else
				cc.setmAlarmFlag((byte)3);
		}else
			cc.setmAlarmFlag((byte)3);
		List<EventEntity.Attendee> attendees = evt.getAtts();
		if(attendees != null){
			// The count is cast to byte, so more than 127 attendees wrap to a negative count.
			cc.setmContactNameCount((byte) attendees.size());
			cc.setContactNameInfo(new ArrayList<ContactNameInfo>());
			for(EventEntity.Attendee att : attendees){
				ContactNameInfo cni = new ContactNameInfo();
				cni.setmContactName(att.getName());
				cc.getContactNameInfo().add(cni);
			}
		}else{
			cc.setmContactNameCount((byte) 0);
		}
		
		
		return cc;
	}
	
	
	/**
	 * Converts a CalendarCompactEntity to a pim event; a missing start or end leaves its string
	 * unset and its number at 0 for the checks below.
	 */
	public static EventEntity YlFormatToCalendar(CalendarCompactEntity cce){
		EventEntity evt = new EventEntity();
		evt.setSummary(cce.getmTopic());
		evt.setLocation(cce.getmLocation());
		evt.setDescription(cce.getmContent());
		long dstart = 0L;
		long dend = 0L;
		DBDateTime dt = cce.getmLocalStartDateTime();
		if(dt != null){
			dstart = dt.getMilliseconds();
			evt.setDtstart(String.valueOf(dstart));
			// The timezone is set only together with a start time.
			evt.setTimezone(DBDateTime.DEFAULT_TIMEZONE);
		}
		
		dt = cce.getmLocalEndDateTime();
		if(dt != null){
			dend = dt.getMilliseconds();
			evt.setDtend(String.valueOf(dend));
		}
		// All-day and duration are filled only when both times are positive, e.g. a span of
		// 86,400,000 ms gives all-day and "P1D", while 5,400,000 ms gives "P5400S".
		if(dstart > 0 && dend > 0){
			boolean isallday = checkIsAllday(dstart,dend);
			evt.setIsAllday(isallday ? 1 : 0);
			evt.setDuration(getDurationStr(dstart, dend, isallday));
			
		}
		// Both flags are forced to 1 so the attendee and alarm blocks below always run; the alarm
		// flag is recomputed inside its block.
		evt.setHasAlarm(1);
		
		evt.setHas_attendee_date(1);
		List<EventEntity.Attendee> attlist = new ArrayList<EventEntity.Attendee>();						
		if(evt.getHas_attendee_date() == 1)
		{				
			List<ContactNameInfo> atts = cce.getContactNameInfo();
			if(atts != null){
				EventEntity.Attendee att = null;
				for(ContactNameInfo cni : atts){
					att = new EventEntity.Attendee();
					att.setName(cni.getmContactName());
					att.setPartstat(1);/*1.ACCEPTED,默认一律视为同意*/
					att.setRelation(1);/*1.REQUIRED_PARTICIPANT*/
					attlist.add(att);
				}
				
			}				
		}	
		// An empty list is set even when cce has no attendee names.
		evt.setAtts(attlist);
		List<AlarmEntity> alist = new ArrayList<AlarmEntity>();
		if(evt.getHasAlarm() == 1)
		{
			AlarmEntity ale;
			DBDateTime dbdt = cce.getmAlarmDateTime();
			long alarmTime = -1;
			if(dbdt != null){
				alarmTime = dbdt.getMilliseconds();
			}				
			// With an alarm time, hasAlarm becomes 0 only when the alarm state is 3; without one
			// it becomes 0 and the alarm list stays empty.
			if(alarmTime != -1){
				evt.setHasAlarm((cce.getmAlarmState() != CalendarCompactEntity.ALARM_STATE_OFF ? 1 : 0 ));
				ale = new AlarmEntity();
				ale.setAction(1);
				// Integer division truncates: start 10:00 and alarm 09:45 give 15, an alarm after
				// the start gives a negative trigger, and getDtstart() must be numeric or
				// parseLong throws.
				alarmTime = dbdt.getMilliseconds();
				// trigger in minutes before the start
				ale.setTrigger((int)((Long.parseLong(evt.getDtstart())-alarmTime)/60000L));
				alist.add(ale);
			}
			else{
				evt.setHasAlarm(0);
			}
		}
		evt.setAlarms(alist);
		return evt;
	}
	/**
	 * True when the span is a whole number of days at 86,400,000 ms each, e.g. 172,800,000 ms; a
	 * zero span also counts.
	 */
	private static boolean checkIsAllday(long dstart, long dend){
		return ((dend- dstart) % 86400000L) == 0;
	}
	
	/**
	 * Works in seconds: an all-day span becomes days with a D suffix, e.g. 172,800 s gives "P2D",
	 * and anything else stays seconds with an S suffix, e.g. "P90S".
	 */
	private static String getDurationStr(long dstart, long dend, boolean isallday){
		long duration = (dend - dstart)/1000;
		if (isallday && (duration % 86400L == 0)){
			return "P" + (duration / 86400L) + "D";
		}else{
			return "P" + duration + "S";
		}
	}
	
	/**
	 * The repeat mode sets frequency and day rules, the end mode then sets a count or an until
	 * date, and toString renders the result.
	 */
	private static String getRRuleStr(CalendarCompactEntity event){
		EventRecurrence recurrence = new EventRecurrence();
		Time t = new Time(DBDateTime.DEFAULT_TIMEZONE);
		// getmRepeatStartDateTime() must be non-null; its time is read in the Asia/Shanghai zone.
		t.set(event.getmRepeatStartDateTime().getTime());
		recurrence.setStartDate(t);
		// week starts on Sunday
		recurrence.wkst = 65536;
		
		int repeat_mode=event.getmRepeatMode();
		switch(repeat_mode){
		case CalendarCompactEntity.REPEAT_MODE_DAY:{
			// daily
			recurrence.freq = 4;
			// The interval is set only above 1, so 0 or 1 leaves it untouched.
			if(event.getmDay_Days() > 1){
				recurrence.interval = event.getmDay_Days();				
			}
			
		}
		break;
		
		case CalendarCompactEntity.REPEAT_MODE_WORKDAY:{
			// workdays, weekly
			recurrence.freq = 5;
			recurrence.bydayCount = 5;
			recurrence.bydayNum = new int[recurrence.bydayCount];
			recurrence.byday = new int[recurrence.bydayCount];
			recurrence.byday[0] = 131072;
			recurrence.byday[1] = 262144;
			recurrence.byday[3] = 524288;
			recurrence.byday[2] = 1048576;
			recurrence.byday[4] = 2097152;
		}
		break;
		
		case CalendarCompactEntity.REPEAT_MODE_WEEK:{
			// selected weekdays, weekly
			recurrence.freq = 5;
			// Checked days are packed from Sunday to Saturday into the front of a seven-slot
			// buffer, then copied into an array of exactly dayCount length, e.g. Monday and
			// Wednesday checked give a two-entry byday.
			int [] tempday = new int[7];
			int dayCount = 0;
			if(event.getmWeek_Sun() ==1){
				tempday[dayCount] = 65536;
				dayCount +=1;
			}
			if(event.getmWeek_Mon() ==1){
				tempday[dayCount] = 131072;
				dayCount +=1;
			}
			if(event.getmWeek_Tue() ==1){
				tempday[dayCount] = 262144;
				dayCount +=1;
			}
			if(event.getmWeek_Wed() ==1){
				tempday[dayCount] = 524288;
				dayCount +=1;
			}
			if(event.getmWeek_Thu() ==1){
				tempday[dayCount] = 1048576;
				dayCount +=1;
			}
			if(event.getmWeek_Fri() ==1){
				tempday[dayCount] = 2097152;
				dayCount +=1;
			}
			if(event.getmWeek_Sat() ==1){
				tempday[dayCount] = 4194304;
				dayCount +=1;
			}
			recurrence.bydayCount = dayCount;
			// bydayNum is left zero-filled, with the same length as byday.
			recurrence.bydayNum = new int[recurrence.bydayCount];
			int[] resultday = new int[recurrence.bydayCount];
			System.arraycopy(tempday, 0, resultday, 0, resultday.length);
			recurrence.byday = resultday;
		}
		break;
		
		case CalendarCompactEntity.REPEAT_MODE_MONTH_DAY:{
			// monthly on a day of the month
			recurrence.freq=6;
			recurrence.initByMonthDay(event.getmMonth_Day_Day());
			if(event.getmMonth_Day_Months() > 1){
				recurrence.interval = event.getmMonth_Day_Months();				
			}
		}
		break;
		
		case CalendarCompactEntity.REPEAT_MODE_MONTH_DAYOFWEEK:{
			// monthly on a weekday of a given week
			recurrence.freq=6;
			byte weekDateOfWeek=event.getmMonth_DayofWeek_DayOfWeek();
			// The weekday byte goes through timeDay2Day before being paired with the week number.
			recurrence.initOneByDay(event.getmMonth_DayofWeek_Week(),EventRecurrence.timeDay2Day(weekDateOfWeek));
			if( event.getmMonth_DayofWeek_Months() > 1){
				recurrence.interval = event.getmMonth_DayofWeek_Months();				
			}
			
		}
		break;
		
		case CalendarCompactEntity.REPEAT_MODE_YEAR_DAY:{
			// yearly on a date
			recurrence.freq = 7;
			recurrence.initByMonthAndMonthDay(event.getmYear_Day_Month(), event.getmYear_Day_Day());
		}
		break;
		
		case CalendarCompactEntity.REPEAT_MODE_YEAR_DAYOFWEEK:{
			// yearly on a weekday of a given week and month
			recurrence.freq=7;
			recurrence.initByMonth(event.getmYear_DayofWeek_Month());
			recurrence.initOneByDay(event.getmYear_DayofWeek_Week(),EventRecurrence.timeDay2Day(event.getmYear_DayofWeek_DayOfWeek()));
		}
		break;
		
		// Unknown modes leave freq unset.
		default:{
		}
		break;
		}
		
		// set repeat end
		int end_mode=event.getmRepeatEndMode();
		// End mode 1 limits by occurrence count and mode 2 by an until date from get2445Format,
		// skipped when that date is null; any other mode sets no end.
		switch(end_mode){
		case CalendarCompactEntity.REPEAT_END_MODE_COUNT:{
			recurrence.count = event.getmRepeatCount();
		}
		break;
		
		case CalendarCompactEntity.REPEAT_END_MODE_DATE:{
			DBDateTime tempUntil=event.getmRepeatEndDateTime();
			if (tempUntil != null){
				recurrence.until = tempUntil.get2445Format();
			}
		}
		break;
		
		default:{
			
		}
		break;
		}
		return recurrence.toString();
	}
}
