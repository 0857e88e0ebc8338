/*
 * Plain mutable holder of three int limits and one flag.
 */
package app.core;

public final class TrackLimits {

    public int maxWidth;

    public int maxHeight;

    public int maxBitrate;

    public boolean sizeLimited;
}
