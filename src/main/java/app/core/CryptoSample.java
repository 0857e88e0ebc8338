/*
 * Holds one media sample's flags, offset, size and time in microseconds, together with its own
 * MediaCodec.CryptoInfo.
 */
package app.core;

import android.media.MediaCodec;

public final class CryptoSample {
    public int flags;
    public int offset;
    public int size;
    public long timeUs;
    public final MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
}
