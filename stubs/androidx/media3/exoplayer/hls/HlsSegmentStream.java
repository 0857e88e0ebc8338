// Part of the HLS stand-in (see HlsMediaSource): a data source that loads an HLS media playlist (a
// master playlist's first variant) through the data sources it is given, and reads the playlist's
// segments one after the other as one stream. A live playlist (no #EXT-X-ENDLIST) is loaded again,
// every half target duration, for the segments that come after the ones read.
package androidx.media3.exoplayer.hls;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

import app.core.CacheWriteException;
import app.core.DataRequest;
import app.core.DataSource;
import app.core.ErrorCodeException;
import app.core.ParserException;
import app.core.PresenterFactory;
import app.core.TransferListener;

final class HlsSegmentStream implements DataSource {
    private final PresenterFactory dataSourceFactory;
    private final ArrayList<TransferListener> listeners = new ArrayList<>();
    /** Segments listed and not read yet, in playlist order. */
    private final ArrayDeque<Uri> pending = new ArrayDeque<>();
    private Uri uri;
    /** The media playlist, after redirects. */
    private Uri playlistUri;
    /** The media sequence number of the segment after the last one queued; -1 before the first load. */
    private long nextSequence;
    private long targetDurationMs;
    private boolean ended;
    private DataSource segment;

    HlsSegmentStream(PresenterFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void addTransferListener(TransferListener listener) {
        listeners.add(listener);
    }

    @Override
    public long open(DataRequest request) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
        uri = request.uri;
        playlistUri = request.uri;
        nextSequence = -1;
        ended = false;
        pending.clear();
        loadPlaylist();
        // A load that goes on from a byte position skips the bytes before it.
        byte[] scratch = new byte[4096];
        for (long skip = request.position; skip > 0; ) {
            int read = read(scratch, 0, (int) Math.min(scratch.length, skip));
            if (read == -1) {
                break;
            }
            skip -= read;
        }
        // The stream's length is never known ahead.
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
        if (length == 0) {
            return 0;
        }
        while (true) {
            if (segment == null) {
                if (pending.isEmpty() && !awaitSegments()) {
                    return -1;
                }
                DataSource next = newSource();
                segment = next;
                next.open(request(pending.poll()));
            }
            int read = segment.read(buffer, offset, length);
            if (read != -1) {
                return read;
            }
            segment.close();
            segment = null;
        }
    }

    /** Loads a live playlist again until it lists new segments; false at the end of the stream. */
    private boolean awaitSegments() throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
        // A playlist that lists nothing new for three target durations is stuck.
        long giveUpAt = System.currentTimeMillis() + 3 * Math.max(targetDurationMs, 1000L);
        while (pending.isEmpty()) {
            if (ended) {
                return false;
            }
            if (System.currentTimeMillis() > giveUpAt) {
                throw new ErrorCodeException(2004, "HLS playlist does not advance: " + playlistUri);
            }
            try {
                Thread.sleep(Math.max(targetDurationMs / 2, 100L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            loadPlaylist();
        }
        return true;
    }

    private void loadPlaylist() throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
        String[] lines = readText(playlistUri);
        if (lines.length == 0 || !lines[0].trim().startsWith("#EXTM3U")) {
            throw ParserException.create("Not an HLS playlist: " + playlistUri);
        }
        // A master playlist: its first variant's media playlist is the one played.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                for (int j = i + 1; j < lines.length; j++) {
                    String line = lines[j].trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        playlistUri = resolve(playlistUri, line);
                        loadPlaylist();
                        return;
                    }
                }
                throw ParserException.create("HLS variant without a URI: " + playlistUri);
            }
        }
        long sequence = 0;
        boolean segmentTagged = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                sequence = Long.parseLong(line.substring(22).trim());
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationMs = Long.parseLong(line.substring(22).trim()) * 1000L;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXTINF:")) {
                segmentTagged = true;
            } else if (segmentTagged && !line.isEmpty() && !line.startsWith("#")) {
                // Segments already queued or read (a reloaded live playlist lists them again) are passed over.
                if (sequence >= nextSequence) {
                    pending.add(resolve(playlistUri, line));
                    nextSequence = sequence + 1;
                }
                sequence++;
                segmentTagged = false;
            }
        }
    }

    /** Reads a playlist's lines; playlistUri follows a redirect. */
    private String[] readText(Uri location) throws InterruptedIOException, UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
        DataSource source = newSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            source.open(request(location));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = source.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
            Uri redirected = source.getUri();
            playlistUri = redirected != null ? redirected : location;
        } finally {
            source.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8).split("\r?\n");
    }

    private DataSource newSource() {
        DataSource source = dataSourceFactory.createPresenter();
        for (TransferListener listener : listeners) {
            source.addTransferListener(listener);
        }
        return source;
    }

    private static DataRequest request(Uri location) {
        return new DataRequest(location, 0L, 1, null, Collections.emptyMap(), 0L, -1L, null, 0);
    }

    private static Uri resolve(Uri base, String reference) {
        return Uri.parse(java.net.URI.create(base.toString()).resolve(reference).toString());
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        DataSource open = segment;
        segment = null;
        pending.clear();
        uri = null;
        if (open != null) {
            open.close();
        }
    }
}
