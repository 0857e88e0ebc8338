/*
 * Takes track data and discards it: input is read into a fixed scratch buffer or skipped, and
 * format and sample metadata are ignored.
 */
package app.core;

import java.io.EOFException;

public final class TrackDataSink implements TrackOutput {
    /**
     * Scratch space only: its contents are overwritten on each read and never used.
     */
    public final byte[] buffer = new byte[4096];

    @Override // app.core.TrackOutput
    public final void format(Format format) {
    }

    @Override // app.core.TrackOutput
    public final int sampleData(StreamReader streamReader, int i, boolean z) {
        try {
            byte[] bArr = this.buffer;
            // Reads at most 4096 bytes per call, so a request for 10000 bytes consumes only up to
            // 4096, and the caller must call again for the rest.
            int read = streamReader.read(bArr, 0, Math.min(bArr.length, i));
            if (read == -1) {
                // The z flag decides whether end of input is allowed: if it is, the method returns
                // -1; if not, it throws EOFException.
                if (!z) {
                    throw new EOFException();
                }
                return -1;
            }
            return read;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override // app.core.TrackOutput
    public final void sampleData(BufferReader bufferReader, int i, int i2) {
        // Skips the given number of bytes instead of copying them.
        bufferReader.skipBytes(i);
    }

    @Override // app.core.TrackOutput
    public final void sampleMetadata(long j, int i, int i2, int i3, ByteSegment byteSegment) {
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
