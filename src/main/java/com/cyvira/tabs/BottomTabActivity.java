/*
 * Base of the main screen: an ActivityGroup that holds a BottomTabHost, the way TabActivity holds
 * a TabHost, with the tabs below their content (layout tab_host). Each tab's activity runs in this
 * group's LocalActivityManager; getCurrentActivity gives the one on show.
 */
package com.cyvira.tabs;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.solretra.R;

@SuppressWarnings("deprecation")
public class BottomTabActivity extends ActivityGroup {
	private BottomTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host);
	}

	/**
	 * Each new content view brings its own tab host, which is set up to start its tabs' activities
	 * in this group.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mTabHost = (BottomTabHost) findViewById(R.id.tabhost);
		mTabHost.setup(getLocalActivityManager());
	}

	public BottomTabHost getTabHost() {
		return mTabHost;
	}
}
