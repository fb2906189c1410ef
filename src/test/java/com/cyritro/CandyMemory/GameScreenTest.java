/*
 * Robolectric tests of Memory's game screen: start-up layout and window flags, first-run unpacking
 * with its progress bar, touch routing to the player, the engine's toast, the lifecycle, and the
 * store links chosen by channel and locale. Most tests use Launch.memory, a later run where
 * asset_de already exists. The first-run test builds the activity by hand so that it can see the
 * loading layout before the player starts.
 */
package com.cyritro.CandyMemory;

import static com.cyritro.CandyMemory.Launch.memory;
import static com.cyritro.CandyMemory.Launch.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.junction.fire.engine.FireEnginePlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * A back key-down event that other tests reuse to open the exit dialog.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/**
	 * A MotionEvent at x, y with down time, event time and meta state all 0.
	 */
	static MotionEvent touch(int action, int x, int y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void startShowsTheGameViewAndStartsThePlayerFromAssetDe() throws Exception {
		Memory memory = memory("{}");
		assertSame(memory.frameLayout, memory.mGameView.getParent());
		assertTrue((memory.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, memory.getRequestedOrientation());
		assertEquals(GameView.ASSET_PATH + "/asset_de", memory.mPlayer.getPath());
		// The frame is expected to start blue, which the touch tests use as the untouched colour.
		assertEquals(Color.BLUE, GameView.GetSurfaceBitmap().getPixel(0, 0));
		assertNotNull(Launch.field(memory, "adsView"));
	}

	@Test
	public void firstRunUnpacksAssetIntoAssetDeAndTakesKeysOnlyThen() throws Exception {
		Launch.online("{}");
		// Launch.online alone leaves the files folder without asset_de, so create shows the
		// loading layout and the back key is ignored until unpacking ends.
		ActivityController<Memory> controller = Robolectric.buildActivity(Memory.class).create();
		Memory memory = controller.get();
		assertNotNull(memory.findViewById(R.id.progress1));
		memory.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		controller.start().postCreate(null).resume().visible();

		// Unpacking runs off the main thread; once the player exists, asset_de/game.dat must match
		// the bundled asset/game.dat byte for byte and the asset folder must be gone.
		Launch.until(() -> memory.mPlayer != null);
		byte[] data = memory.getAssets().open("asset/game.dat").readAllBytes();
		assertArrayEquals(data, Files.readAllBytes(new File(GameView.ASSET_PATH, "asset_de/game.dat").toPath()));
		assertFalse(new File(GameView.ASSET_PATH, "asset").exists());
		assertNull(memory.findViewById(R.id.progress1));
		assertEquals(GameView.ASSET_PATH + "/asset_de", memory.mPlayer.getPath());
		memory.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unpackingProgressIsThePercentOfTheGameData() throws Exception {
		Memory memory = memory("{}");
		File in = Files.createTempDirectory("asset").toFile();
		// 194508 zero bytes must read as 50 percent of the game data in the progress bar.
		Files.write(new File(in, "half").toPath(), new byte[194508]);
		memory.decrypt = new Decrypt(in.getPath(), in.getPath() + "_de", memory.mDecryptCB);
		memory.decrypt.start();
		memory.mBar = new ProgressBar(memory, null, android.R.attr.progressBarStyleHorizontal);
		memory.updateDecryptProgress();
		assertEquals(50, memory.mBar.getProgress());
	}

	@Test
	public void touchesReachThePlayerDirectlyOrAsScaledText() throws Exception {
		Memory memory = memory("{}");
		Bitmap frame = GameView.GetSurfaceBitmap();
		// Down and move turn the touched pixel yellow and up at 200,200 leaves it blue; the middle
		// moves check pixels beside the touch, which is blue after 103,97 and yellow after
		// 104,100.
		memory.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 30));
		assertEquals(Color.YELLOW, frame.getPixel(20, 30));
		memory.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
		assertEquals(Color.YELLOW, frame.getPixel(100, 100));
		memory.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 103, 97));
		assertEquals(Color.BLUE, frame.getPixel(107, 93));
		memory.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 104, 100));
		assertEquals(Color.YELLOW, frame.getPixel(108, 100));
		memory.onTouchEvent(touch(MotionEvent.ACTION_UP, 200, 200));
		assertEquals(Color.BLUE, frame.getPixel(200, 200));

		// Message 14 sends touches to the player as text in stage coordinates; with an 800x1340
		// stage each axis comes out halved, 200,670 becoming 100,335, and 200,200 stays blue.
		send(memory, 14);
		Memory.stageWidth = 800;
		Memory.stageHeight = 1340;
		memory.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 670));
		assertEquals("mouseDown|100|335", FireEnginePlayer.getMouseEvent());
		memory.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, 134));
		assertEquals("mouseMove|200|67", FireEnginePlayer.getMouseEvent());
		memory.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 0));
		assertEquals("mouseUp|0|0", FireEnginePlayer.getMouseEvent());
		assertEquals(Color.BLUE, frame.getPixel(200, 200));
		// Message 13 ends the text mode: the player then reports NO and touches paint again.
		send(memory, 13);
		assertEquals("NO", FireEnginePlayer.getMouseEvent());
		memory.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60));
		assertEquals(Color.YELLOW, frame.getPixel(60, 60));
	}

	@Test
	public void engineToastShowsOnce() throws Exception {
		Memory memory = memory("{}");
		FireEnginePlayer.setTostMessage("Well done");
		send(memory, 9);
		assertEquals("Well done", ShadowToast.getTextOfLatestToast());
		send(memory, 9);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void lifecyclePausesResumesAndDestroysThePlayerAndBanner() throws Exception {
		ActivityController<Memory> controller = Launch.start("{}");
		Memory memory = controller.get();
		Bitmap frame = GameView.GetSurfaceBitmap();
		// While paused a touch paints nothing; after resume it paints again.
		controller.pause();
		memory.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		assertEquals(Color.BLUE, frame.getPixel(50, 50));
		controller.resume();
		memory.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
		assertEquals(Color.YELLOW, frame.getPixel(50, 50));

		AdView banner = Launch.field(memory, "adsView");
		assertTrue(banner.isAttachedToWindow());
		// After finish and destroy, the banner leaves its window, touches are ignored and the
		// sound pool is freed.
		memory.finish();
		controller.pause().stop().destroy();
		Launch.until(() -> !banner.isAttachedToWindow());
		controller.get().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 150));
		assertEquals(Color.BLUE, frame.getPixel(150, 150));
		assertNull(EffectSound.soundPool);
	}

	@Test
	public void storeLinksFollowTheChannelAndCnBoolTheLocale() {
		Locale locale = Locale.getDefault();
		try {
			// Constructing Memory is enough: the "Amazon" channel with a Chinese locale selects
			// the Amazon links and sets CN_BOOl to yes, and the defaults give the Google links and
			// no.
			Memory.ChannelName = "Amazon";
			Locale.setDefault(Locale.CHINA);
			Robolectric.buildActivity(Memory.class);
			assertEquals(Memory.amazon_detail_url, Memory.detail_url);
			assertEquals(Memory.amazon_showAll_url, Memory.showAll_url);
			assertEquals("yes", FireEnginePlayer.CN_BOOl);
		} finally {
			Memory.ChannelName = "GooglePlay";
			Locale.setDefault(locale);
		}
		Robolectric.buildActivity(Memory.class);
		assertEquals(Memory.google_detail_url, Memory.detail_url);
		assertEquals(Memory.google_showAll_url, Memory.showAll_url);
		assertEquals("no", FireEnginePlayer.CN_BOOl);
	}
}
