/*
 * Declares the steps a media parser exposes: a load check and preparation that may throw
 * FileOpException, header, body and track reading into maps the caller supplies, output binding
 * through a RangeLock, and seeking.
 */
package app.core;

import android.util.SparseArray;

import java.io.IOException;
import java.util.HashMap;

public interface MediaParser {
    boolean isLoaded() throws FileOpException;

    void prepare() throws FileOpException;

    void readHeader(HashMap headerBuilder) throws IOException;

    void readBody(HashMap chunks) throws IOException;

    void readTracks(HashMap trackParsers, SparseArray managers) throws IOException;

    void setOutput(RangeLock output);

    void seek(long time);

    void attach(RangeLock output, boolean ignoreContainer);
}
