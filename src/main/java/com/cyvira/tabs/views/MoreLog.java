/*
 * Lists operation log entries from LogDbService through a YYCursorAdapt and lets the user delete
 * the checked entries or all of them. Tapping a row toggles its checkbox and records the position
 * in the adapter. The delete buttons open a confirmation dialog whose id is kept in the field id.
 * The dialog's confirm button shares onClick, which uses that id to choose deleteAll or
 * deleteChecked, then queries again and installs a new adapter. The cursor is queried again on
 * every onResume and is closed with the service in onDestroy.
 */
package com.cyvira.tabs.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.db.dao.LogDbService;
import com.cyvira.tabs.views.adapter.YYCursorAdapt;
import com.cyvira.utils.Log;
import com.solretra.R;

/**
 * 备份恢复操作日志
 * 
 */
public class MoreLog extends BaseView implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "MoreLog";
	private TextView header;
	private TextView title_log;
	private Button morelog_delete_all;
	private Button morelog_delete;
	private ListView morelog_list;

	private LayoutInflater inflater;
	private View view;

	private LogDbService logService;
	private YYCursorAdapt adapt;
	/**
	 * Current result of logService.select() shown by adapt; closed in onResume before each new
	 * query and in onDestroy.
	 */
	Cursor cursor;
	/**
	 * Whether deleteCheckedbool found any checked row at the last delete click.
	 */
	Boolean ischeck = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_delete);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the service that produced it.
		cursor.close();
		logService.close();
	}

	private void initView() {
		header = (TextView) findViewById(R.id.header);
		header.setText(getString(R.string.history));

		Button backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishCurrentView();
			}
		});

		title_log = (TextView) findViewById(R.id.title_log);
		title_log.setText(R.string.recent_operate_record);

		morelog_list = (ListView) findViewById(R.id.setting_delete_list);
		inflater = LayoutInflater.from(this);

		view = inflater.inflate(R.layout.view, null);
		morelog_list.setOnItemClickListener(this);

		morelog_delete = (Button) findViewById(R.id.setting_delete);
		morelog_delete_all = (Button) findViewById(R.id.setting_delete_all);
		morelog_delete.setOnClickListener(this);
		morelog_delete_all.setOnClickListener(this);

		// The service stays open for the whole life of the activity and is closed in onDestroy.
		logService = new LogDbService(this);
		cursor = logService.select();
		adapt = new YYCursorAdapt(this, cursor, true);
		morelog_list.setAdapter(adapt);

	}

	/**
	 * Which confirmation dialog was built last: 0 means delete all, 1 means delete checked.
	 * onClick reads it; the parameters named id in onCreateDialog and onItemClick hide this field.
	 */
	private int id;

	@Override
	protected void onStop() {
		super.onStop();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_delete:
			if (id == 0) {
				removeDialog(0);
				// A new adapter is built on a fresh cursor instead of using changeCursor, so the
				// checked positions held by the old adapter are dropped.
				adapt.deleteAll();
				cursor.close();
				cursor = logService.select();
				adapt = new YYCursorAdapt(MoreLog.this, cursor, true);
				morelog_list.setAdapter(adapt);
				adapt.notifyDataSetChanged();
			} else if (id == 1) {
				removeDialog(1);
				adapt.deleteChecked();
				cursor.close();
				cursor = logService.select();
				adapt = new YYCursorAdapt(MoreLog.this, cursor, true);
				morelog_list.setAdapter(adapt);
				adapt.notifyDataSetChanged();
			}
			break;

		case R.id.setting_delete_all:
			// With no entries, a toast is shown instead of the confirmation dialog.
			if (logService.getCount() == 0) {
				Toast.makeText(this, R.string.clearall, Toast.LENGTH_LONG)
						.show();
			} else {
				showDialog(0);
			}
			break;
		case R.id.setting_delete:
			ischeck = adapt.deleteCheckedbool();
			if (ischeck) {
				showDialog(1);
			} else {
				// With nothing checked, the list is rebuilt with a fresh adapter before the
				// nochoice toast is shown.
				cursor.close();
				cursor = logService.select();
				adapt = new YYCursorAdapt(MoreLog.this, cursor, true);
				morelog_list.setAdapter(adapt);
				Toast.makeText(this, R.string.nochoice, Toast.LENGTH_LONG)
						.show();

			}

			break;

		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.e(TAG, "yy" + position);
		// The adapter stores each row's checkbox as a tag under its own id; rows without that tag
		// are ignored.
		CheckBox checkBox = (CheckBox) view.getTag(R.id.user_operate_log_item_checkbox);
		if (checkBox != null) {
			checkBox.toggle();
			// Checking adds the list position to the adapter and unchecking removes it, so the
			// adapter's set follows the visible checkboxes.
			if (checkBox.isChecked()) {
				adapt.additem(position, checkBox.isChecked());
			} else {
				adapt.removeitem(position);
			}

		}

	}

	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = new Dialog(getParent(), R.style.dialog);

		View dialogview = inflater.inflate(R.layout.delete_dialog, null);
		TextView dialog_title = (TextView) dialogview
				.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialogview
				.findViewById(R.id.dialog_content_backup_recover);
		Button dialog_button_delete = (Button) dialogview
				.findViewById(R.id.dialog_button_delete);
		Button dialog_negative = (Button) dialogview
				.findViewById(R.id.dialog_negative);
		dialog.setContentView(dialogview);

		// The field keeps the id of the dialog being built, while the dismiss listener below
		// captures the final parameter.
		this.id = id;
		final Dialog dialog1 = dialog;
		dialog_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface arg0) {
				// Each dialog removes its own id when dismissed, so it is built again the next
				// time it is shown.
				MoreLog.this.removeDialog(id);

			}
		});

		switch (id) {
		case 0:
			dialog_title.setText(getString(R.string.delete_backup_all_op));
			dialog_content.setText(getString(R.string.delete_backup_all_content_op));
			dialog_button_delete.setText(getString(R.string.delete_all_op));
			dialog_button_delete.setOnClickListener(this);

			this.id = 0;
			break;
		case 1:
			dialog_title.setText(getString(R.string.delete_backup_op));
			dialog_content.setText(getString(R.string.delete_backup_content_op));
			dialog_button_delete.setText(getString(R.string.delete_op));
			dialog_button_delete.setOnClickListener(this);

			this.id = 1;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the first cursor from initView is replaced
		// at once; the new query picks up entries written while the screen was hidden.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		cursor = logService.select();
		// The checks are kept by position, which the new rows no longer match.
		adapt.getmIsCheckMap().clear();
		adapt.changeCursor(cursor);
		adapt.notifyDataSetChanged();
		super.onResume();
	}

}
