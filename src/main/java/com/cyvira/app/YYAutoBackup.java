/*
 * Shows a prompt that asks whether to back up now, and replies with broadcasts on
 * "com.solretra.backup". It first clears notification 18, the same id MainActivity cancels.
 * Backing up needs a logged-in user, so User_Login runs under request code 1 when needed.
 */
package com.cyvira.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.tabs.views.User_Login;
import com.solretra.R;

public class YYAutoBackup extends Activity {
	
	Button stop;
	Button backup;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(YYService.NOTIFICATION_ID);
		setContentView(R.layout.notify);
		((TextView)findViewById(R.id.textview)).setText(R.string.isbackup);
		backup = (Button)findViewById(R.id.look);
		stop = (Button)findViewById(R.id.cancle);
		backup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				if(((YYApplication)getApplication()).getUser_2().isLogin())
				{
					toBackup();
				}
				else
				{
					startActivityForResult(new Intent(YYAutoBackup.this,User_Login.class), 1);
				}
			}
		});
		stop.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				// The same action with extra stop=true asks listeners to stop and not start.
				YYAutoBackup.this.sendBroadcast(new Intent("com.solretra.backup").putExtra("stop", true));
				finish();
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login continues with the backup. A failed login shows a toast and finishes,
		// and any other request code also finishes.
		if(requestCode == 1)
		{
			if(resultCode == RESULT_OK)
			{
				toBackup();
			}
			else
			{
				Toast.makeText(this, R.string.loginfailed, Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else
		{
			finish();
		}
	}
	
	void toBackup()
	{
		Toast.makeText(this, R.string.start_backup_btn, Toast.LENGTH_LONG).show();
		// The broadcast carries no extras, which tells it apart from the stop request.
		sendBroadcast(new Intent("com.solretra.backup"));
		finish();
	}
}
