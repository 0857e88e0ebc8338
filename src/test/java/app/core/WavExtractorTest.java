package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Reads a quarter second of 8 kHz mono 8-bit PCM (2000 frames after a 44-byte header) that ffmpeg wrote.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WavExtractorTest {
    @Test
    public void readsPcmInTenthSecondSamplesAndSeeks() throws Exception {
        byte[] data = RecordingOutput.file("tone.wav");
        WavExtractor extractor = new WavExtractor();
        assertTrue(extractor.sniff(RecordingOutput.input(data, 0)));
        assertFalse(extractor.sniff(RecordingOutput.input(RecordingOutput.file("tone.aac"), 0)));
        RecordingOutput output = new RecordingOutput();
        extractor.init(output);
        RecordingOutput.readAll(extractor, RecordingOutput.input(data, 0));
        assertEquals("audio/raw", output.format.sampleMimeType);
        assertEquals(8000, output.format.sampleRate);
        assertEquals(1, output.mediaType);
        assertEquals(250000L, output.durationUs);
        // A sample holds a tenth of a second (800 one-byte frames); the last one the rest.
        assertEquals(Arrays.asList(0L, 100000L, 200000L), output.times);
        assertEquals(Arrays.asList(800, 800, 400), output.sizes);

        assertTrue(output.seekMap.isPlaying());
        MediaPosition point = output.seekMap.open(150000L).first;
        assertEquals(150000L, point.timeUs);
        assertEquals(44 + 1200, point.position);
        extractor.seek(point.position, point.timeUs);
        output.clear();
        RecordingOutput.readAll(extractor, RecordingOutput.input(data, (int) point.position));
        // The 800 frames after the seek point make one sample that starts at the seek time.
        assertEquals(Arrays.asList(150000L), output.times);
        assertEquals(Arrays.asList(800), output.sizes);
    }
}
