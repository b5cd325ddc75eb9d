package com.cyvira.tabs.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.YYApplication;
import com.cyvira.app.YyPlatform;
import com.cyvira.app.user.YYUser;
import com.cyvira.httpfrmwrk.HttpCallbackBase;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MoreFeedback extends BaseView implements View.OnClickListener,
		InetCallback {
	/**
	 * Ids passed to showDialog and removeDialog; DIALOG_FAILED also carries the success message,
	 * shown when code is 1.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_FAILED = 1;

	/**
	 * Type number sent as "type": 1 position, 2 adjust, 3 function, 4 new, 5 other. It is static,
	 * so its value is shared by every instance of this screen.
	 */
	private static int OP = 1;

	private TextView header;
	private EditText content;
	private EditText phone;
	private EditText email;
	private Button feedback_button;
	private LayoutInflater inflater;
	private int temp = -1;
	private RadioGroup feedback_radioGroup;
	private RadioButton feedback_position;
	private RadioButton feedback_adjust;
	private RadioButton feedback_function;
	private RadioButton feedback_new;
	private RadioButton feedback_other;
	private TextView dialog_failed_title;

	private int state;

	private Thread thd;
	private HttpOp hop;

	private List<NameValuePair> nvp = null;

	/**
	 * Last message code received by mHandler; it picks the text in getfailedview, and the value 1
	 * makes the result button close the screen.
	 */
	private int code;
	private TextView feedback_phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		init();
	}

	/**
	 * Only spaces are stripped before the emptiness test: for example "  " becomes "" and shows
	 * the sentnull toast, while "a b" becomes "ab" and is sent.
	 */
	public void todoclick() {
		if (content.getText().toString() != null
				&& !content.getText().toString().replace(" ", "").equals("")) {
			todooffer();
		} else {
			Toast.makeText(this, R.string.sentnull, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Each radio case unchecks the other four before recording its type, so at most one type stays
	 * checked whatever the layout groups.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_position:
			if (feedback_adjust.isChecked() || feedback_new.isChecked()
					|| feedback_function.isChecked()
					|| feedback_other.isChecked()) {
				feedback_adjust.setChecked(false);
				feedback_new.setChecked(false);
				feedback_function.setChecked(false);
				feedback_other.setChecked(false);
			}
			OP = 1;
			temp = R.id.feedback_position;
			break;
		case R.id.feedback_adjust:
			if (feedback_position.isChecked() || feedback_new.isChecked()
					|| feedback_function.isChecked()
					|| feedback_other.isChecked()) {
				feedback_position.setChecked(false);
				feedback_new.setChecked(false);
				feedback_function.setChecked(false);
				feedback_other.setChecked(false);
			}
			OP = 2;
			temp = R.id.feedback_adjust;
			break;
		case R.id.feedback_new:
			if (feedback_position.isChecked() || feedback_function.isChecked()
					|| feedback_adjust.isChecked() || feedback_other.isChecked()) {
				feedback_position.setChecked(false);
				feedback_function.setChecked(false);
				feedback_adjust.setChecked(false);
				feedback_other.setChecked(false);
			}
			// The numbers follow the server types, not the order of the cases: new is 4 and
			// function is 3.
			OP = 4;
			temp = R.id.feedback_new;
			break;

		case R.id.feedback_function:
			if (feedback_position.isChecked() || feedback_new.isChecked()
					|| feedback_adjust.isChecked() || feedback_other.isChecked()) {
				feedback_position.setChecked(false);
				feedback_new.setChecked(false);
				feedback_adjust.setChecked(false);
				feedback_other.setChecked(false);
			}
			OP = 3;
			temp = R.id.feedback_function;
			break;
		case R.id.feedback_other:
			if (feedback_position.isChecked() || feedback_function.isChecked()
					|| feedback_adjust.isChecked() || feedback_new.isChecked()) {
				feedback_position.setChecked(false);
				feedback_function.setChecked(false);
				feedback_adjust.setChecked(false);
				feedback_new.setChecked(false);
			}
			OP = 5;
			temp = R.id.feedback_other;
			break;
		case R.id.feedback_phone: {
			Intent phoneIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4000000000"));
			startActivity(phoneIntent);
			break;
		}
		default:
			break;
		case R.id.feedback_button:
			todoclick();
			break;

		}

	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		// The dialog uses getParent() as its context, the activity this screen is embedded in.
		Dialog dialog = new Dialog(getParent(), R.style.dialog);

		// Removing the dialog on dismiss makes the next showDialog call onCreateDialog again, so
		// getfailedview reads the current code instead of reusing a cached dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface arg0) {

				removeDialog(id);

			}
		});

		switch (id) {
		case DIALOG_PROGRESS:
			dialog.setContentView(getprogressview());
			// Back and search key events are consumed, so the progress dialog closes only through
			// its cancel button or through mHandler.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
							|| event.getKeyCode() == KeyEvent.KEYCODE_BACK;
				}
			});
			break;
		case DIALOG_FAILED:
			dialog.setContentView(getfailedview());
			break;
		default:
			// Unknown ids fall through to the superclass, and the dialog that got the dismiss
			// listener is dropped.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void afterLogin() {
		todooffer();
	}

	public void netFileProg(int requestId, int total_size, int dealt_size) {

	}

	/**
	 * Only request id 1 is handled. States map to codes as 2 to 2 (connection failed), 3 to 5
	 * (timeout), 4 to 3 (stopped) and 5 to 4 (URI error), matching the strings in getfailedview.
	 */
	public void netCallback(int requestId, Bundle ret_data) {
		switch (requestId) {
		case 1:

			state = ret_data.getInt("state");
			Log.i("yy", "state----" + state);
			switch (state) {
			case HttpCallbackBase.ST_OK:
				String return_code = ret_data.getString("Return-Code");
				Log.i("yy", "return_code----" + return_code);
				// "100" sends the user to User_Login with request code 111 and shows no result
				// dialog; "0" gives code 1 (offer_ok); any other value gives code 13
				// (offer_failed).
				if (return_code.equals("100")) {
					// Posted to mHandler so that the dialog and activity calls run on the
					// handler's thread rather than on the caller's.
					mHandler.post(new Runnable() {
						public void run() {
							removeDialog(DIALOG_PROGRESS);
							Intent intent = new Intent(MoreFeedback.this,
									User_Login.class);
							startActivityForResult(intent, 111);
						}
					});

				} else if (return_code.equals("0")) {
					mHandler.sendEmptyMessage(1);
				} else {

					mHandler.sendEmptyMessage(13);
				}
				break;
			case HttpCallbackBase.ST_FAILED:
				Log.i("yy", "HttpCallbackBase.ST_FAILED----2");
				mHandler.sendEmptyMessage(2);
				break;
			case HttpCallbackBase.ST_TIMEOUT:

				Log.i("yy", "----4");
				mHandler.sendEmptyMessage(5);
				break;

			case HttpCallbackBase.ST_STOP:
				mHandler.sendEmptyMessage(3);
				Log.i("yy", "----2");
				break;
			case HttpCallbackBase.ST_URI_ERR:
				Log.i("yy", "----3");
				mHandler.sendEmptyMessage(4);
				break;
			default:
				break;

			}
			break;

		default:
			break;
		}

	}

	private void init() {
		inflater = LayoutInflater.from(this);
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishCurrentView();
			}
		});
		header = (TextView) findViewById(R.id.header);
		header.setText(R.string.user_advice_feedback);
		content = (EditText) findViewById(R.id.content);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		// Starts on the first type, OP 1, as the layout shows it.
		temp = R.id.feedback_position;
		OP = 1;
		feedback_button = (Button) findViewById(R.id.feedback_button);
		feedback_phone = (TextView) findViewById(R.id.feedback_phone);
		feedback_radioGroup = (RadioGroup) findViewById(R.id.feedback_radioGroup);
		feedback_position = (RadioButton) findViewById(R.id.feedback_position);
		feedback_adjust = (RadioButton) findViewById(R.id.feedback_adjust);
		feedback_function = (RadioButton) findViewById(R.id.feedback_function);
		feedback_new = (RadioButton) findViewById(R.id.feedback_new);
		feedback_other = (RadioButton) findViewById(R.id.feedback_other);

		// Shrinks the five type labels to size 11 whenever YyPlatform.isSamSungAPI() is true.
		if (YyPlatform.isSamSungAPI()) {
			feedback_position.setTextSize(11);
			feedback_adjust.setTextSize(11);
			feedback_function.setTextSize(11);
			feedback_new.setTextSize(11);
			feedback_other.setTextSize(11);
		}

		feedback_button.setOnClickListener(this);
		feedback_position.setOnClickListener(this);
		feedback_adjust.setOnClickListener(this);

		feedback_function.setOnClickListener(this);
		feedback_new.setOnClickListener(this);
		feedback_other.setOnClickListener(this);
		feedback_phone.setOnClickListener(this);
	}

	private View getprogressview() {
		View dialogprogress = inflater.inflate(R.layout.dialogprogress, null);

		Button dialog_negative = (Button) dialogprogress
				.findViewById(R.id.dialog_negative);
		// Cancel stops the running request if one was started and sets isstop, so the result that
		// still arrives shows no dialog.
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

		return dialogprogress;
	}

	private View getfailedview() {
		View dialogview = inflater.inflate(R.layout.dialog_failed, null);
		dialog_failed_title = (TextView) dialogview
				.findViewById(R.id.dialog_failed_title);

		switch (code) {
		case 1:
			dialog_failed_title.setText(R.string.offer_ok);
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
		default:
			break;
		}

		Button dialog_failed = (Button) dialogview
				.findViewById(R.id.dialog_failed);
		dialog_failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog(DIALOG_FAILED);
				// Only the success code closes the screen; after a failure the form keeps its text
				// so the user can send again.
				if (code == 1) {
					finishCurrentView();
				}
			}
		});

		return dialogview;
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity. Any
	 * code stored here then drives the result dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			code = msg.what;
			MoreFeedback.this.removeDialog(DIALOG_PROGRESS);
			if (!isstop) {
				// Showing the result is posted, so it runs after this message finishes and after
				// the progress dialog is gone.
				post(new Runnable() {
					public void run() {
						MoreFeedback.this.showDialog(DIALOG_FAILED);
					}
				});
			}
			// Clearing isstop means a cancel suppresses only one result.
			isstop = false;
			super.handleMessage(msg);
		}

	};
	Boolean isstop = false;

	/**
	 * May run from a click or from afterLogin, so the progress dialog is shown through mHandler.
	 * hop is assigned before the thread starts so the cancel button can stop it.
	 */
	void todooffer() {
		isstop = false;
		mHandler.post(new Runnable() {
			public void run() {
				MoreFeedback.this.showDialog(DIALOG_PROGRESS);
			}
		});

		YYUser user = ((YYApplication) getApplication()).getUser_2();

		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST, 1, this);
		hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.FEEDBACK));

		// 声明POST请求参数
		nvp = new ArrayList<NameValuePair>(1);
		Map<String, String> m = new HashMap<String, String>();
		m.put("session", user.getSession());
		m.put("type", "" + OP);
		// The message is URL-encoded before it goes into the JSON, so a space, for example,
		// arrives as "+".
		String msg = URLEncoder.encode(content.getText().toString());
		m.put("msg", msg);
		m.put("mobile", phone.getText().toString());
		m.put("email", email.getText().toString());
		// Falls back to "1" when the stored device id is null or empty.
		m.put("devid",
				SettingHelper.getDevId(this) != null
						&& !SettingHelper.getDevId(this).equals("") ? SettingHelper
						.getDevId(this) : "1");
		JSONObject jsonObj = new JSONObject(m);
		// the session token is kept out of the log output
		JSONObject logObj = new JSONObject(m);
		logObj.remove("session");
		Log.e("yy", "jsonObj：" + logObj.toString());
		Log.e("yy", "jsonObj：" + logObj.toString());
		// The whole payload travels as a single form field named "command", holding the JSON text
		// that still includes the session.
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));

		hop.setPostNameValuePairs(nvp);
		thd = new Thread(hop);
		// HttpOp is the thread's Runnable; running it at minimum priority keeps the network work
		// off the UI thread.
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();

	}

}
