// The defaults of a fragmented MP4 track's samples (from trex, overridden per fragment by tfhd): sample description index, duration, size and flags.
package app.core;

public final class SampleDefaults {
    /** Index into the track's sample descriptions. */
    public final int descriptionIndex;
    public final int duration;
    public final int size;
    public final int flags;

    public SampleDefaults(int descriptionIndex, int duration, int size, int flags) {
        this.descriptionIndex = descriptionIndex;
        this.duration = duration;
        this.size = size;
        this.flags = flags;
    }
}
