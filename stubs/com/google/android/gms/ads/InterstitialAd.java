/*
 * Stand-in for Google Mobile Ads' interstitial: no ad service is reached. loadAd tells the
 * listener that the ad loaded; show has no ad to show, so the ad closes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		adListener.onAdLoaded();
	}

	public void show() {
		adListener.onAdClosed();
	}
}
