// Writes the bytes a CachingDataSource reads into a MediaCache, as files of at most fragmentLimit
// bytes each; a file joins the cache as a span when it is closed.
package app.core;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CacheSink {
    public final MediaCache cache;
    /** The fragment limit used when a request asks for fragmenting (flag 4). */
    public final long fragmentSize;
    /** The request being written, or null when caching is off for it. */
    public DataRequest dataSpec;
    public long fragmentLimit;
    public long totalWritten;
    public long fragmentWritten;
    public OutputStream output;
    public File outputFile;
    public long outputPosition;

    public CacheSink(MediaCache cache, long fragmentSize) {
        this.cache = cache;
        this.fragmentSize = fragmentSize;
    }

    public static String keyOf(DataRequest request) {
        return request.key != null ? request.key : request.uri.toString();
    }

    /** Starts the file for the bytes from spec's position plus what has been written so far. */
    public void openNextOutput(DataRequest spec) throws IOException {
        outputPosition = spec.position + spec.offset + totalWritten;
        outputFile = cache.startFile(keyOf(spec), outputPosition);
        output = new BufferedOutputStream(new FileOutputStream(outputFile));
        fragmentWritten = 0;
    }

    public void closeCurrentOutput() throws IOException {
        OutputStream current = output;
        if (current == null) {
            return;
        }
        File file = outputFile;
        output = null;
        outputFile = null;
        boolean written = false;
        try {
            current.flush();
            written = true;
        } finally {
            current.close();
            if (written) {
                cache.commitFile(keyOf(dataSpec), outputPosition, file);
            } else {
                file.delete();
            }
        }
    }
}
