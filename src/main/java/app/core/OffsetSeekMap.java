/*
 * Adds offsetUs to the byte positions of both seek points returned by the player
 * source, leaving their times unchanged.
 */
package app.core;

public final class OffsetSeekMap extends BaseSeekMap {
    public final long offsetUs;
    public final PlaybackSource seekMap;

    public OffsetSeekMap(long offsetUs, PlaybackSource seekMap, PlaybackSource player) {
        super(seekMap);
        this.offsetUs = offsetUs;
        // The field holds the player argument; the seekMap argument goes only to the superclass.
        this.seekMap = player;
    }

    @Override
    public final ItemPair open(long timeUs) {
        ItemPair seekPoints = this.seekMap.open(timeUs);
        return new ItemPair(
                new MediaPosition(seekPoints.first.timeUs, seekPoints.first.position + this.offsetUs),
                new MediaPosition(seekPoints.second.timeUs, seekPoints.second.position + this.offsetUs)
        );
    }
}
