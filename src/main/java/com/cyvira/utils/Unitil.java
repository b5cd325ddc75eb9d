/*
 * Helpers of the backup screen (GeneralView): toasts, the key lock of its dialogs, the statistic
 * of a cancelled run, operation log rows, the label of a data type, the storage check, the local
 * restore screen for a type and the toast for each error of a run. op is the type: 1 SMS, 2
 * contacts, 3 calls, 4 calendar, 5 bookmarks.
 */
package com.cyvira.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cyvira.app.YyPlatform;
import com.cyvira.db.dao.LogDbService;
import com.cyvira.db.object.OpLog;
import com.cyvira.db.object.StatHelper;
import com.cyvira.pim.BaseOpHandler;
import com.cyvira.tabs.views.GeneralView_local_recover;
import com.solretra.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Unitil {
	/**
	 * Log names by op, the same that LogDbService looks up.
	 */
	private static final String[] LOG_NAMES = { null, "mg", "cf", "cl", "cs", "bk" };
	private static final String[] FILE_EXTENSIONS = { null, FileOperate.EX_STANDARD_SMS,
			FileOperate.EX_STANDARD_CONTACT, FileOperate.EX_STANDARD_CALLS,
			FileOperate.EX_STANDARD_CALENDAR, FileOperate.EX_STANDARD_BOOKMARK };
	private static final int[] OP_LABELS = { 0, R.string.sms, R.string.contact,
			R.string.tel_record, R.string.calender, R.string.browser };

	public void showText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back and search are consumed, so the dialog closes only through its buttons.
	 */
	public void dialogonkey(Dialog dialog) {
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
						|| event.getKeyCode() == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	/**
	 * Records a cancelled run under StatHelper's cancel keys: group 1-(2op+1) for a restore and
	 * 1-(2op+2) for a backup (dialogId 0), ending in 3 for network and 4 for local, so a cancelled
	 * local SMS backup is 1-4-4.
	 */
	public void addStat(Context context, int op, int dialogId, boolean net) {
		if (op < 1 || op > 5)
			return;
		StatHelper.addStat("1-" + (2 * op + (dialogId == 0 ? 2 : 1)) + "-" + (net ? 3 : 4), context);
	}

	/**
	 * Logs a network backup (dialogId 0: status "0", operate "3") or restore (status "1", operate
	 * "4") of the type op, with the fixed flow text the fast screens log.
	 */
	public void addlog(Context context, LogDbService logDbService, int op, int dialogId) {
		if (op < 1 || op > 5)
			return;
		boolean backup = dialogId == 0;
		save(context, logDbService, LOG_NAMES[op], backup ? "0" : "1", backup ? "3" : "4");
	}

	/**
	 * Logs a local backup (status "0", operate "1"); the type comes from the written file's
	 * extension.
	 */
	public void savelog(Context context, LogDbService logDbService, File file) {
		String name = file.getName();
		for (int op = 1; op <= 5; op++) {
			if (name.endsWith(FILE_EXTENSIONS[op])) {
				save(context, logDbService, LOG_NAMES[op], "0", "1");
				return;
			}
		}
	}

	/**
	 * Logs a local restore (status "1", operate "2") of the type op.
	 */
	public void recoverlog(Context context, LogDbService logDbService, int op) {
		save(context, logDbService, LOG_NAMES[op], "1", "2");
	}

	private void save(Context context, LogDbService logDbService, String name, String status, String operate) {
		OpLog lg = new OpLog();
		lg.setName(name);
		lg.setTime(new SimpleDateFormat(context.getString(R.string.data)).format(new Date()));
		lg.setStatus(status);
		lg.setCount(context.getString(R.string.flow) + context.getString(R.string.noknow));
		lg.setOperate(operate);
		logDbService.save(lg);
	}

	/**
	 * The screen that lists the local backup files of the type op and restores the chosen one.
	 */
	public Intent getLocalFileIntent(Context context, int op) {
		return new Intent(context, GeneralView_local_recover.class).putExtra("op", op);
	}

	/**
	 * The name of the type op, put before the count texts; "" for any other op.
	 */
	public String getOpString(Context context, int op) {
		return op >= 1 && op <= 5 ? context.getString(OP_LABELS[op]) : "";
	}

	/**
	 * True, after a toast, when the storage chosen for backups is not mounted.
	 */
	public boolean onSdUnMounted(Context context) {
		String state = SettingHelper.isInnerSDcard(context) ? YyPlatform.getSdcardState()
				: YyPlatform.getexSdcardState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			return false;
		showText(context, context.getString(R.string.sd_unmounted));
		return true;
	}

	public void dealerror(Context context, BaseOpHandler.ERROR_TYPE err) {
		int id;
		switch (err) {
		case FILE_NOT_FOUND:
			id = R.string.FILE_NOT_FOUND;
			break;
		case BACKUPDIR_NOT_EXIST:
			id = R.string.BACKUPDIR_NOT_EXIST;
			break;
		case SDCARD_NOT_FOULD:
			id = R.string.SDCARD_NOT_FOULD;
			break;
		case FILE_WRITE_ERROR:
			id = R.string.FILE_WRITE_ERROR;
			break;
		case PARSE_ERROR:
			id = R.string.PARSE_ERROR;
			break;
		case PWD_ERR:
			id = R.string.PWD_ERR;
			break;
		case HAVE_PWD:
			id = R.string.HAVE_PWD;
			break;
		case NOTHING_TODO:
			id = R.string.NOTHING_TODO;
			break;
		case NOT_HAS_CALENDAR:
			id = R.string.NOT_HAS_CALENDAR;
			break;
		case NO_CALENDAR:
			id = R.string.NO_CALENDAR;
			break;
		default:
			// SDCARD_NO_SPACE: BackUpToFile wants 10 MB free on the card.
			id = R.string.sd10mspace;
			break;
		}
		showText(context, context.getString(id));
	}
}
