/*
 * Extends StreamReader with four abstract methods and one default: g() returns the shared empty
 * map unless an implementation overrides it, and l declares I/O, encoding, cache, error-code and
 * parser exceptions.
 */
package o;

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

public interface mf extends StreamReader {

    void j(TransferListener listener);

    void close();

    default Map g() {
        return Collections.EMPTY_MAP;
    }

    Uri n();

    long l(DataRequest request) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException;
}
