/*
 * Serves MediaDataSource reads from an HTTP resource using byte Range requests. readAt runs under
 * lock, and on first use it learns the total length through fetchTotalLength, which also caches
 * the first 64 KiB. A request is then answered from cached chunks if possible, or else from a
 * separate range fetch when it falls in the last MiB. Otherwise it reads from one long-lived
 * sequential stream that seekTo repositions, skipping short forward gaps or reconnecting. close()
 * may run on another thread: it sets the volatile closed flag and disconnects activeConnection
 * without the lock, which aborts a read blocked inside it.
 */
package app.core;

import android.media.MediaDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;

public final class HttpMediaDataSource extends MediaDataSource {

    public final String url;
    /**
     * Guards stream, connection, position and cache; readAt, fetchTotalLength and close
     * synchronize on it.
     */
    public final Object lock;

    public InputStream stream;
    public HttpURLConnection connection;
    /**
     * Offset of the next byte that stream will deliver; seekTo compares requests against it.
     */
    public long position;
    /**
     * Volatile so the loops in readFully and seekTo notice a close() from another thread and stop.
     */
    public volatile boolean closed;
    /**
     * -1 while unknown; seekTo only fills it in while it is still negative.
     */
    public volatile long totalLength;
    /**
     * The most recently opened connection, kept so that close() can disconnect it without waiting
     * for the lock.
     */
    public volatile HttpURLConnection activeConnection;
    /**
     * Holds CacheChunk entries keyed by their start offset; readAt scans the values for one that
     * covers a position.
     */
    public final ImageCache cache;

    public HttpMediaDataSource(String url) {
        this.url = url;
        this.lock = new Object();
        this.totalLength = -1L;
        this.cache = new ImageCache(8, 0.75f, true, (byte) 2);
    }


