// Makes data sources that read a resource from the MediaCache where it holds the bytes and from
// the upstream factory's source otherwise, writing what comes from upstream into the cache.
package app.core;

import android.net.Uri;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class CachingSourceFactory implements PresenterFactory {
    public MediaCache cache;
    public PresenterFactory upstreamFactory;
    public CacheSinkFactory sinkFactory;
    /** Flags given to the requests that go upstream (see CachingDataSource). */
    public int flags;

    public void setCache(MediaCache cache) {
        this.cache = cache;
    }

    public void setUpstreamFactory(PresenterFactory upstreamFactory) {
        this.upstreamFactory = upstreamFactory;
    }

    public void setSinkFactory(CacheSinkFactory sinkFactory) {
        this.sinkFactory = sinkFactory;
    }

    /** 2: a resource of unknown length is not cached; 4: cached files are cut at the sink's size. */
    public void applyDefaultFlags() {
        // 6 is flags 2 and 4 together, so both behaviours apply to every upstream request these
        // sources make.
        this.flags = 6;
    }

    @Override
    public DataSource createPresenter() {
        return new CacheReadingSource(this);
    }

    /** Reads cached spans while they follow one another, then upstream to the end of the request. */
    static final class CacheReadingSource implements DataSource {
        final CachingSourceFactory factory;
        final ArrayList<TransferListener> listeners = new ArrayList<>();
        DataRequest request;
        String key;
        /**
         * Absolute offset in the resource of the next byte to hand out; it advances by every byte
         * read from a span or upstream.
         */
        long readPosition;
        /** Position after the last byte to read, or -1 when not known yet. */
        long endPosition;
        RandomAccessFile spanFile;
        long spanRemaining;
        DataSource upstream;

        CacheReadingSource(CachingSourceFactory factory) {
            this.factory = factory;
        }

        @Override
        public void addTransferListener(TransferListener listener) {
            listeners.add(listener);
        }

        @Override
        public long open(DataRequest request) throws InterruptedIOException, java.io.UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
            this.request = request;
            key = CacheSink.keyOf(request);
            readPosition = request.position + request.offset;
            // With an explicit length the end is computed, for example position 100, offset 0,
            // length 50 gives 150; otherwise the cache's stored content length is used, or -1 when
            // none is stored.
            endPosition = request.length != -1 ? readPosition + request.length : factory.cache.getContentLength(key);
            try {
                openNext();
            } catch (ErrorCodeException | CacheWriteException | InterruptedIOException | ParserException | java.io.UnsupportedEncodingException e) {
                // Closing first releases a span file or upstream source that openNext already
                // opened before it failed.
                close();
                throw e;
            } catch (IOException e) {
                close();
                // IOExceptions other than the rethrown kinds are wrapped with code 2000, the same
                // as read does.
                throw new WrappedException(e, 2000);
            }
            // Bytes left from the start position, or -1 while the end is unknown.
            return endPosition == -1 ? -1 : endPosition - readPosition;
        }

        /** Opens the cached span at readPosition, or upstream when the cache has no byte there. */
        private void openNext() throws IOException {
            if (endPosition != -1 && readPosition >= endPosition) {
                return;
            }
            CachedSpan span = factory.cache.getSpan(key, readPosition);
            if (span != null) {
                spanFile = new RandomAccessFile(span.file, "r");
                // Worked case: span at 1000 with length 500 and readPosition 1200 seeks to 200 in
                // the file and leaves 300 bytes; an endPosition of 1250 cuts this to 50.
                spanFile.seek(readPosition - span.position);
                spanRemaining = span.position + span.length - readPosition;
                if (endPosition != -1) {
                    spanRemaining = Math.min(spanRemaining, endPosition - readPosition);
                }
                return;
            }
            // Each upstream open gets a fresh sink, and the listeners added so far are passed on
            // so transfers are reported.
            DataSource source = new CachingDataSource(factory.upstreamFactory.createPresenter(), factory.sinkFactory.createSink());
            for (TransferListener listener : listeners) {
                source.addTransferListener(listener);
            }
            upstream = source;
            boolean lengthKnown = endPosition != -1;
            // Upstream is asked for bytes from readPosition to the request's end, so once the
            // cache has a gap everything after it is fetched upstream, even ranges a later span
            // already holds.
            long opened = source.open(new DataRequest(request.uri, 0, request.httpMethod, request.httpBody, request.httpHeaders, readPosition,
                    lengthKnown ? endPosition - readPosition : -1, key, factory.flags));
            if (!lengthKnown && opened != -1) {
                // An open-ended request tells the resource's whole length.
                endPosition = readPosition + opened;
                // Storing the length lets a later open-ended request know its end without asking
                // upstream.
                factory.cache.setContentLength(key, endPosition);
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws InterruptedIOException, java.io.UnsupportedEncodingException, CacheWriteException, ErrorCodeException, ParserException {
            if (length == 0) {
                // A zero-length read returns at once without opening a span or upstream.
                return 0;
            }
            try {
                while (true) {
                    if (endPosition != -1 && readPosition >= endPosition) {
                        return -1;
                    }
                    // Nothing is open at the first read or after a span ran out; openNext then
                    // picks the span or upstream at the new readPosition.
                    if (spanFile == null && upstream == null) {
                        openNext();
                    }
                    if (spanFile != null) {
                        // The cast is safe because the count is at most length, an int; a spent
                        // span reads as end, its file is closed and the loop looks again at the
                        // same position.
                        int read = spanRemaining == 0 ? -1 : spanFile.read(buffer, offset, (int) Math.min(length, spanRemaining));
                        if (read == -1) {
                            spanFile.close();
                            spanFile = null;
                            continue;
                        }
                        spanRemaining -= read;
                        readPosition += read;
                        return read;
                    }
                    if (upstream == null) {
                        return -1;
                    }
                    int read = upstream.read(buffer, offset, length);
                    if (read == -1) {
                        // An open-ended upstream that ends tells the resource's length:
                        // readPosition is then exactly the bytes there are, and it is stored for
                        // later requests.
                        if (endPosition == -1) {
                            endPosition = readPosition;
                            factory.cache.setContentLength(key, endPosition);
                        }
                        return -1;
                    }
                    readPosition += read;
                    return read;
                }
            } catch (ErrorCodeException | CacheWriteException | InterruptedIOException | ParserException | java.io.UnsupportedEncodingException e) {
                throw e;
            } catch (IOException e) {
                // Only unexpected IOExceptions are wrapped; the listed kinds pass through as they
                // are.
                throw new WrappedException(e, 2000);
            }
        }

        @Override
        public Uri getUri() {
            // Null until open has been called.
            return request == null ? null : request.uri;
        }

        @Override
        public void close() {
            try {
                if (spanFile != null) {
                    spanFile.close();
                }
            } catch (IOException e) {
                // Nothing was written to a file opened for reading.
            } finally {
                // The fields are cleared in finally so upstream is still closed when closing the
                // span file throws, and a second close finds nothing to close.
                spanFile = null;
                DataSource source = upstream;
                upstream = null;
                if (source != null) {
                    source.close();
                }
            }
        }
    }
}
