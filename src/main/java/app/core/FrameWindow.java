/*
 * A queue of frame times in a ring buffer whose capacity is a power of two (mask = capacity - 1):
 * head is the oldest entry, tail the newest, size how many there are.
 */
package app.core;

public final class FrameWindow {
    public Object buffer = new long[16];
    public int mask = 15;
    public int head;
    public int tail = -1;
    public int size;

    public final long peek() {
        return ((long[]) this.buffer)[this.head];
    }

    public final long remove() {
        long value = ((long[]) this.buffer)[this.head];
        this.head = (this.head + 1) & this.mask;
        this.size--;
        return value;
    }
}
