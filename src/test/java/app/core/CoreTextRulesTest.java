package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The failure, check and text rules that parsing and result handling rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreTextRulesTest {

    @Test
    public void createdFailureIsTheFailureResult2Sees() {
        IOException error = new IOException("offline");
        Object failed = StringUtils2.createFailure(error);
        assertTrue(Result2.isFailure(failed));
        assertSame(error, Result2.exceptionOrNull(failed));
        assertTrue(Result2.isSuccess("ok"));
        assertNull(Result2.exceptionOrNull(null));
    }

    @Test
    public void malformedChunkTableIsAParserError() {
        byte[] sizes = new byte[16];
        sizes[15] = 1;
        byte[] offsets = new byte[20];
        offsets[15] = 1;
        offsets[19] = 2;
        ParserException e = assertThrows(ParserException.class,
                () -> new SampleChunkIterator(new BufferReader(offsets, 20), new BufferReader(sizes, 16), false));
        assertEquals("first_chunk must be 1", e.getMessage());
    }

    @Test
    public void nonPositiveSpeedIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new PlaybackSpeed(0.0f, 1.0f));
    }

    @Test
    public void skipPastTheEndNamesTheCountInItsMessage() {
        EndianDataInput input = new EndianDataInput(new byte[3]);
        EOFException e = assertThrows(EOFException.class, () -> input.skipFully(10));
        assertEquals("Reached EOF while skipping 10 bytes.", e.getMessage());
    }

    @Test
    public void sharedThemeEqualityAndTextCoverItsFields() {
        Map<String, String> look = Collections.singletonMap("bg", "photo");
        Map<String, String> flags = Collections.emptyMap();
        CommunityTheme a = new CommunityTheme("nordic", "Nordic", "Anna", "cold", look, flags, "w", "v", "u", "d", "c");
        CommunityTheme b = new CommunityTheme("nordic", "Nordic", "Anna", "cold", look, flags, "w", "v", "u", "d", "c");
        CommunityTheme other = new CommunityTheme("nordic", "Nordic", "Anna", "warm", look, flags, "w", "v", "u", "d", "c");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, other);
        assertFalse(a.hashCode() == other.hashCode());
        assertTrue(a.toString().startsWith("CommunityTheme(id=nordic, name=Nordic, author=Anna, note=cold, look={bg=photo}"));
    }
}
