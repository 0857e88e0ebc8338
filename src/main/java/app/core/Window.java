// One window of a timeline (one playlist item): its uid, the range of its periods, its duration and where it starts in its first period.
package app.core;

public final class Window {
    /** The uid of the window of a timeline that has only one. */
    public static final Object SINGLE_WINDOW_UID = new Object();

    public Object uid = SINGLE_WINDOW_UID;
    public int firstPeriodIndex;
    public int lastPeriodIndex;
    public long durationUs = -9223372036854775807L;
    /** Where the window starts in its first period. */
    public long offsetUs;
    /** Whether the values are estimates made before the media is prepared. */
    public boolean placeholder;
}
