package com.cyritro.CandyMemory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Memory as Android does. Online parameters reach the Umeng stand-in through the file that
 * "umeng.online.config" names, and are loaded before the start, as kept from an earlier run.
 */
final class Launch {
	private static int loads;

	static void online(String json) throws Exception {
		String mark = String.valueOf(++loads);
		File file = File.createTempFile("online", ".json");
		Files.write(file.toPath(), new JSONObject(json).put("loaded", mark).toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("umeng.online.config", file.getPath());
		MobclickAgent.setOnlineConfigureListener(null);
		MobclickAgent.updateOnlineConfig(RuntimeEnvironment.getApplication());
		until(() -> mark.equals(MobclickAgent.getConfigParams(null, "loaded")));
	}

	/** A later run: asset_de is there already, so the player starts at once. */
	static ActivityController<Memory> start(String json) throws Exception {
		online(json);
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "asset_de").mkdirs();
		return Robolectric.buildActivity(Memory.class).setup();
	}

	static Memory memory(String json) throws Exception {
		return start(json).get();
	}

	static void send(Memory memory, int what) {
		memory.myHandler.sendEmptyMessage(what);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
