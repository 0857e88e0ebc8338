/*
 * A PlaybackInfo the playback side sends to the application side, with how many of the
 * application's requests it answers (total) and, when flag is set, the reason (count) of the
 * position discontinuity it brings.
 */
package app.core;

public final class InfoUpdate {
    public final PlaybackInfo owner;
    public final int total;
    public final boolean flag;
    public final int count;

    public InfoUpdate(PlaybackInfo owner, int total, boolean flag, int count) {
        this.owner = owner;
        this.total = total;
        this.flag = flag;
        this.count = count;
    }
}
