/*
 * Shows the help page, choosing the online layout when YyPlatform.hasNet reports a connection and
 * the local layout otherwise, then shows the back button and sets the header text.
 */
package com.cyvira.tabs.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvira.app.YyPlatform;
import com.solretra.R;

public class MoreHelp extends BaseView {
	private TextView header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// online help when a network is available, local help otherwise
		if (YyPlatform.hasNet(MoreHelp.this)) {
			setContentView(R.layout.help);
		} else {
			setContentView(R.layout.localhelper);
		}

		// Both help layouts must contain the back and header ids, because these lookups run after
		// either layout is set.
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishCurrentView();
			}
		});
		header = (TextView) findViewById(R.id.header);
		header.setText(R.string.user_help);
	}
}
