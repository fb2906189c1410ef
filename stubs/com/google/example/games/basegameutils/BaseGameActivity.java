/*
 * Stand-in for Google's BaseGameUtils sign-in helper: Play services are taken to be present, and
 * signing in always succeeds when the activity starts.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	protected boolean googleServiceAvailable = true;
	private GoogleApiClient mClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = new GoogleApiClient();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mClient.connect();
		onSignInSucceeded();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mClient.disconnect();
	}

	public GoogleApiClient getApiClient() {
		return mClient;
	}

	public boolean isSignedIn() {
		return mClient.isConnected();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
