/*
 * Shows a grouped list of recommended apps, fetched by HttpOp on a background thread. netCallback
 * turns the request's state into message codes for mHandler: code 1 parses and shows the fresh
 * JSON, codes 2–5 and 8 fall back to the JSON cached in SettingHelper, and 16 rebinds the adapter.
 * parseJson builds the groups and children and starts one icon download per child; a finished icon
 * download on the cached path sends 16. Tapping a child starts a DownloadFile, which saves the APK
 * to external storage and opens the package installer.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvira.app.YyPlatform;
import com.cyvira.httpfrmwrk.HttpCallbackBase;
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.FileOperate;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendView extends Activity implements InetCallback {
	private List<ListGroup> list;
	private LayoutInflater inflater;
	private ExpandableListView recommend_list_1;
	private RecommendAdapter recommendAdapter;
	private HttpOp hop;
	/**
	 * Last state read in netCallback.
	 */
	private int state;
	private Thread thd;
	private int code;
	private JSONObject json;
	private List<NameValuePair> nvp = null;
	/**
	 * Download started most recently from a child row. The progress dialog's cancel button stops
	 * it.
	 */
	private DownloadFile currentDownloadFile;
	private TextView header;
	private TextView dialog_failed_title;
	/**
	 * Set when the user cancels the progress dialog, so that netCallback drops the next result
	 * once and then resets the flag.
	 */
	private boolean isStop = false;
	// 失败对话框关闭后是否退出当前activity（本地没有缓存的推荐数据时）
	private boolean isExitAcitivity = false;

	/**
	 * Ids for showDialog and removeDialog; onCreateDialog builds the view for each.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_FAILED = 1;

	/**
	 * Overwritten by each onCreateDialog call, whichever id it is for.
	 */
	Dialog dialog;

	/**
	 * Created while the activity is being built, so it handles messages on that thread. Background
	 * work reaches the UI through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			code = msg.what;
			switch (msg.what) {
			case 1:
				removeDialog(DIALOG_PROGRESS);
				// json is null if nothing was parsed, and then the list is left as it is.
				if (json != null) {
					parseJson(json);
					// parseJson only replaces the list, so message 16 is what pushes it into the
					// adapter.
					mHandler.sendEmptyMessage(16);
				}
				break;
			case 16:
				recommendAdapter.updateListView(list);
				// Groups are expanded by code because onGroupClick consumes group taps and the
				// user cannot expand them.
				for (int i = 0; i < list.size(); i++) {
					recommend_list_1.expandGroup(i);
				}
				break;
			case 8:
			// Failure codes: 2 is a failed request, a bad body, an unknown Return-Code or a user
			// cancel; 3 is stop, 4 a URI error, 5 a timeout, and 8 Return-Code "201". Each one
			// shows the cached recommendations.
			case 5:
			case 2:
			case 3:
			case 4:
				initListFromLocal();
				mHandler.sendEmptyMessage(16);
				removeDialog(DIALOG_PROGRESS);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Keeps a child row's views in the row's tag, so a recycled row skips findViewById.
	 */
	class Holder {
		private TextView name;
		private Button button;
		private ImageView recommend_icon;
		private ImageView recommend_line;
	}

	class ParHolder {
		private TextView group_name;
	}

	/**
	 * The constructor starts the download right away. The stop flag is checked after the response
	 * arrives, after each buffer and before installing.
	 */
	class DownloadFile {
		private boolean stop = false;

		public DownloadFile(String url, final String appName) {
			downFile(url, appName);
		}

		public void stop() {
			stop = true;
		}

		void downFile(final String url, final String appName) {
			// Without an SD card the download only shows a toast and starts no thread.
			if (!YyPlatform.sdcardExist()) {
				Toast.makeText(RecommendView.this,
						RecommendView.this.getString(R.string.SDCARD_NOT_FOULD),
						Toast.LENGTH_LONG).show();
			} else {
				showDialog(DIALOG_PROGRESS);
				new Thread() {
					@Override
					public void run() {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(url);

						try {
							HttpResponse response = client.execute(get);
							// If the user stopped while waiting for the response, no file is
							// written.
							if (!stop) {
								HttpEntity entity = response.getEntity();
								entity.getContentLength();
								InputStream is = entity.getContent();
								FileOutputStream fileOutputStream = null;
								if (is != null) {
									// fileInside throws IOException when appName resolves outside
									// the storage root, for example "../x". The catch then shows
									// the failed dialog.
									File f = fileInside(Environment.getExternalStorageDirectory(),
											String.valueOf(appName) + ".apk");
									// An existing file with the same name is deleted, so each
									// download replaces the earlier APK.
									if (f.exists()) {
										f.delete();
									}

									fileOutputStream = new FileOutputStream(f);

									byte[] buf = new byte[1024];
									int ch = -1;
									int count = 0;
									while ((ch = is.read(buf)) != -1) {
										fileOutputStream.write(buf, 0, ch);
										count += ch;
										// Stopping mid-copy returns without installing, and the
										// partial file stays on disk.
										if (stop) {
											return;
										}
									}
								}
								fileOutputStream.flush();
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
								if (!stop) {
									down(appName);
								}
							}
						} catch (Exception e) {
							// showDialog is posted through mHandler so that the failed dialog is
							// created on the handler's thread.
							removeDialog(DIALOG_PROGRESS);
							mHandler.post(new Runnable() {
								public void run() {
									showDialog(DIALOG_FAILED);
								}
							});
							e.printStackTrace();
						}
					}

				}.start();
			}
		}

		void down(final String appName) {
			// Posted so that dialog removal and startActivity run on the handler's thread.
			mHandler.post(new Runnable() {
				public void run() {
					removeDialog(DIALOG_PROGRESS);
					Installation(appName);
				}
			});
		}

		void Installation(String appName) {

			// Opens the file at the same path downFile wrote, with the Android package-archive
			// MIME type, so the system installer handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), appName + ".apk")),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_recommend);
		inflater = LayoutInflater.from(this);
		header = (TextView) findViewById(R.id.header);
		header.setText(R.string.recommend_head);
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recommend_list_1 = (ExpandableListView) findViewById(R.id.recommend_list);
		recommend_list_1.setGroupIndicator(null);
		// A placeholder with one empty group gives the adapter data before the server replies.
		list = getList();
		recommendAdapter = new RecommendAdapter(list);
		recommend_list_1.setAdapter(recommendAdapter);
		for (int i = 0; i < list.size(); i++) {
			recommend_list_1.expandGroup(i);
		}
		recommend_list_1
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Tapping anywhere on a child row clicks its download button, so the whole
						// row starts the download.
						if (v != null
								&& v.findViewById(R.id.recommend_downloade_button) != null) {
							((Button) v.findViewById(R.id.recommend_downloade_button))
									.performClick();
						}
						return false;
					}
				});
		recommend_list_1
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Returning true consumes every group click, so groups never collapse.
						return true;
					}
				});

		// Stays up until mHandler removes it on a result, or the user cancels it.
		showDialog(DIALOG_PROGRESS);
		getInfomation();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Each id gets a fresh Dialog. Dismissing it calls removeDialog, so the next showDialog
		// rebuilds the view instead of reusing a cached one.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				removeDialog(id);

			}
		});

		switch (id) {
		case DIALOG_PROGRESS:
			dialog.setContentView(getprogressview());
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// Back and search are swallowed, so each dialog closes only through its own
					// button.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			return dialog;

		case DIALOG_FAILED:
			dialog.setContentView(getfailedview());
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});
			return dialog;

		}
		return super.onCreateDialog(id);
	}

	private View getfailedview() {
		View dialogview = inflater.inflate(R.layout.dialog_failed, null);
		dialog_failed_title = (TextView) dialogview
				.findViewById(R.id.dialog_failed_title);
		dialog_failed_title.setText(R.string.recommend_donwload_fail);
		Button dialog_failed = (Button) dialogview
				.findViewById(R.id.dialog_failed);
		dialog_failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeDialog(DIALOG_FAILED);
				// isExitAcitivity is set only when no cached data exists. Dismissing the failed
				// dialog then closes the screen, since there is nothing to show.
				if (isExitAcitivity) {
					isExitAcitivity = false;
					finish();
				}
			}
		});
		return dialogview;
	}

	private View getprogressview() {
		View dialogprogress = inflater.inflate(R.layout.dialogprogress, null);

		Button dialog_negative = (Button) dialogprogress
				.findViewById(R.id.dialog_negative);
		dialog_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling sends code 2, which loads the cached list, and stops the request.
				// isStop then makes netCallback ignore the request's final callback.
				if (null != hop) {
					mHandler.sendEmptyMessage(2);
					hop.stopRun();
				}
				if (currentDownloadFile != null) {
					currentDownloadFile.stop();
					currentDownloadFile = null;
				}
				isStop = true;
				removeDialog(DIALOG_PROGRESS);

			}
		});
		return dialogprogress;
	}

	public List<ListGroup> getList() {
		List<ListGroup> lg = new ArrayList<ListGroup>();
		ListGroup item;
		item = new ListGroup("", 0);
		lg.add(item);
		return lg;
	}

	public void initListFromLocal() {
		String jsonStr = SettingHelper.getRecommendJson(RecommendView.this);
		// An empty cached string means no successful fetch was ever stored, so the failed dialog
		// is shown and marked to close the activity.
		if (jsonStr.equals("")) {
			isExitAcitivity = true;
			showDialog(DIALOG_FAILED);
		} else {
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			parseJson(json);
		}
	}

	void getInfomation() {
		hop = new HttpOp();
		hop.Init(HttpOp.OP_POST, 0, this);
		hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.RECOMMEND));
		nvp = new ArrayList<NameValuePair>(1);
		Map<String, String> params = new HashMap<String, String>();
		// The device id falls back to "1" when it is null or empty. It is sent as a JSON object in
		// the single form field "command", for example command={"devid":"1"}.
		params.put("devid",
				(SettingHelper.getDevId(this) != null && !SettingHelper
						.getDevId(this).equals("")) ? SettingHelper
						.getDevId(this) : "1");
		JSONObject jsonObj = new JSONObject(params);
		nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
		hop.setPostNameValuePairs(nvp);

		// 新建线程
		thd = new Thread(hop);
		thd.setPriority(Thread.MIN_PRIORITY);
		thd.start(); // 线程启动
	}

	@Override
	public void netFileProg(int requestId, int total_size, int dealt_size) {
	}

	@Override
	public void netCallback(int requestId, Bundle ret_data) {
		state = ret_data.getInt("state");
		// Drops exactly one callback after a user cancel.
		if (isStop) {
			isStop = false;
			return;
		}
		switch (state) {
		case HttpCallbackBase.ST_OK:
			String return_code = ret_data.getString("Return-Code");
			// Only Return-Code "1" counts as success: its "data" bytes are parsed and cached for
			// later offline use. "201" sends code 8, and any other code sends 2.
			if (return_code.equals("1")) {
				// 请求json成功
				byte[] js;
				js = ret_data.getByteArray("data");
				try {
					json = new JSONObject(new String(js));
					// cache json
					SettingHelper.setRecommendJson(json.toString(), this);
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(2);
					e.printStackTrace();
					// break skips sending code 1, so a body that fails to parse is treated as a
					// failed request.
					break;
				}
				mHandler.sendEmptyMessage(1);
			} else {
				if (return_code.equals("201")) {
					mHandler.sendEmptyMessage(8);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
			break;
		case HttpCallbackBase.ST_FAILED:
			Log.i("yy", "ST_FAILED----2");
			mHandler.sendEmptyMessage(2);
			break;
		case HttpCallbackBase.ST_URI_ERR:
			Log.i("yy", "----3");
			mHandler.sendEmptyMessage(4);
			break;
		case HttpCallbackBase.ST_STOP:
			mHandler.sendEmptyMessage(3);
			Log.i("yy", "----2");
			break;
		case HttpCallbackBase.ST_TIMEOUT:
			Log.i("yy", "----4");
			mHandler.sendEmptyMessage(5);
			break;
		}
	}

	void downImage(final ListChildren lc) {
		// Without an SD card, the icon is decoded straight from the response into memory and no
		// file is cached.
		if (!YyPlatform.sdcardExist()) {
			new Thread() {
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(lc.image_path);
					try {
						HttpResponse response = client.execute(get);
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						lc.setImageDrawable(Drawable.createFromStream(is, null));
						is.close();
					} catch (Exception e) {
					}
				}
			}.start();
		} else {
			// With a card, icons are cached as app_name.png under the recommend folder. An
			// existing file is read instead of downloaded again.
			File parentFile = new File(FileOperate.getBackRecommendPath(this));
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			new Thread() {
				@Override
				public void run() {
					File f;
					try {
						f = fileInside(new File(FileOperate.getBackRecommendPath(RecommendView.this)),
								String.valueOf(lc.app_name) + ".png");
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					if (f.exists()) {
						try {
							FileInputStream fis = new FileInputStream(f);
							lc.setImageDrawable(Drawable.createFromStream(fis, null));
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Message 16 rebinds the adapter so that the newly loaded drawable
						// appears.
						mHandler.sendEmptyMessage(16);
					} else {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(lc.image_path);
						try {
							HttpResponse response = client.execute(get);
							HttpEntity entity = response.getEntity();
							entity.getContentLength();
							InputStream is = entity.getContent();
							FileOutputStream fileOutputStream = null;
							if (is != null) {
								fileOutputStream = new FileOutputStream(f);

								byte[] buf = new byte[1024];
								int ch = -1;
								int count = 0;
								while ((ch = is.read(buf)) != -1) {
									fileOutputStream.write(buf, 0, ch);
									count += ch;
								}
							}
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							// The icon is read back from the saved file, because the response
							// stream has already been used up.
							FileInputStream fis = new FileInputStream(f);
							lc.setImageDrawable(Drawable.createFromStream(fis,null));
							fis.close();
							
							
							mHandler.sendEmptyMessage(16);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Resolves name under base and throws IOException if its canonical path leaves base. The
	 * trailing separator stops "/mnt/sdcard" from matching "/mnt/sdcard2/x". Example: base
	 * /mnt/sdcard with name "../etc/x" resolves to /mnt/etc/x, which does not start with
	 * "/mnt/sdcard/", so it throws.
	 */
	private static File fileInside(File base, String name) throws IOException {
		File file = new File(base, name);
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Expects {"list":[{"name","count","list":[{"name","size","img","url","count"}]}]}. A
	 * JSONException ends parsing: groups already added are kept and the group in progress is
	 * dropped, though icon downloads for its children have already started.
	 */
	void parseJson(JSONObject json) {
		List<ListGroup> listGroup = new ArrayList<ListGroup>();
		try {
			JSONArray array = json.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json_group = (JSONObject) array.get(i);
				ListGroup groupItem = new ListGroup(json_group.getString("name"),json_group.getInt("count"));
				JSONArray group_array = json_group.getJSONArray("list");
				for (int j = 0; j < group_array.length(); j++) {
					JSONObject json_item = (JSONObject) group_array.get(j);
					ListChildren lc = new ListChildren(json_item.getString("name"),
									json_item.getInt("size"),
									json_item.getString("img"),
									json_item.getString("url"),
									json_item.getInt("count"));
					groupItem.addChild(lc);
					downImage(lc);
				}
				listGroup.add(groupItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Replaces the activity's list; callers send message 16 to show it.
		list = listGroup;
	}

	class ListGroup {
		String group_name;
		int app_count;

		List<ListChildren> listGroup = new ArrayList<ListChildren>();

		public ListGroup(String group_name, int app_count) {
			this.group_name = group_name;
			this.app_count = app_count;
		}

		public String getGroupName() {
			return group_name;
		}

		/**
		 * Counts the children actually added, not the app_count read from the JSON.
		 */
		public int getAppCount() {
			return listGroup.size();
		}

		public void addChild(ListChildren lc) {
			listGroup.add(lc);
		}

		public ListChildren getChild(int position) {
			return listGroup.get(position);
		}
	}

	class ListChildren {
		String app_name;
		int app_size;
		String image_path;
		String download_path;
		int download_count;
		Drawable imageDrawable;

		public ListChildren(String app_name, int app_size, String image_path,
				String download_path, int download_count) {
			this.app_name = app_name;
			this.app_size = app_size;
			this.image_path = image_path;
			this.download_path = download_path;
			this.download_count = download_count;
			imageDrawable = null;
		}

		public String getAppName() {
			return app_name;
		}

		public int getAppSize() {
			return app_size;
		}

		public Drawable getImageDrawable() {
			return imageDrawable;
		}

		public void setImageDrawable(Drawable imageDrawable) {
			this.imageDrawable = imageDrawable;
		}

		public String getImagePath() {
			return image_path;
		}

		public String getDownLoadPath() {
			return download_path;
		}

		public int getDownLoadCount() {
			return download_count;
		}
	}

	class RecommendAdapter extends BaseExpandableListAdapter {
		List<ListGroup> list;

		public RecommendAdapter(List<ListGroup> list) {
			this.list = list;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getChild(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.general_recommend_items_children, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.recommend_name);
				holder.recommend_icon = (ImageView) convertView
						.findViewById(R.id.recommend_icon);
				holder.button = (Button) convertView
						.findViewById(R.id.recommend_downloade_button);
				holder.recommend_line = (ImageView) convertView
						.findViewById(R.id.recommend_line);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final ListChildren temp_lc = list.get(groupPosition).getChild(
					childPosition);
			holder.name.setText(temp_lc.getAppName());
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // Each tap replaces currentDownloadFile, so only the latest download can be
					 // cancelled.
					 currentDownloadFile = new DownloadFile(temp_lc.getDownLoadPath(), temp_lc.getAppName());
				}
			});
			Drawable temp_drawable = temp_lc.getImageDrawable();
			// The icon is set only after its download has stored a drawable.
			if (temp_drawable != null) {
				holder.recommend_icon.setImageDrawable(temp_drawable);
			}
			// Hides the divider under the last child. For example, with 3 children, childPosition
			// 2 gives 3 == 3 and hides it.
			if ((list.get(groupPosition).getAppCount() == (childPosition + 1))) {
				holder.recommend_line.setVisibility(View.GONE);
			} else {
				holder.recommend_line.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).getAppCount();
		}

		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		public int getGroupCount() {
			return list.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ParHolder parHolder;
			if (convertView == null) {
				parHolder = new ParHolder();
				convertView = inflater.inflate(
						R.layout.general_recommend_items, null);
				parHolder.group_name = (TextView) convertView
						.findViewById(R.id.group_name);
				convertView.setTag(parHolder);

			} else {
				parHolder = (ParHolder) convertView.getTag();
			}

			parHolder.group_name.setText(list.get(groupPosition).getGroupName());
			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void updateListView(List<ListGroup> list) {
			// A null list is ignored, so the adapter keeps the data it has.
			if (list != null) {
				this.list = list;
				this.notifyDataSetChanged();
			}
		}

	}

}
