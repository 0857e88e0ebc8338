/*
 * Checks that the video background loads a local transport-stream file into its own player, which
 * reaches state 3 with looping and autoplay on, all under Robolectric with a fake decoder. A
 * decoder named test.avc is registered for 32x32 video/avc and copies each input buffer to its
 * output, so decoding needs no real codec. The host activity is built but not set up, so the
 * surface, its readiness, the active flag and the file URL are set by hand before startLoad. The
 * test then steps the main looper in small increments until the player is ready or ten seconds
 * pass.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import ru.brivotra.launcher.MainActivity;

/** The video background loads a local file into the app's own player, which plays it in a loop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentVideoJobTest {
    @Test
    public void videoBackgroundPlaysLocalFile() throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 32, 32)).setIsEncoder(false)
                        .setColorFormats(new int[] {21}).build()).build());
        // The two numbers are the input and output buffer sizes; the lambda copies input straight
        // to output.
        ShadowMediaCodec.addDecoder("test.avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        File file = File.createTempFile("wall", ".ts");
        try (InputStream in = getClass().getResourceAsStream("/media/avc.ts")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MainActivity host = Robolectric.buildActivity(MainActivity.class).get();
        host.glass = new GlassManager(host);
        // The static default mode is saved, switched for this one construction and restored right
        // after, so other tests keep the usual mode.
        SurfaceMode before = VideoBackground.defaultSurfaceMode;
        VideoBackground.defaultSurfaceMode = SurfaceMode.TEXTURE_HW_SYNC;
        VideoBackground video = new VideoBackground(host, new FrameLayout(host), new ImageView(host),
                new LauncherCallback(host, (byte) 12), new LauncherCallback(host, (byte) 16));
        VideoBackground.defaultSurfaceMode = before;
        // Surface and flags set by hand because no view is laid out to provide them.
        video.surface = new Surface(new SurfaceTexture(0));
        video.surfaceReady = true;
        video.active = true;
        video.currentUrl = Uri.fromFile(file).toString();
        video.startLoad();

        long end = System.currentTimeMillis() + 10_000;
        // Polls until the player exists and reports state 3, idling the main looper 10 ms at a
        // time and sleeping 5 ms so background loading can proceed; after 10 s the asserts below
        // fail instead.
        while ((video.player == null || video.player.getPlaybackState() != 3) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertNotNull(video.player);
        assertEquals(3, video.player.getPlaybackState());
        assertEquals(1, video.player.repeatMode);
        assertTrue(video.player.getPlayWhenReady());
        // Both are released here since the test created them outside any lifecycle that would free
        // them.
        video.player.release();
        video.surface.release();
    }
}