    // Checks the response against the requested offset and returns the total length (-1 if unknown).
    public static long parseTotalLength(HttpURLConnection conn, long offset) throws IOException {
        int code = conn.getResponseCode();
        String contentRange = conn.getHeaderField("Content-Range");
        long contentLength = conn.getContentLengthLong();

        Long expectedTotal = null;

        // A 200 response carries the whole resource, so it is accepted only for offset 0, and its
        // Content-Length (possibly -1) becomes the total.
        if (code == HttpURLConnection.HTTP_OK) {
            // A full response only fits when reading from the start.
            if (offset == 0L) {
                expectedTotal = contentLength;
            }
        } else if (code == HttpURLConnection.HTTP_PARTIAL) {
            PatternWrapper contentRangePattern = HttpPatterns.CONTENT_RANGE;
            if (contentRange != null) {
                // The header is trimmed because matches() needs the whole line to fit the pattern;
                // groups 1 to 3 are then read as start, end and total.
                String line = StringUtils.trim(contentRange).toString();
                Matcher matcher = contentRangePattern.pattern.matcher(line);
                MatcherResult m;
                if (!matcher.matches()) {
                    m = null;
                } else {
                    m = new MatcherResult(matcher, line);
                }

                if (m != null) {
                    String startStr = (String) ((MatchGroupList) m.getGroups()).get(1);
                    String endStr = (String) ((MatchGroupList) m.getGroups()).get(2);
                    String totalStr = (String) ((MatchGroupList) m.getGroups()).get(3);

                    Long startLng = SafeParser.parseLongOrNull(startStr);
                    if (startLng != null && startLng.longValue() == offset) {
                        Long endLng = SafeParser.parseLongOrNull(endStr);
                        if (endLng != null) {
                            long endInclusive = endLng.longValue();
                            // Example: offset 1000, "bytes 1000-1999/5000", Content-Length 1000:
                            // start matches, 1999-1000 equals 1000-1, and 5000 > 1999, so 5000 is
                            // returned; a total of "*" gives -1.
                            if (endInclusive >= offset
                                    && (contentLength < 0L || endInclusive - offset == contentLength - 1L)) {
                                if (StringUtils2.areEqual(totalStr, "*")) {
                                    expectedTotal = -1L;
                                } else {
                                    Long totalLng = SafeParser.parseLongOrNull(totalStr);
                                    if (totalLng != null && totalLng.longValue() > endInclusive) {
                                        expectedTotal = totalLng;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Every other status, mismatch or unparsable field leaves expectedTotal null and ends
        // here.
        if (expectedTotal == null) {
            throw new IOException("Unexpected HTTP " + conn.getResponseCode() + " or Content-Range at offset " + offset);
        }
        return expectedTotal;
    }

    /**
     * The fields are cleared first, so the instance holds no stream even if close or disconnect
     * fails; those errors are swallowed.
     */
    public void closeStreams() {
        InputStream s = this.stream;
        HttpURLConnection c = this.connection;
        this.stream = null;
        this.connection = null;
        if (s != null) {
            try {
                s.close();
            } catch (Throwable ignored) {
            }
        }

        if (c != null) {
            // Cleared only when it still refers to this connection, so a newer connection stays
            // reachable by close().
            if (this.activeConnection == c) {
                this.activeConnection = null;
            }

            try {
                c.disconnect();
            } catch (Throwable ignored) {
            }
        }

    }


    /**
     * Reuses the open stream where it can, and otherwise opens an open-ended range at pos; on
     * return, stream and position describe pos.
     */
    public void seekTo(long pos) throws IOException {
        InputStream s = this.stream;
        if (s != null) {
            long delta = pos - this.position;
            if (delta == 0L) {
                return;
            }

            // Small forward gaps are skipped by reading instead of reconnecting.
            if (1L <= delta && delta < 65537L) {
                byte[] trash = new byte[8192];

                while (delta > 0L && !this.closed) {
                    int n = s.read(trash, 0, (int) Math.min(8192L, delta));
                    if (n <= 0) {
                        break;
                    }

                    this.position += n;
                    delta -= n;
                }

                if (delta == 0L) {
                    return;
                }
            }

            // Backward moves and larger gaps drop the current stream.
            this.closeStreams();
        }

        // An end of -1 is below pos, so the Range header is open-ended, e.g. "bytes=5000-".
        HttpURLConnection conn = this.openConnection4(pos, -1L);

        try {

            long total = parseTotalLength(conn, pos);
            // A 200 with unknown length yields -1, and such a value never overwrites the field.
            if (this.totalLength < 0L && total > 0L) {
                this.totalLength = total;
            }

            InputStream input = conn.getInputStream();

            this.connection = conn;
            this.stream = input;
            this.position = pos;
        } catch (Throwable e) {
            if (this.activeConnection == conn) {
                this.activeConnection = null;
            }

            try {
                conn.disconnect();
            } catch (Throwable ignored) {
            }
            throw e;
        }

    }

    @Override
    public void close() {
        // closed is set first so running loops stop, then the in-flight connection is dropped
        // outside the lock to unblock a reader that holds it.
        this.closed = true;
        HttpURLConnection cgroup = this.activeConnection;
        this.activeConnection = null;

        if (cgroup != null) {
            try {
                cgroup.disconnect();
            } catch (Throwable ignored) {
            }
        }

        synchronized (lock) {
            this.closeStreams();
            cache.clear();
        }

    }

    /**
     * Fetches the inclusive range start..end on its own connection, leaving the sequential stream
     * untouched; it returns null when closed or when an IOException occurs after the connection
     * opens.
     */
    public byte[] readRange(long start, long end) throws IOException {
        if (this.closed) {
            return null;
        } else {
            HttpURLConnection conn = this.openConnection4(start, end);

            byte[] body;
            try {
                parseTotalLength(conn, start);
                InputStream input = conn.getInputStream();
                // Bodies are capped at 262144 bytes; e.g. start 0, end 999 reads at most 1000
                // bytes, fewer if the stream ends early.
                int length = (int) (end - start + 1L);
                body = readFully(input, length > 262144 ? 262144 : length);
            } catch (IOException exc) {
                return null;
            } finally {
                if (this.activeConnection == conn) {
                    this.activeConnection = null;
                }

                // The finally disconnects on every path, including the null return.
                conn.disconnect();
            }

            return body;
        }
    }

    /**
     * Creates a new, unconnected request per call with 8 s connect and 12 s read timeouts;
     * identity encoding keeps response bytes aligned with resource offsets.
     */
    public HttpURLConnection openConnection4(long start, long end) throws IOException {
        URLConnection urlConnection = (new URL(this.url)).openConnection();

        HttpURLConnection conn = (HttpURLConnection) urlConnection;

        conn.setConnectTimeout(8000);
        conn.setReadTimeout(12000);
        conn.setInstanceFollowRedirects(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("User-Agent", "MediaClient");
        conn.setRequestProperty("Accept-Encoding", "identity");
        String range;
        // The end is inclusive; an end below start means "to the end of the resource".
        if (end >= start) {
            range = "bytes=" + start + "-" + end;
        } else {
            range = "bytes=" + start + "-";
        }

        conn.setRequestProperty("Range", range);
        // Registered before any network I/O so close() can abort it while it connects or reads.
        this.activeConnection = conn;
        return conn;
    }

    /**
     * Double-checked: the volatile fast path avoids the lock once the length is known, and the
     * second check inside the lock avoids a duplicate request. Monitors are reentrant, so readAt
     * can call this while holding lock.
     */
    public long fetchTotalLength() throws IOException {
        long cur = this.totalLength;
        if (cur >= 0L) {
            return cur;
        }

        synchronized (lock) {
            if (this.closed) {
                return -1L;
            } else if (this.totalLength >= 0L) {
                cur = this.totalLength;
                return cur;
            } else {
                // Asks for the first 64 KiB and keeps the body at offset 0, so early reads are
                // served from memory without opening the sequential stream.
                HttpURLConnection conn = this.openConnection4(0L, 65535L);

                try {
                    this.totalLength = parseTotalLength(conn, 0L);
                    InputStream input = conn.getInputStream();
                    byte[] buf = readFully(input, 65536);

                    if (buf.length != 0) {
                        cache.put(0L, new CacheChunk(0L, buf));
                    }
                } finally {
                    if (this.activeConnection == conn) {
                        this.activeConnection = null;
                    }

                    conn.disconnect();
                }

                return this.totalLength;
            }
        }
    }

    /**
     * Stops at max bytes, at end of stream or on close, and trims the array when short; e.g. max
     * 65536 with 1000 bytes available returns a 1000-byte array.
     */
    public byte[] readFully(InputStream input, int max) throws IOException {
        byte[] buf = new byte[max];

        int n;
        int read;
        for (n = 0; n < max && !this.closed; n += read) {
            read = input.read(buf, n, max - n);
            if (read <= 0) {
                break;
            }
        }

        if (n == max) {
            return buf;
        } else {
            return Arrays.copyOf(buf, n);
        }
    }

    /**
     * Returns -1 when closed or when the length cannot be learned, because fetch errors are
     * swallowed here.
     */
    @Override
    public long getSize() {
        if (this.closed) {
            return -1L;
        } else {
            long cur = this.totalLength;
            if (cur >= 0L) {
                return cur;
            } else {
                try {
                    return this.fetchTotalLength();
                } catch (Throwable e) {
                    return -1L;
                }
            }
        }
    }

    @Override
    public int readAt(long pos, byte[] buffer, int offset, int size) throws IOException {
        if (!this.closed && pos >= 0L) {
            if (size <= 0) {
                return 0;
            } else {
                synchronized (lock) {
                    if (this.closed) {
                        return -1;
                    } else {
                        // Length failures are ignored here; with an unknown total, reads go on
                        // without an end check.
                        if (this.totalLength < 0L) {
                            try {
                                this.fetchTotalLength();
                            } catch (Throwable ignored) {
                            }
                        }

                        long total = this.totalLength;
                        if (total >= 0L && pos >= total) {
                            return -1;
                        } else {
                            // Clips to the bytes left; e.g. total 10000, pos 9990 and size 4096
                            // give 10.
                            int requested = total >= 0L ? (int) Math.min((long) size, total - pos) : size;
                            if (requested <= 0) {
                                return -1;
                            } else {
                                CacheChunk chunk = null;
                                Iterator iterator = this.cache.values().iterator();

                                while (iterator.hasNext()) {
                                    CacheChunk candidate = (CacheChunk) iterator.next();
                                    if (pos >= candidate.offset && pos < candidate.offset + (long) candidate.data.length) {
                                        chunk = candidate;
                                        break;
                                    }
                                }

                                if (chunk != null) {
                                    int off = (int) (pos - chunk.offset);
                                    // A hit returns only what the chunk holds past pos; e.g. a
                                    // chunk at 0 of 65536 bytes with pos 65000 and size 4096
                                    // yields 536.
                                    int use = Math.min(requested, chunk.data.length - off);
                                    System.arraycopy(chunk.data, off, buffer, offset, use);
                                    return use;
                                }

                                // Near the end, fetch a separate range instead of moving the main stream.
                                if (total > 0L && pos >= total - 1048576L && this.position != pos) {
                                    // Up to 256 KiB is fetched; e.g. total 10,000,000 and pos
                                    // 9,500,000 give end 9,762,143. The body is cached for later
                                    // tail reads, and on failure control falls to the stream path.
                                    long end = Math.min(total - 1L, pos + 262143L);
                                    byte[] body = this.readRange(pos, end);
                                    if (body != null && body.length != 0) {
                                        this.cache.put(pos, new CacheChunk(pos, body));
                                        int use = Math.min(requested, body.length);
                                        System.arraycopy(body, 0, buffer, offset, use);
                                        return use;
                                    }
                                }

                                // At most two tries; a failure or early end of stream on the first
                                // try drops the stream so seekTo reconnects on the second.
                                for (int attempt = 0; attempt < 2 && !this.closed; attempt++) {
                                    try {
                                        this.seekTo(pos);
                                        InputStream s = this.stream;
                                        if (s == null) {
                                            break;
                                        }
                                        int n = s.read(buffer, offset, requested);
                                        if (n > 0) {
                                            this.position += (long) n;
                                            return n;
                                        }
                                        if (n < 0) {
                                            this.closeStreams();
                                            // End of stream at or past the known total is a true
                                            // end, so no retry is made.
                                            if (this.totalLength >= 0L && pos >= this.totalLength) {
                                                break;
                                            }
                                            if (attempt != 0) {
                                                break;
                                            }
                                        }
                                    } catch (IOException e) {
                                        this.closeStreams();
                                        if (this.closed || attempt == 1) {
                                            break;
                                        }
                                    }
                                }

                                return -1;
                            }
                        }
                    }
                }
            }
        } else {
            return -1;
        }
    }
}
