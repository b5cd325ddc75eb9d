/*
 * The TabHost of the main screen. A tap on a tab first asks the OnTabClickListener, which can
 * hold the switch back (MainActivity does so for a tab that needs a login); setCurrentTab called
 * from code always switches.
 */
package com.cyvira.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

public class BottomTabHost extends TabHost {

	public interface OnTabClickListener {
		/**
		 * Called on a tap on the tab at index; false keeps the current tab.
		 */
		boolean onTabClickListener(int index);
	}

	private OnTabClickListener mTabClickListener;

	public BottomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOntabClickListener(OnTabClickListener listener) {
		mTabClickListener = listener;
	}

	/**
	 * Adds the tab, then replaces the tap handler that TabWidget gave its indicator with one that
	 * asks the listener before it switches, as a tap did before.
	 */
	@Override
	public void addTab(TabSpec tabSpec) {
		super.addTab(tabSpec);
		final int index = getTabWidget().getTabCount() - 1;
		getTabWidget().getChildTabViewAt(index).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mTabClickListener == null || mTabClickListener.onTabClickListener(index)) {
					setCurrentTab(index);
					getTabContentView().requestFocus(View.FOCUS_FORWARD);
				}
			}
		});
	}
}
