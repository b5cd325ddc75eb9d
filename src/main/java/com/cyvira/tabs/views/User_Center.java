/*
 * Shows the signed-in user's account screen and refreshes it from the server. The screen reads the
 * user object held by the application and fills the name, phone and mailbox rows, with a status
 * label for each. A refresh click starts a USERINFO POST on a background thread. The reply comes
 * back through netCallback, which writes the new fields into the shared user object and sends a
 * result code to mHandler. mHandler closes the progress dialog and shows a toast on the main
 * thread. The other rows open the bind, password and logout flows.
 */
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.MainActivity;
import com.cyvira.app.YYApplication;
import com.cyvira.app.user.YYUser;
import com.cyvira.db.object.StatHelper;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works both as the click handler for every row and as the network callback for its own HttpOp
 * requests.
 */
public class User_Center extends BaseView implements View.OnClickListener, InetCallback {
	/**
	 * Dialog ids passed to showDialog/removeDialog and matched in onCreateDialog.
	 */
	protected static final int DIALOG_PROGRESS = 0;
	protected static final int DIALOG_LOGOUT = 1;

	private TextView header;
	Button header_fresh;
	private TextView tuser_center_username;
	private TextView user_center_phone_num;
	private TextView user_center_mailbox_num;

	private RelativeLayout user_center_mailbox_layout, user_center_phone_layout;
	private RelativeLayout user_center_logout;
	private RelativeLayout user_center_password_layout;
	private TextView user_center_phone_num_ischeck,
			user_center_mailbox_num_ischeck;
	private RelativeLayout user_center_website;
	private Button user_center_fresh;

