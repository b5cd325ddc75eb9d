/*
 * Lists local backup files and lets the user delete all of them, or only the checked ones, after a
 * confirmation dialog. Delete_ListAdapter holds the list, and the activity refreshes it on resume
 * and whenever a media mount or removal broadcast arrives. Each toolbar button first checks the
 * adapter, showing a toast when there is nothing to act on, and otherwise calls showDialog with 0
 * for delete-all or 1 for delete-checked. onCreateDialog stores that id in the field id, and the
 * dialog's delete button calls back into onClick, which uses the stored id to choose deleteAll or
 * deleteChecked.
 */
package com.cyvira.tabs.views;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.tabs.views.adapter.Delete_ListAdapter;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;

public class SettingDelete extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView setting_delete_list;
	private LayoutInflater inflater;
	Delete_ListAdapter adapter;
	private Button setting_delete ,setting_delete_all;
	private TextView header,title_log;
	private View view;
	/**
	 * Id of the confirmation dialog last built by onCreateDialog: 0 for delete-all and 1 for
	 * delete-checked. The shared delete-button handler reads it to decide which action was
	 * confirmed.
	 */
	private int id;
	
	
	
    private final BroadcastReceiver sdcardListener  = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("yy", "=======      "+intent.getAction());
			// Any registered media event rebuilds the adapter's file list for the format set, so
			// files on an unmounted or removed card drop out and show again on remount.
			if(null != adapter)
			{
				adapter.refreshBackupFile();
			}
		}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_delete);
		initView() ;
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: URI, so without this data scheme the filter would match
		// none of the actions above.
		intentFilter.addDataScheme("file");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(sdcardListener, intentFilter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

    @Override
    protected void onResume()
    {
    	Log.i("yy","dview onresume");
    	// Rescans the backup files each time the view comes to the front. The adapter already
    	// exists because onCreate ran initView.
    	adapter.refreshBackupFile();
    	super.onResume() ;
    }
	
    private void initView() 
	{
		header = (TextView)findViewById(R.id.header);
		title_log = (TextView)findViewById(R.id.title_log);
		Button back = (Button)findViewById(R.id.back);
		
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finishCurrentView();
			}
		});
		
		header.setText(getText(R.string.native_backup_file_manage));
		// The label depends on the stored format type: 1 selects formart_s, and any other value
		// selects the other format string.
		title_log.setText(String.format(getString(R.string.recent_backup_record), 
				SettingHelper.getFormatType(this) == SettingHelper.FORMAT_S ? 
						getString(R.string.formart_s) : getString(R.string.formart_coolpad)));
		
		setting_delete_list = (ListView)findViewById(R.id.setting_delete_list);
		inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.view, null);
		adapter = new Delete_ListAdapter(this);
		setting_delete_list.setAdapter(adapter);
		setting_delete_list.setOnItemClickListener(this);
		
		setting_delete = (Button)findViewById(R.id.setting_delete);
		setting_delete_all = (Button)findViewById(R.id.setting_delete_all);
		setting_delete.setOnClickListener(this);
		setting_delete_all.setOnClickListener(this);
		
		
	}


	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
			case R.id.setting_delete_all:
				// With nothing to delete, a toast is shown instead of the confirmation dialog.
				if(adapter.getCount()==0)
					{
					Toast.makeText(this, R.string.clearall, Toast.LENGTH_LONG).show();
					break;
					}
				else
					{
					showDialog(0);
						break;
					}
				
			case R.id.setting_delete:
				// Deleting the selection needs at least one checked entry in the adapter's
				// checklist.
				if(adapter.getChecklist().isEmpty())
					{
						Toast.makeText(this, R.string.nochoice, Toast.LENGTH_LONG).show();
						break;
					}
				else
					{
						showDialog(1);
						break;
					}
				
			// Reached only from a confirmation dialog's delete button, which has this activity as
			// its listener. removeDialog closes and discards that dialog before the adapter
			// deletes.
			case R.id.dialog_button_delete:
				if(id==0)
					{
					removeDialog(id);
					adapter.deleteAll();
					break;
					}
				else if(id==1)
					{
						removeDialog(id);
						adapter.deleteChecked();
					}
			default:
				break;
		}

	}					

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) 
    {
            Log.e("onItemClick", "onItemClick   position =  " + position);

            // A position equal to getCount is skipped, so a tap on a row past the adapter's items
            // never reaches checkFile.
            if(position != adapter.getCount()) {
            	adapter.checkFile(position);
            }

    }		
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The dialog is attached to getParent(), the activity hosting this one, and styled with
		// R.style.dialog.
		Dialog dialog = new Dialog(getParent(), R.style.dialog);
		View dialogview = inflater.inflate(R.layout.delete_dialog,null);
		
		
		TextView dialog_title = (TextView) dialogview.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialogview.findViewById(R.id.dialog_content_backup_recover);
		
		Button dialog_button_delete=(Button)dialogview.findViewById(R.id.dialog_button_delete);
		final Button dialog_negative=(Button)dialogview.findViewById(R.id.dialog_negative);  
		dialog.setContentView(dialogview);
		// Stored so that onClick knows which action the shared delete button confirms.
		this.id=id;
		
		final Dialog dialog1=dialog;
		dialog_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		// Removing rather than caching the dialog on dismiss means every showDialog call runs
		// onCreateDialog again, which stores id afresh.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				removeDialog(id);
			}
		});
		
		
		
		switch (id) {
		case 0:
			dialog_title.setText(getString(R.string.delete_backup_all));
			dialog_content.setText(getString(R.string.delete_backup_all_content));
			dialog_button_delete.setText(getString(R.string.delete_all));
			dialog_button_delete.setOnClickListener(this);
			break;
		case 1:
			dialog_title.setText(getString(R.string.delete_backup));
			dialog_content.setText(getString(R.string.delete_backup_content));
			dialog_button_delete.setText(getString(R.string.delete));
			dialog_button_delete.setOnClickListener(this);
			break;

		default:
			// For an unknown id, the framework's default replaces the dialog built above.
			dialog=super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override 
	protected void onDestroy() 
	{ 
		// Matches the registerReceiver call in onCreate.
		this.unregisterReceiver(sdcardListener);
		super.onDestroy(); 
	}	
}
