/*
 * Adapts Android's Spatializer state listener to a single Runnable that runs whenever availability
 * or enablement changes. The new boolean is ignored, so the task has to read the current state
 * itself.
 */
package app.core;

import android.media.Spatializer;

public final class SpatializerCallback implements Spatializer.OnSpatializerStateChangedListener {
    public final Runnable task;

    public SpatializerCallback(Runnable runnable) {
        this.task = runnable;
    }

    public final void onSpatializerAvailableChanged(Spatializer spatializer, boolean z) {
        this.task.run();
    }

    public final void onSpatializerEnabledChanged(Spatializer spatializer, boolean z) {
        this.task.run();
    }
}
