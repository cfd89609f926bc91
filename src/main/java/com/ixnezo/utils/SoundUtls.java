package com.ixnezo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.galmevo.airplug.R;

/**
 * Short feedback sounds and vibration. Each pool maps sound ids to sounds: SOUND_PROMPT (1),
 * SOUND_POWER_OFF (2), SOUND_POWER_ON (3). playSound sounds only while sound is switched on and
 * vibrates only while vibration is switched on (setSoundAndViabrate, from the user's settings).
 */
public class SoundUtls {
	public static final int SOUND_PROMPT = 1;
	public static final int SOUND_POWER_OFF = 2;
	public static final int SOUND_POWER_ON = 3;

	private static final long VIBRATE_MS = 100;

	private SoundPool soundPool;
	/** sound id -> SoundPool sample id */
	private final SparseIntArray samples = new SparseIntArray();
	private Vibrator vibrator;
	private boolean soundEnable;
	private boolean vibrateEnable;

	public SoundUtls() {
	}

	/** Only the prompt sound (settings page). */
	public void initDefaultSoundPool(Context context) {
		initPool(context, new int[]{SOUND_PROMPT}, new int[]{R.raw.sound_prompt});
	}

	/** Prompt and the air plug's power on/off sounds (device list). */
	public void initAirPlugSoundPool(Context context) {
		initPool(context, new int[]{SOUND_PROMPT, SOUND_POWER_OFF, SOUND_POWER_ON},
				new int[]{R.raw.sound_prompt, R.raw.sound_airplug_off, R.raw.sound_airplug_on});
	}

	/** Prompt and the plug's power on/off sounds. */
	public void initEplugSoundPool(Context context) {
		initPool(context, new int[]{SOUND_PROMPT, SOUND_POWER_OFF, SOUND_POWER_ON},
				new int[]{R.raw.sound_prompt, R.raw.sound_eplug_off, R.raw.sound_eplug_on});
	}

	@SuppressWarnings("deprecation")
	private void initPool(Context context, int[] ids, int[] rawIds) {
		release();
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		soundPool = new SoundPool(ids.length, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < ids.length; i++) {
			samples.put(ids[i], soundPool.load(app, rawIds[i], 1));
		}
		vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void setSoundAndViabrate(boolean sound, boolean vibrate) {
		soundEnable = sound;
		vibrateEnable = vibrate;
	}

	/**
	 * Plays sound id (if sound is on and the pool has it) and vibrates (if vibration is on).
	 */
	public void playSound(int id) {
		if (soundEnable && soundPool != null) {
			int sample = samples.get(id, 0);
			if (sample != 0) {
				soundPool.play(sample, 1f, 1f, 1, 0, 1f);
			}
		}
		if (vibrateEnable && vibrator != null && vibrator.hasVibrator()) {
			try {
				vibrator.vibrate(VIBRATE_MS);
			} catch (SecurityException e) {
				// no VIBRATE permission: stay silent
			}
		}
	}

	/**
	 * Frees the pool's sounds.
	 */
	public void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		samples.clear();
	}
}
