/*
 * Abstract read-only random-access list. The static factories copy their input into a fresh array,
 * pass it through ObjectArrays.checkElementsNotNull and wrap it via wrap, which gives the shared ImmutableArrayList.EMPTY for
 * length zero. Equality, hashing, searching, sub-lists and iteration are written only against
 * size() and get(), which subclasses supply. Every mutator throws UnsupportedOperationException.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class AbstractImmutableList extends ImmutableCollection implements List, RandomAccess {
   /**
    * A single iterator instance that listIterator returns for every empty list.
    */
   public static final IndexedListIterator EMPTY_ITR = new IndexedListIterator(ImmutableArrayList.EMPTY, 0);

   /**
    * Length zero always yields the shared ImmutableArrayList.EMPTY; otherwise the given array is
    * wrapped as it is, without a copy here.
    */
   public static ImmutableArrayList wrap(int length, Object[] elements) {
      if (length == 0) {
         return ImmutableArrayList.EMPTY;
      }
      return new ImmutableArrayList(length, elements);
   }

   public static Builder builder() {
      return new Builder(4);
   }

   /**
    * An ImmutableCollection input is reused through asList(), and is copied into a new array only when isPartialView()
    * reports true; any other collection is copied with toArray.
    */
   public static ImmutableList copyOf(Collection collection) {
      if (collection instanceof ImmutableCollection) {
         ImmutableList list = ((ImmutableCollection) collection).asList();
         if (list.isPartialView()) {
            Object[] array = list.toArray(ImmutableCollection.EMPTY_ARRAY);
            list = wrap(array.length, array);
         }
         return list;
      }
      Object[] array = collection.toArray();
      ObjectArrays.checkElementsNotNull(array.length, array);
      return wrap(array.length, array);
   }

   public static ImmutableArrayList copyOf(Object[] elements) {
      if (elements.length == 0) {
         return ImmutableArrayList.EMPTY;
      }
      // Cloning keeps later writes to the caller's array out of the list.
      Object[] array = (Object[]) elements.clone();
      ObjectArrays.checkElementsNotNull(array.length, array);
      return wrap(array.length, array);
   }

   public static ImmutableArrayList of(Long first, Long second, Long third, Long fourth, Long fifth) {
      Object[] array = {first, second, third, fourth, fifth};
      ObjectArrays.checkElementsNotNull(5, array);
      return wrap(5, array);
   }

   public static ImmutableArrayList of(Object element) {
      Object[] array = {element};
      ObjectArrays.checkElementsNotNull(1, array);
      return wrap(1, array);
   }

   public static ImmutableArrayList of(Object first, Object second) {
      Object[] array = {first, second};
      ObjectArrays.checkElementsNotNull(2, array);
      return wrap(2, array);
   }

   public static ImmutableArrayList sortedCopyOf(Comparator comparator, List list) {
      // Throws NullPointerException for a null comparator before any work is done.
      comparator.getClass();
      if (list == null) {
         Iterator iterator = list.iterator();
         ArrayList copy = new ArrayList<>();
         iterator.getClass();
         while (iterator.hasNext()) {
            copy.add(iterator.next());
         }
         list = copy;
      }
      Object[] array = list.toArray();
      ObjectArrays.checkElementsNotNull(array.length, array);
      // Sorts the copied array, not the caller's list; Arrays.sort on objects is stable, so equal
      // elements keep their input order.
      Arrays.sort(array, comparator);
      return wrap(array.length, array);
   }

   @Override
   public final ImmutableList asList() {
      return (ImmutableList) this;
   }

   @Override
   public final void add(int index, Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean addAll(int index, Collection collection) {
      throw new UnsupportedOperationException();
   }

   @Override
   public int copyInto(int index, Object[] dst) {
      int size = size();
      for (int i = 0; i < size; i++) {
         dst[index + i] = get(i);
      }
      return index + size;
   }

   @Override
   public final boolean contains(Object element) {
      return indexOf(element) >= 0;
   }

   @Override
   public final boolean equals(Object other) {
      if (other != this) {
         if (other instanceof List) {
            List that = (List) other;
            int size = size();
            if (size == that.size()) {
               if (that instanceof RandomAccess) {
                  for (int i = 0; i < size; i++) {
                     if (!StringUtils2.equal(get(i), that.get(i))) {
                        return false;
                     }
                  }
                  return true;
               }
               Iterator ownIterator = iterator();
               Iterator otherIterator = that.iterator();
               do {
                  if (!ownIterator.hasNext()) {
                     return !otherIterator.hasNext();
                  }
               } while (otherIterator.hasNext() && StringUtils2.equal(ownIterator.next(), otherIterator.next()));
            }
         }
         return false;
      }
      return true;
   }

   @Override
   public final UnmodifiableIterator unmodifiableIterator() {
      return listIterator(0);
   }

   @Override
   public final int hashCode() {
      int size = size();
      int hashCode = 1;
      for (int i = 0; i < size; i++) {
         hashCode = ~~(get(i).hashCode() + hashCode * 31);
      }
      return hashCode;
   }

   @Override
   public final int indexOf(Object element) {
      // A null element returns -1 without scanning, so contains(null) is always false.
      if (element == null) {
         return -1;
      }
      int size = size();
      for (int i = 0; i < size; i++) {
         if (element.equals(get(i))) {
            return i;
         }
      }
      return -1;
   }

   @Override
   public Iterator iterator() {
      return listIterator(0);
   }

   @Override
   public final IndexedListIterator listIterator(int index) {
      StringUtils2.checkPositionIndex(index, size());
      if (isEmpty()) {
         return EMPTY_ITR;
      }
      return new IndexedListIterator(this, index);
   }

   @Override
   public final int lastIndexOf(Object element) {
      if (element == null) {
         return -1;
      }
      for (int i = size() - 1; i >= 0; i--) {
         if (element.equals(get(i))) {
            return i;
         }
      }
      return -1;
   }

   @Override
   public ListIterator listIterator() {
      return listIterator(0);
   }

   @Override
   public ImmutableList subList(int fromIndex, int toIndex) {
      StringUtils2.checkPositionIndexes(fromIndex, toIndex, size());
      int length = toIndex - fromIndex;
      if (length == size()) {
         return (ImmutableList) this;
      }
      if (length == 0) {
         return ImmutableArrayList.EMPTY;
      }
      return new ImmutableSubList((ImmutableList) this, fromIndex, length);
   }

   @Override
   public final Object remove(int index) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Object set(int index, Object element) {
      throw new UnsupportedOperationException();
   }
}
