/*
 * One period of the playing queue as the renderers see it: the sample stream of each renderer
 * index, the period before it in the queue, whether it is prepared (enabled), its start position
 * and the offset that maps its times to renderer time, with the configuration its renderers are
 * enabled with.
 */
package app.core;

public final class RenderContext {
    /** How a period's renderers are enabled. */
    public static final class Config {
        /** Whether a renderer may stay on the previous period's stream once it read past its end. */
        public final boolean allowOffsetFallback;
        /** The flags renderers are enabled with. */
        public final int flags;

        public Config(boolean allowOffsetFallback, int flags) {
            this.allowOffsetFallback = allowOffsetFallback;
            this.flags = flags;
        }
    }

    public final SampleStream[] streams;
    public final Config config;
    public final RenderContext previous;
    public boolean enabled;
    public long positionUs;
    public long rendererOffsetUs;

    public RenderContext(int rendererCount, Config config, RenderContext previous, long rendererOffsetUs, long positionUs) {
        this.streams = new SampleStream[rendererCount];
        this.config = config;
        this.previous = previous;
        this.rendererOffsetUs = rendererOffsetUs;
        this.positionUs = positionUs;
    }

    /** The renderer time at which this period starts. */
    public final long getMaxOffsetUs() {
        return this.rendererOffsetUs;
    }
}
