/*
 * Builds a PacketWriter whose per-sample state is set by hand, captures the bytes it hands to the
 * track output and checks what writeBlock writes and returns. The two tests differ only in whether
 * the encryption data carries its own subsample table.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The encryption data PacketWriter writes ahead of a fragmented MP4 sample: signal byte, IV, subsample table.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PacketWriterTest {
    /**
     * JUnit creates a new instance for each test, so this buffer holds only the bytes of the
     * current test.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    private PacketWriter writer(boolean withSubsamples) {
        TrackOutput output = new TrackOutput() {
            @Override public void format(Format format) { }
            @Override public int sampleData(StreamReader input, int length, boolean allowEndOfInput) { return 0; }
            // Only this overload records data: it copies the bytes from the reader's current
            // position, then skips them so the next write continues after them.
            @Override public void sampleData(BufferReader data, int length, int part) {
                written.write(data.data, data.position, length);
                data.skipBytes(length);
            }
            @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, ByteSegment cryptoData) { }
        };
        WeatherConfig config = new WeatherConfig();
        config.sampleMimeType = "audio/mp4a-latm";
        Item track = new Item(1, 1, 1000L, 1000L, new Format(config));
        track.samples = new Sample[] {new Sample(true, "cenc", 8, new byte[16], null)};
        SampleIndex table = new SampleIndex(track, new long[0], new int[0], 0, new long[0], new int[0], null, true, 0L, 1);
        PacketWriter writer = new PacketWriter(output, table, new SampleDefaults(0, 0, 0, 0), track.format);
        writer.active = true;
        writer.state.header = new SampleDefaults(0, 1024, 0, 0);
        writer.state.syncFrames = new boolean[] {true};
        writer.state.definesEncryptionData = true;
        writer.state.subsampleEncryption = new boolean[] {withSubsamples};
        // IV 1..8, then two subsamples: 100 clear + 500 protected, 20 clear + 300 protected.
        byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 0, 2, 0, 100, 0, 0, 1, (byte) 244, 0, 20, 0, 0, 1, 44};
        // Without subsamples only the 8-byte IV is readable, so the writer has to build the
        // subsample table itself.
        writer.state.encryptionData.reset(data, withSubsamples ? data.length : 8);
        return writer;
    }

    @Test
    public void offsetRaisesFirstClearSizeOfSubsampleTable() {
        PacketWriter writer = writer(true);
        assertEquals(1 | 0x40000000, writer.getFlags());
        // 23 = signal byte 0x88 (IV size 8 with bit 0x80 set) + 8-byte IV + table of a 2-byte
        // count and two 6-byte entries; the 10 clear bytes are added to the first clear size, 100
        // becoming 110.
        assertEquals(1 + 8 + 14, writer.writeBlock(0, 10));
        assertArrayEquals(new byte[] {(byte) 0x88, 1, 2, 3, 4, 5, 6, 7, 8, 0, 2, 0, 110, 0, 0, 1, (byte) 244, 0, 20, 0, 0, 1, 44},
                written.toByteArray());
    }

    @Test
    public void offsetWithoutSubsamplesBuildsOneEntryTable() {
        // 17 = signal byte + IV + a one-entry table: count 1, clear size 5 and protected size
        // 0x01020304, taken from the first argument.
        assertEquals(1 + 8 + 8, writer(false).writeBlock(0x01020304, 5));
        assertArrayEquals(new byte[] {(byte) 0x88, 1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 0, 5, 1, 2, 3, 4}, written.toByteArray());
    }
}
