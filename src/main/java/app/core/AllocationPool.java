// The pool of 65536-byte allocations that sample queues write media into. items[0..nextIndex) are
// released allocations kept for reuse; size counts the allocations handed out and not yet back.
package app.core;

import java.util.Arrays;

public final class AllocationPool {
    public static final int ALLOCATION_SIZE = 65536;

    /** Kind 1 is the pool of the players' sample queues. */
    public final byte kind;
    public Object items;
    public int nextIndex;
    public int size;
    /** Allocations made so far; items can always take all of them back. */
    public int created;

    public AllocationPool(byte kind) {
        this.kind = kind;
        this.items = new Allocation[16];
    }

    public final synchronized Allocation allocate() {
        this.size++;
        Allocation[] available = (Allocation[]) this.items;
        if (this.nextIndex > 0) {
            Allocation allocation = available[--this.nextIndex];
            available[this.nextIndex] = null;
            return allocation;
        }
        this.created++;
        if (this.created > available.length) {
            this.items = Arrays.copyOf(available, available.length * 2);
        }
        return new Allocation(new byte[ALLOCATION_SIZE], 0);
    }
}

