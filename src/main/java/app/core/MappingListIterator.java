/*
 * Wraps a list iterator so that elements read through it come back passed through the owning
 * list's function: TransformedList.mapper in mode 0 and WrappedList.filter otherwise. Positions
 * are forwarded unchanged.
 */
package app.core;

import java.util.AbstractList;
import java.util.ListIterator;

public final class MappingListIterator extends ForwardingIterator implements ListIterator {

   public final byte mode; // 0: TransformedList, 1: WrappedList
   public final AbstractList source;

   public MappingListIterator(AbstractList source, ListIterator iterator, byte mode) {
      super(iterator);
      this.mode = mode;
      this.source = source;
   }

   @Override
   public final Object map(Object value) {
      switch (mode) {
      case 0: return ((TransformedList) source).mapper.apply(value);
      default: return ((WrappedList) source).filter.apply(value);
      }
   }

   @Override
   public final void add(Object element) {
      // Always throws; the mapped view accepts no writes, and set below does the same.
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean hasPrevious() {
      return ((ListIterator) delegate).hasPrevious();
   }

   @Override
   public final int nextIndex() {
      // Indices pass straight through, since mapping changes values but not positions.
      return ((ListIterator) delegate).nextIndex();
   }

   @Override
   public final Object previous() {
      return map(((ListIterator) delegate).previous());
   }

   @Override
   public final int previousIndex() {
      return ((ListIterator) delegate).previousIndex();
   }

   @Override
   public final void set(Object element) {
      throw new UnsupportedOperationException();
   }
}
