/*
 * Reads one HTTP resource as a byte stream. open calls openConnection, which sends the request and
 * follows redirects by hand. On a 2xx response it keeps the connection, a buffered body stream and
 * the remaining byte count. read drains that stream against the count, and close releases
 * everything. The transfer callbacks run in order: transferInitializing on every open,
 * transferStarted once the body is ready, and transferEnded from close only after a successful
 * open. Any failure during open closes the source before the exception propagates.
 */
package app.core;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HttpDataSource extends BaseDataSource {
    /**
     * Cleared when bit 0 of the constructor flags is set; the Authorization header is only added
     * when the token has characters.
     */
    public final String authToken;
    public HttpURLConnection connection;
    /**
     * Bytes still expected from the body, or -1 when the length is unknown; read stops once this
     * reaches 0.
     */
    public long bytesRemaining;

    public final ConnectionFactory connectionFactory;
    public BufferedInputStream inputStream;
    /**
     * True from a successful openConnection until close, so transferEnded fires once per started
     * transfer.
     */
    public boolean opened;
    /**
     * True unless bit 1 of the flags is set; when true, open failures surface as a generic
     * unavailable error instead of the original exception.
     */
    public final boolean failOnUnavailable;
    public Uri uri;

    public Map responseHeaders;

    public HttpDataSource(String authToken, ConnectionFactory connectionFactory, int flags) {
        super(true);
        this.authToken = (flags & 1) != 0 ? "" : authToken;
        this.failOnUnavailable = (flags & 2) == 0;
        this.connectionFactory = connectionFactory;
        this.responseHeaders = java.util.Collections.EMPTY_MAP;
        this.bytesRemaining = -1;
    }

    @Override
    public void close() {
        // State is reset first. Each release swallows its own error, so a failing stream close
        // still lets the connection disconnect.
        this.uri = null;
        this.responseHeaders = java.util.Collections.EMPTY_MAP;
        try {
            InputStream input = this.inputStream;
            if (input != null) {
                input.close();
            }
        } catch (Throwable unused) {
        }
        this.inputStream = null;
        try {
            HttpURLConnection conn = this.connection;
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Throwable unused2) {
        }
        this.connection = null;
        if (this.opened) {
            this.opened = false;
            this.transferEnded();
        }
    }

    @Override
    public Map getResponseHeaders() {
        return this.responseHeaders;
    }

    @Override
    public long open(DataRequest source) {
        // getClass throws a NullPointerException on a null spec before any state changes.
        source.getClass();
        try {
            return this.openConnection(source);
        } catch (IOException e) {
            // Closing first leaves no half-open connection. sneakyThrow lets the checked
            // IOException escape a method that does not declare it.
            this.close();
            if (this.failOnUnavailable) {
                throw sneakyThrow(new IOException("Camera stream unavailable"));
            }
            throw sneakyThrow(e);
        }
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        try {
            buffer.getClass();
            // A zero-length request returns 0, even after the end of the data.
            if (readLength == 0) return 0;
            if (this.bytesRemaining != 0) {
                int i = readLength;
                if (this.bytesRemaining != -1) {
                    // Clamped to what remains: with 10 bytes left and readLength 4096, at most 10
                    // bytes are read.
                    i = (int) Math.min(readLength, this.bytesRemaining);
                }
                if (this.inputStream != null) {
                    int read = this.inputStream.read(buffer, offset, i);
                    if (read >= 0) {
                        if (this.bytesRemaining != -1) {
                            this.bytesRemaining -= read;
                        }
                        this.bytesTransferred(read);
                        return read;
                    }
                }
            }
            // -1 signals the end of input: no bytes remain, no stream is open, or the stream
            // reported its end.
            return -1;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public long openConnection(DataRequest source) throws IOException {
        Uri uri = source.uri;
        long position = source.offset;
        long length = source.length;
        this.uri = uri;
        // Runs before any network work, so the listener sees the attempt even if the connection
        // fails.
        this.transferInitializing();
        URL url = new URL(source.uri.toString());
        URL originUrl = url;
        // Redirects are followed by hand, at most four times.
        for (int redirects = 0; redirects < 4; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) this.connectionFactory.createConnection(url);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(15000);
            // Each hop is a fresh request with its own headers, so the token origin check is
            // applied again after every redirect.
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            // The token is sent only while the request stays on the original scheme, host and
            // port; a redirect to another origin drops it.
            if (this.authToken.length() > 0 && isSameOrigin(originUrl, url)) {
                conn.setRequestProperty("Authorization", "Bearer " + this.authToken);
            }
            // Example: offset 100 and length 50 give bytes=100-149, and length -1 gives the
            // open-ended bytes=100-. Offset 0 with an unknown length sends no Range header.
            if (position > 0 || length != -1) {
                String range = "bytes=" + position + "-" + (length != -1 ? String.valueOf(position + length - 1) : "");
                conn.setRequestProperty("Range", range);
            }

            // Stored before getResponseCode, so close can still disconnect it if that call throws.
            this.connection = conn;
            int response = conn.getResponseCode();

            if (!CollectionUtils.asList(new Integer[]{301, 302, 303, 307, 308}).contains(response)) {
                if (200 <= response && response < 300) {
                    Map<String, List<String>> headerFields = conn.getHeaderFields();
                    if (headerFields != null) {
                        Map<String, List<String>> result = new LinkedHashMap<>();
                        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                            // HttpURLConnection reports the status line under a null key, which is
                            // left out of the copied headers.
                            if (entry.getKey() != null) {
                                result.put(entry.getKey(), entry.getValue());
                            }
                        }
                        this.responseHeaders = result;
                    } else {
                        this.responseHeaders = java.util.Collections.EMPTY_MAP;
                    }

                    this.inputStream = new BufferedInputStream(conn.getInputStream(), 16384);

                    long contentLength = conn.getContentLengthLong();
                    long bytesToRead;
                    // The requested length wins; otherwise the server's Content-Length is used, or
                    // -1 when it is absent.
                    if (length == -1) {
                        bytesToRead = contentLength >= 0 ? contentLength : -1;
                    } else {
                        bytesToRead = length;
                    }

                    this.bytesRemaining = bytesToRead;
                    this.opened = true;
                    this.transferStarted(source);
                    return this.bytesRemaining;
                }

                // Any other status, such as 404, closes the source and fails with the code in the
                // message.
                this.close();
                throw new IOException("HLS HTTP " + response);
            }

            String location = conn.getHeaderField("Location");
            // The redirect connection is dropped before the next hop. A missing or blank Location
            // ends the attempt.
            conn.disconnect();
            this.connection = null;
            if (location == null || StringUtils.isBlank(location)) {
                throw new IOException("HLS redirect missing Location");
            }

            // Location is resolved against the current URL so relative targets work, and uri
            // follows each hop so getUri reports the latest one.
            url = new URL(url, location);
            this.uri = Uri.parse(url.toString());
        }
        // Reached only when all four responses were redirects.
        throw new IOException("HLS too many redirects");
    }

    private static boolean isSameOrigin(URL a, URL b) {
        // An omitted port becomes the scheme default, so an explicit default port matches an
        // omitted one.
        int portA = a.getPort() == -1 ? a.getDefaultPort() : a.getPort();
        int portB = b.getPort() == -1 ? b.getDefaultPort() : b.getPort();
        return a.getProtocol().equalsIgnoreCase(b.getProtocol())
                && a.getHost().equalsIgnoreCase(b.getHost())
                && portA == portB;
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
