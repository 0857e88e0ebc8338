/*
 * Runs the asset and HTTP data sources through the same cycle: open returns how many bytes it will
 * deliver, read fills a buffer until it returns -1, and close ends the read so the same source can
 * be opened again for another request. request() builds a DataRequest in which only the URI,
 * offset and length vary, and readAll drains a source in 700-byte steps, so the 3000-byte HTTP
 * body ends in a partial read. The HTTP test runs a JDK HttpServer on an ephemeral loopback port
 * that honours a Range header and records the Authorization and Range values of each request, so
 * the test can check what the source sent as well as what it read.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The asset data source reads the app's own asset, whole or from an offset, directly and through a
// DataSourceInputStream; the HTTP data source reads from a server on 127.0.0.1, whole or a range.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSourcesTest {
    static DataRequest request(String uri, long offset, long length) {
        // A length of -1 asks for everything from the offset to the end, as the asserts that
        // follow show.
        return new DataRequest(Uri.parse(uri), 0, 1, null, Collections.emptyMap(), offset, length, null, 0);
    }

    static byte[] readAll(DataSource source) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[700];
        int read;
        // Appends only the bytes each read reports, until the source signals the end with -1.
        while ((read = source.read(buffer, 0, buffer.length)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    @Test
    public void assetSourceReadsWholeAssetAndFromAnOffset() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        byte[] expected;
        try (InputStream in = context.getAssets().open("companion.html")) {
            expected = in.readAllBytes();
        }
        AssetDataSource source = new AssetDataSource(context);
        // Offset 0 and length -1 report the whole asset length.
        assertEquals(expected.length, source.open(request("asset:///companion.html", 0, -1)));
        assertArrayEquals(expected, readAll(source));
        source.close();

        // The same source, reopened after close at offset 100, reports the remaining length,
        // expected.length - 100.
        assertEquals(expected.length - 100, source.open(request("asset:///companion.html", 100, -1)));
        assertArrayEquals(Arrays.copyOfRange(expected, 100, expected.length), readAll(source));
        source.close();

        DataSourceInputStream stream = new DataSourceInputStream(new AssetDataSource(context), request("file:///android_asset/companion.html", 0, 50));
        byte[] head = new byte[80];
        int total = 0;
        int read;
        // Asks for up to 80 bytes; the loop ends on -1, so a total of 50 shows the length cap
        // holds with room left in the buffer.
        while ((read = stream.read(head, total, head.length - total)) != -1 && total < head.length) {
            total += read;
        }
        stream.close();
        assertEquals(50, total);
        assertArrayEquals(Arrays.copyOf(expected, 50), Arrays.copyOf(head, 50));
    }

    @Test
    public void httpSourceReadsWholeResourceAndARange() throws Exception {
        byte[] body = new byte[3000];
        for (int i = 0; i < body.length; i++) {
            // i * 31 cut to a byte repeats only every 256 bytes, so a read from a wrong offset
            // would give different bytes.
            body[i] = (byte) (i * 31);
        }
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/seg.ts", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Logs "Authorization Range" per request; an absent header shows as null.
            seen.add(exchange.getRequestHeaders().getFirst("Authorization") + " " + range);
            int from = 0;
            int to = body.length - 1;
            if (range != null) {
                // Parses bytes=from-to; an open-ended bytes=from- leaves to at the last byte. For
                // bytes=100-119, from is 100 and to is 119, a 20-byte reply.
                String[] bounds = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(bounds[0]);
                to = bounds.length > 1 ? Integer.parseInt(bounds[1]) : to;
            }
            // 206 for a range answer, 200 for the whole body, with the exact content length.
            exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, to - from + 1);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/seg.ts";
            // Token tok, and a connection factory that opens the URL directly, wrapping
            // IOException because the lambda cannot throw it.
            HttpDataSource source = new HttpDataSource("tok", value -> {
                try {
                    return ((URL) value).openConnection();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }, 0);
            assertEquals(body.length, source.open(request(url, 0, -1)));
            assertArrayEquals(body, readAll(source));
            source.close();
            // Offset 100 and length 20 become Range bytes=100-119, the inclusive end being 100 +
            // 20 - 1.
            assertEquals(20, source.open(request(url, 100, 20)));
            assertArrayEquals(Arrays.copyOfRange(body, 100, 120), readAll(source));
            source.close();
            // The full read sent no Range header, and both requests carried the token as a Bearer
            // credential.
            assertEquals(Arrays.asList("Bearer tok null", "Bearer tok bytes=100-119"), seen);
        } finally {
            // Stopped in finally so a failed assert does not leave the server bound.
            server.stop(0);
        }
    }
}
