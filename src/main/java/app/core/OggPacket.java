/*
 * HTTP data source that OggPacketReader's factory mode makes for the video background and the
 * cameras' HLS streams: sends the user agent, the factory's request properties (a camera's bearer
 * header) and the request's headers with the set timeouts, asks for the request's byte range,
 * follows redirects itself (to another scheme only when allowed) and reads the body.
 */
package app.core;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens one HTTP request per hop in a loop that follows 3xx redirects, then keeps the response
 * headers, rejects any non-2xx code, works out bytesRemaining and skips ahead when the server
 * ignored Range. read caps each read at bytesRemaining and reports what it read to the base class.
 * close can be called at any time and releases the stream and the connection. The opened flag
 * pairs each transferStarted with exactly one transferEnded.
 */
public final class OggPacket extends BaseDataSource {
    public final String userAgent;
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final boolean allowCrossProtocolRedirects;
    public final ContextWrapper2 requestProperties;
    public HttpURLConnection connection;
    public InputStream inputStream;
    public Uri uri;
    /**
     * Empty until a response arrives, and again after close.
     */
    public Map responseHeaders = Collections.emptyMap();
    /** Bytes still to read, or -1 when the length is unknown. */
    public long bytesRemaining;
    /**
     * True from transferStarted until close, so the end of a transfer is reported only once.
     */
    public boolean opened;

    public OggPacket(String userAgent, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects, ContextWrapper2 requestProperties) {
        super(true);
        this.userAgent = userAgent;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.requestProperties = requestProperties;
    }

