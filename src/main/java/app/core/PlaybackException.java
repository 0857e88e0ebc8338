// Thrown when a timeline can't be clipped as asked: reason 0 when it has other than one period,
// 2 when the clip starts after it ends.
package app.core;

import java.io.IOException;

public final class PlaybackException extends IOException {
    public final int reason;

    public PlaybackException(int reason) {
        super("Illegal clipping: " + (reason == 0 ? "invalid period count" : reason == 2 ? "start exceeds end" : "unknown"));
        this.reason = reason;
    }
}
