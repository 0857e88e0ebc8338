package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import content.ContentStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import ru.brivotra.launcher.MainActivity;

/**
 * Video on the app's own player: the video background (the home's video background loops the saved video and its
 * watchdog keeps it), the screensaver's video (the screensaver plays a clip once, then moves on), and the
 * player as PlayerBuilder builds it on MPEG-TS video: two items in order, a seek while playing.
 * Android's decoder and demuxer (MediaCodec, MediaExtractor) are Robolectric's shadows, told of a
 * 32x32 H.264 track; the videos come from the content stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoJobsTest {
    ContentStub stub;

    @Before
    public void media() throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 32, 32)).setIsEncoder(false)
                        .setColorFormats(new int[] {21}).build()).build());
        ShadowMediaCodec.addDecoder("test.avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("MediaDataSource"), MediaFormat.createVideoFormat("video/avc", 32, 32), new byte[64]);
        stub = new ContentStub(0);
        stub.put("/clip.ts", "video/mp2t", RecordingOutput.file("avc.ts"));
    }

    @After
    public void stop() {
        stub.stop();
    }

    static void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(2);
    }

    @Test
    public void videoBackgroundLoopsTheSavedVideoAndTheWatchdogKeepsIt() throws Exception {
        Prefs.putString(RuntimeEnvironment.getApplication(), "bg", "video");
        RuntimeEnvironment.getApplication().getSharedPreferences("home", 0).edit().putString("backgroundVideo", stub.url("/clip.ts")).commit();
        SurfaceMode before = VideoBackground.defaultSurfaceMode;
        VideoBackground.defaultSurfaceMode = SurfaceMode.TEXTURE_HW_SYNC;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoBackground.defaultSurfaceMode = before;
        VideoBackground video = activity.videoWallpaper;
        // Android gives the TextureView its texture once drawn, and tells of each frame on it.
        SurfaceTexture texture = new SurfaceTexture(0);
        video.textureView.setSurfaceTexture(texture);
        TextureView.SurfaceTextureListener listener = video.textureView.getSurfaceTextureListener();
        listener.onSurfaceTextureAvailable(texture, 1920, 1080);
        for (int t = 0; t < 300 && (video.player == null || video.player.getPlaybackState() != 3); t++) {
            step();
        }
        Player player = video.player;
        assertEquals(3, player.getPlaybackState());
        assertEquals(1, player.repeatMode);
        assertSame(video.surface, player.activePayload);

        // A frame has come: playback is attached (the still goes) and the watchdog checks on it.
        listener.onSurfaceTextureUpdated(texture);
        new SeekRetryTask(video, video.loadGeneration, player, new MutableInt(0)).run();
        assertTrue(video.attached);
        int loops = 0;
        boolean ended = false;
        long last = -1;
        for (int t = 0; t < 700; t++) {
            step();
            if (video.player != player) break;
            if (player.isPlaying()) listener.onSurfaceTextureUpdated(texture);
            loops += player.getCurrentPosition() < last ? 1 : 0;
            ended |= player.getPlaybackState() == 4;
            last = player.getCurrentPosition();
        }
        // Seven seconds on, the same player loops the item (never ended); the watchdog saw it
        // advance three times and switched no surface mode.
        assertSame(player, video.player);
        assertTrue(loops > 2 && !ended);
        assertEquals(0, video.surfaceSwitchCount);
        assertTrue(video.pendingTicks >= 3);
        assertEquals(8, video.imageView.getVisibility());
        video.release();
    }

    @Test
    public void screensaverPlaysTheClipOnceAndMovesOn() throws Exception {
        ScreensaverView saver = new ScreensaverView(new ContextWrapper(RuntimeEnvironment.getApplication()));
        saver.started = true;
        saver.playerEnabled = true;
        saver.sessionId = 1;
        saver.startAerialPlayer(1, stub.url("/clip.ts"));
        Player player = saver.player;
        assertEquals(0, player.repeatMode);
        // Android gives the SurfaceView's holder its surface.
        player.setVideoSurface(new Surface(new SurfaceTexture(0)));
        StringBuilder states = new StringBuilder();
        player.listeners.add(new PlayerListener() {
            @Override
            public void onMaxSeekToPreviousPositionChanged(int state) {
                states.append(state);
            }
        });
        for (int t = 0; t < 300 && states.indexOf("4") < 0; t++) {
            step();
        }
        // Ready, ended; the end posts the next step (advance), which finds nothing more to play
        // and lets the player go.
        assertEquals("2341", states.toString());
        assertNull(saver.player);
    }

    @Test
    public void playerPlaysTwoTsVideosInOrderAndSeeksWhilePlaying() throws Exception {
        Player player = PlayerLoopTest.build(RuntimeEnvironment.getApplication());
        player.setVideoSurface(new Surface(new SurfaceTexture(0)));
        // 1.5 s (a key frame every 250 ms), then 0.12 s; read by the project's own TS reader.
        player.setMediaSources(Arrays.asList(PlayerLoopTest.source(player.mediaSourceFactory, "loop.ts"), PlayerLoopTest.source(player.mediaSourceFactory, "avc.ts")));
        player.setPlaying(true);
        player.prepare();
        List<Integer> states = new ArrayList<>();
        List<Integer> windows = new ArrayList<>();
        List<Long> positions = new ArrayList<>();
        for (int i = 0; i < 300 && player.getCurrentPosition() < 200; i++) {
            PlayerLoopTest.runUntil(player, -1, 10, states, windows, positions);
        }
        player.seekTo(0, 1000);
        step();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        positions.clear();
        PlayerLoopTest.runUntil(player, 4, 3_000, states, windows, positions);

        assertTrue(states.contains(2) && states.contains(3)); // buffering and ready, in the order the polling catches them
        assertEquals(4, (int) states.get(states.size() - 1));
        assertEquals(Arrays.asList(0, 1), windows);
        // After the seek the first item went on from 1000 ms (never from before), then the second.
        assertTrue(positions.get(0) >= 1000);
        assertTrue(positions.contains(1200L));
        player.release();
    }
}
