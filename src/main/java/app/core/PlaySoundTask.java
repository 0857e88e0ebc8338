/*
 * One queued interface sound on SoundManager's worker thread: creates the pool on first use and
 * plays the sound of the request, unless a newer request has been queued meanwhile.
 */
package app.core;

import android.content.Context;
import android.media.SoundPool;

public final class PlaySoundTask implements Runnable {
    public final long requestId;
    public final Context context;
    public final int soundId;

    public PlaySoundTask(long requestId, Context context, int soundId) {
        this.requestId = requestId;
        this.context = context;
        this.soundId = soundId;
    }

    @Override
    public final void run() {
        // A newer request supersedes this one, so a burst of key presses plays only the last sound.
        if (SoundManager.streamCounter.get() != this.requestId) {
            return;
        }
        SoundManager.INSTANCE.initPool(this.context);
        SoundPool pool = SoundManager.pool;
        if (pool == null) {
            return;
        }
        // 1 is navigation, 2 a click; any other value is the back sound.
        int sampleId = this.soundId == 1 ? SoundManager.navigateSoundId
                : this.soundId == 2 ? SoundManager.clickSoundId : SoundManager.backSoundId;
        if (sampleId != 0) {
            pool.play(sampleId, 0.6f, 0.6f, 1, 0, 1.0f);
        }
    }
}
