/*
 * Counts successful SoundPool loads: status 0 means the sample loaded, and each such load
 * increments SoundManager.requestCounter, while failed loads are ignored.
 */
package app.core;

import android.media.SoundPool;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status == 0) {
            SoundManager.requestCounter.incrementAndGet();
        }
    }
}
