// The locations of a multivariant playlist's media: variants, then video, audio and subtitle renditions, each a list of MultiUriSource.
package app.core;

public final class SourceSet {
    public final ImmutableList[] lists;

    public SourceSet(ImmutableList variants, ImmutableList videos, ImmutableList audios, ImmutableList subtitles) {
        this.lists = new ImmutableList[]{variants, videos, audios, subtitles};
    }

    /** List i: 0 variants, 1 videos, 2 audios, 3 subtitles. */
    public final ImmutableList listAt(int i) {
        return this.lists[i];
    }
}
