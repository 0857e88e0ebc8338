// The track groups a media period offers, in order; EMPTY has none.
package app.core;

import java.util.Arrays;

/**
 * Holds a fixed sequence of track groups, where length is their count. Two arrays are equal when
 * their groups are equal in the same order.
 */
public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final ImmutableList groups;
    public final int length;

    /**
     * With no arguments, as EMPTY uses, the list is empty and length is 0.
     */
    public TrackGroupArray(Options... groups) {
        this.groups = ImmutableList.copyOf(Arrays.asList(groups));
        this.length = groups.length;
    }

    public final Options get(int index) {
        return (Options) this.groups.get(index);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof TrackGroupArray && this.groups.equals(((TrackGroupArray) obj).groups));
    }

    @Override
    public int hashCode() {
        return this.groups.hashCode();
    }
}
