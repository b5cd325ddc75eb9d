/*
 * Stand-in for an ad request of the legacy Google AdMob SDK, an ad service that is not rebuilt
 * here: it carries nothing.
 */
package com.google.ads;

public class AdRequest {
	public AdRequest() {
	}
}
