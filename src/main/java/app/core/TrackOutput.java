// Receives one track's output from an extractor: its format, its sample bytes and each sample's time, flags and size.
package app.core;

public interface TrackOutput {
    void format(Format format);

    /** Reads up to length bytes of sample data from input; -1 at the end of input when allowed. */
    int sampleData(StreamReader input, int length, boolean allowEndOfInput);

    /** Takes length bytes of sample data from data's position; part tells which part of the sample they are. */
    void sampleData(BufferReader data, int length, int part);

    /** Ends a sample: its time, flags, size, and offset back from the end of the data written so far. */
    void sampleMetadata(long timeUs, int flags, int size, int offset, ByteSegment cryptoData);

    default void setFormat(Format format) {
        format(format);
    }

    default int readFromInput(StreamReader input, int length, boolean allowEndOfInput) {
        return sampleData(input, length, allowEndOfInput);
    }

    default int readFromInputAsync(StreamReader input, int length, boolean allowEndOfInput) {
        return sampleData(input, length, allowEndOfInput);
    }

    default int appendData(StreamInput input, int length, boolean allowEndOfInput) {
        return sampleData(input, length, allowEndOfInput);
    }

    default void sampleData(int length, BufferReader data) {
        sampleData(data, length, 0);
    }

    default void sendSampleData(int length, BufferReader data) {
        sampleData(data, length, 0);
    }

    default void appendSampleData(BufferReader data, int length, int part) {
        sampleData(data, length, part);
    }

    default void commitSample(long timeUs, int flags, int size, int offset, ByteSegment cryptoData) {
        sampleMetadata(timeUs, flags, size, offset, cryptoData);
    }

    /** The track's duration when known; outputs that don't use it ignore it. */
    default void setDurationUs(long durationUs) {
    }

    default void setDuration(long durationUs) {
        setDurationUs(durationUs);
    }
}
