/*
 * A FormatListener whose onFrameAboutToRender ignores every argument and does nothing.
 */
package app.core;

import android.media.MediaFormat;

import app.core.Format;

public final class EmptyFormatListener implements FormatListener {
    @Override
    public final void onFrameAboutToRender(long timeUs, long byteOffset, Format format, MediaFormat mediaFormat) {
    }
}
