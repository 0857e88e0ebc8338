/*
 * Immutable set backed by two arrays. elements keeps the members in order for iteration and
 * copying, and table is an open-addressed hash table used only by contains. The hash code is
 * stored rather than recomputed.
 */
package app.core;

import java.util.Iterator;

public final class ImmutableHashSet extends VersionSet 
{
    public static final Object[] EMPTY_ARRAY;
    public static final ImmutableHashSet EMPTY;
    public final transient int size;
    public final transient Object[] elements;
    public final transient int hash;
    /**
     * Open-addressed slots; at least one must stay null, or a search for an absent object would
     * never end.
     */
    public final transient Object[] table;
    /**
     * Index mask applied on every probe, so indices wrap within table.
     */
    public final transient int mask;

    static {
        Object[] empty = new Object[0];
        EMPTY_ARRAY = empty;
        EMPTY = new ImmutableHashSet(0, 0, 0, empty, empty);
    }

    public ImmutableHashSet(int hash, int mask, int size, Object[] elements, Object[] table) 
    {
        this.elements = elements;
        this.hash = hash;
        this.table = table;
        this.mask = mask;
        this.size = size;
    }

    @Override
    public final boolean contains(Object obj) 
    {
        // The empty table is checked first, since indexing a zero-length array would fail.
        if (obj == null || table.length == 0) {
            return false;
        }
        // Open addressing: probe slots from the hashed index until a match or an empty slot.
        for (int index = StringUtils2.smearedHash(obj); true; index++) 
        {
            // With mask 7 and a smeared hash of 13, probing starts at slot 5, then goes to 6 and 7
            // and wraps to 0.
            index &= mask;
            Object candidate = this.table[index];
            if (candidate == null) 
            {
                return false;
            }
            if (candidate.equals(obj)) 
            {
                return true;
            }
        }
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int getStartOffset() {
        return 0;
    }

    @Override
    public final int getEndOffset() {
        return this.size;
    }

    @Override
    public final int copyInto(int offset, Object[] objArr) {
        // Copies size elements into objArr starting at offset and returns the next free index; for
        // example, offset 2 and size 3 give 5.
        int size2 = this.size;
        System.arraycopy(this.elements, 0, objArr, offset, size2);
        return offset + size2;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
    
    @Override
    public final IndexedListIterator unmodifiableIterator() {
        return asList().listIterator(0);
    }

    @Override
    public final Iterator iterator() {
        return unmodifiableIterator();
    }

    @Override
    public final ImmutableArrayList asImmutableList() 
    {
        Object[] elements2 = this.elements;
        
        return ImmutableArrayList.wrap(this.size, elements2);
    }
}
