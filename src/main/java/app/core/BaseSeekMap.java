/*
 * Seek map that hands every query to another PlaybackSource; subclasses override what they change.
 */
package app.core;

public class BaseSeekMap implements PlaybackSource {
    public final PlaybackSource source;

    public BaseSeekMap(PlaybackSource source) {
        this.source = source;
    }

    @Override
    public long getDurationUs() {
        return this.source.getDurationUs();
    }

    @Override
    public boolean isPlaying() {
        return this.source.isPlaying();
    }

    @Override
    public ItemPair open(long timeUs) {
        return this.source.open(timeUs);
    }
}
