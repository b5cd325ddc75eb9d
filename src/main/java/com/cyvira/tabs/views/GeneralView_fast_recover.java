/*
 * Restores five kinds of phone data (contacts, SMS, call history, calendar, bookmarks) from a
 * server, one checked kind at a time. The start button picks the first checked kind into op, shows
 * a progress dialog and sends an HTTP request tagged with op; netCallback stores the server's
 * record count and hands the returned bytes to a BaseOperate importer on a worker thread. The
 * importer reports back through recoverHandler, whose success and error callbacks both call retop
 * to move op to the next checked kind. Once op passes 5, the progress dialog is swapped for a
 * success dialog. Checkbox states are kept between visits through SettingHelper.
 */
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
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.cyvira.widget.YYProgressBar;
import com.solretra.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class GeneralView_fast_recover extends BaseView implements
		View.OnClickListener, InetCallback {

	/**
	 * Holds the operation log: addlog writes one entry per restored kind, and setDialogTitle reads
	 * from it to show the last restore time.
	 */
	private LogDbService logDbService = new LogDbService(this);
	private LayoutInflater inflater;

	private CheckBox recover_contact;
	private CheckBox recover_sms;
	private CheckBox recover_callhistory;
	private CheckBox recover_bookmark;
	private CheckBox recover_calendar;

	private Button general_recover_start;

	private YYProgressBar progressBar;
	ProgressBar dialogBar;
	private TextView dialog_title;
	private TextView dialog_content_progress;
	private TextView dialog_content_all;
	private TextView dialog_content_lasttime;

	/**
	 * Importer for the kind currently in op; getOperate builds it in netCallback, and retop clears
	 * it before moving on.
	 */
	private BaseOperate operate;
	/**
	 * Kept so the dialog's cancel button can stop the request that is running.
	 */
	private HttpOp hop;
	/**
	 * Current kind: 0 before the first start, 1 to 5 while restoring (same values as
	 * CONTACT..BOOKMARK), and 6 once retop has found no further checked kind.
	 */
	private int op = 0;
	private Thread thd;
	private LinearLayout backup_calendar_layout;
	private ImageView backup_calendar_line;

	/**
	 * Values of op.
	 */
	private static final int CONTACT = 1;
	private static final int SMS = 2;
	private static final int CALLRECORED = 3;
	private static final int CALENDER = 4;
	private static final int BOOKMARK = 5;

	/**
	 * Dialog ids for showDialog/removeDialog; they must differ from each other and from any id the
	 * base class handles.
	 */
	private static final int PROGRESSDIALOG = 6;
	private static final int SUCCESSDIALOG = 7;

	/**
	 * Label of the kind being restored, set by setDialogTitle and put before every error toast in
	 * onError.
	 */
	String errorop;
	private int mRecoverCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The backup screen's layout is reused; initView relabels its start button and heading for
		// restoring.
		setContentView(R.layout.general_backup);

		initView();

	}

	/**
	 * Clicks on a checkbox store its new state at once, so the choice survives into the next visit
	 * through initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backup_sms:
			if (recover_sms.isChecked()) {
				SettingHelper.setshutischecksms(true, this);
			} else {
				SettingHelper.setshutischecksms(false, this);
			}
			break;

		case R.id.backup_contact:
			if (recover_contact.isChecked()) {
				SettingHelper.setshutischeckcontact(true, this);
			} else {
				SettingHelper.setshutischeckcontact(false, this);
			}
			break;

		case R.id.backup_calendar:
			if (recover_calendar.isChecked()) {
				SettingHelper.setshutischeckcalendar(true, this);
			} else {
				SettingHelper.setshutischeckcalendar(false, this);
			}
			break;

		case R.id.backup_callhistory:
			if (recover_callhistory.isChecked()) {
				SettingHelper.setshutischeckcalllog(true, this);
			} else {
				SettingHelper.setshutischeckcalllog(false, this);
			}
			break;

		case R.id.backup_bookmark:
			if (recover_bookmark.isChecked()) {
				SettingHelper.setshutischeckbookmark(true, this);
			} else {
				SettingHelper.setshutischeckbookmark(false, this);
			}
			break;

		// Records one stat per checked kind plus one for the press itself, then starts the
		// restore.
		case R.id.general_backup_backup_start:
			if (recover_sms.isChecked()) {
				StatHelper.addStat("1-2-2", this);
			}
			if (recover_contact.isChecked()) {
				StatHelper.addStat("1-2-1", this);
			}
			if (recover_callhistory.isChecked()) {
				StatHelper.addStat("1-2-3", this);
			}
			if (recover_calendar.isChecked()) {
				StatHelper.addStat("1-2-4", this);
			}
			if (recover_bookmark.isChecked()) {
				StatHelper.addStat("1-2-5", this);
			}

			StatHelper.addStat("1-2-6", this);
			aferclick();
			break;
		}
	}

	/**
	 * Starts the whole sequence again from the first checked kind, through the same path as the
	 * start button.
	 */
	@Override
	public void afterLogin() {
		aferclick();
	}

	/**
	 * Builds both dialogs on the parent activity's context, so they show over the hosting tab
	 * screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = new Dialog(getParent(), R.style.dialog);
		switch (id) {

		// Binds the dialog's views to the fields that setDialogTitle and recoverHandler write to,
		// so this case must have run before either touches them. It opens with the indeterminate
		// dialogBar; onProgress switches to the numbered progressBar once counts arrive.
		case PROGRESSDIALOG:
			View dialogview = inflater.inflate(R.layout.gnneral_dialog_now,
					null);
			dialog.setContentView(dialogview);

			dialog_title = (TextView) dialogview
					.findViewById(R.id.dialog_title);
			dialog_content_progress = (TextView) dialogview
					.findViewById(R.id.dialog_content_progress);
			dialog_content_all = (TextView) dialogview
					.findViewById(R.id.dialog_content_all);
			dialog_content_lasttime = (TextView) dialogview
					.findViewById(R.id.dialog_content_lasttime);
			progressBar = (YYProgressBar) dialogview
					.findViewById(R.id.progressbar);
			dialogBar = (ProgressBar) dialogview.findViewById(R.id.dialogBar);
			setDialogTitle();
			progressBar.setVisibility(View.GONE);
			dialogBar.setVisibility(View.VISIBLE);
			dialog_content_all.setVisibility(View.GONE);
			dialog_content_progress.setText(R.string.updatesms);

			Button dialog_now_negative = (Button) dialogview
					.findViewById(R.id.dialog_now_negative);
			// Cancel closes the dialog, re-enables the start button, stops the HTTP request if one
			// exists and cancels the handler; no later kinds are started.
			dialog_now_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(PROGRESSDIALOG);
					general_recover_start.setClickable(true);
					if (hop != null)
						hop.stopRun();
					recoverHandler.cancel();
				}
			});

			// Back and search are swallowed, so the cancel button is the only way to close the
			// progress dialog.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
							|| event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

			// Removing the dialog on dismiss makes the next showDialog run onCreateDialog again
			// and bind fresh views to the fields.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(PROGRESSDIALOG);
				}
			});
			return dialog;

		case SUCCESSDIALOG:
			View dialogview2 = inflater.inflate(
					R.layout.dialog_backup_success, null);
			dialog.setContentView(dialogview2);
			// This local shadows the dialog_title field, so the progress dialog's title view is
			// not replaced.
			TextView dialog_title = (TextView) dialogview2
					.findViewById(R.id.dialog_title);
			dialog_title.setText(R.string.recoverok);
			final TextView dialog_content = (TextView) dialogview2
					.findViewById(R.id.dialog_content);
			dialog_content.setVisibility(View.GONE);

			Button dialog_ok = (Button) dialogview2
					.findViewById(R.id.dialog_ok);
			dialog_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(SUCCESSDIALOG);
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(SUCCESSDIALOG);
				}
			});
			return dialog;

		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 恢复的处理类
	 */
	BaseOpHandler recoverHandler = new BaseOpHandler() {

		// After a kind succeeds, its import count is kept and a log entry is written, then retop
		// starts the next checked kind. If op is now above 5, the success dialog replaces the
		// progress dialog; otherwise the title is updated for the new kind.
		@Override
		public void onSucceed(Bundle b) {
			mRecoverCount = b.getInt("inport_sum");
			addlog();
			if (op < 6) {
				retop();
				if(op>5){
					cancledialog();
				}else{
					setDialogTitle();
				}
			} else {
				cancledialog();
			}
		}

		@Override
		public void onStop() {
			removeDialog(PROGRESSDIALOG);
			Toast.makeText(GeneralView_fast_recover.this, getString(R.string.stop),
					Toast.LENGTH_SHORT).show();
		}

		// Called while a kind imports; cur and max are items done and items in total.
		@Override
		public void onProgress(int cur, int max, int type) {

			// The numbered bar is only shown while cur differs from max; for example, 40 of 120
			// shows "40/120" and the server count for the kind in op.
			if (cur != max) {
				dialog_content_all.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				dialogBar.setVisibility(View.GONE);
				progressBar.setMax(max);
				progressBar.setProgress(cur);
				dialog_content_progress.setText(cur + "/" + max);

				// These per-kind counts come from recorddatacount, which netCallback calls with
				// the server's Data-Count before the import starts.
				YYUser user = ((YYApplication) getApplication()).getUser_2();
				int netcount = 0;
				switch (op) {
				case CONTACT:
					netcount = user.getContact();
					break;
				case SMS:
					netcount = user.getSms();

					break;
				case CALLRECORED:
					netcount = user.getCall();

					break;
				case CALENDER:
					netcount = user.getCallendar();

					break;
				case BOOKMARK:
					netcount = user.getCollect();

					break;
				default:
					break;
				}
				dialog_content_all
						.setText(new StringBuilder(getText(R.string.net)
								.toString()).append(netcount).toString());
			}

			// The thread-update phase switches the title and text to a waiting message.
			if (type == BaseOperate.PROGRESS_UPD_THREAD) {
				dialog_title.setText(R.string.updatesms);
				dialog_content_progress.setText(R.string.wait);
			}
		}

		// Each known error type shows a toast prefixed with the current kind's label; other types
		// show nothing. The sequence then moves on as in onSucceed, so one failing kind does not
		// stop the remaining ones.
		@Override
		public void onError(ERROR_TYPE err) {

			if (err == ERROR_TYPE.FILE_NOT_FOUND) {
				Toast.makeText(GeneralView_fast_recover.this,
						errorop + ":" + getString(R.string.FILE_NOT_FOUND),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.BACKUPDIR_NOT_EXIST) {
				Toast.makeText(GeneralView_fast_recover.this,
						errorop + ":" + getString(R.string.BACKUPDIR_NOT_EXIST),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.SDCARD_NOT_FOULD) {
				Toast.makeText(GeneralView_fast_recover.this,
						errorop + ":" + getString(R.string.SDCARD_NOT_FOULD),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.FILE_WRITE_ERROR) {
				Toast.makeText(GeneralView_fast_recover.this,
						errorop + ":" + getString(R.string.FILE_WRITE_ERROR),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.PARSE_ERROR) {
				Toast.makeText(GeneralView_fast_recover.this,
						errorop + ":" + getString(R.string.PARSE_ERROR),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.NOTHING_TODO) {
				Toast.makeText(GeneralView_fast_recover.this,
						errorop + ":" + getString(R.string.NOTHING_TODO),
						Toast.LENGTH_SHORT).show();
			} else if (err == ERROR_TYPE.NOT_HAS_CALENDAR) {
				Toast.makeText(GeneralView_fast_recover.this,
						errorop + ":" + getString(R.string.NOT_HAS_CALENDAR),
						Toast.LENGTH_SHORT).show();
			}
			if (op < 6) {
				retop();
				if(op>5){
					cancledialog();
				}else{
					setDialogTitle();
				}
			} else {
				cancledialog();
			}
		}
	};

	/**
	 * Stores the server's record count for the kind in op on the application's user; op outside 1
	 * to 5 stores nothing.
	 */
	void recorddatacount(int count) {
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

		default:
			break;
		}

	}

	/**
	 * Handles the HTTP reply for the current kind. UI work is posted through recoverHandler
	 * instead of being done inline.
	 */
	public void netCallback(int requestId, Bundle ret_data) {
		general_recover_start.setClickable(true);
		int state = ret_data.getInt("state");

		// A missing Return-Code becomes "-1", so the equals checks below never see null.
		String returnCode = ret_data.getString("Return-Code");
		if (returnCode == null) {
			returnCode = "-1";
		}
		Log.i("yy", "state : " + ret_data.getInt("state"));
		Log.i("yy", "json----" + returnCode);
		// Return code "100" opens the login screen for a result and closes the progress dialog;
		// this kind is not imported.
		if (returnCode.equals("100")) {
			recoverHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(GeneralView_fast_recover.this,
							User_Login.class);
					startActivityForResult(intent, 111);
					removeDialog(PROGRESSDIALOG);

				}
			});
		} else if (state == HttpCallbackBase.ST_OK) {

			// A missing or empty Data-Count counts as 0.
			int dataCount;
			if(ret_data.getString("Data-Count")==null||ret_data.getString("Data-Count").equals("")){
				dataCount=0;
			}else{
				dataCount = Integer.valueOf(ret_data.getString("Data-Count"));
			}
			Log.i("yy", "dataCount----" + dataCount);
			recorddatacount(dataCount);
			// The importer is built for op as it is now, and it reports to recoverHandler.
			operate = getOperate();
			final byte[] js = ret_data.getByteArray("data");
			Log.i(
					"yy",
					new StringBuilder("json----")
							.append(ret_data.getString("Return-Code"))
							.append(" -- ")
							.append((js == null ? "null" : new String(js)))
							.toString());
			// The import runs on its own thread so parsing and writing the data stays off the
			// thread that runs the handler.
			if (js != null) {
				recoverHandler.post(new Runnable() {
					@Override
					public void run() {
						new Thread() {
							@Override
							public void run() {
								operate.importFromByteData(js);
							}
						}.start();
					}
				});
			} else {
				// A successful reply with no data ends the sequence here: the dialog closes and
				// retop is not called.
				recoverHandler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(PROGRESSDIALOG);
						Toast.makeText(GeneralView_fast_recover.this,
								R.string.getfailed, Toast.LENGTH_LONG).show();
					}
				});
			}

		} else {
			// Any state other than 1 is reported as a connection failure and also ends the
			// sequence without moving to the next kind.
			recoverHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(PROGRESSDIALOG);
					Toast.makeText(GeneralView_fast_recover.this,
							R.string.http_conn_failed, Toast.LENGTH_LONG)
							.show();
				}
			});

		}

	}

	/**
	 * File progress from the HTTP layer is ignored; progress shown comes only from the importer.
	 */
	@Override
	public void netFileProg(int requestId, int total_size, int dealt_size) {

	}

	/**
	 * Writes a log entry for the kind in op, with operate "4" and status "1". The name code
	 * depends on op and stays null for any other op.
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
		default:
			break;
		}

		// The count field gets a fixed text made of two resource strings, not the number imported.
		String flow = getString(R.string.flow) + getString(R.string.noknow);
		String operate = "4";
		String status = "1";
		OpLog log = new OpLog();
		log.setName(name);
		log.setTime(time);
		log.setCount(flow);
		log.setOperate(operate);
		log.setStatus(status);
		logDbService.save(log);

	}

	// 按资源中的日期格式格式化时间戳
	private String timeString(long time) {
		// The date pattern comes from a string resource, so its format can vary with the locale.
		SimpleDateFormat format1 = new SimpleDateFormat(getString(R.string.data));
		Date currentTime = new Date(time);
		return format1.format(currentTime);
	}

	/**
	 * Binds the views, restores each checkbox from SettingHelper and sets up the click handlers.
	 */
	private void initView() {

		inflater = LayoutInflater.from(this);

		Button backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishCurrentView();
			}
		});

		general_recover_start = (Button) findViewById(R.id.general_backup_backup_start);
		// The shared layout's start button is relabelled for restoring but keeps its id, which
		// onClick matches.
		general_recover_start.setText(R.string.start_recover_btn);
		general_recover_start.setOnClickListener(this);

		recover_contact = (CheckBox) findViewById(R.id.backup_contact);
		recover_sms = (CheckBox) findViewById(R.id.backup_sms);
		recover_callhistory = (CheckBox) findViewById(R.id.backup_callhistory);
		recover_bookmark = (CheckBox) findViewById(R.id.backup_bookmark);
		recover_calendar = (CheckBox) findViewById(R.id.backup_calendar);
		backup_calendar_layout = (LinearLayout) findViewById(R.id.backup_calendar_layout);
		backup_calendar_line = (ImageView) findViewById(R.id.backup_calendar_line);

		// 读取固化的数据确认是否选中
		if (SettingHelper.getshutischeckcontact(this))
			recover_contact.setChecked(true);
		else
			recover_contact.setChecked(false);

		if (SettingHelper.getshutischecksms(this))
			recover_sms.setChecked(true);
		else
			recover_sms.setChecked(false);

		if (SettingHelper.getshutischeckcalllog(this))
			recover_callhistory.setChecked(true);
		else
			recover_callhistory.setChecked(false);

		if (SettingHelper.getshutischeckbookmark(this))
			recover_bookmark.setChecked(true);
		else
			recover_bookmark.setChecked(false);

		if (SettingHelper.getshutischeckcalendar(this))
			recover_calendar.setChecked(true);
		else
			recover_calendar.setChecked(false);

		// On devices without a calendar the calendar row and its divider are hidden. The checkbox
		// may still hold a stored checked state.
		if (!YyPlatform.hasCalendar(this)) {
			backup_calendar_layout.setVisibility(View.GONE);
			backup_calendar_line.setVisibility(View.GONE);
		}

		recover_contact.setOnClickListener(this);
		recover_sms.setOnClickListener(this);
		recover_callhistory.setOnClickListener(this);
		recover_bookmark.setOnClickListener(this);
		recover_calendar.setOnClickListener(this);

		((TextView) findViewById(R.id.textView1))
				.setText(R.string.revert_all);
	}

	/**
	 * Sets errorop and the dialog title for the kind in op, and shows the last restore time if the
	 * log has one. It needs the progress dialog's views, so it only works while that dialog
	 * exists.
	 */
	public void setDialogTitle() {
		switch (op) {
		case CONTACT:
			errorop = getString(R.string.network_recover_contact);
			dialog_title
					.setText(getString(R.string.network_recover_contact));
			// The first argument is a per-kind code that does not always equal op; the second, 4,
			// is the same operate value addlog stores.
			String tmp = logDbService.selectrecovertime(2, 4);
			dialog_content_lasttime.setText((tmp == null ? ""
					: new StringBuilder(getString(R.string.lastrecover))
							.append(tmp).toString()));
			break;
		case SMS:
			errorop = getString(R.string.network_recover_sms);
			dialog_title.setText(getString(R.string.network_recover_sms));
			String smskop = logDbService.selectrecovertime(1, 4);// 查询上次恢复记录
			dialog_content_lasttime.setText((smskop == null ? ""
					: new StringBuilder(getString(R.string.lastrecover))
							.append(smskop).toString()));
			break;
		case CALLRECORED:
			errorop = getString(R.string.network_recover_tel_record);
			dialog_title
					.setText(getString(R.string.network_recover_tel_record));
			String str = logDbService.selectrecovertime(3, 4);
			dialog_content_lasttime.setText((str == null ? ""
					: new StringBuilder(getString(R.string.lastrecover))
							.append(str).toString()));
			break;
		case CALENDER:
			errorop = getString(R.string.network_recover_calendar);
			dialog_title
					.setText(getString(R.string.network_recover_calendar));
			String cal = logDbService.selectrecovertime(4, 4);
			dialog_content_lasttime.setText((cal == null ? ""
					: new StringBuilder(getString(R.string.lastrecover))
							.append(cal).toString()));
			break;
		case BOOKMARK:
			errorop = getString(R.string.network_recover_browser);
			dialog_title.setText(getString(R.string.network_recover_browser));
			String boo = logDbService.selectrecovertime(5, 4);
			dialog_content_lasttime.setText((boo == null ? ""
					: new StringBuilder(getString(R.string.lastrecover))
							.append(boo).toString()));
			break;

		default:
			break;
		}

	}

	/**
	 * Builds an HTTP request whose request id is the current kind, signs it with the user's
	 * session id and runs it on a new low-priority thread. The reply arrives in netCallback
	 * because this class is passed in as the callback.
	 */
	private void requestIm(int requestid, HttpMng.REQUEST_TYPE requestType) {
		hop = new HttpOp();

		hop.Init(HttpOp.OP_POST, requestid, this);

		hop.setUri(HttpMng.getUrl(GeneralView_fast_recover.this, requestType));
		hop.setHeader("session-id",
				((YYApplication) getApplication()).getUser_2().getSession());

		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}

	/**
	 * Maps op to the sync request type; any other value gives null.
	 */
	private HttpMng.REQUEST_TYPE getSyncRequestType() {
		HttpMng.REQUEST_TYPE type = null;

		switch (op) {
		case CONTACT:
			type = HttpMng.REQUEST_TYPE.SYNC_CONTACT;
			break;
		case SMS:
			type = HttpMng.REQUEST_TYPE.SYNC_SMS;
			break;
		case CALLRECORED:
			type = HttpMng.REQUEST_TYPE.SYNC_CALLS;
			break;
		case CALENDER:
			type = HttpMng.REQUEST_TYPE.SYNC_CALENDAR;
			break;
		case BOOKMARK:
			type = HttpMng.REQUEST_TYPE.SYNC_BOOKMARK;
			break;
		}

		return type;

	}

	/**
	 * Maps op to an importer type and builds a standard-format importer that reports to
	 * recoverHandler.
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
		default:
			break;
		}
		return BaseOperate.getOperate(ep, BaseOperate.FORMAT_TYPE.STANDARD, this,
				recoverHandler);
	}

	/**
	 * Picks the first checked kind in the order contact, SMS, call history, calendar, bookmark.
	 * With nothing checked op keeps its old value; aferclick only calls this when at least one box
	 * is checked.
	 */
	private void setop() {
		if (recover_contact.isChecked())
			op = CONTACT;
		else if (!recover_contact.isChecked() && recover_sms.isChecked())
			op = SMS;
		else if (!recover_contact.isChecked() && !recover_sms.isChecked()
				&& recover_callhistory.isChecked())
			op = CALLRECORED;
		else if (!recover_contact.isChecked() && !recover_sms.isChecked()
				&& !recover_callhistory.isChecked()
				&& recover_calendar.isChecked())
			op = CALENDER;
		else if (!recover_contact.isChecked() && !recover_sms.isChecked()
				&& !recover_callhistory.isChecked()
				&& !recover_calendar.isChecked() && recover_bookmark.isChecked())
			op = BOOKMARK;
	}

	/**
	 * The success dialog is posted rather than shown at once, so it runs after the current
	 * callback finishes and the progress dialog has been removed.
	 */
	public void cancledialog() {
		removeDialog(PROGRESSDIALOG);
		recoverHandler.post(new Runnable() {
			@Override
			public void run() {
				showDialog(SUCCESSDIALOG);
			}
		});
	}

	/**
	 * Starts the request for the kind retop just chose. The handler is reset first, as in
	 * aferclick, before any request runs.
	 */
	private void todothread() {
		recoverHandler.reset();
		new Thread() {
			@Override
			public void run() {
				requestIm(op, getSyncRequestType());
				super.run();
			}
		}.start();
	}

	/**
	 * Moves op to the next checked kind after the current one and starts its request. Kind 1 is
	 * never chosen here because op has already been raised to at least 2.
	 */
	private void retop() {
		op++;

		// Example: op is 1, SMS unchecked, call history checked. op becomes 2, i = 2 finds nothing
		// and leaves op at 2, and i = 3 sets op to 3 and starts it.
		for (int i = op; i < 7; i++) {
			operate = null;
			if (i == 2 && recover_sms.isChecked()) {
				op = SMS;
				todothread();
				break;
			} else if (i == 3 && recover_callhistory.isChecked()) {
				op = CALLRECORED;
				todothread();
				break;
			} else if (i == 4 && recover_calendar.isChecked()) {
				op = CALENDER;
				todothread();
				break;
			} else if (i == 5 && recover_bookmark.isChecked()) {
				op = BOOKMARK;
				todothread();
				break;
			}
			// If no later kind is checked, the loop ends with op at 6. Callers check op > 5 to end
			// the sequence.
			op = i;
		}
	}

	/**
	 * Entry point for starting a restore. The button stays unclickable until the sequence is
	 * cancelled, a reply arrives or nothing is checked.
	 */
	private void aferclick() {
		general_recover_start.setClickable(false);
		if (!recover_contact.isChecked() && !recover_sms.isChecked()
				&& !recover_callhistory.isChecked()
				&& !recover_calendar.isChecked() && !recover_bookmark.isChecked()) {
			Toast.makeText(this, R.string.recovercontent, Toast.LENGTH_SHORT)
					.show();
			general_recover_start.setClickable(true);
		} else {
			// op must be set before showDialog, because building the dialog calls setDialogTitle
			// with it.
			setop();
			showDialog(PROGRESSDIALOG);
			recoverHandler.reset();
			new Thread() {
				@Override
				public void run() {
					requestIm(op, getSyncRequestType());
					super.run();
				}
			}.start();
		}
	}

}
