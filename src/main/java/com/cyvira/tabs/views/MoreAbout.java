/*
 * Shows the app's about screen: it fills in the version name and the build string from YyPlatform
 * and hides the market row unless the channel matches one fixed value. One shared click listener
 * handles taps on the contact and market views. It tells them apart by comparing the clicked view
 * with the stored fields and starts a different intent for each. Every field it compares against
 * is assigned earlier in onCreate, so those fields are set before any click can arrive.
 */
package com.cyvira.tabs.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvira.app.YyPlatform;
import com.solretra.R;

public class MoreAbout extends Activity {
	private ImageView anroidMarketImages;

	private LinearLayout mariketLayout;
	private TextView web;
	private TextView phone;
	private TextView email;
	private TextView header;
	private TextView aboutbuild;
	private TextView aboutversion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		aboutversion = (TextView) findViewById(R.id.aboutversion);
		aboutbuild = (TextView) findViewById(R.id.aboutbuild);
		// get (buildercode)..
		String buildercode = YyPlatform.getVersionBuilder(this);
		aboutversion.setText(YyPlatform.getMyVersionName(this));
		aboutbuild.setText(buildercode);
		email = (TextView) findViewById(R.id.email);
		phone = (TextView) findViewById(R.id.phone);
		web = (TextView) findViewById(R.id.web);

		mariketLayout = (LinearLayout) findViewById(R.id.linearLayoutAndroidMarket);
		// Only the channel "101" keeps the market row; for any other channel value the row is set
		// to GONE, so it takes no space in the layout.
		if (!YyPlatform.getCHANNEL(this).equals("101")) {
			mariketLayout.setVisibility(View.GONE);
		}
		anroidMarketImages = (ImageView) findViewById(R.id.imageMark);
		// The branches compare references, not ids, so each view must be the same object that the
		// matching field holds.
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == email) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "support@vendor.example" });
					intent.setType("message/rfc822");
					startActivity(intent);
				} else if (v == phone) {
					// ACTION_CALL places the call directly instead of opening the dialer, which on
					// Android needs the CALL_PHONE permission.
					Intent phoneIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:4000000000"));
					startActivity(phoneIntent);
				} else if (v == web) {
					Uri content_uri_browsers = Uri
							.parse("http://www.vendor.example");
					Intent intent = new Intent(Intent.ACTION_VIEW,
							content_uri_browsers);
					startActivity(intent);
				}
				else if (v == anroidMarketImages) {
					// Opens the market download page in whatever app handles ACTION_VIEW for the
					// URI, usually a browser.
					Uri market_uri_browsers = Uri.parse("http://sc.hiapk.com/Download.aspx?aid=YOUR_APP_ID&sc=1");
					Intent intent = new Intent(Intent.ACTION_VIEW,
							market_uri_browsers);
					startActivity(intent);
				}

			}
		};
		email.setOnClickListener(listener);
		web.setOnClickListener(listener);
		phone.setOnClickListener(listener);
		anroidMarketImages.setOnClickListener(listener);
	}

}
