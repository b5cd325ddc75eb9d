/*
 * Shows installed apps as rows with icon, name, version, size and an installed or uninstalled
 * label, and tracks ticked entries in checkList. getView binds each row from appList and redraws
 * every tick from checkList, which checkFile toggles on a click while the external select-all box
 * is unchecked. Entries can be removed one at a time or in bulk; removeAppItemList drops the given
 * entries from both appList and checkList before refreshing, so no tick outlives its row.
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

public class AppmanaAdapter extends BaseAdapter {
	private ArrayList<AppInfo> appList;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Ticked entries, compared with indexOf and contains, so lookup and removal depend on AppInfo
	 * equality; getChecklist exposes this live list.
	 */
	private ArrayList<AppInfo> checkList = new ArrayList<AppInfo>();

	private CheckBox mAllCheck;

	public AppmanaAdapter(Activity context, ArrayList<AppInfo> ai, CheckBox mAllCheck) {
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
		
		// The flag chooses between the installed and uninstalled strings and sets a text colour on
		// every bind, since a recycled row would keep its previous colour.
		if(appInfo.ismIsBackUp()){
			holder.is_backUp.setTextColor(0xffa9a9a9);
			holder.is_backUp.setText(context.getString(R.string.alread_install));
		}else{
			holder.is_backUp.setText(context.getString(R.string.alread_uninstall));
			holder.is_backUp.setTextColor(0xffff0000);
		}
		
		holder.iv.setImageDrawable(appInfo.getAppIcon());
		holder.name.setText(appInfo.getAppName());
		holder.size.setText(formatSize((appInfo.getSize().longValue())));
		holder.version.setText(appInfo.getVersionName());

		holder.checkBox.setSelected(false);
		// Rebound each time so a recycled row toggles the position it now shows.
		holder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAllCheck.isChecked()){
					mAllCheck.setChecked(false);
				}
				checkFile(position);
			}
		});
		// Ticks always come from checkList, never from the recycled widget.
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
	
	/**
	 * Removes one entry without refreshing the list; an absent entry leaves checkList unchanged.
	 */
	public void clearCheckedWhenDelete(AppInfo appInfo){
		if (checkList.contains(appInfo)){
			checkList.remove(appInfo);
		}
	}
	
	/**
	 * Called by removeAppItemList after the rows are removed, so ticks for deleted entries do not
	 * linger.
	 */
	private void clearCheckedListWhenDelete(ArrayList<AppInfo> appItems){
		for(AppInfo info : appItems){
			if (checkList.contains(info)){
				checkList.remove(info);
			}
		}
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

	public void clearCheck(AppInfo appInfo) {

		if (appInfo != null) {
			checkList.remove(appInfo);
		}
	}

	public ArrayList<AppInfo> getChecklist() {
		return checkList;
	}

	public void setChecklist(ArrayList<AppInfo> checklist) {
		this.checkList = checklist;
	}

	public ArrayList<AppInfo> getAppList() {
		return appList;
	}

	/**
	 * Only appList changes here; clearCheckedWhenDelete drops the same entry from checkList.
	 */
	public void removeAppItem(AppInfo appItem) {
		appList.remove(appItem);
		notifyDataSetChanged();
	}
	
	/**
	 * Both lists are pruned before notifyDataSetChanged, so the redraw sees matching state; an
	 * empty argument removes nothing but still refreshes.
	 */
	public void removeAppItemList(ArrayList<AppInfo> appItems){
		appList.removeAll(appItems);
		clearCheckedListWhenDelete(appItems);
		notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored and the previous list stays.
	 */
	public void updateListView(ArrayList<AppInfo> app) {
		if (app != null) {
			this.appList = app;
			notifyDataSetChanged();
		}
	}

	/**
	 * 1024-based steps: 2048 is at least KB and below MB, so it prints 2048/1024 as "2.00 KB";
	 * 1073741824 reaches GB and prints "1.00 GB".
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
