/*
 * Presents several child timelines as one, numbering windows and periods one after another across
 * the children. windowOffsets and periodOffsets hold how many windows and periods come before each
 * child. Each global index is therefore mapped to a child and a local index, handed to that child,
 * and shifted back. Children are walked in list order or in shuffleOrder, and empty children are
 * skipped when stepping between them. Period uids stay unique by pairing each child's uid with the
 * child's own period uid.
 */
package app.core;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

public final class ConcatenatedTimeline extends Timeline {
    public static final int NO_INDEX;
    public final int childCount;
    /**
     * Maps each child uid to its position, so that paired uids can be resolved back to a child.
     */
    public final HashMap childIndexByUid;
    public final int[] periodOffsets;
    public final Permutation shuffleOrder;
    public final Timeline[] timelines;
    public final int totalPeriodCount;
    public final int totalWindowCount;
    public final Object[] uids;
    public final int[] windowOffsets;

    static {
        NO_INDEX = 0;
    }

    /**
     * Each Loadable gives its timeline through getSource and its child uid through getValue, both
     * in list order.
     */
    public ConcatenatedTimeline(ArrayList arrayList, Permutation permutation) {
        this(timelinesOf(arrayList), uidsOf(arrayList), permutation);
    }

    private static Timeline[] timelinesOf(ArrayList arrayList) {
        Timeline[] timelineArr = new Timeline[arrayList.size()];
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            timelineArr[i] = ((Loadable) arrayList.get(i)).getSource();
            i++;
        }
        return timelineArr;
    }

    private static Object[] uidsOf(ArrayList arrayList) {
        Object[] objArr = new Object[arrayList.size()];
        int size = arrayList.size();
        int i = 0;
        while (i < size) {
            objArr[i] = ((Loadable) arrayList.get(i)).getValue();
            i++;
        }
        return objArr;
    }

    @Override
    public final int getFirstWindowIndex(boolean z) {
        int i;
        if (this.childCount == 0) {
            return -1;
        }
        // In shuffled mode the search starts at the first shuffled entry, otherwise at child 0.
        // Empty children are passed over, and -1 means every reachable child is empty.
        if (z) {
            int[] iArr = this.shuffleOrder.perm;
            if (iArr.length > 0) {
                i = iArr[0];
                while (this.timelines[i].isEmpty()) {
                    i = getNextChildIndex(i, z);
                    if (i == -1) {
                        return -1;
                    }
                }
                return this.timelines[i].getFirstWindowIndex(z) + this.windowOffsets[i];
            }
            i = -1;
            while (this.timelines[i].isEmpty()) {
            }
            return this.timelines[i].getFirstWindowIndex(z) + this.windowOffsets[i];
        }
        int i3 = 0;
        while (this.timelines[i3].isEmpty()) {
            i3 = getNextChildIndex(i3, z);
            if (i3 == -1) {
                return -1;
            }
        }
        return this.timelines[i3].getFirstWindowIndex(z) + this.windowOffsets[i3];
    }

    @Override
    public final int getIndexOfPeriod(Object obj) {
        int i;
        // Only a Pair of child uid and child period uid can match. A child whose periods start at
        // 5 and that reports local index 1 gives 6. An unknown child uid or period gives -1.
        if (!(obj instanceof Pair)) {
            return -1;
        }
        Pair pair = (Pair) obj;
        Object obj2 = pair.first;
        Object obj3 = pair.second;
        Integer num = (Integer) this.childIndexByUid.get(obj2);
        int intValue = num == null ? -1 : num.intValue();
        if (intValue == -1 || (i = this.timelines[intValue].getIndexOfPeriod(obj3)) == -1) {
            return -1;
        }
        return this.periodOffsets[intValue] + i;
    }

    @Override
    public final int getLastWindowIndex(boolean z) {
        int i;
        int i2 = this.childCount;
        if (i2 == 0) {
            return -1;
        }
        // Mirrors getFirstWindowIndex from the other end, starting at the last shuffled entry or
        // the last child and stepping back past empty children.
        if (z) {
            int[] iArr = this.shuffleOrder.perm;
            if (iArr.length > 0) {
                i = iArr[iArr.length - 1];
                while (this.timelines[i].isEmpty()) {
                    i = getPreviousChildIndex(i, z);
                    if (i == -1) {
                        return -1;
                    }
                }
                return this.timelines[i].getLastWindowIndex(z) + this.windowOffsets[i];
            }
            i = -1;
            while (this.timelines[i].isEmpty()) {
            }
            return this.timelines[i].getLastWindowIndex(z) + this.windowOffsets[i];
        }
        int i3 = i2 - 1;
        while (this.timelines[i3].isEmpty()) {
            i3 = getPreviousChildIndex(i3, z);
            if (i3 == -1) {
                return -1;
            }
        }
        return this.timelines[i3].getLastWindowIndex(z) + this.windowOffsets[i3];
    }

    @Override
    public final int getNextWindowIndex(int i, int i2, boolean z) {
        // The offsets place global window i in the child whose range holds it. With window counts
        // 2, 0, 3 the offsets are 0, 2, 2, so window 3 is local window 1 of the third child, not a
        // window of the empty second child.
        int childIndex = Util.binarySearchFloor(this.windowOffsets, i + 1, false, false);
        int i3 = this.windowOffsets[childIndex];
        // When i2 is 2 the child receives 0, so it never wraps on its own. Wrapping happens here,
        // falling back to getFirstWindowIndex only after the last non-empty child. Other i2 values
        // pass through unchanged.
        int nextIndexInChild = this.timelines[childIndex].getNextWindowIndex(i - i3, i2 == 2 ? 0 : i2, z);
        if (nextIndexInChild != -1) {
            return i3 + nextIndexInChild;
        }
        int nextChild = getNextChildIndex(childIndex, z);
        while (nextChild != -1 && this.timelines[nextChild].isEmpty()) {
            nextChild = getNextChildIndex(nextChild, z);
        }
        return nextChild != -1 ? this.timelines[nextChild].getFirstWindowIndex(z) + this.windowOffsets[nextChild] : i2 == 2 ? getFirstWindowIndex(z) : -1;
    }

    @Override
    public final Period2 getPeriod(int i, Period2 period, boolean z) {
        int childIndex = Util.binarySearchFloor(this.periodOffsets, i + 1, false, false);
        int i2 = this.windowOffsets[childIndex];
        int i3 = this.periodOffsets[childIndex];
        this.timelines[childIndex].getPeriod(i - i3, period, z);
        // windowIndex is moved into the global numbering. With z set, the period uid is paired
        // with the child uid, so equal period uids in different children stay distinct.
        period.windowIndex += i2;
        if (z) {
            Object obj = this.uids[childIndex];
            Object obj2 = period.uid;
            obj2.getClass();
            period.uid = Pair.create(obj, obj2);
        }
        return period;
    }

    @Override
    public final Period2 getPeriodByUid(Object obj, Period2 period) {
        Pair pair = (Pair) obj;
        Object obj2 = pair.first;
        Object obj3 = pair.second;
        // The uid must belong to this timeline. An unknown child uid turns into -1, and the array
        // access below then throws ArrayIndexOutOfBoundsException.
        Integer num = (Integer) this.childIndexByUid.get(obj2);
        int intValue = num == null ? -1 : num.intValue();
        int i = this.windowOffsets[intValue];
        this.timelines[intValue].getPeriodByUid(obj3, period);
        period.windowIndex += i;
        period.uid = obj;
        return period;
    }

    @Override
    public final int getPeriodCount() {
        return this.totalPeriodCount;
    }

    @Override
    public final int getPreviousWindowIndex(int i, int i2) {
        int childIndex = Util.binarySearchFloor(this.windowOffsets, i + 1, false, false);
        int i3 = this.windowOffsets[childIndex];
        // Handles i2 as getNextWindowIndex does, but stepping between children always follows list
        // order, since false is passed.
        int previousIndexInChild = this.timelines[childIndex].getPreviousWindowIndex(i - i3, i2 == 2 ? 0 : i2);
        if (previousIndexInChild != -1) {
            return i3 + previousIndexInChild;
        }
        int previousChild = getPreviousChildIndex(childIndex, false);
        while (previousChild != -1 && this.timelines[previousChild].isEmpty()) {
            previousChild = getPreviousChildIndex(previousChild, false);
        }
        return previousChild != -1 ? this.timelines[previousChild].getLastWindowIndex(false) + this.windowOffsets[previousChild] : i2 == 2 ? getLastWindowIndex(false) : -1;
    }

    @Override
    public final Object getUidOfPeriod(int i) {
        int childIndex = Util.binarySearchFloor(this.periodOffsets, i + 1, false, false);
        int i2 = this.periodOffsets[childIndex];
        return Pair.create(this.uids[childIndex], this.timelines[childIndex].getUidOfPeriod(i - i2));
    }

    @Override
    public final Window getWindow(int i, Window window, long j) {
        int childIndex = Util.binarySearchFloor(this.windowOffsets, i + 1, false, false);
        int i2 = this.windowOffsets[childIndex];
        int i3 = this.periodOffsets[childIndex];
        this.timelines[childIndex].getWindow(i - i2, window, j);
        Object obj = this.uids[childIndex];
        Object obj2 = Window.SINGLE_WINDOW_UID;
        Object obj3 = window.uid;
        // A child window whose uid is SINGLE_WINDOW_UID is named by the child uid alone; any other
        // window uid is paired with the child uid.
        if (obj2 != obj3) {
            obj = Pair.create(obj, obj3);
        }
        window.uid = obj;
        // The period range is moved by the child's period offset so it points into the global
        // numbering.
        window.firstPeriodIndex += i3;
        window.lastPeriodIndex += i3;
        return window;
    }

    @Override
    public final int getWindowCount() {
        return this.totalWindowCount;
    }

    public final int getNextChildIndex(int i, boolean z) {
        if (z) {
            Permutation permutation = this.shuffleOrder;
            // Example: shuffled 2, 0, 1 gives indexInShuffled 1, 2, 0. The child after 0 is
            // shuffled[2] = 1, and child 1, at the end, has no next and gives -1.
            int i2 = permutation.inverse[i] + 1;
            if (i2 < permutation.perm.length) {
                return permutation.perm[i2];
            }
            return -1;
        } else if (i < this.childCount - 1) {
            return i + 1;
        } else {
            return -1;
        }
    }

    public final int getPreviousChildIndex(int i, boolean z) {
        if (z) {
            Permutation permutation = this.shuffleOrder;
            // With the same order, the child before 0 is shuffled[0] = 2, and child 2 has none and
            // gives -1.
            int i2 = permutation.inverse[i] - 1;
            if (i2 >= 0) {
                return permutation.perm[i2];
            }
            return -1;
        } else if (i > 0) {
            return i - 1;
        } else {
            return -1;
        }
    }

    public ConcatenatedTimeline(Timeline[] timelines, Object[] objArr, Permutation permutation) {
        this.shuffleOrder = permutation;
        // childCount comes from the shuffle order, while the arrays are sized from timelines, so
        // both need one entry per child.
        this.childCount = permutation.perm.length;
        int length = timelines.length;
        this.timelines = timelines;
        this.periodOffsets = new int[length];
        this.windowOffsets = new int[length];
        this.uids = objArr;
        this.childIndexByUid = new HashMap();
        int length2 = timelines.length;
        int i = 0;
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        // Offsets are running totals taken before each child is added: window counts 2, 0, 3 give
        // 0, 2, 2 and a total of 5. A repeated uid overwrites its earlier map entry and resolves
        // to the later child.
        while (i < length2) {
            Timeline timeline = timelines[i];
            this.timelines[i4] = timeline;
            this.windowOffsets[i4] = i2;
            this.periodOffsets[i4] = i3;
            i2 += timeline.getWindowCount();
            i3 += this.timelines[i4].getPeriodCount();
            this.childIndexByUid.put(objArr[i4], Integer.valueOf(i4));
            i++;
            i4++;
        }
        this.totalWindowCount = i2;
        this.totalPeriodCount = i3;
    }
}
