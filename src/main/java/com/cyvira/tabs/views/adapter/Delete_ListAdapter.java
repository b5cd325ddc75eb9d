/*
 * Lists backup files for deletion, showing a type icon and label picked from each file's
 * extension, its last-modified time and its size, with a tick box per row. The file array comes
 * from SolreTraHelper, which of two listings is chosen by the stored format type, and
 * refreshBackupFile re-reads it after every delete. checkFile toggles File objects in checklist.
 * deleteChecked and deleteAll remove files recursively through deleteFile, then prune empty backup
 * entries with deleteAllSubFile and clear the ticks.
 */
package com.cyvira.tabs.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvira.utils.SettingHelper;
import com.cyvira.utils.SolreTraHelper;
import com.solretra.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Delete_ListAdapter extends BaseAdapter {

	Context context;
	File[] fileList = null;
	/**
	 * Ticked files, matched with indexOf and so by File.equals, which compares pathnames; ticks
	 * therefore still match after fileList is re-read with new File objects.
	 */
	List<File> checklist = new ArrayList<File>();
	private LayoutInflater inflater;

	public Delete_ListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context=context;
		// Loading at construction makes getCount valid before any explicit refresh.
		refreshBackupFile();
	}

	public void refreshBackupFile() {
		// Format type 1 selects getBackupFileList; any other value selects getBackupYLFileList.
		if(SettingHelper.getFormatType(context)==1){
			fileList = SolreTraHelper.getBackupFileList(context);
		}else{
			fileList = SolreTraHelper.getBackupYLFileList(context);
		}
		notifyDataSetChanged();
	}

	public File[] getFileList() {
		return fileList;
	}

	public void setFileList(File[] fileList) {
		this.fileList = fileList;
	}

	public List<File> getChecklist() {
		return checklist;
	}

	public void deleteAll() {
		if (fileList != null) {
			for (File file : fileList) {
				deleteFile(file);
			}
			// Runs after the loop to prune entries it emptied, then refreshBackupFile re-reads the
			// listing; checklist is cleared even when fileList is null.
			deleteAllSubFile();
			refreshBackupFile();
		}
		checklist.clear();
	}

	public void deleteChecked() {
		// Each ticked file is deleted and the listing is re-read once; checklist is then emptied
		// so no tick points at a removed file.
		for (File file : checklist) {
			deleteFile(file);
		}
		refreshBackupFile();
		checklist.clear();
	}

	public void deleteFile(File f) {
		// Children go first because File.delete removes a directory only when it is empty.
		if (f.isDirectory()) {
			for (File file : f.listFiles()) {
				deleteFile(file);
			}
		}
		f.delete();
		// Runs after every delete, including each recursive call, so emptied backup entries are
		// pruned as they appear.
		deleteAllSubFile();
	}

	@Override
	public int getCount() {
		return fileList != null ? fileList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return fileList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.setting_delete_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.delete_backup_record_item_image);
			holder.tv_time = (TextView) convertView.findViewById(R.id.delete_backup_record_item_time);
			holder.tv_to = (TextView) convertView.findViewById(R.id.delete_backup_record_item_to);
			holder.delete_what_backup = (TextView) convertView.findViewById(R.id.delete_what_backup);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.delete_backup_record_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File f = fileList[position];
		String name = f.getName();
		// The extension picks the icon and label; a name with none of these endings sets neither,
		// so the row keeps what it showed before.
		if (name.endsWith(".vmg")) {
			holder.iv.setImageResource(R.drawable.sms);
			holder.delete_what_backup.setText(R.string.backup_sms_to);
		} else if (name.endsWith(".vcf")) {
			holder.iv.setImageResource(R.drawable.contact);
			holder.delete_what_backup.setText(R.string.backup_contact_to);
		} else if (name.endsWith(".vcl")) {
			holder.iv.setImageResource(R.drawable.record);
			holder.delete_what_backup.setText(R.string.backup_callrecoreder_to);
		} else if (name.endsWith(".ics")) {
			holder.iv.setImageResource(R.drawable.calender);
			holder.delete_what_backup.setText(R.string.backup_calender_to);
		} else if (name.endsWith(".bk")) {
			holder.iv.setImageResource(R.drawable.log);
			holder.delete_what_backup.setText(R.string.backup_blower_to);
		}

		long mytime = f.lastModified();
		String timeStr = timeString(mytime);
		holder.tv_time.setText(timeStr);

		long mylength = f.length();
		// The size text is the sdcard string followed by formatSize, so a 4096-byte file shows
		// that prefix plus "4.00 KB".
		String mylengthString = context.getString(R.string.sdcard) + formatSize(mylength);

		holder.tv_to.setText(mylengthString);

		holder.checkBox.setSelected(false);
		holder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkFile(position);
			}
		});
		// Ticks are redrawn from checklist on every bind, because rows are recycled.
		if (checklist.indexOf(f) > -1)
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		return convertView;
	}

	public void checkFile(int index) {
		if (fileList != null) {
			File f = fileList[index];
			if (checklist.indexOf(f) > -1) {
				checklist.remove(f);
			} else {
				checklist.add(f);
			}
			notifyDataSetChanged();
		}
	}

	private String timeString(long time) {
		// The date layout comes from the data string resource; the millisecond time is wrapped in
		// java.sql.Date only so it can be formatted.
		SimpleDateFormat format1 = new SimpleDateFormat(context.getString(R.string.data));
		Date currentTime = new Date(time);

		String datetime = format1.format(currentTime);
		return datetime;
	}

	public static String formatSize(float size) {
		long unit = 1024;
		long KB = unit;
		long MB = unit * unit;
		long GB = unit * unit * unit;
		if (size < KB) {
			return String.format("%d B", (int) size);
		} else if (size < MB) {
			return String.format("%.2f KB", size / KB);
		} else if (size < GB) {
			return String.format("%.2f MB", size / MB);
		}
		return String.format("%.2f GB", size / GB);
	}

	static class ViewHolder {
		ImageView iv;
		TextView tv_time;
		TextView tv_to;
		TextView delete_what_backup;

		CheckBox checkBox;
	}

	// Removes backup entries that have become empty
	public void deleteAllSubFile() {
		File[] f = SolreTraHelper.getAllList(context);
		if(f!=null){
			for (int i = 0; i < f.length; i++) {
				// An entry is deleted only when list() reports no children.
				if (f[i].list().length == 0) {
					f[i].delete();
				}
			}
		}
	}

}
