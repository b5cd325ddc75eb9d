/*
 * Supplies the rows of a list of backup files that can be restored. Each row shows an icon and a
 * label picked by op, or overridden when GeneralView.isAll is set, plus the file's modified time
 * and a size. A single selection lives in temp: it starts on the row matching fromFile and is set
 * by setSelected, and every bind checks only that row's radio button. checklist
 * is a separate multi-selection toggled by checkFile. timeString reads the static context, so some
 * adapter must have been constructed before it is called.
 */
package com.cyvira.tabs.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvira.tabs.views.GeneralView;
import com.cyvira.utils.Log;
import com.solretra.R;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 恢复列表
 */
public class RecoverListAdapter extends BaseAdapter {

	/**
	 * Positions index straight into this array, and a null array gives a count of zero.
	 */
	File[] fileList;
	/**
	 * Static, so timeString and getView use the activity of the most recently constructed adapter.
	 */
	static Activity context;
	private LayoutInflater inflater;

	// op :0-all 1:sms 2:cf 3 :cl 4:cs
	int op;

	// 选中的文件
	List<File> checklist = new ArrayList<File>();
	
	//原始备份文件
	File fromFile;
	
	/**
	 * Position of the one row whose radio button is checked; -1 means none.
	 */
	private int temp = -1;

	public File[] getFileList() {
		return fileList;
	}

	public void setFileList(File[] fileList) {
		this.fileList = fileList;
	}

	public RecoverListAdapter(Activity context, File[] fileList, int op,
			File fromFile) {
		Log.i("yy", "is a new adapter");
		inflater = LayoutInflater.from(context);
		RecoverListAdapter.context = context;
		this.fileList = fileList;
		this.op = op;
		this.fromFile = fromFile;
		//初始时候选中原备份文件
		for (int i = 0; fromFile != null && i < getCount(); i++) {
			if (fromFile.getAbsolutePath().equals(fileList[i].getAbsolutePath())) {
				temp = i;
			}
		}
	}

	public List<File> getChecklist() {
		return checklist;
	}

