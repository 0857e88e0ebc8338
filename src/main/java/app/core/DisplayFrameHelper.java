/*
 * Tracks frame timing for display 0 on behalf of DisplayFrameListener. It records the last
 * Choreographer frame time and the display's refresh period in nanoseconds. Frame times are
 * sampled every 500 ms rather than on every frame, and the period is recomputed whenever display 0
 * changes.
 */
package app.core;

import android.hardware.display.DisplayManager;
import android.view.Choreographer;
import android.view.Display;

public final class DisplayFrameHelper extends DisplayFrameListener implements Choreographer.FrameCallback {

    public DisplayFrameHelper(Choreographer choreographer, DisplayManager displayManager) {
        super(choreographer, displayManager);
    }

    @Override // app.core.DisplayFrameListener
    public final void startListening() {
        this.displayManager.registerDisplayListener(this, Util.createHandler(null));
        // Removing before posting keeps at most one frame callback queued, even if startListening
        // runs twice.
        this.choreographer.removeFrameCallback(this);
        this.choreographer.postFrameCallback(this);
        Display display = this.displayManager.getDisplay(0);
        long refreshPeriod;
        if (display != null) {
            // The period is 1e9 divided by the refresh rate, truncated; for example, 60 Hz gives
            // 16666666. Without a display, the same sentinel that stopListening writes is stored.
            refreshPeriod = (long) (1.0E9 / display.getRefreshRate());
        } else {
            CloseableUtils.logWarning("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            refreshPeriod = -9223372036854775807L;
        }
        this.lastRefreshTime = refreshPeriod;
    }

    @Override // app.core.DisplayFrameListener
    public final void stopListening() {
        this.displayManager.unregisterDisplayListener(this);
        this.choreographer.removeFrameCallback(this);
        // Both timings go back to the sentinel, so nothing from the previous session is kept.
        this.lastFrameTime = -9223372036854775807L;
        this.lastRefreshTime = -9223372036854775807L;
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long frameTimeNanos) {
        this.lastFrameTime = frameTimeNanos;
        this.choreographer.removeFrameCallback(this);
        // Reposting with a 500 ms delay samples the frame time twice a second instead of on every
        // frame.
        this.choreographer.postFrameCallbackDelayed(this, 500L);
    }

    @Override // android.hardware.display.DisplayManager.DisplayListener
    public final void onDisplayChanged(int displayId) {
        // Only display 0 matters; changes to other displays are ignored.
        if (displayId == 0) {
            this.choreographer.removeFrameCallback(this);
            this.choreographer.postFrameCallback(this);
            Display display = this.displayManager.getDisplay(0);
            long refreshPeriod;
            if (display != null) {
                refreshPeriod = (long) (1.0E9 / display.getRefreshRate());
            } else {
                CloseableUtils.logWarning("VideoFrameReleaseHelper", "Unable to query display refresh rate");
                refreshPeriod = -9223372036854775807L;
            }
            this.lastRefreshTime = refreshPeriod;
        }
    }
}
