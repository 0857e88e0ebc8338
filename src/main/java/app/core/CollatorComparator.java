/*
 * Compares text with a Collator (kind 0: the texts of the two values).
 */
package app.core;

import java.text.Collator;
import java.util.Comparator;

public final class CollatorComparator implements Comparator {
    public final Collator collator;
    public final byte kind;

    public CollatorComparator(Collator collator, byte kind) {
        this.collator = collator;
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return this.collator.compare(String.valueOf(first), String.valueOf(second));
    }
}
