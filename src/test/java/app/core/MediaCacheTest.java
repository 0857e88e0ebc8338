/*
 * Checks MediaCache, the disk cache behind the wallpaper video sources, with a local HttpServer
 * that logs each request path and Range header. CachingSourceFactory reads through the cache,
 * filling it from an HttpDataSource upstream through a CacheSinkFactory. CacheEvictor drops the
 * least recently used data past its byte limit. A cache reopened on the same folder and
 * CacheDatabaseProvider must see the same spans and last-use times. A refused upstream connection
 * must surface as an ErrorCodeException with its code.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The wallpaper video cache: the first read goes to the server on 127.0.0.1 and is written to the
// disk cache, later reads (also after the cache is reopened) come from the cache; the evictor drops
// the least recently used spans past its limit.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaCacheTest {
    @Test
    public void secondReadComesFromTheDiskCache() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        byte[] body = new byte[5000];
        for (int i = 0; i < body.length; i++) {
            // The bytes follow i * 7, so a shifted or truncated range would not compare equal.
            body[i] = (byte) (i * 7);
        }
        List<String> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            seen.add(exchange.getRequestURI().getPath() + " " + range);
            // A Range header bytes=N-… is served from N to the end of the body; any end value in
            // it is ignored.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            // 206 marks a ranged reply and 200 a full one.
            exchange.sendResponseHeaders(range != null ? 206 : 200, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File dir = new File(context.getCacheDir(), "video-wallpapers-m3");
            CacheDatabaseProvider database = new CacheDatabaseProvider(context, "exoplayer_internal.db", null, 1);
            // A 12000-byte limit holds two 5000-byte files but not three.
            MediaCache cache = new MediaCache(dir, new CacheEvictor(12000), database);
            CachingSourceFactory factory = factory(cache);

            assertArrayEquals(body, readAll(open(factory, base + "/a.mp4", 0, -1)));
            assertArrayEquals(body, readAll(open(factory, base + "/a.mp4", 0, -1)));
            // The 100-byte slice at offset 1200 also comes from the cached file.
            assertArrayEquals(Arrays.copyOfRange(body, 1200, 1300), readAll(open(factory, base + "/a.mp4", 1200, 100)));
            // Three reads make a single request: only the first went to the server.
            assertEquals(Arrays.asList("/a.mp4 null"), seen);

            // Reopened over the same folder and database, the index still holds the file.
            MediaCache reopened = new MediaCache(dir, new CacheEvictor(12000), database);
            assertArrayEquals(body, readAll(open(factory(reopened), base + "/a.mp4", 0, -1)));
            assertEquals(1, seen.size());

            // Two more files pass the 12000-byte limit: the least recently used, a.mp4, goes
            // (its known length turns the new request into a range).
            CachingSourceFactory third = factory(reopened);
            readAll(open(third, base + "/b.mp4", 0, -1));
            readAll(open(third, base + "/c.mp4", 0, -1));
            // b and c bring the total to 15000 bytes, past the limit, so a.mp4, the least recently
            // used, is evicted, leaving b and c at 10000.
            assertEquals(10000, reopened.evictor.currentSize);
            readAll(open(third, base + "/a.mp4", 0, -1));
            readAll(open(third, base + "/c.mp4", 0, -1));
            // a.mp4 is fetched again as bytes=0-4999 because its length is still known. The second
            // c.mp4 read comes from the cache and adds no request.
            assertEquals(Arrays.asList("/a.mp4 null", "/b.mp4 null", "/c.mp4 null", "/a.mp4 bytes=0-4999"), seen);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void lastUseOutlivesAReopen() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "touched");
        CacheDatabaseProvider database = new CacheDatabaseProvider(context, "touched.db", null, 1);
        MediaCache cache = new MediaCache(dir, new CacheEvictor(12000), database);
        // startFile gives a file to write for key k at offset 0, and commitFile enters it into the
        // index as a span.
        File file = cache.startFile("k", 0);
        Files.write(file.toPath(), new byte[10]);
        cache.commitFile("k", 0, file);
        // The 5 ms pause means a new touch during the reopen would get a different time than the
        // stored one.
        Thread.sleep(5);
        long touched = cache.getSpan("k", 0).lastTouch;
        MediaCache reopened = new MediaCache(dir, new CacheEvictor(12000), database);
        // The span map is read while holding the reopened cache's monitor.
        synchronized (reopened) {
            assertEquals(touched, reopened.spansByKey.get("k").get(0).lastTouch);
        }
    }

    @Test
    public void refusedUpstreamKeepsItsErrorCode() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        CachingSourceFactory factory = factory(new MediaCache(new File(context.getCacheDir(), "refused"), new CacheEvictor(12000),
                new CacheDatabaseProvider(context, "refused.db", null, 1)));
        factory.setUpstreamFactory(new OggPacketReader((byte) 0));
        int port;
        // The socket takes a free port and is closed at once, so the later connection to that port
        // is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        try {
            open(factory, "http://127.0.0.1:" + port + "/a.mp4", 0, -1);
            fail();
        } catch (ErrorCodeException e) {
            // The refused connection must keep code 2001 after passing through the caching source.
            assertEquals(2001, e.code);
        }
    }

    static CachingSourceFactory factory(MediaCache cache) {
        CachingSourceFactory factory = new CachingSourceFactory();
        factory.setCache(cache);
        // Upstream requests use plain URL.openConnection. Its IOException is rethrown unchecked
        // because the lambda cannot throw it.
        factory.setUpstreamFactory(() -> new HttpDataSource("tok", value -> {
            try {
                return ((URL) value).openConnection();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }, 0));
        // The sink factory writes fetched data into the same cache that serves the reads.
        CacheSinkFactory sinks = new CacheSinkFactory((byte) 0);
        sinks.setCache(cache);
        sinks.applyDefaults();
        factory.setSinkFactory(sinks);
        factory.applyDefaultFlags();
        return factory;
    }

    /**
     * Closes the source even when reading throws, so it is never left open.
     */
    static byte[] readAll(DataSource source) throws Exception {
        try {
            return DataSourcesTest.readAll(source);
        } finally {
            source.close();
        }
    }

    /**
     * createPresenter makes the source; in this test a length of -1 reads everything from offset
     * to the end.
     */
    static DataSource open(CachingSourceFactory factory, String url, long offset, long length) throws Exception {
        DataSource source = factory.createPresenter();
        source.open(DataSourcesTest.request(url, offset, length));
        return source;
    }
}
