/*
 * Collects request parameters in mutable fields and turns them into a DataRequest.
 */
package app.core;

import android.net.Uri;

import java.util.Map;

public final class RequestBuilder {
    public Uri uri;
    public long offset;
    public byte mode;
    public byte[] body;
    public Map headers;
    public long cacheTime;
    public long maxAge;
    public String etag;
    public int status;

    public final DataRequest build() {
        Uri uri2 = uri;
        // uri is the only field checked. Unset numbers pass through as 0, and an unset body,
        // headers or etag passes through as null.
        StringUtils2.checkNotNull(uri2, "The uri must be set.");
        return new DataRequest(uri2, offset, mode, body, headers, cacheTime, maxAge, etag, status);
    }
}
