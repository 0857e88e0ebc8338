package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Reads six AC-4 sync frames built here (no encoder here writes AC-4): 48 kHz, frame_rate_index
// 2, so 1920 samples (40 ms) a frame.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Ac4ExtractorTest {
    @Test
    public void readsSyncFramesWithTheirTimes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 6; i++) {
            // Sync word, 40 bytes of frame, then the table of contents: bitstream_version 2,
            // sequence_counter i, b_wait_frames 0, fs_index 1, frame_rate_index 2.
            int bits = (2 << 16) | (i << 6) | (1 << 4) | 2;
            byte[] frame = new byte[44];
            frame[0] = (byte) 0xAC;
            frame[1] = 0x40;
            frame[3] = 40;
            frame[4] = (byte) (bits >> 10);
            frame[5] = (byte) (bits >> 2);
            frame[6] = (byte) (bits << 6);
            out.write(frame, 0, frame.length);
        }
        byte[] data = out.toByteArray();
        Ac4Extractor extractor = new Ac4Extractor();
        assertTrue(extractor.sniff(RecordingOutput.input(data, 0)));
        assertFalse(extractor.sniff(RecordingOutput.input(RecordingOutput.noise(), 0)));
        RecordingOutput output = new RecordingOutput();
        extractor.init(output);
        RecordingOutput.readAll(extractor, RecordingOutput.input(data, 0));
        assertEquals("audio/ac4", output.format.sampleMimeType);
        assertEquals(48000, output.format.sampleRate);
        assertEquals(6, output.times.size());
        assertEquals(5 * 40000L, (long) output.times.get(5));
        assertEquals(44, (int) output.sizes.get(0));
        // No index: the seek map isn't seekable, and a seek restarts the times at zero.
        assertFalse(output.seekMap.isPlaying());
        extractor.seek(0, 0);
        output.clear();
        RecordingOutput.readAll(extractor, RecordingOutput.input(data, 0));
        assertEquals(0L, (long) output.times.get(0));
        assertEquals(6, output.times.size());
    }
}
