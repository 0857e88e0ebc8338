/*
 * Acts as both the extractor's output and its single track's output, so every track a test
 * extractor opens writes into the same fields. The static helpers load a media resource, wrap a
 * byte array as extractor input at a given offset, and drive an extractor until it reports -1.
 * readWithSeeks also follows the seeks the extractor asks for.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// Test output of the extractor tests: records the track's format, the seek map, and each sample's time and size.
final class RecordingOutput implements VideoSource, TrackOutput {
    Format format;
    PlaybackSource seekMap;
    long durationUs;
    int mediaType;
    /**
     * Total sample bytes consumed from either kind of input; clear() resets it along with the
     * lists.
     */
    int bytes;
    final List<Long> times = new ArrayList<>();
    final List<Integer> sizes = new ArrayList<>();

    @Override public void attach(PlaybackSource source) { seekMap = source; }
    @Override public void release() { }
    /**
     * Returns itself whatever the token, keeping only the last requested type.
     */
    @Override public TrackOutput openStream(int token, int type) { mediaType = type; return this; }
    @Override public void format(Format f) { format = f; }
    @Override public void setDurationUs(long d) { durationUs = d; }
    @Override public int sampleData(StreamReader input, int length, boolean allowEnd) {
        int read = ((StreamInput) input).read(new byte[length], 0, length);
        // A read of -1 at the end of input adds nothing to the count, while the raw result still
        // goes back to the caller.
        bytes += Math.max(0, read);
        return read;
    }
    /**
     * Skips the bytes instead of keeping them, since only their count is recorded.
     */
    @Override public void sampleData(BufferReader data, int length, int part) { data.skipBytes(length); bytes += length; }
    @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, ByteSegment crypto) {
        times.add(timeUs);
        sizes.add(size);
    }

    void clear() {
        times.clear();
        sizes.clear();
        bytes = 0;
    }

    static byte[] file(String name) throws Exception {
        // Resources are looked up under /media on the test classpath; for a missing one, in is
        // null and readAllBytes throws.
        try (InputStream in = RecordingOutput.class.getResourceAsStream("/media/" + name)) {
            return in.readAllBytes();
        }
    }

    /** Input over data from the byte at position on, as after a seek to it. */
    static BufferedStreamInput input(byte[] data, int position) {
        ByteArrayInputStream in = new ByteArrayInputStream(data, position, data.length - position);
        // The input reports position as its start and data.length as its length, so the offsets
        // the extractor sees are absolute positions in data.
        return new BufferedStreamInput((buffer, offset, length) -> in.read(buffer, offset, length), position, data.length);
    }

    static void readAll(StreamExtractor extractor, BufferedStreamInput input) throws Exception {
        while (extractor.read(input, new Timestamp()) != -1) {
        }
    }

    /** Reads data to the end from start, going wherever the extractor asks (a read result of 1). */
    static void readWithSeeks(StreamExtractor extractor, byte[] data, int start) throws Exception {
        BufferedStreamInput input = input(data, start);
        Timestamp position = new Timestamp();
        int result;
        while ((result = extractor.read(input, position)) != -1) {
            if (result == 1) {
                // The extractor left the target offset in position; reading restarts there on a
                // fresh input.
                input = input(data, (int) position.value);
            }
        }
    }

    static byte[] noise() {
        byte[] noise = new byte[9000];
        for (int i = 0; i < noise.length; i++) {
            // 9000 bytes of a repeating pattern, i * 7 cut to a byte, with no media structure.
            noise[i] = (byte) (i * 7);
        }
        return noise;
    }
}
