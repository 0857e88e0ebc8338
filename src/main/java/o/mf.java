/*
 * Extends StreamReader with four abstract methods and one default: g() returns the shared empty
 * map unless an implementation overrides it, and l declares I/O, encoding, cache and error-code
 * exceptions.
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
import app.core.StreamReader;

public interface mf extends StreamReader {

    void j(og listener);

    void close();

    default Map g() {
        return Collections.EMPTY_MAP;
    }

    Uri n();

    long l(DataRequest request) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, o60;
}
