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
        // 0 is a focus move (AppStyle.tapFeedback), 1 an OK (playNavigate), 2 a BACK (playClick):
        // the three sounds in the order initPool loads them.
        int sampleId = this.soundId == 0 ? SoundManager.navigateSoundId
                : this.soundId == 1 ? SoundManager.clickSoundId : SoundManager.backSoundId;
        if (sampleId != 0) {
            pool.play(sampleId, 0.6f, 0.6f, 1, 0, 1.0f);
        }
    }
}
