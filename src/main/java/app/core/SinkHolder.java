/*
 * The back-reference from a video sink's frame processor to the sink that owns it.
 */
package app.core;

public final class SinkHolder {
    public SurfaceVideoSink owner;
}
