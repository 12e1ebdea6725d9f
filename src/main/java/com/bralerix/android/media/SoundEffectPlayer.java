/*
 * Maps each raw resource id to the sound id that SoundPool.load returns, so play can find a sound
 * by its resource. loadSound must come before play for that resource.
 */
package com.bralerix.android.media;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sound effects from raw resources, played through a SoundPool by resource id.
 */
public class SoundEffectPlayer {

	private Context mContext;
	private SoundPool mSoundPool;
	private SparseIntArray mSounds = new SparseIntArray();

	@SuppressWarnings("deprecation")
	public SoundEffectPlayer(Context context, int maxStreams, int streamType, int srcQuality) {
		mContext = context;
		mSoundPool = new SoundPool(maxStreams, streamType, srcQuality);
	}

	public void loadSound(int resId, int priority) {
		mSounds.put(resId, mSoundPool.load(mContext, resId, priority));
	}

	public void play(int resId) {
		// get returns 0 for a resource never loaded, and that case is skipped.
		int soundId = mSounds.get(resId);
		if (soundId != 0) {
			// Plays at full volume on both sides, priority 1, with no loop and at normal rate.
			mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}

	/**
	 * Emptying the map makes later play calls find 0 and do nothing.
	 */
	public void release() {
		mSoundPool.release();
		mSounds.clear();
	}
}
