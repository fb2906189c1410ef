package com.cyritro.CandyMemory;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Logs the banner's load and load failure for the Memory that created it.
 */
public class AdEventListener extends AdListener {
	private final Memory memory;

	public AdEventListener(Memory memory) {
		this.memory = memory;
	}

	@Override
	public void onAdLoaded() {
		Log.d("AdEventListener", "banner loaded in " + memory);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.w("AdEventListener", "banner failed to load in " + memory + ": " + errorCode);
	}
}
