/*
 * Collects non-null elements in order and builds a read-only list of them. The built list shares
 * the array, so the next add after build copies it first.
 */
package app.core;

import java.util.Arrays;
import java.util.Collection;

public final class Builder {
   public Object[] contents;
   public int size;
   public boolean shared;

   public Builder(int capacity) {
      this.contents = new Object[capacity];
   }

   public final Builder add(Object element) {
      if (element == null) {
         throw new NullPointerException("at index " + this.size);
      }
      ensureCapacity(this.size + 1);
      this.contents[this.size++] = element;
      return this;
   }

   public final Builder addAll(Iterable elements) {
      if (elements instanceof Collection) {
         ensureCapacity(this.size + ((Collection) elements).size());
      }
      for (Object element : elements) {
         add(element);
      }
      return this;
   }

   public final ImmutableArrayList build() {
      this.shared = true;
      return AbstractImmutableList.wrap(this.size, this.contents);
   }

   private void ensureCapacity(int minCapacity) {
      if (this.contents.length < minCapacity) {
         int grown = this.contents.length + (this.contents.length >> 1) + 1;
         this.contents = Arrays.copyOf(this.contents, Math.max(minCapacity, grown));
      } else if (this.shared) {
         this.contents = this.contents.clone();
      }
      this.shared = false;
   }
}
