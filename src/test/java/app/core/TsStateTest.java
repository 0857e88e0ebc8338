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

// sine.ts (ffmpeg: 1 s of MP2 at 16 kHz, mono, in MPEG-TS) holds fourteen 1152-sample frames
// (72 ms each) in three PES packets: the program tables lead to one MPEG audio track whose samples
// start at time 0, its PCRs give the duration, and a seek searches them for the time's packet.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TsStateTest {
    // The program association tables with their reserved bits 0 (version byte 0x01: version 0,
    // current) still give the program.
    @Test
    public void takesTheCurrentTableWhateverItsReservedBits() throws Exception {
        byte[] data = RecordingOutput.file("sine.ts");
        for (int at = 0; at < data.length; at += 188) {
            if (data[at + 1] == 0x40 && data[at + 2] == 0) {
                data[at + 10] = 0x01;
                int crc = Util.crc32(at + 5, at + 17, -1, data);
                for (int i = 0; i < 4; i++) {
                    data[at + 17 + i] = (byte) (crc >> (24 - 8 * i));
                }
            }
        }
        TsState extractor = new TsState(1, 0, null, new TimestampAdjuster(0L), new StreamReaderFactory(0, new ArrayList()));
        RecordingOutput output = new RecordingOutput();
        extractor.init(output);
        RecordingOutput.readWithSeeks(extractor, data, 0);
        assertEquals(14, output.times.size());
    }

    @Test
    public void readsTheProgramAndSeeksByTime() throws Exception {
        byte[] data = RecordingOutput.file("sine.ts");
        TsState extractor = new TsState(1, 0, null, new TimestampAdjuster(0L), new StreamReaderFactory(0, new ArrayList()));
        assertTrue(extractor.sniff(RecordingOutput.input(data, 0)));
        assertFalse(extractor.sniff(RecordingOutput.input(RecordingOutput.noise(), 0)));
        RecordingOutput output = new RecordingOutput();
        extractor.init(output);
        RecordingOutput.readWithSeeks(extractor, data, 0);
        assertEquals("audio/mpeg-l2", output.format.sampleMimeType);
        assertEquals(16000, output.format.sampleRate);
        assertEquals(14, output.times.size());
        assertEquals(0L, (long) output.times.get(0));
        assertEquals(13 * 72000L, (long) output.times.get(13));
        List<Long> all = new ArrayList<>(output.times);

        assertTrue(output.seekMap.isPlaying());
        assertTrue(output.seekMap.getDurationUs() > 500000L);
        long target = 500000L;
        MediaPosition point = output.seekMap.open(target).first;
        extractor.seek(point.position, target);
        output.clear();
        RecordingOutput.readWithSeeks(extractor, data, (int) point.position);
        // The search lands on a packet before the target: the samples from there on, with the
        // times they had.
        assertTrue(output.times.size() < all.size());
        assertTrue(output.times.get(0) <= target);
        assertEquals(all.subList(all.size() - output.times.size(), all.size()), output.times);
    }
}
