/*
 * Single-method source that fills part of a caller's byte buffer and returns an int, declaring the
 * cache-write, error-code and media-parse exceptions its implementations may raise.
 */
package app.core;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;

public interface StreamReader {
    int read(byte[] buffer, int offset, int length) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException;
}
