/*
 * Abstract slot that ties an index to one format from an Options table. Subclasses supply a
 * priority.
 */
package app.core;

public abstract class Slot {

    public final int slotIndex;
    public final Format entry;
    public final Options table;
    public final int index;

    public Slot(int index, Options representationHolder, int slotIndex) {
        this.index = index;
        this.table = representationHolder;
        this.slotIndex = slotIndex;
        // slotIndex must lie within table.formats, or construction throws.
        this.entry = representationHolder.formats[slotIndex];
    }

    public boolean isCompatible(Slot other) {
        // The base answer is false for any other slot.
        return false;
    }

    public abstract int getPriority();
}
