/*
 * Plays short sound effects through one SoundPool kept in static fields. init creates the pool and
 * the id map, loadSounds then maps the numbers 1 to 12 to raw resources, and play looks a number
 * up and plays it. Until init runs, loadSounds and play return without doing anything.
 */
package app.grid;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dorreza.wordsearchonline.R;

import java.util.HashMap;

public class SoundManager  {

	private static SoundManager instance;
	/**
	 * Set true by the constructor and by init; nothing in this class sets it false.
	 */
	private static boolean enabled;
	
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundIds;
	private static Context context;
	private static AudioManager audioManager;

	private SoundManager(){
		enabled = true;
	}

	public synchronized static SoundManager getInstance() {
	    if (instance == null) {
	    	instance = new SoundManager();
	    }
	    return instance;
	}

	public static void init(Context c){
		context = c;
		enabled = true;
		// Up to 31 sounds can play at once on the music stream.
		soundPool = new SoundPool(31, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap<Integer, Integer>();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public static void loadSounds(){
		if (soundPool == null || soundIds == null) return;
		// Each entry maps the caller's number to the id returned by load; loading is asynchronous,
		// so a play issued right after may be silent.
		soundIds.put(1, soundPool.load(context, R.raw.tick, 1)); 
		soundIds.put(2, soundPool.load(context, R.raw.applause, 1)); 
		soundIds.put(3, soundPool.load(context, R.raw.coins, 1)); 
		soundIds.put(4, soundPool.load(context, R.raw.bub01, 1)); 
		soundIds.put(5, soundPool.load(context, R.raw.bub02, 1)); 
		soundIds.put(6, soundPool.load(context, R.raw.bub03, 1)); 
		soundIds.put(7, soundPool.load(context, R.raw.bub04, 1)); 
		soundIds.put(8, soundPool.load(context, R.raw.bub05, 1)); 
		soundIds.put(9, soundPool.load(context, R.raw.bub06, 1)); 
		soundIds.put(10, soundPool.load(context, R.raw.bub07, 1)); 
		soundIds.put(11, soundPool.load(context, R.raw.bub08, 1)); 
		soundIds.put(12, soundPool.load(context, R.raw.tip, 1)); 
	}
	
	public static void play(int soundId, float rate){
		if (soundPool == null || soundIds == null || enabled == false) return;
		// Volume follows the music stream's current level as a fraction, e.g. level 7 of 15 gives
		// about 0.47 on both channels.
		float streamVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// rate is the playback rate. An unmapped id makes get return null, which fails on
		// unboxing.
		soundPool.play(soundIds.get(soundId), streamVolume, streamVolume, 1, 0, rate);
	}
	

	/**
	 * True once getInstance has created the instance, whether or not init has run.
	 */
	public static boolean isInitialized(){
		return (instance == null) ? false : true;
	}

}
