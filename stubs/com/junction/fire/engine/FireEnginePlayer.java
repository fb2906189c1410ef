/*
 * Stand-in for the Fire game engine's player. No game runs: StartPlayer paints the frame one plain
 * colour, and a pushed down or move marks a small square where it landed. The text mouse event, the
 * toast text and the score are the strings that the game's script would set.
 */
package com.junction.fire.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class FireEnginePlayer {
	public static String CN_BOOl = "no";
	private static String mouseEvent = "NO";
	private static String tostMessage = "";
	private static String score = "0";

	public interface FirePlayerCallback {
		void onError(int errortype);

		void onEvent(int eventType);

		void onUpdateScreen(int x, int y, int w, int h);
	}

	private final String path;
	private final FirePlayerCallback callback;
	private Bitmap frame;
	private boolean paused, destroyed;

	public FireEnginePlayer(Context context, String path, Bitmap frame, FirePlayerCallback callback) {
		this.path = path;
		this.frame = frame;
		this.callback = callback;
	}

	public void StartPlayer() {
		frame.eraseColor(Color.BLUE);
		callback.onUpdateScreen(0, 0, frame.getWidth(), frame.getHeight());
	}

	public void ChangeFrameBmp(Bitmap bitmap) {
		frame = bitmap;
	}

	public void PausePlayer() {
		paused = true;
	}

	public void ResumePlayer() {
		paused = false;
	}

	public void DestroyPlayer() {
		destroyed = true;
	}

	public void PushMouseEvent(int x, int y, int type) {
		if (paused || destroyed || (type != 32 && type != 34)) {
			return;
		}
		int left = Math.max(0, x - 4), top = Math.max(0, y - 4);
		int right = Math.min(frame.getWidth(), x + 5), bottom = Math.min(frame.getHeight(), y + 5);
		for (int i = left; i < right; i++) {
			for (int j = top; j < bottom; j++) {
				frame.setPixel(i, j, Color.YELLOW);
			}
		}
		if (right > left && bottom > top) {
			callback.onUpdateScreen(left, top, right - left, bottom - top);
		}
	}

	public void PushKeyEvent(int key, int type) {
	}

	public String getPath() {
		return path;
	}

	public static void setMouseEvent(String event) {
		mouseEvent = event;
	}

	public static String getMouseEvent() {
		return mouseEvent;
	}

	public static String getTostMessage() {
		return tostMessage;
	}

	public static void setTostMessage(String message) {
		tostMessage = message;
	}

	public static String getScore() {
		return score;
	}

	public static void setScore(String value) {
		score = value;
	}
}
