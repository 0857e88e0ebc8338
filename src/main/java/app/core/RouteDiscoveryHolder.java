/*
 * Builds an Android RouteDiscoveryPreference once, when the class is first initialized, and keeps
 * no reference to it.
 */
package app.core;

import android.media.RouteDiscoveryPreference;

import app.core.IndexedListIterator;
import app.core.AbstractImmutableList;
import app.core.ImmutableArrayList;

public final class RouteDiscoveryHolder {
    static {
        IndexedListIterator emptyIterator = AbstractImmutableList.EMPTY_ITR;
        ImmutableArrayList empty = ImmutableArrayList.EMPTY;
        new RouteDiscoveryPreference.Builder(empty, false).build();
    }
}
