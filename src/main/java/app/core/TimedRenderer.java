/*
 * A renderer of timed samples (text) that keeps the position from which its final stream is
 * rendered, once that stream is set.
 */
package app.core;

public abstract class TimedRenderer extends Renderer {
    public long startPositionUs = -9223372036854775807L;

    protected TimedRenderer(int trackType) {
        super(trackType);
    }
}
