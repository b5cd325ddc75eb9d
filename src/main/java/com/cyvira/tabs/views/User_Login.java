/*
 * Shows a login screen that fills in the stored username, password and auto-login choice, checks
 * the input, and then either registers the device first and logs in afterwards, or logs in
 * directly, depending on SettingHelper.isFirst. Each request runs an HttpOp on its own thread and
 * returns through netCallback, keyed by request id 1 for login and 2 for activation. netCallback
 * turns transport states and server return codes into message codes for mHandler. The handler
 * either finishes with RESULT_OK or shows the failure dialog, whose text onCreateDialog picks from
 * the shared field code.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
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
import android.widget.PopupWindow;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Login extends Activity implements View.OnClickListener,InetCallback{
	private TextView header;
	private EditText user_login_username;//用户名
	private EditText user_login_password;//密码
	private CheckBox user_login_show_password;//显示密码
	private CheckBox user_login_auto_login;
	private Button user_login_confirm;//确定
	private TextView user_login_now;//立即注册
	private TextView user_login_forget_password;//忘记密码
	private int usernameLength;
	private int passwordLength;
	private int len;
	private HttpOp hop;//联网操作
	private HttpOp hopactive;//联网操作
	private Thread thd;
	private Thread thdactive;
	private List<NameValuePair> nvp = null;
	private List<NameValuePair> nvpactive = null;
	private LayoutInflater inflater;
	private TextView dialog_failed_title;
	PopupWindow mPopupWindow;
	/**
	 * Set by the progress dialog's cancel button so that the next failure message skips the
	 * failure dialog; each failure case and each new request reset it to false.
	 */
	Boolean isstop=false;
	/**
	 * Last message code taken by mHandler; onCreateDialog reads it to choose the failure text, so
	 * it must be set before the posted showDialog(DIALOG_FAILED) runs.
	 */
	int code;
	int mode;
	/**
	 * Transport state of the latest callback: 1 means a response arrived, 2 to 5 become failure
	 * codes.
	 */
	private int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);

		header = (TextView) findViewById(R.id.header);
		header.setText(getString(R.string.login));
		user_login_username = (EditText) findViewById(R.id.user_login_username);
		user_login_username.setText(SettingHelper.getUsername(this));
		user_login_password = (EditText) findViewById(R.id.user_login_password);
		user_login_show_password = (CheckBox) findViewById(R.id.user_login_show_password);
		user_login_auto_login = (CheckBox) findViewById(R.id.user_login_auto_login);
		// Read after the stored name is filled in, so it holds the saved username and decides
		// whether auto-login may start.
		String username = user_login_username.getText().toString();
		user_login_password.setText(SettingHelper.getpassword(this));
		user_login_auto_login.setChecked(SettingHelper.getAutoLogin(this));
		user_login_confirm = (Button) findViewById(R.id.user_login_confirm);
		user_login_confirm.setOnClickListener(this);
		user_login_now = (TextView) findViewById(R.id.user_login_now);
		user_login_now.setText(Html.fromHtml("<u>"+getString(R.string.click_here_register)+"</u>"));//设置文字下划线
		user_login_now.setOnClickListener(this);
		user_login_forget_password = (TextView) findViewById(R.id.user_login_forget_password);
		user_login_forget_password.setText(Html.fromHtml("<u>"+getString(R.string.forget_password)+"</u>"));//设置文字下划线（忘记密码）
		//显示密码
		user_login_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				StatHelper.addStat("2-1-1",User_Login.this);
				if(isChecked){
					// Both input types keep TYPE_CLASS_TEXT and differ only in the visible or
					// hidden password variation.
					user_login_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}else{   
					user_login_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}
				// Changing the input type can move the cursor, so it is put back at the end of the
				// typed password.
				user_login_password.setSelection(user_login_password.getText().length());
			}
		});

		user_login_forget_password.setOnClickListener(this);

		//已有用户名且设置了自动登录时，直接登录
		if(username!=null&&!username.equals("")){
			if(username!=null&&!username.equals("")){
				if(SettingHelper.getAutoLogin(this)){
					if(SettingHelper.isFirst(this)){
						// Posting defers showDialog until the main looper runs this message, which
						// is after onCreate has returned.
						mHandler.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_PROGRESS);
							}
						});
						todoActivate();
					}else{
						mHandler.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_PROGRESS);
							}
						});
						todologin();
					}
				}

			}
		}
	}

	protected void onStop() {
		super.onStop();
		// The checkbox is saved on every stop, so a change sticks even when no login happens.
		SettingHelper.setAutoLogin(user_login_auto_login.isChecked(), this);
	};
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_FAILED = 0;
	private static final int DIALOG_PROGRESS=3;

	/**
	 * Handler
	 */
	Handler mHandler = new Handler() {
		// Runs on the main thread; message 1 means success, and every other handled code is a
		// failure shown through DIALOG_FAILED with the same text choice in onCreateDialog.
		public void handleMessage(Message msg) {
			code = msg.what;
			switch (msg.what) {
			case 1://成功码
				removeDialog(DIALOG_PROGRESS);
				Log.i("yy","'''''''''''''''''''''''''''123");
				// RESULT_OK tells the activity that started this screen for a result that the user
				// is now logged in.
				setResult(RESULT_OK);
				finish();
				break;
			// Every failure case below follows the same steps: close the progress dialog, show the
			// failure dialog unless the user cancelled, then clear isstop.
			case 2://未联网
				removeDialog(DIALOG_PROGRESS);
				if(!isstop){
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});
				}
				isstop=false;
				break;
			case 3://网络停止
				removeDialog(DIALOG_PROGRESS);
				if(!isstop){
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});
				}
				isstop=false;
				break;
			case 4://uri错误
				removeDialog(DIALOG_PROGRESS);
				if(!isstop){
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});
				}
				isstop=false;
				break;
			case 5://网络超时
				removeDialog(DIALOG_PROGRESS);
				if(!isstop){
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});
				}
				isstop=false;
				break;
			case 6://用户名错误
				removeDialog(DIALOG_PROGRESS);
				if(!isstop){
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});
				}
				isstop=false;
				break;
			case 7://密码错误
				removeDialog(DIALOG_PROGRESS);
				if(!isstop){
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});
				}
				isstop=false;
				break;
				//未激活完成
			case 414:
				removeDialog(DIALOG_PROGRESS);
				if(!isstop){
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});
				}
				isstop=false;
				break;
			case 9://内部错误
				removeDialog(DIALOG_PROGRESS);
				if(!isstop){
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_FAILED);
						}
					});
				}
				isstop=false;
				break;
			}
			super.handleMessage(msg);
		}	
	};
	//电话号码判断
	private boolean isPhoneNumberValid(String phoneNumber) { 
		boolean isValid = false; 

		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$"; 
		String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$"; 
		CharSequence inputStr = phoneNumber; 

		Pattern pattern = Pattern.compile(expression); 
		Matcher matcher = pattern.matcher(inputStr); 

		Pattern pattern2 = Pattern.compile(expression2); 
		Matcher matcher2 = pattern2.matcher(inputStr); 
		if(matcher.matches() || matcher2.matches()){ 
			isValid = true; 
		} 
		return isValid; 
	} 

	//点击事件
	@Override
	public void onClick(View v) {
		// Both lengths are measured on every click but are used only by the confirm case.
		usernameLength=user_login_username.getText().toString().length();
		passwordLength=user_login_password.getText().toString().length();
		switch (v.getId()) {
		case R.id.user_login_confirm:
			if(usernameLength==0){
				Toast.makeText(this,getString(R.string.please_input_username), Toast.LENGTH_SHORT).show();
			}else if(passwordLength==0){
				Toast.makeText(this,getString(R.string.please_input_password), Toast.LENGTH_SHORT).show();
			}else{
				// Same choice as auto-login: activate first on a first-run device, otherwise log
				// in at once.
				if(SettingHelper.isFirst(this)){
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_PROGRESS);
						}
					});
					todoActivate();
				}else{
					mHandler.post(new Runnable() {
						public void run() {
							showDialog(DIALOG_PROGRESS);
						}
					});
					todologin();
				}
				// Recorded only when both fields are non-empty, after the request has been
				// started.
				StatHelper.addStat("2-1-2",this);
			}
			break;
		case R.id.user_login_now://立即注册
			StatHelper.addStat("2-1-3",this);
			// On return, onActivityResult closes this screen with RESULT_OK if registration
			// reported RESULT_OK.
			startActivityForResult(new Intent(this, User_Register.class),REQUEST_ACTIVITY);
			break;
		case R.id.user_login_forget_password://忘记密码
                startActivity(new Intent(this, User_forget.class));
			break;
		default:
			break;
		}
	}

	//dialog属性
	@Override
	protected Dialog onCreateDialog(final int id) {
		// One styled Dialog is built per call; the switch fills in its content for the requested
		// id.
		Dialog dialog = new Dialog(this,R.style.dialog);
		inflater = LayoutInflater.from(this);	
		switch (id) {
		case DIALOG_FAILED:
			View dialogview = inflater.inflate(R.layout.dialog_failed, null);
			dialog_failed_title = (TextView) dialogview.findViewById(R.id.dialog_failed_title);
			// The text comes from code at creation time, which is why the dismiss listener removes
			// the dialog: the next failure then builds it again with the current code instead of
			// reusing the old text.
			switch (code) {//显示提示内容
			case 1://登陆成功
				dialog_failed_title.setText(R.string.update_ok);
				break;
			case 2://未联网
				dialog_failed_title.setText(R.string.http_conn_failed);
				break;
			case 3://已停止
				dialog_failed_title.setText(R.string.http_stoped);
				break;
			case 4://uri错误
				dialog_failed_title.setText(R.string.http_uri_error);
				break;
			case 5://网络超时
				dialog_failed_title.setText(R.string.http_timeout);
				break;
			case 6://用户名错误
				dialog_failed_title.setText(R.string.http_username_error);
				break;
			case 7://密码错误
				dialog_failed_title.setText(R.string.http_password_error);
				break;
			case 414://未激活完成
				dialog_failed_title.setText(R.string.account_error);
				break;
			case 9://内部错误
				dialog_failed_title.setText(R.string.innererror);
				break;
			default:
				break;
			}
			Button dialog_failed = (Button) dialogview.findViewById(R.id.dialog_failed);
			dialog.setContentView(dialogview);//dialogview为要显示的视图
			//监听dialog消失
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// removeDialog drops the cached instance, so the next showDialog calls
					// onCreateDialog again.
					User_Login.this.removeDialog(id);
				}
			});

			final Dialog dialog1 = dialog;
			dialog_failed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});
			break;
		case DIALOG_PROGRESS:
			View dialogprogress=inflater.inflate(R.layout.dialogprogress, null);
			Button dialog_negative=(Button) dialogprogress.findViewById(R.id.dialog_negative);
			// Cancels whichever requests exist, login or activation, and marks isstop so the next
			// failure message does not open the failure dialog.
			dialog_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//停止登陆
					removeDialog(DIALOG_PROGRESS);
					if (hop!=null) {
						hop.stopRun();
					}
					if (hopactive!=null) {
						hopactive.stopRun();
					}
					isstop = true;
				}
			});

			dialog.setContentView(dialogprogress);
			//监听屏蔽dialog消失
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back and Search are consumed, so only the cancel button or the code can
					// close the progress dialog.
					if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH||event.getKeyCode()==KeyEvent.KEYCODE_BACK){
						return true;
					}
					return false;
				}
			});

			//监听dialog消失
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					User_Login.this.removeDialog(id);
				}
			});

			break;

		default:
			// Unknown ids fall back to the Activity default.
			dialog = super.onCreateDialog(id);

			break;
		}
		return dialog;
	}

	private static final int REQUEST_LOGIN = 1;
	/**
	 * Request code for the registration screen, checked in onActivityResult.
	 */
	private static final int REQUEST_ACTIVITY= 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_ACTIVITY) {
			setResult(RESULT_OK);
			finish();
		}
	}

	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press of a key repeat cancels the login with RESULT_CANCELED; the
		// event is still handed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)	&& event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void netFileProg(int requestId, int total_size, int dealt_size) {

	}


	@Override
	public void netCallback(int requestId, Bundle ret_data) {
		Log.i("yy", "requestId----"+requestId);
		switch (requestId) {
		case 1://登陆
			// Transport states map to handler codes: 2 to 2, 3 to 5, 4 to 3, 5 to 4; state 1 is
			// judged by the server return code.
			state = ret_data.getInt("state");
			Log.i("yy", "state----"+state);
			switch (state) {
			case 1://成功
				//returnCode:1:登陆成功
				String return_code=ret_data.getString("Return-Code");
				Log.i("yy", "return_code----"+return_code);
				if(return_code.equals("1")){
					byte[] js = ret_data.getByteArray("data");
					try {
						// The body is read as JSON; each known key is copied into the shared
						// YYUser, and numeric fields arrive as strings that are turned into ints.
						JSONObject json = new JSONObject(new String(js));
						YYUser user =((YYApplication)getApplication()).getUser_2();
						Iterator<String> keys= json.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							if(key.equals("user")){
								user.setUsername(json.getString("user"));
							}else if (key.equals("mobile")) {
								user.setMobile(json.getString("mobile"));
								SettingHelper.setmobile(json.getString("mobile"), this);
							}else if (key.equals("email")) {
								user.setEmail(json.getString("email"));
								SettingHelper.setEmail(json.getString("email"), this);
							}else if (key.equals("estate")) {
								user.setEstate(Integer.parseInt(json.getString("estate")));
							}else if (key.equals("mstate")) {
								user.setMstate(Integer.parseInt(json.getString("mstate")));
							}else if (key.equals("server")) {
								user.setServerList(json.getString("server"));
							}else if (key.equals("mobilesend")) {
								user.setServerMobile(json.getString("mobilesend"));
							}else if (key.equals("session")) {
								user.setSession(json.getString("session"));
							}else if (key.equals("contact")) {
								user.setContact(Integer.parseInt(json.getString("contact")));
							}else if (key.equals("sms")) {
								user.setSms(Integer.parseInt(json.getString("sms")));
							}else if (key.equals("calendar")) {
								user.setCallendar(Integer.parseInt(json.getString("calendar")));
							}else if (key.equals("collect")) {
								user.setCollect(Integer.parseInt(json.getString("collect")));
							}else if (key.equals("call")) {
								user.setCall(Integer.parseInt(json.getString("call")));
							}
						}
						// After the fields are copied the user is marked logged in, and the
						// returned name and the typed password are stored so that onCreate can
						// fill them in next time.
						user.login();
						SettingHelper.setUsername(user.getUsername(), this);
						SettingHelper.setPassword(user_login_password.getText().toString(), this);
					} catch (JSONException e) {
						// A body that is not valid JSON is reported as code 2, and break skips the
						// success message.
						mHandler.sendEmptyMessage(2);//提示服务器异常
						e.printStackTrace();
						break;
					}

					mHandler.sendEmptyMessage(1);//登陆成功
				}else if(return_code.equals("405")){
					//用户名错误
					mHandler.sendEmptyMessage(6);//提示用户名错误
				}else if(return_code.equals("406")){
					//密码
					mHandler.sendEmptyMessage(7);//提示密码错误
				}else if(return_code.equals("102")){
					//内部错误
					mHandler.sendEmptyMessage(9);//内部错误
				}else if(return_code.equals("414")){
					//未激活完成
					mHandler.sendEmptyMessage(414);//未激活完成
				}else{
					//其他错误
					mHandler.sendEmptyMessage(2);//其他错误
				}
				break;
			case 2://未联网
				Log.i("yy", "----1");
				mHandler.sendEmptyMessage(2);
				break;
			case 3://提示网络超时
				Log.i("yy", "----4");
				mHandler.sendEmptyMessage(5);
				break;
			case 4://提示已停止
				mHandler.sendEmptyMessage(3);
				Log.i("yy", "----2");
				break;
			case 5://提示uri错误
				Log.i("yy", "----3");
				mHandler.sendEmptyMessage(4);
				break;
			}
			break;
		case 2://设备激活
			state = ret_data.getInt("state");
			Log.i("yy", "2state----"+state);
			switch (state) {
			case 1://成功
				String return_code=ret_data.getString("Return-Code");
				Log.i("yy", "2return_code----"+return_code);
				if(return_code.equals("1")){
					byte[] js = ret_data.getByteArray("data");
					try {
						JSONObject json = new JSONObject(new String(js));
						Iterator<String> keys= json.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// Only devid is used; saving it and calling setFirst is expected to
							// clear the first-run flag checked just below.
							if(key.equals("devid")){
								SettingHelper.setDevId(json.getString("devid"), this);
								SettingHelper.setFirst(this);
							}
						}
						Log.i("yy", "2SettingHelper.isFirst(this)----"+SettingHelper.isFirst(this));
						// Login starts only once the device is no longer first-run, so a response
						// without devid ends in code 2.
						if(!SettingHelper.isFirst(this))todologin();
						else mHandler.sendEmptyMessage(2);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(2);
						break;
					}
				}else{
					mHandler.sendEmptyMessage(2);//其他错误
				}
				break;
			case 2://未联网
				Log.i("yy", "----1");
				mHandler.sendEmptyMessage(2);
				break;
			case 3://提示网络超时
				Log.i("yy", "----4");
				mHandler.sendEmptyMessage(5);
				break;
			case 4://提示已停止
				mHandler.sendEmptyMessage(3);
				Log.i("yy", "----2");
				break;
			case 5://提示uri错误
				Log.i("yy", "----3");
				mHandler.sendEmptyMessage(4);
				break;
			}
			break;
		}
	}



	/**
	 * Builds the activation POST with request id 2: device details go into a map, become one JSON
	 * object, and are sent as the single form field "command".
	 */
	void todoActivate(){
		isstop=false;
		hopactive =new HttpOp();
		hopactive.Init(HttpOp.OP_POST, 2, this);
		hopactive.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.USERACT));//拼链接
		nvpactive =new ArrayList<NameValuePair>(1);
		//激活请求参数
		Map<String, String> m=new HashMap<String, String>();
		m.put("os", "1");
		m.put("channel", YyPlatform.getCHANNEL(this));
		m.put("version", YyPlatform.getMyVersionName(this));
		TelephonyManager mt=(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		m.put("imsi", mt.getSubscriberId());
		m.put("imei", mt.getDeviceId());
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);//取分辨率
		// Width comes first, e.g. "480x800".
		m.put("resolution", String.valueOf(dm.widthPixels)+"x"+String.valueOf(dm.heightPixels));
		// Pixel diagonal divided by dpi: for 480x800 at 240 dpi, sqrt(230400+640000)=932.96 and
		// 932.96/240 gives about 3.89.
		m.put("scrsize", String.valueOf(Math.sqrt(dm.heightPixels*dm.heightPixels+dm.widthPixels*dm.widthPixels)/dm.densityDpi));
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		m.put("mac", info.getMacAddress());//mac地址
		m.put("model", Build.MODEL);
		m.put("osver", Build.VERSION.RELEASE);
		m.put("romver", Build.VERSION.INCREMENTAL);
		JSONObject jsonObj =new JSONObject(m);
		nvpactive.add(new BasicNameValuePair("command",jsonObj.toString()));
		Log.i("yy", "json : " + jsonObj.toString());
		hopactive.setPostNameValuePairs(nvpactive);
		// HttpOp runs as a Runnable on a low-priority thread and reports back through netCallback.
		thdactive =new Thread(hopactive);
		thdactive.setPriority(Thread.MIN_PRIORITY);// 线程优先级
		thdactive.start();
	}
	
	Boolean isshowpopBoolean=false;
	
	//登录
	void todologin(){
		// Cleared so that failures of this new request show their dialog even after an earlier
		// cancel.
		isstop=false;
		mode = SettingHelper.getloginmode(this);
		hop =new HttpOp();
		hop.Init(HttpOp.OP_POST, 1, this);
		hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.LOGIN));//拼链接
		nvp =new ArrayList<NameValuePair>(1);
		//登录请求参数
		Map<String, String> m=new HashMap<String, String>();
		// The stored device id is sent, or "1" when none is stored or it is empty.
		m.put("devid", (SettingHelper.getDevId(this)!=null)&&(!SettingHelper.getDevId(this).equals(""))?SettingHelper.getDevId(this):"1");
		m.put("user", user_login_username.getText().toString());
		// The password is sent Base64-encoded inside the JSON command, not as plain text.
		m.put("pwd", Base64.encode(user_login_password.getText().toString()));
		m.put("os", "1");
		m.put("mode", "0");
		m.put("channel", YyPlatform.getCHANNEL(this));
		JSONObject jsonObj =new JSONObject(m);
		nvp.add(new BasicNameValuePair("command",jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);
		thd =new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);// 线程优先级
		thd.start();
	}
	/**
	 * Converts dip to pixels and rounds to the nearest pixel for positive values: 10 dip at
	 * density 1.5 gives 15.0 + 0.5 = 15.5, which is cut to 15.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
