/*
 * Stand-in for AdMob's InterstitialAd, an ad service that is not served here. It has only the
 * members the app calls and never has an ad loaded, so show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * The listener is discarded here, whereas AdMob keeps it and calls it.
	 */
	public void setAdListener(AdListener adListener) {
	}

	public void show() {
	}
}
