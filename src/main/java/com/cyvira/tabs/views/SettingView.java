/*
 * An Android settings screen, hosted inside a parent activity, where the user picks a backup file
 * format, chooses internal or external storage, moves the backup folder between them, opens
 * wireless settings, manages local backups and checks for an app update. Every popup is a managed
 * dialog chosen by an integer id in onCreateDialog, and its dismiss listener removes it so the
 * next showDialog builds it fresh. The update check runs in this order: toupdate posts a JSON
 * command on a worker thread, netCallback turns the reply into a message code for mHandler, and
 * the handler either calls detectUpdate or shows the failure dialog. detectUpdate then asks the
 * user, or downloads straight away when the reply set force to 1. downFile saves the package to
 * external storage, and down and update hand it to the system installer.
 */
package com.cyvira.tabs.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.cyvira.utils.HttpMng.REQUEST_TYPE;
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
 * Acts as its own click listener for the settings rows and the format dialog's confirm button, and
 * as the InetCallback that receives the update request's result in netCallback.
 */
public class SettingView extends BaseView implements OnClickListener,
        InetCallback {
    /**
     * Managed dialog ids, passed to showDialog and removeDialog and dispatched on in
     * onCreateDialog; ids that onCreateDialog does not handle go to the superclass.
     */
    private static final int DIALOG_FORMAT = 0;
    private static final int DIALOG_FAILED = 1;
    private static final int DIALOG_PROGRESS = 2;
    private static final int DIALOG_SDCARD_SELECT = 3;
    private static final int DIALOG_SET_MERGE = 4;
    private static final int DIALOG_UPDATE = 5;
    /**
     * Clickable rows of the settings layout, wired to onClick in init; the two ImageViews are the
     * divider lines that init hides along with the path and merge rows.
     */
    private RelativeLayout settingview_net_layout;
    private RelativeLayout settingview_file_layout;
    private RelativeLayout settingview_update_layout;
    private RelativeLayout settingview_setPath_layout;
    private RelativeLayout settingview_setMerge_layout;
    private RelativeLayout settingview_localbackup_layout;
    private ImageView merge_line;
    private ImageView set_path_line;

    private LayoutInflater inflater;
    /**
     * Format chosen in the format dialog but not yet saved; it is written to SettingHelper only
     * when that dialog's confirm button reaches onClick.
     */
    private int formatType;
    /**
     * Last message code handled by mHandler; getfailedview reads it to pick the failure dialog's
     * title, so it must be set before DIALOG_FAILED is built.
     */
    private int code;
    /**
     * Status of the last update request, copied from the "state" entry of the callback bundle.
     */
    private int state;
    private TextView dialog_failed_title;
    private TextView header;
    private View dialogview;

    /**
     * Download address read from the "url" key of a successful update reply; downFile uses
     * whatever value the last reply left here.
     */
    private String uri;
    /**
     * Read by detectUpdate: 1 starts the download without asking, any other value shows the update
     * dialog. It keeps its last parsed value when a later reply has no "force" key.
     */
    int force;
    private FileHelper fileHelper;

    /**
     * Request object and worker thread of the current update check, replaced on each call to
     * toupdate; the progress dialog's cancel button stops hop.
     */
    private HttpOp hop;
    private Thread thd;
    /**
     * Form fields of the update POST, rebuilt by toupdate with a single "command" entry.
     */
    private List<NameValuePair> nvp = null;
    public ProgressDialog pBar;

    /**
     * Set by the progress dialog's cancel button and cleared by toupdate; while it is true, a
     * "100" reply does not open the login screen.
     */
    boolean isstop = false;

    /**
     * Reassigned on every onCreateDialog call, so code that reads it later sees the most recently
     * built dialog, not always the one that registered the listener.
     */
    Dialog dialog;

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so its
     * messages and posted runnables run on the UI thread. The code in msg.what is 1 for a parsed
     * update reply and 2, 3, 4, 5 or 8 for outcomes that end in DIALOG_FAILED.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stored before the switch so that getfailedview, which runs inside showDialog, titles
            // the dialog from this message. For example, a timeout sends 5 and the dialog shows
            // http_timeout.
            code = msg.what;
            switch (msg.what) {
            case 1:
                removeDialog(DIALOG_PROGRESS);
                // Continues only when external storage exists, because downFile writes the package
                // there.
                if (YyPlatform.sdcardExist()) {
                    detectUpdate();
                } else {
                    Toast.makeText(SettingView.this,
                            getString(R.string.SDCARD_NOT_FOULD), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                removeDialog(DIALOG_PROGRESS);
                // Posting defers showDialog until after this message has been handled, so the
                // progress dialog is gone before the failure dialog is built.
                post(new Runnable() {
                    public void run() {
                        showDialog(DIALOG_FAILED);
                    }
                });

                break;
            case 3:
                removeDialog(DIALOG_PROGRESS);
                post(new Runnable() {
                    public void run() {
                        showDialog(DIALOG_FAILED);
                    }
                });

                break;
            case 4:
                removeDialog(DIALOG_PROGRESS);
                post(new Runnable() {
                    public void run() {
                        showDialog(DIALOG_FAILED);
                    }
                });

                break;
            case 5:
                removeDialog(DIALOG_PROGRESS);
                post(new Runnable() {
                    public void run() {
                        showDialog(DIALOG_FAILED);
                    }
                });

                break;
            case 8:
                removeDialog(DIALOG_PROGRESS);
                post(new Runnable() {
                    public void run() {
                        showDialog(DIALOG_FAILED);
                    }
                });
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, which looks up every row by id; the inflater is kept
        // for building dialog content later.
        setContentView(R.layout.settingview);
        inflater = LayoutInflater.from(this);
        init();
    }

    @Override
    protected void onDestroy() {
        Log.i("yy", "settting ondestroy");
        super.onDestroy();
    }

    /**
     * Binds the header and rows, hides the rows that do not apply to this device and registers
     * this activity as the click listener of each row it shows.
     */
    private void init() {
        header = (TextView) findViewById(R.id.header);
        header.setText(getText(R.string.tab_setting));

        settingview_file_layout = (RelativeLayout) findViewById(R.id.settingview_file_layout);
        // The file-format row is shown and clickable only when YyPlatform.haveCoolPadFormat
        // returns true; otherwise it takes no space.
        if (YyPlatform.haveCoolPadFormat(this)) {
            settingview_file_layout.setOnClickListener(this);
            settingview_file_layout.setVisibility(View.VISIBLE);
        } else {
            settingview_file_layout.setVisibility(View.GONE);
        }

        settingview_setPath_layout = (RelativeLayout) findViewById(R.id.settingview_setPath_layout);
        settingview_setPath_layout.setOnClickListener(this);

        settingview_setMerge_layout = (RelativeLayout) findViewById(R.id.settingview_setMerge_layout);
        settingview_setMerge_layout.setOnClickListener(this);

        merge_line = (ImageView) findViewById(R.id.merge_line);
        set_path_line = (ImageView) findViewById(R.id.set_path_line);
        // Without an external card, the storage-path and merge rows and their dividers are all
        // hidden, so neither of those dialogs can be opened from here.
        if (!YyPlatform.haveExSdcard()) {
            settingview_setPath_layout.setVisibility(View.GONE);
            settingview_setMerge_layout.setVisibility(View.GONE);
            merge_line.setVisibility(View.GONE);
            set_path_line.setVisibility(View.GONE);
        }

        settingview_update_layout = (RelativeLayout) findViewById(R.id.settingview_update_layout);
        settingview_update_layout.setOnClickListener(this);
        settingview_net_layout = (RelativeLayout) findViewById(R.id.settingview_net_layout);
        settingview_net_layout.setOnClickListener(this);

        settingview_localbackup_layout = (RelativeLayout) findViewById(R.id.settingview_localbackup_layout);
        settingview_localbackup_layout.setOnClickListener(this);

    }

    /**
     * Handles the settings rows and also the format dialog's confirm button, since getformatview
     * registers this activity as that button's listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Saves the pending format, closes the format dialog and toasts the backup path that goes
        // with the saved format.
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
            showDialog(DIALOG_FORMAT);
            break;
        case R.id.settingview_update_layout:
            // Records a statistic, then starts the update request; the same pair runs in
            // afterLogin.
            StatHelper.addStat("3-3", this);
            toupdate();
            break;
        case R.id.settingview_net_layout:
            // Opens the system wireless settings screen through the platform's settings action.
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
            break;
        case R.id.settingview_setPath_layout:
            // Checks for the card again because it can be removed after init has run; without one,
            // only a short toast appears.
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
            // Records a statistic and opens the local backup screen through BaseView.startView.
            startView(new Intent(this, SettingDelete.class));
            break;
        case R.id.settingview_setMerge_layout:
            showDialog(DIALOG_SET_MERGE);
            break;
        default:
            break;
        }
    }

    /**
     * Runs on the first showDialog of an id, or after that id has been removed. Dialogs are built
     * on getParent() because this activity lives inside a parent. The dismiss listener removes the
     * id, so content that depends on current state, such as the failure title from code, is
     * rebuilt each time.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        dialog = new Dialog(getParent(), R.style.dialog);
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
            // Consumes back and search key events, so the progress dialog closes only through its
            // cancel button or through code that removes it.
            dialog.setOnKeyListener(new OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                            || event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        return true;
                    else
                        return false;
                }
            });
            break;
        case DIALOG_UPDATE:
            View updateview = inflater.inflate(R.layout.dialog, null);
            TextView dialog_title = (TextView) updateview
                    .findViewById(R.id.dialog_title);
            dialog_title.setText(R.string.detecttitle);

            TextView dialog_content = (TextView) updateview
                    .findViewById(R.id.dialog_content_bure);
            // The dialog text depends on whether the channel string equals "6"; any other channel
            // gets the detectcontent text.
            if (YyPlatform.getCHANNEL(this).equals("6")) {
                dialog_content.setText(getString(R.string.updateconent6));
            } else {
                dialog_content.setText(getString(R.string.detectcontent));
            }
            RadioGroup dialog_radioGroup = (RadioGroup) updateview
                    .findViewById(R.id.dialog_radioGroup);
            dialog_radioGroup.setVisibility(View.GONE);
            Button dialog_positive = (Button) updateview
                    .findViewById(R.id.dialog_positive);
            Button dialog_negative = (Button) updateview
                    .findViewById(R.id.dialog_negative);
            // Confirming starts the download, and startDownload removes this dialog; cancelling
            // only removes it.
            dialog_positive.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            dialog_negative.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(id);
                }
            });
            dialog.setContentView(updateview);
            break;
        // Reuses the merge dialog's layout: the first radio button stands for internal storage and
        // the second for the external card, and index tracks the choice (0 internal, 1 external).
        case DIALOG_SDCARD_SELECT:
            LayoutInflater inflater3 = LayoutInflater.from(getParent());
            View setPath_view = inflater3.inflate(R.layout.mergedialog, null);
            RadioGroup radioGroup_setPath = (RadioGroup) setPath_view
                    .findViewById(R.id.radioGroup_merge);
            final RadioButton inner = (RadioButton) setPath_view
                    .findViewById(R.id.radion_merge1);
            final RadioButton sd = (RadioButton) setPath_view
                    .findViewById(R.id.radion_merge2);
            TextView headText = (TextView) setPath_view
                    .findViewById(R.id.dialog_title);
            headText.setText(R.string.select_sdcard_title);
            if (!YyPlatform.haveExSdcard()) {
                inner.setText(R.string.internal_sd);
                sd.setVisibility(View.GONE);
            } else {
                inner.setText(R.string.internal_sd);
                sd.setVisibility(View.VISIBLE);
                sd.setText(R.string.external_sd);
                // Pre-selects the saved storage so that index matches the checked button even if
                // the user confirms without changing anything.
                if (SettingHelper.isInnerSDcard(getParent())) {
                    index = 0;
                    inner.setClickable(true);
                    inner.setChecked(true);
                } else {
                    index = 1;
                    sd.setClickable(true);
                    sd.setChecked(true);
                }
            }
            radioGroup_setPath.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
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
            positiveButtonSetPath.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Choosing the card is saved only if its path is non-empty and its state is
                    // MEDIA_MOUNTED; otherwise a toast appears and the saved setting stays as it
                    // was. The dialog is removed in every case.
                    if (index == 1) {
                        if (YyPlatform.getExSdcardPath().equals("") || !YyPlatform.getexSdcardState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(getParent(), R.string.sd_unmounted, Toast.LENGTH_SHORT).show();
                        } else {
                            SettingHelper.setSdcard(getParent(), SettingHelper.SD_EX);
                        }
                    } else {
                        SettingHelper.setSdcard(getParent(), SettingHelper.SD_IN);
                    }
                    removeDialog(DIALOG_SDCARD_SELECT);
                }

            });
            negativeButtonSetPath.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    removeDialog(DIALOG_SDCARD_SELECT);
                }
            });
            dialog.setContentView(setPath_view);
            break;
        // Asks for the direction of a folder move. check_merge true means internal storage to
        // card, false means card to internal storage, and it is pre-set from the saved preference.
        case DIALOG_SET_MERGE:
            LayoutInflater inflater2 = LayoutInflater.from(getParent());
            View merge_view = inflater2.inflate(R.layout.mergedialog, null);
            RadioGroup radioGroup_merge = (RadioGroup) merge_view
                    .findViewById(R.id.radioGroup_merge);
            final RadioButton inner_to_sd = (RadioButton) merge_view
                    .findViewById(R.id.radion_merge1);
            final RadioButton sd_to_inner = (RadioButton) merge_view
                    .findViewById(R.id.radion_merge2);
            if (SettingHelper.getMerge(getParent())) {
                check_merge = true;
                inner_to_sd.setClickable(true);
                inner_to_sd.setChecked(true);
            } else {
                check_merge = false;
                sd_to_inner.setClickable(true);
                sd_to_inner.setChecked(true);
            }
            radioGroup_merge.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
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
            // Saves the direction first, then swaps the dialog for the progress dialog and does
            // the file work on a new thread, so the copy never blocks the UI.
            positiveButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (check_merge) {
                        SettingHelper.setMerge(true, getParent());
                    } else {
                        SettingHelper.setMerge(false, getParent());
                    }
                    dialog.dismiss();
                    showDialog(DIALOG_PROGRESS);
                    new Thread(new Runnable() {
                        public void run() {
                            // Looper.prepare lets this worker thread create Toasts; Looper.loop at
                            // the end keeps the thread processing its queue so those toasts can be
                            // shown.
                            Looper.prepare();
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            // An empty card path gives the not-find-card toast and a card that is
                            // not mounted gives the not-legal toast; both skip the copy and close
                            // the progress dialog.
                            if (!YyPlatform.getExSdcardPath().equals("")) {
                                if (YyPlatform.getexSdcardState().equals(Environment.MEDIA_MOUNTED)) {
                                    fileHelper = new FileHelper(getParent());
                                    String folderName;
                                    // The folder name follows the saved format type, so the folder
                                    // moved is the one the current format writes to.
                                    if (SettingHelper.getFormatType(getParent()) == SettingHelper.FORMAT_COOLPAD) {
                                        folderName = "/COOLPAD/";
                                    } else {
                                        folderName = "/solretra/";
                                    }
                                    // The same folder name is appended to the primary external
                                    // storage directory (source side) and to the card path
                                    // (destination side).
                                    final String path = Environment
                                            .getExternalStorageDirectory()
                                            .toString()
                                            + folderName;
                                    final File srcFile = new File(path);
                                    final String paString = YyPlatform
                                            .getExSdcardPath() + folderName;
                                    final File destFile = new File(paString);
                                    boolean isSuccess = false;
                                    // The folder is copied in the chosen direction and the source
                                    // is deleted only when the copy returned true. For example,
                                    // with check_merge true a successful copy deletes the folder
                                    // on internal storage; if the copy throws IOException,
                                    // isSuccess stays false and both folders are kept.
                                    if (check_merge) {
                                        try {
                                            isSuccess = fileHelper.copyDirFilesTo(srcFile,
                                                    destFile);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (isSuccess) {
                                            FileHelper.delDir(srcFile);
                                        }
                                    } else {
                                        try {
                                            isSuccess = fileHelper.copyDirFilesTo(destFile,
                                                    srcFile);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        if (isSuccess) {
                                            FileHelper.delDir(destFile);
                                        }
                                    }
                                    removeDialog(DIALOG_PROGRESS);
                                    Toast.makeText(getParent(),
                                            isSuccess ? R.string.set_merge_sucess : R.string.set_merge_fail,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    removeDialog(DIALOG_SET_MERGE);
                                    removeDialog(DIALOG_PROGRESS);
                                    Toast.makeText(getParent(),
                                            R.string.set_merge_not_legal,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                removeDialog(DIALOG_PROGRESS);
                                Toast.makeText(getParent(),
                                        R.string.set_merge_not_find_sd,
                                        Toast.LENGTH_LONG).show();
                            }
                            Looper.loop();
                        }
                    }).start();
                }
            });
            negativeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeDialog(DIALOG_SET_MERGE);
                }
            });
            dialog.setContentView(merge_view);
            break;
        default:
            return super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * State shared between the storage and merge dialog listeners: index is 0 for internal and 1
     * for the card, and check_merge is the move direction.
     */
    int index = 0;
    boolean check_merge = true;

    /**
     * Repeats the update row's action, recording the same statistic and sending the update request
     * again.
     */
    @Override
    public void afterLogin() {
        StatHelper.addStat("3-3", this);
        toupdate();
    }

    @Override
    public void netFileProg(int requestId, int total_size, int dealt_size) {

    }

    /**
     * Only request id 17 is handled, which is the id toupdate gives its HttpOp. Each outcome is
     * turned into a handler message, because this callback can arrive off the UI thread.
     */
    @Override
    public void netCallback(int requestId, Bundle ret_data) {
        switch (requestId) {
        case 17:
            state = ret_data.getInt("state");
            Log.i("yy", "state----" + state);
            switch (state) {
            case HttpCallbackBase.ST_OK:
                String return_code = ret_data.getString("Return-Code");
                Log.i("yy", "return_code----" + return_code);
                // A "100" reply opens the login screen with request code 111 unless the user
                // cancelled. If isstop is true, "100" fails this test and also fails the "1" and
                // "201" tests, so it ends in the last else and sends 2, the connection-failed
                // dialog.
                if (return_code.equals("100") && !isstop) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(SettingView.this,
                                    User_Login.class);
                            startActivityForResult(intent, 111);
                            removeDialog(DIALOG_PROGRESS);
                        }
                    });
                    break;
                }
                else if (return_code.equals("1")) {
                    // The reply body is a JSON object in bytes; only the "url" and "force" keys
                    // change fields here, and keys that are absent leave the previous values in
                    // place.
                    byte[] js = ret_data.getByteArray("data");
                    try {
                        JSONObject json = new JSONObject(new String(js));
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if (key.equals("url")) {
                                uri = json.getString("url");
                            } else if (key.equals("size")) {
                                json.getInt("size");
                            } else if (key.equals("force")) {
                                force = json.getInt("force");
                            }
                        }
                    } catch (final JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        e.printStackTrace();
                        break;
                    }
                    mHandler.sendEmptyMessage(1);
                } else if (return_code.equals("201")) {
                    mHandler.sendEmptyMessage(8);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
                break;
            // Transport statuses map to message codes: failure to 2, timeout to 5, stop to 3 and
            // bad address to 4. Each one ends in the failure dialog with the matching title.
            case HttpCallbackBase.ST_FAILED:
                Log.i("yy", "ST_FAILED----2");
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

    /**
     * Clears any earlier cancellation, shows the progress dialog and posts a single "command" form
     * field to the update address. That field holds a JSON object with the session, device id, os,
     * flag, model, channel and version, and the request runs on its own low-priority thread with
     * the result coming back through netCallback.
     */
    void toupdate() {
        isstop = false;
        showDialog(DIALOG_PROGRESS);
        hop = new HttpOp();
        hop.Init(HttpOp.OP_POST, 17, this);
        hop.setUri(HttpMng.getUrl(this, REQUEST_TYPE.UPDATE));
        // The session comes from the application's current user, so a user must be set before this
        // runs.
        YYUser user = ((YYApplication) this.getApplication()).getUser_2();
        Log.i("yy", "url----is"
                + HttpMng.getUrl(this, REQUEST_TYPE.UPDATE));
        nvp = new ArrayList<NameValuePair>(1);
        String devId;
        Map<String, String> m = new HashMap<String, String>();
        m.put("session", user.getSession());
        // A missing or empty stored device id is sent as "1".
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

        // The map becomes a JSON object string; the server receives it as the value of the one
        // form parameter.
        JSONObject jsonObj = new JSONObject(m);
        nvp.add(new BasicNameValuePair("command", jsonObj.toString()));
        hop.setPostNameValuePairs(nvp);
        thd = new Thread(hop);
        thd.setPriority(Thread.MIN_PRIORITY);
        thd.start();
    }

    /**
     * Builds the format dialog and checks the radio button of the saved format, so formatType
     * starts out equal to the saved value. Each change records a statistic and updates formatType,
     * and confirming goes to this activity's onClick.
     */
    private View getformatview() {

        View view = inflater.inflate(R.layout.dialog_format, null);

        RadioGroup dialog_radioGroup = (RadioGroup) view
                .findViewById(R.id.dialog_radioGroup);
        Button dialog_positive = (Button) view
                .findViewById(R.id.dialog_positive);
        int ctype = SettingHelper.getFormatType(this);

        // An unrecognised saved type checks no button and leaves formatType at its previous value.
        switch (ctype) {
        case SettingHelper.FORMAT_S:
            ((RadioButton) dialog_radioGroup
                    .findViewById(R.id.dialog_standard)).setChecked(true);
            formatType = SettingHelper.FORMAT_S;
            break;
        case SettingHelper.FORMAT_COOLPAD:
            ((RadioButton) dialog_radioGroup
                    .findViewById(R.id.dialog_coolpad)).setChecked(true);
            formatType = SettingHelper.FORMAT_COOLPAD;
            break;
        default:
            break;
        }

        dialog_radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.dialog_standard:
                    StatHelper.addStat("3-1", SettingView.this);
                    formatType = SettingHelper.FORMAT_S;
                    break;
                case R.id.dialog_coolpad:
                    StatHelper.addStat("3-2", SettingView.this);
                    formatType = SettingHelper.FORMAT_COOLPAD;
                    break;
                default:
                    break;
                }
            }
        });

        dialog_positive.setOnClickListener(this);
        return view;
    }

    /**
     * The progress dialog's only way out for the user is cancel, which stops any running update
     * request and sets isstop before closing the dialog.
     */
    private View getprogressview() {
        View dialogprogress = inflater.inflate(R.layout.dialogprogress, null);
        Button dialog_negative = (Button) dialogprogress
                .findViewById(R.id.dialog_negative);
        dialog_negative.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hop != null)
                    hop.stopRun();
                isstop = true;
                if (hop != null)
                    hop.stopRun();
                removeDialog(DIALOG_PROGRESS);
            }

        });
        return dialogprogress;
    }

    /**
     * Titles the failure dialog from code, using the same codes mHandler receives; codes not
     * listed leave the layout's default title.
     */
    private View getfailedview() {
        View dialogview = inflater.inflate(R.layout.dialog_failed, null);
        dialog_failed_title = (TextView) dialogview
                .findViewById(R.id.dialog_failed_title);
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
        default:
            break;
        }

        Button dialog_failed = (Button) dialogview
                .findViewById(R.id.dialog_failed);
        dialog_failed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog(DIALOG_FAILED);
            }
        });

        return dialogview;
    }

    /**
     * Builds an AlertDialog with the same code-to-title mapping and a cancel button that does
     * nothing beyond the default dismissal.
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
        default:
            break;
        }

        AlertDialog.Builder b = new AlertDialog.Builder(getParent())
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
     * Returns Build.MODEL, or "Unknown" if reading it throws; the value is sent as the "modle"
     * field of the update request.
     */
    private String getModelNumber() {
        String modelNo = "Unknown";
        try {
            modelNo = Build.MODEL;
        } catch (Exception localException) {

        }
        return modelNo;
    }

    /**
     * Runs the decision on a background thread, then posts both branches back to the handler's UI
     * thread, because showDialog and startDownload touch views.
     */
    public void detectUpdate() {
        new Thread() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (force == 1) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            startDownload();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        public void run() {
                            showDialog(DIALOG_UPDATE);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Downloads from uri as set by the last reply, then removes the update dialog; on the force
     * path that dialog was never shown and the removal does nothing.
     */
    private void startDownload() {
        Toast.makeText(this, getString(R.string.startdown), Toast.LENGTH_LONG)
                .show();
        downFile(uri);
        removeDialog(DIALOG_UPDATE);
    }

    /**
     * Shows the progress dialog, then on a new thread does an HTTP GET of the address and streams
     * the body into the package file on external storage. On success down() continues on the UI
     * thread; a protocol or I/O error sends 2, which shows the connection-failed dialog.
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

                        // Deletes any package left by an earlier download before a new file is
                        // opened for writing.
                        File f = new File(Environment
                                .getExternalStorageDirectory() + "//solretra.apk");
                        if (f.exists()) {
                            f.delete();
                        }
                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                "solretra.apk");
                        fileOutputStream = new FileOutputStream(file);
                        // Copies the body in 1024-byte chunks, writing only the ch bytes each read
                        // returned; for example, a 2500-byte body takes reads of 1024, 1024 and
                        // 452.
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
     * Called from the download thread; posts to the handler so that removing the progress dialog
     * and starting the installer happen on the UI thread.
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
     * Opens the downloaded file with ACTION_VIEW and the package-archive MIME type, which hands it
     * to the system package installer.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "solretra.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
