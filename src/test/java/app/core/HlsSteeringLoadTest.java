/*
 * Serves a fixed steering manifest from an in-process JDK HTTP server on an ephemeral loopback
 * port. The test loads it with a real HttpDataSource inside DataLoadTask2, then checks how
 * SteeringManifestParser maps each JSON key onto the result's fields and that the source counted
 * every byte.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// An HLS content-steering playlist served on 127.0.0.1 is loaded by the playlist load task over
// HTTP and parsed: version, TTL, the reload URI against the playlist's own, pathway priority and a
// pathway clone with its host, query and per-variant replacements.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HlsSteeringLoadTest {
    @Test
    public void steeringPlaylistIsLoadedAndParsed() throws Exception {
        // Plain ASCII, so its length in chars equals its length in UTF-8 bytes, which the
        // bytesRead check at the end relies on.
        String manifest = "{\"VERSION\":1,\"TTL\":30,\"RELOAD-URI\":\"next.json?session=7\","
                + "\"PATHWAY-PRIORITY\":[\"CDN-B\",\"CDN-A\"],"
                + "\"PATHWAY-CLONES\":[{\"BASE-ID\":\"CDN-A\",\"ID\":\"CDN-C\",\"URI-REPLACEMENT\":"
                + "{\"HOST\":\"c.example\",\"PARAMS\":{\"token\":\"x\"},\"PER-VARIANT-URIS\":{\"v1\":\"http://c.example/v1.m3u8\"}}}]}";
        // Port 0 lets the OS choose a free port, read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/steer/manifest.json", exchange -> {
            byte[] body = manifest.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Ends in a slash so the relative reload URI resolves inside /steer/.
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/steer/";
            // The lambda opens a connection for each URL it is handed and rethrows an IOException
            // as an IllegalStateException.
            HttpDataSource source = new HttpDataSource("", value -> {
                try {
                    return ((URL) value).openConnection();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }, 0);
            DataLoadTask2 task = new DataLoadTask2(source,
                    new DataRequest(Uri.parse(base + "manifest.json"), 0L, 1, null, Collections.emptyMap(), 0L, -1L, null, 0),
                    8, new SteeringManifestParser());
            // The test reads result straight after this call, so it relies on load finishing on
            // this thread.
            task.load();

            ImageRequestKey parsed = (ImageRequestKey) task.result;
            // VERSION lands in sourceId and TTL (30) in positionUs, under the names the result
            // type uses.
            assertEquals(1, parsed.sourceId);
            assertEquals(30L, parsed.positionUs);
            // The reload URI is resolved against the manifest's own URI, giving next.json with its
            // query under the /steer/ base.
            assertEquals(Uri.parse(base + "next.json?session=7"), parsed.uri);
            assertEquals(Arrays.asList("CDN-B", "CDN-A"), parsed.primaryTracks);
            // In a clone, first holds BASE-ID and second holds ID, while resourceKey carries HOST
            // in arrayScale, PARAMS in ckey and PER-VARIANT-URIS in view.
            TripleKey clone = (TripleKey) parsed.secondaryTracks.get(0);
            assertEquals("CDN-A", clone.first);
            assertEquals("CDN-C", clone.second);
            assertEquals("c.example", clone.resourceKey.arrayScale);
            assertEquals("x", clone.resourceKey.ckey.get("token"));
            assertEquals(Uri.parse("http://c.example/v1.m3u8"), clone.resourceKey.view.get("v1"));
            assertEquals(manifest.length(), task.source.bytesRead);
        } finally {
            // Stopped in finally with no delay, so a failed assert does not leave the port bound.
            server.stop(0);
        }
    }
}
