/*
 * Shows a list of data types (SMS, contacts, call log, calendar, bookmarks, plus a row for all of
 * them) and backs each one up or restores it, either to a local file or over the network. A row
 * tap stores the type in op and posts a choice dialog. That dialog's positive button sets
 * mIsNetWork from the radio group and calls dealAfterOnclick. From there the flow goes to login,
 * to a progress dialog with a worker thread running a BaseOperate, to an HttpOp request, or to
 * another screen. Results come back through backupHandler's callbacks and netCallback, which
 * refresh the counts, close the progress dialog and show a success dialog or a toast. The static
 * op, isAll, allId, click and mIsNetWork, together with mDialogId, link these steps, so each must
 * be set before the next step reads it.
 */
package com.cyvira.tabs.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.cyvira.app.MainActivity;
import com.cyvira.app.YYApplication;
import com.cyvira.app.YyPlatform;
import com.cyvira.app.user.YYUser;
import com.cyvira.db.dao.LogDbService;
import com.cyvira.db.object.StatHelper;
import com.cyvira.httpfrmwrk.HttpCallbackBase;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.BaseOpHandler.ERROR_TYPE;
import com.cyvira.pim.BaseOperate;
import com.cyvira.pim.BaseOperate.ENUM_TYPE;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.HttpMng.REQUEST_TYPE;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.cyvira.utils.Unitil;
import com.cyvira.widget.YYProgressBar;
import com.solretra.R;

import java.io.File;

/**
 * Serves as the click listener for the bottom buttons and the login button, and as the
 * InetCallback that HttpOp reports progress and results to.
 */
