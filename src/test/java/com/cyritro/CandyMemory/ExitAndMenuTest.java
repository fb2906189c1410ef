/*
 * Robolectric tests of Memory's exit dialog, promoted-app offer, more-games list, share, social
 * links and feedback. The helpers press back, click dialog buttons, click menu items or send
 * handler messages, and each returns the dialog or the next started Intent for the asserts. The
 * online parameters passed to Launch.memory choose which branch Memory takes, and the locale and
 * channel, being global, are restored in finally blocks.
 */
package com.cyritro.CandyMemory;

import static com.cyritro.CandyMemory.Launch.memory;
import static com.cyritro.CandyMemory.Launch.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.moregameUI.moregame;
import com.sun.net.httpserver.HttpServer;
import com.umeng.fb.FeedbackActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ExitAndMenuTest {
	/**
	 * The exit dialog's message when no app is promoted.
	 */
	static final String PLAIN = "Are you sure Quit Program?";

	/**
	 * Online parameters that switch the exit promotion on (qshowBool '1') and promote the app
	 * described by the JSON in app.
	 */
	static String promoting(String app) throws Exception {
		return new JSONObject().put("qshowBool", "1").put("downapp", app).toString();
	}

	/**
	 * A promoted app whose package is not installed unless a test installs it.
	 */
	static final String OTHER = "{title:'Try it',package:'com.example.other',iconUrl:'other.png',appName:'Other'}";

	static AlertDialog exit(Memory memory) {
		memory.onKeyDown(KeyEvent.KEYCODE_BACK, GameScreenTest.BACK);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper runs whatever the click posted, so the started activity or finish is
	 * visible to the next assert.
	 */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The menu must be created before clickMenuItem can find the item id; the result is null when
	 * the item starts nothing.
	 */
	static Intent menu(Memory memory, int item) {
		memory.onCreateOptionsMenu(new RoboMenu(memory));
		shadowOf(memory).clickMenuItem(item);
		return shadowOf(memory).getNextStartedActivity();
	}

	static Intent message(Memory memory, int what) {
		send(memory, what);
		return shadowOf(memory).getNextStartedActivity();
	}

	@Test
	public void backAndMenuExitGiveThePlainDialog() throws Exception {
		Memory memory = memory("{}");
		AlertDialog dialog = exit(memory);
		assertEquals(PLAIN, shadowOf(dialog).getMessage());
		// Negative stays in the game, positive opens the moregame screen, and the menu's neutral
		// button finishes the activity.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(!memory.isFinishing() && shadowOf(memory).getNextStartedActivity() == null);
		click(exit(memory), DialogInterface.BUTTON_POSITIVE);
		assertEquals(moregame.class.getName(), shadowOf(memory).getNextStartedActivity().getComponent().getClassName());
		menu(memory, Memory.EXIT);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(memory.isFinishing());
	}

	@Test
	public void promotedAppThatIsNotInstalledGetsTheDownloadDialog() throws Exception {
		Memory memory = memory(promoting(OTHER));
		AlertDialog dialog = exit(memory);
		assertEquals("Other", shadowOf(dialog).getTitle());
		assertEquals("Try it", shadowOf(dialog).getMessage());
		// Positive opens the Play store page of the promoted package and logs an exitclick event
		// under the MobclickAgent tag.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(memory).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.other", store.getDataString());
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.contains("exitclick com.example.other")));
		// After the offer was clicked, the next exit falls back to the plain dialog.
		assertEquals(PLAIN, shadowOf(exit(memory)).getMessage());
	}

	@Test
	public void installedPackageCnAmazonOrNoPackageGiveThePlainDialog() throws Exception {
		Memory memory = memory(promoting(OTHER));
		Locale locale = Locale.getDefault();
		try {
			// A Chinese default locale and the "Amazon" channel each suppress the offer; both are
			// global, so finally restores them for later tests.
			Locale.setDefault(Locale.CHINA);
			assertEquals(PLAIN, shadowOf(exit(memory)).getMessage());
			Locale.setDefault(locale);
			Memory.ChannelName = "Amazon";
			assertEquals(PLAIN, shadowOf(exit(memory)).getMessage());
		} finally {
			Locale.setDefault(locale);
			Memory.ChannelName = "GooglePlay";
		}
		// Once the package is installed, or when the promoted JSON has no package, the plain
		// dialog shows again.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.other";
		shadowOf(memory.getPackageManager()).installPackage(installed);
		assertEquals(PLAIN, shadowOf(exit(memory)).getMessage());
		assertEquals(PLAIN, shadowOf(exit(memory(promoting("{title:'Try it',iconUrl:'x.png'}")))).getMessage());
	}

	@Test
	public void onWifiThePickedPromotedIconIsFetchedOnceForTheExitDialog() throws Exception {
		List<String> requests = new ArrayList<>();
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/share.png"));
		// Port 0 binds a free local port; the handler records each requested path and answers
		// every path with the same PNG.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = network.getActiveNetworkInfo();
		// A connected Wi-Fi NetworkInfo is made active so Memory fetches promoted icons; the
		// mobile one is kept for switching back.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		try {
			String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			shadowOf(network).setActiveNetworkInfo(wifi);
			// Two promoted apps, downapp and downapp1, with icons a.png and b.png on the local
			// server.
			Memory memory = memory(new JSONObject(promoting(OTHER.replace("other.png", host + "a.png"))).put("downnum", "2")
					.put("downapp1", "{title:'Try B',package:'com.example.b',iconUrl:'" + host + "b.png',appName:'B'}").toString());
			File cache = new File(Environment.getExternalStorageDirectory(), "cache");
			// The fetch runs off the main thread, so the test polls until exactly one icon has
			// been requested and written in full to the external cache folder.
			Launch.until(() -> requests.size() == 1 && cache.list().length == 1 && new File(cache, cache.list()[0]).length() == png.length);
			String fetched = requests.get(0);
			// The cached file is named by the MD5 of the icon's full URL plus .png, for example
			// the MD5 of host + "a.png" when a.png was fetched.
			assertEquals(MD5.getMD5(host + fetched.substring(1)) + ".png", cache.list()[0]);
			// The fetched icon decides which app the exit dialog offers: a.png means Other, b.png
			// means B.
			assertEquals(fetched.equals("/a.png") ? "Other" : "B", shadowOf(exit(memory)).getTitle());
			assertEquals("not null drawable", ShadowLog.getLogsForTag("test").get(0).msg);

			// On mobile data message 50 must fetch nothing; the sleeps give the background fetch
			// time to run.
			shadowOf(network).setActiveNetworkInfo(mobile);
			send(memory, 50);
			Thread.sleep(300);
			assertEquals(1, requests.size());
			shadowOf(network).setActiveNetworkInfo(wifi);
			// Back on Wi-Fi, five more message 50s must never request the same URL twice.
			for (int i = 0; i < 5; i++) {
				send(memory, 50);
				Thread.sleep(300);
			}
			assertEquals(new HashSet<>(requests).size(), requests.size());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void moreGamesGetsTheOnlineAppsAndBundledLinksByMoreSort() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// more_list_string and more_ext_list_string are the bundled links; as the cases show,
		// morelink sets how many of them join the online apps.
		String link = app.getString(R.string.more_list_string), ext = app.getString(R.string.more_ext_list_string);
		String apps = "{morenum:'2',moreapp:'A',moreapp1:'B',";
		// Worked cases: no parameters gives one link; morenum 2 with morelink 2 gives A, B, link,
		// ext; moreSort up puts the links first; morelink 0 leaves only A and B.
		assertArrayEquals(new String[] { link }, message(memory("{}"), 12).getStringArrayExtra("moreJson"));
		assertArrayEquals(new String[] { "A", "B", link, ext }, message(memory(apps + "morelink:'2'}"), 12).getStringArrayExtra("moreJson"));
		assertArrayEquals(new String[] { link, ext, "A", "B" }, message(memory(apps + "morelink:'2',moreSort:'up'}"), 12).getStringArrayExtra("moreJson"));
		assertArrayEquals(new String[] { "A", "B" }, menu(memory(apps + "morelink:'0'}"), Memory.MORE).getStringArrayExtra("moreJson"));
	}

	@Test
	public void cnShowMBoolZeroOrAmazonOpenTheStoreSearchInstead() throws Exception {
		// showMBool '0', a Chinese locale or the "Amazon" channel make message 12 open the store
		// search at showAll_url instead of moregame, and amazonMore '1' brings moregame back on
		// that channel.
		assertEquals(Memory.showAll_url, message(memory("{showMBool:'0'}"), 12).getDataString());
		Memory memory = memory("{}");
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.CHINA);
			assertEquals(Memory.showAll_url, message(memory, 12).getDataString());
			Locale.setDefault(locale);
			Memory.ChannelName = "Amazon";
			assertEquals(Memory.showAll_url, message(memory, 12).getDataString());
			assertEquals(moregame.class.getName(), message(memory("{amazonMore:'1'}"), 12).getComponent().getClassName());
		} finally {
			Locale.setDefault(locale);
			Memory.ChannelName = "GooglePlay";
		}
	}

	@Test
	public void shareOffersTheStorePageThroughAChooser() throws Exception {
		Memory memory = memory("{}");
		// The SHARE menu item and message 23 must each wrap a plain-text ACTION_SEND, ending in
		// the store page link, in a chooser.
		for (Intent chooser : new Intent[] { menu(memory, Memory.SHARE), message(memory, 23) }) {
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals("text/plain", share.getType());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Memory.detail_url));
		}
	}

	@Test
	public void facebookAndTwitterOpenTheirPagesOutsideCn() throws Exception {
		Memory memory = memory("{}");
		assertEquals(Memory.Facebook_url, menu(memory, Memory.FACEBOOK).getDataString());
		assertEquals(Memory.Facebook_url, message(memory, 21).getDataString());
		assertEquals(Memory.twitter_url, menu(memory, Memory.TWITTER).getDataString());
		assertEquals(Memory.twitter_url, message(memory, 22).getDataString());
		// With a Chinese locale neither the Facebook item nor message 22 starts anything.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.CHINA);
			assertNull(menu(memory, Memory.FACEBOOK));
			assertNull(message(memory, 22));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void feedbackOpensTheFeedbackScreen() throws Exception {
		Memory memory = memory("{}");
		assertEquals(FeedbackActivity.class.getName(), menu(memory, Memory.FEEDBACK).getComponent().getClassName());
		assertEquals(FeedbackActivity.class.getName(), message(memory, 20).getComponent().getClassName());
	}
}
