/*
 * Byte-order data input that can seek. The stream is marked at its start with an unlimited read
 * limit, so a backward seek resets to the start and skips forward. Streams without mark support
 * are rejected in the constructor.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableByteOrderedInputStream extends EndianDataInput {

    public SeekableByteOrderedInputStream(InputStream in) {
        super(in);
        if (!in.markSupported()) {
            ExtractorFactory.throwIllegalArgument("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
            throw null;
        }
        stream.mark(Integer.MAX_VALUE);
    }

    public SeekableByteOrderedInputStream(byte[] buf) {
        super(buf);
        stream.mark(Integer.MAX_VALUE);
    }

    /**
     * Moving back from position 100 to 40 resets to 0 and skips 40; moving forward from 100 to 150
     * skips only 50.
     */
    public final void seekTo(long pos) throws IOException {
        if (this.position > pos) {
            this.position = 0;
            stream.reset();
        } else {
            pos -= this.position;
        }
        skipFully((int) pos);
    }
}
