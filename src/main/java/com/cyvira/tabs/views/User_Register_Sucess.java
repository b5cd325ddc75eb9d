/*
 * Shows the post-registration screen, where the user either skips or binds a mailbox or phone
 * number. The radio group records the chosen option in checkid. The bind button then either opens
 * User_Bind_Mailbox for a result (request 4) or shows dialog 0. That dialog's positive button
 * sends an SMS of "CB:" plus the username to the user's server mobile number. A receiver
 * registered in onResume and unregistered in onPause listens for the SMS-sent broadcast and closes
 * the screen, and every exit sets RESULT_OK before finish.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.YYApplication;
import com.cyvira.app.user.YYUser;
import com.cyvira.db.object.StatHelper;
import com.solretra.R;

public class User_Register_Sucess extends Activity implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private TextView header;
	private Button user_register_sucess_jump_btn;
	private Button user_register_sucess_bind_btn;
	private RadioGroup user_register_sucess_radiogroup;
	private RadioButton user_register_sucess_bind_mail;
	private RadioButton user_register_sucess_bind_phone;
	/**
	 * Starts on the mail option to match setChecked(true) in onCreate; onClick compares it against
	 * each radio button's id to pick the binding path.
	 */
	private int checkid = R.id.user_register_sucess_bind_mail;
	/**
	 * A new instance is created in every onResume and unregistered in onPause, so each
	 * registration has a matching unregister.
	 */
	private SmsSentReceiver mReceiver;
	/**
	 * Action of the intent wrapped in the sent PendingIntent; onResume filters on the same string,
	 * so the send-status broadcast reaches SmsSentReceiver.
	 */
	private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	/**
	 * Used only to build the delivery PendingIntent; no receiver in this class filters on this
	 * action.
	 */
	private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_sucess);

		inflater = LayoutInflater.from(this);

		header = (TextView) findViewById(R.id.header);
		header.setText(this.getText(R.string.login_success));

		user_register_sucess_jump_btn = (Button) findViewById(R.id.user_register_sucess_jump_btn);
		user_register_sucess_jump_btn.setOnClickListener(this);

		user_register_sucess_bind_btn = (Button) findViewById(R.id.user_register_sucess_bind_btn);
		user_register_sucess_bind_btn.setOnClickListener(this);

		user_register_sucess_radiogroup = (RadioGroup) findViewById(R.id.user_register_sucess_radiogroup);

		user_register_sucess_bind_mail = (RadioButton) findViewById(R.id.user_register_sucess_bind_mail);
		user_register_sucess_bind_phone = (RadioButton) findViewById(R.id.user_register_sucess_bind_phone);

		user_register_sucess_bind_mail.setClickable(true);
		// The mail button is checked before the change listener is attached below, so this first
		// selection records no stat and checkid keeps its initial value.
		user_register_sucess_bind_mail.setChecked(true);

		user_register_sucess_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.user_register_sucess_bind_phone) {
							StatHelper.addStat("2-3-2",
									User_Register_Sucess.this);
						} else {
							StatHelper.addStat("2-3-1",
									User_Register_Sucess.this);
						}
						// Any id other than the phone button counts as mail for the stat, but
						// checkid stores the raw id, which onClick matches exactly.
						checkid = checkedId;

					}
				});
	}

	public void mMakeTextToast(String message, boolean isShowLong) {
		if (isShowLong) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true only for SIM_STATE_READY; any other state, or an exception from the service
	 * lookup, gives false, and onClick then shows the sim_not_use toast and closes the screen
	 * without sending.
	 */
	public boolean isCanUseSim() {
		try {
			TelephonyManager mgr = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			if (TelephonyManager.SIM_STATE_READY == mgr.getSimState()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onResume() {
		IntentFilter filter;
		// ---create the BroadcastReceiver---
		filter = new IntentFilter(SMS_SEND_ACTIOIN);
		mReceiver = new SmsSentReceiver();
		// ---register the BroadcastReceiver with the intent values to
		// be matched---
		registerReceiver(mReceiver, filter);
		super.onResume();
	}

	/**
	 * Inner class so it can toast and finish the enclosing activity. getResultCode carries the
	 * SmsManager outcome for the sent PendingIntent. Success and generic failure both close with
	 * RESULT_OK, while other SmsManager error codes match no case and leave the screen open
	 * without a toast.
	 */
	public class SmsSentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					mMakeTextToast(User_Register_Sucess.this.getResources()
							.getText(R.string.str_sms_sent_success).toString(),
							true);
					User_Register_Sucess.this.setResult(Activity.RESULT_OK);
					finish();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					mMakeTextToast(User_Register_Sucess.this.getResources()
							.getText(R.string.str_sms_sent_failed).toString(),
							true);
					User_Register_Sucess.this.setResult(Activity.RESULT_OK);
					finish();
					break;
				}
			} catch (Exception ex) {
				ex.getStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so send results are handled only while this
		// activity is in the foreground.
		unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_register_sucess_bind_btn:

			StatHelper.addStat("2-3-4", User_Register_Sucess.this);
			// The two separate ifs test different ids, so at most one branch runs; if checkid
			// matches neither, the click only records the stat.
			if (checkid == user_register_sucess_bind_mail.getId()) {
				Intent intent = new Intent(this, User_Bind_Mailbox.class);
				// Request code 4 is the one onActivityResult checks to close this screen after a
				// successful bind.
				startActivityForResult(intent, 4);
			}
			if (checkid == user_register_sucess_bind_phone.getId()) {
				// Dialog 0 comes from onCreateDialog, and its positive button calls back into this
				// onClick under R.id.dialog_positive.
				showDialog(0);
			}
			break;
		case R.id.user_register_sucess_jump_btn:
			StatHelper.addStat("2-3-3", User_Register_Sucess.this);
			setResult(Activity.RESULT_OK);
			finish();
			break;
		// Reached from the confirmation dialog, because getSendSmsView registers this
		// activity as the positive button's listener.
		case R.id.dialog_positive:
			if (isCanUseSim()) {
				YYUser user = ((YYApplication) getApplication()).getUser_2();

				String messageAddress = user.getServerMobile();
				// For username "alice" the body is "CB:alice"; the "CB:" prefix keeps the body
				// non-empty, so only the address can make the check below fail.
				String messageContent = "CB:" + user.getUsername();

				SmsManager smsManager = SmsManager.getDefault();
				// If the server mobile number is blank, nothing is sent and the dialog simply
				// closes, leaving the screen open.
				if ((messageAddress.trim().length() != 0)
						&& (messageContent.trim().length() != 0)) {
					try {
						Intent itSend = new Intent(SMS_SEND_ACTIOIN);
						Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
						// The screen is not closed here; closing waits for the sent broadcast
						// handled by SmsSentReceiver.
						PendingIntent mSendPI = PendingIntent.getBroadcast(
								getApplicationContext(), 0, itSend, 0);
						// ---get an instance of PendingIntent - only for
						// purpose of using it in creating BroadcastReceiver
						// with that particular action
						PendingIntent mDeliverPI = PendingIntent
								.getBroadcast(getApplicationContext(), 0,
										itDeliver, 0);
						// ---發送遞送指示的簡訊---
						smsManager.sendTextMessage(messageAddress, null,
								messageContent, mSendPI, mDeliverPI);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// removeDialog rather than dismiss, so the next showDialog(0) rebuilds the view
				// through onCreateDialog.
				removeDialog(0);
			} else {

				removeDialog(0);
				mMakeTextToast(getResources().getText(R.string.sim_not_use)
						.toString(), true);
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful mailbox bind closes this screen; cancelling User_Bind_Mailbox returns
		// the user to the choice.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 4)) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is treated like the skip button, with the same stat and RESULT_OK; super is still
		// called after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StatHelper.addStat("2-3-3", User_Register_Sucess.this);
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected Dialog onCreateDialog(int id) {
		// The styled dialog is replaced by the superclass result for any id other than 0.
		Dialog dialog = new Dialog(this, R.style.dialog);
		switch (id) {
		case 0:
			dialog.setContentView(getSendSmsView(id));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The final id is captured so the cancel button removes the same dialog it belongs to; the
	 * shared layout's radio group is hidden because only confirm or cancel is offered.
	 */
	private View getSendSmsView(final int id) {

		View dialogview = inflater.inflate(R.layout.dialog, null);
		TextView dialog_title = (TextView) dialogview
				.findViewById(R.id.dialog_title);
		TextView dialog_content = (TextView) dialogview
				.findViewById(R.id.dialog_content_bure);
		dialog_title.setText(getString(R.string.sendsms));
		dialog_content.setText(getString(R.string.sendtishi));
		RadioGroup dialog_rg = (RadioGroup) dialogview
				.findViewById(R.id.dialog_radioGroup);
		dialog_rg.setVisibility(View.GONE);

		Button dialog_positive = (Button) dialogview
				.findViewById(R.id.dialog_positive);

		dialog_positive.setOnClickListener(this);

		Button dialog_negative = (Button) dialogview
				.findViewById(R.id.dialog_negative);
		dialog_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(id);
			}
		});
		return dialogview;
	}

}
