/*
 * Stand-in for Umeng's analytics and its online-configuration server. The online parameters are a
 * JSON object read from the file that the system property "umeng.online.config" names; analytics
 * calls are only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online parameters come from a local JSON file read on a background thread, then swapped in on
 * the main thread, which calls the listener; with no property set or an unreadable file, the old
 * parameters stay.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static JSONObject params = new JSONObject();
	private static UmengOnlineConfigureListener listener;

	public static void updateOnlineConfig(Context context) {
		final String file = System.getProperty("umeng.online.config");
		if (file == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							params = data;
							if (listener != null) {
								listener.onDataReceived(data);
							}
						}
					});
				} catch (IOException | JSONException e) {
					Log.w(TAG, "no online configuration in " + file, e);
				}
			}
		}).start();
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener configureListener) {
		listener = configureListener;
	}

	public static String getConfigParams(Context context, String key) {
		return params.optString(key);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " " + label);
	}
}
