/*
 * Iterator of the read-only collections: remove throws UnsupportedOperationException.
 */
package app.core;

import java.util.Iterator;

public abstract class UnmodifiableIterator implements Iterator {
   @Override
   public final void remove() {
      throw new UnsupportedOperationException();
   }
}
