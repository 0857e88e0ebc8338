/*
 * Joins three child timelines of 2, 0 and 3 windows into one ConcatenatedTimeline. It checks the
 * global counts, next and previous navigation across the empty item, and repeat. It checks how
 * period indices and item-qualified uids map both ways, and the order given to a Permutation for
 * shuffle mode.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A playlist of three items whose timelines have 2, 0 and 3 windows of one period each.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConcatenatedTimelineTest {
    /**
     * A child timeline in which window i holds exactly period i. Period uids are "p" followed by
     * the index.
     */
    static final class Items extends Timeline {
        final int count;

        Items(int count) {
            this.count = count;
        }

        @Override public int getWindowCount() { return count; }
        @Override public Window getWindow(int i, Window window, long projection) {
            window.uid = i;
            window.firstPeriodIndex = i;
            window.lastPeriodIndex = i;
            return window;
        }
        @Override public int getPeriodCount() { return count; }
        @Override public Period2 getPeriod(int i, Period2 period, boolean setIds) {
            period.uid = "p" + i;
            period.windowIndex = i;
            return period;
        }
        @Override public int getIndexOfPeriod(Object uid) {
            String name = String.valueOf(uid);
            // Maps "p1" back to 1. A non-"p" uid or an index outside 0..count-1 gives -1, so "p0"
            // in an empty item fails.
            int i = name.startsWith("p") ? Integer.parseInt(name.substring(1)) : -1;
            return i >= 0 && i < count ? i : -1;
        }
        @Override public Object getUidOfPeriod(int i) { return "p" + i; }
    }

    /**
     * The order is the shuffled sequence of items, with a fixed Random seed.
     */
    static ConcatenatedTimeline playlist(int... order) {
        return new ConcatenatedTimeline(new Timeline[] {new Items(2), new Items(0), new Items(3)},
                new Object[] {"a", "b", "c"}, new Permutation(order, new Random(1)));
    }

    @Test
    public void playsItemsInOrderAndSkipsEmptyOnes() {
        ConcatenatedTimeline timeline = playlist(0, 1, 2);
        // 2 + 0 + 3 = 5 windows, and one period for each.
        assertEquals(5, timeline.getWindowCount());
        assertEquals(5, timeline.getPeriodCount());
        // From the last window of "a" playback goes on to the first of "c".
        assertEquals(2, timeline.getNextWindowIndex(1, 0, false));
        // Going back from c's first window skips the empty "b" and lands on a's last window.
        assertEquals(1, timeline.getPreviousWindowIndex(2, 0));
        // At the end: stop, unless the whole playlist repeats.
        assertEquals(-1, timeline.getNextWindowIndex(4, 0, false));
        assertEquals(0, timeline.getNextWindowIndex(4, 2, false));
        // Periods carry the playlist's window index and an item-qualified uid.
        Period2 period = timeline.getPeriod(3, new Period2(), true);
        assertEquals(3, period.windowIndex);
        assertEquals(Pair.create("c", "p1"), period.uid);
        assertEquals(3, timeline.getIndexOfPeriod(Pair.create("c", "p1")));
        // "b" has no periods, so any uid under it resolves to -1.
        assertEquals(-1, timeline.getIndexOfPeriod(Pair.create("b", "p0")));
        // c's window 0 is global window 2, so its period index is shifted by the same 2.
        assertEquals(2, timeline.getWindow(2, new Window()).firstPeriodIndex);
    }

    @Test
    public void shuffledOrderStartsWithTheFirstShuffledItem() {
        ConcatenatedTimeline timeline = playlist(2, 0, 1);
        // Shuffled playback starts at c's first window, global index 2; unshuffled playback starts
        // at 0.
        assertEquals(2, timeline.getFirstWindowIndex(true));
        assertEquals(0, timeline.getFirstWindowIndex(false));
        // After "c" comes "a" in the shuffled order.
        assertEquals(0, timeline.getNextWindowIndex(4, 0, true));
    }
}
