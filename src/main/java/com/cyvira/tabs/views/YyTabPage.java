/*
 * Hosts one tab's content as an activity group: child activities are started through the
 * LocalActivityManager and their decor views are placed in a FrameLayout. A stack of hidden views
 * gives in-tab forward and back navigation. The group also runs the update check. toupdate posts a
 * request through HttpOp, and netCallback parses the reply into the uri, force, info and version
 * fields. mHandler turns the result codes into dialogs or a download, and downFile saves the
 * package to external storage before update opens it. After each update callback that does not ask
 * for login, popularize sends a second request whose reply may open PopularizeView.
 */
package com.cyvira.tabs.views;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.MainActivity;
import com.cyvira.app.YYApplication;
import com.cyvira.app.YyPlatform;
import com.cyvira.app.user.YYUser;
import com.cyvira.db.object.StatHelper;
import com.cyvira.httpfrmwrk.HttpCallbackBase;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 实现标签页主类
 * 
 */
public class YyTabPage extends ActivityGroup implements InetCallback {
	// 封装构造启动子Activity的Intent
	private class Strategy {
		/**
		 * Key under which the child activity runs in the LocalActivityManager; together with
		 * intent it lets the activity be destroyed or restarted later.
		 */
		public String id;
		public Intent intent;
	}

	LocalActivityManager mLocalActivityManager = null;
	FrameLayout mContentView = null;
	/**
	 * Views hidden beneath mCurrentView, oldest at the bottom; an empty stack means the tab's root
	 * view is showing.
	 */
	Stack<View> viewStack = new Stack<View>();
	public boolean isRun =false;
	public View mCurrentView = null;
	/**
	 * Counter for generated child ids, so each id passed as null gets a new key such as "id0",
	 * then "id1".
	 */
	public int id = 0;
	/**
	 * Tab numbers matched against the "tabid" extra in initMainView.
	 */
	public static final int GENERAL = 0;// 标签
	public static final int ACCOUNT = 1;
	public static final int SETTING = 2;
	public static final int HELP = 3;

	public static final int DLG_EXIT = 0;// 对话框
	private static final int DIALOG_PROGRESS = 4;
	private static final int DIALOG_FAILED = 5;
	private static final int DIALOG_UPDATE = 6;
	private static final int DIALOG_UPDATE_FORCE = 7;
	public static final int TO_LOGIN_COMMON = 6;
	private TextView dialog_failed_title;
	private LayoutInflater inflater;
	private Thread thd;
	public ProgressDialog pBar;
	/**
	 * Request code used when opening User_Login; onActivityResult checks for it to call
	 * afterLogin.
	 */
	public static final int TO_LOGIN_OP_GENERAL = 111;
	public static final int TO_LOGIN_OP_FAST = 112;
	private int state;
	private List<NameValuePair> nvp = null;
	/**
	 * Request in flight; the progress dialog's cancel button stops it.
	 */
	private HttpOp hop;
	private String version;
	private String info;
	private String uri;
	/**
	 * Taken from the update reply: FORCE_KEY_DOWN downloads at once, FORCE_KEY_DIALOG shows the
	 * forced dialog, and any other value shows the optional dialog.
	 */
	int force;
	/**
	 * Last handler message code; getfailedview reads it to choose the failure text.
	 */
	private int code;
	public static final int FORCE_KEY_GOOD = 0;
	public static final int FORCE_KEY_DOWN = 1;
	public static final int FORCE_KEY_DIALOG = 2;
	/**
	 * Static, so it is shared by every instance. True marks an automatic check started without a
	 * progress dialog; netCallback then drops most failures silently, and the menu can switch the
	 * check to visible.
	 */
	private static boolean TOUPDATE = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initMainView, which starts the first child through it.
		mLocalActivityManager = getLocalActivityManager();// 创建翻页管理器

		setContentView(R.layout.yytab);
		inflater = LayoutInflater.from(this);

