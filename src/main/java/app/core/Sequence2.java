/*
 * Interface that only hands out an iterator, so a sequence can be walked without exposing a
 * collection.
 */
package app.core;

import java.util.Iterator;

public interface Sequence2 {
    Iterator iterator();
}
