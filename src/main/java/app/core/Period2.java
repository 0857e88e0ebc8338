// One period of a timeline (one piece of media of a window): its uids, its window, its duration and where it starts in its window.
package app.core;

public final class Period2 {
    public Object id;
    public Object uid;
    public int windowIndex;
    public long durationUs = -9223372036854775807L;
    public long positionInWindowUs;
    /** Whether the values are estimates made before the media is prepared. */
    public boolean placeholder;
}
