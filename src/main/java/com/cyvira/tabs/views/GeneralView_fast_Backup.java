package com.cyvira.tabs.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.YYApplication;
import com.cyvira.app.YyPlatform;
import com.cyvira.app.user.YYUser;
import com.cyvira.db.dao.LogDbService;
import com.cyvira.db.object.OpLog;
import com.cyvira.db.object.StatHelper;
import com.cyvira.httpfrmwrk.HttpCallbackBase;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.BaseOperate;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.HttpMng.REQUEST_TYPE;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.cyvira.widget.YYProgressBar;
import com.solretra.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class GeneralView_fast_Backup extends BaseView implements  View.OnClickListener,InetCallback {

	private static final int CONTACT = 1;
	private static final int SMS = 2;
	private static final int CALLRECORED = 3;
	private static final int CALENDER = 4;
	private static final int BOOKMARK = 5;
	private static final int PROGRESSDIALOG = 6;
	private static final int SUCCESSDIALOG = 7;

	private LayoutInflater inflater;
	
	private CheckBox backup_bookmark;
	private CheckBox backup_calendar;
	private CheckBox backup_callhistory;
	private CheckBox backup_contact;
	private CheckBox backup_sms;
	private Button general_backup_backup_start;
	private LinearLayout backup_calendar_layout;
	private ImageView backup_calendar_line;
	private int mBackCount = 0;
	/**
	 * Name of the backup file produced by the last BaseOperate run. requestBk posts it, and
	 * afterLogin resends it after a forced login.
	 */
	String fname;
	private int op =0;
	private TextView dialog_title;
	private TextView dialog_content_progress;
	private TextView dialog_content_all;
	private TextView dialog_content_lasttime;
	private YYProgressBar progressBar;
	private Boolean concactBoolean = false;
	private Boolean smsBoolean = false;
	private Boolean callBoolean = false;
	private Boolean calendarBoolean = false;
	private Boolean bookmarkBoolean = false;
	/**
	 * Kinds of this run that failed, by op; the success dialog leaves them out.
	 */
	private boolean[] failed = new boolean[6];
	/**
	 * Label of the current kind, set by setDialogTitle; onError uses it to prefix its toasts.
	 */
	String errorop;
	/**
	 * Indeterminate spinner that onProgress swaps in for progressBar while waiting on the server.
	 */
	ProgressBar dialogBar;
	Button dialog_now_negative; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_backup);
		// Must exist before any progress dialog is built, because setDialogTitle queries it for
		// the last backup time.
		logDbService = new LogDbService(GeneralView_fast_Backup.this);
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(GeneralView_fast_Backup.this);
		Button backButton = (Button) this.findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishCurrentView();
			}
		});
		general_backup_backup_start = (Button) this
				.findViewById(R.id.general_backup_backup_start);
		general_backup_backup_start.setOnClickListener(this);
		backup_contact = (CheckBox) findViewById(R.id.backup_contact);
		backup_sms = (CheckBox) findViewById(R.id.backup_sms);
		backup_callhistory = (CheckBox) findViewById(R.id.backup_callhistory);
		backup_bookmark = (CheckBox) findViewById(R.id.backup_bookmark);
		backup_calendar = (CheckBox) findViewById(R.id.backup_calendar);
		backup_calendar_layout = (LinearLayout) findViewById(R.id.backup_calendar_layout);
		backup_calendar_line = (ImageView) findViewById(R.id.backup_calendar_line);
		
		// Each checkbox is restored from its stored preference, and onClick writes changes back,
		// so the selection survives between visits.
		if(SettingHelper.getshutischeckcontact(this)){
			backup_contact.setChecked(true);
		}else{
			backup_contact.setChecked(false);
		}
		if(SettingHelper.getshutischecksms(this)){
			backup_sms.setChecked(true);
		}else{
			backup_sms.setChecked(false);
		}
		if(SettingHelper.getshutischeckcalllog(this)){
			backup_callhistory.setChecked(true);
		}else{
			backup_callhistory.setChecked(false);
		}
		if(SettingHelper.getshutischeckbookmark(this)){
			backup_bookmark.setChecked(true);
		}else{
			backup_bookmark.setChecked(false);
		}
		if(SettingHelper.getshutischeckcalendar(this)){
			backup_calendar.setChecked(true);
		}else{
			backup_calendar.setChecked(false);
		}
		// Hiding the calendar row changes only its visibility; the checkbox keeps whatever checked
		// state it was given above.
		if (!YyPlatform.hasCalendar(this)) {
			backup_calendar_layout.setVisibility(View.GONE);
			backup_calendar_line.setVisibility(View.GONE);
		}
		backup_contact.setOnClickListener(this);
		backup_sms.setOnClickListener(this);
		backup_callhistory.setOnClickListener(this);
		backup_bookmark.setOnClickListener(this);
		backup_calendar.setOnClickListener(this);
		((TextView)findViewById(R.id.textView1)).setText(R.string.backup_all);
	}
	
	@Override
	public void afterLogin() {
		showDialog(PROGRESSDIALOG);
		// 启动网络加载
		requestBk(op, getBKRequestType(), fname);
	}

	/**
	 * Receives the BaseOperate callbacks and also serves as the UI-thread poster for work started
	 * from worker and network threads.
	 */
	BaseOpHandler backupHandler = new BaseOpHandler() {
		public void onSucceed(Bundle data) {
			data.getByteArray("backupdata");
			// Stores the produced file name and starts the HTTP upload for the current op; the
			// reply arrives in netCallback.
			mBackCount = data.getInt("count");
			fname = data.getString("backfile");
			Log.e("yy", "cishi ;alkdjf;akl");
			requestBk(op,
					getBKRequestType(),
					fname);
		}

		public void onStop() {
			removeDialog(PROGRESSDIALOG);
			Toast.makeText(GeneralView_fast_Backup.this,
					getString(R.string.stop), Toast.LENGTH_SHORT).show();
		}

		public void onProgress(int cur, int max, int type) {
			// Phases 1 and 2 show local progress as cur/max on the determinate bar. When the bar
			// reaches max-1 (for example 49 of 50), it is swapped for the spinner with the
			// server-wait text.
			if (type == BaseOperate.PROGRESS_BACKUPING || type == BaseOperate.PROGRESS_IMPORTING) {
				Log.i("yy", "net cur : " + cur + "  max : " + max);
				dialog_content_all.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				dialogBar.setVisibility(View.GONE);
				progressBar.setMax(max);
				progressBar.setProgress(cur);
				dialog_content_progress.setText(cur + "/" + max);
				YYUser user = ((YYApplication) getApplication()).getUser_2();
				switch (op) {
				case CONTACT:
					user.getContact();
					break;
				case SMS:
					user.getSms();
					break;
				case CALLRECORED:
					user.getCall();
					break;
				case CALENDER:
					user.getCallendar();
					break;
				case BOOKMARK:
					user.getCollect();
					break;
				}
				dialog_content_all.setText(getText(R.string.local).toString()+max);
				if(progressBar.getProgress()==(max-1)){
					dialog_content_progress.setText(getString(R.string.servewait));
					progressBar.setVisibility(View.GONE);
					dialogBar.setVisibility(View.VISIBLE);
				}
			}
			// Phase 3 replaces the title and content with waiting strings.
			if (type == BaseOperate.PROGRESS_UPD_THREAD) {
				dialog_title.setText(R.string.updatesms);
				dialog_content_progress.setText(R.string.wait);

			}
		}

		public void onError(ERROR_TYPE err) {
			failed[op] = true;
			todonext(false);
			if (err == ERROR_TYPE.FILE_NOT_FOUND) {
				Toast.makeText(GeneralView_fast_Backup.this, errorop +":"+
						getString(R.string.FILE_NOT_FOUND), Toast.LENGTH_SHORT)
						.show();

			} else if (err == ERROR_TYPE.BACKUPDIR_NOT_EXIST) {
				Toast.makeText(GeneralView_fast_Backup.this,
						errorop +":"+ getString(R.string.BACKUPDIR_NOT_EXIST),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.SDCARD_NOT_FOULD) {
				Toast.makeText(GeneralView_fast_Backup.this,
						errorop +":"+ getString(R.string.SDCARD_NOT_FOULD),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.FILE_WRITE_ERROR) {
				Toast.makeText(GeneralView_fast_Backup.this,
						errorop +":"+ getString(R.string.FILE_WRITE_ERROR),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.PARSE_ERROR) {
				Toast.makeText(GeneralView_fast_Backup.this,
						errorop +":"+ getString(R.string.PARSE_ERROR),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.NOTHING_TODO) {
				Toast.makeText(GeneralView_fast_Backup.this,
						errorop +":"+ getString(R.string.NOTHING_TODO),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.NOT_HAS_CALENDAR) {
				Toast.makeText(GeneralView_fast_Backup.this,
						errorop +":"+ getString(R.string.NOT_HAS_CALENDAR),
						Toast.LENGTH_SHORT).show();
			}

		}


	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_sms:
			if(backup_sms.isChecked()){
				SettingHelper.setshutischecksms(true, GeneralView_fast_Backup.this);
			}else{
				SettingHelper.setshutischecksms(false, GeneralView_fast_Backup.this);
			}
			
			break;
		case R.id.backup_contact:
			if(backup_contact.isChecked()){
				SettingHelper.setshutischeckcontact(true, GeneralView_fast_Backup.this);
			}else{
				SettingHelper.setshutischeckcontact(false, GeneralView_fast_Backup.this);
			}
			
			break;
		case R.id.backup_calendar:
			if(backup_calendar.isChecked()){
				SettingHelper.setshutischeckcalendar(true, GeneralView_fast_Backup.this);
			}else{
				SettingHelper.setshutischeckcalendar(false, GeneralView_fast_Backup.this);
			}
			
			break;
		case R.id.backup_callhistory:
			if(backup_callhistory.isChecked()){
				SettingHelper.setshutischeckcalllog(true, GeneralView_fast_Backup.this);
			}else{
				SettingHelper.setshutischeckcalllog(false, GeneralView_fast_Backup.this);
			}
			
			break;
		case R.id.backup_bookmark:
			if(backup_bookmark.isChecked()){
				SettingHelper.setshutischeckbookmark(true, GeneralView_fast_Backup.this);
			}else{
				SettingHelper.setshutischeckbookmark(false, GeneralView_fast_Backup.this);
			}
			
			break;
		case R.id.general_backup_backup_start:
			if(backup_sms.isChecked()){
				StatHelper.addStat("1-1-2", this);
			}
			if(backup_contact.isChecked()){
				StatHelper.addStat("1-1-1", this);
			}
			if(backup_callhistory.isChecked()){
				StatHelper.addStat("1-1-3", this);
			}
			if(backup_calendar.isChecked()){
				StatHelper.addStat("1-1-4", this);
			}
			if(backup_bookmark.isChecked()){
				StatHelper.addStat("1-1-5", this);
			}
			StatHelper.addStat("1-1-6", this);
			aferclick();			
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog is built on getParent(), the hosting activity. The dismiss listener removes
		// it, so the next showDialog rebuilds it and re-runs getprogressview and setDialogTitle
		// against the current op.
		Dialog dialog = new Dialog(getParent(), R.style.dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				removeDialog(id);
			}
		});
		switch (id) {
		case PROGRESSDIALOG:
			dialog.setContentView(getprogressview());
			// Back and search are swallowed, so the progress dialog closes only through its cancel
			// button, which also stops the HTTP op and the handler.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
							|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
						return true;
					} else {
						return false;
					}
				}
			});
			break;
		case SUCCESSDIALOG:
			dialog.setContentView(getsuceesview());
			break;
		default:
			// Unknown ids fall back to the base class, replacing the Dialog built above.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Writes an OpLog entry for the kind in op, with the current time formatted by timeString. The
	 * operate value "3" is the same value setDialogTitle passes as the second argument of
	 * selectbackuptime.
	 */
	private void addlog() {
		long mytime = System.currentTimeMillis();
		String time = timeString(mytime);
		String name = null;
		switch (op) {
		case CONTACT:
			name = "cf";
			break;
		case SMS:
			name = "mg";
			break;
		case CALLRECORED:
			name = "cl";
			break;
		case CALENDER:
			name = "cs";
			break;
		case BOOKMARK:
			name = "bk";
			break;
		}
		String count = getString(R.string.flow)+getString(R.string.noknow);
		String operate = "3";
		String status = getString(R.string.backup_ok);
	
		OpLog lg = new OpLog();
		lg.setName(name);
		lg.setTime(time);
		lg.setCount(count);
		lg.setOperate(operate);
		lg.setStatus(status);
		logDbService.save(lg);
	}

	/**
	 * Builds the success dialog, whose text lists the kinds backed up through getShowString; OK
	 * removes it.
	 */
	private View getsuceesview() {
		View dialogview = inflater.inflate(R.layout.dialog_backup_success, null);
		TextView dialog_content = (TextView) dialogview.findViewById(R.id.dialog_content);
		ImageView iv =(ImageView)dialogview.findViewById(R.id.gray_line);
		iv.setVisibility(View.VISIBLE);
		dialog_content.setText(String.format(getString(R.string.backtoserver),getShowString()));
		Button dialog_ok = (Button) dialogview.findViewById(R.id.dialog_ok);
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeDialog(SUCCESSDIALOG);
			}
		});
		return dialogview;
	}

	/**
	 * Joins the labels of the checked kinds that did not fail with commas and drops the trailing
	 * comma. For example, contacts and SMS checked gives "contacts,sms". It returns an empty
	 * string when nothing is checked.
	 */
	private Object getShowString() {
		StringBuffer sbf=new StringBuffer();
		if(backup_contact.isChecked() && !failed[CONTACT]){
			sbf.append(getString(R.string.contact));
			sbf.append(",");
		}
		if(backup_bookmark.isChecked() && !failed[BOOKMARK]){
			sbf.append(getString(R.string.browser));
			sbf.append(",");
		}
		if(backup_calendar.isChecked() && !failed[CALENDER]){
			sbf.append(getString(R.string.calender));
			sbf.append(",");
		}
		if(backup_callhistory.isChecked() && !failed[CALLRECORED]){
			sbf.append(getString(R.string.tel_record));
			sbf.append(",");
		}
		if(backup_sms.isChecked() && !failed[SMS]){
			sbf.append(getString(R.string.sms));
			sbf.append(",");
		}
		return sbf.toString().length()>0?sbf.toString().substring(0, sbf.toString().length()-1):"";
	}

	/**
	 * Rebinds the dialog fields each time the dialog is created. setDialogTitle must run after the
	 * text views are bound, since it writes into them.
	 */
	private View getprogressview() {
		View view = inflater.inflate(R.layout.gnneral_dialog_now, null);
		dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_content_progress = (TextView) view.findViewById(R.id.dialog_content_progress);
		dialog_content_all = (TextView) view.findViewById(R.id.dialog_content_all);
		dialog_content_lasttime = (TextView) view.findViewById(R.id.dialog_content_lasttime);
		setDialogTitle();
		progressBar = (YYProgressBar) view.findViewById(R.id.progressbar);
		dialogBar=(ProgressBar) view.findViewById(R.id.dialogBar);
		dialog_now_negative = (Button)view.findViewById(R.id.dialog_now_negative);
		dialog_now_negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel closes the dialog, stops the running HTTP op if one was started and
				// cancels backupHandler.
				removeDialog(PROGRESSDIALOG);
				if (hop != null) {
					hop.stopRun();
				}
				backupHandler.cancel();
			}
		});
		return view;
	}

	/**
	 * The date pattern comes from a string resource. java.sql.Date is used here only as a
	 * java.util.Date for SimpleDateFormat.
	 */
	private String timeString(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat(
				GeneralView_fast_Backup.this.getString(R.string.data));
		Date currentTime = new Date(time);
		String timeString = format1.format(currentTime);
		return timeString;

	}
	private void aferclick() {
		// With nothing checked, it only shows a toast.
		if((backup_contact.isChecked()||backup_sms.isChecked()||backup_callhistory.isChecked()||backup_calendar.isChecked()||backup_bookmark.isChecked())==false) {
		
			Toast.makeText(GeneralView_fast_Backup.this, getString(R.string.backupcontent), Toast.LENGTH_SHORT).show();
		}else {
			// setop must precede showDialog, because building the dialog reads op for its title.
			// The handler is reset before each new BaseOperate run, and the data is gathered off
			// the UI thread.
			setop();
			failed = new boolean[6];
			showDialog(PROGRESSDIALOG);
			operate = getOperate();
			backupHandler.reset();
			Thread uploadthread = new Thread() {
				public void run() {
					operate.BackUpToByteData();
					super.run();
				}
			};
			uploadthread.start();
		}
		
		
	}
	
	BaseOperate operate;
	
	/**
	 * Stores the server-reported item count in the user object field that matches the current op.
	 */
	void recorddatacount(int count){
		YYUser user = ((YYApplication) getApplication()).getUser_2();
		switch (op) {
		case CONTACT:
			user.setContact(count);
			break;
		case SMS:
			user.setSms(count);
			break;
		case CALLRECORED:
			user.setCall(count);
			break;
		case CALENDER:
			user.setCallendar(count);
			break;
		case BOOKMARK:
			user.setCollect(count);
			break;
		}
	}
	
	@Override
	public void netCallback(int requestId, Bundle ret_data) {
		int state = ret_data.getInt("state");
		String returnCode = ret_data.getString("Return-Code");
		returnCode = returnCode == null ? "-1" : returnCode;
		Log.i("yy", "state : " + ret_data.getInt("state"));
		Log.i("yy", "returnCode----" + returnCode);
		
		if (returnCode.equals("100")) {
			backupHandler.post(new Runnable() {  
				public void run() {
					Intent intent = new Intent(GeneralView_fast_Backup.this, User_Login.class);
		            startActivityForResult(intent,111);
		            removeDialog(PROGRESSDIALOG);
				}  
			});		
		} else {
		if (state == HttpCallbackBase.ST_OK) {
			String countText = ret_data.getString("Data-Count");
			// A null or empty Data-Count counts as 0; for example, "37" records 37.
			int dataCount = countText == null||countText.equals("") ? 0 : Integer.valueOf(ret_data.getString("Data-Count"));
			Log.i("yy", "dataCount----" +dataCount);
			recorddatacount(dataCount);
	
			if (returnCode.equals("0")) {
				todonext(true);
			} else {
				backupHandler.post(new Runnable() {  
					public void run() {
						removeDialog(PROGRESSDIALOG);
						 Toast.makeText(GeneralView_fast_Backup.this, R.string.backupfailed, Toast.LENGTH_LONG).show();
					}  
				});		
			}
		} else {
			backupHandler.post(new Runnable() {  
				public void run() {
					removeDialog(PROGRESSDIALOG);
					Toast.makeText(GeneralView_fast_Backup.this, R.string.http_conn_failed, Toast.LENGTH_LONG).show();
				}  
			});		
		}
		}
	}
	
	@Override
	public void netFileProg(int requestId, int total_size, int dealt_size) {

	}
	/**
	 * Sets errorop, the dialog title and the last backup time for op. The first argument of
	 * selectbackuptime does not follow op numbering (contacts 2, SMS 1), and a null result shows
	 * an empty line.
	 */
	public void setDialogTitle(){
		switch (op) {
		case CONTACT:
			errorop = getString(R.string.network_backup_contact);
			dialog_title.setText(getString(R.string.network_backup_contact));
			String tmp = logDbService.selectbackuptime(2, 3);
			dialog_content_lasttime.setText(tmp == null?"": getString(R.string.lastbackup)+ tmp);
			break;
		case SMS:
			errorop = getString(R.string.network_backup_sms);
			dialog_title.setText(getString(R.string.network_backup_sms));
			String tmps = logDbService.selectbackuptime(1, 3);
			dialog_content_lasttime.setText(tmps == null?"": getString(R.string.lastbackup)+ tmps);
			break;
		case CALLRECORED:
			errorop = getString(R.string.network_backup_tel_record);
			dialog_title.setText(getString(R.string.network_backup_tel_record));
			String tmpc = logDbService.selectbackuptime(3, 3);
			dialog_content_lasttime.setText(tmpc == null?"": getString(R.string.lastbackup)+ tmpc);
			break;
		case CALENDER:
			errorop = getString(R.string.network_backup_calendar);
			dialog_title.setText(getString(R.string.network_backup_calendar));
			String tmpr = logDbService.selectbackuptime(4, 3);
			dialog_content_lasttime.setText(tmpr == null?"": getString(R.string.lastbackup)+ tmpr);
			break;
		case BOOKMARK:
			errorop = getString(R.string.network_backup_browser);
			dialog_title.setText(getString(R.string.network_backup_browser));
			String tmpb = logDbService.selectbackuptime(5, 3);
			dialog_content_lasttime.setText(tmpb == null?"": getString(R.string.lastbackup)+ tmpb);
			break;
		}
	}
	private HttpOp hop;
	private Thread thd;
	private LogDbService logDbService;
	/**
	 * Uses the current op as the request id and posts fname with a Data-Zip header of "0" and the
	 * user's session id. hop is kept so the cancel button can stop it, and the request runs on a
	 * low-priority thread.
	 */
	private void requestBk(int requestid, REQUEST_TYPE requestType,
			String fname) {
		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST_FILE_V1, requestid, GeneralView_fast_Backup.this);
		hop.setUri(HttpMng.getUrl(this, requestType));
		hop.setHeader("Data-Zip", "0");
		hop.setHeader("session-id", ((YYApplication) getApplication())
				.getUser_2().getSession());
		hop.setPostData(
				fname,
				null);
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}

	/**
	 * Picks the first checked kind in the order contacts, SMS, calls, calendar, bookmarks; each
	 * later test fires only when every earlier box is unchecked. With nothing checked, op is left
	 * unchanged, and aferclick rules that case out.
	 */
	private void setop() {
		if(backup_contact.isChecked()){
			concactBoolean = true;
			op = CONTACT;
		}
		
		if( backup_contact.isChecked()==false && backup_sms.isChecked()){
			op = SMS;
		}
		if(backup_contact.isChecked()==false && backup_sms.isChecked()==false && backup_callhistory.isChecked()){
			op = CALLRECORED;
		}
		if(backup_contact.isChecked()==false && backup_sms.isChecked()==false && backup_callhistory.isChecked()==false && backup_calendar.isChecked()){
			op = CALENDER;
		}
		if(backup_contact.isChecked()==false && backup_sms.isChecked()==false && backup_callhistory.isChecked()==false && backup_calendar.isChecked()==false && backup_bookmark.isChecked()){
			op = BOOKMARK;
		}
	}
	
	/**
	 * Maps op to the upload request type; any op outside 1 to 5 yields null.
	 */
	private REQUEST_TYPE getBKRequestType() {
		 HttpMng.REQUEST_TYPE fortype = null;
		switch (op) {
		case CONTACT:
			fortype = REQUEST_TYPE.BAK_CONTACT;
			break;
		case SMS:
			fortype = REQUEST_TYPE.BAK_SMS;
			break;
		case CALLRECORED:
			fortype = REQUEST_TYPE.BAK_CALLS;
			break;
		case CALENDER:
			fortype=REQUEST_TYPE.BAK_CALENDAR;
			break;
		case BOOKMARK:
			fortype=REQUEST_TYPE.BAK_BOOKMARK;
			break;
		}
		return fortype;
	}

	/**
	 * Maps op to a BaseOperate type in standard format, wired to backupHandler so its results flow
	 * back into this screen.
	 */
	private BaseOperate getOperate() {
		BaseOperate.ENUM_TYPE ep = null;
		switch (op) {
		case CONTACT:
			ep = BaseOperate.ENUM_TYPE.CONTACT;
			break;
		case SMS:
			ep = BaseOperate.ENUM_TYPE.SMS;
			break;
		case CALLRECORED:
			ep = BaseOperate.ENUM_TYPE.CALLS;
			break;
		case CALENDER:
			ep = BaseOperate.ENUM_TYPE.CALENDAR;
			break;
		case BOOKMARK:
			ep = BaseOperate.ENUM_TYPE.BOOKMARK;
			break;
		}
		return BaseOperate.getOperate(ep, BaseOperate.FORMAT_TYPE.STANDARD, this,
				backupHandler);
	}
	
	/**
	 * Logs the kind when it was done, then advances op and lets getnext find the next checked kind. For
	 * example, with contacts and calendar checked, op goes 1 to 2, getnext skips 2 and 3, and op
	 * becomes 4.
	 */
	void todonext(boolean done){
		if (done)
			addlog();
		op++;
		if(op<6){
			getnext();
			if(operate!=null){
				backupHandler.reset();
				Thread uploadthread = new Thread() {
					public void run() {
						
						// The title change is posted because this runnable runs on the worker
						// thread.
						backupHandler.post(new Runnable() {
							public void run() {
								setDialogTitle();
							}
						});
						operate.BackUpToByteData();
						super.run();
					}
				};
				uploadthread.start();
			}
			// When no checked kind remains, operate is null, so the progress dialog closes and the
			// success dialog follows. The nested post delays showDialog(SUCCESSDIALOG) by two turns of the
			// message queue.
			if(operate==null){
				removeDialog(PROGRESSDIALOG);
				backupHandler.post(new Runnable() {  
					public void run() {
						backupHandler.post(new Runnable() {
							public void run() {
								showDialog(SUCCESSDIALOG);
							}
						});
					} 
				});
			}
		}else{
			removeDialog(PROGRESSDIALOG);
			backupHandler.post(new Runnable() {  
				public void run() {
					backupHandler.post(new Runnable() {
						public void run() {
							showDialog(SUCCESSDIALOG);
						}
					});
				} 
			});
		}
	}
	private void getnext(){
		
		for(int i=op;i<6;i++){
			operate=null;
			if(i==2){
				if(backup_sms.isChecked()){
					op = SMS;
					operate = getOperate();
					break;//sms
				}
			}
			if(i==3){
				if(backup_callhistory.isChecked()){
					op = CALLRECORED;
					operate = getOperate();
					break;//call
				}
			}
			
			if(i==4){
				if(backup_calendar.isChecked()){
					op = CALENDER;
					operate = getOperate();
				break;//calendar
				}
			}
			if(i==5){
				if(backup_bookmark.isChecked()){
					op = BOOKMARK;
					operate = getOperate();
					break;//bookmark
				}
			}
			
		}
	}
}
