/*
 * Pairs ImmutableList.copyOf(list) with an int array of track indices. The array is stored as
 * passed. Every mode value takes the same path, so the mode byte does not change the result.
 */
package app.core;

public final class TrackGroupHolder
{
    public final ImmutableList trackGroup;
    public final int[] trackIndices;

    public TrackGroupHolder(ImmutableArrayList list, int[] trackIndices, byte mode)
    {
        switch (mode)
        {
            default -> {
                this.trackGroup = ImmutableList.copyOf(list);
                this.trackIndices = trackIndices;
            }
            case 2 -> {
                this.trackGroup = ImmutableList.copyOf(list);
                this.trackIndices = trackIndices;
            }
            case 1 -> {
                this.trackGroup = ImmutableList.copyOf(list);
                this.trackIndices = trackIndices;
            }
        }
    }
}
