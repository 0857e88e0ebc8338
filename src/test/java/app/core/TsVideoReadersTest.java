package app.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Video in MPEG-TS, made by ffmpeg at 25 fps: hevc.ts (H.265, 32x32), m2v.ts (MPEG-2, 32x32) and
// avc.ts (H.264, 32x32), three frames each.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TsVideoReadersTest {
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
        assertEquals("hvc1.1.6.L", output.format.codecs.substring(0, 10));
        assertEquals(3, output.times.size());
        assertEquals(0L, (long) output.times.get(0));
        assertEquals(80000L, (long) output.times.get(2));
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
        assertEquals(40000L, (long) output.times.get(1));
    }
}
