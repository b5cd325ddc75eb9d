/*
 * Restores one kind of data (op 1 sms, 2 contacts, 3 calls, 4 calendar, 5 bookmarks, as GeneralView
 * numbers them) from a local backup file. GeneralView opens it through Unitil.getLocalFileIntent
 * with the op in the extra "op". The list holds the backup files of that kind, newest first: the
 * single backups under FileOperate.getBackUpPath and the member file of each full backup
 * all/all_<time>/, or, with the Coolpad format set, the Coolpad backup folders that hold the
 * kind's archive. Op 0 (the fast-op row) lists the full backup folders and restores every member
 * in turn. Start asks for the password when PwdOperate finds one in the file, then runs
 * BaseOperate.importFromFile on a worker thread with the progress dialog, and ends with the
 * success dialog and a log entry (operate "2"), or with the error message from Unitil.dealerror.
 */
package com.cyvira.tabs.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.db.dao.LogDbService;
import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.BaseOperate;
import com.cyvira.pim.BaseOperate.ENUM_TYPE;
import com.cyvira.pim.PwdOperate;
import com.cyvira.tabs.views.adapter.RecoverListAdapter;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.SettingHelper;
import com.cyvira.utils.SolreTraHelper;
import com.cyvira.utils.Unitil;
import com.cyvira.widget.YYProgressBar;
import com.solretra.R;
import com.solretra.format.TBLFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeneralView_local_recover extends BaseView implements OnClickListener {

	private static final int ALL = 0;
	private static final int PWDDIALOG = 1;
	private static final int PROGRESSDIALOG = 2;
	private static final int SUCCESSDIALOG = 3;

	// Indexed by op 1..5; the names are the member files FileOperate gives a full backup.
	private static final ENUM_TYPE[] TYPES = { null, ENUM_TYPE.SMS, ENUM_TYPE.CONTACT,
			ENUM_TYPE.CALLS, ENUM_TYPE.CALENDAR, ENUM_TYPE.BOOKMARK };
	private static final String[] NAMES = { null, "sms", "contact", "call", "calendar", "bookmark" };
	private static final String[] ZIPS = { null, TBLFormatter.ZIP_SMS_NAME,
			TBLFormatter.ZIP_CONTACT_NAME, TBLFormatter.ZIP_CALL_LOG_NAME,
			TBLFormatter.ZIP_CALENDAR_NAME, null };
	private static final int[] TITLES = { R.string.revert_all, R.string.native_recover_sms,
			R.string.native_recover_contact, R.string.native_recover_tel_record,
			R.string.native_recover_calendar, R.string.native_recover_browser };
	private static final int[] RESUCESS = { 0, R.string.resucesssms, R.string.resucesscontact,
			R.string.resucesscall, R.string.resucesscalendar, R.string.resucessbookmark };

	private LogDbService logDbService = new LogDbService(this);
	private Unitil unitil;
	private LayoutInflater inflater;
	private RecoverListAdapter adapter;
	private File[] files;
	private int selected = -1;

	// op from the intent; type is the kind being imported (op, or each member in turn for op 0)
	private int op;
	private int type;
	private File chosen;
	private File file;
	private String resultText = "";
	private BaseOperate operate;

	private TextView dialog_title, dialog_content_progress, dialog_content_all,
			dialog_content_lasttime;
	private YYProgressBar progressBar;
	private ProgressBar dialogBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_recover);
		unitil = new Unitil();
		inflater = LayoutInflater.from(this);
		op = getIntent().getIntExtra("op", ALL);

		Button back = (Button) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finishCurrentView();
			}
		});
		((TextView) findViewById(R.id.header)).setText(TITLES[op]);

		files = listBackupFiles();
		((TextView) findViewById(R.id.title_log1))
				.setText(files.length == 0 ? R.string.recover_file_null : R.string.recover_file);
		// The newest file is chosen at first; a row tap moves the radio.
		selected = files.length == 0 ? -1 : 0;
		adapter = new RecoverListAdapter(this, files, op, selected == 0 ? files[0] : null);
		ListView list = (ListView) findViewById(R.id.recover_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selected = position;
				adapter.setSelected(position);
			}
		});
		findViewById(R.id.general_recover_start).setOnClickListener(this);
	}

	private File[] listBackupFiles() {
		List<File> list = new ArrayList<File>();
		if (SettingHelper.getFormatType(this) != SettingHelper.FORMAT_S) {
			File[] dirs = SolreTraHelper.getBackupYLFileList(this);
			for (int i = 0; i < dirs.length; i++) {
				if (new File(dirs[i], ZIPS[op]).exists())
					list.add(dirs[i]);
			}
		} else {
			File[] singles = new File(FileOperate.getBackUpPath(this)).listFiles();
			for (int i = 0; op != ALL && singles != null && i < singles.length; i++) {
				if (singles[i].isFile() && singles[i].getName().endsWith(ext(op)))
					list.add(singles[i]);
			}
			File[] alls = SolreTraHelper.getAllList(this);
			for (int i = 0; alls != null && i < alls.length; i++) {
				if (op == ALL && alls[i].list().length > 0) {
					list.add(alls[i]);
				} else if (op != ALL && new File(alls[i], NAMES[op] + ext(op)).exists()) {
					list.add(new File(alls[i], NAMES[op] + ext(op)));
				}
			}
		}
		Collections.sort(list, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
		return list.toArray(new File[list.size()]);
	}

	/**
	 * The extension FileOperate gives a standard backup file of the kind t.
	 */
	private static String ext(int t) {
		return FileOperate.getFileExName(BaseOperate.FORMAT_TYPE.STANDARD, TYPES[t]);
	}

	@Override
	public void onClick(View v) {
		if (unitil.onSdUnMounted(this)) {
			return;
		}
		if (selected < 0) {
			Toast.makeText(this, R.string.recover_file_null, Toast.LENGTH_SHORT).show();
			return;
		}
		chosen = files[selected];
		resultText = "";
		type = op;
		if (op != ALL) {
			restore(chosen);
		} else if (!nextMember()) {
			Toast.makeText(this, R.string.recover_file_null, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Op 0: moves type to the next kind whose member file the chosen full backup holds and
	 * restores it; false when none is left.
	 */
	private boolean nextMember() {
		while (++type <= 5) {
			File member = new File(chosen, NAMES[type] + ext(type));
			if (member.exists()) {
				restore(member);
				return true;
			}
		}
		return false;
	}

	/**
	 * A standard file with a password (PwdOperate.checkPwd gives 1) asks for it first; a file
	 * that cannot be read goes on to importFromFile, which reports the error.
	 */
	private void restore(File f) {
		file = f;
		if (SettingHelper.getFormatType(this) == SettingHelper.FORMAT_S) {
			int result = 0;
			try {
				FileInputStream fis = new FileInputStream(f);
				result = PwdOperate.checkPwd(null, fis);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == 1) {
				showDialog(PWDDIALOG);
				return;
			}
		}
		importFile(null);
	}

	private void importFile(final String pwd) {
		operate = BaseOperate.getOperate(TYPES[type],
				SettingHelper.getFormatType(this) == SettingHelper.FORMAT_S ? BaseOperate.FORMAT_TYPE.STANDARD
						: BaseOperate.FORMAT_TYPE.COOLPAD, this, recoverHandler);
		recoverHandler.reset();
		showDialog(PROGRESSDIALOG);
		new Thread() {
			public void run() {
				operate.importFromFile(file, pwd);
			}
		}.start();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = new Dialog(getParent(), R.style.dialog);
		View view;
		switch (id) {
		case PWDDIALOG:
			view = inflater.inflate(R.layout.dialog_recover_pwd, null);
			((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.HAVE_PWD);
			final EditText pwdText = (EditText) view.findViewById(R.id.dialog_editText);
			view.findViewById(R.id.dialog_positive).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					removeDialog(PWDDIALOG);
					importFile(pwdText.getText().toString());
				}
			});
			view.findViewById(R.id.dialog_nega).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					removeDialog(PWDDIALOG);
				}
			});
			break;
		case PROGRESSDIALOG:
			view = inflater.inflate(R.layout.gnneral_dialog_now, null);
			dialog_title = (TextView) view.findViewById(R.id.dialog_title);
			dialog_content_progress = (TextView) view.findViewById(R.id.dialog_content_progress);
			dialog_content_all = (TextView) view.findViewById(R.id.dialog_content_all);
			dialog_content_lasttime = (TextView) view.findViewById(R.id.dialog_content_lasttime);
			progressBar = (YYProgressBar) view.findViewById(R.id.progressbar);
			dialogBar = (ProgressBar) view.findViewById(R.id.dialogBar);
			dialog_title.setText(TITLES[type]);
			String tmp = logDbService.selectrecovertime(type, 2);
			dialog_content_lasttime.setText(tmp == null ? "" : getString(R.string.lastrecover) + tmp);
			view.findViewById(R.id.dialog_now_negative).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					removeDialog(PROGRESSDIALOG);
					recoverHandler.cancel();
				}
			});
			unitil.dialogonkey(dialog);
			break;
		case SUCCESSDIALOG:
			view = inflater.inflate(R.layout.dialog_backup_success, null);
			((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.recoverok);
			((TextView) view.findViewById(R.id.dialog_content)).setText(resultText);
			view.findViewById(R.id.dialog_web).setVisibility(View.GONE);
			view.findViewById(R.id.gray_line).setVisibility(View.VISIBLE);
			view.findViewById(R.id.dialog_ok).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					removeDialog(SUCCESSDIALOG);
				}
			});
			break;
		default:
			return super.onCreateDialog(id);
		}
		dialog.setContentView(view);
		// Removed on dismiss, so the next showDialog builds it again for the current kind.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				removeDialog(id);
			}
		});
		return dialog;
	}

	/**
	 * Adds the result line of the finished kind; a single kind shows it at once, op 0 goes on
	 * to the next member and shows all lines after the last one.
	 */
	private void finishType(int sum) {
		resultText += (resultText.length() > 0 ? "\n" : "") + getString(RESUCESS[type]) + sum
				+ getString(R.string.sucess_ge);
		if (op != ALL || !nextMember()) {
			showDialog(SUCCESSDIALOG);
		}
	}

	BaseOpHandler recoverHandler = new BaseOpHandler() {
		@Override
		public void onSucceed(Bundle b) {
			removeDialog(PROGRESSDIALOG);
			unitil.recoverlog(GeneralView_local_recover.this, logDbService, type);
			finishType(b.getInt(BaseOperate.KEY_IMPORT_SUCCEED_IMPS));
		}

		@Override
		public void onStop() {
			removeDialog(PROGRESSDIALOG);
			unitil.showText(GeneralView_local_recover.this, getString(R.string.stop));
		}

		@Override
		public void onProgress(int dealt, int total, int progressType) {
			if (progressType == BaseOperate.PROGRESS_IMPORTING) {
				dialog_content_all.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				dialogBar.setVisibility(View.GONE);
				progressBar.setMax(total);
				progressBar.setProgress(dealt);
				dialog_content_progress.setText(dealt + "/" + total);
				dialog_content_all.setText(getText(R.string.local).toString() + total);
			}
		}

		@Override
		public void onError(ERROR_TYPE err) {
			removeDialog(PROGRESSDIALOG);
			unitil.dealerror(GeneralView_local_recover.this, err);
			// In op 0 a failed kind counts 0 and the next member follows.
			if (op == ALL) {
				finishType(0);
			}
		}
	};
}
