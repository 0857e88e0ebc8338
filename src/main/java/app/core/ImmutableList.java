/*
 * A read-only list: the named entry points to gu's factories, which build ImmutableArrayList.
 */
package app.core;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public abstract class ImmutableList<E> extends gu {
   /**
    * Returned by listIterator for every empty list. When gu is the first of these classes used,
    * this class is initialized before gu.f is set, and gets an empty iterator of its own.
    */
   public static final IndexedListIterator EMPTY_ITERATOR = f != null ? f : new IndexedListIterator(null, 0);

   /** The collection itself when it is already read-only and whole, else a copy; nulls throw. */
   public static ImmutableList copyOf(Collection collection) {
      return j(collection);
   }

   public static ImmutableArrayList of(Object element) {
      return n(element);
   }

   /** A copy of list sorted by comparator; equal elements keep their order. */
   public static ImmutableArrayList sorted(Comparator comparator, List list) {
      return p(comparator, list);
   }

   public static Builder builder() {
      return i();
   }
}
