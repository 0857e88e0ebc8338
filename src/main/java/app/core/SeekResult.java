/*
 * Outcome of one PositionSeeker search: type 0 found the position, -1 means the window lies after
 * the target and -2 before it (with the timestamp met at the window's edge), -3 found nothing.
 */
package app.core;

public final class SeekResult {
    public static final SeekResult NO_RESULT = new SeekResult(-3, -9223372036854775807L, -1L);

    public final int type;
    public final long timeUs;
    public final long position;

    public SeekResult(int type, long timeUs, long position) {
        this.type = type;
        this.timeUs = timeUs;
        this.position = position;
    }
}
