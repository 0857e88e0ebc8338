/*
 * Wraps another map and presents it without its null key. For a null argument, get returns null
 * and containsKey returns false. size and isEmpty leave out a null-key entry, and entrySet and
 * keySet are filtered views built with NullKeyFilter. Writes, clear, values and toString pass
 * straight through to the delegate, so a null-key entry still exists there; equals and hashCode
 * work on the filtered entries.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Map view that hides the entry stored under the null key
public final class NullKeyHidingMap implements Map {
   public final Map delegate;

   public NullKeyHidingMap(Map delegate) {
      this.delegate = delegate;
   }

   @Override
   public final void clear() {
      this.delegate.clear();
   }

   @Override
   public final boolean containsKey(Object key) {
      boolean contains;
      // A null key is reported absent even when the delegate holds it.
      if(key != null && this.delegate.containsKey(key)) {
         contains = true;
      } else {
         contains = false;
      }

      return contains;
   }

   @Override
   public final boolean containsValue(Object value) {
      ReadOnlyIterator iterator = new IteratorWrapper(this.entrySet().iterator());
      Object current;
      if(value == null) {
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            current = iterator.next();
         } while(current != null);
      } else {
         do {
            if(!iterator.hasNext()) {
               return false;
            }

            current = iterator.next();
         } while(!value.equals(current));
      }

      return true;
   }

   @Override
   public final Set entrySet() {
      return MathUtils2.wrap(this.delegate.entrySet(), new NullKeyFilter((byte)0));
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal;
      // Compared through mapEquals against this filtered view; null is never equal.
      if(other != null && MathUtils2.mapEquals(this, other)) {
         equal = true;
      } else {
         equal = false;
      }

      return equal;
   }

   @Override
   public final Object get(Object key) {
      Object value;
      if(key == null) {
         value = null;
      } else {
         value = this.delegate.get(key);
      }

      // The value found is cast to List, so a non-List value stored in the delegate throws
      // ClassCastException here.
      return (List)value;
   }

   @Override
   public final int hashCode() {
      return MathUtils2.hashOf(this.entrySet());
   }

   @Override
   public final boolean isEmpty() {
      Map delegate = this.delegate;
      boolean empty;
      // Reads as empty when the delegate is empty or its only entry is under the null key:
      // {null=a} is empty, {null=a, x=b} is not.
      if(!delegate.isEmpty() && (delegate.size() != 1 || !delegate.containsKey((Object)null))) {
         empty = false;
      } else {
         empty = true;
      }

      return empty;
   }

   @Override
   public final Set keySet() {
      return MathUtils2.wrap(this.delegate.keySet(), new NullKeyFilter((byte)1));
   }

   @Override
   public final Object put(Object key, Object value) {
      return this.delegate.put(key, value);
   }

   @Override
   public final void putAll(Map map) {
      this.delegate.putAll(map);
   }

   @Override
   public final Object remove(Object key) {
      return this.delegate.remove(key);
   }

   @Override
   public final int size() {
      Map delegate = this.delegate;
      int size = delegate.size();
      boolean hasNullKey = delegate.containsKey((Object)null);
      byte hidden = 0;
      if(hasNullKey) {
         hidden = 1;
      }

      // For example, a delegate {null=a, x=b} has size 2, and this map reports 1.
      size -= hidden;
      return size;
   }

   @Override
   public final String toString() {
      return this.delegate.toString();
   }

   @Override
   public final Collection values() {
      return this.delegate.values();
   }
}
