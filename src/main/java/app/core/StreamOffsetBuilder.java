// Collects what a finished load reports (its id, request, start offset, URI, response headers,
// length and bytes read) for a StreamOffset.
package app.core;

import android.net.Uri;

import java.util.Map;

public final class StreamOffsetBuilder {
    public final long loadId;
    public final DataRequest spec;
    public final long offset;
    public Uri uri;
    public Map responseHeaders;
    public long length;
    public long bytesRead;

    public StreamOffsetBuilder(long loadId, DataRequest spec, long offset) {
        this.loadId = loadId;
        this.spec = spec;
        this.offset = offset;
    }
}