		mContentView = (FrameLayout) findViewById(R.id.yycontent);
		// A missing extra gives -1, which hits the empty default branch, so the frame stays empty.
		initMainView(getIntent().getIntExtra("tabid", -1));
		isRun = true;
	}

	/**
	 * Starts or resumes the activity under the id and returns its decor view, tagged with a
	 * Strategy. A null id gets a generated one: with this.id at 0 the key is "id0" and the counter
	 * becomes 1.
	 */
	View getViewForIntent(String id, Intent intent) {
		String tmpid;
		if (id == null) {
			tmpid = "id" + this.id++;
		} else {
			tmpid = id;
		}
		Window w = mLocalActivityManager.startActivity(tmpid, intent);
		View decorView;
		if (w != null) {
			decorView = w.getDecorView();
		} else {
			decorView = null;
		}
		Strategy s = new Strategy();
		s.id = tmpid;
		s.intent = intent;
		// The tag is what finishCurrentView and back2Main read to destroy or restart this
		// activity.
		decorView.setTag(s);
		return decorView;
	}

	/**
	 * Adds the root view for the chosen tab. Only the GENERAL tab also starts the update handling.
	 */
	void initMainView(int t) {
		switch (t) {
		case GENERAL:
			mCurrentView = getViewForIntent("tab_general", new Intent(this,
					GeneralView.class));
			mContentView.addView(mCurrentView);
			// 版本检测更新
			if (YyPlatform.hasUpdate(this)) {

				// A stored forced-update reply, saved by netCallback when force is
				// FORCE_KEY_DIALOG, takes priority over a fresh check.
				if (!SettingHelper.getForceV(this).equals("")) {
					/**
					 * 强制升级
					 */
					JSONObject json;
					try {
						json = new JSONObject(SettingHelper
								.getForceV(this));
						// Copies the known keys into fields; "size" is read but its value is not
						// kept.
						Iterator<String> keys = json.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							if (key.equals("url")) {
								uri = json.getString("url");
							} else if (key.equals("size")) {
								json.getInt("size");

							} else if (key.equals("force")) {
								force = json.getInt("force");
							} else if (key.equals("info")) {
								info = json.getString("info");

							} else if (key.equals("version")) {
								version = json.getString("version");
							}
						}
						// With no version, or one equal to the installed version, the forced
						// update is treated as done. The stored reply is cleared and a silent
						// check runs. Otherwise the forced dialog returns on every launch until
						// the update is installed.
						if (version == null
								|| version.equals(YyPlatform.getMyVersionName(this))) {
							SettingHelper.setForceV("",this);
							MainActivity.HAVEUPDATE = false;
							TOUPDATE = true;
							toupdate();

						} else {
							showDialog(DIALOG_UPDATE_FORCE);
						}
						/**
						 * check version to download
						 */
					} catch (JSONException e) {
						e.printStackTrace();
						MainActivity.HAVEUPDATE = false;
						TOUPDATE = true;
						toupdate();
					}
				} else {
					// Without a stored forced reply, a silent check runs only when
					// MainActivity.HAVEUPDATE is set. Clearing the flag keeps the check from
					// repeating.
					if (MainActivity.HAVEUPDATE) {
						MainActivity.HAVEUPDATE = false;
						TOUPDATE = true;
						toupdate();
					}
				}
			}
			break;
		case ACCOUNT:
			mCurrentView = getViewForIntent("tab_account", new Intent(this,
					User_Center.class));
			mContentView.addView(mCurrentView);
			break;
		case SETTING:
			mCurrentView = getViewForIntent("tab_setting", new Intent(this,
					manabackup.class));
			mContentView.addView(mCurrentView);
			break;
		case HELP:
			mCurrentView = getViewForIntent("tab_more", new Intent(this,
					MoreView.class));
			mContentView.addView(mCurrentView);
			break;
		default:
		}
	}

	/**
	 * Reads force on a background thread and posts the matching action to mHandler, so the
	 * download or dialog starts on the UI thread. Dialogs are skipped once the activity is
	 * finishing.
	 */
	public void detectUpdate() {

		new Thread() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				if (force == FORCE_KEY_DOWN) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							startDownload(force);
						}
					});
				} else if (force == FORCE_KEY_DIALOG) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing()){
								showDialog(DIALOG_UPDATE_FORCE);
							}
						}
					});
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(!isFinishing()){
								showDialog(DIALOG_UPDATE);
							}
						}
					});
				}

			}
		}.start();
	}

	/**
	 * Created when the activity is constructed, so messages run on its thread. Codes: 1 means the
	 * update reply was parsed, 2 connection failure, 3 stopped, 4 bad URI, 5 timeout, 8 no update
	 * available.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Drops every message once the activity is finishing.
			if (YyTabPage.this.isFinishing()){
				return;
			}
			// Stored before the switch so getfailedview, which runs when DIALOG_FAILED is built,
			// shows the text for this code.
			code = msg.what;
			switch (msg.what) {
			case 1:
				removeDialog(DIALOG_PROGRESS);
				// The package is written to external storage, so without an SD card only a toast
				// appears.
				if (YyPlatform.sdcardExist()) {
					detectUpdate();
				} else {
					Toast.makeText(YyTabPage.this,
							getString(R.string.SDCARD_NOT_FOULD),
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				removeDialog(DIALOG_PROGRESS);
				// The failure dialog is posted as a separate message after the progress dialog has
				// been removed.
				this.post(new Runnable() {
					public void run() {
						showDialog(DIALOG_FAILED);
					}
				});
				break;
			case 3:
				removeDialog(DIALOG_PROGRESS);
				this.post(new Runnable() {
					public void run() {
						showDialog(DIALOG_FAILED);
					}
				});
				break;
			case 4:
				removeDialog(DIALOG_PROGRESS);
				this.post(new Runnable() {
					public void run() {
						showDialog(DIALOG_FAILED);
					}
				});
				break;
			case 5:
				removeDialog(DIALOG_PROGRESS);
				this.post(new Runnable() {
					public void run() {
						showDialog(DIALOG_FAILED);
					}
				});
				break;
			case 8:
				removeDialog(DIALOG_PROGRESS);
				this.post(new Runnable() {
					public void run() {
						showDialog(DIALOG_FAILED);
					}
				});
				break;

			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Starts the download of uri. For a forced update (f == FORCE_KEY_DIALOG) the forced dialog
	 * stays up; otherwise the optional update dialog is removed.
	 */
	private void startDownload(final int f) {
		Toast.makeText(this, getString(R.string.startdown), Toast.LENGTH_LONG)
				.show();
		downFile(uri);
		if (f != FORCE_KEY_DIALOG) {
			removeDialog(DIALOG_UPDATE);
		}
	}

	/**
	 * Shows the progress dialog, then downloads on a new thread. Success goes through down(); a
	 * protocol or I/O error sends message 2.
	 */
	void downFile(final String url) {
		showDialog(DIALOG_PROGRESS);
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;

					if (is != null) {
						File f = new File(
								Environment.getExternalStorageDirectory(),
								"solretra.apk");
						// Any earlier download under the same name is deleted before the new one
						// is written.
						if (f.exists()) {
							f.delete();
						}
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"solretra.apk");
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (ClientProtocolException e) {
					mHandler.sendEmptyMessage(2);
					e.printStackTrace();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(2);
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Moves back to the UI thread to close the progress dialog and open the saved file.
	 */
	void down() {
		mHandler.post(new Runnable() {
			public void run() {
				removeDialog(DIALOG_PROGRESS);
				update();
			}
		});
	}

	/**
	 * An ACTION_VIEW intent with the package-archive MIME type hands the downloaded file to the
	 * system installer.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), "solretra.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK rebuilds the account tab in place of the current view.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				mContentView.removeView(mCurrentView);

				mCurrentView = getViewForIntent("tab_account", new Intent(this,
						User_Center.class));
				mContentView.addView(mCurrentView);
			}
		} else if (requestCode == TO_LOGIN_OP_GENERAL) {
			if (resultCode == RESULT_OK) {
				try {
					// The current child is cast to BaseView; any exception, including a failed
					// cast, is printed and ignored.
					BaseView activity = (BaseView) getCurrentActivity();
					activity.afterLogin();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Hides the current view, pushes it, and shows the new child under a generated id;
	 * finishCurrentView undoes one such step.
	 */
	void startView(Intent intent) {
		mCurrentView.setVisibility(View.GONE);
		viewStack.push(mCurrentView);
		View v = getViewForIntent(null, intent);
		mContentView.addView(v);
		mCurrentView = v;
	}

	/**
	 * Does nothing at the root. Otherwise it destroys the top child and shows the view beneath it.
	 */
	void finishCurrentView() {
		if (viewStack.isEmpty() == false) {
			// 解析当前Activity的Strategy构造信息
			String id = ((Strategy) mCurrentView.getTag()).id;
			Log.i("yy", "------" + id);
			// 将当前Activity的View隐藏并从主框架中移除
			mCurrentView.setVisibility(View.GONE);
			mContentView.removeView(mCurrentView);
			// 回退mCurrentView到此Activity被打开前的值，并将其设置为可视
			mCurrentView = viewStack.pop();
			mCurrentView.setVisibility(View.VISIBLE);
			// 将当前Activity关闭并销毁，然后启动上一个打开的Activity，并显示之
			mLocalActivityManager.destroyActivity(id, true);
			Strategy s = (Strategy) (mCurrentView.getTag());
			Log.i("yy", "--------- ss " + s.id);
			// Starting the previous child again under its saved id and intent makes it the current
			// activity once more.
			mLocalActivityManager.startActivity(s.id, s.intent);
		}
	}

	/**
	 * Returns to the root view, destroying every child above it.
	 */
	void back2Main() {
		// 弹出tab下的所有Activity，切换到主标签页
		if (viewStack.size() == 0) {
			return;
		}
		// Pushing the current view lets one loop handle it. With root, A on the stack and B
		// showing, the stack becomes root, A, B; the loop destroys B and A, and root is popped and
		// shown.
		viewStack.push(mCurrentView);
		while (viewStack.size() > 1) {
			View view = viewStack.pop();
			mLocalActivityManager.destroyActivity(((Strategy) view.getTag()).id, true);
			mContentView.removeView(view);
		}
		mCurrentView = viewStack.pop();
		mCurrentView.setVisibility(View.VISIBLE);
		Strategy s = (Strategy) mCurrentView.getTag();
		// Only the root is restarted; it was never destroyed.
		mLocalActivityManager.startActivity(s.id, s.intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// 后退键
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// At the root, back moves the whole task to the background and returns false.
			// Otherwise one in-tab level is popped and the key is consumed.
			if (viewStack.size() == 0) {
				moveTaskToBack(true);
				ret = false;
			} else {
				finishCurrentView();
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		dialog = new Dialog(this, R.style.dialog);
		// Each dialog removes itself when dismissed, so the next showDialog builds it again from
		// the current fields, such as info and code.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				removeDialog(id);
			}
		});
		switch (id) {
		case DLG_EXIT:
			View exitview = inflater.inflate(R.layout.exitdialog, null);
			TextView edialog_title = (TextView) exitview
					.findViewById(R.id.dialog_title);
			edialog_title.setText(getText(R.string.exit));

			TextView edialog_content = (TextView) exitview
					.findViewById(R.id.dialog_content_bure);
			edialog_content.setVisibility(View.GONE);
			Button edialog_positive = (Button) exitview
					.findViewById(R.id.dialog_positive);
			Button edialog_negative = (Button) exitview
					.findViewById(R.id.dialog_negative);
			edialog_positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 调用application中的退出方法
					((YYApplication) getApplication()).logout();
					YyTabPage.this.finish();
					YyTabPage.this.getParent().finish();
				}
			});
			edialog_negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(id);
				}
			});
			dialog.setContentView(exitview);
			break;
		case DIALOG_PROGRESS:
			// 进度条
			View dialogprogress = getprogressview();
			dialog.setContentView(dialogprogress);
			// Back and search are consumed, so only the cancel button or code can close the
			// progress dialog.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
							|| event.getKeyCode() == KeyEvent.KEYCODE_BACK;
				}
			});
			break;
		case DIALOG_FAILED:
			View dialogview = getfailedview();
			dialog.setContentView(dialogview);
			break;
		case DIALOG_UPDATE:
			View updateview = inflater.inflate(R.layout.dialog, null);
			// A literal "null" string, as found in the JSON reply, is shown as empty text.
			if (info == null || "null".equals(info)) {
				info = "";
			}
			TextView dialog_title = (TextView) updateview
					.findViewById(R.id.dialog_title);
			dialog_title.setText(R.string.detecttitle);
			TextView dialog_content = (TextView) updateview
					.findViewById(R.id.dialog_content_bure);
			RadioGroup dialog_radioGroup = (RadioGroup) updateview
					.findViewById(R.id.dialog_radioGroup);
			dialog_radioGroup.setVisibility(View.GONE);

			Button dialog_positive = (Button) updateview
					.findViewById(R.id.dialog_positive);
			Button dialog_negative = (Button) updateview
					.findViewById(R.id.dialog_negative);
			// Channel "6" gets different lead text in front of info.
			if (YyPlatform.getCHANNEL(this).equals("6")) {
				dialog_content.setText(getString(R.string.updateconent6) + info);
			} else {
				dialog_content.setText(getString(R.string.detectcontent) + info);
			}
			dialog_positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 0 is not FORCE_KEY_DIALOG, so startDownload also removes this optional
					// dialog.
					startDownload(0);
				}
			});
			dialog_negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(id);
				}
			});

			dialog.setContentView(updateview);
			break;
		case DIALOG_UPDATE_FORCE:
			View updateview1 = inflater.inflate(R.layout.dialog, null);
			if (info == null || "null".equals(info)) {
				info = "";
			}
			TextView dialog_title1 = (TextView) updateview1
					.findViewById(R.id.dialog_title);
			dialog_title1.setText(R.string.detecttitle);
			TextView dialog_content1 = (TextView) updateview1
					.findViewById(R.id.dialog_content_bure);
			RadioGroup dialog_radioGroup1 = (RadioGroup) updateview1
					.findViewById(R.id.dialog_radioGroup);
			dialog_radioGroup1.setVisibility(View.GONE);

			Button dialog_positive1 = (Button) updateview1
					.findViewById(R.id.dialog_positive);
			Button dialog_negative1 = (Button) updateview1
					.findViewById(R.id.dialog_negative);
			// In the forced dialog, declining closes the activity, and back and search are
			// consumed, so the dialog cannot be dismissed without a choice.
			dialog_negative1.setText(R.string.exitm);
			dialog_positive1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startDownload(FORCE_KEY_DIALOG);
				}
			});
			dialog_negative1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			if (YyPlatform.getCHANNEL(this).equals("6")) {
				dialog_content1.setText(getString(R.string.updateconent6) + info);
			} else {
				dialog_content1
						.setText(getString(R.string.detectcontent) + info);
			}

			dialog.setContentView(updateview1);

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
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
	 * Builds the progress view; its cancel button stops the current HttpOp, if there is one, and
	 * removes the dialog.
	 */
	private View getprogressview() {
		View dialogprogress = inflater.inflate(R.layout.dialogprogress, null);
		Button dialog_negative = (Button) dialogprogress
				.findViewById(R.id.dialog_negative);
		dialog_negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hop != null) {
					hop.stopRun();
				}
				removeDialog(DIALOG_PROGRESS);
			}
		});
		return dialogprogress;
	}

	private View getfailedview() {
		View dialogview = inflater.inflate(R.layout.dialog_failed, null);
		dialog_failed_title = (TextView) dialogview
				.findViewById(R.id.dialog_failed_title);
		// Codes without a case keep the layout's own title text.
		switch (code) {
		case 1:
			dialog_failed_title.setText(R.string.update_ok);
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
		case 8:
			dialog_failed_title.setText(R.string.noupdate);
			break;
		}
		Button dialog_failed = (Button) dialogview
				.findViewById(R.id.dialog_failed);
		dialog_failed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				removeDialog(DIALOG_FAILED);
			}
		});
		return dialogview;
	}



	/**
	 * 
	 * 菜单功能
	 * 
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {// 创建菜单
		// The update item is added only when an update is available; the ids 1 to 3 are matched in
		// onOptionsItemSelected.
		if (YyPlatform.hasUpdate(this)) {
			menu.add(0, 1, 1, this.getString(R.string.update));
		}
		menu.add(0, 2, 2, this.getString(R.string.about));
		menu.add(0, 3, 3, this.getString(R.string.exitm));

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // 选择菜单项
		if (item.getItemId() == 1) {
			StatHelper.addStat("3-3", this);
			// When a silent check is already running, no new request is sent. The progress dialog
			// is shown and the flag is cleared, so the pending reply is reported visibly.
			if (!TOUPDATE) {
				toupdate();
			} else {
				showDialog(DIALOG_PROGRESS);
				TOUPDATE = false;
			}
		} else if (item.getItemId() == 2) {
			StatHelper.addStat("4-5", this);
			startActivity(new Intent(this, MoreAbout.class));
		} else if (item.getItemId() == 3) {
			StatHelper.addStat("0-2", this);
			showDialog(DLG_EXIT);
		}
		return true;
	}

	/**
	 * 
	 * 检测升级Upate
	 * 
	 */

	void toupdate() {
		if (!TOUPDATE) {
			showDialog(DIALOG_PROGRESS);
		} else {
			if (YyPlatform.getCHANNEL() != null
					&& YyPlatform.getCHANNEL().equals("4")) {
				return;
			}
		}
		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST, 17, YyTabPage.this);
		String uri = HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.UPDATE);
		hop.setUri(uri);
		YYUser user = ((YYApplication) getApplication()).getUser_2();
		Log.i("yy", "url----" + "is" + uri);
		nvp = new ArrayList<NameValuePair>(1);
		Map<String, String> m = new HashMap<String, String>();
		m.put("session", user.getSession());
		// An absent or empty stored device id is sent as "1".
		String devId = "1";
		if (SettingHelper.getDevId(this) == null
				|| SettingHelper.getDevId(this).equals("")) {
			devId = "1";
		} else {
			devId = SettingHelper.getDevId(this);
		}
		m.put("devid", devId);
		Log.i("yy", "devid-------" + devId);
		m.put("os", "1");
		Log.i("yy", "os1");
		m.put("flag", "32");
		Log.i("yy", "flag32");
		m.put("modle", getModelNumber());
		Log.i("yy", "modle-------" + getModelNumber());
		m.put("channel", YyPlatform.getCHANNEL(this));
		Log.i("yy", "channel" + YyPlatform.getCHANNEL(this));
		m.put("version", YyPlatform.getMyVersionName(this));
		Log.i("yy", "version" + YyPlatform.getMyVersionName(this));
		// Only the country code is sent, for example "CN" for a zh_CN locale.
		String language = Locale.getDefault().getCountry();
		m.put("language", language);
		m.put("brc",String.valueOf(YyPlatform.getUpdBrch(this)));
		Log.i("yy","brc: "+String.valueOf(YyPlatform.getUpdBrch(this)));
		JSONObject jsonObj = new JSONObject(m);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);
		// The request runs on its own minimum-priority thread.
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}


	/**
	 * 推广
	 */
	void popularize() {
		// Message id 101 separates this reply from update replies in netCallback.
		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST, 101, this);
		String uri = HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.POPULARIZE);
		hop.setUri(uri);
		nvp = new ArrayList<NameValuePair>(1);
		Map<String, String> m = new HashMap<String, String>();
		String devId = "1";
		if (SettingHelper.getDevId(this) == null
				|| SettingHelper.getDevId(this).equals("")) {
			devId = "1";
		} else {
			devId = SettingHelper.getDevId(this);
		}
		m.put("devid", devId);
		Log.i("yy", "devid-------" + devId);
		m.put("os", "1");
		Log.i("yy", "os1");

		m.put("channel", YyPlatform.getCHANNEL(this));
		Log.i("yy", "channel" + YyPlatform.getCHANNEL(this));
		JSONObject jsonObj = new JSONObject(m);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start();
	}

	/**
	 * Falls back to "Unknown" if reading Build.MODEL throws.
	 */
	private String getModelNumber() {
		String modelNo = "Unknown";
		try {
			modelNo = Build.MODEL;

		} catch (Exception e) {
		}
		return modelNo;
	}

	@Override
	public void netFileProg(int msg_id, int total_size, int dealt_size) {

	}

	@Override
	public void netCallback(int msg_id, Bundle ret_data) {
		// Called with the request's message id. UI work for update replies is posted through
		// mHandler.
		state = ret_data.getInt("state");
		Log.i("yy", "state----" + state);
		if (msg_id == 101) {
			if (state == HttpCallbackBase.ST_OK && ret_data.getString("Return-Code").equals("1")) {
				byte[] js = ret_data.getByteArray("data");
				try {
					JSONObject json = new JSONObject(new String(js));
					Log.i("yy", "return_JS----" + json.toString());
					int msgId = json.getInt("msgid");
					// The promotion screen opens only when its msgid differs from the stored
					// popularize type.
					if (msgId != SettingHelper.getPopularizeType(this)) {
						Intent intent = new Intent(this, PopularizeView.class);
						intent.putExtra("json", json.toString());
						startActivity(intent);
					}
				} catch (JSONException e) {
				}
			}
		} else {
			switch (state) {
			case HttpCallbackBase.ST_OK:
				String return_code = ret_data.getString("Return-Code");
				Log.i("yy", "return_code----" + return_code);
				// Return code 100 opens the login screen. The early return also skips popularize
				// for this reply.
				if (return_code.equals("100")) {
					mHandler.post(new Runnable() {
						public void run() {
							Intent intent = new Intent(YyTabPage.this,
									User_Login.class);
							startActivityForResult(intent,
									TO_LOGIN_OP_GENERAL);
							removeDialog(DIALOG_PROGRESS);
						}
					});
					return;
				} else if (return_code.equals("1")) {
					byte[] js = ret_data.getByteArray("data");
					try {
						JSONObject json = new JSONObject(new String(js));
						Log.i("yy", "return_JS----" + json.toString());
						Iterator<String> keys = json.keys();
						while (keys.hasNext()) {

							String key = keys.next();
							if (key.equals("url")) {
								uri = json.getString("url");
							} else if (key.equals("size")) {
								json.getInt("size");

							} else if (key.equals("force")) {
								force = json.getInt("force");
								// A forced reply is stored so initMainView can show the forced
								// dialog again on the next launch.
								if (force == FORCE_KEY_DIALOG) {
									SettingHelper.setForceV(
											json.toString(), this);
								}
							} else if (key.equals("info")) {
								info = json.getString("info");

							} else if (key.equals("version")) {
								version = json.getString("version");
							}
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(2);
						e.printStackTrace();
						break;
					} finally {
						// The finally block clears TOUPDATE on both the success and parse-error
						// paths; after a successful parse, message 1 leads to detectUpdate.
						TOUPDATE = false;
					}
					mHandler.sendEmptyMessage(1);
				} else {
					// During a silent check, an unexpected return code is dropped. Otherwise 201
					// reports that there is no update, and any other code reports a connection
					// failure.
					if (TOUPDATE) {
						TOUPDATE = false;
						break;
					} else if (return_code.equals("201")) {
						mHandler.sendEmptyMessage(8);
						break;

					}
					mHandler.sendEmptyMessage(2);
				}

				break;
			case HttpCallbackBase.ST_STOP:
				Log.i("yy", "----2");
				mHandler.sendEmptyMessage(3);
				break;
			case HttpCallbackBase.ST_URI_ERR:
				Log.i("yy", "----3");
				mHandler.sendEmptyMessage(4);
				break;
			case HttpCallbackBase.ST_TIMEOUT:
				Log.i("yy", "----4");
				// A timeout clears the silent flag but is still reported with message 5.
				if (TOUPDATE) {
					TOUPDATE = false;
				}
				mHandler.sendEmptyMessage(5);
				break;
			case HttpCallbackBase.ST_FAILED:
				Log.i("yy", "ST_FAILED----2");
				if (TOUPDATE) {
					TOUPDATE = false;
					break;
				}
				mHandler.sendEmptyMessage(2);
				break;
			}
			// Reached after every update reply except code 100; popularize's own reply takes the
			// 101 branch, so it does not trigger itself again.
			popularize();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before the base teardown; it was set at the end of onCreate.
		isRun = false;
		super.onDestroy();
	}

}
