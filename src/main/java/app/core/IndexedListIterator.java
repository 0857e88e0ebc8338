/*
 * Read-only list iterator over a read-only list, moving a position between 0 and size and
 * reading elements with get. add and set throw UnsupportedOperationException.
 */
package app.core;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class IndexedListIterator extends UnmodifiableIterator implements ListIterator {
   public final AbstractImmutableList list;
   public final int size;
   public int position;

   public IndexedListIterator(AbstractImmutableList list, int position) {
      // AbstractImmutableList's shared empty iterator can be built while ImmutableArrayList.EMPTY is still being
      // initialized (when ImmutableArrayList is the first of these classes used); a null list then
      // stands for the empty one.
      this.size = list == null ? 0 : list.size();
      StringUtils2.checkPositionIndex(position, this.size);
      this.list = list;
      this.position = position;
   }

   @Override
   public final boolean hasNext() {
      return this.position < this.size;
   }

   @Override
   public final Object next() {
      if (!hasNext()) {
         throw new NoSuchElementException();
      }
      return this.list.get(this.position++);
   }

   @Override
   public final boolean hasPrevious() {
      return this.position > 0;
   }

   @Override
   public final Object previous() {
      if (!hasPrevious()) {
         throw new NoSuchElementException();
      }
      return this.list.get(--this.position);
   }

   @Override
   public final int nextIndex() {
      return this.position;
   }

   @Override
   public final int previousIndex() {
      return this.position - 1;
   }

   @Override
   public final void set(Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void add(Object element) {
      throw new UnsupportedOperationException();
   }
}
