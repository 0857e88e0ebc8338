/*
 * Reads the bytes of a resource (a file, an asset, a content URI, HTTP ...): open with a request,
 * read, close.
 */
package app.core;

import android.net.Uri;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import app.core.CacheWriteException;
import app.core.DataRequest;
import app.core.ErrorCodeException;
import app.core.ParserException;
import app.core.StreamReader;
import app.core.TransferListener;

public interface DataSource extends StreamReader {

    /** Lets listener follow the transfers of this source. */
    void addTransferListener(TransferListener listener);

    void close();

    /** The response headers of the open resource; empty when it has none. */
    default Map getResponseHeaders() {
        return Collections.EMPTY_MAP;
    }

    /** The URI read from, after redirects; null when not open. */
    Uri getUri();

    /** Opens the resource at request; the number of bytes that can be read, or -1 when unknown. */
    long open(DataRequest request) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException;
}
