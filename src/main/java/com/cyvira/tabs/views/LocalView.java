/*
 * Tab view that shows the local layout and adds its own creation and destruction logging to
 * BaseView's.
 */
package com.cyvira.tabs.views;

import android.os.Bundle;
import android.view.View;

import com.cyvira.utils.Log;
import com.solretra.R;

public class LocalView extends BaseView {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.localview);

        // Clicking t1 asks the hosting YyTabPage to finish the current view, the same call that
        // BaseView.finishCurrentView() makes.
        findViewById(R.id.t1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((YyTabPage) getParent()).finishCurrentView();
            }
        });

        Log.i("yy", "oncreate");
    }

    @Override
    protected void onDestroy() {

        Log.i("yy", "onDestroy");

        super.onDestroy();
    }

}
