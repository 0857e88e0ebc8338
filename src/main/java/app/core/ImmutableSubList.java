/*
 * Read-only view over a contiguous range of another ImmutableList. Indices are shifted by offset
 * and bounds-checked against length, and the source's backing array is shared rather than copied.
 */
package app.core;

import java.util.Iterator;
import java.util.ListIterator;

public final class ImmutableSubList extends ImmutableList {

    public final transient int offset;
    public final transient int length;
    public final ImmutableList source;

    public ImmutableSubList(ImmutableList source, int offset, int length) {
        this.source = source;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object get(int index) {
        StringUtils2.checkElementIndex(index, this.length);
        // Example: with offset 3, index 2 reads source element 5.
        return this.source.get(index + this.offset);
    }

    @Override
    public final Iterator iterator() {
        return this.listIterator(0);
    }

    @Override
    public final ListIterator listIterator() {
        return this.listIterator(0);
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        StringUtils2.checkPositionIndexes(fromIndex, toIndex, this.length);
        final int start = this.offset;
        // Bounds are translated to the source, so the result is sliced from the source and not
        // from this view: subList(1, 4) at offset 3 asks the source for 4 to 7.
        return this.source.subList(fromIndex + start, toIndex + start);
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final boolean isPartialView() {
        // A view over part of the source's array; copyOf copies it rather than keep the source.
        return true;
    }

    @Override
    public final int getEndOffset() {
        // Offsets are absolute within the shared array: source start plus offset plus length.
        return this.source.getStartOffset() + this.offset + this.length;
    }

    @Override
    public final int getStartOffset() {
        return this.source.getStartOffset() + this.offset;
    }

    @Override
    public final Object[] internalArray() {
        // This is the source's whole array, so getStartOffset and getEndOffset are needed to
        // locate this range within it.
        return this.source.internalArray();
    }
}
