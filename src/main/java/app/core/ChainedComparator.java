/*
 * Base comparator whose wrap method returns this comparator inside a new ChainWrapper.
 */
package app.core;

import java.util.Comparator;

public abstract class ChainedComparator implements Comparator {
    public ChainedComparator() {}

    public ChainedComparator wrap() {
        return new ChainWrapper(this);
    }

    public ChainedComparator(int i) {}
}
