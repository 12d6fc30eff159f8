/*
 * Plays the game's short effects through one SoundPool and its background music through one
 * MediaPlayer at a time, with volumes and on/off switches read from the "pref" preferences when
 * the object is built. Effects are addressed by a zero-based index that is shifted by one to reach
 * their pool key, and the stream each play returns is kept per index so it can later be stopped or
 * given a new volume. Music tracks are chosen by index into music_res and loop until they are
 * replaced, paused or stopped.
 */
package com.ValsaLix;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager
{ 
	/**
	 * Number of effects loaded in the constructor; it sizes streamID and bounds the loops in
	 * stopAllSound and setSoundVolume, so it must match the count of map entries.
	 */
	int soundTotal = 17;
        
	/**
	 * Raw resource names resolved by name in playMusic, so each entry must match a file under
	 * res/raw exactly; the which argument indexes this array.
	 */
	static String music_res[] = {"zs_music_01_intro","zs_music_02_fin",
		"zs_music_03_world_01",
		"zs_music_04_world_02",
		"zs_music_05_world_03",
		"zs_music_06_world_04",
		"zs_music_07_world_05",
		"zs_music_08_world_06",
		"zs_music_09_world_07",
		"zs_music_10_world_08",
		"zs_music_11_world_09",
		"zs_music_12_world_10"};
        
	Context mContext;
	/**
	 * Current music player, or null when none has been created or after stopMusic; at most one
	 * exists at a time.
	 */
	MediaPlayer mp;
	SoundPool mSoundPool;
	HashMap<Integer, Integer> mSoundPoolMap;
	/**
	 * Last stream ID returned by play for each effect index, read by stopSound and setSoundVolume;
	 * entries stay 0 until that effect is first played.
	 */
	int[] streamID = new int[soundTotal];
	SharedPreferences preference;
        
	float soundVolume;
	float musicVolume;
	boolean musicSwitch;
	boolean soundSwitch;
	
    public SoundManager(Context theContext)//"contructeur"
    {
    	mContext = theContext;
        // Up to four streams can sound at once; keys 1 to 17 below map to the sound IDs that load
        // returns.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0); // prépare la lecture des sons
        mSoundPoolMap = new HashMap<Integer, Integer>(); // assoucie la map pour le son
        mSoundPoolMap.put(1, mSoundPool.load(mContext, R.raw.zs_sound_01_button_select, 1));// 0 - button_select
        mSoundPoolMap.put(2, mSoundPool.load(mContext, R.raw.zs_sound_02_button_exit, 1));// 1 - button_exit
        mSoundPoolMap.put(3, mSoundPool.load(mContext, R.raw.zs_sound_03_custom_select, 1));// 2 - custom_select
        mSoundPoolMap.put(4, mSoundPool.load(mContext, R.raw.zs_sound_04_pause, 1));// 3 - pause
        mSoundPoolMap.put(5, mSoundPool.load(mContext, R.raw.zs_sound_05_rebond_collision_jump, 1));// 4 - rebond_collision_jump
        mSoundPoolMap.put(6, mSoundPool.load(mContext, R.raw.zs_sound_06_bille_noire, 1));// 5 - bille_noire
        mSoundPoolMap.put(7, mSoundPool.load(mContext, R.raw.zs_sound_07_boxe, 1));// 6 - boxe
        mSoundPoolMap.put(8, mSoundPool.load(mContext, R.raw.zs_sound_08_eject, 1));// 7 - eject
        mSoundPoolMap.put(9, mSoundPool.load(mContext, R.raw.zs_sound_09_canon, 1));// 8 - canon
        mSoundPoolMap.put(10, mSoundPool.load(mContext, R.raw.zs_sound_10_aimant, 1));// 9 - aimant
        mSoundPoolMap.put(11, mSoundPool.load(mContext, R.raw.zs_sound_11_teleport, 1));// 10 - teleport
        mSoundPoolMap.put(12, mSoundPool.load(mContext, R.raw.zs_sound_12_bonus, 1));// 11 - bonus
        mSoundPoolMap.put(13, mSoundPool.load(mContext, R.raw.zs_sound_13_superball, 1));// 12
        mSoundPoolMap.put(14, mSoundPool.load(mContext, R.raw.zs_sound_14_nova, 1));// 13
        mSoundPoolMap.put(15, mSoundPool.load(mContext, R.raw.zs_sound_15_wing, 1));// 14
        mSoundPoolMap.put(16, mSoundPool.load(mContext, R.raw.zs_sound_16_next_level, 1));// 15
        mSoundPoolMap.put(17, mSoundPool.load(mContext, R.raw.zs_sound_17_time_end, 1));// 16
        
        preference = theContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Missing preferences fall back to full volume with both music and sound switched on.
        soundVolume = preference.getFloat("soundVolume", 1.0f);
        musicVolume = preference.getFloat("musicVolume", 1.0f);
        
        musicSwitch = preference.getBoolean("musicSwitch", true);
        soundSwitch = preference.getBoolean("soundSwitch", true);
    }
        
    public void playSound(int sound) // play le son
    {
		if(soundSwitch)
		{
			// Index 0 maps to key 1, so sound 4 plays the entry loaded from zs_sound_05; loop 0
			// plays it once at normal rate. With the switch off nothing plays and the old stream
			// ID is kept.
			streamID[sound] = mSoundPool.play(mSoundPoolMap.get(sound + 1), soundVolume, soundVolume, 1, 0, 1f);
		}
    }
    
    public void playLoopSound(int sound)
    {
		if(soundSwitch)
		{
			// Loop count -1 repeats the effect until stopLoopSound or stopAllSound stops this
			// stream.
			streamID[sound] = mSoundPool.play(mSoundPoolMap.get(sound + 1), soundVolume, soundVolume, 1, -1, 1f);
		}
    }
    
    public void stopSound(int sound)
    {
    	// Only the latest stream of this index is stopped; an earlier overlapping play of the same
    	// effect keeps running.
    	mSoundPool.stop(streamID[sound]);
    }
    
    public void stopLoopSound(int sound)
    {
    	stopSound(sound);
    }
    
    public void playMusic(int which) // jouer la musique
	{
		// Remove previous music
		if(mp != null)
		{
			// The old player is released before any new one is made, so even with music switched
			// off the previous track ends.
			mp.stop(); // arret la donne
			mp.release(); // libere la donne
			mp = null; // assigne la valeur nulle à mp
		}
		// Create new music
               
                if(musicSwitch)
		{
			// getIdentifier returns 0 for an unknown name and MediaPlayer.create returns null on
			// failure, which the check below turns into silence.
			mp = MediaPlayer.create(mContext, mContext.getResources().getIdentifier(music_res[which], "raw", "com.ValsaLix"));//creation du media player a jouer selon which
			if(mp != null)
			{
				mp.setLooping(true);
				mp.setVolume(musicVolume, musicVolume);
				mp.start();
			}
		}
	}

	public void stopMusic()// arret de la musique
	{
		if(mp != null)
		{
			mp.stop();
			mp.release();
			mp = null;
		}
	}
        
	public void pauseOnMusic()
	{
		if(mp != null)
		{
			mp.pause();
		}
	}
	
	public void pauseOffMusic()
	{
		// Resuming is refused while music is switched off, so a pause made by
		// setMusicSwitch(false) is not undone here.
		if(mp != null && musicSwitch)
		{
			mp.start();
		}
	}
	
	public void stopAllSound()
	{
		for(int i = 0; i < soundTotal; i++)
		{
			stopSound(i);
		}
	}
        
        public void setSoundVolume(float volume) // volume des sons
	{
        	soundVolume = volume;
        	for(int i = 0; i < soundTotal; i++)
        	{
                // Applies the new level to the last stream of every effect, in addition to all
                // later plays.
                mSoundPool.setVolume(streamID[i], soundVolume, soundVolume);
        	}
	}
        
        public void setMusicVolume(float volume)
        {
        	musicVolume = volume;
        	if(mp != null) mp.setVolume(musicVolume, musicVolume);
        }
        
        public void setSoundSwitch(boolean swicth)
        {
        	soundSwitch = swicth;
        }
        
        public void setMusicSwitch(boolean swicth)
        {
        	musicSwitch = swicth;
        	// With no player nothing starts here; switching music on takes effect at the next
        	// playMusic.
        	if(mp != null)
        	{
	        	if(musicSwitch)
				{
					mp.start();
				}
				else mp.pause();
        	}
        }
}
