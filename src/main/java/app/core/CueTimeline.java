/*
 * Keeps PlaybackWindow entries sorted by start time and answers time queries over them: which
 * items are active at a time, and the nearest boundary before or after it. tryInsert keeps the
 * start order that countOf, lookup, lastTouched and remove rely on to stop scanning at the first
 * window starting after the query time. Windows active at the same time are ordered by
 * cueComparator before their items are concatenated.
 */
package app.core;

import java.util.ArrayList;

import app.core.AbstractImmutableList;

public final class CueTimeline implements DataStore {
    public static final CompoundOrdering cueComparator;
    public final ArrayList cues = new ArrayList();

    static {
        ChainedComparator defaultSorter = NaturalOrdering.NATURAL;
        ExtractorFactory extractorFactory = new ExtractorFactory((byte) 20);
        SortComparator sortComparator = new SortComparator(extractorFactory, defaultSorter);
        ChainedComparator defaultSorter2 = NaturalOrdering.REVERSED;
        ExtractorFactory extractorFactory2 = new ExtractorFactory((byte) 21);
        // Orders windows by the key of the first selector ascending, and breaks ties by the key of
        // the second selector in reverse order.
        cueComparator = new CompoundOrdering(sortComparator, new SortComparator(extractorFactory2, defaultSorter2));
    }

    @Override
    public final void clear() {
        this.cues.clear();
    }

    @Override
    public final long countOf(long j) {
        ArrayList arrayList = this.cues;
        // Returns the latest window boundary at or before j; e.g. windows [0,10) and [5,20) with j
        // = 12 give max(10, 5) = 10. Empty lists and times before the first start give the
        // unset-time sentinel.
        if (!arrayList.isEmpty() && j >= ((PlaybackWindow) arrayList.get(0)).startUs) {
            long j2 = ((PlaybackWindow) arrayList.get(0)).startUs;
            for (int i = 0; i < arrayList.size(); i++) {
                long j3 = ((PlaybackWindow) arrayList.get(i)).startUs;
                long j4 = ((PlaybackWindow) arrayList.get(i)).endUs;
                if (j4 <= j) {
                    j2 = Math.max(j2, j4);
                } else if (j3 > j) {
                    break;
                } else {
                    j2 = Math.max(j2, j3);
                }
            }
            return j2;
        }
        return -9223372036854775807L;
    }

    @Override
    public final ImmutableList lookup(long j) {
        ArrayList arrayList = this.cues;
        // Times before the first start, or an empty list, give an empty list without scanning.
        if (arrayList.isEmpty() || j < ((PlaybackWindow) arrayList.get(0)).startUs) {
            IndexedListIterator iterator = AbstractImmutableList.EMPTY_ITR;
            return ImmutableArrayList.EMPTY;
        }
        ArrayList arrayList2 = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            PlaybackWindow playbackWindow = (PlaybackWindow) arrayList.get(i);
            if (j >= playbackWindow.startUs && j < playbackWindow.endUs) {
                arrayList2.add(playbackWindow);
            }
            // Because windows are sorted by start, none after this one can contain j.
            if (j < playbackWindow.startUs) {
                break;
            }
        }
        ImmutableArrayList sorted = AbstractImmutableList.sortedCopyOf(cueComparator, arrayList2);
        Builder builder = AbstractImmutableList.builder();
        for (int i2 = 0; i2 < sorted.length; i2++) {
            builder.addAll(((PlaybackWindow) sorted.get(i2)).items);
        }
        return builder.build();
    }

    @Override
    public final long lastTouched(long j) {
        // Returns the nearest boundary after j: the smallest end among windows containing j, or
        // the first later start if that comes sooner; e.g. windows [0,10) and [5,20) with j = 7
        // give 10, and j = -1 gives 0.
        int i = 0;
        long j2 = -9223372036854775807L;
        while (true) {
            ArrayList arrayList = this.cues;
            if (i >= arrayList.size()) {
                break;
            }
            long j3 = ((PlaybackWindow) arrayList.get(i)).startUs;
            long j4 = ((PlaybackWindow) arrayList.get(i)).endUs;
            if (j < j3) {
                if (j2 == -9223372036854775807L) {
                    return j3;
                }
                return Math.min(j2, j3);
            }
            if (j < j4) {
                if (j2 == -9223372036854775807L) {
                    j2 = j4;
                } else {
                    j2 = Math.min(j2, j4);
                }
            }
            i++;
        }
        // With no boundary after j, Long.MIN_VALUE is returned rather than the sentinel.
        return j2 != -9223372036854775807L ? j2 : Long.MIN_VALUE;
    }

    @Override
    public final void remove(long j) {
        int i = 0;
        while (true) {
            ArrayList arrayList = this.cues;
            if (i >= arrayList.size()) {
                return;
            }
            long j2 = ((PlaybackWindow) arrayList.get(i)).startUs;
            // A window is removed only when j lies past its end; e.g. j = 15 removes [0,10) but
            // keeps [5,20). Scanning stops at the first window starting after j.
            if (j <= j2 || j <= ((PlaybackWindow) arrayList.get(i)).endUs) {
                if (j < j2) {
                    return;
                }
                i++;
            } else {
                arrayList.remove(i);
                // Stepping back before the increment keeps i on the element that moved into the
                // removed slot.
                i--;
                i++;
            }
        }
    }

    @Override
    public final boolean tryInsert(PlaybackWindow playbackWindow, long j) {
        long j2 = playbackWindow.startUs;
        // Both start and duration must be set; the unset-time sentinel fails checkArgument.
        StringUtils2.checkArgument(j2 != -9223372036854775807L);
        StringUtils2.checkArgument(playbackWindow.durationUs != -9223372036854775807L);
        boolean z = false;
        // The return value tells whether the new window already covers time j.
        if (j2 <= j && j < playbackWindow.endUs) {
            z = true;
        }
        ArrayList arrayList = this.cues;
        // Searching from the end inserts after the last window with a start at or before this one,
        // so the list stays sorted and equal starts keep their insertion order.
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            if (j2 >= ((PlaybackWindow) arrayList.get(size)).startUs) {
                arrayList.add(size + 1, playbackWindow);
                return z;
            }
        }
        arrayList.add(0, playbackWindow);
        return z;
    }
}
