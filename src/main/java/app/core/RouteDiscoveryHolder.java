/*
 * Builds an Android RouteDiscoveryPreference once, when the class is first initialized, and keeps
 * no reference to it.
 */
package app.core;

import android.media.RouteDiscoveryPreference;

import app.core.eu;
import app.core.gu;
import app.core.xb0;

public final class RouteDiscoveryHolder {
    static {
        eu emptyIterator = gu.f;
        xb0 empty = xb0.i;
        new RouteDiscoveryPreference.Builder(empty, false).build();
    }
}
