/*
 * Robolectric tests of the AdMob banner and interstitial in Memory. Each test starts Memory with
 * given online parameters, drives it through handler messages, focus changes and keys, and then
 * checks the banner's unit, gravity and visibility or the activity that was started.
 */
package com.cyritro.CandyMemory;

import static com.cyritro.CandyMemory.Launch.memory;
import static com.cyritro.CandyMemory.Launch.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Reads Memory's private adsView by reflection, so renaming that field breaks these tests.
	 */
	static String unit(Memory memory) throws Exception {
		AdView banner = Launch.field(memory, "adsView");
		return banner.getAdUnitId();
	}

	@Test
	public void bannerFollowsEngineMessagesAndFocus() throws Exception {
		Memory memory = memory("{}");
		AdView banner = Launch.field(memory, "adsView");
		assertEquals(memory.getString(R.string.ad_unit_id), banner.getAdUnitId());
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
		// Message 0 hides the banner, and a focus gain must not bring it back until message 1
		// shows it again.
		send(memory, 0);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		memory.onWindowFocusChanged(true);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		send(memory, 1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Messages 10 and 11 move the banner to the top of the window and back to the bottom.
		send(memory, 10);
		assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
		send(memory, 11);
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
		// Losing focus hides the banner, and regaining focus restores the shown state that message
		// 1 left.
		memory.onWindowFocusChanged(false);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		memory.onWindowFocusChanged(true);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void onlineUnitReplacesTheBundledOneOnlyWhenSwitchedOnAndNotEmpty() throws Exception {
		String bundled = RuntimeEnvironment.getApplication().getString(R.string.ad_unit_id);
		// The online unit is used only when admobBool is '1' and admobStr is not empty; otherwise
		// the bundled string resource stays.
		assertEquals("online-unit", unit(memory("{admobBool:'1',admobStr:'online-unit'}")));
		assertEquals(bundled, unit(memory("{admobBool:'1',admobStr:''}")));
		assertEquals(bundled, unit(memory("{admobBool:'0',admobStr:'online-unit'}")));
	}

	@Test
	public void emptyUnitGivesNoBannerNorInterstitialAndKeysStillWork() throws Exception {
		// The unit value 'empty' means no banner is made, yet the back key must still open the
		// exit dialog and message 60 must start nothing.
		Memory memory = memory("{admobBool:'1',admobStr:'empty'}");
		assertNull(Launch.field(memory, "adsView"));
		memory.onKeyDown(KeyEvent.KEYCODE_BACK, GameScreenTest.BACK);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		send(memory, 60);
		assertNull(shadowOf(memory).getNextStartedActivity());
	}

	@Test
	public void message60StartsTheInterstitialThatFinishesOnceClosed() throws Exception {
		Memory memory = memory("{interBool:'1',interStr:'online-interstitial'}");
		send(memory, 60);
		Intent started = shadowOf(memory).getNextStartedActivity();
		assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("online-interstitial", started.getStringExtra(InterstitialActivity.AD_UNIT_ID));
		// The interstitial activity is expected to be finishing right after setup, which
		// InterstitialActivity does when its ad fails to load or closes.
		assertTrue(Robolectric.buildActivity(InterstitialActivity.class, started).setup().get().isFinishing());

		send(memory("{interBool:'1',interStr:'empty'}"), 60);
		assertNull(shadowOf(memory).getNextStartedActivity());
	}
}
