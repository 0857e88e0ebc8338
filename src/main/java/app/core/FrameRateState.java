/*
 * Tells the output surface the frame rate of the video it shows (Surface.setFrameRate, API 30
 * and later), so the display can switch to a matching refresh rate: the rate is the video's frame
 * rate times the playback speed while playing, and 0 (no preference) otherwise or when unknown.
 * scalingMode is the change strategy: Integer.MIN_VALUE never sets a rate, 1 allows
 * non-seamless switches, any other value only seamless ones.
 */
package app.core;

import android.os.Build;
import android.view.Surface;

public final class FrameRateState {
    public final DisplayFrameListener displayListener;
    public boolean active;
    public Surface surface;
    public float frameRate = -1.0f;
    public float playbackSpeed = 1.0f;
    public int scalingMode;
    /** The rate last given to the surface. */
    public float surfaceRate;
    /** Frames released since the last reset of the release window. */
    public long frameCount;

    public FrameRateState(DisplayFrameListener displayListener) {
        this.displayListener = displayListener;
    }

    public final void setSurface(Surface surface) {
        if (this.surface == surface) {
            return;
        }
        clearSurfaceRate();
        this.surface = surface;
        updateSurfaceRate(true);
    }

    /** The frame rate changed. */
    public final void refresh(boolean force) {
        updateSurfaceRate(force);
    }

    public final void updateSurfaceRate(boolean force) {
        Surface surface = this.surface;
        if (Build.VERSION.SDK_INT < 30 || surface == null || this.scalingMode == Integer.MIN_VALUE) {
            return;
        }
        float rate = this.active && this.frameRate != -1.0f ? this.frameRate * this.playbackSpeed : 0.0f;
        if (!force && rate == this.surfaceRate) {
            return;
        }
        this.surfaceRate = rate;
        setSurfaceFrameRate(surface, rate);
    }

    public final void setSurfaceFrameRate(Surface surface, float rate) {
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                surface.setFrameRate(rate, rate == 0.0f ? Surface.FRAME_RATE_COMPATIBILITY_DEFAULT : Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE,
                        this.scalingMode == 1 ? Surface.CHANGE_FRAME_RATE_ALWAYS : Surface.CHANGE_FRAME_RATE_ONLY_IF_SEAMLESS);
            } else {
                surface.setFrameRate(rate, rate == 0.0f ? Surface.FRAME_RATE_COMPATIBILITY_DEFAULT : Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
            }
        } catch (IllegalStateException e) {
            CloseableUtils.logError("VideoFrameReleaseHelper", "Failed to call Surface.setFrameRate", e);
        }
    }

    public final void clearSurfaceRate() {
        Surface surface = this.surface;
        if (Build.VERSION.SDK_INT < 30 || surface == null || this.surfaceRate == 0.0f) {
            return;
        }
        this.surfaceRate = 0.0f;
        setSurfaceFrameRate(surface, 0.0f);
    }

    public final void resetWindow() {
        this.frameCount = 0;
    }

    /** Stops: the surface gets no rate preference any more. */
    public final void clear() {
        clearSurfaceRate();
        this.frameCount = 0;
    }
}
