// Mutable track-selection options from which a MediaOptions is built: size, rate and bitrate limits (no limit by default), the viewport, preference lists, overrides and disabled track types.
package app.core;

import java.util.HashMap;
import java.util.HashSet;

public class MediaOptionsBuilder {
    /** Largest video width, height, frame rate and bitrate a selection may take. */
    public int width = Integer.MAX_VALUE;
    public int height = Integer.MAX_VALUE;
    public int depth = Integer.MAX_VALUE;
    public int frames = Integer.MAX_VALUE;
    /** The viewport that video is fitted to; Integer.MAX_VALUE on either side means no viewport. */
    public int viewportWidth = Integer.MAX_VALUE;
    public int viewportHeight = Integer.MAX_VALUE;
    public boolean orientationMayChange = true;
    public boolean loop;
    public ImmutableList tags = ImmutableArrayList.EMPTY;
    public ImmutableList labels = ImmutableArrayList.EMPTY;
    public ImmutableList ranges = ImmutableArrayList.EMPTY;
    public ImmutableList meta = ImmutableArrayList.EMPTY;
    public int count = Integer.MAX_VALUE;
    public ImmutableList extras = ImmutableArrayList.EMPTY;
    public int level = Integer.MAX_VALUE;
    public ImmutableList sources = ImmutableArrayList.EMPTY;
    public OptionsPolicy policy = OptionsPolicy.DEFAULT;
    public ImmutableList sinks = ImmutableArrayList.EMPTY;
    public boolean paused;
    public ImmutableList hints = ImmutableArrayList.EMPTY;
    /** Track-group overrides, by group. */
    public HashMap filters = new HashMap();
    /** Track types that are not to be selected. */
    public HashSet options = new HashSet();

    public MediaOptionsBuilder() {
    }

    /** Takes every option from options, with copies of its overrides and disabled types. */
    public final void init(MediaOptions options) {
        this.width = options.width;
        this.height = options.height;
        this.depth = options.depth;
        this.frames = options.frames;
        this.viewportWidth = options.viewportWidth;
        this.viewportHeight = options.viewportHeight;
        this.orientationMayChange = options.orientationMayChange;
        this.loop = options.loop;
        this.tags = options.tags;
        this.labels = options.labels;
        this.ranges = options.ranges;
        this.meta = options.meta;
        this.count = options.count;
        this.extras = options.extras;
        this.level = options.level;
        this.sources = options.sources;
        this.policy = options.policy;
        this.sinks = options.sinks;
        this.paused = options.paused;
        this.hints = options.hints;
        this.filters = new HashMap(options.filters);
        this.options = new HashSet(options.options);
    }

    /** Replaces every option with those of options. */
    public final void copyFrom(MediaOptions options) {
        init(options);
    }
}
