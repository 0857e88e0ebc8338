/*
 * Drives a real player on Robolectric's main looper against media files from the test resources.
 * It steps simulated time and samples the playback state, window index and position to check
 * playlist order, the end state, repeat, a paused seek and video playback through a fake decoder.
 * Each test builds its own player and releases it at the end.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

// A player built as the app builds it (its renderers from RendererFactory through PlayerBuilder)
// plays a playlist of a WAV and an MP3 file: idle, buffering, ready, ended, the items in order,
// the position moving on; with repeat mode 1 an item plays again instead of ending; a seek while
// paused. The video renderer decodes an FLV's H.264 through Robolectric's codec and loops it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerLoopTest {
    /**
     * The media source is built from a file URI, so the resource is first copied to a temporary
     * file whose name ends with the resource name.
     */
    static View2 source(MediaSourceFactory2 factory, String name) throws Exception {
        File file = File.createTempFile("player", name);
        try (InputStream in = PlayerLoopTest.class.getResourceAsStream("/media/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MediaEntry2 entry = new MediaEntry2(Uri.fromFile(file), null, null, new ArrayList(), ImmutableArrayList.EMPTY, -9223372036854775807L);
        return factory.createMediaSource(new PlaybackConfig("", new ClippingProperties(new Timestamp()), entry,
                new LiveConfiguration(new LiveConfigurationBuilder()), TrackMetadata.EMPTY, EmptyValue.INSTANCE));
    }

    static Player build(Context context) {
        return new ImageLoaderBuilder(context, new RendererFactory(context, new AudioProvider(context), ExtractorFactory.INSTANCE)).build();
    }

    /** Lets time run in steps of 10 ms until the state is reached; records states and windows seen. */
    static void runUntil(Player player, int state, long maxMs, List<Integer> states, List<Integer> windows, List<Long> positions) throws Exception {
        // The state is checked before each step, so a target of -1, which never occurs, makes the
        // loop just run for maxMs; 200 ms is 20 steps.
        for (long t = 0; t < maxMs && player.getPlaybackState() != state; t += 10) {
            // Moving the main looper's clock fires its due messages. The short real sleep lets
            // work on other threads run, and the second idle delivers what they posted before the
            // readings are taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(3);
            shadowOf(Looper.getMainLooper()).idle();
            // States and windows are recorded only when they change, positions at every step, so a
            // drop in position shows a restart.
            if (states.isEmpty() || states.get(states.size() - 1) != player.getPlaybackState()) {
                states.add(player.getPlaybackState());
            }
            int window = player.getCurrentWindowIndex();
            if (windows.isEmpty() || windows.get(windows.size() - 1) != window) {
                windows.add(window);
            }
            positions.add(player.getCurrentPosition());
        }
    }

    @Test
    public void playsThePlaylistInOrderToTheEnd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Player player = build(context);
        MediaSourceFactory2 factory = player.mediaSourceFactory;
        List<Integer> states = new ArrayList<>();
        List<Integer> windows = new ArrayList<>();
        List<Long> positions = new ArrayList<>();
        // The idle state before prepare and the buffering state right after it are recorded by
        // hand, since runUntil records only what it sees after its first step.
        states.add(player.getPlaybackState());
        player.setMediaSources(Arrays.asList(source(factory, "tone.wav"), source(factory, "tone.mp3")));
        player.setPlaying(true);
        player.prepare();
        states.add(player.getPlaybackState());
        runUntil(player, 4, 10_000, states, windows, positions);

        assertEquals(4, player.getPlaybackState());
        assertEquals(Arrays.asList(1, 2, 3), states.subList(0, 3));
        assertEquals(4, (int) states.get(states.size() - 1));
        assertEquals(Arrays.asList(0, 1), windows);
        // The MP3 is 0.575 s long; the player stops at its end.
        assertEquals(575, player.getDuration(), 30);
        assertEquals(player.getDuration(), player.getCurrentPosition());
        // At least one sampled position strictly inside the item shows that time advanced between
        // the start and the end.
        boolean moved = false;
        for (long position : positions) {
            moved |= position > 0 && position < player.getDuration();
        }
        assertTrue(moved);
        player.release();
    }

    @Test
    public void repeatModeOnePlaysTheItemAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Player player = build(context);
        player.setRepeatMode(1);
        player.setMediaSources(Arrays.asList(source(player.mediaSourceFactory, "tone.wav")));
        player.setPlaying(true);
        player.prepare();
        List<Integer> states = new ArrayList<>();
        List<Integer> windows = new ArrayList<>();
        List<Long> positions = new ArrayList<>();
        // State 4 is not expected here, so the loop ends after one simulated second.
        runUntil(player, 4, 1_000, states, windows, positions);

        // A quarter-second item played through a second: never ended (each repeat buffers the item
        // anew for a moment, so the last state seen may be 2 or 3), the position went back.
        assertTrue(states.contains(3) && !states.contains(4));
        boolean wentBack = false;
        // A position lower than the one before marks a restart of the item.
        for (int i = 1; i < positions.size(); i++) {
            wentBack |= positions.get(i) < positions.get(i - 1);
        }
        assertTrue(wentBack);
        player.release();
    }

    @Test
    public void seeksWhilePausedAndPlaysOnFromThere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Player player = build(context);
        player.setMediaSources(Arrays.asList(source(player.mediaSourceFactory, "tone.mp3")));
        player.prepare();
        List<Integer> states = new ArrayList<>();
        List<Integer> windows = new ArrayList<>();
        List<Long> positions = new ArrayList<>();
        runUntil(player, 3, 2_000, states, windows, positions);
        // Without setPlaying(true) the player reaches ready but stays at the start.
        assertEquals(0, player.getCurrentPosition());

        player.seekTo(0, 300);
        runUntil(player, -1, 200, states, windows, positions);
        // Paused, the position stays where the seek put it.
        assertEquals(3, player.getPlaybackState());
        assertEquals(300, player.getCurrentPosition());

        player.setPlaying(true);
        // Cleared so the first entry is the first position read after play starts, which must not
        // fall before the seek target.
        positions.clear();
        runUntil(player, 4, 2_000, states, windows, positions);
        assertEquals(4, player.getPlaybackState());
        assertTrue(positions.get(0) >= 300);
        player.release();
    }

    @Test
    public void seekBeforeTheTimelineIsKnownGivesTheTarget() {
        Player player = build(RuntimeEnvironment.getApplication());
        // No media has been set, so no timeline exists; the requested window index and position
        // are reported back as given.
        player.seekTo(1, 300);
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(300, player.getCurrentPosition());
        player.release();
    }

    @Test
    public void loopsAVideoThroughTheVideoRenderer() throws Exception {
        // Registers a decoder for video/avc in Robolectric's codec list, with colour format 21 in
        // its capabilities, so the video renderer can pick it for the FLV's H.264 track.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 32, 32)).setIsEncoder(false)
                        .setColorFormats(new int[] {21}).build()).build());
        // The fake decoder has 64 KiB input and output buffers and copies each input buffer into
        // its output.
        ShadowMediaCodec.addDecoder("test.avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        Player player = build(RuntimeEnvironment.getApplication());
        // Gives the video renderer a surface to render onto, backed by a SurfaceTexture.
        player.setVideoSurface(new Surface(new SurfaceTexture(0)));
        player.setRepeatMode(1);
        player.setMediaSources(Arrays.asList(source(player.mediaSourceFactory, "av.flv")));
        player.setPlaying(true);
        player.prepare();
        List<Integer> states = new ArrayList<>();
        List<Long> positions = new ArrayList<>();
        runUntil(player, 4, 1_500, states, new ArrayList<>(), positions);

        // The quarter-second video (ready only once the video renderer has its format and samples)
        // went round several times and never ended.
        assertTrue(states.contains(3));
        assertTrue(!states.contains(4));
        // Each fall in position counts as one pass back to the start; two or more show the loop
        // turned repeatedly.
        int restarts = 0;
        for (int i = 1; i < positions.size(); i++) {
            restarts += positions.get(i) < positions.get(i - 1) ? 1 : 0;
        }
        assertTrue(restarts >= 2);
        player.release();
    }
}
