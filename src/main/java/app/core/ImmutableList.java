/*
 * A read-only list: the named entry points to AbstractImmutableList's factories, which build ImmutableArrayList.
 */
package app.core;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public abstract class ImmutableList<E> extends AbstractImmutableList {
   /**
    * Returned by listIterator for every empty list. When AbstractImmutableList is the first of these classes used,
    * this class is initialized before AbstractImmutableList.EMPTY_ITR is set, and gets an empty iterator of its own.
    */
   public static final IndexedListIterator EMPTY_ITERATOR = EMPTY_ITR != null ? EMPTY_ITR : new IndexedListIterator(null, 0);

   /** The collection itself when it is already read-only and whole, else a copy; nulls throw. */
   public static ImmutableList copyOf(Collection collection) {
      return AbstractImmutableList.copyOf(collection);
   }

   public static ImmutableArrayList of(Object element) {
      return AbstractImmutableList.of(element);
   }

   /** A copy of list sorted by comparator; equal elements keep their order. */
   public static ImmutableArrayList sorted(Comparator comparator, List list) {
      return AbstractImmutableList.sortedCopyOf(comparator, list);
   }

   public static Builder builder() {
      return AbstractImmutableList.builder();
   }
}
