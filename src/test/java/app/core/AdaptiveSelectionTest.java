package app.core;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Adaptive track selection orders a group's tracks by bitrate, highest first, and picks the first
// one that fits 70% of the bandwidth estimate, divided by the playback speed.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdaptiveSelectionTest {
    static Format format(int bitrate) {
        WeatherConfig builder = new WeatherConfig();
        builder.peakBitrate = bitrate;
        return new Format(builder);
    }

    @Test
    public void picksHighestBitrateWithinUsableBandwidth() {
        Format low = format(500_000);
        Format high = format(3_000_000);
        Format mid = format(1_500_000);
        Options group = new Options("video", 2, low, high, mid);
        TransferListener meter = new TransferListener(null, Collections.singletonMap(0, 2_500_000L));
        AdaptiveTrackSelection2 selection = new AdaptiveTrackSelection2(group, new int[]{0, 1, 2}, meter, ImmutableArrayList.EMPTY);

        // 70% of 2.5 Mbit/s is 1.75 Mbit/s: the 1.5 Mbit/s track, second by bitrate, is picked.
        selection.updateSelectedTrack(0L, 0L, -9223372036854775807L, Collections.emptyList(), new Sequence[0]);
        assertEquals(1, selection.getSelectedIndex());
        assertEquals(2, selection.tracks[selection.getSelectedIndex()]);
        assertEquals(1, selection.getSelectionReason());

        // At double speed only 0.875 Mbit/s is usable: the 0.5 Mbit/s track.
        selection.setPlaybackSpeed(2.0f);
        assertEquals(2, selection.selectQualityIndex(Long.MIN_VALUE, selection.getBandwidthEstimate()));
    }
}
