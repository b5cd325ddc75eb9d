/*
 * Lets the signed-in user bind an email address to the account by posting it to the server and
 * showing the outcome in a dialog. A send tap validates the address, then bindMailbox shows a
 * progress dialog and runs an HttpOp request on a background thread. netCallback turns the reply's
 * state and Return-Code into a small integer and sends it to mHandler. The handler stores it in
 * code, closes the progress dialog and shows DIALOG_FAILED, whose text and button depend on code;
 * a success finishes with RESULT_OK. Return-Code 100 opens User_Login first, and the bind is
 * retried when the login succeeds.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.app.Dialog;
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

import com.cyvira.app.YYApplication;
import com.cyvira.app.user.YYUser;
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

public class User_Bind_Mailbox extends Activity implements View.OnClickListener,
		InetCallback {

	private LayoutInflater inflater;
	private TextView header ;
	private TextView dialog_failed_title;
	private EditText user_bind_mailbox_edit;
	private Button user_bind_mailbox_send;
	private List<NameValuePair> nvp = null;
	private HttpOp hop;
	/**
	 * Outcome code set by mHandler and read when DIALOG_FAILED is built and when its button is
	 * tapped. 1 means success, 2 to 5 come from transport states, and 6, 12 and 18 from server
	 * Return-Codes.
	 */
	private int code;
	private Thread thd;
	
	private final static int DIALOG_PROGRESS=0;
	private final static int DIALOG_FAILED=1;
	private final static int REQUESTID = 2;
	
	/**
	 * Set when the user cancels the progress dialog, so the next handler message only closes the
	 * progress dialog and shows no result. It is cleared after that message and at the start of
	 * each request.
	 */
	Boolean isstop=false;
	/**
	 * Receives the codes that netCallback sends and does the dialog work on the handler's thread.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			code=msg.what;
				removeDialog(DIALOG_PROGRESS);
				if(isstop==false)
				{
				post(new Runnable() {
					
					@Override
					public void run() {
						showDialog(DIALOG_FAILED);
					}
				});
				}
				isstop=false;
			super.handleMessage(msg);
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bind_mailbox);
		YYUser user = ((YYApplication) getApplication()).getUser_2();
		header = (TextView)findViewById(R.id.header);
		header.setText(this.getText(R.string.bind_email));
		user_bind_mailbox_send = (Button) findViewById(R.id.user_bind_mailbox_send);
		user_bind_mailbox_send.setOnClickListener(this);
		user_bind_mailbox_edit = (EditText) findViewById(R.id.user_bind_mailbox_edit);
		// Prefills the field with the email already stored on the user object.
		user_bind_mailbox_edit.setText(user.getEmail());
	}

	@Override
	public void onClick(View v) {
		String regularExpression = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
		switch (v.getId()) {
		case R.id.user_bind_mailbox_send:
			if(user_bind_mailbox_edit.getText().toString().matches(regularExpression)){
				bindMailbox();
			}
			else{
				Toast.makeText(this, R.string.email_not_right, Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	
		dialog = new Dialog(this, R.style.dialog);
		inflater = LayoutInflater.from(this);
		View dialogview ;
			switch (id) {
			case DIALOG_PROGRESS:
				dialogview = inflater.inflate(R.layout.dialogprogress, null);
				Button dialog_negative=(Button) dialogview.findViewById(R.id.dialog_negative);
				// Cancel stops the running HttpOp and sets isstop, so a later message from
				// netCallback does not open the result dialog.
				dialog_negative.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeDialog(DIALOG_PROGRESS);
							if(hop!=null){
									hop.stopRun();
							}
							isstop=true;
					}
				});
				dialog.setContentView(dialogview);
				// Consumes Back and Search, so the progress dialog closes only through its cancel
				// button or a result.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK)
						{
							return true;
						}
						return false;
					}
				});
				// Discarded on dismiss, so the next showDialog builds a fresh dialog.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						removeDialog(DIALOG_PROGRESS);
					}
				});
				break;
			case DIALOG_FAILED:
				dialogview = inflater.inflate(R.layout.dialog_failed, null);
				dialog_failed_title = (TextView) dialogview.findViewById(R.id.dialog_failed_title);
				
				// Maps the code to a message. For example, server Return-Code 409 arrives here as
				// 12 and shows mailexist. Unlisted codes keep the layout's default title.
				switch (code) {
				case 1:
					dialog_failed_title.setText(R.string.bingmailok); 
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
				case 6:
					dialog_failed_title.setText(R.string.userfailed);
					break;
				case 12:
					dialog_failed_title.setText(R.string.mailexist);
					break;
				case 18:
					dialog_failed_title.setText(R.string.servererror);
					break;
				default:
					break;
				}
				final Button dialog_failed=(Button)dialogview.findViewById(R.id.dialog_failed);
				dialog.setContentView(dialogview);
				// Removing on dismiss makes the next DIALOG_FAILED pick up the current code
				// instead of reusing an older message.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						removeDialog(DIALOG_FAILED);
					}
				});
				final Dialog dialog1 = dialog;
				dialog_failed.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog1.dismiss();
						// Only a successful bind closes the screen and reports RESULT_OK to the
						// caller.
						if(code == 1)
						{
							setResult(RESULT_OK);
							finish();
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
			}
		return dialog;
	}

	void bindMailbox() {
		// Reset so that a cancel from an earlier request cannot suppress this request's result.
		isstop=false;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				showDialog(DIALOG_PROGRESS);
			}
		});
		
		hop = new HttpOp();
		// REQUESTID comes back as netCallback's requestId, and this activity receives the
		// callbacks.
		hop.Init(HttpOp.OP_POST, REQUESTID, this);
		hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.BINDMAIL));
		nvp = new ArrayList<NameValuePair>(1);
		Map<String, String> params = new HashMap<String, String>();
		// The body is a single form field, command, holding a JSON object with the keys session
		// and email. The email is the field text exactly as typed.
		params.put("session",((YYApplication)getApplication()).getUser_2().getSession());
		params.put("email",  user_bind_mailbox_edit.getText().toString());
		JSONObject jsonObj = new JSONObject(params);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);
		// The request runs on its own low-priority thread, and its result comes back through
		// netCallback.
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			bindMailbox();
	}
	
	@Override
	public void netCallback(int requestId, Bundle ret_data) {
		switch (requestId) {
		case REQUESTID:
			// State 1 carries a server Return-Code. States 2, 4, 5 and 3 become handler codes 2,
			// 3, 4 and 5, whose messages are set in onCreateDialog.
			int state = ret_data.getInt("state");
			String return_code;
			
			switch (state) {

			case 1:
                return_code = ret_data.getString("Return-Code");
                Log.i("yy", "return_code----" + return_code);
				// Return-Code 100 opens User_Login for result 111 and drops the progress dialog,
				// and onActivityResult then repeats the bind after a successful login.
				if (0 == return_code.compareTo("100")) 
				{
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							Intent intent=new Intent(User_Bind_Mailbox.this,User_Login.class);
							startActivityForResult(intent, 111);
							removeDialog(DIALOG_PROGRESS);
						}
					});
				} 
				else if (0 == return_code.compareTo("0")) 
				{
					// On Return-Code 0, the local user gets the new email and estate 1 before
					// success is reported.
					YYUser user = ((YYApplication)getApplication()).getUser_2();
					user.setEmail(user_bind_mailbox_edit.getText().toString());
					user.setEstate(1);
					mHandler.sendEmptyMessage(1);
				} 
				else if (0 == return_code.compareTo("400"))
				{
					mHandler.sendEmptyMessage(6);
				} 
				else if (0 == return_code.compareTo("409"))
				{
					mHandler.sendEmptyMessage(12);
				} 
				else 
				{
					// Any other Return-Code becomes 18, which is shown as servererror.
					mHandler.sendEmptyMessage(18);
				}
				break;

			case 2:
				Log.i("yy", "----1");
				mHandler.sendEmptyMessage(2);
				break;
			case 4:
				mHandler.sendEmptyMessage(3);
				Log.i("yy", "----2");
				break;
			case 5:
				Log.i("yy", "----3");
				mHandler.sendEmptyMessage(4);
				break;
			case 3:
				Log.i("yy", "----4");
				mHandler.sendEmptyMessage(5);
				break;
			default:
				break;
			}
			break;

		}
	}

	@Override
	public void netFileProg(int requestId, int total_size, int dealt_size) {
		
	}

}
