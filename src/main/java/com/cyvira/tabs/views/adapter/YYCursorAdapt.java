/*
 * Binds rows of an operation-log cursor, whose columns are read as 0 id, 1 type code, 2 time, 3
 * status, 4 count and 5 operation code. Checkbox states are kept in mIsCheckMap, keyed by cursor
 * position and written by each box's click listener. selectList collects row ids in the order rows
 * are first bound. deleteChecked turns every map key into the id of the row at that position,
 * deletes that id via LogDbService, then clears the map. Because it deletes every key, including
 * false ones, calling deleteCheckedbool first limits deletion to boxes that are still checked.
 */
package com.cyvira.tabs.views.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvira.db.dao.LogDbService;
import com.solretra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class YYCursorAdapt extends CursorAdapter {

	private static final String TAG = "YYCursorAdapt";
	/**
	 * A position missing from the map is shown as unchecked.
	 */
	private HashMap<Integer, Boolean> mIsCheckMap = new HashMap<Integer, Boolean>();// 用来记录checkbox是否被选中
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Each id is added only once, the first time its row is bound.
	 */
	private ArrayList<Integer> selectList = new ArrayList<Integer>();

	public YYCursorAdapt(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View convertview = mInflater.inflate(R.layout.user_operate_log_item,
				parent, false);
		holder.iv = (ImageView) convertview
				.findViewById(R.id.user_operate_log_item_img);
		holder.time = (TextView) convertview
				.findViewById(R.id.user_operate_log_item_time);
		holder.status = (TextView) convertview
				.findViewById(R.id.user_operate_log_item_status);
		holder.flow = (TextView) convertview
				.findViewById(R.id.user_operate_log_item_flow);
		holder.operate = (TextView) convertview
				.findViewById(R.id.user_operate_log_item_operate);
		holder.checkBox = (CheckBox) convertview
				.findViewById(R.id.user_operate_log_item_checkbox);
		convertview.setTag(holder);
		return convertview;
	}

	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		// The box is also tagged under its own id, so callers holding the row can reach it through
		// getTag with that id.
		view.setTag(R.id.user_operate_log_item_checkbox, holder.checkBox);
		int position = cursor.getPosition();

		// Views are reused, so the box state is restored from the map on every bind instead of
		// being left from the previous row.
		if (getmIsCheckMap().containsKey(position)) {
			boolean isChecked = getmIsCheckMap().get(position);
			holder.checkBox.setChecked(isChecked);
		} else {
			holder.checkBox.setChecked(false);
		}

		final int id = cursor.getInt(0);
		if (selectList.indexOf((Integer) id) == -1) {
			selectList.add(id);
		}
		final String name = cursor.getString(1);
		String timeCol = cursor.getString(2);
		String statusCol = cursor.getString(3);
		String countCol = cursor.getString(4);
		String operateCol = cursor.getString(5);
		String operate = context.getString(R.string.operate);
		// An unknown type code leaves whatever image the reused view already had.
		if (name.equals("mg")) {
			holder.iv.setImageResource(R.drawable.sms);
		} else if (name.equals("cf")) {
			holder.iv.setImageResource(R.drawable.contact);
		} else if (name.equals("cl")) {
			holder.iv.setImageResource(R.drawable.record);
		} else if (name.equals("cs")) {
			holder.iv.setImageResource(R.drawable.calender);
		} else if (name.equals("bk")) {
			holder.iv.setImageResource(R.drawable.log);
		}
		// Codes 1 to 4 join two string resources into the label; any other code shows only the
		// plain R.string.operate text.
		if (operateCol.equals("1")) {
			operate = context.getString(R.string.recover_operate) + context.getString(R.string.native_backup);
		} else if (operateCol.equals("2")) {
			operate = context.getString(R.string.recover_operate) + context.getString(R.string.from_native_backup);
		} else if (operateCol.equals("3")) {
			operate = context.getString(R.string.recover_operate) + context.getString(R.string.network_backup);
		} else if (operateCol.equals("4")) {
			operate = context.getString(R.string.recover_operate) +context.getString(R.string.from_network_backup);
		}
		// Only status codes 0 and 1 are replaced with text; any other value is shown as it is.
		if (statusCol.equals("0")) {
			statusCol = context.getString(R.string.backup_ok);
		} else if (statusCol.equals("1")) {
			statusCol = context.getString(R.string.recover_ok);
		}

		holder.time.setText(context.getString(R.string.tim) +timeCol);
		holder.status.setText(statusCol);
		holder.flow.setText(countCol);
		holder.operate.setText(operate);

		// Copied into final locals so the listener records the position and id of this particular
		// binding.
		final int pos = position;
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				recordStatus(id, pos, checkBox);
			}
		});
	}

	/**
	 * Stores the box's state after the click, so unchecking leaves a false entry in the map rather
	 * than removing the key.
	 */
	public void recordStatus(int id, int pos, CheckBox checkBox) {
		boolean isCheck = checkBox.isChecked();
		getmIsCheckMap().put(pos, isCheck);
	}

	public ArrayList<Integer> getSelectList() {
		return selectList;
	}

	public void setSelectList(ArrayList<Integer> selectList) {
		this.selectList = selectList;
	}

	public void setmIsCheckMap(HashMap<Integer, Boolean> mIsCheckMap) {
		this.mIsCheckMap = mIsCheckMap;
	}

	public HashMap<Integer, Boolean> getmIsCheckMap() {
		return mIsCheckMap;
	}

	public Iterator<Integer> getischeck() {
		Set<Integer> checkPositionSet = mIsCheckMap.keySet();
		Iterator<Integer> checkPosition = checkPositionSet.iterator();
		return checkPosition;
	}

	/**
	 * A new LogDbService is created for each key.
	 */
	public void deleteChecked() {
		Set<Integer> checkPositionSet = mIsCheckMap.keySet();
		Iterator<Integer> checkPosition = checkPositionSet.iterator();
		while (checkPosition.hasNext()) {
			int pos = checkPosition.next();
			int _id = (int) getItemId(pos);
			LogDbService logDbService = new LogDbService(context);
			logDbService.delete(_id);
		}
		mIsCheckMap.clear();
	}

	/**
	 * Entries are dropped through the iterator's own remove, which avoids
	 * ConcurrentModificationException while iterating. The result is true when at least one
	 * checked entry remains; any exception is swallowed, and the result then reflects whatever
	 * entries remain.
	 */
	public Boolean deleteCheckedbool() {
		try {
			Iterator<Map.Entry<Integer, Boolean>> iterator = mIsCheckMap.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iterator.next();
				if (!entry.getValue()) {
					iterator.remove();
				}
			}
		} catch (Exception e) {

		}

		return !mIsCheckMap.isEmpty();
	}

	public void removeitem(int key) {
		mIsCheckMap.remove(key);
	}

	public void additem(int key, Boolean value) {
		mIsCheckMap.put(key, value);
	}
	
	/**
	 * Deletes every log row through LogDbService without touching mIsCheckMap or selectList.
	 */
	public void deleteAll(){
		LogDbService logDbService = new LogDbService(context);
		logDbService.deleteAll();
	}

	private static class ViewHolder {
		ImageView iv;
		TextView time;
		TextView status;
		TextView flow;
		TextView operate;
		CheckBox checkBox;
	}
}