	@Override
	public int getCount() {
		return fileList == null ? 0 : fileList.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.general_recover_list_item, null);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.backup_record_item_image);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.backup_record_item_time);
			holder.tv_to = (TextView) convertView
					.findViewById(R.id.backup_record_item_to);
			holder.backup_what_to = (TextView) convertView
					.findViewById(R.id.backup_what_to);
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.backup_record_item_btn);
			holder.radioButton.setChecked(false);
			convertView.setTag(holder);
			// The button is also tagged under its own id, so code that holds only the row view can
			// reach it through getTag with that id.
			convertView.setTag(R.id.backup_record_item_btn,
					holder.radioButton);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		File f = fileList[position];
		f.getName();

		// 设置具体类别的显示信息
		switch (op) {
		case 0:
			holder.iv.setImageResource(R.drawable.sms);
			holder.backup_what_to.setText(R.string.backup_all_to);
			break;

		case 1:
			holder.iv.setImageResource(R.drawable.sms);
			holder.backup_what_to.setText(R.string.backup_sms_to);
			break;
		case 2:
			holder.iv.setImageResource(R.drawable.contact);
			holder.backup_what_to.setText(R.string.backup_contact_to);
			break;

		case 3:
			holder.iv.setImageResource(R.drawable.record);
			holder.backup_what_to.setText(R.string.backup_callrecoreder_to);
			break;
		case 4:
			holder.iv.setImageResource(R.drawable.calender);
			holder.backup_what_to.setText(R.string.backup_calender_to);
			break;
		case 5:
			holder.iv.setImageResource(R.drawable.log);
			holder.backup_what_to.setText(R.string.backup_blower_to);
			break;
		}
		// When this flag is set, it replaces whatever the op switch chose with the "all" icon and
		// label.
		if (GeneralView.isAll) {
			holder.iv.setImageResource(R.drawable.sms);
			holder.backup_what_to.setText(R.string.backup_all_to);
		}

		// 显示文件信息 ---- 时间,大小,类型等
		
		long mytime = f.lastModified();
		String timeStr = timeString(mytime);
		holder.tv_time.setText(timeStr);

		long mylength = 0;
		// In per-type mode a directory's size is the length of the matching archive inside it; for
		// example, op 2 and directory /x give the length of /x/linkman.zip. Op 0, op 5 or a
		// missing archive leave the size at 0.
		if (f.isDirectory() && !GeneralView.isAll) {
			File tmp = null;
			switch (op) {
			case 1:
				tmp = new File(f.getAbsolutePath() + "/sms.zip");
				break;
			case 2:
				tmp = new File(f.getAbsolutePath() + "/linkman.zip");
				break;
			case 3:
				tmp = new File(f.getAbsolutePath() + "/callhistory.zip");
				break;
			case 4:
				tmp = new File(f.getAbsolutePath() + "/calendar.zip");
				break;
			}
			if (tmp != null && tmp.exists())
				mylength = tmp.length();
		} else if (GeneralView.isAll) {
			mylength = getAllFillSize(f);
		} else
			mylength = f.length();
		String mylengthString = context.getString(R.string.sdcard)
				+ formatSize(mylength);
		holder.tv_to.setText(mylengthString);

		// Recycled views keep their old checked state, so the button is cleared before only row
		// temp is checked.
		holder.radioButton.setChecked(false);
		if (position == temp) {
			Log.i("yy", "tmp : " + temp + "  p  " + position +"  yes");
			holder.radioButton.setChecked(true);
		} else {
			Log.i("yy", "tmp : " + temp + "  p  " + position +"  no");
			holder.radioButton.setChecked(false);
		}
		
		return convertView;

	}
	
	/**
	 * Calling this a second time on the same index removes the file again. indexOf and remove use
	 * File.equals, which compares pathnames.
	 */
	public void checkFile(int index) {
		File f = fileList[index];

		if (checklist.indexOf(f) > -1) {
			checklist.remove(f); // 去掉之前已经选中的文件
		} else {
			checklist.add(f);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * notifyDataSetChanged redraws the rows, so the old row loses its check and only row i shows
	 * as checked.
	 */
	public void setSelected(int i)
	{
		temp = i;
		notifyDataSetChanged();
	}

	// 显示信息类
	private class ViewHolder {

		ImageView iv;
		TextView tv_time;
		TextView tv_to;
		TextView backup_what_to;
		RadioButton radioButton;
	}

	
//	显示时间
	public static String timeString(long time){
	
		// The date pattern comes from the R.string.data resource of the static context.
		SimpleDateFormat format1 = new SimpleDateFormat(
				context.getString(R.string.data));
		Date currentTime = new Date(time);

		return format1.format(currentTime);
	}
	
	/**
	 * 格式化大小
	 */
	public static String formatSize(float size) {
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = mb * 1024;

		if (size < kb) {
			return String.format("%d B", (int) size);
		} else if (size < mb) {
			return String.format("%.2f KB", size / kb);
		} else if (size < gb) {
			return String.format("%.2f MB", size / mb);
		} else {
			return String.format("%.2f GB", size / gb);
		}
	}
	
	/**
	 * For each of five backup files, the plain name is tried first and then the same name ending
	 * in "en". Each type adds at most one file, and a type with neither file adds 0.
	 */
	private long getAllFillSize(File f) {
		long allSize = 0;
		File tempFile = new File(f.getAbsolutePath() + "/contact.vcf");

		if (tempFile == null || !tempFile.exists()) {
			tempFile = new File(f.getAbsolutePath() + "/contact.vcfen");
		}
		if (tempFile != null && tempFile.exists()) {
			allSize += tempFile.length();
		}

		tempFile = new File(f.getAbsolutePath() + "/bookmark.bk");
		if (tempFile == null || !tempFile.exists()) {
			tempFile = new File(f.getAbsolutePath() + "/bookmark.bken");
		}
		if (tempFile != null && tempFile.exists()) {
			allSize += tempFile.length();
		}

		tempFile = new File(f.getAbsolutePath() + "/calendar.ics");
		if (tempFile == null || !tempFile.exists()) {
			tempFile = new File(f.getAbsolutePath() + "/calendar.icsen");
		}
		if (tempFile != null && tempFile.exists()) {
			allSize += tempFile.length();
		}

		tempFile = new File(f.getAbsolutePath() + "/call.vcl");
		if (tempFile == null || !tempFile.exists()) {
			tempFile = new File(f.getAbsolutePath() + "/call.vclen");
		}
		if (tempFile != null && tempFile.exists()) {
			allSize += tempFile.length();
		}

		tempFile = new File(f.getAbsolutePath() + "/sms.vmg");
		if (tempFile == null || !tempFile.exists()) {
			tempFile = new File(f.getAbsolutePath() + "/sms.vmgen");
		}
		if (tempFile != null && tempFile.exists()) {
			allSize += tempFile.length();
		}
		return allSize;
	}
}
