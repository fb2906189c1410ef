/*
 * Keeps one shared SoundPool for sound effects: init creates it with up to 8 streams, and freeAll
 * releases it and clears the field.
 */
package com.cyritro.CandyMemory;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Holds the SoundPool for the game's sound effects.
 */
public class EffectSound {
	static SoundPool soundPool;

	public static void init(Context context) {
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}

	public static void freeAll() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
}
