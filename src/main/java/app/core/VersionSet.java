/*
 * A read-only set without nulls that keeps the order its elements were first given in. of and
 * copyOf drop repeats and give the shared empty set, a one-element set or a hashed set.
 */
package app.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public abstract class VersionSet extends ImmutableCollection implements Set {
   public transient ImmutableList asList;

   public static VersionSet of(Object... elements) {
      return construct(elements.length, elements.clone());
   }

   /** The collection itself when it is a whole read-only set, else a copy. */
   public static VersionSet copyOf(Collection collection) {
      if (collection instanceof VersionSet && !((VersionSet) collection).isPartialView()) {
         return (VersionSet) collection;
      }
      Object[] elements = collection.toArray();
      return construct(elements.length, elements);
   }

   /**
    * Keeps the first of each run of equal elements among the first count of elements, in order,
    * moving them to the front of the array; a null throws NullPointerException.
    */
   public static VersionSet construct(int count, Object[] elements) {
      if (count == 0) {
         return ImmutableHashSet.EMPTY;
      }
      if (count == 1) {
         return new SingletonImmutableSet(elements[0]);
      }
      int tableSize = Integer.highestOneBit(count - 1) << 1;
      while (tableSize * 0.7 < count) {
         tableSize <<= 1;
      }
      Object[] table = new Object[tableSize];
      int mask = tableSize - 1;
      int hashCode = 0;
      int unique = 0;
      for (int i = 0; i < count; i++) {
         Object element = elements[i];
         if (element == null) {
            throw new NullPointerException("at index " + i);
         }
         for (int index = StringUtils2.smearedHash(element); true; index++) {
            index &= mask;
            Object present = table[index];
            if (present == null) {
               elements[unique++] = element;
               table[index] = element;
               hashCode += element.hashCode();
               break;
            }
            if (present.equals(element)) {
               break;
            }
         }
      }
      if (unique == 1) {
         return new SingletonImmutableSet(elements[0]);
      }
      return new ImmutableHashSet(hashCode, mask, unique, Arrays.copyOf(elements, unique), table);
   }

   @Override
   public ImmutableList asList() {
      ImmutableList list = this.asList;
      if (list == null) {
         list = asImmutableList();
         this.asList = list;
      }
      return list;
   }

   /** Builds the list that asList keeps. */
   public ImmutableList asImmutableList() {
      Object[] elements = toArray();
      return AbstractImmutableList.wrap(elements.length, elements);
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (!(other instanceof Set)) {
         return false;
      }
      Set that = (Set) other;
      return size() == that.size() && containsAll(that);
   }

   @Override
   public int hashCode() {
      int hashCode = 0;
      for (Object element : this) {
         hashCode += element.hashCode();
      }
      return hashCode;
   }
}
