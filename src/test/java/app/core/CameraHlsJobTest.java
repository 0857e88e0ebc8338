/*
 * Serves a master playlist, a media playlist and two segments from a local HTTP server, then plays
 * them through CameraView. The server checks the bearer token and records each accepted path. The
 * test drives the main looper until the player reaches state 4 or 10 seconds pass. It then checks
 * the exact request order and that state 3 was seen on the way.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * A camera's live HLS stream served on 127.0.0.1 (a master playlist, its media playlist and
 * two MPEG-TS segments, avc.ts cut in two; 401 without the server's bearer token, as Home Assistant
 * answers) plays in CameraView's player: the media playlist first lists one segment, and on reload
 * the second one and its end; the segments are read in order, the player gets ready and plays to the
 * stream's end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraHlsJobTest {
    @Test
    public void hlsStreamPlaysInTheCameraView() throws Exception {
        // Registers a non-encoding AVC codec with Robolectric's codec list, so the player finds a
        // decoder for the 32×32 stream.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 32, 32)).setIsEncoder(false)
                        .setColorFormats(new int[] {21}).build()).build());
        // The fake decoder copies each input buffer to its output unchanged.
        ShadowMediaCodec.addDecoder("test.avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        byte[] ts = RecordingOutput.file("avc.ts");
        // MPEG-TS packets are 188 bytes, so cutting at 1504 bytes ends the first segment exactly
        // after 8 packets.
        int cut = 8 * 188;
        String master = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=64000,RESOLUTION=32x32\nvideo/media.m3u8\n";
        // This playlist has no end tag, so the player must reload it. The "ended" version adds
        // seg1.ts and #EXT-X-ENDLIST.
        String live = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:0.080,\nseg0.ts\n";
        String ended = live + "#EXTINF:0.040,\nseg1.ts\n#EXT-X-ENDLIST\n";
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port; it is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Requests without exactly "Bearer t0k" get 401 with no body (length -1) and are not
            // recorded.
            if (!"Bearer t0k".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            }
            requests.add(path);
            byte[] body = path.endsWith("master.m3u8") ? master.getBytes(StandardCharsets.UTF_8)
                    : path.endsWith("media.m3u8") ? (requests.size() < 4 ? live : ended).getBytes(StandardCharsets.UTF_8)
                    : path.endsWith("seg0.ts") ? Arrays.copyOfRange(ts, 0, cut)
                    : path.endsWith("seg1.ts") ? Arrays.copyOfRange(ts, cut, ts.length) : null;
            // Any other path gets 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        CameraView view = new CameraView(RuntimeEnvironment.getApplication(), true);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // The token saved here matches the one the server demands, so recorded requests prove
            // the player sent it. commit writes synchronously, before startHls runs.
            RuntimeEnvironment.getApplication().getSharedPreferences("smarthome", 0).edit()
                    .putString("url", base).putString("token", "t0k").commit();
            view.startHls(1, base + "/api/hls/t/master.m3u8", base);
            // Supplies a surface texture through the view's listener, as if the texture view had
            // become available.
            view.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 32, 32);
            List<Integer> states = new ArrayList<>();
            long end = System.currentTimeMillis() + 10_000;
            // Each pass advances the main looper by 10 ms and sleeps 3 ms of real time, so loader
            // and server threads can progress. A state is recorded only when it differs from the
            // last one seen.
            while (view.player.getPlaybackState() != 4 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(3);
                if (states.isEmpty() || states.get(states.size() - 1) != view.player.getPlaybackState()) {
                    states.add(view.player.getPlaybackState());
                }
            }
            // The exact list shows that each file was fetched once, in order, with a single
            // playlist reload between the segments.
            assertEquals(Arrays.asList("/api/hls/t/master.m3u8", "/api/hls/t/video/media.m3u8",
                    "/api/hls/t/video/seg0.ts", "/api/hls/t/video/media.m3u8", "/api/hls/t/video/seg1.ts"), requests);
            assertTrue(states.toString(), states.contains(3));
            assertEquals(4, view.player.getPlaybackState());
        } finally {
            // Runs even on failure, so no player or server outlives the test.
            view.releasePlayer();
            server.stop(0);
        }
    }
}
