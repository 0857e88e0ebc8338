/*
 * Single-method hook that turns a CodecConfiguration into a CodecAdapter and may throw IOException.
 */
package app.core;

import java.io.IOException;

public interface RequestInterceptor {
    CodecAdapter intercept(CodecConfiguration config) throws IOException;
}