	/**
	 * The POST body: one "command" pair that togetinfor rebuilds on every refresh.
	 */
	private List<NameValuePair> nvp = null;
	private HttpOp hop;
	private Thread thd;
	/**
	 * Cached copy of the application's user; fresh() reads it again, so updates made in
	 * netCallback show up without touching this field.
	 */
	private YYUser user;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) { 

		super.onCreate(savedInstanceState);
		// The user must exist before the views are filled, because the phone, mailbox and state
		// rows below dereference it.
		user = ((YYApplication) getApplication()).getUser_2();
		setContentView(R.layout.user_certer);
		header = (TextView) findViewById(R.id.header);
		header.setText(getText(R.string.tab_account));
		
		header_fresh = (Button)findViewById(R.id.msg_login);
		header_fresh.setBackgroundResource(R.drawable.header_ref);
		header_fresh.setVisibility(View.VISIBLE);
		header_fresh.setOnClickListener(this);
		tuser_center_username = (TextView) findViewById(R.id.tuser_center_username);
		// The name row starts from the stored setting, while fresh() later takes it from the user
		// object.
		tuser_center_username.setText(SettingHelper.getUsername(this));

		user_center_phone_num = (TextView) findViewById(R.id.user_center_phone_num);
		user_center_phone_num.setText(user.getMobile());

		user_center_mailbox_num = (TextView) findViewById(R.id.user_center_mailbox_num);
		user_center_mailbox_num.setText(user.getEmail());

		user_center_logout = (RelativeLayout) findViewById(R.id.user_center_logout);
		user_center_logout.setOnClickListener(this);
        
		user_center_website=(RelativeLayout)findViewById(R.id.user_center_website);
		user_center_website.setOnClickListener(this);
		
		user_center_password_layout = (RelativeLayout) findViewById(R.id.user_center_password_layout);
		user_center_password_layout.setOnClickListener(this);

		user_center_mailbox_layout = (RelativeLayout) findViewById(R.id.user_center_mailbox_layout);
		user_center_mailbox_layout.setOnClickListener(this);

		user_center_phone_layout = (RelativeLayout) findViewById(R.id.user_center_phone_layout);
		user_center_phone_layout.setOnClickListener(this);

		user_center_phone_num_ischeck = (TextView) findViewById(R.id.user_center_phone_num_ischeck);
		user_center_mailbox_num_ischeck = (TextView) findViewById(R.id.user_center_mailbox_num_ischeck);

		Log.e("yy", "===============" + user.getMstate());
		Log.e("yy", "===============" + user.getEstate());
		// State 0, 1 and 2 each pick a label; any other value leaves the layout's default text in
		// place.
		if (user.getMstate() == 0)
			user_center_phone_num_ischeck.setText(getText(R.string.notyanzheng));
		if (user.getMstate() == 1)
			user_center_phone_num_ischeck.setText(getText(R.string.nocheck));
		if (user.getMstate() == 2)
			user_center_phone_num_ischeck.setText(getText(R.string.ischeck));

		if (user.getEstate() == 0)
			user_center_mailbox_num_ischeck.setText(getText(R.string.notyanzheng));
		if (user.getEstate() == 1)
			user_center_mailbox_num_ischeck.setText(getText(R.string.nocheck));
		if (user.getEstate() == 2)
			user_center_mailbox_num_ischeck.setText(getText(R.string.ischeck));
		
		// Bound to the same refresh path as the header button.
		this.user_center_fresh=(Button)findViewById(R.id.user_center_fresh);
		this.user_center_fresh.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Both refresh buttons run the same two steps. fresh() runs as soon as the request thread
		// has started, so it shows the user as currently stored; the reply's OK runs it again.
		switch (v.getId()) {
		case R.id.msg_login:
			togetinfor();
			fresh();
			break;
		case R.id.user_center_phone_layout:
			StatHelper.addStat("2-4-1", User_Center.this);
			Intent intent = new Intent(this, User_Bind_Phone.class);
			// Request code 5 is not read in onActivityResult; the screen updates on return because
			// onResume calls fresh().
			startActivityForResult(intent,5);
			break;
		case R.id.user_center_mailbox_layout:
			StatHelper.addStat("2-4-2", User_Center.this);
			Intent intent_1 = new Intent(this, User_Bind_Mailbox.class);
			startActivityForResult(intent_1,5);
			break;
		case R.id.user_center_password_layout:
			Intent intent_2 = new Intent(this, User_Login_Change_Password.class);
			startActivity(intent_2);
			break;
		case R.id.user_center_website:
			StatHelper.addStat("2-4-4", User_Center.this);
			Uri content_uri_browsers=Uri.parse("http://www.vaultapp.example");
			Intent intent_3=new Intent(Intent.ACTION_VIEW,content_uri_browsers);
			startActivity(intent_3);
			break;
		case R.id.user_center_logout:
			// The logout happens only when the dialog's OK button is pressed.
			this.showDialog(DIALOG_LOGOUT);

			break;
		case R.id.user_center_fresh:
			togetinfor();
			fresh();
			break;		
		}
	}
	/**
	 * Copies the application's current user onto every field, using the same 0/1/2 state-to-label
	 * mapping as onCreate.
	 */
	void fresh(){
		user = ((YYApplication) getApplication()).getUser_2();
		tuser_center_username.setText(user.getUsername());
		user_center_mailbox_num.setText(user.getEmail());
		user_center_phone_num.setText(user.getMobile());
		// For example, mstate 2 sets the phone status to R.string.ischeck; a value of 3 leaves the
		// previous text.
		if (user.getMstate() == 0)
			user_center_phone_num_ischeck.setText(getText(R.string.notyanzheng));
		if (user.getMstate() == 1)
			user_center_phone_num_ischeck.setText(getText(R.string.nocheck));
		if (user.getMstate() == 2)
			user_center_phone_num_ischeck.setText(getText(R.string.ischeck));

		if (user.getEstate() == 0)
			user_center_mailbox_num_ischeck.setText(getText(R.string.notyanzheng));
		if (user.getEstate() == 1)
			user_center_mailbox_num_ischeck.setText(getText(R.string.nocheck));
		if (user.getEstate() == 2)
			user_center_mailbox_num_ischeck.setText(getText(R.string.ischeck));
	}
	/**
	 * Only passes the result on; reloading after returning from the bind screens depends on
	 * onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so values changed by a sub-activity or a finished
		// refresh get shown.
		fresh();
		super.onResume();
	}

	/**
	 * Result codes sent by netCallback, kept apart from the connection codes 2 to 5 that the
	 * handler also switches on.
	 */
	protected static final int OK = 41;
	protected static final int SESSINERROR = 42;
	protected static final int OPFAILED = 43;

	/**
	 * Created on the thread that builds the activity, so every toast and dialog change posted from
	 * netCallback runs on the main thread.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Any result, even one it doesn't recognise, closes the progress dialog first.
			User_Center.this.removeDialog(DIALOG_PROGRESS);
			switch (msg.what) {
			case 2:
				Toast.makeText(User_Center.this, R.string.http_conn_failed,
						Toast.LENGTH_LONG).show();
				break;
			case 3:

				Toast.makeText(User_Center.this, R.string.http_stoped,
						Toast.LENGTH_LONG).show();
				break;
			case 4:

				Toast.makeText(User_Center.this, R.string.http_uri_error,
						Toast.LENGTH_LONG).show();
				break;
			case 5:

				Toast.makeText(User_Center.this, R.string.http_timeout,
						Toast.LENGTH_LONG).show();
				break;
			case OK:
				fresh();
				Toast.makeText(User_Center.this, R.string.freshok,
						Toast.LENGTH_LONG).show();
				break;
			case SESSINERROR:
				Toast.makeText(User_Center.this, R.string.sessionerror,
						Toast.LENGTH_LONG).show();
				break;
			case OPFAILED:
				Toast.makeText(User_Center.this, R.string.freshfailed,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;

			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Built on the parent activity's context, so the dialog attaches to the hosting window and
		// not to this embedded screen.
		Dialog dialog = new Dialog(this.getParent(), R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		switch (id) {
		case DIALOG_PROGRESS:
			View dialogprogress = inflater.inflate(R.layout.dialogprogress,
					null);
			Button dialog_negative = (Button) dialogprogress
					.findViewById(R.id.dialog_negative);
			// The cancel button is the only way to leave the progress dialog. It closes the dialog
			// and stops the request that is running.
			dialog_negative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User_Center.this.removeDialog(DIALOG_PROGRESS);
					if (null != hop) {
						hop.stopRun();
						
					}

				}
			});

			dialog.setContentView(dialogprogress);
			// Back and search are consumed (true) so they can't close the dialog without stopping
			// the request; all other keys pass through.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
							|| event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}

				}
			});
			// Removing the dialog instead of only dismissing it makes showDialog build it again
			// next time, tied to the current hop.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					User_Center.this.removeDialog(DIALOG_PROGRESS);
				}
			});

			break;
		case DIALOG_LOGOUT:
			final View dialogview = inflater.inflate(R.layout.dialog, null);
			ImageView dialog_img = (ImageView) dialogview
					.findViewById(R.id.gray_line_12);
			dialog_img.setVisibility(View.GONE);
			final TextView dialog_title = (TextView) dialogview
					.findViewById(R.id.dialog_title);
			TextView dialog_content = (TextView) dialogview
					.findViewById(R.id.dialog_content_bure);
			RadioGroup dialog_radioGroup = (RadioGroup) dialogview
					.findViewById(R.id.dialog_radioGroup);
			dialog_radioGroup.setVisibility(View.GONE);
			dialog_content.setVisibility(View.GONE);
			dialog_title.setText(R.string.logout_aff);

			final Button dialog_ok = (Button) dialogview
					.findViewById(R.id.dialog_positive);
			final Button dialog_no = (Button) dialogview
					.findViewById(R.id.dialog_negative);

			dialog_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored username, password, email and mobile are cleared before the
					// application-level logout, so MainActivity starts with no saved credentials.
					StatHelper.addStat("2-4-3", User_Center.this);
					SettingHelper.setUsername(null, User_Center.this);
					SettingHelper.setPassword(null, User_Center.this);
					SettingHelper.setEmail(null, User_Center.this);
					SettingHelper.setmobile(null, User_Center.this);

					((YYApplication) getApplication()).logout();
					// Finishes this screen first, then opens MainActivity as a fresh start.
					User_Center.this.finish();
					User_Center.this.startActivity(new Intent(
							User_Center.this, MainActivity.class));

				}
			});
			dialog_no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only hides the dialog; because it is dismissed rather than removed, the same
					// instance is reused the next time logout is shown.
					User_Center.this.dismissDialog(DIALOG_LOGOUT);

				}
			});
			dialog.setContentView(dialogview);
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Starts a USERINFO request that carries the current session; the reply arrives in
	 * netCallback.
	 */
	void togetinfor() {

		// Showing the dialog is posted to mHandler so it always happens on the main thread,
		// whoever calls this method.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				User_Center.this.showDialog(DIALOG_PROGRESS);

			}
		});

		// A new HttpOp is made on each refresh, so the progress dialog's cancel button always
		// stops the most recent request.
		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST, 1, this);
		hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.USERINFO));
		// The session is read at send time from the application's user, so a session set after a
		// new login is the one sent.
		nvp = new ArrayList<NameValuePair>(1);

		Map<String, String> map = new HashMap<String, String>();
		map.put("session", ((YYApplication) getApplication()).getUser_2()
				.getSession());
		JSONObject jsonObj = new JSONObject(map);

		// For example, session "abc" gives the single field command={"session":"abc"}.
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);
		// The request runs on its own low-priority thread; HttpOp reports back through this
		// class's InetCallback methods.
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();

	}

	@Override
	public void afterLogin() {

		// After a successful login it retries the user-info request with the new session.
		togetinfor();
	}

	@Override
	public void netFileProg(int requestId, int total_size, int dealt_size) {

	}

	@Override
	public void netCallback(int requestId, Bundle ret_data) {
		// Anything other than state 1 is a transport result. Each one is sent to mHandler under
		// its own toast code: 2→2, 3→5, 4→3, 5→4.
		int state = ret_data.getInt("state");
		Log.e("yy", "state----" + state);
		switch (state) {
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
		// State 1 means a reply was received; the server's Return-Code decides what happens next.
		case 1:
			String return_code = ret_data.getString("Return-Code");
			Log.i("yy", "return_code----" + return_code);
			// Code "100" opens the login screen (request 111); once login succeeds, afterLogin
			// sends the request again.
			if (return_code.equals("100")) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Intent i = new Intent(User_Center.this, User_Login.class);
						startActivityForResult(i, 111);
						User_Center.this.removeDialog(DIALOG_PROGRESS);

					}
				});

			} else if (return_code.equals("1")) {
				byte[] js = ret_data.getByteArray("data");

				JSONObject json;
				try {
					// The body is decoded with the platform default charset and read as one flat
					// JSON object.
					json = new JSONObject(new String(js));

					YYUser user = ((YYApplication) getApplication()).getUser_2();
					final Iterator<String> keys = json.keys();
					Log.i("yy", "json----" + json.toString());
					// Only known keys are copied into the shared user; keys missing from the reply
					// leave the old values as they were.
					while (keys.hasNext()) {
						String key = keys.next();
						if (key.equals("user")) {
							user.setUsername(json.getString("user"));
						} else if (key.equals("mobile")) {
							user.setMobile(json.getString("mobile"));
						} else if (key.equals("email")) {
							user.setEmail(json.getString("email"));

						} else if (key.equals("estate")) {
							// The numeric fields come as strings and are parsed. For example,
							// "estate":"2" sets estate 2, which fresh() shows as R.string.ischeck.
							user.setEstate(Integer.parseInt(json
									.getString("estate")));
						} else if (key.equals("mstate")) {
							user.setMstate(Integer.parseInt(json
									.getString("mstate")));
						} else if (key.equals("mobilesend")) {
							user.setServerMobile(json.getString("mobilesend"));
						} else if (key.equals("contact")) {
							user.setContact(Integer
									.parseInt(json.getString("contact")));
						} else if (key.equals("sms")) {
							user.setSms(Integer.parseInt(json.getString("sms")));
						} else if (key.equals("calendar")) {
							user.setCallendar(Integer.parseInt(json
									.getString("calendar")));
						} else if (key.equals("collect")) {
							user.setCollect(Integer.parseInt(json
									.getString("collect")));
						} else if (key.equals("call")) {
							user.setCall(Integer.parseInt(json.getString("call")));
						}

					}
				} catch (JSONException e) {
					// The break leaves the switch, so OK is not sent after a parse failure.
					mHandler.sendEmptyMessage(OPFAILED);
					e.printStackTrace();
					break;
				}
				// The user object is already updated at this point; the toast only reports success
				// and does not redraw the screen.
				mHandler.sendEmptyMessage(OK);

			} else if (return_code.equals("400")) {
				// A "400" reply shows the session error toast. Any other code shows the generic
				// refresh-failed message.
				mHandler.sendEmptyMessage(SESSINERROR);

			} else {
				mHandler.sendEmptyMessage(OPFAILED);

			}

		}

	}

}
