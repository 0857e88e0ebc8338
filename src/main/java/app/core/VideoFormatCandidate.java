/*
 * Ranks a video track for selection: priority is 1 when Renderer.isFormatSupported accepts the
 * support value under settingsState.animate, else 0, and candidates order by pixel count alone.
 */
package app.core;

public final class VideoFormatCandidate extends Slot implements Comparable {
    public final int priority;
    public final int pixelCount;

    public VideoFormatCandidate(int index, Options options, int trackIndex, SettingsState settingsState, int support) {
        super(index, options, trackIndex);
        this.priority = Renderer.isSupported(support, settingsState.animate) ? 1 : 0;
        Format format = this.entry;
        // Pixel count is width times height, e.g. 1920 by 1080 gives 2073600, or -1 when either
        // side is -1, so unknown sizes sort below all known ones.
        int pixels = -1;
        if (format.width != -1) {
            int height = format.height;
            if (height != -1) {
                pixels = format.width * height;
            }
        }
        this.pixelCount = pixels;
    }

    @Override
    public final int getPriority() {
        return this.priority;
    }

    @Override
    public final int compareTo(Object other) {
        VideoFormatCandidate candidate = (VideoFormatCandidate) other;
        return Integer.compare(this.pixelCount, candidate.pixelCount);
    }
}
