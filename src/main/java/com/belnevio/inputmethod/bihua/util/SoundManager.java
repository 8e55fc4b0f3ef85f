package com.belnevio.inputmethod.bihua.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Plays the key sounds, one manager a process.
 */
public class SoundManager {
	private static SoundManager instance;
	private final AudioManager audioManager;

	private SoundManager(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Synchronized, so two first calls still create only one instance.
	 */
	public static synchronized SoundManager getInstance(Context context) {
		if (instance == null) {
			// Takes the application context, so the instance kept for the process holds no
			// shorter-lived context.
			instance = new SoundManager(context.getApplicationContext());
		}
		return instance;
	}

	/** The system's key click, at the default volume, whatever the system's touch sounds. */
	public void playKeyDown() {
		audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, -1.0f);
	}
}
