/*
 * Walks a RingBuffer from its head, reading count elements and wrapping the index at capacity.
 * Count and head are copied at construction, so elements added later are not visited.
 */
package app.core;

public final class RingBufferIterator extends BaseIterator {
    public int remaining;
    public int head;
    public final RingBuffer buffer;

    public RingBufferIterator(RingBuffer buffer) {
        this.buffer = buffer;
        this.remaining = this.buffer.count;
        this.head = this.buffer.head;
    }

    @Override
    public final void computeNext() {
        // state 2 marks the end, state 1 a ready value
        if (this.remaining == 0) {
            this.state = 2;
        } else {
            this.nextValue = this.buffer.elements[this.head];
            this.state = 1;
            // Example: with capacity 4, head 3 and count 2, the iterator visits slots 3 and then
            // 0.
            this.head = (this.head + 1) % this.buffer.capacity;
            --this.remaining;
        }
    }
}
