/*
 * Chooses a track index: it keeps the current choice while that track is allowed and falls back to
 * the highest allowed index once it is excluded. It always reports reason 0 and null data.
 */
package app.core;

import android.os.SystemClock;

import java.util.List;

public final class AdaptiveTrackSelection extends ChunkSource {

    public int selectedIndex;

    @Override
    public final void updateSelectedTrack(long positionUs, long bufferedDurationUs, long availableDurationUs,
                                      List queue, Sequence[] cues) {
        long elapsedRealtime = SystemClock.elapsedRealtime();

        // The selection changes only when exclusion forces it, so an allowed track is never
        // swapped for a higher one.
        if (!isExcluded(selectedIndex, elapsedRealtime)) {
            return;
        }

        // Pick the highest index that is not currently excluded.
        for (int i = length - 1; i >= 0; i--) {
            if (!isExcluded(i, elapsedRealtime)) {
                selectedIndex = i;
                return;
            }
        }

        // Reached only when all length tracks are excluded at this instant.
        ProcessorFactory.throwUnsupported();
    }

    @Override
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public final int getSelectionReason() {
        return 0;
    }

    @Override
    public final Object getSelectionData() {
        return null;
    }

    public AdaptiveTrackSelection(int type, Options group, int[] tracks) {
        super(type, group, tracks);
    }
}
