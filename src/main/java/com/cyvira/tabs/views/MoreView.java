/*
 * Presents the More tab of settings and runs the actions its rows trigger. init shows or hides
 * each row by platform checks and sends clicks to onClick, which logs stats, opens other screens
 * or shows dialogs that onCreateDialog builds by id and removes again on dismiss. The update check
 * posts a JSON command as request 17. netCallback turns its outcome into a message code for
 * mHandler, which keeps it in code for the failure dialog or calls detectUpdate, leading to
 * downFile and the package installer. Dialog listeners and worker threads share fields such as
 * index, check_merge, formatType, alarmType, isstop, uri, force and info.
 */
package com.cyvira.tabs.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.YYApplication;
import com.cyvira.app.YyPlatform;
import com.cyvira.app.user.YYUser;
import com.cyvira.db.object.StatHelper;
import com.cyvira.httpfrmwrk.HttpCallbackBase;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;
import com.solretra.util.FileHelper;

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
 * 更多设置
 */
public class MoreView extends BaseView implements View.OnClickListener,
		InetCallback {

	/**
	 * Dialog ids for showDialog and removeDialog. onCreateDialog switches on them, and any other
	 * id falls through to the superclass.
	 */
	private static final int DIALOG_FORMAT = 0;
	private static final int DIALOG_FAILED = 1;
	private static final int DIALOG_PROGRESS = 2;
	private static final int DIALOG_SDCARD_SELECT = 3;
	private static final int DIALOG_SET_MERGE = 4;
	private static final int DIALOG_UPDATE = 5;
	private static final int DIALOG_BACKUP_ALARM = 6;

	private TextView header;
	private View dialogview;
	private TextView dialog_failed_title;
	private LayoutInflater inflater;
	/**
	 * Reassigned by every onCreateDialog call, so it refers to whichever dialog was built most
	 * recently.
	 */
	Dialog dialog;

	/**
	 * Download address read from the "url" key of a successful update response; startDownload
	 * hands it to downFile.
	 */
	private String uri;
	public ProgressDialog pBar;
	/**
	 * Choice made in the format dialog. It reaches SettingHelper only when that dialog's positive
	 * button arrives in onClick.
	 */
	private int formatType;
	private int alarmType;
	/**
	 * Read from the "force" key. When it equals 1, detectUpdate starts the download without
	 * showing the update dialog.
	 */
	int force;
	
	private int state;
	/**
	 * Last message code handled by mHandler. getfailedview and getfailedview2 pick their title
	 * from it, so it must be set before DIALOG_FAILED is created.
	 */
	private int code;
	/**
	 * Request of the current update check; the progress dialog's cancel button calls stopRun on
	 * it.
	 */
	private HttpOp hop;
	private List<NameValuePair> nvp = null;
	private Thread thd;
	/**
	 * Update description from the "info" key, appended to the update dialog text. onCreateDialog
	 * replaces null or "null" with an empty string.
	 */
	private String info;
	private boolean backup_alarm_is_on;

	
	// 关于更多设置，操作按钮
	private RelativeLayout settingview_off_or_on_layout;
	private RelativeLayout settingview_setPath_layout;
	private RelativeLayout settingview_setMerge_layout;
	private RelativeLayout settingview_localbackup_layout;
	private RelativeLayout settingview_ad_layout;
	private RelativeLayout settingview_update_layout;
	private RelativeLayout settingview_net_layout;
	private RelativeLayout settingview_file_layout;

	private ImageView merge_line;
	private ImageView set_path_line;
	private RelativeLayout moreview_log;
	private RelativeLayout moreview_advice;
	private RelativeLayout moreview_help;
	private RelativeLayout moreview_fankui;
	private RelativeLayout moreview_about;
	private FileHelper fileHelper;
	private boolean first_select_is_net;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs after setContentView because every findViewById in it needs the inflated
		// layout.
		setContentView(R.layout.moreview);
		init();
	}

	@Override
	protected void onDestroy() {
		Log.i("yy", "settting ondestroy");
		super.onDestroy();
	}

	/**
	 * 初始化函数
	 */
	private void init() {
		inflater = LayoutInflater.from(this);
		header = (TextView) findViewById(R.id.header);
		header.setText(getText(R.string.tab_more));

		moreview_log = (RelativeLayout) findViewById(R.id.moreview_log);
		moreview_log.setOnClickListener(this);
		moreview_advice = (RelativeLayout) findViewById(R.id.moreview_advice);
		moreview_advice.setOnClickListener(this);
		moreview_help = (RelativeLayout) findViewById(R.id.moreview_help);
		moreview_help.setOnClickListener(this);
		moreview_fankui = (RelativeLayout) findViewById(R.id.moreview_fankui);
		moreview_fankui.setOnClickListener(this);
		moreview_about = (RelativeLayout) findViewById(R.id.moreview_about);
		moreview_about.setOnClickListener(this);
		
		settingview_file_layout = (RelativeLayout) findViewById(R.id.settingview_file_layout);
		// The file format row takes clicks and is visible only when this platform check passes;
		// otherwise it is gone.
		if (YyPlatform.haveCoolPadFormat(this)) {
			settingview_file_layout.setOnClickListener(this);
			settingview_file_layout.setVisibility(View.VISIBLE);
		} else {
			settingview_file_layout.setVisibility(View.GONE);
		}
		settingview_off_or_on_layout = (RelativeLayout) findViewById(R.id.settingview_off_or_on_layout);
		settingview_off_or_on_layout.setOnClickListener(this);
		settingview_off_or_on_layout.setVisibility(View.VISIBLE);
		// With no network, or when the service cannot be kept, the backup alarm row and its
		// divider are hidden. merge_line briefly holds that divider here and is reassigned to the
		// merge divider below.
		if (!YyPlatform.hasNet(this) || !YyPlatform.canKeepService(this)) {
			settingview_off_or_on_layout.setVisibility(View.GONE);
			merge_line = (ImageView) findViewById(R.id.off_or_on_image_line);
			merge_line.setVisibility(View.GONE);
		}

		settingview_setPath_layout = (RelativeLayout) findViewById(R.id.settingview_setPath_layout);
		settingview_setPath_layout.setOnClickListener(this);
		settingview_setMerge_layout = (RelativeLayout) findViewById(R.id.settingview_setMerge_layout);
		settingview_setMerge_layout.setOnClickListener(this);
		merge_line = (ImageView) findViewById(R.id.merge_line);
		set_path_line = (ImageView) findViewById(R.id.set_path_line);
		// Without an external card, the path and merge rows and both their dividers are hidden.
		if (!YyPlatform.haveExSdcard()) {
			settingview_setPath_layout.setVisibility(View.GONE);
			settingview_setMerge_layout.setVisibility(View.GONE);
			merge_line.setVisibility(View.GONE);
			set_path_line.setVisibility(View.GONE);
		}
		settingview_update_layout = (RelativeLayout) findViewById(R.id.settingview_update_layout);
		settingview_update_layout.setOnClickListener(this);
		// The update row and its image are hidden when YyPlatform.hasUpdate is false; the listener
		// is still attached.
		if(YyPlatform.hasUpdate(this)==false){
			findViewById(R.id.settingview_update_layout_img).setVisibility(View.GONE);
			settingview_update_layout.setVisibility(View.GONE);
		}

		settingview_net_layout = (RelativeLayout) findViewById(R.id.settingview_net_layout);
		settingview_net_layout.setOnClickListener(this);
		settingview_localbackup_layout = (RelativeLayout) findViewById(R.id.settingview_localbackup_layout);
		settingview_localbackup_layout.setOnClickListener(this);
		settingview_ad_layout = (RelativeLayout) findViewById(R.id.settingview_showad_layout);
		{
			TextView txt_ad = (TextView)settingview_ad_layout.findViewById(R.id.txt_showad);
			txt_ad.setText(!SettingHelper.isShowAd(this) ? R.string.showad
					: R.string.clearad);
		}
		// The ad row is visible only on the op channel, though its click listener is set in every
		// case.
		if (!YyPlatform.isOpChanel(this)) {
			settingview_ad_layout.setVisibility(View.GONE);
		}
		settingview_ad_layout.setOnClickListener(this);
	}

	/**
	 * 监听函数
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the format dialog's positive button routes here, because getformatview sets this
		// activity as its listener. The other dialogs give their own buttons separate listeners.
		// The toast shows the backup path that matches the saved format.
		case R.id.dialog_positive:
			SettingHelper.setFormatType(this, formatType);
			removeDialog(DIALOG_FORMAT);
			if (formatType == SettingHelper.FORMAT_S) {
				Toast.makeText(
						this,
						getString(R.string.standarpath)
								+ FileOperate.getBackUpPath(this),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this,
						getString(R.string.coolpadpath)
								+ FileOperate.getYLPath(this), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.settingview_file_layout:
			GeneralView.isAll = false;
			showDialog(DIALOG_FORMAT);
			break;
		case R.id.settingview_off_or_on_layout:
			showDialog(DIALOG_BACKUP_ALARM);
			break;
		case R.id.settingview_update_layout:
			// Stat keys are recorded before the action runs; afterLogin records the same "3-3" key
			// when it repeats the update check.
			StatHelper.addStat("3-3", this);
			toupdate();
			break;
		case R.id.settingview_net_layout:
			Intent intent1 = new Intent();
			intent1.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent1);
			break;
		case R.id.settingview_setPath_layout:
			// External card presence is checked again at click time because it can change after
			// init hid or showed the row.
			if (YyPlatform.haveExSdcard()) {
				showDialog(DIALOG_SDCARD_SELECT);
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.tip_not_sdcard), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.settingview_localbackup_layout:
			StatHelper.addStat("3-4", this);
			startView(new Intent(this, SettingDelete.class));
			break;
		case R.id.settingview_showad_layout:
			// Flips the stored ad flag, then reads it back so the label matches what was saved.
			SettingHelper.setShowAd(!SettingHelper.isShowAd(this), this);
			{
				TextView txt_ad = (TextView)settingview_ad_layout.findViewById(R.id.txt_showad);
				txt_ad.setText(!SettingHelper.isShowAd(this) ? R.string.showad :
					R.string.clearad);
			}
			break;
		case R.id.settingview_setMerge_layout:
			showDialog(DIALOG_SET_MERGE);
			break;
		case R.id.moreview_log:
			StatHelper.addStat("4-1", this);
			startView(new Intent(this, MoreLog.class));
			break;
		case R.id.moreview_advice:
			StatHelper.addStat("4-2", this);
			// On the op channel a share chooser is offered with subject, title and text. Otherwise
			// the SMS composer opens; both paths put the message in the "sms_body" extra.
			if (YyPlatform.isOpChanel(this)) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.send_subject));
				String url = "http://www.sample-site.example";
				intent.putExtra(Intent.EXTRA_TITLE, url);
				intent.putExtra(
						Intent.EXTRA_TEXT,
						getString(R.string.sms_content));
				intent.putExtra("sms_body", getText(R.string.sms_content));
				startActivity(Intent.createChooser(intent,
						getString(R.string.send_by)));
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms");
				intent.putExtra("sms_body", getText(R.string.sms_content));
				startActivity(intent);
			}
			break;
		case R.id.moreview_help:
			StatHelper.addStat("4-3", this);
			startView(new Intent(this, MoreHelp.class));
			break;
		case R.id.moreview_fankui:
			StatHelper.addStat("4-4", this);
			startView(new Intent(this, MoreFeedback.class));
			break;
		case R.id.moreview_about:
			StatHelper.addStat("4-5", this);
			// The about screen is opened with startActivity directly, while the other sub-screens
			// go through startView.
			startActivity(new Intent(this, MoreAbout.class));
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialogs are built on the parent activity's context, as are the inflaters and toasts in
		// the storage dialogs.
		dialog = new Dialog(this.getParent(), R.style.dialog);
		// Removing the dialog on dismiss makes the next showDialog with the same id call
		// onCreateDialog again. The view is then rebuilt from current settings and fields rather
		// than reused.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				removeDialog(id);
			}
		});
		switch (id) {
		case DIALOG_FORMAT:
			dialog.setContentView(getformatview());
			break;
		case DIALOG_FAILED:
			dialog.setContentView(getfailedview());
			break;
		case DIALOG_PROGRESS:
			dialog.setContentView(getprogressview());
			
			// The progress dialog consumes BACK and SEARCH keys, so it closes only through its
			// cancel button or a removeDialog call.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH||event.getKeyCode()==KeyEvent.KEYCODE_BACK){
						return true;
					}
					return false;
				}
			});
			
			break;
		case DIALOG_SDCARD_SELECT:
			LayoutInflater inflater2 = LayoutInflater.from(this.getParent());
			View setPath_view = inflater2.inflate(R.layout.mergedialog, null);
			RadioGroup radioGroup_setPath = (RadioGroup) setPath_view
					.findViewById(R.id.radioGroup_merge);
			final RadioButton inner = (RadioButton) setPath_view
					.findViewById(R.id.radion_merge1);
			final RadioButton sd = (RadioButton) setPath_view
					.findViewById(R.id.radion_merge2);
			TextView headText = (TextView) setPath_view
					.findViewById(R.id.dialog_title);
			headText.setText(R.string.select_sdcard_title);
			// With no external card only the internal option shows, and index keeps whatever value
			// it had before.
			if (!YyPlatform.haveExSdcard()) {
				if(YyPlatform.hasMotoExsd()){
					inner.setText(R.string.moto_internal_sd);
				}else 
				inner.setText(R.string.internal_sd);
				sd.setVisibility(View.GONE);
			} else {
				if(YyPlatform.hasMotoExsd()){
					inner.setText(R.string.moto_internal_sd);
				}else 
				inner.setText(R.string.internal_sd);
				sd.setVisibility(View.VISIBLE);
				if(YyPlatform.hasMotoExsd()){
					sd.setText(R.string.moto_ex_sd);
				}else 
				sd.setText(R.string.external_sd);
				// Preselects the stored storage choice and syncs index to it: 0 for internal, 1
				// for external.
				if (SettingHelper.isInnerSDcard(this.getParent())) {
					index = 0;
					inner.setClickable(true);
					inner.setChecked(true);
				} else {
					index = 1;
					sd.setClickable(true);
					sd.setChecked(true);
				}
			}
			// Any checked button other than the internal one sets index to 1.
			radioGroup_setPath
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							if (checkedId == inner.getId()) {
								index = 0;
							} else {
								index = 1;
							}
						}
					});

			Button positiveButtonSetPath = (Button) setPath_view
					.findViewById(R.id.dialog_positive);
			Button negativeButtonSetPath = (Button) setPath_view
					.findViewById(R.id.dialog_negative);

			positiveButtonSetPath.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The external choice is saved only when the external path is non-empty and
					// its state is MEDIA_MOUNTED. Otherwise a toast appears and the stored setting
					// is left as it was. The dialog is removed either way.
					if (index == 1) {
						if (!YyPlatform.getExSdcardPath().equals(""))// 外存存在
						{
							if (YyPlatform.getexSdcardState().equals(Environment.MEDIA_MOUNTED)) {
								SettingHelper.setSdcard(
										MoreView.this.getParent(), SettingHelper.SD_EX);
							} else {
								Toast.makeText(MoreView.this.getParent(),
										R.string.sd_unmounted,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(MoreView.this.getParent(),
									R.string.sd_unmounted,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						SettingHelper.setSdcard(MoreView.this.getParent(), SettingHelper.SD_IN);
					}
					removeDialog(DIALOG_SDCARD_SELECT);
				}
			});
			negativeButtonSetPath.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_SDCARD_SELECT);
				}
			});

			dialog.setContentView(setPath_view);
			break;
		case DIALOG_SET_MERGE:
			LayoutInflater mergeInflater = LayoutInflater.from(this.getParent());
			View merge_view = mergeInflater.inflate(R.layout.mergedialog, null);
			RadioGroup radioGroup_merge = (RadioGroup) merge_view
					.findViewById(R.id.radioGroup_merge);
			final RadioButton inner_to_sd = (RadioButton) merge_view
					.findViewById(R.id.radion_merge1);
			final RadioButton sd_to_inner = (RadioButton) merge_view
					.findViewById(R.id.radion_merge2);

			// getMerge true corresponds to the internal-to-external button, which sets check_merge
			// to true.
			boolean isMergeToSd = SettingHelper.getMerge(this.getParent());

			if (YyPlatform.hasMotoExsd()) {
				inner_to_sd.setText(R.string.moto_set_merge_inner_to_sd);
				sd_to_inner.setText(R.string.moto_set_merge_sd_to_inner);
			}

			if (isMergeToSd) {
				check_merge = true;// 从内到外
				inner_to_sd.setClickable(true);
				inner_to_sd.setChecked(true);
			} else {
				check_merge = false;// 从外到内
				sd_to_inner.setClickable(true);
				sd_to_inner.setChecked(true);
			}
			radioGroup_merge
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							if (checkedId == inner_to_sd.getId()) {
								check_merge = true;
							} else {
								check_merge = false;
							}
						}
					});

			Button positiveButton = (Button) merge_view
					.findViewById(R.id.dialog_positive);
			Button negativeButton = (Button) merge_view
					.findViewById(R.id.dialog_negative);

			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Saves the chosen direction, closes this dialog, shows progress, and then
					// does the copying on a worker thread.
					if (check_merge) {// 从内到外
						SettingHelper.setMerge(true, MoreView.this.getParent());
					} else {// 从外到内
						SettingHelper.setMerge(false, MoreView.this.getParent());
					}
					dialog.dismiss();
					showDialog(DIALOG_PROGRESS);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Looper.prepare gives this worker thread a message queue, which
							// Toast.makeText requires. Looper.loop at the end runs that queue so
							// the queued toasts can show.
							Looper.prepare();
							android.os.Process
									.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							if (!YyPlatform.getExSdcardPath().equals(""))// 外存存在
							{
								if (YyPlatform.getexSdcardState().equals(
										Environment.MEDIA_MOUNTED)) {// 校验成功
									fileHelper = new FileHelper(
											MoreView.this.getParent());
									String folderName;// 文件夹名容纳本地和外存款
									// Both storages use the same relative folder, chosen by the
									// stored format type, so the copy maps one folder onto its
									// twin.
									if (SettingHelper
											.getFormatType(MoreView.this
													.getParent()) == SettingHelper.FORMAT_COOLPAD) {
										folderName = "/COOLPAD/";
									} else {
										folderName = "/solretra/";
									}
									String path = Environment
											.getExternalStorageDirectory()
											.toString() + folderName;// 手机存储文件夹
									// srcFile is the folder on primary external storage and
									// destFile the one on the extra card. The direction flag
									// decides which of them is copied from.
									File srcFile = new File(path);

									String paString = YyPlatform
											.getExSdcardPath() + folderName;// 外存存储文件夹
									File destFile = new File(paString);

									catagory: {
										boolean isSuccess = false;
										// The source folder is deleted only when copyDirFilesTo
										// returns true. An IOException leaves isSuccess false, so
										// nothing is deleted and the failure toast shows. Example:
										// with check_merge true, the primary folder is copied onto
										// the card and then removed.
										if (check_merge) {// 从内到外
											try {
												isSuccess = fileHelper
														.copyDirFilesTo(srcFile,
																destFile);
											} catch (IOException e) {
												e.printStackTrace();
											}
											if (isSuccess) {
												FileHelper.delDir(srcFile);
											}
										} else {// 从外到内
											try {
												isSuccess = fileHelper
														.copyDirFilesTo(
																destFile,
																srcFile);
											} catch (IOException e) {
												e.printStackTrace();
											}
											if (isSuccess) {
												FileHelper.delDir(destFile);
											}
										}
										removeDialog(DIALOG_PROGRESS);
										if (isSuccess) {
											Toast.makeText(
													MoreView.this.getParent(),
													R.string.set_merge_sucess,
													Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(
													MoreView.this.getParent(),
													R.string.set_merge_fail,
													Toast.LENGTH_LONG).show();
										}
									}
								} else {
									// The card path exists but is not mounted, so both the merge
									// and progress dialogs are removed without copying.
									removeDialog(DIALOG_SET_MERGE);
									removeDialog(DIALOG_PROGRESS);
									Toast.makeText(
											MoreView.this.getParent(),
											R.string.set_merge_not_legal,
											Toast.LENGTH_LONG).show();
								}

							} else {// 外存不存在
								removeDialog(DIALOG_PROGRESS);
								Toast.makeText(MoreView.this.getParent(),
										R.string.set_merge_not_find_sd,
										Toast.LENGTH_LONG).show();

							}
							Looper.loop();
						}
					}).start();
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DIALOG_SET_MERGE);
				}
			});
			dialog.setContentView(merge_view);
			break;
		case DIALOG_UPDATE:
			/**
			 * 版本升级
			 */
			 View updateview = inflater.inflate(R.layout.dialog, null);
			 // With no network the description is blanked, so only the fixed lead text is shown.
			 if (!YyPlatform.hasNet(this)==true) {
			 info = "";
			 }else if(info == null || "null".equals(info)) { 
				 info = "";
			 }
			
			 TextView dialog_title = (TextView) updateview.findViewById(R.id.dialog_title);
			 dialog_title.setText(R.string.detecttitle);
			 
			 TextView dialog_content = (TextView) updateview.findViewById(R.id.dialog_content_bure);
			 // Channel "6" uses its own lead text in front of info.
			 if(YyPlatform.getCHANNEL(this).equals("6"))
			 {
				 dialog_content.setText(getString(R.string.updateconent6)+info);
			 }
			 else
			 {
				 dialog_content.setText(getString(R.string.detectcontent)+info);
			 }
			
			 RadioGroup dialog_radioGroup = (RadioGroup)updateview.findViewById(R.id.dialog_radioGroup);
			 dialog_radioGroup.setVisibility(View.GONE);
			
			 Button dialog_positive = (Button) updateview.findViewById(R.id.dialog_positive);
			 Button dialog_negative = (Button) updateview.findViewById(R.id.dialog_negative);
			
			 dialog_positive.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
			 // startDownload also removes this dialog once the download thread is started.
			 startDownload();
			 }
			 });
			 dialog_negative.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
			 removeDialog(id);
			 }
			 });
			 dialog.setContentView(updateview);
			
			break;
		case DIALOG_BACKUP_ALARM:
			dialog.setContentView(getBackupAlarmView());
			break;
		default:
			return super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void afterLogin() {
		StatHelper.addStat("3-3", this);
		toupdate();
	}

	@Override
	public void netFileProg(int requestId, int total_size, int dealt_size) {

	}

	/*
	 * 服务器返回函数
	 */
	@Override
	public void netCallback(int requestId, Bundle ret_data) {
		// Only request id 17, the id toupdate gives HttpOp.Init, is handled; other ids are
		// ignored.
		switch (requestId) {
		case 17:
			state = ret_data.getInt("state");
			Log.i("yy", "state----" + state);
			// Transport states map to message codes FAILED→2, STOP→3, URI_ERR→4 and TIMEOUT→5, and
			// those codes select the failure dialog's title.
			switch (state) {
			case HttpCallbackBase.ST_FAILED:
				Log.i("yy", "ST_FAILED----2");
				mHandler.sendEmptyMessage(2);
				break;
			case HttpCallbackBase.ST_STOP:
				mHandler.sendEmptyMessage(3);
				Log.i("yy", "----2");
				break;
			case HttpCallbackBase.ST_URI_ERR:
				Log.i("yy", "----3");
				mHandler.sendEmptyMessage(4);
				break;
			case HttpCallbackBase.ST_TIMEOUT:
				Log.i("yy", "----4");
				mHandler.sendEmptyMessage(5);
				break;
			case HttpCallbackBase.ST_OK:
				/**
				 * get updata info
				 */
				String return_code = ret_data.getString("Return-Code");
				Log.i("yy", "return_code----" + return_code);
				if (return_code.equals("100")&&!isstop ) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Intent intent = new Intent(MoreView.this,
									User_Login.class);
							startActivityForResult(intent, 111);
							removeDialog(DIALOG_PROGRESS);
						}
					});
					return;
				} else if (return_code.equals("1")) {
					// The response body is parsed as JSON. Only url, force and info are kept, size
					// is read and dropped, and other keys are ignored. Keys that are absent leave
					// earlier values in uri, force and info. A parse error sends code 2.
					byte[] js = ret_data.getByteArray("data");
					JSONObject json = null;
					try {
						json = new JSONObject(new String(js));
						Iterator<String> keys = json.keys();
						String key = null;
						while (keys.hasNext()) {
							key = keys.next();

							if(key.equals("url")){
								uri = json.getString("url");
							}else if(key.equals("size")){
								json.getInt("size");
							}else if(key.equals("force")){
								force = json.getInt("force");
							}else if(key.equals("info")){
								info = json.getString("info");
							}
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(2);
						e.printStackTrace();
						return;
					}
					mHandler.sendEmptyMessage(1);
					break;
				} else if (return_code.equals("201")) {
					// "201" sends code 8, which titles the failure dialog noupdate. Any other
					// Return-Code sends 2.
					mHandler.sendEmptyMessage(8);
					break;
				} else {
					mHandler.sendEmptyMessage(2);
					break;
				}
			default:
				break;
			}
			break;
		}
	}

	/**
	 * 发起更新请求，返回给定更新信息并退出请求更新信
	 */
	void toupdate() {
		// Clears any earlier cancel so the login branch in netCallback can run for this request.
		isstop = false;
		showDialog(DIALOG_PROGRESS);
		hop = new HttpOp();
		// Request id 17 ties this call to the case handled in netCallback.
		hop.Init(HttpOp.OP_POST, 17, this);

		hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.UPDATE));
		YYUser user = ((YYApplication) getApplication()).getUser_2();

		Log.i("yy", "url----is"
				+ HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.UPDATE));
		// The request carries a single form pair, "command", whose value is the JSON text of map
		// m.
		nvp = new ArrayList<NameValuePair>(1);
		Map<String, String> m = new HashMap<String, String>();
		m.put("session", user.getSession());
		
		String devId;
		// The device id falls back to "1" when SettingHelper has none or an empty one.
		if(SettingHelper.getDevId(this) != null && !SettingHelper.getDevId(this).equals("")){
			devId = SettingHelper.getDevId(this);
		} else {
			devId = "1";
		}
		m.put("devid", devId);
		Log.i("yy", "devid-------"+devId);
		
		m.put("os", "1");
		Log.i("yy", "os1");
		m.put("flag", "32");
		Log.i("yy", "flag32");
		m.put("modle", getModelNumber());
		Log.i("yy", "modle-------"+getModelNumber());
		m.put("channel", YyPlatform.getCHANNEL(this));
		Log.i("yy", "channel"+YyPlatform.getCHANNEL(this));
		m.put("version", YyPlatform.getMyVersionName(this));
		Log.i("yy", "version"+YyPlatform.getMyVersionName(this));
		// "language" carries the locale's country code, e.g. "CN" for zh_CN, not a language code.
		m.put("language", Locale.getDefault().getCountry());
		Log.i("yy", "language"+Locale.getDefault().getCountry());
		m.put("brc", String.valueOf(YyPlatform.getUpdBrch(this)));
		
		
		JSONObject jsonObj = new JSONObject(m);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);

		// HttpOp runs as a Runnable on its own thread at priority 5 - 4 = 1, the lowest Java
		// thread priority.
		thd = new Thread(hop);
		thd.setPriority(Thread.NORM_PRIORITY - 4);
		thd.start();
	}

	/**
	 * Radio selections shared by dialog listeners and the merge worker. For index, 0 is internal
	 * and 1 is external; check_merge true means internal to external.
	 */
	int index = 0;
	boolean check_merge = true;

	/**
	 * 获取对话框视图，更多设置里的Dialog
	 */

	private View getformatview() {

		View view = inflater.inflate(R.layout.dialog_format, null);
		RadioGroup dialog_radioGroup = (RadioGroup) view
				.findViewById(R.id.dialog_radioGroup);
		Button dialog_positive = (Button) view
				.findViewById(R.id.dialog_positive);
		// Preselects the stored format. formatType changes only for the two known types, so any
		// other stored value leaves it as it was.
		int ctype = SettingHelper.getFormatType(this);

		switch (ctype) {
		case SettingHelper.FORMAT_S:
			((RadioButton) dialog_radioGroup
					.findViewById(R.id.dialog_standard)).setChecked(true);
			formatType = SettingHelper.FORMAT_S;
			break;
		case SettingHelper.FORMAT_COOLPAD:
			((RadioButton) dialog_radioGroup.findViewById(R.id.dialog_coolpad))
					.setChecked(true);
			formatType = SettingHelper.FORMAT_COOLPAD;
			break;

		}

		dialog_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {

						case R.id.dialog_standard:
							StatHelper.addStat("3-1", MoreView.this);
							formatType = SettingHelper.FORMAT_S;
							break;
						case R.id.dialog_coolpad:
							StatHelper.addStat("3-2", MoreView.this);
							formatType = SettingHelper.FORMAT_COOLPAD;
							break;
						}
					}

				});
		// Sends the positive click to this.onClick, whose dialog_positive case saves formatType.
		dialog_positive.setOnClickListener(this);

		return view;
	}
	
	/**
	 * 获取关闭备份提醒对话框视图
	 */
	
	private View getBackupAlarmView() {
		
		// Reuses the format layout and relabels its two radio buttons as alarm on and off.
		View view = inflater.inflate(R.layout.dialog_format, null);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_title.setText(R.string.backup_alarm_off_on);
		RadioGroup dialog_radioGroup = (RadioGroup) view
				.findViewById(R.id.dialog_radioGroup);
		RadioButton rb1 = (RadioButton) dialog_radioGroup.findViewById(R.id.dialog_standard);
		RadioButton rb2 = (RadioButton) dialog_radioGroup.findViewById(R.id.dialog_coolpad);
		rb1.setText(R.string.backup_alarm_on);
		rb2.setText(R.string.backup_alarm_off);
		Button dialog_positive = (Button) view
				.findViewById(R.id.dialog_positive);
		int ctype = SettingHelper.getAlarmType(this);

		switch (ctype) {
		case SettingHelper.ALARM_ON:
			((RadioButton) dialog_radioGroup
					.findViewById(R.id.dialog_standard)).setChecked(true);
			alarmType = SettingHelper.ALARM_ON;
			break;
		case SettingHelper.ALARM_OFF:
			((RadioButton) dialog_radioGroup.findViewById(R.id.dialog_coolpad))
					.setChecked(true);
			alarmType = SettingHelper.ALARM_OFF;
			break;
		}

		dialog_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.dialog_standard:
							alarmType = SettingHelper.ALARM_ON;
							break;
						case R.id.dialog_coolpad:
							alarmType = SettingHelper.ALARM_OFF;
							break;
						}
					}

				});
		dialog_positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the choice, then stops or starts the service by the action string: stop
				// for ALARM_OFF, start for anything else.
				SettingHelper.setAlarmType(MoreView.this, alarmType);
				if (alarmType == SettingHelper.ALARM_OFF) { // 不提示
					Intent serviceIntent = new Intent("com.cyvira.app.YYService");
					stopService(serviceIntent);
				} else { // 提示
					Intent serviceIntent = new Intent("com.cyvira.app.YYService");
					startService(serviceIntent);
				}
				
				removeDialog(DIALOG_BACKUP_ALARM);
			}
		});
		return view;
	}

	/**
	 * 获线程运行对话框视图
	 */
	private View getprogressview() {
		View dialogprogress = inflater.inflate(R.layout.dialogprogress, null);
		Button dialog_negative = (Button) dialogprogress
				.findViewById(R.id.dialog_negative);
		dialog_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel is shared by the update check, the download and the merge copy. It stops
				// the HTTP op if any, sets isstop to block the login branch, and interrupts an
				// active file copy.
				if (hop != null) {
					hop.stopRun();
				}
				isstop = true;
				if (fileHelper != null) {
					fileHelper.setInterrupted();
				}
				removeDialog(DIALOG_PROGRESS);
			}

		});
		return dialogprogress;
	}

	/**
	 * Set by the progress cancel button and reset by toupdate. netCallback reads it only in the
	 * Return-Code "100" branch.
	 */
	boolean isstop=false;

	/**
	 * 获取请求更新失败视图
	 */
	private View getfailedview() {

		View dialogview = inflater.inflate(R.layout.dialog_failed, null);
		dialog_failed_title = (TextView) dialogview
				.findViewById(R.id.dialog_failed_title);
		// Maps code to a title: 1 update_ok, 2 connection failed, 3 stopped, 4 URI error, 5
		// timeout, 8 noupdate. Other codes leave the layout's default title.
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

			@Override
			public void onClick(View v) {

				removeDialog(DIALOG_FAILED);
			}
		});
		return dialogview;
	}

	/**
	 * Builds the same code-to-title mapping as an AlertDialog on the parent context, whose cancel
	 * button does nothing beyond the default close.
	 */
	private Dialog getfailedview2() {

		String titleString = null;
		switch (code) {
		case 1:
			titleString = getString(R.string.update_ok);
			break;
		case 2:
			titleString = getString(R.string.http_conn_failed);
			break;
		case 3:
			titleString = getString(R.string.http_stoped);
			break;
		case 4:
			titleString = getString(R.string.http_uri_error);
			break;
		case 5:
			titleString = getString(R.string.http_timeout);
			break;
		case 8:
			titleString = getString(R.string.noupdate);
			break;
		}

		AlertDialog.Builder b = new AlertDialog.Builder(this.getParent())
				.setTitle(titleString)
				.setNegativeButton(getText(R.string.dialog_cancle_btn),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		return b.create();
	}

	/**
	 * The Handler is created while the activity is constructed, so it is bound to the main looper.
	 * netCallback and worker threads reach the UI through it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// code is stored before anything else so getfailedview reads the current message when
			// it builds its title.
			code = msg.what;
			switch (msg.what) {
			case 1:
				// Code 1 means update details arrived. detectUpdate runs only if an SD card
				// exists, since the package is downloaded to external storage.
				removeDialog(DIALOG_PROGRESS);
				if (YyPlatform.sdcardExist()) {
					detectUpdate();
				} else {
					Toast.makeText(MoreView.this,getString(R.string.SDCARD_NOT_FOULD), Toast.LENGTH_LONG).show();
				}
				break;
			case 8:
			// Codes 8 and 2 to 5 remove progress and post showDialog, so DIALOG_FAILED is created
			// after this message finishes, with its title chosen from code.
			case 2:
				removeDialog(DIALOG_PROGRESS);
				this.post(new Runnable() {

					@Override
					public void run() {
						showDialog(DIALOG_FAILED);
					}
				});
				break;
			case 3:
				removeDialog(DIALOG_PROGRESS);
				this.post(new Runnable() {

					@Override
					public void run() {
						showDialog(DIALOG_FAILED);
					}
				});
				break;
			case 4:
				removeDialog(DIALOG_PROGRESS);
				this.post(new Runnable() {

					@Override
					public void run() {
						showDialog(DIALOG_FAILED);
					}
				});
				break;
			case 5:
				removeDialog(DIALOG_PROGRESS);
				this.post(new Runnable() {

					@Override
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
	 * 终端型号
	 */
	private String getModelNumber() {
		// Falls back to "Unknown" if reading Build.MODEL throws.
		String modelNo = "Unknown";
		try {
			modelNo = Build.MODEL;
		} catch (Exception ex) {
		}
		return modelNo;
	}

	/**
	 * 更新函数
	 */
	public void detectUpdate() {
		// Decides on a background thread but posts both outcomes to mHandler, so startDownload or
		// showDialog runs on the main thread.
		new Thread() {
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				if (force == 1) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							startDownload();
						}
					});
				} else {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showDialog(DIALOG_UPDATE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 发起下载
	 */
	private void startDownload() {
		// Announces the download, starts it with the uri from the response, and closes the update
		// dialog if it is open.
		Toast.makeText(this, getString(R.string.startdown), Toast.LENGTH_LONG)
				.show();
		downFile(uri);
		removeDialog(DIALOG_UPDATE);
	}

	/**
	 * 下载函数
	 */
	void downFile(final String url) {

		// Progress is shown on the calling thread before the download thread starts; down()
		// removes it again on success.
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
						// f and file point at the same solretra.apk under external storage, so any
						// earlier download is deleted before the new stream is written.
						File f = new File(Environment
								.getExternalStorageDirectory()
								+ "//solretra.apk");
						if (f.exists()) {
							f.delete();
						}
						File file = new File(Environment
								.getExternalStorageDirectory(), "solretra.apk");

						// 读取到输出文件file中
						fileOutputStream = new FileOutputStream(file);
						// Copies the body in 1024-byte chunks, writing only the ch bytes each read
						// returned.
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
					}
					fileOutputStream.flush();
					fileOutputStream.close();
					down();
				} catch (ClientProtocolException e) {
					// Protocol and I/O errors send code 2, which shows the connection-failed
					// title.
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
	 * 通知handler
	 */
	void down() {
		// Posting to mHandler moves removeDialog and the installer launch onto the main thread.
		mHandler.post(new Runnable() {
			public void run() {
				removeDialog(DIALOG_PROGRESS);
				update();
			}
		});
	}

	/**
	 * 升级函数
	 */
	void update() {
		// Opens the installer for the same file downFile wrote, using the Android package archive
		// MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "solretra.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
