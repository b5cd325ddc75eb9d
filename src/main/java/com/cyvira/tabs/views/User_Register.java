/*
 * Runs the sign-up screen: it checks the phone number and password, asks the user to confirm them
 * in a dialog, then posts them to the server through a background HttpOp. When SettingHelper
 * reports a first run, an activation request with device details is sent first, and its success
 * response stores a device id and then starts the registration request. netCallback turns each
 * server result into an integer code for mHandler, which saves that code in a field, closes the
 * progress dialog, and either opens the success activity or shows a failure dialog whose text
 * onCreateDialog picks from the saved code. A user cancel sets a flag that hides the failure
 * dialog for the stopped request.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.YYApplication;
import com.cyvira.app.YyPlatform;
import com.cyvira.app.user.YYUser;
import com.cyvira.db.object.StatHelper;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;
import com.solretra.util.Base64;
import com.solretra.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Register extends Activity implements View.OnClickListener,
		InetCallback {

	/**
	 * Serves two roles with one value: the request code for the success activity in
	 * onActivityResult, and the HttpOp request id that netCallback matches for the activation
	 * reply.
	 */
	private static final int REQUEST_ACTIVITY = 3;
	private static final int REQUEST_REGISTER = 4;
	/**
	 * Managed dialog ids for showDialog and removeDialog; onCreateDialog switches on them.
	 */
	private static final int DIALOG_PROGRESS = 5;
	private static final int DIALOG_FAILED = 0;
	private static final int DIALOG_AFFIRM = 6;

	/**
	 * Last message code handled by mHandler, stored before its switch so that onCreateDialog can
	 * pick the failure text, e.g. 10 gives haveusername and 17 gives reg_has_phone.
	 */
	private int code;
	private Button user_register_confirm, user_register_return;
	private TextView header, dialog_failed_title;
	private EditText user_register_username, user_register_password;
	private int usernameLength, passwordLength;
	private LayoutInflater inflater;

	/**
	 * Request objects for registration and activation; the progress dialog's cancel button calls
	 * stopRun on whichever of them is non-null.
	 */
	private HttpOp hop, hopactive;
	private Thread thd, thdactive;
	private List<NameValuePair> nvp = null;
	private List<NameValuePair> nvpactive = null;

	/**
	 * Last transport state read from a registration reply; 1 means a response arrived, and 2 to 5
	 * map to failure codes.
	 */
	private int state;

	/**
	 * Set when the user cancels the progress dialog, so the failure that the stopped request
	 * reports shows no dialog; the failure branches reset it afterwards.
	 */
	Boolean isstop = false;

	/**
	 * Code 1 means success and opens the success screen; every other listed code is a failure that
	 * only closes the progress dialog and, unless the user cancelled, shows the failure dialog.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Must be set before showDialog runs, because onCreateDialog reads this field to
			// choose the failure title.
			code = msg.what;
			switch (msg.what) {
			case 1:
				removeDialog(DIALOG_PROGRESS);
				startActivityForResult(new Intent(User_Register.this,
						User_Register_Sucess.class), REQUEST_ACTIVITY);

				break;
			case 2:
				removeDialog(DIALOG_PROGRESS);
				if (!isstop) {
					// showDialog is posted rather than called directly, so it runs in a later
					// handler pass after the progress dialog has been removed.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});

				}
				isstop = false;
				break;
			case 3:
				removeDialog(DIALOG_PROGRESS);
				if (!isstop) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});

				}
				isstop = false;
				break;
			case 4:
				removeDialog(DIALOG_PROGRESS);
				if (!isstop) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});

				}
				isstop = false;
				break;
			case 5:
				removeDialog(DIALOG_PROGRESS);
				if (!isstop) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});

				}
				isstop = false;
				break;
			case 10:
				removeDialog(DIALOG_PROGRESS);
				if (!isstop) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});

				}
				isstop = false;
				break;
			case 11:
				removeDialog(DIALOG_PROGRESS);
				if (!isstop) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});

				}
				isstop = false;
				break;

			// Unlike the other failure branches, this one leaves isstop unchanged.
			case 17:
				removeDialog(DIALOG_PROGRESS);
				if (!isstop) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});

				}
				break;
			}
			super.handleMessage(msg);

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		header = (TextView) findViewById(R.id.header);
		header.setText(getString(R.string.resgister));
		user_register_confirm = (Button) findViewById(R.id.user_register_confirm);
		user_register_confirm.setOnClickListener(this);
		user_register_return = (Button) findViewById(R.id.user_register_return);
		user_register_return.setOnClickListener(this);
		user_register_username = (EditText) findViewById(R.id.user_register_username);
		user_register_password = (EditText) findViewById(R.id.user_register_password);
		TextView hintView = (TextView) findViewById(R.id.ts);
		hintView.setText(Html.fromHtml(getString(R.string.reg_hint)));
		CheckBox user_register_show_password = (CheckBox) findViewById(R.id.user_register_show_password);
		CheckBox user_register_agree = (CheckBox) findViewById(R.id.user_register_agree);

		// The button starts enabled, and the agree checkbox listener then enables or disables it
		// whenever that box changes.
		user_register_confirm.setEnabled(true);
		user_register_agree
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						user_register_confirm.setEnabled(isChecked);
					}
				});
		user_register_show_password
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						StatHelper.addStat("2-2-1", User_Register.this);
						if (isChecked) {
							// Switching the input type between visible and hidden password lets
							// the user read what they typed.
							user_register_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
						} else {
							user_register_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
									| InputType.TYPE_CLASS_TEXT);
						}
					}
				});
		
		final TextView usTextView = (TextView) findViewById(R.id.dialog_web);
		usTextView.setText(Html.fromHtml("<u>" + getString(R.string.user_explain_url) + "</u>"));
		usTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri content_uri_browsers = Uri.parse("http://www.cloudsafe.example/usrptl.html");
				Intent intent = new Intent(Intent.ACTION_VIEW, content_uri_browsers);
				startActivity(intent);
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Computed on every click, including the return button, though only the confirm branch
		// uses it.
		passwordLength = user_register_password.getText().toString()
				.length();
		switch (v.getId()) {
		case R.id.user_register_confirm:
			StatHelper.addStat("2-2-3", this);
			// Util.isGoodNumber decides whether the text is an acceptable phone number; if it is
			// not, a toast appears and no password check or dialog follows.
			if (!Util.isGoodNumber(user_register_username.getText().toString())) {
				Toast.makeText(this, getString(R.string.reg_phone_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Passwords shorter than 4 characters are rejected; e.g. "abc" gives length 3 and a
			// toast, while "abcd" opens the confirm dialog.
			if (passwordLength < 4) {
				Toast.makeText(this, getString(R.string.wordshort),
						Toast.LENGTH_SHORT).show();
			} else {
				showDialog(DIALOG_AFFIRM);
			}

			break;
		case R.id.user_register_return:
			StatHelper.addStat("2-2-2", this);
			// RESULT_CANCELED tells the caller that no account was made.
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final int dialogId = id;
		Dialog dialog = new Dialog(this, R.style.dialog);
		inflater = LayoutInflater.from(this);
		switch (id) {
		case DIALOG_FAILED:
			final View dialogview = inflater.inflate(R.layout.dialog_failed,
					null);
			dialog_failed_title = (TextView) dialogview
					.findViewById(R.id.dialog_failed_title);
			// Any code without a case leaves the layout's default title.
			switch (code) {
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
			case 10:
				dialog_failed_title.setText(R.string.haveusername);
				break;
			case 11:
				dialog_failed_title.setText(R.string.login_failed);
				break;
			case 17:
				dialog_failed_title.setText(R.string.reg_has_phone);
				break;
			default:
				break;
			}
			final Button dialog_failed = (Button) dialogview
					.findViewById(R.id.dialog_failed);
			dialog.setContentView(dialogview);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					removeDialog(dialogId);
				}
			});
			final Dialog failedDialog = dialog;
			dialog_failed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					failedDialog.dismiss();
				}
			});
			break;
		case DIALOG_PROGRESS:
			final View dialogprogress = inflater.inflate(
					R.layout.dialogprogress, null);
			final Button dialog_negative = (Button) dialogprogress
					.findViewById(R.id.dialog_negative);
			// Cancelling stops both requests if they exist and sets isstop, so the stopped
			// callback that follows closes quietly instead of showing a failure.
			dialog_negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_PROGRESS);
					if (null != hop) {
						hop.stopRun();
					}
					if (null != hopactive) {
						hopactive.stopRun();
					}
					isstop = true;
				}
			});

			dialog.setContentView(dialogprogress);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning true consumes the search and back keys, so the progress dialog can
					// only be closed through its cancel button or by the handler.
					return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
							|| event.getKeyCode() == KeyEvent.KEYCODE_BACK;
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					removeDialog(dialogId);
				}
			});

			break;
		case DIALOG_AFFIRM:
			final View dialogok = inflater.inflate(R.layout.dialog_reg, null);
			dialog.setContentView(dialogok);
			final TextView phone_t = (TextView) dialogok.findViewById(R.id.phone);
			final TextView pwd_t = (TextView) dialogok.findViewById(R.id.pwd);
			Button btn_ok = (Button) dialogok.findViewById(R.id.dialog_positive);
			Button btn_cl = (Button) dialogok.findViewById(R.id.dialog_negative);
			
			// Shows the trimmed number, grouped by toHiliteTxt, and the trimmed password so the
			// user can check both before sending.
			phone_t.setText(toHiliteTxt(user_register_username.getText().toString().trim()));
			pwd_t.setText(user_register_password.getText().toString().trim());
			btn_cl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_AFFIRM);
				}
			});
			
			btn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_AFFIRM);
					// On a first run the activation request goes first and its callback starts
					// registration; otherwise registration is sent directly using the stored
					// device id.
					if (SettingHelper.isFirst(User_Register.this)) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(DIALOG_PROGRESS);
							}
						});
						todoActivate();
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								showDialog(DIALOG_PROGRESS);
							}
						});
						todoregister();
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

	/**
	 * Splits an 11-character number into groups of 3, 4 and 4 separated by two spaces, e.g.
	 * "13812345678" becomes "138  1234  5678"; null or any other length is returned unchanged.
	 */
	private String toHiliteTxt(String phone) {
		if(phone != null && phone.length() == 11){
			return new StringBuilder(phone.substring(0, 3)).append("  ").append(phone.substring(3, 7)).append("  ").append(phone.substring(7, 11)).toString();
		}
		return phone;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The success activity reports RESULT_OK, and this screen passes the same result back to
		// its caller and closes.
		if (resultCode == RESULT_OK && requestCode == REQUEST_ACTIVITY) {
			setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void netFileProg(int requestId, int total_size, int dealt_size) {

	}

	@Override
	public void netCallback(int requestId, Bundle ret_data) {
		Log.i("yy", "requestId----" + requestId);
		switch (requestId) {
		case REQUEST_REGISTER:
			state = ret_data.getInt("state");
			Log.i("yy", "state----" + state);
			switch (state) {
			case 1:
				String return_code = ret_data.getString("Return-Code");
				Log.i("yy", "return_code----" + return_code);
				// "1" is success; "402", "404" and "410" map to codes 10, 11 and 17, and any other
				// value shows the generic connection failure.
				if (return_code.equals("1")) {
					byte[] js = ret_data.getByteArray("data");
					try {
						// The response body is parsed as a JSON object, and each known key is
						// copied into the application's shared YYUser; numeric states come as
						// strings and go through Integer.parseInt.
						JSONObject json = new JSONObject(new String(js));
						YYUser user = ((YYApplication) this.getApplication())
								.getUser_2();
						Iterator<String> keys = json.keys();

						while (keys.hasNext()) {
							String key = keys.next();
							if (key.equals("user")) {
								user.setUsername(json.getString("user"));
							} else if (key.equals("mobile")) {
								user.setMobile(json.getString("mobile"));
							} else if (key.equals("email")) {
								user.setEmail(json.getString("email"));
							} else if (key.equals("estate")) {
								user.setEstate(Integer.parseInt(json
										.getString("estate")));
							} else if (key.equals("mstate")) {
								user.setMstate(Integer.parseInt(json
										.getString("mstate")));
							} else if (key.equals("server")) {
								user.setServerList(json.getString("server"));
							} else if (key.equals("mobilesend")) {
								user.setServerMobile(json
										.getString("mobilesend"));
							} else if (key.equals("session")) {
								user.setSession(json.getString("session"));
							}
							// 本地设置
							user.setContact(0);
							user.setSms(0);
							user.setCallendar(0);
							user.setCollect(0);
							user.setCall(0);
						}
						// After the user object is filled, the session is marked logged in and the
						// name, mobile, email and typed password are saved in SettingHelper.
						user.login();
						SettingHelper.setUsername(user.getUsername(), this);
						SettingHelper.setmobile(user.getMobile(), this);
						SettingHelper.setEmail(user.getEmail(), this);
						SettingHelper.setPassword(user_register_password
								.getText().toString(), this);
					} catch (JSONException e) {
						// A parse failure reports code 2 and leaves the switch, so the success
						// message below is not sent.
						mHandler.sendEmptyMessage(2);
						e.printStackTrace();
						break;
					}
					mHandler.sendEmptyMessage(1);
				} else if (return_code.equals("402")) {
					mHandler.sendEmptyMessage(10);
				} else if (return_code.equals("404")) {
					mHandler.sendEmptyMessage(11);
				} else if (return_code.equals("410")) {
					mHandler.sendEmptyMessage(17);
				} else {
					mHandler.sendEmptyMessage(2);
				}
				break;
			case 2:
				Log.i("yy", "----1");
				mHandler.sendEmptyMessage(2);
				break;
			case 3:
				Log.i("yy", "----4");
				mHandler.sendEmptyMessage(5);
				break;
			case 4:
				mHandler.sendEmptyMessage(3);
				Log.i("yy", "----2");
				break;
			case 5:
				Log.i("yy", "----3");
				mHandler.sendEmptyMessage(4);
				break;
			}
			break;

		case REQUEST_ACTIVITY:
			int activeState = ret_data.getInt("state");
			Log.i("yy", "2state----" + activeState);
			switch (activeState) {
			case 1:
				String return_code = ret_data.getString("Return-Code");
				if (return_code.equals("1")) {
					byte[] js = ret_data.getByteArray("data");
					try {
						JSONObject json = new JSONObject(new String(js));
						Iterator<String> keys = json.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// A devid in the reply is saved and the first-run flag cleared through
							// SettingHelper.setFirst; a reply without devid leaves the first-run
							// state set.
							if (key.equals("devid")) {
								SettingHelper.setDevId(json.getString("devid"),
										this);
								SettingHelper.setFirst(this);
							}
						}
						// once activated, continue with the registration
						if (!SettingHelper.isFirst(this)) {
							todoregister();
						} else {
							mHandler.sendEmptyMessage(2);
						}

					} catch (JSONException e) {
						mHandler.sendEmptyMessage(2);
						e.printStackTrace();
						break;
					}
				} else {
					mHandler.sendEmptyMessage(2);
				}
				break;
			case 2:
				Log.i("yy", "----1");
				mHandler.sendEmptyMessage(2);
				break;
			case 3:
				Log.i("yy", "----4");
				mHandler.sendEmptyMessage(5);
				break;
			case 4:
				mHandler.sendEmptyMessage(3);
				Log.i("yy", "----2");
				break;
			case 5:
				Log.i("yy", "----3");
				mHandler.sendEmptyMessage(4);
				break;
			}

		}

	}

	/**
	 * Sends the activation request: device and display details go into a map, which is serialized
	 * as one JSON string under the "command" form field and posted by HttpOp on a low-priority
	 * thread, with the reply coming to netCallback under REQUEST_ACTIVITY.
	 */
	void todoActivate() {
		isstop = false;
		hopactive = new HttpOp();
		hopactive.Init(HttpOp.OP_POST, REQUEST_ACTIVITY, this);
		hopactive.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.USERACT));
		nvpactive = new ArrayList<NameValuePair>(1);
		Map<String, String> m = new HashMap<String, String>();
		m.put("os", "1");
		m.put("channel", YyPlatform.getCHANNEL(this));
		m.put("version", YyPlatform.getMyVersionName(this));

		TelephonyManager mt = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		m.put("imsi", mt.getSubscriberId());
		m.put("imei", mt.getDeviceId());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Resolution is written as width x height in pixels, e.g. "480x800".
		m.put("resolution", new StringBuilder().append(dm.widthPixels)
				.append("x").append(dm.heightPixels).toString());
		// Screen size is the pixel diagonal divided by densityDpi; for 480x800 at 240 dpi,
		// sqrt(230400 + 640000) is about 932.96, giving about 3.89.
		m.put("scrsize", ""
				+ Math.sqrt(dm.heightPixels * dm.heightPixels + dm.widthPixels
						* dm.widthPixels) / dm.densityDpi);
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		m.put("mac", wifi.getConnectionInfo().getMacAddress());
		m.put("model", Build.MODEL);
		m.put("osver", Build.VERSION.RELEASE);
		m.put("romver", Build.VERSION.INCREMENTAL);
		JSONObject jsonObj = new JSONObject(m);
		nvpactive.add(new BasicNameValuePair("command", jsonObj.toString()));
		Log.i("yy", "json : " + jsonObj.toString());
		hopactive.setPostNameValuePairs(nvpactive);
		thdactive = new Thread(hopactive);
		thdactive.setPriority(Thread.MIN_PRIORITY);
		thdactive.start();
	}

	void todoregister() {
		isstop = false;
		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST, REQUEST_REGISTER, this);
		hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.REG));
		nvp = new ArrayList<NameValuePair>(1);

		Map<String, String> m = new HashMap<String, String>();
		// Uses the stored device id when it is non-null and non-empty, and "1" otherwise.
		m.put("devid",
				(SettingHelper.getDevId(this) != null && !SettingHelper
						.getDevId(this).equals("")) ? SettingHelper
						.getDevId(this) : "1");
		m.put("mobile", user_register_username.getText().toString());
		m.put("pwd",Base64.encode(user_register_password.getText().toString()));
		m.put("os", "1");
		m.put("channel", YyPlatform.getCHANNEL(this));
		JSONObject jsonObj = new JSONObject(m);

		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}

}
