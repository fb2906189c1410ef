package com.cyritro.CandyMemory;

import static com.cyritro.CandyMemory.Launch.memory;
import static com.cyritro.CandyMemory.Launch.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.junction.fire.engine.FireEnginePlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	@Test
	public void startShowsTheGameViewAndStartsThePlayerFromAssetDe() throws Exception {
		Memory memory = memory("{}");
		assertSame(memory.frameLayout, memory.mGameView.getParent());
		assertTrue((memory.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, memory.getRequestedOrientation());
		assertEquals(GameView.ASSET_PATH + "/asset_de", memory.mPlayer.getPath());
		assertEquals(Color.BLUE, GameView.GetSurfaceBitmap().getPixel(0, 0));
		assertNotNull(Launch.field(memory, "adsView"));
	}
}
