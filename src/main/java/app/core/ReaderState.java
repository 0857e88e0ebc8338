/*
 * Per-read state: three progress flags, the listener and sink given at construction, and a fresh
 * 64-byte BitReader for each instance.
 */
package app.core;

public final class ReaderState {
    public boolean finished;
    public boolean headerRead;
    public final SessionListener source;
    public final BitReader buffer = new BitReader(new byte[64], 64);
    public boolean trailerRead = false;
    public final TimestampAdjuster sink;

    public ReaderState(SessionListener sessionListener, TimestampAdjuster dataSink) {
        this.source = sessionListener;
        this.sink = dataSink;
    }
}
