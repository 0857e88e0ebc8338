/*
 * Records byte segments under one id and key, and answers whether a requested span fits entirely
 * inside any single segment. Equality and hashing are built from the id, key, owner and sorted
 * items.
 */
package app.core;

import java.util.ArrayList;
import java.util.TreeSet;

public final class RangeLock {
    public final ArrayList ranges;
    public final int rangeId;
    public final String key;
    public HeaderMap owner;
    public final TreeSet sortedItems;

    public RangeLock(int rangeId, String key, HeaderMap owner) {
        this.rangeId = rangeId;
        this.key = key;
        this.owner = owner;
        this.sortedItems = new TreeSet();
        this.ranges = new ArrayList();
    }

    /**
     * Segments are checked in list order, and the method returns true at the first one that
     * contains the whole target. An open-ended segment covers any target that starts at or after
     * its start, whatever the target length. A bounded segment covers only a bounded target:
     * segment start 0 and length 100 covers start 20 and length 30, because 20 + 30 = 50 ≤ 100. It
     * never covers a target of length -1. An empty list gives false.
     */
    public final boolean coversRange(long targetStart, long targetLength) {
        int i = 0;
        while(true) {
            ArrayList ranges = this.ranges;
            if (i >= ranges.size()) {
                return false;
            }

            Segment segment = (Segment) ranges.get(i);
            long start = segment.start;
            long length = segment.length;
            // A segment length of -1 means the segment is open-ended.
            if (length == -1L) {
                if (targetStart >= start) {
                    break;
                }
            } else if (targetLength != -1L && start <= targetStart && targetStart + targetLength <= start + length) {
                break;
            }

            ++i;
        }

        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            if (obj != null) {
                Class otherClass = obj.getClass();
                if (RangeLock.class == otherClass) {
                    RangeLock other = (RangeLock) obj;
                    // The ranges list takes part in neither equals nor hashCode, so two locks with
                    // different segments still compare equal. Owner must be non-null here and in
                    // hashCode.
                    if (this.rangeId == other.rangeId && this.key.equals(other.key) && this.sortedItems.equals(other.sortedItems) && this.owner.equals(other.owner)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        // This hash uses only fields that equals also compares, so equal locks get equal hashes.
        return this.owner.hashCode() + Strings.mixHash(this.rangeId * 31, 31, this.key);
    }
}
