/*
 * Checks that malformed input data raises the expected exception with an exact message. The
 * chunk-table test hands SampleChunkIterator hand-built byte tables and expects construction
 * itself to fail; the skip test asks EndianDataInput to skip more bytes than its buffer holds.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.EOFException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The check and text rules that parsing rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreTextRulesTest {

    @Test
    public void malformedChunkTableIsAParserError() {
        byte[] sizes = new byte[16];
        sizes[15] = 1;
        byte[] offsets = new byte[20];
        offsets[15] = 1;
        offsets[19] = 2;
        // Construction itself throws, and the message names the table rule that was broken.
        ParserException e = assertThrows(ParserException.class,
                () -> new SampleChunkIterator(new BufferReader(offsets, 20), new BufferReader(sizes, 16), false));
        assertEquals("first_chunk must be 1", e.getMessage());
    }

    @Test
    public void skipPastTheEndNamesTheCountInItsMessage() {
        EndianDataInput input = new EndianDataInput(new byte[3]);
        // Skipping 10 bytes of a 3-byte buffer raises EOFException with the requested count in its
        // message.
        EOFException e = assertThrows(EOFException.class, () -> input.skipFully(10));
        assertEquals("Reached EOF while skipping 10 bytes.", e.getMessage());
    }
}
