/*
 * Adapts a SeekableByteOrderedInputStream to Android's MediaDataSource so reads can ask for any
 * offset. position tracks the current stream offset, and a seek happens only when a read asks for
 * a different one. A failed read sets position to -1, which forces a reseek on the next request.
 * getSize reports -1, the MediaDataSource value for an unknown size.
 */
package app.core;

import android.media.MediaDataSource;

import java.io.IOException;
import java.io.InputStream;

public final class StreamMediaDataSource extends MediaDataSource {
    public long position;
    public final SeekableByteOrderedInputStream inputStream;

    public StreamMediaDataSource(SeekableByteOrderedInputStream seekableByteOrderedInputStream) {
        this.inputStream = seekableByteOrderedInputStream;
    }

    public final void close() {
    }

    public final long getSize() {
        return -1;
    }

    public final int readAt(long j, byte[] bArr, int i, int i2) {
        SeekableByteOrderedInputStream seekableByteOrderedInputStream = this.inputStream;
        InputStream inputStream = seekableByteOrderedInputStream.stream;
        if (i2 == 0) {
            return 0;
        }
        try {
            if (j < 0) {
                return -1;
            }
            long j2 = this.position;
            // A seek happens only after an earlier failure or when the target lies below position
            // plus available(); other offsets return -1. Example: at position 100 with 50 bytes
            // available, offsets below 150 are served.
            if (j2 != j) {
                if (j2 < 0 || j < j2 + inputStream.available()) {
                    seekableByteOrderedInputStream.seekTo(j);
                    this.position = j;
                } else {
                    return -1;
                }
            }
            // The length is capped at available(), so a single call never asks for more than the
            // stream reports it holds.
            int read = seekableByteOrderedInputStream.read(bArr, i, i2 > inputStream.available() ? inputStream.available() : i2);
            if (read >= 0) {
                this.position += read;
                return read;
            }
        } catch (IOException e) {
        }
        // Marks the position as unknown, so the next call at any non-negative offset seeks again.
        this.position = -1;
        return -1;
    }
}
