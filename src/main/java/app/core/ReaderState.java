/*
 * Per-read state: three progress flags, the listener and sink given at construction, and a fresh
 * 64-byte BitBuffer for each instance.
 */
package app.core;

public final class ReaderState {
    public boolean finished;
    public boolean headerRead;
    public final SessionListener source;
    public final BitBuffer buffer = new BitBuffer(new byte[64], 64);
    public boolean trailerRead = false;
    public final DataSink sink;

    public ReaderState(SessionListener sessionListener, DataSink dataSink) {
        this.source = sessionListener;
        this.sink = dataSink;
    }
}
