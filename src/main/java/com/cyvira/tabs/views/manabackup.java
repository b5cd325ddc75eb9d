/*
 * Shows the app-backup menu, with entries for already backed-up apps, the app backup list and
 * recommendations, along with counts of user-installed apps. Each onResume starts a worker thread
 * that resets the counters, scans installed packages and then sends handler message 0, which
 * writes the counts into the text views. The ad banner is added and loaded in onCreate, and its
 * visibility is decided by the channel and ad setting there and again on every resume.
 */
package com.cyvira.tabs.views;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.cyvira.app.YyPlatform;
import com.cyvira.db.object.StatHelper;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;
import com.solretra.util.Util;

import java.io.File;
import java.util.List;

public class manabackup extends BaseView implements View.OnClickListener {

	private TextView header;
	private LayoutInflater inflater;

	/**
	 * Written by the scan thread and read by mHandler; the counters are zeroed at the start of
	 * every scan.
	 */
	private int total = 0;
	private int backup = 0;
	private int nobackup = 0;
	private int insd = 0;
	private TextView Ttotal;
	private TextView Tbackup;
	private TextView Tnobackup;
	private TextView Tinsd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manabackup);

		inflater = LayoutInflater.from(this);
		header = (TextView) findViewById(R.id.header);
		header.setText(getString(R.string.pro_app));
		TextView mana_recommend = (TextView) findViewById(R.id.mana_recommend);
		LinearLayout layout_recommend = (LinearLayout) findViewById(R.id.mana_recommend_lable);
		// Channel "7" hides the recommendation entry.
		if (YyPlatform.getCHANNEL(this).equals("7")) {
			layout_recommend.setVisibility(View.GONE);
		}
		TextView mana_1 = (TextView) findViewById(R.id.mana_1);
		TextView mana_2 = (TextView) findViewById(R.id.mana_2);

		Ttotal = (TextView) findViewById(R.id.total);
		Tbackup = (TextView) findViewById(R.id.backup);
		Tnobackup = (TextView) findViewById(R.id.notbackup);
		Tinsd = (TextView) findViewById(R.id.insd);
		mana_1.setOnClickListener(this);
		mana_2.setOnClickListener(this);
		mana_recommend.setOnClickListener(this);
		// With hasMotoExsd, the SD-card and not-backed-up counts are hidden, leaving only total
		// and backed-up.
		if (YyPlatform.hasMotoExsd()) {
			Tinsd.setVisibility(View.GONE);
			Tnobackup.setVisibility(View.GONE);
		}
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.adviewlayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		// The banner is still added and loaded below; only its container is hidden.
		if (!YyPlatform.isOpChanel(this) || !SettingHelper.isShowAd(this)) {
			layout.setVisibility(View.GONE);
		}

		AdRequest request = new AdRequest();
		adView.loadAd(request);

	}

	/**
	 * Counts only non-system packages. An app counts as backed up if backup path + package + "/" +
	 * versionName + ".apk" exists, either raw or passed through Util.stringFilter; for package
	 * com.a version 1.0 it checks "com.a/1.0.apk". insd is counted independently, so an app can
	 * fall in both. The counters only increase, so callers must zero them first.
	 */
	public void getappinfo() {
		// 获取系统中安装应用的信息

		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);

			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				total++;

				// 判断是否是sd上的
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
					insd++;
				}

				// 判断是否已经备份过
				File file = new File(FileOperate.getBackUpAppPath(this)
						+ packageInfo.packageName + "/"
						+ packageInfo.versionName + ".apk");

				File file1 = new File(FileOperate.getBackUpAppPath(this)
						+ packageInfo.packageName + "/"
						+ Util.stringFilter(packageInfo.versionName) + ".apk");

				if (file.exists() || file1.exists()) {
					backup++;
				} else {
					nobackup++;
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mana_recommend:
			StatHelper.addStat("5-5", this);
			Intent mana_recommend_Intent = new Intent(this, RecommendView.class);
			startActivity(mana_recommend_Intent);
			break;
		case R.id.mana_1:
			StatHelper.addStat("5-1", this);

			Intent mana_1_Intent = new Intent(this, manabackup_already.class);
			startActivity(mana_1_Intent);
			break;
		case R.id.mana_2:

			StatHelper.addStat("5-3", this);
			Intent mana_2_Intent = new Intent(this, ManaBackupApp.class);
			startActivity(mana_2_Intent);
			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each label is followed by its count, so a total of 12 appears as the total
				// string then "12".
				Ttotal.setText(getString(R.string.total) + total);
				Tbackup.setText(getString(R.string.backup) + backup);
				Tnobackup.setText(getString(R.string.notbackup) + nobackup);
				Tinsd.setText(getString(R.string.insd) + insd);
				// Clears any further queued message 0, so repeated scans don't redraw twice.
				this.removeMessages(0);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.adviewlayout);
		// Checked again on each resume, so a change to the ad setting made elsewhere takes effect
		// on return.
		if (YyPlatform.isOpChanel(this) && SettingHelper.isShowAd(this)) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reset inside the thread just before scanning; every resume starts a new scan
				// thread, and one scan waits for another to end before touching the counters.
				synchronized (manabackup.this) {
					total = 0;
					backup = 0;
					nobackup = 0;
					insd = 0;
					getappinfo();
					// Asks for the counts to be drawn 5 ms after the scan finishes.
					mHandler.sendEmptyMessageDelayed(0, 5);
				}
			}
		}).start();

		super.onResume();
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);

		return dialog;
	}
}
