/*
 * Contract for a stream that reports readiness, reads or skips data and rethrows errors; offset
 * defaults to 0.
 */
package app.core;

public interface SampleStream {
    default int getStreamOffset() {
        return 0;
    }

    boolean isReady();

    int readData(ContextWrapper2 formatHolder, DecoderInputBuffer buffer, int readFlags);

    void maybeThrowError();

    int skipData(long positionUs);
}
