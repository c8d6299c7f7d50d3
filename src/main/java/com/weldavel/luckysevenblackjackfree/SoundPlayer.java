/*
 * Plays short sound effects through one SoundPool on the music stream. init must run first to
 * create the pool, the index map and the audio manager. load maps a caller-chosen index to the
 * pool's sample id, and play looks that index up.
 */
package com.weldavel.luckysevenblackjackfree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
	
	private AudioManager audioManager;
	private SoundPool soundPool;
	private Context context;
	private HashMap<Integer, Integer> soundIds;
	
	public void play(int index) {
        // Volume is the current music volume over its maximum, so 6 of 15 plays at 0.4 on both
        // channels. The sound uses priority 1, no loop and normal rate.
        float vol = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / 
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);		
		// An index that was never loaded gives null from the map, and unboxing it throws
		// NullPointerException.
		soundPool.play(soundIds.get(index), vol, vol, 1, 0, 1.0f);
	}
	
	public void load(int index, int resourceId) {
		soundIds.put(index, soundPool.load(context, resourceId, 1));
	}
	
	public void init(Context appContext) {
		context = appContext;
        // At most four sounds play at the same time.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap<Integer, Integer>();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
}
