/*
 * Checks each image extractor against small sample files through one shared routine. Sniff must
 * reject another format's file and accept its own. A full read must then emit exactly one sample
 * at time 0 that carries the whole file. The same extractor is then seeked to the start and read
 * again, so init, readAll and seek run in that order on one RecordingOutput.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Reads tiny PNG, BMP, JPEG, WebP and AVIF files that ffmpeg wrote (HEIF: heif-enc): each is one image sample at time 0.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageExtractorTest {
    static void check(StreamExtractor extractor, String name, String otherName, String mimeType) throws Exception {
        byte[] data = RecordingOutput.file(name);
        // The rejected sniff comes first on the same extractor, so a refusal must leave it able to
        // accept its own format next.
        assertFalse(extractor.sniff(RecordingOutput.input(RecordingOutput.file(otherName), 0)));
        assertTrue(extractor.sniff(RecordingOutput.input(data, 0)));
        RecordingOutput output = new RecordingOutput();
        extractor.init(output);
        RecordingOutput.readAll(extractor, RecordingOutput.input(data, 0));
        assertEquals(mimeType, output.format.sampleMimeType);
        assertEquals(4, output.mediaType);
        assertEquals(1, output.times.size());
        assertEquals(0L, (long) output.times.get(0));
        // The single sample's size equals the file length, so the whole file becomes one sample.
        assertEquals(data.length, (int) output.sizes.get(0));
        assertFalse(output.seekMap.isPlaying());
        // Seeking back to the start reads the image again.
        extractor.seek(0, 0);
        RecordingOutput.readAll(extractor, RecordingOutput.input(data, 0));
        assertEquals(2, output.times.size());
        // The byte count accumulates over both reads, so the second pass must again emit the full
        // file, giving 2 × data.length.
        assertEquals(2 * data.length, output.bytes);
    }

    @Test
    public void readsEachImageFormat() throws Exception {
        // The byte argument switches the format within one class: 1 and 0 give PNG and BMP here,
        // and the same pairs recur for JPEG/HEIF and WebP/AVIF.
        check(new ImageExtractor((byte) 1), "dot.png", "dot.bmp", "image/png");
        check(new ImageExtractor((byte) 0), "dot.bmp", "dot.png", "image/bmp");
        check(new StillImageExtractor(0, (byte) 1), "dot.jpg", "dot.png", "image/jpeg");
        check(new StillImageExtractor(0, (byte) 0), "dot.heic", "dot.avif", "image/heif");
        check(new AvifWebpExtractor((byte) 1), "dot.webp", "dot.avif", "image/webp");
        check(new AvifWebpExtractor((byte) 0), "dot.avif", "dot.webp", "image/avif");
    }
}
