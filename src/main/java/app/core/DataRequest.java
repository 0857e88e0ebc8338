/*
 * Immutable description of a data read: URI, HTTP method, optional body and headers, a position,
 * and a byte range given by offset and length. The constructor validates the range and normalises
 * the body and headers. toBuilder copies the fields into a RequestBuilder, subrange derives a
 * narrower request, and toString prints the method and range.
 */
package app.core;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DataRequest {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        Logger.registerModule("media3.datasource");
    }

    public final long position;
    public final byte httpMethod;
    public final long offset;
    public final long length;
    public final String key;
    public final int flags;
    public final Uri uri;
    public final byte[] httpBody;
    public final Map httpHeaders;

    public DataRequest(Uri uri, long position, int httpMethod, byte[] httpBody, Map httpHeaders, long offset, long length, String key, int flags) {
        // position plus offset must not be negative, offset must not be negative, and length must
        // be positive or exactly -1. Any other length fails the check.
        StringUtils2.checkArgument(position + offset >= 0);
        StringUtils2.checkArgument(offset >= 0);
        StringUtils2.checkArgument(length > 0 || length == -1);
        uri.getClass();
        this.uri = uri;
        this.position = position;
        this.httpMethod = (byte) httpMethod;
        // An empty body is stored as null, so callers only need to test for null.
        this.httpBody = (httpBody == null || httpBody.length == 0) ? null : httpBody;
        // The headers are copied and wrapped, so later changes to the caller's map do not reach
        // this request. A null map fails here.
        this.httpHeaders = Collections.unmodifiableMap(new HashMap(httpHeaders));
        this.offset = offset;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }

    /**
     * Field names differ on the builder: position goes to offset, offset to cacheTime, length to
     * maxAge, key to etag and flags to status.
     */
    public final RequestBuilder toBuilder() {
        RequestBuilder builder = new RequestBuilder();
        builder.uri = this.uri;
        builder.offset = this.position;
        builder.mode = this.httpMethod;
        builder.body = this.httpBody;
        builder.headers = this.httpHeaders;
        builder.cacheTime = this.offset;
        builder.maxAge = this.length;
        builder.etag = this.key;
        builder.status = this.flags;
        return builder;
    }

    /**
     * The offset argument is relative and is added to the current offset. For example, offset 100
     * with subrange(50, 200) gives offset 150 and length 200. A zero offset with an unchanged
     * length returns this same instance.
     */
    public final DataRequest subrange(long offset, long length) {
        if (offset == 0 && this.length == length) {
            return this;
        }
        return new DataRequest(this.uri, this.position, this.httpMethod, this.httpBody, this.httpHeaders, this.offset + offset, length, this.key, this.flags);
    }

    @Override
    public final String toString() {
        CharSequence method;
        StringBuilder sb = new StringBuilder("DataSpec[");
        byte b = this.httpMethod;
        // Method codes are 1 for GET, 2 for POST and 3 for HEAD. Any other code is handed to
        // ProcessorFactory.throwUnsupported.
        if (b == 1) {
            method = "GET";
        } else if (b == 2) {
            method = "POST";
        } else if (b != 3) {
            ProcessorFactory.throwUnsupported();
            return null;
        } else {
            method = "HEAD";
        }
        sb.append(method);
        sb.append(" ");
        sb.append(this.uri);
        sb.append(", ");
        // The printed range is offset and length. The position field is not included in the
        // string.
        sb.append(this.offset);
        sb.append(", ");
        sb.append(this.length);
        sb.append(", ");
        sb.append(this.key);
        sb.append(", ");
        sb.append(this.flags);
        sb.append("]");
        return sb.toString();
    }
}
