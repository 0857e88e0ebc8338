/*
 * Immutable list view over an array and a length, starting at index 0. The array is stored without
 * copying, so it must not change afterwards.
 */
package app.core;

import java.util.Objects;

public final class ImmutableArrayList extends ImmutableList {
   /**
    * Shared empty instance with length 0.
    */
   public static final ImmutableArrayList EMPTY = new ImmutableArrayList(0, new Object[0]);
   public final transient Object[] elements;
   public final transient int length;

   public ImmutableArrayList(int length, Object[] elements) {
      this.elements = elements;
      this.length = length;
   }

   @Override
   public final int copyInto(int offset, Object[] dst) {
      // Copies the first length elements into dst at offset and returns the index just past them.
      // This lets callers pack several lists into one array in sequence.
      System.arraycopy(this.elements, 0, dst, offset, this.length);
      return offset + this.length;
   }

   public final Object get(int index) {
      // Bounds are checked against length, not the array size, so slots beyond length are never
      // returned. A null slot throws.
      StringUtils2.checkElementIndex(index, this.length);
      return Objects.requireNonNull(this.elements[index]);
   }

   @Override
   public final Object[] internalArray() {
      return this.elements;
   }

   @Override
   public final int getEndOffset() {
      return this.length;
   }

   @Override
   public final int getStartOffset() {
      return 0;
   }

   @Override
   public final boolean isPartialView() {
      return false;
   }

   public final int size() {
      return this.length;
   }
}
