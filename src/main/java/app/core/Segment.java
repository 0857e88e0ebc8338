// A byte range of a cached resource that a RangeLock holds: from start, length bytes (-1: open-ended).
package app.core;

public final class Segment {
    public final long start;
    public final long length;

    public Segment(long start, long length) {
        this.start = start;
        this.length = length;
    }
}
