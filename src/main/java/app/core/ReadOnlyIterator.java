/*
 * Iterates the values of the map entries another iterator hands out; remove removes the entry.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;

public class ReadOnlyIterator extends ForwardingIterator {
    public ReadOnlyIterator(Iterator entries) {
        super(entries);
    }

    @Override
    public final Object map(Object entry) {
        return ((Map.Entry) entry).getValue();
    }
}
