// One track of an MP4 file: its id, type (1 audio, 2 video, 3 text), timescale, duration and format.
package app.core;

public final class Item {
    public final int id;
    public final int trackType;
    public final long timescale;
    public final long durationUs;
    public final Format format;
    /**
     * Attribute flags of the track; an extractor whose flags have 0x400 set leaves out the tracks
     * that have any (MultiTask's track filter). Nothing here sets them yet.
     */
    public int attributes;
    /**
     * How each of the track's sample descriptions is encrypted, by description index; null when
     * none is (PacketWriter reads it for the samples of a fragment).
     */
    public Sample[] samples;

    public Item(int id, int trackType, long timescale, long durationUs, Format format) {
        this.id = id;
        this.trackType = trackType;
        this.timescale = timescale;
        this.durationUs = durationUs;
        this.format = format;
    }
}
