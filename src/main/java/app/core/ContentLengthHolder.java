/*
 * Returns the exo_len request header decoded as an 8-byte big-endian long, or -1 when the header
 * is absent.
 */
package app.core;

import java.nio.ByteBuffer;

public interface ContentLengthHolder {
    static long getContentLength(ContentLengthHolder holder) {
        byte[] bytes = (byte[]) ((HeaderMap) holder).entries.get("exo_len");
        if (bytes != null) {
            return ByteBuffer.wrap(bytes).getLong();
        }
        return -1L;
    }
}
