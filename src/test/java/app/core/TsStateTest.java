package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// sine.ts (ffmpeg: 0.3 s of MP2 at 16 kHz, mono, in MPEG-TS) holds five 1152-sample frames (72 ms
// each): the program tables lead to one MPEG audio track whose samples start at time 0.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TsStateTest {
    @Test
    public void readsTheProgramsAudioTrack() throws Exception {
        byte[] data = RecordingOutput.file("sine.ts");
        TsState extractor = new TsState(1, 0, null, new TimestampAdjuster(0L), new StreamReaderFactory(0, new ArrayList()));
        assertTrue(extractor.sniff(RecordingOutput.input(data, 0)));
        assertFalse(extractor.sniff(RecordingOutput.input(RecordingOutput.noise(), 0)));
        RecordingOutput output = new RecordingOutput();
        extractor.init(output);
        RecordingOutput.readAll(extractor, RecordingOutput.input(data, 0));
        assertEquals("audio/mpeg-l2", output.format.sampleMimeType);
        assertEquals(16000, output.format.sampleRate);
        assertEquals(5, output.times.size());
        assertEquals(0L, (long) output.times.get(0));
        assertEquals(4 * 72000L, (long) output.times.get(4));
        // Not indexed: a seek back to the start reads the same samples with the same times.
        assertFalse(output.seekMap.isPlaying());
        List<Long> first = new ArrayList<>(output.times);
        extractor.seek(0, 0);
        output.clear();
        RecordingOutput.readAll(extractor, RecordingOutput.input(data, 0));
        assertEquals(first, output.times);
    }
}
