// Turns the data chunk of a WAV file into samples of its track.
package app.core;

public interface SampleWriter {
    /** Reads at most bytesLeft more bytes of sample data; true when they are all read or the input ended. */
    boolean readSamples(StreamInput input, long bytesLeft);

    /** Publishes the seek map, format and duration for sample data from dataStart to dataEnd. */
    void queueBuffer(int dataStart, long dataEnd);

    /** Restarts the samples' times from timeUs. */
    void seekTo(long timeUs);
}