public class GeneralView extends BaseView implements OnClickListener,
		InetCallback {
	private static final String TAG = "GeneralView";
	// op 1=sms , 2=contacts, 3 = calls 4= calendar 5=bookmark
	private static final int SMS = 1;
	private static final int CONTACT = 2;
	private static final int CALLRECORED = 3;
	private static final int CALENDER = 4;
	private static final int BOOKMARK = 5;
	/**
	 * Request ids given to HttpOp: 11 tags uploads from requestBk and 12 tags downloads from
	 * requestIm. netFileProg only records progress for 11.
	 */
	private static final int BACKUP_REQUEST_ID = 11;
	private static final int SYNC_REQUEST_ID = 12;
	/**
	 * Marks the all-types row. During a full local backup, backUpAll replaces it with 1 to 5 taken
	 * from allId.
	 */
	private static final int ALL = 0;

	/**
	 * Static and set only by the choice dialog's positive button. Every later step (titles,
	 * progress layout, success text, the netCallback branch) reads this value, so it describes the
	 * most recent choice made in any instance.
	 */
	public static boolean mIsNetWork = false;
	// whether all data types are being backed up in one run
	public static boolean isAll = false;
	/**
	 * Reset to "all" and then extended with "/all_" plus a fourteen-digit year-to-second stamp
	 * when a full local backup starts.
	 */
	public static String currentAllbackUpFile = "all";
	/**
	 * Current data type, 0 to 5. It is static, so it keeps its value across instances and is
	 * overwritten step by step by backUpAll.
	 */
	private static int op = ALL;
	/**
	 * Tells afterLogin what to do after a login. 0 means redo the pending item action; FASTBACK or
	 * FASTRECOVER means open the matching fast screen.
	 */
	private static int click = 0;
	/**
	 * Index of the next data type in a full local backup. Reset to 1 before each run and
	 * post-incremented by backUpAll.
	 */
	public static int allId = 1;
	/**
	 * Built by getOperate for the current op just before each worker thread starts. The thread and
	 * the restore import both use this shared reference.
	 */
	private BaseOperate operate;

	private LayoutInflater inflater;
	private ScrollView mScview;
	private LinearLayout mItems;
	private LinearLayout mView_sms;
	private LinearLayout mView_fastop;
	private LinearLayout mView_contact;
	private LinearLayout mView_calls;
	private LinearLayout mView_calendar;
	private LinearLayout mView_bookmark;

	private LinearLayout mBtn_down;
	private LinearLayout mBtn_up;

	private Button mMsg_login;
	private TextView msg_loginclip;
	// operate
	private static final int BACKUPDIALOG = 0;
	/**
	 * Dialog ids for showDialog/onCreateDialog. Only BACKUPDIALOG and RECOVERDIALOG are stored in
	 * mDialogId.
	 */
	private static final int RECOVERDIALOG = 1;
	private static final int PROGRESSDIALOG = 2;
	private static final int SUCCESSDIALOG = 3;
	private static final int TONETDIALOG = 6;
	private static final int ADDIALOG = 7;

	/**
	 * Dialog shown once at creation for one channel value, until its checkbox is confirmed.
	 */
	private static final int TARIFFDIALOG = 8;

	/**
	 * FASTBACK and FASTRECOVER are only ever stored in click. They are never passed to showDialog.
	 */
	private static final int FASTBACK = 4;
	private static final int FASTRECOVER = 5;

	/**
	 * Written to the saved state as "isRun". onCreate reads it back to show the stop text after
	 * the activity is recreated.
	 */
	private boolean currentOperateIsRun = false;

	/**
	 * Collects one line per data type during a full local backup. The whole text is shown when
	 * bookmarks, the last type, finish.
	 */
	private String currentBackupResult = "";

	/**
	 * View id of the row currently expanded; -1 until the first row takes focus.
	 */
	private int mSelectedVid = -1;

	private LogDbService logDbService = new LogDbService(this);

	/**
	 * Records whether the last choice dialog built was for backup or restore. Progress titles,
	 * success text, netCallback and afterLogin all branch on it.
	 */
	private int mDialogId = BACKUPDIALOG;

	/**
	 * Counts shown in the success dialog: mBackCount comes from the backup result bundle, and the
	 * other two from the restore result.
	 */
	private int mBackCount = 0;
	private int mRecoverCount = 0;
	private int mDeleteCount = 0;

	/**
	 * Saves only the run flag. Dialog state is not saved, and every dialog is rebuilt on the next
	 * showDialog.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isRun", currentOperateIsRun);
		super.onSaveInstanceState(outState);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run after setContentView because it looks up views by id. unitil must
		// exist before any dialog or handler callback uses it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generalview);
		unitil = new Unitil();
		initView();
		// Create the adView
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.adviewlayout);
		// The banner is always added and always asked to load. Only the visibility of its
		// container depends on the channel and the ad setting.
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		if (!YyPlatform.isOpChanel(this) || !SettingHelper.isShowAd(this)) {
			layout.setVisibility(View.GONE);
		}
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());

		// The hint dialog clears its own setting right after it is shown, so it appears on one
		// launch only until that setting is set again.
		if (YyPlatform.isOpChanel(this) && SettingHelper.isShowAdDLG(this)) {
			showDialog(ADDIALOG);
			SettingHelper.setShowAdDLG(false, this);
		}
		// On first creation savedInstanceState is null, so getBoolean throws a
		// NullPointerException that the empty catch absorbs. Only a recreated activity whose run
		// flag was true shows the stop text.
		try {
			if (savedInstanceState.getBoolean("isRun")) {
				unitil.showText(this, getString(R.string.stop));
			}
		} catch (Exception e) {
		}

		// Both the channel and the tip flag are read through the parent activity. The dialog keeps
		// appearing until the user confirms it with its checkbox ticked.
		if (YyPlatform.getCHANNEL(getParent()).equals("6")
				&& !SettingHelper.getZifeiTip(getParent())) {
			showDialog(TARIFFDIALOG);
		}

	}

	/**
	 * Looks up the rows and buttons and gives each row its labels and listeners. It also adjusts
	 * what is visible to match the network state reported by YyPlatform.
	 */
	void initView() {
		inflater = LayoutInflater.from(this);
		mScview = (ScrollView) this.findViewById(R.id.scview);
		mScview.setSmoothScrollingEnabled(true);
		mItems = (LinearLayout) this.findViewById(R.id.items);
		mView_sms = (LinearLayout) this.findViewById(R.id.itm_sms);
		initItem(mView_sms);
		mView_fastop = (LinearLayout) this.findViewById(R.id.itm_fastop);
		initItem(mView_fastop);
		mView_contact = (LinearLayout) this.findViewById(R.id.itm_contact);
		initItem(mView_contact);

		mView_calls = (LinearLayout) this.findViewById(R.id.itm_calls);
		initItem(mView_calls);
		mView_calendar = (LinearLayout) this.findViewById(R.id.itm_calendar);
		initItem(mView_calendar);
		// The calendar row is only hidden. A full local backup still runs op 4 through backUpAll.
		if (!YyPlatform.hasCalendar(this)) {
			mView_calendar.setVisibility(View.GONE);
		}
		mView_bookmark = (LinearLayout) this.findViewById(R.id.itm_bookmark);
		initItem(mView_bookmark);

		mMsg_login = ((Button) findViewById(R.id.msg_login));
		// The login button starts hidden. When there is no network but it can be switched on, the
		// button reappears with the "use net" label and the fast-op row and its divider are
		// removed.
		mMsg_login.setVisibility(View.INVISIBLE);
		if (!YyPlatform.hasNet(this) && YyPlatform.can2Net()) {
			mMsg_login.setVisibility(View.VISIBLE);
			findViewById(R.id.itm_fastop).setVisibility(View.GONE);
			findViewById(R.id.itm_fastop_line).setVisibility(View.GONE);
			mMsg_login.setText(R.string.usenet);

		}
		mMsg_login.setOnClickListener(this);

		mBtn_down = (LinearLayout) this.findViewById(R.id.btn_down);
		mBtn_up = (LinearLayout) this.findViewById(R.id.btn_up);
		mBtn_down.setOnClickListener(this);
		mBtn_up.setOnClickListener(this);
		// With no network and no way to enable it, the fast-op row stays hidden and so does the
		// login button.
		if (!YyPlatform.hasNet(this) && !YyPlatform.can2Net()) {
			initNotNet();
		}

	}

	void initNotNet() {
		mMsg_login.setVisibility(View.INVISIBLE);
		findViewById(R.id.itm_fastop).setVisibility(View.GONE);
		findViewById(R.id.itm_fastop_line).setVisibility(View.GONE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("yy", "onrestore");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Ad visibility is evaluated again on each resume, so a change to the ad setting made on
		// another screen takes effect here.
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.adviewlayout);
		if (YyPlatform.isOpChanel(this) && SettingHelper.isShowAd(this)) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
		// The login check and the count refresh are posted, so they run after onResume returns
		// rather than inside it.
		backupHandler.post(new Runnable() {

			@Override
			public void run() {
				if (((YYApplication) getApplication()).getUser_2().isLogin()) {
					mMsg_login.setVisibility(View.INVISIBLE);
				}
				initlocal();
			}
		});
		super.onResume();
	}

	/**
	 * Fills both count labels of every row. The local label is the resource string, then the count
	 * read from the device, then ")". The net label formats the counts cached in the user object,
	 * which recorddatacount updates after each network call.
	 */
	void initlocal() {
		((TextView) mView_sms.findViewById(R.id.local_count))
				.setText(getString(R.string.local_count)
						+ BaseOperate.getLocalCount(this, ENUM_TYPE.SMS) + ")");
		((TextView) mView_contact.findViewById(R.id.local_count)).setText(getString(R.string.local_count)
				+ BaseOperate.getLocalCount(this, ENUM_TYPE.CONTACT) + ")");
		((TextView) mView_calls.findViewById(R.id.local_count)).setText(getString(R.string.local_count)
				+ BaseOperate.getLocalCount(this, ENUM_TYPE.CALLS) + ")");
		((TextView) mView_bookmark.findViewById(R.id.local_count)).setText(getString(R.string.local_count)
				+ BaseOperate.getLocalCount(this, ENUM_TYPE.BOOKMARK) + ")");
		((TextView) mView_calendar.findViewById(R.id.local_count)).setText(getString(R.string.local_count)
				+ BaseOperate.getLocalCount(this, ENUM_TYPE.CALENDAR) + ")");
		// These values are only as current as the last netCallback or login that set them. Nothing
		// is fetched here.
		YYUser user = ((YYApplication) getApplication()).getUser_2();

		((TextView) mView_sms.findViewById(R.id.net_count)).setText(String
				.format(getString(R.string.net_count), user.getSms()));
		((TextView) mView_contact.findViewById(R.id.net_count)).setText(String
				.format(getString(R.string.net_count), user.getContact()));

		((TextView) mView_calls.findViewById(R.id.net_count)).setText(String
				.format(getString(R.string.net_count), user.getCall()));
		((TextView) mView_bookmark.findViewById(R.id.net_count))
				.setText(String.format(getString(R.string.net_count),
						user.getCollect()));
		((TextView) mView_calendar.findViewById(R.id.net_count)).setText(String
				.format(getString(R.string.net_count), user.getCallendar()));
	}

	/**
	 * Each row holds an "unselected" and a "selected" sub-layout; focus swaps them through
	 * onItemFoucsChange. The selected part has separate backup and revert areas, each with its own
	 * click listener.
	 */
	void initItem(View v) {
		v.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					onItemFoucsChange(v);
				}

			}
		});
		// A tap on the collapsed part only requests focus. The focus listener then does the
		// expanding.
		final LinearLayout unselected = (LinearLayout) v
				.findViewById(R.id.unselected);
		final LinearLayout backup = (LinearLayout) v.findViewById(R.id.backup);
		final LinearLayout revert = (LinearLayout) v.findViewById(R.id.revert);
		TextView unselected_label = (TextView) v
				.findViewById(R.id.unselected_label);
		TextView selected_label = (TextView) v.findViewById(R.id.ilabel);
		TextView count_local = (TextView) v.findViewById(R.id.local_count);
		TextView count_net = (TextView) v.findViewById(R.id.net_count);
		ImageView unselcted_ico = (ImageView) v
				.findViewById(R.id.unselected_icon);
		ImageView selcted_ico = (ImageView) v.findViewById(R.id.selected_icon);
		TextView backup_contentTextView = (TextView) v
				.findViewById(R.id.backup_content);
		TextView recover_contentTextView = (TextView) v
				.findViewById(R.id.revert_content);
		unselected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View vs) {
				v.requestFocus();
				v.requestFocusFromTouch();

			}
		});
		// Only the label, icon and count texts differ per row. The fast-op row reuses its count
		// labels for the backup-all and revert-all captions instead of showing counts.
		switch (v.getId()) {
		case R.id.itm_fastop:
			unselected_label.setText(R.string.fast_op);
			selected_label.setText(R.string.fast_op);
			count_local.setText(R.string.backup_all);
			count_net.setText(R.string.revert_all);
			backup_contentTextView.setText(R.string.backup_all);
			recover_contentTextView.setText(R.string.revert_all);
			unselcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.fastop));
			selcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.fastop));
			if (!YyPlatform.hasNet(this)) {
				count_net.setVisibility(View.GONE);
			}
			break;
		case R.id.itm_sms:
			unselected_label.setText(R.string.general_sms);
			selected_label.setText(R.string.general_sms);
			unselcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.sms_ico));
			selcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.sms_ico));
			if (!YyPlatform.hasNet(this)) {
				count_net.setVisibility(View.GONE);
			}
			break;
		case R.id.itm_contact:
			unselected_label.setText(R.string.general_contact);
			selected_label.setText(R.string.general_contact);
			unselcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.contact_ico));
			selcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.contact_ico));
			if (!YyPlatform.hasNet(this)) {
				count_net.setVisibility(View.GONE);
			}
			// The contact row expands and takes focus during setup, so it is the selected row when
			// the screen opens.
			onItemFoucsChange(v);
			v.requestFocus();
			v.requestFocusFromTouch();
			break;
		case R.id.itm_calls:
			unselected_label.setText(R.string.general_calls);
			selected_label.setText(R.string.general_calls);
			unselcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.calllogitem));
			selcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.calllogitem));
			if (!YyPlatform.hasNet(this)) {
				count_net.setVisibility(View.GONE);
			}
			break;
		case R.id.itm_bookmark:
			unselected_label.setText(R.string.general_bookmark);
			selected_label.setText(R.string.general_bookmark);
			unselcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmark_ico));
			selcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.bookmark_ico));
			if (!YyPlatform.hasNet(this)) {
				count_net.setVisibility(View.GONE);
			}
			break;

		case R.id.itm_calendar:
			unselected_label.setText(R.string.general_calendar);
			selected_label.setText(R.string.general_calendar);
			unselcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.calendar_ico));
			selcted_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.calendar_ico));
			if (!YyPlatform.hasNet(this)) {
				count_net.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		backup.setOnClickListener(getItemOnclickListener(v, true));
		revert.setOnClickListener(getItemOnclickListener(v, false));
		// D-pad left runs restore and right runs backup on the focused row. Returning false still
		// lets the key go on to normal focus handling.
		v.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					revert.performClick();
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					backup.performClick();
				}
				return false;
			}
		});
	}

	/**
	 * Restores the previously expanded row (found again by its id) to its collapsed form, then
	 * expands v. The -1 check skips the first call, when nothing is expanded yet.
	 */
	private void onItemFoucsChange(View v) {
		if (mSelectedVid != -1) {
			findViewById(mSelectedVid).findViewById(R.id.selected)
					.setVisibility(View.GONE);
			findViewById(mSelectedVid).findViewById(R.id.unselected)
					.setVisibility(View.VISIBLE);
		}
		mSelectedVid = v.getId();
		v.findViewById(R.id.unselected).setVisibility(View.GONE);
		v.findViewById(R.id.selected).setVisibility(View.VISIBLE);
	}

	/**
	 * The row id is captured at setup. Each click therefore resolves the data type from the row,
	 * not from the view that was clicked.
	 */
	private OnClickListener getItemOnclickListener(View v,   
			final boolean isBackup) {
		final int id = v.getId();
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isAll, click and retryUploadAfterLogin are cleared on every click, so a value left
				// by an earlier click or reply cannot leak into this action.
				isAll = false;
				click = 0;
				retryUploadAfterLogin = false;
				switch (id) {
				// The fast-op row sets op to ALL and also sets click. If that action has to log in
				// first, afterLogin opens the fast screen instead of going through
				// dealAfterOnclick.
				case R.id.itm_fastop:
					op = ALL;
					isAll = true;
					if (isBackup) {
						StatHelper.addStat("1-1", GeneralView.this);
						click = FASTBACK;
					} else {
						StatHelper.addStat("1-2", GeneralView.this);
						click = FASTRECOVER;
					}
					break;
				case R.id.itm_sms:
					op = SMS;
					if (isBackup) {
						StatHelper.addStat("1-3", GeneralView.this);
					} else {
						StatHelper.addStat("1-4", GeneralView.this);
					}
					break;
				case R.id.itm_contact:
					op = CONTACT;
					if (isBackup) {
						StatHelper.addStat("1-5", GeneralView.this);
					} else {
						StatHelper.addStat("1-6", GeneralView.this);
					}
					break;
				case R.id.itm_calls:
					op = CALLRECORED;
					if (isBackup) {
						StatHelper.addStat("1-7", GeneralView.this);
					} else {
						StatHelper.addStat("1-8", GeneralView.this);
					}
					break;
				case R.id.itm_bookmark:
					op = BOOKMARK;
					if (isBackup) {
						StatHelper.addStat("1-11", GeneralView.this);
					} else {
						StatHelper.addStat("1-12", GeneralView.this);
					}
					break;
				case R.id.itm_calendar:
					op = CALENDER;
					if (isBackup) {
						StatHelper.addStat("1-9", GeneralView.this);
					} else {
						StatHelper.addStat("1-10", GeneralView.this);
					}
					break;
				}
				// Posting the showDialog call lets the click handler return before the dialog is
				// built. onCreateDialog then reads the op value set just above.
				if (isBackup) {
					backupHandler.post(new Runnable() {
						@Override
						public void run() {
							showDialog(BACKUPDIALOG);
						}
					});

				} else {
					backupHandler.post(new Runnable() {
						@Override
						public void run() {
							showDialog(RECOVERDIALOG);
						}
					});
				}
			}
		};
	}

	/**
	 * Bottom buttons go straight to the fast screens when the user is logged in. Otherwise they
	 * store click and start login with request code 111, and afterLogin completes the action.
	 */
	@Override
	public void onClick(View v) {
		click = 0;
		switch (v.getId()) {

		case R.id.btn_down:
			StatHelper.addStat("1-2", this);
			if (!((YYApplication) getApplication()).getUser_2().isLogin()) {
				click = FASTRECOVER;
				Intent intent = new Intent(this, User_Login.class);
				startActivityForResult(intent, 111);
			} else {
				startView(new Intent(this, GeneralView_fast_recover.class));
			}
			break;
		case R.id.btn_up:
			StatHelper.addStat("1-1", this);
			if (!((YYApplication) getApplication()).getUser_2().isLogin()) {
				click = FASTBACK;
				Intent intent = new Intent(this, User_Login.class);
				startActivityForResult(intent, 111);
			} else {
				startView(new Intent(this, GeneralView_fast_Backup.class));
			}
			break;
		// While the network could be enabled, the login button opens the network explanation
		// dialog instead of the login screen.
		case R.id.msg_login:
			if(!YyPlatform.hasNet(this) && YyPlatform.can2Net()){
				showDialog(TONETDIALOG);
			}else{
			onMsg_loginClick();
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Built on the parent activity's context. dialogdismiss makes each dismissal remove the
		// dialog, so the next showDialog calls this method again and rebuilds the texts for the
		// current op and mode.
		Dialog dialog = new Dialog(getParent(), R.style.dialog);

		dialogdismiss(dialog, id);
		switch (id) {
		case BACKUPDIALOG:
			// mDialogId changes only here. The type of the last choice dialog built therefore
			// decides whether later steps run the backup or the restore path.
			mDialogId = id;
			dialog.setContentView(getvbackup_recover_View(id, dialog));
			break;
		case RECOVERDIALOG:
			mDialogId = id;
			dialog.setContentView(getvbackup_recover_View(id, dialog));
			break;
		// The progress view's child views are kept in fields, so the handler callbacks can update
		// them later.
		case PROGRESSDIALOG:
			dialog.setContentView(getprogressview());
			unitil.dialogonkey(dialog);
			break;
		case SUCCESSDIALOG:
			dialog.setContentView(getsuccessView());
			break;
		// The AlertDialog cases replace the dialog object, so the dismiss listener attached above
		// does not apply to them. TARIFFDIALOG removes itself from its buttons instead.
		case ADDIALOG:
			dialog = new AlertDialog.Builder(getParent())
					.setMessage(R.string.adhint)
					.setNegativeButton(R.string.dialog_ok_btn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			break;
		case TARIFFDIALOG:
			LinearLayout linearlayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.tariff, null);
			final CheckBox cb = (CheckBox) linearlayout
					.findViewById(R.id.tariff_cb);
			dialog = new AlertDialog.Builder(getParent())
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Back and search are consumed, so the tariff dialog can only be
							// closed with its two buttons.
							if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
									|| event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					})
					.setTitle(R.string.system_tip)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(R.string.msg_tariff)
					.setView(linearlayout)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(TARIFFDIALOG);
									// The flag is saved only when the box is ticked, so onCreate
									// keeps showing the dialog until the user confirms with the
									// box checked.
									if (cb.isChecked()) {
										SettingHelper.setZifeiTip(true,
												getParent());
									}
								}
							})
					.setNeutralButton(R.string.exitm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(TARIFFDIALOG);
									// The exit button ends the whole process, not just this
									// screen.
									System.exit(0);
								}
							}).create();
			break;

		// Explains network use with a link and a consent checkbox, laid out in the plain Dialog
		// created above.
		case TONETDIALOG:
			View dialogview = inflater.inflate(R.layout.useexplain, null);
			Button ok = (Button) dialogview.findViewById(R.id.dialog_ok);
			Button exit = (Button) dialogview.findViewById(R.id.dialog_exit);
			exit.setText(R.string.dialog_cancle_btn);
			final CheckBox userexplaincheckBox = (CheckBox) dialogview
					.findViewById(R.id.userexplaincheck);

			TextView usTextView = (TextView) dialogview
					.findViewById(R.id.dialog_web);
			usTextView.setText(Html.fromHtml("<u>"
					+ getString(R.string.user_explain_url) + "</u>"));
			usTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri content_uri_browsers = Uri
							.parse("http://www.userportal.example/usrptl.html");
					Intent intent = new Intent(Intent.ACTION_VIEW,
							content_uri_browsers);
					GeneralView.this.startActivity(intent);
				}
			});
			// A final copy so the anonymous listeners below can close this dialog.
			final Dialog dialog1 = dialog;
			exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog1.cancel();
				}
			});
			// Confirming with the box ticked stores the network flag, finishes this screen and
			// starts MainActivity again, so the UI is rebuilt with network features. Without the
			// tick the dialog just closes.
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userexplaincheckBox.isChecked()) {
						SettingHelper.setHasNet(GeneralView.this, true);
						dialog1.cancel();
						finish();
						startActivity(new Intent(GeneralView.this, MainActivity.class));
					}else{
						dialog1.cancel();
					}
				}
			});

			dialog.setContentView(dialogview);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Request code 6 keeps this plain login apart from the 111 logins that resume a pending
	 * action.
	 */
	private void onMsg_loginClick() {
		startActivityForResult(new Intent(this, User_Login.class), 6);
	}

	/**
	 * Runs after a successful login; whether a pending action is resumed depends on click and on
	 * what netCallback stored.
	 */
	@Override
	public void afterLogin() {
		if (click == 0) {// click backup or recover
			// After netCallback saw code 100, retryUploadAfterLogin is set and fname still names the
			// file produced for the backup. The upload is then repeated without reading the data again.
			// In every other case dealAfterOnclick runs again and now finds the user logged in.
			if (mIsNetWork && mDialogId == BACKUPDIALOG && retryUploadAfterLogin) {
				retryUploadAfterLogin = false;
				requestBk(BACKUP_REQUEST_ID, getBKRequestType(), fname);
			} else {
				dealAfterOnclick();
			}
		} else if (click == FASTBACK) {// click fastbackup
			click = 0;
			startView(new Intent(this, GeneralView_fast_Backup.class));
		} else if (click == FASTRECOVER) {// click fastrecover
			click = 0;
			startView(new Intent(this, GeneralView_fast_recover.class));
		}
	}

	/**
	 * Builds the local-or-network choice dialog for the current op and connects its buttons
	 * through setOpListener.
	 */
	private View getvbackup_recover_View(int id, Dialog dialog) {
		View dialogview = inflater.inflate(R.layout.dialog, null);
		// get view
		TextView dialog_title = (TextView) dialogview
				.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialogview
				.findViewById(R.id.dialog_content_bure);
		RadioGroup dialog_radioGroup = (RadioGroup) dialogview
				.findViewById(R.id.dialog_radioGroup);
		RadioButton dialog_radiolocal = (RadioButton) dialogview
				.findViewById(R.id.dialog_radiolocal);
		RadioButton dialog_radionet = (RadioButton) dialogview
				.findViewById(R.id.dialog_radionet);
		final Button dialog_positive = (Button) dialogview
				.findViewById(R.id.dialog_positive);
		Button dialog_negative = (Button) dialogview
				.findViewById(R.id.dialog_negative);
		// Without network the radios are hidden and local is pre-checked, so the positive button
		// always chooses local.
		if (!YyPlatform.hasNet(this)) {
			dialog_radionet.setVisibility(View.INVISIBLE);
			dialog_radiolocal.setChecked(true);
			dialog_radiolocal.setVisibility(View.INVISIBLE);
			dialogview.findViewById(R.id.dialog_content_bure).setVisibility(
					View.GONE);
		} else {
			// The pre-checked radio follows the stored choice: 1 for local and 2 for network, as
			// written by setOpListener. Any other value leaves both radios unchecked.
			switch (SettingHelper.getSelectType(this)) {
			case SettingHelper.SELECT_LOCAL:
				dialog_radiolocal.setChecked(true);
				break;
			case SettingHelper.SELECT_NET:
				dialog_radionet.setChecked(true);
				break;
			}
		}
		// Cancel only removes the dialog. op and mDialogId keep the values set for it.
		dialog_negative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(id);

			}
		});
		// Titles follow op, and op 0 gets the backup-all or revert-all title. The restore branch
		// leaves the radio labels from the layout.
		switch (id) {
		case BACKUPDIALOG:
			dialog_content.setText(R.string.backup_method);
			dialog_radiolocal.setText(getString(R.string.native_backup));
			dialog_radionet.setText(getString(R.string.network_backup));
			if (op == SMS) {
				dialog_title.setText(R.string.sms_backup);
			} else if (op == CONTACT) {
				dialog_title.setText(R.string.contact_backup);
			} else if (op == CALLRECORED) {
				dialog_title.setText(R.string.tel_record_backup);
			} else if (op == CALENDER) {
				dialog_title.setText(R.string.calendar_backup);
			} else if (op == BOOKMARK) {
				dialog_title.setText(R.string.browser_backup);
			} else if (op == ALL) {
				dialog_title.setText(R.string.backup_all);
			}
			break;
		case RECOVERDIALOG:
			dialog_content.setText(R.string.recover_method);
			if (op == SMS) {
				dialog_title.setText(R.string.sms_recover);
			} else if (op == CONTACT) {
				dialog_title.setText(R.string.contact_recover);
			} else if (op == CALLRECORED) {
				dialog_title.setText(R.string.tel_record_recover);
			} else if (op == CALENDER) {
				dialog_title.setText(R.string.calendar_recover);
			} else if (op == BOOKMARK) {
				dialog_title.setText(R.string.browser_recover);
			} else if (op == ALL) {
				dialog_title.setText(R.string.revert_all);
			}
			break;
		}

		// op is passed by value, so the button's statistics use the type that was current when the
		// dialog was built.
		setOpListener(dialog, dialog_radioGroup, dialog_positive, id, op);
		return dialogview;
	}

	/**
	 * Filled when the progress and success dialogs are built, and updated later from
	 * backupHandler. They are null until the matching dialog has been shown once.
	 */
	private TextView dialog_title, dialog_content, dialog_content_progress,
			dialog_content_all, dialog_content_lasttime;

	private YYProgressBar progressBar;
	ProgressBar dialogBar;
	Button dialog_now_negative;

	/**
	 * Inflates the progress layout and stores its views in fields. setDialogTitle runs after the
	 * text views are found because it writes into them.
	 */
	private View getprogressview() {
		View dialogview = inflater.inflate(R.layout.gnneral_dialog_now, null);
		// get view
		dialog_title = (TextView) dialogview.findViewById(R.id.dialog_title);
		dialog_content_progress = (TextView) dialogview
				.findViewById(R.id.dialog_content_progress);
		dialog_content_all = (TextView) dialogview
				.findViewById(R.id.dialog_content_all);
		dialog_content_lasttime = (TextView) dialogview
				.findViewById(R.id.dialog_content_lasttime);
		setDialogTitle();
		progressBar = (YYProgressBar) dialogview.findViewById(R.id.progressbar);
		dialogBar = (ProgressBar) dialogview.findViewById(R.id.dialogBar);
		// A network restore does not know its total at first, so the spinner and the "update" text
		// replace the bar. onProgress switches the bar back once numbers arrive.
		if (mIsNetWork && mDialogId == RECOVERDIALOG) {

			progressBar.setVisibility(View.GONE);
			dialogBar.setVisibility(View.VISIBLE);
			dialog_content_all.setVisibility(View.GONE);
			dialog_content_progress.setText(R.string.updatesms);

		}
		dialog_now_negative = (Button) dialogview
				.findViewById(R.id.dialog_now_negative);
		// Cancel removes the dialog, records a statistic, stops the network request if one exists,
		// and cancels backupHandler so the running operation can stop.
		dialog_now_negative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(PROGRESSDIALOG);
				unitil.addStat(GeneralView.this, op, mDialogId, mIsNetWork);// add stat
				if (mIsNetWork && hop != null) {
					hop.stopRun();
				}
				backupHandler.cancel();
			}
		});
		return dialogview;
	}

	/**
	 * Builds the success dialog. The body text is not set here; callers write it into
	 * dialog_content right after showDialog.
	 */
	private View getsuccessView() {
		View dialogview = inflater.inflate(R.layout.dialog_backup_success,
				null);
		// get view
		TextView dialog_title = (TextView) dialogview
				.findViewById(R.id.dialog_title);
		dialog_content = (TextView) dialogview
				.findViewById(R.id.dialog_content);
		TextView dialog_web = (TextView) dialogview
				.findViewById(R.id.dialog_web);

		ImageView iv = (ImageView) dialogview.findViewById(R.id.gray_line);
		iv.setVisibility(View.VISIBLE);

		// Only a network restore gets the "recover ok" title. A local restore goes to a separate
		// screen, and every other case counts as a backup.
		if (mIsNetWork && mDialogId != BACKUPDIALOG) {
			dialog_title.setText(R.string.recoverok);
		} else {

			dialog_title.setText(R.string.backupok);
		}
		if (mIsNetWork && mDialogId == BACKUPDIALOG) {
			dialog_web.setVisibility(View.VISIBLE);
			dialog_web.setText(getString(R.string.dialogweb));
		} else {
			dialog_web.setVisibility(View.GONE);
		}
		Button dialog_ok = (Button) dialogview.findViewById(R.id.dialog_ok);
		// Network operations are logged when this button is pressed. Single-type local backups are
		// logged in onSucceed through savelog instead.
		dialog_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(SUCCESSDIALOG);
				if (mDialogId == BACKUPDIALOG && mIsNetWork) {
					unitil.addlog(GeneralView.this, logDbService, op,
							mDialogId);
				} else if (mDialogId == RECOVERDIALOG && mIsNetWork) {
					unitil.addlog(GeneralView.this, logDbService, op, mDialogId);
				}
			}
		});
		return dialogview;

	}

	/**
	 * Removing the dialog on dismiss destroys it, so onCreateDialog rebuilds it on the next show.
	 */
	private void dialogdismiss(Dialog dialog, final int id) {
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				removeDialog(id);

			}
		});
	}

	/**
	 * Chooses the progress title and the last-run line from mDialogId, op and mIsNetWork.
	 * selectbackuptime gets 3 for network and 1 for local, and selectrecovertime gets 4. For
	 * example, a network contact backup shows network_backup_contact and calls
	 * selectbackuptime(CONTACT, 3).
	 */
	private void setDialogTitle() {
		String tmp;
		if (mDialogId == BACKUPDIALOG) {
			switch (op) {
			case SMS:
				// A null time gives an empty line instead of a label with no time.
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_backup_sms);
					tmp = logDbService.selectbackuptime(
							SMS, 3);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup) + tmp);
				} else {
					dialog_title.setText(R.string.native_backup_sms);
					tmp = logDbService.selectbackuptime(
							SMS, 1);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup) + tmp);
				}
				break;
			case CONTACT:
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_backup_contact);
					tmp = logDbService.selectbackuptime(
							CONTACT, 3);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup) + tmp);
				} else {
					dialog_title.setText(R.string.native_backup_contact);
					tmp = logDbService.selectbackuptime(
							CONTACT, 1);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup) + tmp);
				}
				break;
			case CALLRECORED:
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_backup_tel_record);
					tmp = logDbService.selectbackuptime(
							CALLRECORED, 3);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup) + tmp);
				} else {
					dialog_title.setText(R.string.native_backup_tel_record);
					tmp = logDbService.selectbackuptime(
							CALLRECORED, 1);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup)  + tmp);
				}
				break;
			case CALENDER:
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_backup_calendar);
					tmp = logDbService.selectbackuptime(
							CALENDER, 3);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup) + tmp);
				} else {
					dialog_title.setText(R.string.native_backup_calendar);
					tmp = logDbService.selectbackuptime(
							CALENDER, 1);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup) + tmp);
				}
				break;
			case BOOKMARK:
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_backup_browser);
					tmp = logDbService.selectbackuptime(
							BOOKMARK, 3);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup) + tmp);
				} else {
					dialog_title.setText(R.string.native_backup_browser);
					tmp = logDbService.selectbackuptime(
							BOOKMARK, 1);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastbackup) + tmp);
				}
				break;
			}
		} else if (mDialogId == RECOVERDIALOG) {
			// Only network restores set a title here. The local restore path never opens this
			// progress dialog, and op 0 keeps the layout's defaults.
			switch (op) {
			case SMS:
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_recover_sms);
					tmp = logDbService.selectrecovertime(
							SMS, 4);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastrecover) + tmp);
				}
				break;
			case CONTACT:
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_recover_contact);
					tmp = logDbService.selectrecovertime(
							CONTACT, 4);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastrecover) + tmp);
				}
				break;
			case CALLRECORED:
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_recover_tel_record);
					tmp = logDbService.selectrecovertime(
							CALLRECORED, 4);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastrecover) + tmp);
				}
				break;
			case CALENDER:
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_recover_calendar);
					tmp = logDbService.selectrecovertime(
							CALENDER, 4);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastrecover) + tmp);
				}
				break;
			case BOOKMARK:
				if (mIsNetWork) {
					dialog_title.setText(R.string.network_recover_browser);
					tmp = logDbService.selectrecovertime(
							BOOKMARK, 4);

					dialog_content_lasttime
							.setText(tmp == null ? "" : getString(R.string.lastrecover) + tmp);
				}
				break;
			}

		}

	}

	private void dealAfterOnclick() {
		// Goes on when network was chosen or the storage check in unitil passes. A local operation
		// with the card unmounted stops here.
		if (mIsNetWork || !onSdUnMounted()) {// when sd unmounted still show when
												// select net
			if (mIsNetWork
					&& !((YYApplication) getApplication()).getUser_2()
							.isLogin()) {
				Intent intent = new Intent(this, User_Login.class);
				startActivityForResult(intent, 111);
			} else {
				// With format type 2, full runs and bookmarks are not processed; only a toast is
				// shown.
				if (SettingHelper.getFormatType(this) == SettingHelper.FORMAT_COOLPAD
						&& op == ALL) {
					Toast.makeText(this, getString(R.string.allcoolpad),
							Toast.LENGTH_LONG).show();
				} else if (SettingHelper.getFormatType(this) == SettingHelper.FORMAT_COOLPAD
						&& op == BOOKMARK) {
					Toast.makeText(this,
							getString(R.string.dealbookmarkcoolpad),
							Toast.LENGTH_LONG).show();
				} else if (mDialogId == BACKUPDIALOG) {
					// Single-type backup. The network variant produces byte data whose onSucceed
					// starts the upload, while the local variant writes a file and onSucceed shows
					// the result.
					if (op != ALL) {
						operate = getOperate();
						backupHandler.reset();
						backupHandler.post(new Runnable() {
							@Override
							public void run() {
								showDialog(PROGRESSDIALOG);
							}
						});
						// The read or write runs off the UI thread. Progress and completion come
						// back through backupHandler.
						new Thread() {
							public void run() {
								if (mIsNetWork) {
									operate.BackUpToByteData();
								} else {
									operate.BackUpToFile();
								}
								super.run();
							}
						}.start();
					} else {
						if (mIsNetWork) {
							startView(new Intent(this,
									GeneralView_fast_Backup.class));
						} else {
							// A full network backup goes to the fast-backup screen. A full local
							// backup resets the folder name, allId and the result text, then
							// starts the chain at op 1.
							currentAllbackUpFile = "all";
							Time t = new Time();
							t.set(System.currentTimeMillis());
							allId = 1;
							currentBackupResult = "";
							currentAllbackUpFile += "/all_"
									+ t.format("%Y%m%d%H%M%S");
							backUpAll();
						}
					}
				} else if (mDialogId == RECOVERDIALOG) {
					// A network restore of a full set goes to the fast-restore screen. A single
					// type downloads through requestIm, and netCallback handles the reply.
					if (mIsNetWork) {
						if (op == ALL) {
							startView(new Intent(this,
									GeneralView_fast_recover.class));

						} else {
							backupHandler.post(new Runnable() {
								@Override
								public void run() {
									showDialog(PROGRESSDIALOG);
								}
							});
							backupHandler.reset();

							new Thread() {
								public void run() {
									requestIm(SYNC_REQUEST_ID, getSyncRequestType());
									super.run();
								}
							}.start();

						}
					} else {
						// A local restore hands over to the file-choosing screen built by unitil
						// for the current op.
						startView(getLocalFileIntent());
					}
				}
			}
		}
	}

	/**
	 * Maps op to the upload request type. op ALL gives null, but only single types reach
	 * requestBk.
	 */
	private REQUEST_TYPE getBKRequestType() {
		REQUEST_TYPE type = null;
		switch (op) {
		case SMS:
			type = REQUEST_TYPE.BAK_SMS;
			break;
		case CONTACT:
			type = REQUEST_TYPE.BAK_CONTACT;
			break;
		case CALLRECORED:
			type = REQUEST_TYPE.BAK_CALLS;
			break;
		case CALENDER:
			type = REQUEST_TYPE.BAK_CALENDAR;
			break;
		case BOOKMARK:
			type = REQUEST_TYPE.BAK_BOOKMARK;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Same mapping for downloads. op ALL gives null, and only single types call requestIm.
	 */
	private REQUEST_TYPE getSyncRequestType() {
		REQUEST_TYPE type = null;
		switch (op) {
		case SMS:
			type = REQUEST_TYPE.SYNC_SMS;
			break;
		case CONTACT:
			type = REQUEST_TYPE.SYNC_CONTACT;
			break;
		case CALLRECORED:
			type = REQUEST_TYPE.SYNC_CALLS;
			break;
		case CALENDER:
			type = REQUEST_TYPE.SYNC_CALENDAR;
			break;
		case BOOKMARK:
			type = REQUEST_TYPE.SYNC_BOOKMARK;
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Wires the positive button. It removes the choice dialog and records a statistic for each
	 * type, direction and mode, then takes the mode from the radio group.
	 */
	private void setOpListener(final Dialog dialog,
			final RadioGroup dialog_radioGroup, final Button dialog_positive,
			final int id, final int op) {
		dialog_positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog(id);
				if (op == SMS && mDialogId == RECOVERDIALOG && mIsNetWork) {
					StatHelper.addStat("1-3-1", GeneralView.this);
				} else if (op == SMS && mDialogId == RECOVERDIALOG && !mIsNetWork) {
					StatHelper.addStat("1-3-2", GeneralView.this);
				} else if (op == CONTACT && mDialogId == RECOVERDIALOG && mIsNetWork) {
					StatHelper.addStat("1-5-1", GeneralView.this);
				} else if (op == CONTACT && mDialogId == RECOVERDIALOG
						&& !mIsNetWork) {
					StatHelper.addStat("1-5-2", GeneralView.this);
				} else if (op == CALLRECORED && mDialogId == RECOVERDIALOG && mIsNetWork) {
					StatHelper.addStat("1-7-1", GeneralView.this);
				} else if (op == CALLRECORED && mDialogId == RECOVERDIALOG
						&& !mIsNetWork) {
					StatHelper.addStat("1-7-2", GeneralView.this);
				} else if (op == CALENDER && mDialogId == RECOVERDIALOG && mIsNetWork) {
					StatHelper.addStat("1-9-1", GeneralView.this);
				} else if (op == CALENDER && mDialogId == RECOVERDIALOG
						&& !mIsNetWork) {
					StatHelper.addStat("1-9-2", GeneralView.this);
				} else if (op == BOOKMARK && mDialogId == RECOVERDIALOG && mIsNetWork) {
					StatHelper.addStat("1-11-1", GeneralView.this);
				} else if (op == BOOKMARK && mDialogId == RECOVERDIALOG
						&& !mIsNetWork) {
					StatHelper.addStat("1-11-2", GeneralView.this);
				}
				if (op == SMS && mDialogId == BACKUPDIALOG && mIsNetWork) {
					StatHelper.addStat("1-4-1", GeneralView.this);
				} else if (op == SMS && mDialogId == BACKUPDIALOG && !mIsNetWork) {
					StatHelper.addStat("1-4-2", GeneralView.this);
				} else if (op == CONTACT && mDialogId == BACKUPDIALOG && mIsNetWork) {
					StatHelper.addStat("1-6-1", GeneralView.this);
				} else if (op == CONTACT && mDialogId == BACKUPDIALOG
						&& !mIsNetWork) {
					StatHelper.addStat("1-6-2", GeneralView.this);
				} else if (op == CALLRECORED && mDialogId == BACKUPDIALOG && mIsNetWork) {
					StatHelper.addStat("1-8-1", GeneralView.this);
				} else if (op == CALLRECORED && mDialogId == BACKUPDIALOG
						&& !mIsNetWork) {
					StatHelper.addStat("1-8-2", GeneralView.this);
				} else if (op == CALENDER && mDialogId == BACKUPDIALOG && mIsNetWork) {
					StatHelper.addStat("1-10-1", GeneralView.this);
				} else if (op == CALENDER && mDialogId == BACKUPDIALOG
						&& !mIsNetWork) {
					StatHelper.addStat("1-10-2", GeneralView.this);
				} else if (op == BOOKMARK && mDialogId == BACKUPDIALOG && mIsNetWork) {
					StatHelper.addStat("1-12-1", GeneralView.this);
				} else if (op == BOOKMARK && mDialogId == BACKUPDIALOG
						&& !mIsNetWork) {
					StatHelper.addStat("1-12-2", GeneralView.this);
				}
				// The radio choice becomes the global mode and is also saved (2 for network, 1 for
				// local), so getvbackup_recover_View pre-checks it next time.
				mIsNetWork = dialog_radioGroup.getCheckedRadioButtonId() == R.id.dialog_radionet;
				if (mIsNetWork) {
					SettingHelper.setSelectType(GeneralView.this, SettingHelper.SELECT_NET);
				} else {
					SettingHelper.setSelectType(GeneralView.this, SettingHelper.SELECT_LOCAL);
				}
				dealAfterOnclick();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only upload requests update the stored byte progress. Download progress is not kept.
	 */
	public void netFileProg(int requestId, int total_size, int dealt_size) {
		if (requestId == BACKUP_REQUEST_ID) {
			Log.i("yy", "net state : " + total_size + "  dealt_size : "
					+ dealt_size);
			total = total_size;
			dealt = dealt_size;
		}
	}

	/**
	 * Stores the server-side count for the current type in the user object, which initlocal then
	 * shows. op ALL matches no case and changes nothing.
	 */
	void recorddatacount(int count) {
		YYUser user = ((YYApplication) getApplication()).getUser_2();
		switch (op) {
		case BOOKMARK:
			user.setCollect(count);
			break;
		case CALENDER:
			user.setCallendar(count);
			break;
		case CALLRECORED:
			user.setCall(count);
			break;
		case CONTACT:
			user.setContact(count);
			break;
		case SMS:
			user.setSms(count);
			break;
		}
	}

	/**
	 * total and dealt hold the last upload progress. hop and thd are the most recent request and
	 * its thread, and the progress dialog's cancel stops hop.
	 */
	private int total, dealt;
	private HttpOp hop;
	private Thread thd;

	/**
	 * Handles every HttpOp reply. The state field decides whether the connection worked and
	 * Return-Code decides the server result. UI changes here are posted through backupHandler
	 * rather than made directly.
	 */
	public void netCallback(int requestId, Bundle ret_data) {
		int state = ret_data.getInt("state");
		String returnCode = ret_data.getString("Return-Code");
		// A missing code becomes "-1". That value is not in returnCodeShow's table, so it shows
		// the generic failure message.
		if (returnCode == null) {
			returnCode = "-1";
		}
		Log.i("yy", "state : " + ret_data.getInt("state"));
		Log.i("yy", "returnCode----" + returnCode);
		if (returnCode.equals("100")) {
			// session expired: log in again, then the backup upload is retried
			retryUploadAfterLogin = true;
			backupHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(GeneralView.this,
							User_Login.class);
					startActivityForResult(intent, 111);
				}
			});
		}else
		if (mDialogId == BACKUPDIALOG) {// deal backup
			// On the backup branch the progress dialog closes first, whatever the outcome.
			backupHandler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(PROGRESSDIALOG);
				}
			});
			if (state == HttpCallbackBase.ST_OK) {
				int dataCount;
				// A missing or empty Data-Count counts as 0. A non-numeric value would throw
				// NumberFormatException from Integer.valueOf.
				if (ret_data.getString("Data-Count") == null
						|| ret_data.getString("Data-Count").equals("")) {
					dataCount = 0;
				} else {
					dataCount = Integer.valueOf(ret_data
							.getString("Data-Count"));
				}
				Log.i("yy", "dataCount----" + dataCount);
				recorddatacount(dataCount);
				backupHandler.post(new Runnable() {
					@Override
					public void run() {
						initlocal();
					}
				});
				// On success the dialog shows mBackCount, which onSucceed set from the local
				// result before the upload, not the server's Data-Count.
				if (returnCode.equals("0")) {
					backupHandler.post(new Runnable() {
						@Override
						public void run() {
							backupHandler.post(new Runnable() {
								@Override
								public void run() {
									showDialog(SUCCESSDIALOG);
									dialog_content.setText(String.format(
											getOpString()
													+ getString(R.string.backupcount),
											mBackCount));
								}
							});
						}
					});

				} else {
					returnCodeShow(returnCode);
				}
			} else {
				// A state other than 1 means the transfer itself failed, and the state picks the
				// message.
				connectionFailShow(state);
			}
		}
		// RECOVER
		else {
			// On restore the server count is recorded first. Then the returned bytes are imported
			// by a new BaseOperate on a worker thread, and backupHandler.onSucceed finishes the
			// flow.
			if (state == HttpCallbackBase.ST_OK) {
				int dataCount;
				if (ret_data.getString("Data-Count") == null
						|| ret_data.getString("Data-Count").equals("")) {
					dataCount = 0;
				} else {
					dataCount = Integer.valueOf(ret_data
							.getString("Data-Count"));
				}
				Log.i("yy", "dataCount----" + dataCount);
				recorddatacount(dataCount);

				operate = getOperate();
				final byte[] js = ret_data.getByteArray("data");
				Log.i("yy", "json----"
						+ ret_data.getString("Return-Code")
						+ " -- "
						+ (js == null ? "null" : new String(js)));
				// The import runs on a new thread. The post only decides when that thread is
				// started.
				if (js != null) {
					backupHandler.post(new Runnable() {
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
					// With no data both branches do the same thing: close the progress dialog and
					// show the message for the returned code.
					String rcode = ret_data.getString("Return-Code");
					if (rcode != null && rcode.equals(0)) {
						backupHandler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(PROGRESSDIALOG);
							}
						});
						returnCodeShow(rcode);
					} else {

						backupHandler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(PROGRESSDIALOG);
							}
						});
						returnCodeShow(rcode);
					}
				}
			} else {
				backupHandler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(PROGRESSDIALOG);
					}
				});
				connectionFailShow(state);
			}
		}

	}

	/**
	 * Maps a failed transfer state to a toast. States 2 to 6 have their own messages and any other
	 * value uses the connection-failed text; for example state 3 shows st_timeout.
	 */
	private void connectionFailShow(int state) {
		int message_id;
		switch (state) {
		case HttpCallbackBase.ST_FAILED:
			message_id = R.string.http_conn_failed;
			break;
		case HttpCallbackBase.ST_TIMEOUT:
			message_id = R.string.st_timeout;
			break;
		case HttpCallbackBase.ST_STOP:
			message_id = R.string.st_stop;
			break;
		case HttpCallbackBase.ST_URI_ERR:
			message_id = R.string.st_uri_err;
			break;
		case HttpCallbackBase.ST_FIL_ERR:
			message_id = R.string.st_fil_err;
			break;
		default:
			message_id = R.string.http_conn_failed;
			break;
		}
		showMessage(message_id);
	}

	/**
	 * Maps a server code to a message. Null or empty becomes 499, which is not in the table, so it
	 * gets getfailed, as does "-1". A non-numeric code would throw NumberFormatException from
	 * parseInt.
	 */
	private void returnCodeShow(String returnCodeStr) {
		int returncode;
		if (returnCodeStr == null || returnCodeStr.equals("")) {
			returncode = 499;
		} else {
			returncode = Integer.parseInt(returnCodeStr);
		}
		int message_id;
		switch (returncode) {
		case 0:
			message_id = R.string.return_code_0;
			break;
		case 1:
			message_id = R.string.return_code_1;
			break;
		case 2:
			message_id = R.string.return_code_2;
			break;
		case 3:
			message_id = R.string.return_code_3;
			break;
		case 100:
			message_id = R.string.return_code_100;
			break;
		case 101:
			message_id = R.string.return_code_101;
			break;
		case 102:
			message_id = R.string.return_code_102;
			break;
		case 110:
			message_id = R.string.return_code_110;
			break;
		case 200:
			message_id = R.string.return_code_200;
			break;
		case 201:
			message_id = R.string.return_code_201;
			break;
		case 300:
			message_id = R.string.return_code_300;
			break;
		case 301:
			message_id = R.string.return_code_301;
			break;
		case 302:
			message_id = R.string.return_code_302;
			break;
		case 400:
			message_id = R.string.return_code_400;
			break;
		case 401:
			message_id = R.string.return_code_401;
			break;
		case 402:
			message_id = R.string.return_code_402;
			break;
		case 403:
			message_id = R.string.return_code_403;
			break;
		case 404:
			message_id = R.string.return_code_404;
			break;
		case 405:
			message_id = R.string.return_code_405;
			break;
		case 406:
			message_id = R.string.return_code_406;
			break;
		case 407:
			message_id = R.string.return_code_407;
			break;
		case 408:
			message_id = R.string.return_code_408;
			break;
		case 409:
			message_id = R.string.return_code_409;
			break;
		case 410:
			message_id = R.string.return_code_410;
			break;
		case 411:
			message_id = R.string.return_code_411;
			break;
		case 412:
			message_id = R.string.return_code_412;
			break;
		case 413:
			message_id = R.string.return_code_413;
			break;
		default:
			message_id = R.string.getfailed;
			break;
		}
		showMessage(message_id);
	}

	/**
	 * Posting lets callers on any thread call this for a toast.
	 */
	private void showMessage(final int message_id) {
		backupHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GeneralView.this, message_id, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Starts a download for the given sync type with the user's session id. The reply goes to
	 * netCallback with this request id.
	 */
	private void requestIm(int requestid, REQUEST_TYPE requestType) {
		hop = new HttpOp();
		// The first argument of Init is OP_POST here and OP_POST_FILE_V1 in requestBk, which marks
		// the two request kinds in HttpOp.
		hop.Init(HttpOp.OP_POST, requestid, this);
		hop.setUri(HttpMng.getUrl(this, requestType));
		hop.setHeader("session-id",
				((YYApplication) getApplication()).getUser_2().getSession());
		thd = new Thread(hop);
		thd.setPriority(Thread.MAX_PRIORITY);
		thd.start();
	}

	/**
	 * fname is the file written by the last network backup, kept so afterLogin can repeat the
	 * upload. unitil is created in onCreate.
	 */
	String fname;
	Unitil unitil;
	/**
	 * Set when a reply has code 100 and cleared by afterLogin when it repeats the upload.
	 */
	Boolean retryUploadAfterLogin = false;
	
	
	/**
	 * Uploads the named file for the given backup type, with Data-Zip set to "0" and the user's
	 * session id. Results arrive in netFileProg and netCallback.
	 */
	private void requestBk(int requestid, REQUEST_TYPE requestType,
			String filename) {
		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST_FILE_V1, requestid, this);
		hop.setUri(HttpMng.getUrl(this, requestType));
		hop.setHeader("Data-Zip", "0");
		hop.setHeader("session-id",
				((YYApplication) getApplication()).getUser_2().getSession());
		hop.setPostData(filename, null);
		thd = new Thread(hop);
		thd.setPriority(Thread.MAX_PRIORITY);
		thd.start();
	}

	/**
	 * Builds the BaseOperate for op 1 to 5, in the standard format when the format setting is 1
	 * and in the other format otherwise. Every path shown calls it with a single type, never with
	 * op ALL.
	 */
	private BaseOperate getOperate() {
		BaseOperate.ENUM_TYPE ep = null;
		BaseOperate.FORMAT_TYPE ft = BaseOperate.FORMAT_TYPE.STANDARD;
		switch (op) {
		case SMS:
			ep = ENUM_TYPE.SMS;
			break;
		case CONTACT:
			ep = ENUM_TYPE.CONTACT;
			break;
		case CALLRECORED:
			ep = ENUM_TYPE.CALLS;
			break;
		case CALENDER:
			ep = ENUM_TYPE.CALENDAR;
			break;
		case BOOKMARK:
			ep = ENUM_TYPE.BOOKMARK;
			break;
		}
		if (SettingHelper.getFormatType(this) == SettingHelper.FORMAT_S) {
			ft = BaseOperate.FORMAT_TYPE.STANDARD;
		} else {
			ft = BaseOperate.FORMAT_TYPE.COOLPAD;
		}
		return BaseOperate.getOperate(ep, ft, this, backupHandler);
	}

	/**
	 * Marks a run as started before handing the restore to the file screen.
	 */
	private Intent getLocalFileIntent() {
		currentOperateIsRun = true;
		return unitil.getLocalFileIntent(this, op);
	}

	String getOpString() {
		return unitil.getOpString(this, op);
	}

	private boolean onSdUnMounted() {
		return unitil.onSdUnMounted(this);
	}

	/**
	 * Receives BaseOperate callbacks and also serves as the posting queue for UI work throughout
	 * this class. reset() is called before each new run, and cancel() is called by the progress
	 * dialog's cancel button.
	 */
	BaseOpHandler backupHandler = new BaseOpHandler() {
		// Four cases, chosen by the mode and then by backup versus restore or full versus single
		// run.
		public void onSucceed(final Bundle b) {
			// In network backup the local stage only prepares data. Its file name and count are
			// kept and the upload starts, and netCallback shows the final result.
			if (mIsNetWork) {
				if (mDialogId == BACKUPDIALOG) {
					b.getByteArray("backupdata");
					fname = b.getString("backfile");
					mBackCount = b.getInt("count");
					requestBk(BACKUP_REQUEST_ID, getBKRequestType(), fname);
				} else {
					// Network restore is finished at this point. The counts refresh, the success
					// dialog shows the imported and deleted totals, and the deletion data is sent.
					removeDialog(PROGRESSDIALOG);
					backupHandler.post(new Runnable() {
						@Override
						public void run() {
							initlocal();
						}
					});
					backupHandler.post(new Runnable() {
						@Override
						public void run() {
							showDialog(SUCCESSDIALOG);
							mRecoverCount = b.getInt("inport_sum");
							mDeleteCount = b.getInt("deleted");
							dialog_content
									.setText(String.format(getOpString()
											+ getString(R.string.recount)
											+ getString(R.string.recount2),
											new Object[] { mRecoverCount,
													mDeleteCount }));
							// recoverCount+deleteCount
							BaseOperate.sendDelData(getApplication());
						}
					});

				}
			} else {

				// In a full local run the bookmark step (op 5) is last. Every earlier type adds
				// its line and starts the next type, and bookmarks show the collected text
				// instead.
				if (isAll) {
					removeDialog(PROGRESSDIALOG);
					if (op != BOOKMARK) {
						// Called directly, not posted, because when isAll is set and op is not
						// bookmarks it only appends to currentBackupResult.
						setDialogText(b.getInt("count"));
						backUpAll();
					} else {
						backupHandler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(SUCCESSDIALOG);
								setDialogText(b.getInt("count"));
							}
						});

					}
				} else {
					// A single-type local backup shows its count and logs the written file.
					removeDialog(PROGRESSDIALOG);
					backupHandler.post(new Runnable() {
						public void run() {
							showDialog(SUCCESSDIALOG);
							setDialogText(b.getInt("count"));
							File file = new File(b.getString("backfile"));
							unitil.savelog(GeneralView.this, logDbService, file);
						}
					});
				}
			}
		};

		// Stopping closes the progress dialog and shows the stop text.
		@Override
		public void onStop() {
			removeDialog(PROGRESSDIALOG);
			unitil.showText(GeneralView.this, getString(R.string.stop));
		}

		// Types 1 and 2 carry counts for the bar, and type 3 switches to a waiting message. For
		// example, with total 50 in a network backup, the bar is replaced by the server-wait
		// spinner once progress reaches 49.
		public void onProgress(int dealt, int total, int type) {
			if (type == BaseOperate.PROGRESS_BACKUPING || type == BaseOperate.PROGRESS_IMPORTING) {
				Log.i("yy", "net cur : " + dealt + "  max : " + total);
				dialog_content_all.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				dialogBar.setVisibility(View.GONE);
				progressBar.setMax(total);
				progressBar.setProgress(dealt);
				dialog_content_progress.setText(dealt + "/" + total);
				// In network backup the last step is the upload, which has no numeric progress, so
				// the spinner replaces the bar.
				if (mIsNetWork && mDialogId == BACKUPDIALOG) {
					if (progressBar.getProgress() == total - 1) {
						dialog_content_progress.setText(R.string.servewait);
						progressBar.setVisibility(View.GONE);
						dialogBar.setVisibility(View.VISIBLE);
					}
				}
				if (mIsNetWork && mDialogId == RECOVERDIALOG) {
					dialog_content_all.setText(getText(R.string.net).toString()
							+ total);

				} else {
					dialog_content_all.setText(getText(R.string.local)
							.toString() + total);

				}
			}
			// Type 3 only changes the texts. The bar keeps its last state.
			if (type == BaseOperate.PROGRESS_UPD_THREAD) {
				dialog_title.setText(R.string.updatesms);
				dialog_content_progress.setText(R.string.wait);
			}
		}

		// Errors close the progress dialog and are reported through unitil.
		@Override
		public void onError(ERROR_TYPE err) {
			removeDialog(PROGRESSDIALOG);
			unitil.dealerror(GeneralView.this, err);
			// In a full local run a failed type is recorded as 0 and the chain continues. One
			// error does not stop the later types, and bookmarks still end the run with the
			// summary.
			if (isAll) {
				if (op != BOOKMARK) {
					setDialogText(0);
					backUpAll();
				} else {
					backupHandler.post(new Runnable() {

						@Override
						public void run() {
							showDialog(SUCCESSDIALOG);
							setDialogText(0);
						}
					});

				}
			}
		};
	};

	/**
	 * Builds the result text for the current type. A single run writes it straight into the
	 * success dialog. A full run appends it to currentBackupResult, with no newline after
	 * bookmarks.
	 */
	private void setDialogText(int sum) {
		switch (op) {
		case SMS:
			if (isAll) {
				currentBackupResult += getString(R.string.sucesssms) + sum
						+ getString(R.string.sucess_ge) + "\n";
			} else {
				dialog_content.setText(getString(R.string.sucesssms) + sum
						+ getString(R.string.sucess_ge));
			}
			break;
		case CONTACT:
			if (isAll) {
				currentBackupResult += getString(R.string.sucesscontact) + sum
						+ getString(R.string.sucess_ge) + "\n";
			} else {
				dialog_content.setText(getString(R.string.sucesscontact) + sum
						+ getString(R.string.sucess_ge));
			}
			break;
		case CALLRECORED:
			if (isAll) {
				currentBackupResult += getString(R.string.sucesscall) + sum
						+ getString(R.string.sucess_ge) + "\n";
			} else {
				dialog_content.setText(getString(R.string.sucesscall) + sum
						+ getString(R.string.sucess_ge));
			}
			break;
		case CALENDER:
			if (isAll) {
				currentBackupResult += getString(R.string.sucesscalendar) + sum
						+ getString(R.string.sucess_ge) + "\n";
			} else {
				dialog_content.setText(getString(R.string.sucesscalendar) + sum
						+ getString(R.string.sucess_ge));
			}
			break;
		case BOOKMARK:
			if (isAll) {
				currentBackupResult += getString(R.string.sucessbookmark) + sum
						+ getString(R.string.sucess_ge);
			} else {
				dialog_content.setText(getString(R.string.sucessbookmark) + sum
						+ getString(R.string.sucess_ge));
			}
			break;
		}
		// Shows the collected text once bookmarks finish, for example one line each for SMS,
		// contacts, calls and calendar, followed by the bookmark count.
		if (op == BOOKMARK && isAll) {
			dialog_content.setText(currentBackupResult);
		}
	}

	// moves on to the next data type of a full local backup
	private void backUpAll() {
		// With allId reset to 1, the first call sets op to 1 and allId to 2. After op 5 the
		// callbacks stop calling this method, which ends the chain.
		op = allId++;
		backUpAllOperate();
	}

	/**
	 * Starts the local backup of the current op with a fresh BaseOperate. Completion goes to
	 * backupHandler, which decides whether to call backUpAll again.
	 */
	private void backUpAllOperate() {
		currentOperateIsRun = true;
		operate = getOperate();
		// The handler is reset before the progress dialog is posted and the thread starts.
		backupHandler.reset();
		backupHandler.post(new Runnable() {
			@Override
			public void run() {
				showDialog(PROGRESSDIALOG);
			}
		});
		new Thread() {
			public void run() {
				operate.BackUpToFile();
				super.run();
			}
		}.start();
	}
}
