/*
 * Requests a forgotten password for an email address or phone number typed by the user. togetpwd
 * shows a progress dialog, records the mode, and posts a JSON command to the GETPWD URL from a
 * background HttpOp thread. netCallback maps the request state and Return-Code to a small code and
 * sends it through mHandler. The handler stores the code, removes the progress dialog and shows
 * the result dialog, whose text getfailedview picks from that code and the stored mode.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.solretra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class User_forget extends Activity implements View.OnClickListener,
		InetCallback {

	private LayoutInflater inflater;
	private TextView header;
	private Button user_bind_mailbox_send;
	private EditText user_bind_mailbox_edit;
	private TextView dialog_failed_title;
	private HttpOp hop;
	private Thread thd;
	/**
	 * Rebuilt on every request, and holds the single "command" pair.
	 */
	private List<NameValuePair> nvp = null;
	/**
	 * Set from msg.what in mHandler; getfailedview reads it for the message text, and only 1,
	 * which is server return code "0", closes the screen.
	 */
	private int code;
	private static final int PROGRESSDIALOG = 0;
	private static final int RESULTDIALOG = 1;
	ProgressDialog pdialog;
	
	/**
	 * "0" for email and "1" for mobile; togetpwd sets it before the request starts, so it is set
	 * whenever code 1 is shown.
	 */
	String mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget);

		inflater = LayoutInflater.from(this);

		header = (TextView) findViewById(R.id.header);
		header.setText(this.getText(R.string.forget_password));

		user_bind_mailbox_send = (Button) findViewById(R.id.user_bind_mailbox_send);
		user_bind_mailbox_send.setOnClickListener(this);
		
		user_bind_mailbox_edit=(EditText) findViewById(R.id.user_bind_mailbox_edit);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.user_bind_mailbox_send:

			// Only empty input is refused here; any other text goes to togetpwd, which decides
			// email or mobile by the presence of "@".
			if(user_bind_mailbox_edit.getText().length()==0||user_bind_mailbox_edit.getText()==null||user_bind_mailbox_edit.getText().equals("")){
				Toast.makeText(
						User_forget.this,
						getString(R.string.please_input_bind_phone_or_email),
						Toast.LENGTH_LONG).show();
			}else{
				togetpwd();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Bridges netCallback to the dialogs; the result dialog is posted as a separate Runnable, so it
	 * runs after this message has been handled.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			code = msg.what;
			removeDialog(PROGRESSDIALOG);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					showDialog(RESULTDIALOG);
				}
			});
			super.handleMessage(msg);
		}
	};

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this, R.style.dialog);
		// Every dialog removes itself on dismiss, so the next showDialog rebuilds it and
		// getfailedview reads the current code.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				removeDialog(id);
			}
		});
		switch (id) {
		case PROGRESSDIALOG:
			dialog.setContentView(getprogressview());
			// Back and search are swallowed, so only the cancel button closes the progress dialog,
			// and that button also stops the request.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
							|| (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
						return true;
					}
					return false;
				}

			});

			break;
		case RESULTDIALOG:
			dialog.setContentView(getfailedview());
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private View getprogressview() {
		View dialogprogress = inflater.inflate(R.layout.dialogprogress, null);
		Button dialog_negative = (Button) dialogprogress
				.findViewById(R.id.dialog_negative);
		dialog_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the progress dialog and stops the HttpOp if a request has been started.
				removeDialog(PROGRESSDIALOG);
				if (hop != null) {
					hop.stopRun();
				}
			}
		});
		return dialogprogress;
	}

	private View getfailedview() {
		View dialogview = inflater.inflate(R.layout.dialog_failed, null);
		dialog_failed_title = (TextView) dialogview
				.findViewById(R.id.dialog_failed_title);
		// Codes come from netCallback: 1 success, 2 failure or an unrecognised return code, 3
		// stopped, 4 bad URI, 5 timeout, and 14 and 15 from return codes "407" and "408"; other
		// codes keep the layout's title.
		switch (code) {
		case 1:
			
			if(mode.equals("0")){
				dialog_failed_title.setText(R.string.forgeteok);	
			}else{
				dialog_failed_title.setText(R.string.forgetmok);
			}
			
			break;

		case 2:
			dialog_failed_title.setText(R.string.http_conn_failed);
			break;
		case 3:
			dialog_failed_title.setText(R.string.http_stoped);
			break;
		case 4:
			dialog_failed_title.setText(R.string.http_uri_error);
			break;
		case 5:
			dialog_failed_title.setText(R.string.http_timeout);
			break;
		case 13:
			dialog_failed_title.setText(R.string.offer_failed);
			break;
		case 14:
			dialog_failed_title.setText(R.string.nobinge);
			break;
		case 15:
			dialog_failed_title.setText(R.string.nobingm);
			break;
		default:
			break;
		}

		Button dialog_failed = (Button) dialogview
				.findViewById(R.id.dialog_failed);
		dialog_failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(RESULTDIALOG);

				// Only success closes the screen; after an error the user returns to the input
				// field.
				if (code == 1) {
					finish();
				}
			}
		});
		return dialogview;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from a launched activity, such as User_Login with request 111,
		// resends the request with the current text.
		if (resultCode == RESULT_OK)
			togetpwd();
	}

	@Override
	public void netFileProg(int f_id, int total_size, int dealt_size) {

	}

	@Override
	public void netCallback(int cb_id, Bundle ret_data) {
		switch (cb_id) {
		// Only callback id 1 is handled; other ids are ignored.
		case 1:
			int state = ret_data.getInt("state");
			switch (state) {
			case 1: // success
				String return_code = ret_data.getString("Return-Code");
				Log.i("yy", "return_code----" + return_code);
				// "100" shows no result dialog; it opens User_Login for a result, and when the login
				// succeeds onActivityResult sends the request again.
				if (return_code.equals("100")) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(User_forget.this,
									User_Login.class);
							startActivityForResult(intent, 111);
							removeDialog(PROGRESSDIALOG);
						}
					});
				} else if (return_code.equals("0")) {
					
						mHandler.sendEmptyMessage(1);
					
				} else if (return_code.equals("407")) {
					mHandler.sendEmptyMessage(14);
				} else if (return_code.equals("408")) {
					mHandler.sendEmptyMessage(15);
				} else {
					// Any return code not matched above is reported as a connection failure.
					mHandler.sendEmptyMessage(2);
				}

				break;
			case 2: // failed
				Log.i("yy", "ST_FAILED----1");
				mHandler.sendEmptyMessage(2);
				break;
			case 4: // stopped
				mHandler.sendEmptyMessage(3);
				Log.i("yy", "ST_STOP----2");
				break;
			case 5: // bad URL
				Log.i("yy", "----3");
				mHandler.sendEmptyMessage(4);
				break;
			case 3: // timeout
				Log.i("yy", "----4");
				mHandler.sendEmptyMessage(5);
				break;
			default:
				break;
			}
			break;
		}
	}

	void togetpwd() {
		// The progress dialog is shown through the handler, so the showDialog call runs on the
		// handler's thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				showDialog(PROGRESSDIALOG);
			}
		});
		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST, 1, this);
		hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.GETPWD));
		Log.i("yy", "url----is" + HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.GETPWD));
		nvp = new ArrayList<NameValuePair>(1);
		boolean isemail = user_bind_mailbox_edit.getText().toString()
				.contains("@");
		if (isemail) {
			mode="0";
		} else {
			mode="1";
		}
		
		Log.i("yy", "mode----is" +mode);
		Map<String, String> m = new HashMap<String, String>();

		m.put("mode", mode);
		m.put("email", user_bind_mailbox_edit.getText().toString());
		m.put("mobile", user_bind_mailbox_edit.getText().toString());
		JSONObject jsonObj = new JSONObject(m);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);
		// The HttpOp runs on a minimum-priority worker thread and reports back through
		// netCallback.
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}
}
