// Told about each video frame just before it is released to the surface: its presentation time, release time and format.
package app.core;

import android.media.MediaFormat;

public interface FormatListener {
    void onFrameAboutToRender(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat);
}
