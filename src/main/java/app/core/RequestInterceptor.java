/*
 * Single-method hook that turns an AdapterConfig into a CodecAdapter and may throw IOException.
 */
package app.core;

import java.io.IOException;

public interface RequestInterceptor {
    CodecAdapter intercept(AdapterConfig config) throws IOException;
}
