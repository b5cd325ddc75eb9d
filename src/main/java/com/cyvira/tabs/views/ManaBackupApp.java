/*
 * Lists the backed-up APK files, lets the user install or delete them one at a time or in bulk,
 * and keeps the list in step with the files on disk. Scanning and parsing the files run on plain
 * worker threads, which hand their results to mHandler, and the UI thread then refreshes the
 * adapter and dialogs. Shared fields carry state between the two sides: infoslist and appList hold
 * the scan result, max and cur hold bulk-delete progress, and iscancle holds the cancel request. A
 * bulk install is a chain: each return from the installer launches the next checked entry.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.YyPlatform;
import com.cyvira.db.object.StatHelper;
import com.cyvira.tabs.views.adapter.AppmanaAdapter;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.SolreTraHelper;
import com.cyvira.widget.YYProgressBar;
import com.solretra.R;
import com.solretra.util.FileHelper;
import com.solretra.util.Util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/****
 * 
 * 管理备份文件
 * 
 */
public class ManaBackupApp extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button installbutton;
	private Button deletebutton;
	private ListView manabackup_list;
	protected static final int UPDATE = 0;
	private AppmanaAdapter adapter;
	private LayoutInflater inflater;
	private String dstPath;
	private static final int PROGRESS = 1;
	private static final int PROGRESSDIALOG = 2;
	private static final int SUCCESSDIALOG = 3;
	TextView dialog_content_progress;
	/**
	 * Adapter position of the last tapped row, read when dialog 0 is built.
	 */
	private int pos;
	private CheckBox mAllCheck;
	private ArrayList<File> appList;
	/**
	 * Written by the worker threads and read by the UPDATE handler, so it only reaches the adapter
	 * through a posted message.
	 */
	private ArrayList<AppInfo> infoslist;
	private TextView header;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter starts empty while the spinner dialog shows, and the real list arrives later
		// through the UPDATE message.
		infoslist = null;
		setContentView(R.layout.manabackup_app);
		inflater = LayoutInflater.from(this);
		header = (TextView) this.findViewById(R.id.header);
		header.setText(getString(R.string.pp_mana));
		showDialog(PROGRESS);
		Button backButton = (Button) this.findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ManaBackupApp.this.finish();
			}
		});
		// The backup directory is created up front so that the later scans always have a directory
		// to list.
		dstPath = FileOperate.getBackUpAppPath(this);
		File file = new File(dstPath);
		file.mkdirs();
		installbutton = (Button) findViewById(R.id.backup_install_app);
		installbutton.setOnClickListener(this);
		deletebutton = (Button) findViewById(R.id.delete_app);
		deletebutton.setOnClickListener(this);
		mAllCheck = (CheckBox) findViewById(R.id.all_check_app);
		mAllCheck.setOnClickListener(this);
		manabackup_list = (ListView) findViewById(R.id.manabackup_list_app);
		manabackup_list.setOnItemClickListener(this);
		adapter = new AppmanaAdapter(this, infoslist, mAllCheck);
		manabackup_list.setAdapter(adapter);
		adapter.checkNoOne();
		// Scanning and parsing every APK is slow, so it runs off the UI thread, and only the
		// finished list is handed to the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				appList = getapklist();
				infoslist = getappinfo(appList);
				mHandler.sendEmptyMessageDelayed(UPDATE, 5);
			}
		}).start();
	};

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Builds one AppInfo per readable APK and returns the not-installed ones first, then the
	 * installed ones. Files that getApkFileInfo rejects (missing, not .apk, unparsable) are
	 * dropped silently. A null list gives an empty result.
	 */
	public ArrayList<AppInfo> getappinfo(ArrayList<File> list) {
		ArrayList<AppInfo> infolist = new ArrayList<AppInfo>();
		ArrayList<AppInfo> listisinstall = new ArrayList<AppInfo>();
		ArrayList<AppInfo> listnoinstall = new ArrayList<AppInfo>();
		if (list != null) {
			for (File file : list) {
				if (file != null) {
					String version = file.getName();
					// The file name minus its last four characters becomes the shown version, so
					// "2.1.0.apk" becomes "2.1.0". Any name of four characters or fewer gives "0".
					if (version.length() > 4) {
						version = version.substring(0, version.length() - 4);
					} else {
						version = "0";
					}
					AppInfo info = getApkFileInfo(this, file.getAbsolutePath());
					if (info != null) {
						// This replaces the versionName that getApkFileInfo read from the package,
						// so the file name wins.
						info.setVersionName(version);
						info.setSourceDir(file.getAbsolutePath());
						info.setSize(file.length());
						// The package counts as installed when one of the data directories tested
						// in isInstallByread exists for it.
						if (isInstallByread(info.getPackageName())) {
							info.setmIsBackUp(true);
							listisinstall.add(info);
						} else {
							info.setmIsBackUp(false);
							listnoinstall.add(info);
						}
					}
				}
			}
		}
		infolist.addAll(listnoinstall);
		infolist.addAll(listisinstall);
		return infolist;
	}

	private void updateUI(ArrayList<AppInfo> list) {
		infoslist = list;
		Message msg = this.mHandler.obtainMessage(UPDATE);
		msg.obj = list;
		this.mHandler.removeMessages(UPDATE);
		this.mHandler.sendMessage(msg);
	}

	/**
	 * Returns whatever SolreTraHelper.showAllFiles lists under dstPath, and recreates the
	 * directory first in case it was removed.
	 */
	public ArrayList<File> getapklist() {
		SolreTraHelper help = new SolreTraHelper();
		ArrayList<File> Flist = new ArrayList<File>();
		File dstFile = new File(dstPath);
		dstFile.mkdirs();
		Flist = help.showAllFiles(dstFile);
		return Flist;
	}

	protected static final int FRESNDIALOG = 5;
	protected static final int DEL_FAILED = 4;
	protected static final int UPDATEUI_DEL = 6;
	private final int MAX_NUM = 140;
	private final int FIRST_NUM = 3;
	/**
	 * Only max and cur below are shared with the delete thread: the worker writes them and the
	 * FRESNDIALOG handler reads them.
	 */
	private boolean mIsFirst = true;
	private final int MIN_NUM = 3;
	private int max = 0;
	private int cur = 0;

	/**
	 * Runs on the UI thread and applies the results that worker threads post. The message codes
	 * here are separate from the dialog ids, even where the numbers match.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case UPDATE:
				if (adapter != null) {
					// Reads the field rather than msg.obj, so the handler shows the most recent
					// scan even when an older UPDATE message triggered it.
					adapter.updateListView(infoslist);
				}
				ManaBackupApp.this.removeDialog(PROGRESS);
				// Drops queued duplicate refreshes, because the field already holds the latest
				// list.
				this.removeMessages(UPDATE);
				break;
			case DEL_FAILED:
				showToast(getString(R.string.delfailed));
				break;
			case FRESNDIALOG:
				// Drops queued repeats before cur is read, so an update posted after the read
				// still arrives.
				this.removeMessages(FRESNDIALOG);
				// progressBar and dialog_content_progress exist only after getprogressview has
				// built the PROGRESSDIALOG content. The show call is posted before the worker
				// starts, so it is handled first.
				ManaBackupApp.this.progressBar.setMax(max);
				ManaBackupApp.this.progressBar.setProgress(cur);
				// For example, with cur 2 and max 5 the text reads "2/5".
				ManaBackupApp.this.dialog_content_progress.setText(cur + "/" + max);
				// Reached only when the loop got through every checked item. A cancelled run
				// leaves cur below max, so no success dialog appears.
				if (cur == max) {
					ManaBackupApp.this.removeDialog(PROGRESSDIALOG);
					// The success dialog is posted so that it opens after the progress dialog has
					// been removed.
					post(new Runnable() {
						public void run() {
							ManaBackupApp.this.showDialog(SUCCESSDIALOG);
						}
					});
					adapter.notifyDataSetChanged();
				}
				break;
			case UPDATEUI_DEL:
				ArrayList<AppInfo> removeList = (ArrayList<AppInfo>) msg.obj;
				if (removeList.size() > 0) {
					// removeList holds only the items the loop actually processed, so after a
					// cancel the items not yet reached stay in the list.
					adapter.removeAppItemList(removeList);
				}
				mAllCheck.setChecked(false);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Launches the system installer for one checked APK and removes that entry from the check
	 * list. onActivityResult with code 100 calls this again, so the checked entries install one
	 * after another. An empty or null check list does nothing.
	 */
	public void install() {
		int t = 0;
		if (adapter.getChecklist() != null && adapter.getChecklist().size() > 0) {
			AppInfo info = adapter.getChecklist().get(t);
			// When the first checked entry is the hard-coded package and more entries remain, the
			// second entry is installed first. The hard-coded one is then reached last.
			if (info.getPackageName().equals("com.solretra")
					&& adapter.getChecklist().size() > 1) {
				t = 1;
				info = adapter.getChecklist().get(t);
			}

			Intent i = new Intent(Intent.ACTION_VIEW);
			String filePath = info.getSourceDir();
			i.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			startActivityForResult(i, 100);
			// The entry is removed by index t, the same index that was launched, and this keeps
			// the chain moving forward.
			adapter.getChecklist().remove(t);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_install_app:
			StatHelper.addStat("5-3-1", this);
			if (adapter != null) {
				ArrayList<AppInfo> appInfos = adapter.getChecklist();
				if (appInfos != null) {
					if (appInfos.size() == 0) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.on_app), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					install();
				}
			}
			break;

		case R.id.delete_app:
			StatHelper.addStat("5-3-2", this);
			// Clears any cancel left over from an earlier run before the new worker starts reading
			// the flag.
			iscancle = false;
			if (adapter != null) {
				final ArrayList<AppInfo> removeList = new ArrayList<AppInfo>();
				final ArrayList<AppInfo> checkList = adapter.getChecklist();
				if (checkList.size() == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.on_app), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Posting the show call queues it ahead of the worker's first FRESNDIALOG message,
				// so the progress views exist before they are updated.
				mHandler.post(new Runnable() {
					public void run() {
						ManaBackupApp.this.showDialog(PROGRESSDIALOG);
					}
				});
				new Thread(new Runnable() {
					@Override
					public void run() {
						// checkList is the adapter's own list object, read here off the UI thread.
						max = checkList.size();
						for (int i = 0; i < checkList.size(); i++) {
							// iscancle is set by the dialog's cancel button and checked once per
							// item, so the item in progress still finishes.
							if (iscancle) {
								break;
							}
							AppInfo info = checkList.get(i);
							cur = i + 1;
							mHandler.sendEmptyMessage(FRESNDIALOG);
							deleteFile(info);
							removeList.add(info);
						}
						// The removed items go back as one message, so the adapter is changed only
						// on the UI thread.
						Message msg = mHandler.obtainMessage(UPDATEUI_DEL);
						msg.obj = removeList;
						mHandler.removeMessages(UPDATEUI_DEL);
						mHandler.sendMessage(msg);
					}
				}).start();
			}

			break;
		case R.id.all_check_app:
			StatHelper.addStat("5-3-3", this);
			if (mAllCheck.isChecked())
				adapter.checkAll();
			else
				adapter.checkNoOne();
			break;
		}
	}

	/**
	 * Deletes the APK's parent folder when SolreTraHelper.getaapk reports at most one entry there
	 * (or null). With two or more entries only this APK file is deleted, so other backups in the
	 * folder are kept.
	 */
	private void deleteFile(AppInfo info) {
		File file = new File(new File(info.getSourceDir()).getParent());
		File[] aapk = SolreTraHelper.getaapk(file);
		if (aapk != null && aapk.length > 1) {
			new File(info.getSourceDir()).delete();
		} else {
			FileHelper.delDir(file);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Dialogs are cached by id, so every custom dialog here calls removeDialog on dismiss. The
	 * next showDialog then rebuilds the dialog with fresh views and a fresh pos.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case PROGRESS:
			ProgressDialog spinner = new ProgressDialog(this);
			spinner.setTitle(null);
			// The loading spinner cannot be cancelled, and it stays until the UPDATE message
			// removes it.
			spinner.setCancelable(false);
			spinner.setMessage(getText(R.string.pwait));
			spinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = spinner;
			break;
		case PROGRESSDIALOG:
			dialog = new Dialog(this, R.style.dialog);
			dialogdismiss(dialog, id);
			dialog.setContentView(getprogressview());
			// Back and search keys are consumed, so the only way out of the progress dialog is its
			// cancel button, which also stops the worker.
			dialogonkey(dialog);
			break;
		case SUCCESSDIALOG:
			dialog = new Dialog(this, R.style.dialog);
			dialogdismiss(dialog, id);
			dialog.setContentView(getsuceesview());
			break;
		// Per-row menu opened by onItemClick. Option 0 installs the tapped APK with request code
		// 101, and option 1 deletes it at once on the UI thread.
		case 0:
			CharSequence[] items = getResources().getStringArray(
					R.array.app_mana);
			// pos must already hold the tapped row, which onItemClick sets just before
			// showDialog(0).
			final AppInfo appInfo = adapter.getAppList().get(pos);
			AlertDialog adialog = new AlertDialog.Builder(this).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								StatHelper.addStat("5-4-1", ManaBackupApp.this);
								if (appInfo != null) {
									Intent i = new Intent(Intent.ACTION_VIEW);
									String filePath = appInfo.getSourceDir();
									i.setDataAndType(
											Uri.parse("file://" + filePath),
											"application/vnd.android.package-archive");
									startActivityForResult(i, 101);
								}
								break;

							case 1:
								StatHelper.addStat("5-4-2", ManaBackupApp.this);
								// Unlike the bulk path, this deletion runs synchronously and
								// removes the single row right away.
								deleteFile(appInfo);
								adapter.clearCheckedWhenDelete(appInfo);
								adapter.removeAppItem(appInfo);
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.delete_ok_APP)
												+ appInfo.getAppName(),
										Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}).setTitle(appInfo.getAppName())
					.setIcon(appInfo.getAppIcon())
					.setNegativeButton(getString(R.string.dialog_cancle_btn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									StatHelper.addStat("5-4-3",
											ManaBackupApp.this);
									// removeDialog(0) runs on cancel and again on dismiss, so the
									// cached menu never keeps an old appInfo.
									ManaBackupApp.this.removeDialog(0);
								}
							}).create();
			adialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					ManaBackupApp.this.removeDialog(0);
				}
			});
			dialog = adialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private View getsuceesview() {
		View dialogview = inflater.inflate(R.layout.dialog_backup_success, null);
		TextView dialog_title = (TextView) dialogview
				.findViewById(R.id.dialog_title);
		dialog_title.setText(getString(R.string.delete_ok));
		TextView dialog_content = (TextView) dialogview
				.findViewById(R.id.dialog_content);
		dialog_content.setVisibility(View.GONE);
		Button dialog_ok = (Button) dialogview.findViewById(R.id.dialog_ok);
		dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ManaBackupApp.this.removeDialog(SUCCESSDIALOG);
			}
		});
		return dialogview;
	}

	private YYProgressBar progressBar;
	private Boolean iscancle = false;

	/**
	 * Builds the bulk-delete progress view and stores its progress bar and counter text in fields.
	 * The FRESNDIALOG handler updates them, which is why this view must exist before progress
	 * messages arrive.
	 */
	private View getprogressview() {
		View dialogview = inflater.inflate(R.layout.gnneral_dialog_now, null);
		TextView dialog_title = (TextView) dialogview
				.findViewById(R.id.dialog_title);
		dialog_title.setText(getString(R.string.backupapp));
		dialog_content_progress = (TextView) dialogview
				.findViewById(R.id.dialog_content_progress);
		TextView dialog_content_all = (TextView) dialogview
				.findViewById(R.id.dialog_content_all);
		TextView dialog_content_lasttime = (TextView) dialogview
				.findViewById(R.id.dialog_content_lasttime);
		dialog_content_lasttime.setVisibility(View.GONE);
		dialog_content_all.setVisibility(View.GONE);
		progressBar = (YYProgressBar) dialogview
				.findViewById(R.id.progressbar);
		Button dialog_now_negative = (Button) dialogview
				.findViewById(R.id.dialog_now_negative);
		dialog_now_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iscancle = true;
				ManaBackupApp.this.removeDialog(PROGRESSDIALOG);
			}
		});
		return dialogview;
	}

	private void dialogonkey(Dialog dialog) {
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returns true for these keys only, so they are consumed and all other keys keep
				// their default handling.
				return (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event
						.getKeyCode() == KeyEvent.KEYCODE_BACK);
			}
		});
	}

	private void dialogdismiss(Dialog dialog, final int id) {
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				ManaBackupApp.this.removeDialog(id);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		pos = position;
		this.showDialog(0);
	}

	/**
	 * Builds a list-entry animation: each row fades in over 50 ms and slides down from one row
	 * height above over 200 ms. Each row starts half an animation duration after the previous one.
	 */
	private LayoutAnimationController getAnimation() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;
	}

	/**
	 * Reads an APK's label, icon and package data without installing it, from its archive info and
	 * through the platform's hidden AssetManager, reached by reflection. It returns null for
	 * a missing file, a name not ending in ".apk" (any letter case), a parse that yields nothing,
	 * or any exception, which includes those APIs being absent or changed.
	 */
	public AppInfo getApkFileInfo(Context ctx, String apkPath) {
		File apkFile = new File(apkPath);
		if (!apkFile.exists() || !apkPath.toLowerCase().endsWith(".apk")) {
			return null;
		}

		String PATH_AssetManager = "android.content.res.AssetManager";

		try {
			// The platform's PackageParser no longer has the (String) constructor; the archive
			// info carries the same applicationInfo.
			PackageInfo archiveInfo = ctx.getPackageManager().getPackageArchiveInfo(apkPath, 0);
			if (archiveInfo == null || archiveInfo.applicationInfo == null) {
				return null;
			}
			ApplicationInfo info = archiveInfo.applicationInfo;

			// A separate AssetManager pointed at the APK file lets its own resource ids, icon and
			// labelRes, resolve to the APK's drawables and strings instead of this app's.
			Class assetMagCls = Class.forName(PATH_AssetManager);
			Object assetMag = assetMagCls.newInstance();
			Class[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
					"addAssetPath", typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = apkPath;
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			Resources res = ctx.getResources();
			typeArgs = new Class[3];
			typeArgs[0] = assetMag.getClass();
			typeArgs[1] = res.getDisplayMetrics().getClass();
			typeArgs[2] = res.getConfiguration().getClass();
			// The new Resources takes this app's display metrics and configuration, so the APK's
			// resources resolve for the current screen and locale.
			Constructor resCt = Resources.class.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetMag;
			valueArgs[1] = res.getDisplayMetrics();
			valueArgs[2] = res.getConfiguration();
			res = (Resources) resCt.newInstance(valueArgs);
			AppInfo appInfoData = new AppInfo();
			if (info != null) {
				if (info.icon != 0) {
					// Icons are cached by package name through Util, so several backups of one
					// package decode the icon only once.
					Drawable icon  =Util.getIconDrawable(info.packageName);
					if(icon==null){
						icon = res.getDrawable(info.icon);
						Util.setIconDrawable(info.packageName, icon);
					}
					appInfoData.setAppIcon(icon);
				}
				if (info.labelRes != 0) {
					String label = (String) res.getText(info.labelRes);
					appInfoData.setAppName(label);

				} else {
					// Without a label resource the name falls back to the file name without its
					// extension. This needs a dot in the name, which the ".apk" check above
					// ensures.
					String apkName = apkFile.getName();
					appInfoData.setAppName(apkName.substring(0,
							apkName.lastIndexOf(".")));
				}
				String pkgName = info.packageName;
				appInfoData.setPackageName(pkgName);
				PackageManager pm = ctx.getPackageManager();
				// The version fields come from the standard getPackageArchiveInfo. getappinfo
				// later overwrites versionName with the name taken from the file.
				PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
						PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					appInfoData.setVersionName(packageInfo.versionName);
					appInfoData.setVersionCode(packageInfo.versionCode);
				}
			} else {
				return null;
			}
			return appInfoData;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Tests for the package's private data directory and its Android/data directory on both
	 * external storage roots. The package counts as installed as soon as any one of them exists.
	 */
	private boolean isInstallByread(String packageName) {
		if (new File("/data/data/" + packageName).exists()) {
			return true;
		} else if (new File(YyPlatform.getExSdcardPath() + "/Android/data/"
				+ packageName).exists()) {
			return true;
		} else if (new File(YyPlatform.getSdcardPath() + "/Android/data/"
				+ packageName).exists()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 is a return from the bulk-install chain. Once the check list is empty, the list
		// is rescanned to show the new install states and the select-all box is cleared.
		if (requestCode == 100) {
			if (adapter.getChecklist() == null 
					|| adapter.getChecklist().size() == 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						appList = getapklist();
						infoslist = getappinfo(appList);
						mHandler.sendEmptyMessageDelayed(UPDATE, 5);
					}
				}).start();
				mAllCheck.setChecked(false);
			}
			// Called in every case. With entries left it launches the next install, and with none
			// left it does nothing.
			install();
		}
		// Code 101 is a return from the single-install menu. Checks are cleared and the list is
		// rescanned so the moved entry shows its new state.
		if (requestCode == 101) {
			adapter.checkNoOne();
			new Thread(new Runnable() {

				@Override
				public void run() {
					appList = getapklist();
					infoslist = getappinfo(appList);
					mHandler.sendEmptyMessageDelayed(UPDATE, 5);
				}
			}).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
