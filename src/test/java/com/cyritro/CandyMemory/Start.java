/*
 * Launches Memory twice in one test, as a fresh install and as a later run, and each time waits
 * for the player. It then prints the loading layout, the view tree, the player's asset path and
 * the banner state. The decor and the banner are drawn into one bitmap and written as PNG, so the
 * later run overwrites the first run's file.
 */
package com.cyritro.CandyMemory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches Memory as Android does, first on a fresh install and then again, prints
 * what the window holds and writes the screen to target/screen.png. Run it with
 * mvn -q test -Dtest=Start, adding -Dumeng.online.config=FILE to hand it online parameters.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Both runs share one Robolectric environment, so the asset_de folder from the first run
		// is still there for the second.
		for (String run : new String[] { "First run", "Later run" }) {
			ActivityController<Memory> controller = Robolectric.buildActivity(Memory.class).create();
			Memory memory = controller.get();
			System.out.println(run + ": loading layout " + (memory.findViewById(R.id.progress1) != null ? "shown" : "not shown"));
			controller.start().postCreate(null).resume().visible();
			Launch.until(() -> memory.mPlayer != null);
			View decor = memory.getWindow().getDecorView();
			System.out.println("  window: " + views(decor));
			System.out.println("  player started from " + memory.mPlayer.getPath());
			AdView banner = Launch.field(memory, "adsView");
			System.out.println("  banner: " + (banner == null ? "none" : banner.getAdUnitId() + (banner.isShown() ? ", up" : ", hidden")));
			Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(screen);
			decor.draw(canvas);
			// The banner is laid out in its own window, not in the decor tree, so it is drawn
			// separately, centred at the bottom and clipped to its own size.
			if (banner != null) {
				canvas.translate((decor.getWidth() - banner.getWidth()) / 2f, decor.getHeight() - banner.getHeight());
				canvas.clipRect(0, 0, banner.getWidth(), banner.getHeight());
				banner.draw(canvas);
			}
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("Screen written to target/screen.png");
	}

	/**
	 * Builds the view tree as class names with their children in brackets, for example
	 * FrameLayout[GameView, ProgressBar].
	 */
	private static String views(View view) {
		String text = view.getClass().getSimpleName();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			text += "[";
			for (int i = 0; i < group.getChildCount(); i++) {
				text += (i > 0 ? ", " : "") + views(group.getChildAt(i));
			}
			text += "]";
		}
		return text;
	}
}
