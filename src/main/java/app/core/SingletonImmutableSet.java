/*
 * Immutable set holding exactly one non-null element. Membership, hashing, iteration and toString
 * all go through that element. copyInto writes it at the given index and returns the next free
 * index.
 */
package app.core;

import java.util.Iterator;

public final class SingletonImmutableSet extends VersionSet {
    public final transient Object element;

    public SingletonImmutableSet(Object obj) {
        // Throws NullPointerException on null, so every later method can dereference element
        // without checking.
        obj.getClass();
        this.element = obj;
    }

    @Override
    public final ImmutableList asList() {
        return ImmutableList.of(this.element);
    }

    @Override
    public final int copyInto(int i, Object[] objArr) {
        objArr[i] = this.element;
        return i + 1;
    }

    @Override
    public final boolean contains(Object obj) {
        // Calls element.equals(obj), so contains(null) returns false instead of throwing.
        return this.element.equals(obj);
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final UnmodifiableIterator unmodifiableIterator() {
        return new SingleIterator(this.element);
    }

    @Override
    public final int hashCode() {
        // Equals the element's hash, which matches the Set rule that a set's hash is the sum of
        // its elements' hashes.
        return this.element.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return unmodifiableIterator();
    }

    @Override
    public final int size() {
        return 1;
    }

    @Override
    public final String toString() {
        return "[" + this.element.toString() + "]";
    }
}
