/*
 * Sends each frame-render callback to two listeners, so both receive the same timestamps, Format
 * and MediaFormat.
 */
package app.core;

import android.media.MediaFormat;

public final class DualOutputListener implements FormatListener {
    public final PlayerInstance firstListener;
    public final FormatListener secondListener;

    public DualOutputListener(PlayerInstance playerInstance, FormatListener formatListener) {
        this.firstListener = playerInstance;
        this.secondListener = formatListener;
    }

    @Override
    public final void onFrameAboutToRender(long j, long j2, Format format, MediaFormat mediaFormat) {
        // The second listener always runs before the PlayerInstance. This order matters whenever
        // one of them relies on state the other changes.
        this.secondListener.onFrameAboutToRender(j, j2, format, mediaFormat);
        this.firstListener.onFrameAboutToRender(j, j2, format, mediaFormat);
    }
}
