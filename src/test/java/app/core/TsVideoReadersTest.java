/*
 * Reads three short video transport streams through TsState into a RecordingOutput and checks each
 * one's sample format, size and picture times. read builds a fresh extractor and output per file
 * and reads from offset 0 with readWithSeeks. One test feeds TsPayloadReader directly, sending the
 * same caption units at two times with onReady between them, and expects only the later caption to
 * be written.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Video in MPEG-TS, made by ffmpeg at 25 fps: hevc.ts (H.265, 32x32), m2v.ts (MPEG-2, 32x32) and
// avc.ts (H.264, 32x32), three frames each.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TsVideoReadersTest {
    /**
     * Same extractor arguments for every file, so the tests differ only in the stream data.
     */
    private static RecordingOutput read(String name) throws Exception {
        byte[] data = RecordingOutput.file(name);
        TsState extractor = new TsState(1, 0, null, new TimestampAdjuster(0L), new StreamReaderFactory(0, new ArrayList()));
        RecordingOutput output = new RecordingOutput();
        extractor.init(output);
        RecordingOutput.readWithSeeks(extractor, data, 0);
        return output;
    }

    @Test
    public void readsH265Pictures() throws Exception {
        RecordingOutput output = read("hevc.ts");
        assertEquals("video/hevc", output.format.sampleMimeType);
        assertEquals(32, output.format.width);
        assertEquals(32, output.format.height);
        // Only the first 10 characters of the codecs string are compared.
        assertEquals("hvc1.1.6.L", output.format.codecs.substring(0, 10));
        assertEquals(3, output.times.size());
        assertEquals(0L, (long) output.times.get(0));
        // At 25 fps pictures are 40 000 µs apart, so the third is at 2 × 40 000 = 80 000 µs.
        assertEquals(80000L, (long) output.times.get(2));
    }

    @Test
    public void seekDropsH265CaptionsQueuedBeforeIt() {
        WeatherConfig caption = new WeatherConfig();
        caption.sampleMimeType = "application/cea-608";
        // The reader's caption sink is given one CEA-608 format.
        TsPayloadReader reader = new TsPayloadReader(new CaptionSink(Collections.singletonList(new Format(caption)), 0));
        RecordingOutput output = new RecordingOutput();
        reader.onResult(output, new IdGenerator(0, 1));
        // An SEI prefix unit with one CEA-608 caption pair in ATSC "GA94" user data, then a slice.
        byte[] units = {0, 0, 1, 0x4E, 1, 4, 13, (byte) 181, 0, 49, 'G', 'A', '9', '4', 3, 0x41, (byte) 0xFF,
                (byte) 0xFC, (byte) 0x94, 0x20, (byte) 0x80, 0, 0, 1, 2, 1, (byte) 0x80};
        // onProgress sets the time for the units that follow: the same units go in at 40 000 µs
        // and again at 80 000 µs. onReady between the batches clears what was queued, so only the
        // caption at 80 000 µs is written when onClose ends the stream.
        reader.onProgress(0, 40000L);
        // Each batch gets its own copy of the bytes.
        reader.onFailure(new BufferReader(units.clone(), units.length));
        reader.onReady();
        reader.onProgress(0, 80000L);
        reader.onFailure(new BufferReader(units.clone(), units.length));
        reader.onClose();
        assertEquals(Arrays.asList(80000L), output.times);
    }

    @Test
    public void readsH264Pictures() throws Exception {
        RecordingOutput output = read("avc.ts");
        assertEquals("video/avc", output.format.sampleMimeType);
        assertEquals(32, output.format.width);
        assertEquals(32, output.format.height);
        assertEquals(java.util.Arrays.asList(0L, 40000L, 80000L), output.times);
    }

    @Test
    public void readsMpeg2Pictures() throws Exception {
        RecordingOutput output = read("m2v.ts");
        assertEquals("video/mpeg2", output.format.sampleMimeType);
        assertEquals(32, output.format.width);
        assertEquals(3, output.times.size());
        // The second picture is one frame (40 000 µs) after the first.
        assertEquals(40000L, (long) output.times.get(1));
    }
}
