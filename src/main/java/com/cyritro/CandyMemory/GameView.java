package com.cyritro.CandyMemory;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the frame Bitmap that the player draws into. The player reports each changed rectangle
 * through Update, from its own thread.
 */
public class GameView extends View {
	public static String ASSET_PATH;
	private static Bitmap surfaceBitmap;

	public GameView(Context context, int w, int h, Bitmap.Config config) {
		super(context);
		surfaceBitmap = Bitmap.createBitmap(w, h, config);
	}

	/**
	 * ASSET_PATH is the app's files folder. On a first run, when neither "asset_de" nor "asset" is
	 * there, the bundled "asset" tree is copied to ASSET_PATH/asset for checkDecrypt to unpack.
	 */
	public static void init(Context context) {
		ASSET_PATH = context.getFilesDir().getAbsolutePath();
		if (!new File(ASSET_PATH, "asset_de").exists() && !new File(ASSET_PATH, "asset").exists()) {
			try {
				copyAssets(context.getAssets(), "asset", new File(ASSET_PATH, "asset"));
			} catch (IOException e) {
				Log.e("GameView", "copy of the bundled assets failed", e);
			}
		}
	}

	private static void copyAssets(AssetManager assets, String name, File target) throws IOException {
		String[] children = assets.list(name);
		if (children != null && children.length > 0) {
			target.mkdirs();
			for (String child : children) {
				copyAssets(assets, name + "/" + child, new File(target, child));
			}
		} else {
			Decrypt.copy(assets.open(name), new FileOutputStream(target));
		}
	}

	public static Bitmap GetSurfaceBitmap() {
		return surfaceBitmap;
	}

	public void Update(int x, int y, int w, int h) {
		postInvalidate(x, y, x + w, y + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(surfaceBitmap, 0, 0, null);
	}
}
