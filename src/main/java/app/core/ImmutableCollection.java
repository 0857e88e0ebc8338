/*
 * Base of the read-only collections (lists and sets): every mutator throws
 * UnsupportedOperationException, and toArray copies straight from a backing array when the
 * subclass exposes one.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;

public abstract class ImmutableCollection extends AbstractCollection {
   public static final Object[] EMPTY_ARRAY = new Object[0];

   /** The same elements as a read-only list. */
   public abstract ImmutableList asList();

   /** True when this is a view over part of a larger backing structure. */
   public abstract boolean isPartialView();

   public abstract UnmodifiableIterator unmodifiableIterator();

   /** Writes the elements into dst from offset on and returns the index just past them. */
   public int copyInto(int offset, Object[] dst) {
      for (Object element : this) {
         dst[offset++] = element;
      }
      return offset;
   }

   /** The backing array when the elements lie contiguous in one, else null. */
   public Object[] internalArray() {
      return null;
   }

   public int getStartOffset() {
      throw new UnsupportedOperationException();
   }

   public int getEndOffset() {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Object[] toArray() {
      return toArray(EMPTY_ARRAY);
   }

   @Override
   public final Object[] toArray(Object[] other) {
      int size = size();
      if (other.length < size) {
         Object[] internal = internalArray();
         if (internal != null) {
            return Arrays.copyOfRange(internal, getStartOffset(), getEndOffset(), other.getClass());
         }
         other = Arrays.copyOf(other, size);
      } else if (other.length > size) {
         other[size] = null;
      }
      copyInto(0, other);
      return other;
   }

   @Override
   public final boolean add(Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean remove(Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean addAll(Collection collection) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean removeAll(Collection collection) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean retainAll(Collection collection) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void clear() {
      throw new UnsupportedOperationException();
   }
}