    @Override
    public long open(DataRequest request) throws ErrorCodeException {
        // Set at the start so getUri answers during the request; each followed redirect replaces
        // it.
        this.uri = request.uri;
        transferInitializing();
        try {
            URL url = new URL(request.uri.toString());
            HttpURLConnection conn;
            int response;
            int redirects = 0;
            while (true) {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(this.connectTimeoutMs);
                conn.setReadTimeout(this.readTimeoutMs);
                // The loop below follows redirects itself, so that the scheme check and the hop
                // limit apply to every hop.
                conn.setInstanceFollowRedirects(false);
                if (this.userAgent != null) {
                    conn.setRequestProperty("User-Agent", this.userAgent);
                }
                // setRequestProperty replaces an earlier value of the same name, so a request
                // header beats a factory property, and both beat the User-Agent set above.
                for (Map.Entry<String, String> property : this.requestProperties.getSnapshot().entrySet()) {
                    conn.setRequestProperty(property.getKey(), property.getValue());
                }
                for (Object entry : request.httpHeaders.entrySet()) {
                    Map.Entry header = (Map.Entry) entry;
                    conn.setRequestProperty((String) header.getKey(), (String) header.getValue());
                }
                long position = request.offset;
                long length = request.length;
                if (position != 0 || length != -1) {
                    // Examples: offset 100 and length 50 give "bytes=100-149"; offset 100 and
                    // length -1 give "bytes=100-"; offset 0 and length -1 send no Range.
                    conn.setRequestProperty("Range", "bytes=" + position + "-" + (length != -1 ? String.valueOf(position + length - 1) : ""));
                }
                byte[] body = request.httpBody;
                if (body != null) {
                    // A body turns the request into a POST of exactly body.length bytes.
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
                // Stored before getResponseCode so that close can disconnect it if that call
                // throws.
                this.connection = conn;
                response = conn.getResponseCode();
                // Only 300 to 303, 307 and 308 count as redirects; any other code ends the loop
                // with this connection.
                if (response < 300 || response > 308 || response == 304 || response == 305 || response == 306) {
                    break;
                }
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                this.connection = null;
                if (location == null) {
                    throw new ErrorCodeException(2004, "Redirect without Location");
                }
                // Location is resolved against the current URL, so relative locations work.
                URL next = new URL(url, location);
                String protocol = next.getProtocol();
                if (!"https".equals(protocol) && !"http".equals(protocol)) {
                    throw new ErrorCodeException(2001, "Unsupported protocol redirect: " + protocol);
                }
                if (!this.allowCrossProtocolRedirects && !protocol.equals(url.getProtocol())) {
                    throw new ErrorCodeException(2001, "Disallowed cross-protocol redirect (" + url.getProtocol() + " to " + protocol + ")");
                }
                url = next;
                this.uri = Uri.parse(url.toString());
                // The count rises after each hop, so 20 redirects are followed and the 21st
                // throws.
                if (++redirects > 20) {
                    throw new ErrorCodeException(2001, "Too many redirects: " + redirects);
                }
            }
            Map<String, List<String>> fields = conn.getHeaderFields();
            Map headers = new LinkedHashMap();
            for (Map.Entry<String, List<String>> field : fields.entrySet()) {
                // HttpURLConnection lists the status line under a null key; it is left out of the
                // headers.
                if (field.getKey() != null) {
                    headers.put(field.getKey(), field.getValue());
                }
            }
            this.responseHeaders = headers;
            if (response < 200 || response > 299) {
                close();
                throw new ErrorCodeException(2004, "Response code: " + response);
            }
            // A server that ignores the Range header sends the whole body: skip up to the offset.
            long skip = response == 200 && request.offset != 0 ? request.offset : 0;
            // Example: offset 1000 answered with 200 and Content-Length 5000 leaves 4000 bytes
            // after skipping 1000; a 206 answer skips nothing. An unknown length reads as -1.
            long contentLength = conn.getContentLengthLong();
            if (request.length != -1) {
                // A requested length wins over the server's Content-Length.
                this.bytesRemaining = request.length;
            } else {
                this.bytesRemaining = contentLength >= 0 ? contentLength - skip : -1;
            }
            this.inputStream = new BufferedInputStream(conn.getInputStream());
            while (skip > 0) {
                long skipped = this.inputStream.skip(skip);
                // A skip that moves no bytes means the body ended before the offset, which fails
                // with code 2008.
                if (skipped <= 0) {
                    close();
                    throw new ErrorCodeException(2008);
                }
                skip -= skipped;
            }
            this.opened = true;
            transferStarted(request);
            return this.bytesRemaining;
        } catch (ErrorCodeException e) {
            // Every failure closes first; ErrorCodeException is rethrown as it is, and other
            // IOExceptions become code 2001.
            close();
            throw e;
        } catch (IOException e) {
            close();
            throw new ErrorCodeException("Unable to connect", e, 2001);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws ErrorCodeException {
        // A zero-length read answers 0 before touching the stream.
        if (length == 0) {
            return 0;
        }
        // The requested range has been read in full; -1 signals its end.
        if (this.bytesRemaining == 0) {
            return -1;
        }
        // Example: 300 bytes left and a 1024-byte buffer ask for 300; an unknown length asks for
        // all 1024. The minimum is at most length, so the cast cannot overflow.
        int toRead = this.bytesRemaining == -1 ? length : (int) Math.min(length, this.bytesRemaining);
        try {
            int read = this.inputStream.read(buffer, offset, toRead);
            // The stream can end before bytesRemaining reaches zero; that end is still passed on
            // as -1.
            if (read == -1) {
                return -1;
            }
            if (this.bytesRemaining != -1) {
                this.bytesRemaining -= read;
            }
            // Only bytes actually read are reported to the base class.
            bytesTransferred(read);
            return read;
        } catch (IOException e) {
            throw new ErrorCodeException("Read failed", e, 2001);
        }
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public Map getResponseHeaders() {
        return this.responseHeaders;
    }

    @Override
    public void close() {
        // Each step checks its own field, so closing after a failed open or closing twice is
        // allowed.
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (IOException ignored) {
        }
        this.inputStream = null;
        if (this.connection != null) {
            this.connection.disconnect();
            this.connection = null;
        }
        this.uri = null;
        this.responseHeaders = Collections.emptyMap();
        // transferEnded follows only an open that reached transferStarted.
        if (this.opened) {
            this.opened = false;
            transferEnded();
        }
    }
}
