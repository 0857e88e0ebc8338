/*
 * Holds a fixed set of media options taken once from a MediaOptionsBuilder and gives them value
 * equality over every field. Sizes, counts and flags are plain ints and booleans; lists, the
 * filter map, the policy and a VersionSet of options make up the rest. hashCode folds each field
 * into a 31-based running value.
 */
package app.core;

public class MediaOptions {

    public final int width;
    public final int height;
    public final int depth;
    public final int frames;
    public final ImmutableList labels;
    public final ImmutableList meta;
    public final OptionsPolicy policy;
    public final boolean paused;
    public final ImmutableList extras;
    public final ImmutableHashMap filters;
    public final int viewportWidth;
    public final ImmutableList ranges;
    public final boolean orientationMayChange;
    public final int viewportHeight;
    public final boolean loop;
    public final int level;
    public final ImmutableList tags;
    public final ImmutableList hints;
    public final ImmutableList sinks;
    public final VersionSet options;
    public final int count;
    public final ImmutableList sources;

    static {
        // Loading the class builds one instance from a fresh builder's defaults, so the
        // constructor runs at class initialization.
        new MediaOptions(new MediaOptionsBuilder());
        Util.intToStringMaxRadix(1);
        Util.intToStringMaxRadix(2);
        Util.intToStringMaxRadix(3);
        Util.intToStringMaxRadix(4);
        TextFormat.keys(5, 6, 7, 8, 9);
        TextFormat.keys(10, 11, 12, 13, 14);
        TextFormat.keys(15, 16, 17, 18, 19);
        TextFormat.keys(20, 21, 22, 23, 24);
        TextFormat.keys(25, 26, 27, 28, 29);
        TextFormat.keys(30, 31, 32, 33, 34);
        Util.intToStringMaxRadix(35);
        Util.intToStringMaxRadix(36);
        Util.intToStringMaxRadix(37);
        Util.intToStringMaxRadix(38);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && getClass() == obj.getClass()) {
            MediaOptions that = (MediaOptions) obj;
            return width == that.width && height == that.height && depth == that.depth && frames == that.frames && viewportWidth == that.viewportWidth && viewportHeight == that.viewportHeight && loop == that.loop && orientationMayChange == that.orientationMayChange && tags.equals(that.tags) && labels.equals(that.labels) && ranges.equals(that.ranges) && meta.equals(that.meta) && count == that.count && extras.equals(that.extras) && level == that.level && sources.equals(that.sources) && policy.equals(that.policy) && hints.equals(that.hints) && sinks.equals(that.sinks) && paused == that.paused && MathUtils2.equal(filters, that.filters) && options.equals(that.options);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The multipliers 961, 29791, 28629151 and 887503681 are 31 raised to the powers 2, 3, 5
        // and 6, so the value keeps the shape of a running 31-based hash.
        int hash = ((((((((width + 31) * 31 + height) * 31 + depth) * 31 + frames) * 28629151 + (orientationMayChange ? 1 : 0)) * 31 + viewportWidth) * 31 + viewportHeight) * 31 + (loop ? 1 : 0)) * 31;
        hash = (tags.hashCode() + hash) * 31;
        hash = (labels.hashCode() + hash) * 31;
        hash = (ranges.hashCode() + hash) * 961;
        hash = ((meta.hashCode() + hash) * 961 + count) * 31;
        hash = ((extras.hashCode() + hash) * 31 + level) * 31;
        hash = (sources.hashCode() + hash) * 31;
        // null check on the policy
        policy.getClass();
        // policy takes part in equals but adds nothing to the hash; equal objects still hash the
        // same, because policy only narrows equality.
        hash = ((sinks.hashCode() + (hash + 29791) * 961) * 961 + (paused ? 1 : 0)) * 31;
        hash = (hints.hashCode() + hash) * 887503681;
        // filters is compared with MathUtils2.equal but hashed directly, so it must be non-null
        // here.
        hash = (filters.hashCode() + hash) * 31;
        return options.hashCode() + hash;
    }

    public MediaOptions(MediaOptionsBuilder builder) {
        width = builder.width;
        height = builder.height;
        depth = builder.depth;
        frames = builder.frames;
        viewportWidth = builder.viewportWidth;
        viewportHeight = builder.viewportHeight;
        loop = builder.loop;
        orientationMayChange = builder.orientationMayChange;
        tags = builder.tags;
        labels = builder.labels;
        ranges = builder.ranges;
        meta = builder.meta;
        count = builder.count;
        extras = builder.extras;
        level = builder.level;
        sources = builder.sources;
        policy = builder.policy;
        sinks = builder.sinks;
        paused = builder.paused;
        hints = builder.hints;
        // Only filters and options pass through copyOf; every other field takes the builder's
        // value as it is.
        filters = ImmutableHashMap.copyOf(builder.filters);
        options = VersionSet.copyOf(builder.options);
    }
}
