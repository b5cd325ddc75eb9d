/*
 * Tab content activity that only inflates the user login layout, on top of BaseView's lifecycle
 * logging.
 */
package com.cyvira.tabs.views;

import android.os.Bundle;

import com.solretra.R;

public class AccountView extends BaseView {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.user_login);

    }
}
