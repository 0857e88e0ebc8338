/*
 * The reverse of another ordering: compares its arguments swapped.
 */
package app.core;

import java.io.Serializable;

public final class ChainWrapper extends ChainedComparator implements Serializable {
    public final ChainedComparator forward;

    public ChainWrapper(ChainedComparator forward) {
        super(0);
        this.forward = forward;
    }

    @Override
    public final int compare(Object first, Object second) {
        return this.forward.compare(second, first);
    }
}
