/*
 * Stand-in for the banner view of the legacy Google AdMob SDK, an ad service that is not rebuilt
 * here: an empty view that shows nothing, and loadAd loads nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
