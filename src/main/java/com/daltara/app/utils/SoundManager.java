/*
 * Plays short sound resources through one lazily created SoundPool that the whole app shares. A
 * request for a sound that is still loading is stored as pending and replayed by the load-complete
 * listener. Sounds that were not preloaded are loaded on their first request.
 */
package com.daltara.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import com.ourcartapp.R;

public class SoundManager {

    private static SoundManager instance;
    private final Context context;
    private final SoundPool soundPool;
    private final AudioManager audioManager;
    /**
     * Keyed by raw resource id, each entry pairs that id with its SoundPool sound id and its load
     * state.
     */
    private final SparseArray<SoundEntry> sounds;

    private class SoundEntry {
        final int resourceId;
        final int soundId;
        boolean loaded = false;
        boolean playPending = false;
        private SoundEntry(int resourceId, int soundId) {
            this.resourceId = resourceId;
            this.soundId = soundId;
        }
    }

    private SoundManager(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        this.sounds = new SparseArray<>();
        // At most four sounds play at once on the music stream.
        this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                for (int i = 0; i < sounds.size(); i++) {
                    SoundEntry entry = sounds.valueAt(i);
                    if (entry.soundId == soundId) {
                        // A status of 0 means the sound loaded. On failure, loaded stays false, so
                        // the replay below only marks the entry pending again.
                        entry.loaded = status == 0;
                        if (entry.playPending)
                            playSound(entry.resourceId);
                    }
                }
            }
        });
        for (int id : new int[] { R.raw.coins, R.raw.experience_up, R.raw.win_back })
            this.sounds.put(id, new SoundEntry(id, this.soundPool.load(this.context, id, 1)));
    }

    public static SoundManager getInstance(Context context) {
        // The Context passed on the first call is the one kept, and contexts from later calls are
        // ignored.
        if (instance == null)
            instance = new SoundManager(context);
        return instance;
    }

    public void playSound(int id) {
        if (sounds.get(id) == null)
            sounds.put(id, new SoundEntry(id, soundPool.load(this.context, id, 1)));
        SoundEntry entry = sounds.get(id);
        if (!entry.loaded) {
            entry.playPending = true;
            return;
        }
        // Silent and vibrate modes skip playback but still clear the pending flag.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            float vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            soundPool.play(entry.soundId, vol, vol, 1, 0, 1.0F);
        }
        entry.playPending = false;
    }
}
