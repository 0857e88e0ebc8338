/*
 * Lazily yields the elements of a source iterator that pass a test: either a Predicate, or, for a
 * ChoiceSet, membership in its options while walking its items. hasNext does the search and caches
 * the hit in nextItem. next hands out that cached element and resets the state, so the following
 * hasNext searches again.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilterIterator extends UnmodifiableIterator {

   /** 1 - present 2 - not present 3 - end reached 4 - failed */
   public int state = 2;
   public Object nextItem;
   public byte mode; // 0: predicate, 1: collection
   public Object filter;
   public Iterator source;

   /**
    * Walks the ChoiceSet's items and keeps only those also found in its options.
    */
   public FilterIterator(ChoiceSet filter) {
      this();
      mode = 1;
      this.filter = filter;
      source = filter.items.iterator();
   }

   public FilterIterator(Iterator source, Predicate filter) {
      this();
      mode = 0;
      this.source = source;
      this.filter = filter;
   }

   @Override
   public final boolean hasNext() {
      StringUtils2.check(state != 4);
      switch (TextFormat.toIndex(state)) {
      case 0:
         return true;
      case 2:
         return false;
      default: {
         // Marked as failed until the search below completes
         state = 4;
         Object next = null;
         // If the source or the test throws here, state stays 4, which the check at the top of
         // hasNext tests on later calls.
         switch (mode) {
         case 0: {
            Predicate predicate = (Predicate) filter;
            Iterator iterator = source;
            while (true) {
               if (!iterator.hasNext()) {
                  // The source is exhausted, so nextItem is left null and false is returned below.
                  state = 3;
                  break;
               }
               Object candidate = iterator.next();
               if (predicate.apply(candidate)) {
                  next = candidate;
                  break;
               }
            }
            break;
         }
         default: {
            ChoiceSet collection = (ChoiceSet) filter;
            Iterator iterator = source;
            while (true) {
               if (!iterator.hasNext()) {
                  state = 3;
                  break;
               }
               Object candidate = iterator.next();
               if (collection.options.contains(candidate)) {
                  next = candidate;
                  break;
               }
            }
            break;
         }
         }

         nextItem = next;
         if (state != 3) {
            state = 1;
            return true;
         }
         return false;
      }
      }
   }

   @Override
   public final Object next() {
      if (!hasNext()) throw new NoSuchElementException();
      // Resetting the state makes the next hasNext fetch a fresh element, and clearing nextItem
      // drops the reference held here.
      state = 2;
      var result = nextItem;
      nextItem = null;
      return result;
   }

   public FilterIterator() {}
}
