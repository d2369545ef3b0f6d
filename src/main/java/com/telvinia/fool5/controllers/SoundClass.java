/*
 * Loads three short effects into a SoundPool and plays menu and game music through two
 * MediaPlayers made on first start and looped; nothing plays while the sound setting is off.
 * Effects and music take their volume from the device's music stream at the moment they start or
 * are refreshed. The constructor sets the instance returned by getInstance, so it must run before
 * any caller uses that.
 */
package com.telvinia.fool5.controllers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.telvinia.fool5.R;

/**
 * Plays the effects and the music of the menu and of the game, while sound is on
 */
public class SoundClass {
    /**
     * Indices into mSounds, in the order the effects are loaded.
     */
    public static final int SOUND_CHECKBOX = 0;
    public static final int SOUND_MENU = 1;
    public static final int SOUND_DENIED = 2;

    private static SoundClass sInstance;
    private Context mContext;
    private AudioManager mAudioManager;
    private SoundPool mSoundPool;
    private int[] mSounds;
    private MediaPlayer mMenuMusic;
    private MediaPlayer mGameMusic;

    public SoundClass(Context context) {
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // At most three effects play at once.
        mSoundPool = new SoundPool.Builder().setMaxStreams(3).build();
        mSounds = new int[]{mSoundPool.load(mContext, R.raw.click, 1),
                mSoundPool.load(mContext, R.raw.menu, 1),
                mSoundPool.load(mContext, R.raw.denied, 1)};
        sInstance = this;
    }

    public static SoundClass getInstance() {
        return sInstance;
    }

    public void playSound(int sound) {
        if (SettingsClass.isSound()) {
            float volume = getVolume();
            // sound must be one of the SOUND_ constants; priority 1, no loop, normal rate.
            mSoundPool.play(mSounds[sound], volume, volume, 1, 0, 1f);
        }
    }

    public void startMenuMusic() {
        mMenuMusic = startMusic(mMenuMusic, R.raw.music_menu);
    }

    public void stopMenuMusic() {
        stopMusic(mMenuMusic);
    }

    public void refreshMenuMusicVolume() {
        refreshVolume(mMenuMusic);
    }

    public void startGameMusic() {
        mGameMusic = startMusic(mGameMusic, R.raw.music_game);
    }

    public void stopGameMusic() {
        stopMusic(mGameMusic);
    }

    public void refreshGameMusicVolume() {
        refreshVolume(mGameMusic);
    }

    public void setSound(boolean sound) {
        SettingsClass.setSound(sound);
        // Switching off pauses both tunes; switching on starts nothing, so music waits for the
        // next start call.
        if (!sound) {
            stopMenuMusic();
            stopGameMusic();
        }
    }

    private float getVolume() {
        // Current over maximum music volume: 7 of 15 gives about 0.47. The cast keeps the division
        // from being integer, which would give 0 below full volume.
        return (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private MediaPlayer startMusic(MediaPlayer player, int resId) {
        if (SettingsClass.isSound()) {
            // Made once and kept, so later starts resume the paused player. While sound is off
            // nothing is made and the passed player, possibly null, is returned.
            if (player == null) {
                player = MediaPlayer.create(mContext, resId);
                player.setLooping(true);
            }
            refreshVolume(player);
            player.start();
        }
        return player;
    }

    private void stopMusic(MediaPlayer player) {
        if (player != null && player.isPlaying()) {
            // Paused, not stopped or released, so start can resume it.
            player.pause();
        }
    }

    private void refreshVolume(MediaPlayer player) {
        if (player != null) {
            float volume = getVolume();
            player.setVolume(volume, volume);
        }
    }
}
