/*
 * Runs one item through the source's whole life the way a player would. prepareSource reports
 * timelines to a listener, and createPeriod asks for the first period with an allocator keyed by
 * the same player id. prepare loads in the background until the period calls back, selectTracks
 * opens a sample stream, and readData pulls the format and then each sample. Background results
 * reach the test only when the main looper is idled, so every wait alternates sleeping and idling.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A stream source made by the source factory prepares a WAV file that ffmpeg wrote (a quarter
// second of 8 kHz mono PCM): a placeholder timeline first, then the file's duration, one audio
// track, and its samples read back in order up to the end.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgressiveSourceTest {
    /**
     * Sleeps and runs the main looper's pending tasks until a callback sets done[0], giving up
     * after 500 rounds of 10 ms (about five seconds) so the caller's assert reports the failure.
     */
    static void idleUntil(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void preparesAFileIntoATimelineWithItsTrack() throws Exception {
        File file = File.createTempFile("tone", ".wav");
        // Copies the WAV resource to a real file so it can be opened through a file Uri.
        Files.write(file.toPath(), RecordingOutput.file("tone.wav"));
        // Only a WAV extractor is offered, so that extractor alone must recognise the file.
        ExtractorHost extractors = () -> new StreamExtractor[] {new WavExtractor()};
        MediaSourceFactory3 factory = new MediaSourceFactory3(() -> new ContentDataSource(RuntimeEnvironment.getApplication()), extractors);
        MediaEntry2 entry = new MediaEntry2(Uri.fromFile(file), null, null, Collections.emptyList(), ImmutableArrayList.EMPTY, -9223372036854775807L);
        PlaybackConfig item = new PlaybackConfig("", new ClippingProperties(new Timestamp()), entry, new LiveConfiguration(new LiveConfigurationBuilder()), TrackMetadata.EMPTY, EmptyValue.INSTANCE);
        View2 source = factory.createMediaSource(item);

        List<Timeline> timelines = new ArrayList<>();
        CacheKey playerId = new CacheKey(new Format(new WeatherConfig()), "", "");
        // The placeholder timeline arrives during prepareSource itself, before any looper idling,
        // which is why exactly one is counted straight after.
        source.prepareSource((s, timeline) -> timelines.add(timeline), null, playerId);
        assertEquals(1, timelines.size());
        assertTrue(timelines.get(0).getWindow(0, new Window()).placeholder);

        // The player's allocator: allocations by player key, from the load control's pool.
        Allocator allocator = new Allocator(new HashMap());
        // The same key as the player id given to prepareSource.
        allocator.secondary = playerId;
        allocator.slot = new PoolHolder(new AllocationPool((byte) 1), 2000, 2000, 15000, 15000, 500, 500, 1500, 1500, -1, false, new HashMap());
        // A period for the placeholder's first period uid, starting at position 0.
        MediaPeriod period = source.createPeriod(new MediaPeriodId(timelines.get(0).getUidOfPeriod(0)), allocator, 0L);
        boolean[] prepared = {false};
        period.prepare(new ObservableSource() {
            @Override
            public void setObserver(MediaPeriod mediaPeriod) {
                // The period calls back here once prepared; setting the flag ends idleUntil.
                prepared[0] = true;
            }

            @Override
            public void onContinueLoadingRequested(PlaybackControl control) {
            }
        }, 0L);
        idleUntil(prepared);
        assertTrue(prepared[0]);

        // The newest timeline is the one sent after preparation.
        Window window = timelines.get(timelines.size() - 1).getWindow(0, new Window());
        assertFalse(window.placeholder);
        // 250000 µs is the quarter second the file holds.
        assertEquals(250000L, window.durationUs);
        TrackGroupArray groups = period.getTrackGroups();
        assertEquals(1, groups.length);
        Format format = groups.get(0).formats[0];
        assertEquals("audio/raw", format.sampleMimeType);
        assertEquals(8000, format.sampleRate);

        MediaRenderer selection = new MediaRenderer() {
            public Options getTrackGroup() { return groups.get(0); }
            public int length() { return 1; }
            public Format peekTrack(int index) { return format; }
            public Format currentTrack() { return format; }
        };
        SampleStream[] streams = new SampleStream[1];
        // One selection over the only track group fills streams[0] with its sample stream.
        period.selectTracks(new MediaRenderer[] {selection}, new boolean[1], streams, new boolean[1], 0L);
        // Waits until the buffered position reads Long.MIN_VALUE, which this test takes as loading
        // having reached the end, so every sample is queued before reading.
        for (int i = 0; i < 500 && period.getBufferedPositionUs() != Long.MIN_VALUE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ContextWrapper2 formatHolder = new ContextWrapper2();
        DecoderInputBuffer buffer = new DecoderInputBuffer(1);
        // The first read gives -5 and fills formatHolder with the track's format; later reads give
        // -4 with a sample in buffer.
        assertEquals(-5, streams[0].readData(formatHolder, buffer, 0));
        assertEquals(format, formatHolder.format);
        List<Long> times = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        // Stops when a read is not -4 or carries flag 4, which the assert below expects to be the
        // end flag.
        while (streams[0].readData(formatHolder, buffer, 0) == -4 && !buffer.hasFlags(4)) {
            times.add(buffer.timeUs);
            sizes.add(buffer.data.position());
            // Resetting buffer makes data.position() count only the next sample's bytes.
            buffer.clear2();
        }
        assertTrue(buffer.hasFlags(4));
        assertEquals(java.util.Arrays.asList(0L, 100000L, 200000L), times);
        // 800 + 800 + 400 = 2000 bytes for 250 ms at 8000 Hz, one byte per sample, so each
        // 800-byte sample spans 100 ms, matching the times 0, 100000 and 200000 µs.
        assertEquals(java.util.Arrays.asList(800, 800, 400), sizes);
    }
}
