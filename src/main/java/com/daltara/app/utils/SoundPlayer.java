/*
 * Plays one sound resource through a MediaPlayer, and plays it only when the ringer is in normal
 * mode, so silent and vibrate modes mute it. release stops and frees the player, after which the
 * object must not be played again.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundPlayer {
    private MediaPlayer mediaPlayer;
    private final Context context;
    private final boolean looping;

    public SoundPlayer(Context context, int resource, boolean looping) {
        mediaPlayer = MediaPlayer.create(context, resource);
        this.looping = looping;
        this.context = context;
    }

    private boolean isRingerNormal() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void play() {
        if (isRingerNormal()) {
            mediaPlayer.start();
            // Looping is applied on every play, so a looping player repeats until release stops
            // it.
            mediaPlayer.setLooping(looping);
        }
    }

    public void release() {
        // Repeated release calls return early once the player has been cleared.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.setLooping(false);
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
