/*
 * Binds a list of AppInfo entries to rows showing icon, name, version, formatted size and a
 * backup-state label, and tracks which entries the user has ticked in checkList. Rows are built in
 * getView and recycled through a ViewHolder stored as the view tag. Clicking a row's box calls
 * checkFile, which toggles the entry in checkList and calls notifyDataSetChanged, so getView
 * redraws every box from checkList rather than from the widget's own state. Any single click also
 * unchecks the caller's select-all box, while checkAll and checkNoOne fill or empty checkList in
 * one step.
 */
package com.cyvira.tabs.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvira.tabs.views.AppInfo;
import com.solretra.R;

import java.util.ArrayList;
import java.util.List;

public class AppinfoAdapter extends BaseAdapter {
	private ArrayList<AppInfo> appList;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Ticked entries, tested with indexOf, so membership relies on AppInfo equality; getChecklist
	 * hands out this same list object.
	 */
	private List<AppInfo> checkList = new ArrayList<AppInfo>();

	/**
	 * Select-all box owned by the caller; this adapter only ever unchecks it.
	 */
	private CheckBox mAllCheck;

	public AppinfoAdapter(Activity context, ArrayList<AppInfo> ai, CheckBox mAllCheck) {
		this.appList = ai;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mAllCheck = mAllCheck;
	}

	@Override
	public int getCount() {
		return appList != null ? appList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its child views are cached in a ViewHolder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.manabackup_already_items, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.version = (TextView) convertView.findViewById(R.id.version);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.manacheck);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			holder.is_backUp=(TextView)convertView.findViewById(R.id.is_backup);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo appInfo = appList.get(position);
		
		if(appInfo.ismIsBackUp()){
			holder.is_backUp.setTextColor(0xffa9a9a9);
			holder.is_backUp.setText(context.getString(R.string.alread_backup));
		}else{
			holder.is_backUp.setText(context.getString(R.string.not_backup));
			holder.is_backUp.setTextColor(0xffff0000);
		}
		
		holder.iv.setImageDrawable(appInfo.getAppIcon());
		holder.name.setText(appInfo.getAppName());
		holder.size.setText(formatSize((appInfo.getSize().longValue())));
		holder.version.setText(appInfo.getVersionName());

		holder.checkBox.setSelected(false);
		// The listener is replaced on every bind so a recycled row toggles the position it now
		// shows, not the one it was first built for.
		holder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAllCheck.isChecked()){
					mAllCheck.setChecked(false);
				}
				checkFile(position);
			}
		});
		// The tick is always set from checkList, because a recycled row would otherwise keep the
		// tick of the entry it last showed.
		if (checkList.indexOf(appInfo) > -1)
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		return convertView;
	}

	public void checkFile(int index) {
		if (appList != null) {
			AppInfo appInfo = appList.get(index);
			if (checkList.indexOf(appInfo) > -1) {
				checkList.remove(appInfo);
			} else {
				checkList.add(appInfo);
			}
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		ImageView iv;
		TextView name;
		TextView version;
		TextView size;
		TextView is_backUp;
		CheckBox checkBox;
	}

	public void checkAll() {
		checkList.clear();
		checkList.addAll(appList);
		notifyDataSetChanged();
	}

	public void checkNoOne() {
		checkList.clear();
		notifyDataSetChanged();
	}

	/**
	 * No notifyDataSetChanged here, so visible boxes change only on the next refresh.
	 */
	public void clearCheck(AppInfo appInfo) {

		if (appInfo != null) {
			checkList.remove(appInfo);
		}
	}

	public List<AppInfo> getChecklist() {
		return checkList;
	}

	public void setChecklist(List<AppInfo> checklist) {
		this.checkList = checklist;
	}

	public ArrayList<AppInfo> getAppList() {
		return appList;
	}

	public void updateListView(ArrayList<AppInfo> app) {
		if (app != null) {
			this.appList = app;
			notifyDataSetChanged();
		}
	}

	/**
	 * checkList is left as it is; a removed entry stays ticked until clearCheck or checkNoOne
	 * drops it.
	 */
	public void removeAppItem(int pos) {
		appList.remove(pos);
		notifyDataSetChanged();
	}

	/**
	 * Uses 1024-based steps: 500 gives "500 B", 1536 is at least KB and below MB so it prints
	 * 1536/1024 as "1.50 KB", and 3145728 prints "3.00 MB".
	 */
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

}
