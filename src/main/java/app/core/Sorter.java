/*
 * Sorts lists in place.
 */
package app.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Sorter {
    /** Sorts list by comparator, stably; lists of fewer than two elements are left alone. */
    public static void sort(Comparator comparator, List list) {
        if (list.size() > 1) {
            Collections.sort(list, comparator);
        }
    }
}
