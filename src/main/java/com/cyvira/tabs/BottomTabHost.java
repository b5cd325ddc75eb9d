/*
 * The TabHost of the main screen. A tap on a tab first asks the OnTabClickListener, which can
 * hold the switch back (MainActivity does so for a tab that needs a login); setCurrentTab called
 * from code always switches.
 */
package com.cyvira.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solretra.R;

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
	 * Adds the tab, shows its label and icon in the app's own indicator (layout tab_indicator) in
	 * place of the framework's, and gives it a tap handler that asks the listener before it
	 * switches.
	 */
	@Override
	public void addTab(TabSpec tabSpec) {
		super.addTab(tabSpec);
		TabWidget tabs = getTabWidget();
		final int index = tabs.getTabCount() - 1;
		View given = tabs.getChildTabViewAt(index);
		View tab = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator, tabs, false);
		((TextView) tab.findViewById(R.id.title)).setText(((TextView) given.findViewById(android.R.id.title)).getText());
		((ImageView) tab.findViewById(R.id.icon)).setImageDrawable(((ImageView) given.findViewById(android.R.id.icon)).getDrawable());
		tabs.removeView(given);
		tabs.addView(tab);
		tab.setSelected(index == getCurrentTab());
		tab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mTabClickListener == null || mTabClickListener.onTabClickListener(index)) {
					setCurrentTab(index);
					getTabContentView().requestFocus(View.FOCUS_FORWARD);
				}
			}
		});
	}
}
