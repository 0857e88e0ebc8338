/*
 * Adds timeSource.offsetUs to the byte positions of both seek points returned by the player
 * source, leaving their times unchanged.
 */
package app.core;

public final class OffsetSeekMap extends BaseSeekMap {
    public final TimeSource timeSource;
    public final PlaybackSource seekMap;

    public OffsetSeekMap(TimeSource timeSource, PlaybackSource seekMap, PlaybackSource player) {
        super(seekMap);
        this.timeSource = timeSource;
        // The field holds the player argument; the seekMap argument goes only to the superclass.
        this.seekMap = player;
    }

    @Override
    public final ItemPair getSeekPoints(long timeUs) {
        ItemPair seekPoints = this.seekMap.open(timeUs);
        return new ItemPair(
                new MediaPosition(seekPoints.first.timeUs, seekPoints.first.position + this.timeSource.offsetUs),
                new MediaPosition(seekPoints.second.timeUs, seekPoints.second.position + this.timeSource.offsetUs)
        );
    }
}
