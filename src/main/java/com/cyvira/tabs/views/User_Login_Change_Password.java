/*
 * Lets a signed-in user change their password. A click on the confirm button checks that both
 * fields hold at least 4 characters. torepwd then shows a progress dialog and posts the session
 * plus the Base64-encoded old and new passwords to the server on a background thread. netCallback
 * turns the request state and the server's Return-Code into a numeric code and sends it to
 * mHandler. mHandler stores that code in the shared field code, drops the progress dialog and,
 * unless the user cancelled, shows DIALOG_FAILED, whose text is chosen from code. On success the
 * new password is saved locally and the dialog's button closes the Activity.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.cyvira.httpfrmwrk.HttpOp;
import com.cyvira.httpfrmwrk.InetCallback;
import com.cyvira.utils.HttpMng;
import com.cyvira.utils.Log;
import com.cyvira.utils.SettingHelper;
import com.solretra.R;
import com.solretra.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户登陆修改密码界面
 */
public class User_Login_Change_Password extends Activity implements
        View.OnClickListener,
        InetCallback {

    /**
     * Last result code taken from mHandler's message; onCreateDialog reads it to choose
     * DIALOG_FAILED's text, and the dialog button calls finish only when it is 1.
     */
    private int code;
    /**
     * 页头
     */
    private TextView header;

    /**
     * 提交
     */
    private Button user_login_change_password_confirm;
    /**
     * 旧密码
     */
    private EditText user_login_change_password_old;
    /**
     * 新密码
     */
    private EditText user_login_change_password_new;
    /**
     * 显示密码
     */
    private CheckBox user_login_change_password_show;

    /**
     * Recomputed from the two fields on every click before validation.
     */
    private int oldPasswordLength;
    private int newPasswordLength;

    /**
     * Dialog ids for showDialog and onCreateDialog; DIALOG_FAILED (1) also carries the success
     * message.
     */
    private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_FAILED = DIALOG_PROGRESS + 1;
    /**
     * Kept so the progress dialog's cancel button can call stopRun on the running request;
     * replaced by each torepwd call.
     */
    private HttpOp hop = null;
    private Thread thd = null;
    private List<NameValuePair> nvp = null;
    private LayoutInflater inflater = null;

    private TextView dialog_failed_title;


    @Override
    public void netFileProg(int requestId, int total_size, int dealt_size) {
    }

    /**
     * Only request id 1, the id torepwd passes to Init, is handled. Transport states map to
     * handler codes: 2 gives 2, 4 gives 3, 5 gives 4, and 3 gives 5. State 1 means a reply
     * arrived, and its Return-Code decides the code: "0" gives 1, "406" gives 7, "400" gives 6,
     * and any other value gives 2. For example, state 1 with "406" sends 7, which shows the
     * wrong-password text.
     */
    @Override
    public void netCallback(int requestId, Bundle ret_data) {

        switch (requestId) {
            case 1:
                int state = ret_data.getInt("state");
                Log.e("yy", "state----" + state);
                switch (state) {
                    case 2:
                        Log.i("yy", "----1");
                        // 网络失败
                        mHandler.sendEmptyMessage(2);
                        break;
                    case 4:
                        // 请求被停止
                        mHandler.sendEmptyMessage(3);
                        Log.i("yy", "----2");
                        break;
                    case 5:
                        // 路径错误
                        Log.i("yy", "----3");
                        mHandler.sendEmptyMessage(4);
                        break;
                    case 3:
                        // 链接超时
                        Log.i("yy", "----4");
                        mHandler.sendEmptyMessage(5);
                        break;
                    case 1:
                        String return_code = ret_data
                                .getString("Return-Code");
                        Log.i("yy", "return_code----" + return_code);
                        if (return_code.equals("0")) {
                            // The new password is stored locally only after the server answers
                            // "0", and it is read from the field at this moment.
                            SettingHelper.setPassword(
                                    user_login_change_password_new.getText()
                                            .toString(), this);
                            mHandler.sendEmptyMessage(1);
                        } else if (return_code.equals("406")) {
                            mHandler.sendEmptyMessage(7);
                        } else if (return_code.equals("400")) {
                            mHandler.sendEmptyMessage(6);
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Set by the progress dialog's cancel button. Cleared by torepwd and after every handled
     * message, so one cancel suppresses only one result dialog.
     */
    Boolean isstop = false;
    /**
     * Runs on the thread that created the Activity, so the dialog calls below are made there
     * whatever thread netCallback ran on.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Stored before showDialog runs so that onCreateDialog sees the new value.
            code = msg.what;
            // The progress dialog is removed for every result, including a cancelled request.
            removeDialog(DIALOG_PROGRESS);
            if (!isstop) {
                mHandler.post(new Runnable() {
                    public void run() {
                        showDialog(DIALOG_FAILED);
                    }
                });
            }
            isstop = false;
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_change_password);

        header = (TextView) findViewById(R.id.header);
        header.setText(getText(R.string.password_modify));

        user_login_change_password_confirm = (Button) findViewById(R.id.user_login_change_password_confirm);
        user_login_change_password_confirm.setOnClickListener(this);

        user_login_change_password_old = (EditText) findViewById(R.id.user_login_change_password_old);
        user_login_change_password_new = (EditText) findViewById(R.id.user_login_change_password_new);

        user_login_change_password_show = (CheckBox) findViewById(R.id.user_login_change_password_show);
        user_login_change_password_show
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // TYPE_CLASS_TEXT is kept in both branches; only the variation switches
                        // between visible and masked password.
                        if (isChecked) {
                            user_login_change_password_old
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                            | InputType.TYPE_CLASS_TEXT);
                            user_login_change_password_new
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                                            | InputType.TYPE_CLASS_TEXT);
                        } else {
                            user_login_change_password_old
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                            | InputType.TYPE_CLASS_TEXT);
                            user_login_change_password_new
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                            | InputType.TYPE_CLASS_TEXT);
                        }

                    }
                });
    }

    // 点击事件
    public void onClick(View v) {
        // Both lengths are read before the id check, so they reflect the fields at the moment of
        // the click.
        oldPasswordLength = user_login_change_password_old.getText().toString()
                .length();

        newPasswordLength = user_login_change_password_new.getText().toString()
                .length();
        switch (v.getId()) {
            // 提交
            case R.id.user_login_change_password_confirm:
                // The old password is checked first; old "abc" (3) shows oldwordshort, and
                // newwordshort appears only once the old one has at least 4 characters.
                if (oldPasswordLength < 4) {
                    Toast.makeText(this, getString(R.string.oldwordshort), Toast.LENGTH_SHORT)
                            .show();

                } else if (newPasswordLength < 4) {
                    Toast.makeText(this, getString(R.string.newwordshort), Toast.LENGTH_SHORT)
                            .show();

                } else {
                    if (oldPasswordLength >= 4 && newPasswordLength >= 4) {
                        torepwd();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * showDialog calls this once per id and reuses the result until removeDialog(id), which is why
     * every close path below removes the dialog. Both dialogs use the R.style.dialog theme.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = new Dialog(this, R.style.dialog);
        inflater = LayoutInflater.from(this);
        switch (id) {
            case DIALOG_PROGRESS:
                View dialogprogress = inflater.inflate(R.layout.dialogprogress,
                        null);

                Button dialog_negative = (Button) dialogprogress
                        .findViewById(R.id.dialog_negative);
                dialog_negative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Cancel closes the dialog and stops the request. It then sets isstop so
                        // that mHandler skips the result dialog for the stop message that follows.
                        removeDialog(DIALOG_PROGRESS);

                        if (hop != null) {
                            hop.stopRun();
                        }
                        isstop = true;
                    }
                });

                dialog.setContentView(dialogprogress);

                // 屏蔽搜索键和返回键
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Consuming back and search keeps the progress dialog open until the
                        // request ends or the cancel button is pressed.
                        if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event
                                .getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                            return true;
                        }
                        return false;
                    }
                });

                // Removing on dismiss makes the next showDialog build a fresh progress dialog.
                dialog.setOnDismissListener(new Dialog.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {

                        removeDialog(DIALOG_PROGRESS);
                    }
                });

                break;

            case DIALOG_FAILED:
                View dialogview = inflater.inflate(R.layout.dialog_failed, null);

                dialog_failed_title = (TextView) dialogview
                        .findViewById(R.id.dialog_failed_title);

                // Codes with no case here, such as 0 or 8, leave the title as the layout defines
                // it.
                switch (code) {
                    case 1:
                        // 修改成功
                        dialog_failed_title.setText(R.string.changeok);
                        break;
                    case 2:
                        // 网络失败
                        dialog_failed_title.setText(R.string.http_conn_failed);
                        break;
                    case 3:
                        // 请求被停止
                        dialog_failed_title.setText(R.string.http_stoped);
                        break;
                    case 4:
                        // 路径错误
                        dialog_failed_title.setText(R.string.http_uri_error);
                        break;
                    case 5:
                        // 链接超时
                        dialog_failed_title.setText(R.string.http_timeout);
                        break;

                    case 6:
                        // 用户不存在
                        dialog_failed_title.setText(R.string.userfailed);
                        break;
                    case 7:
                        // 密码错误
                        dialog_failed_title
                                .setText(R.string.http_password_error);
                        break;
                    case 10:
                        // 用户已存在
                        dialog_failed_title.setText(R.string.haveusername);
                        break;
                }
                Button dialog_failed = (Button) dialogview
                        .findViewById(R.id.dialog_failed);

                dialog.setContentView(dialogview);
                // The title is set only when the dialog is built, so removing it on dismiss forces
                // the next result to rebuild it with the current code; otherwise the old message
                // would reappear.
                dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        removeDialog(DIALOG_FAILED);
                    }
                });
                final Dialog d = dialog;
                dialog_failed.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        d.dismiss();
                        // Only a successful change closes the screen; failures leave it open so
                        // the user can retry.
                        if (code == 1) {
                            finish();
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
     * Starts one password-change request. isstop is reset first so that an earlier cancel cannot
     * hide this request's result.
     */
    void torepwd() {
        isstop = false;
        this.mHandler.post(new Runnable() {
            public void run() {
                showDialog(DIALOG_PROGRESS);
            }
        });
        hop = new HttpOp();
        // POST with request id 1, which is the only id netCallback acts on; this Activity receives
        // the callbacks.
        hop.Init(HttpOp.OP_POST, 1, this);
        hop.setUri(HttpMng.getUrl(this, HttpMng.REQUEST_TYPE.REPWD));

        // 需要提交的参数
        nvp = new ArrayList<NameValuePair>(1);
        // Becomes a JSON object with keys session, oldpwd and newpwd; HashMap gives their order in
        // the JSON text no fixed order.
        Map<String, String> m = new HashMap<String, String>();

        // Session comes from the user object held by YYApplication, so the user must already be
        // signed in.
        m.put("session", ((YYApplication) getApplication()).getUser_2()
                .getSession());// 会话
        m.put("oldpwd",
                Base64.encode(user_login_change_password_old.getText()
                        .toString()));
        m.put("newpwd",
                Base64.encode(user_login_change_password_new.getText()
                        .toString()));

        JSONObject jsonObj = new JSONObject(m);

        // The whole JSON text goes to the server as the value of one form field named "command".
        nvp.add(new BasicNameValuePair("command", jsonObj.toString()));

        hop.setPostNameValuePairs(nvp);

        // HttpOp runs as a Runnable on its own low-priority thread, and its results come back
        // through netCallback and netFileProg.
        thd = new Thread(hop);
        thd.setPriority(Thread.MIN_PRIORITY);
        thd.start();
    }

}
