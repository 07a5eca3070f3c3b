/*
 * Plays three short sound effects chosen by a type code: 0 for snapshot, 1 for record open and 2
 * for record close. The sounds are loaded into a SoundPool in the constructor, and the pool plays
 * at most four streams at once on the system stream.
 */
package cn.renrimex.fisheye.logging;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import cn.renrimex.fisheye.lsx.R;

public class SoundPlayer {
    private static final String TAG = SoundPlayer.class.getSimpleName();

    private SoundPool soundPool;

    private SparseIntArray soundIds;
    private Context context;

    public SoundPlayer(Context context) {
        this.context = context;
        soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
        soundIds = new SparseIntArray(3);

        soundIds.put(0, soundPool.load(context, R.raw.snapshot_voice, 0));
        soundIds.put(1, soundPool.load(context, R.raw.record_open, 0));
        soundIds.put(2, soundPool.load(context, R.raw.record_close, 0));
    }

    public void play (int type) {
        // SparseIntArray returns 0 for an unknown type and SoundPool sample ids are positive, so
        // any code other than 0 to 2 does nothing. Loading is asynchronous, so a play right after
        // construction may be silent.
        if (soundPool == null || soundIds.get(type) == 0) {
            return;
        }

        soundPool.play(soundIds.get(type), 1f, 1f, 0, 0, 1f);
    }

    /** Frees the loaded sounds; play does nothing after it. */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
