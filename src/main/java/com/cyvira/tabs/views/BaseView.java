/*
 * Base activity for views hosted inside a YyTabPage parent. Navigation helpers and startActivity
 * calls are forwarded to that parent, each lifecycle callback logs the concrete class name, and
 * the back key is reported as unhandled. All of this assumes getParent() returns a YyTabPage.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvira.utils.Log;

public class BaseView extends Activity {

    /**
     * Casts the parent without a check, so the view must be embedded in a YyTabPage.
     */
    void startView(Intent intent) {

        ((YyTabPage) getParent()).startView(intent);
    }

    void finishCurrentView() {

        ((YyTabPage) getParent()).finishCurrentView();
    }

    void back2Main() {

        ((YyTabPage) getParent()).back2Main();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.v("yy", "oncreate :" + getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {

        Log.v("yy", "onresume :" + getClass().getName());
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        Log.v("yy", "ondestroy :" + getClass().getName());
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret;
        // Super is skipped for back, so this child never finishes itself on back; other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v("yy", "view on back key...");
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Launches through the parent so the hosting activity, not this child, starts the new
     * activity.
     */
    @Override
    public void startActivity(Intent intent) {
    
        getParent().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    
        getParent().startActivityForResult(intent, requestCode);
    }
    
    /**
     * Empty by default; subclasses may override it.
     */
    public void afterLogin(){}
}
