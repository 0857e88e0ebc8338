/*
 * Tests for small helpers that settings and server answers rely on: SafeParser's int, radix and
 * long parsing, PatternWrapper under different regex options, and
 * CollectionHelpers.removeAllMatching. Each test feeds edge cases and checks the exact result.
 * ReadOnly is a one-element sequential list tagged with MatchSequence, used to show the removal
 * helper rejects such a list.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.AbstractSequentialList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The number parsing and list rules that settings and server answers rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CorePartRulesTest {

    @Test
    public void numbersParseOrGiveNull() {
        assertEquals(Integer.valueOf(12), SafeParser.parseIntOrNull("12"));
        assertEquals(Integer.valueOf(-7), SafeParser.parseIntOrNull("-7"));
        assertNull(SafeParser.parseIntOrNull("1x"));
        // A lone sign has no digits and gives null, not zero.
        assertNull(SafeParser.parseIntOrNull("-"));
        // In base 16, -80000000 is exactly Integer.MIN_VALUE (-2^31) and parses, while 80000000 is
        // 2^31, one past MAX_VALUE, and gives null.
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), SafeParser.parseIntRadix(16, "-80000000"));
        assertNull(SafeParser.parseIntRadix(16, "80000000"));
        // The long limits work the same way: the negative minimum parses, and its positive
        // counterpart overflows to null.
        assertEquals(Long.valueOf(Long.MIN_VALUE), SafeParser.parseLongOrNull("-9223372036854775808"));
        assertNull(SafeParser.parseLongOrNull("9223372036854775808"));
        assertNull(SafeParser.parseLongOrNull(""));
    }

    @Test
    public void newsScriptBlocksAreFoundAcrossLinesInAnyCase() {
        // Options given as a raw set; DOT_MATCHES_ALL lets a block span the newline and
        // IGNORE_CASE lets SCRIPT match.
        PatternWrapper blocks = new PatternWrapper(new HashSet(Arrays.asList(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)));
        // The whole block between a and b is removed, so both surrounding spaces remain: "a " + "
        // b".
        assertEquals("a  b", blocks.replaceMatches("a <SCRIPT>x\ny</script> b", ""));
        PatternWrapper singleLine = new PatternWrapper(new HashSet(Arrays.asList(RegexOption.IGNORE_CASE)));
        // Without DOT_MATCHES_ALL the same block does not match across the newline.
        assertFalse(singleLine.containsMatch("<script>x\ny</script>"));
    }

    @Test
    public void removeAllMatchingDropsMatchesAndRefusesReadOnlyLists() {
        ResultCallback2 isB = value -> "b".equals(value);
        List array = new ArrayList(Arrays.asList("a", "b", "c", "b"));
        // Every b is removed in place, the last element included, and the rest keep their order.
        CollectionHelpers.removeAllMatching(array, isB);
        assertEquals(Arrays.asList("a", "c"), array);
        List linked = new LinkedList(Arrays.asList("b", "a"));
        CollectionHelpers.removeAllMatching(linked, isB);
        assertEquals(Arrays.asList("a"), linked);
        // A list that also implements MatchSequence makes the helper throw ClassCastException.
        assertThrows(ClassCastException.class, () -> CollectionHelpers.removeAllMatching(new ReadOnly(), isB));
    }

    /** A sequential list marked read-only. */
    static final class ReadOnly extends AbstractSequentialList implements MatchSequence {
        @Override
        public ListIterator listIterator(int index) {
            return new LinkedList(Arrays.asList("b")).listIterator(index);
        }

        @Override
        public int size() {
            return 1;
        }
    }
}
