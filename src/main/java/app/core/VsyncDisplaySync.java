/*
 * Tracks the display's frame timing through Choreographer vsync callbacks. startListening() registers for
 * display changes and arms one vsync callback. onVsync() stores the frame time and the refresh
 * interval into the inherited lastFrameTime and lastRefreshTime, and stopListening() tears everything down
 * and resets both to the unset value. Each vsync also rearms a 500 ms DelayedFrameTask on
 * timeoutHandler, which runs only if no newer vsync cancels it first.
 */
package app.core;

import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.view.Choreographer;

public final class VsyncDisplaySync extends DisplayFrameListener implements Choreographer.VsyncCallback {
    public final Handler timeoutHandler;

    public VsyncDisplaySync(Choreographer choreographer, DisplayManager displayManager) {
        super(choreographer, displayManager);
        this.timeoutHandler = Util.createHandler(null);
    }

    @Override
    public final void startListening() {
        this.displayManager.registerDisplayListener(this, Util.createHandler(null));
        Choreographer choreographer = this.choreographer;
        // Removing before posting keeps at most one vsync callback pending, even when startListening() runs
        // twice.
        choreographer.removeVsyncCallback(this);
        choreographer.postVsyncCallback(this);
    }

    @Override
    public final void stopListening() {
        this.displayManager.unregisterDisplayListener(this);
        this.timeoutHandler.removeCallbacksAndMessages(null);
        this.choreographer.removeVsyncCallback(this);
        this.lastFrameTime = -9223372036854775807L;
        this.lastRefreshTime = -9223372036854775807L;
    }

    @Override
    public final void onDisplayChanged(int i) {
        // Only display 0, the default display, rearms the vsync callback and clears the pending
        // timeout.
        if (i == 0) {
            this.timeoutHandler.removeCallbacksAndMessages(null);
            Choreographer choreographer = this.choreographer;
            choreographer.removeVsyncCallback(this);
            choreographer.postVsyncCallback(this);
        }
    }

    public final void onVsync(Choreographer.FrameData frameData) {
        this.lastFrameTime = frameData.getFrameTimeNanos();
        Choreographer.FrameTimeline[] frameTimelines = frameData.getFrameTimelines();
        if (frameTimelines.length < 2) {
            this.lastRefreshTime = -9223372036854775807L;
        } else {
            // Refresh interval taken from the spacing of the first two timelines
            long expectedPresentationTimeNanos = frameTimelines[1].getExpectedPresentationTimeNanos() - frameTimelines[0].getExpectedPresentationTimeNanos();
            // When two timelines share a presentation time there is no interval, so the same unset
            // value that stopListening() writes is stored instead of zero. At 60 Hz the spacing is about
            // 16,666,667 ns.
            if (expectedPresentationTimeNanos == 0) {
                expectedPresentationTimeNanos = -9223372036854775807L;
            }
            this.lastRefreshTime = expectedPresentationTimeNanos;
        }
        // Clearing first leaves only the newest vsync's timeout pending. This method does not post
        // another vsync callback.
        this.timeoutHandler.removeCallbacksAndMessages(null);
        Handler handler = this.timeoutHandler;
        handler.postDelayed(new DelayedFrameTask(this, (byte) 1), 500L);
    }
}
