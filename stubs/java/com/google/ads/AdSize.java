/*
 * Stand-in for the banner size of the legacy Google AdMob SDK, an ad service that is not rebuilt
 * here: it only names the size the app asks for.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
