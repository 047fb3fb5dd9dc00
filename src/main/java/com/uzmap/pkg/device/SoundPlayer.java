/*
 * Shares one instance that holds the application context, an AudioManager fetched on first use,
 * and a five-stream SoundPool. Below API 21 the pool is built with the legacy constructor on the
 * music stream, and otherwise through a Builder with media usage and music content attributes. The
 * static getRingerMode and playClick both go through the cached AudioManager.
 */
package com.uzmap.pkg.device;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

public final class SoundPlayer {

	private static SoundPlayer instance;

	/**
	 * Only the first call's context is kept, in its application form.
	 */
	public static SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context, null);
		}
		return instance;
	}

	public static int getRingerMode(Context context) {
		return getInstance(context).getAudioManager().getRingerMode();
	}
	
	private final Context context;
	private AudioManager audioManager;
	private final SoundPool soundPool;
	private final SparseIntArray soundMap = new SparseIntArray();

	private SoundPlayer(Context context, Object nil) {
		this.context = context.getApplicationContext();
		if (Build.VERSION.SDK_INT < 21) {
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		} else {
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(5);
			AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
			attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
			attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
			builder.setAudioAttributes(attrBuilder.build());
			soundPool = builder.build();
		}
		
	}

	private AudioManager getAudioManager() {
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
		return audioManager;
	}

	public void playClick() {
		try {
			// Plays the system key-click effect; any exception is printed and not passed to the
			// caller.
			getAudioManager().playSoundEffect(AudioManager.FX_KEY_CLICK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
