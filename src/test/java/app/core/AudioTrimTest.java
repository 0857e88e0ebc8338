/*
 * Checks a trimming audio sink. Set to drop one frame at the start and hold one back, it cuts a
 * four-frame stereo buffer to its two middle frames. With no trim set, it declines the format and
 * stays inactive.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player's trimming audio processor drops the start frames and holds back the end frames. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioTrimTest {
    /**
     * Returns a direct buffer in native byte order in which each byte equals its index. The output
     * then shows exactly which input bytes survived. flip makes the buffer readable from position
     * 0 up to size.
     */
    private static ByteBuffer input(int size) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        for (int i = 0; i < size; i++) {
            buffer.put((byte) i);
        }
        buffer.flip();
        return buffer;
    }

    @Test
    public void trimsOneFrameAtStartAndHoldsOneBack() throws Exception {
        ByteBufferSink sink = new ByteBufferSink();
        sink.sampleCount = 1; // frames dropped at the start
        sink.bufferSize = 1;  // frames held back for the end
        AudioFormat stereo16 = new AudioFormat(44100, 2, android.media.AudioFormat.ENCODING_PCM_16BIT);
        assertEquals(stereo16, sink.configure(stereo16));
        assertTrue(sink.isActive());
        sink.flush();

        sink.queueInput(input(16)); // four 4-byte frames
        ByteBuffer out = sink.getOutput();
        byte[] got = new byte[out.remaining()];
        out.get(got);
        // A stereo 16-bit frame is 2 × 2 = 4 bytes. Dropping frame 0 removes bytes 0–3, and
        // holding back the last frame keeps bytes 12–15 out, leaving bytes 4 to 11.
        assertArrayEquals(new byte[] {4, 5, 6, 7, 8, 9, 10, 11}, got);
        assertEquals(1, sink.totalFrames);
        // These 4 pending bytes are the held-back last frame; no end of input was queued to
        // release them.
        assertEquals(4, sink.pendingSize);
        assertFalse(sink.isEnded());
    }

    @Test
    public void passesThroughWhenNothingToTrim() throws Exception {
        ByteBufferSink sink = new ByteBufferSink();
        AudioFormat mono16 = new AudioFormat(48000, 1, android.media.AudioFormat.ENCODING_PCM_16BIT);
        assertEquals(AudioFormat.NOT_SET, sink.configure(mono16));
        assertFalse(sink.isActive());
    }
}
