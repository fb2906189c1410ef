package com.cyritro.CandyMemory;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the interstitial whose unit id showInterstitial hands on, shows it once loaded and
 * finishes when it closes or fails to load.
 */
public class InterstitialActivity extends Activity {
	public static final String AD_UNIT_ID = "ad_unit_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getIntent().getStringExtra(AD_UNIT_ID));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				finish();
			}

			@Override
			public void onAdClosed() {
				finish();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}
