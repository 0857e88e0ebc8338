package app.core;

import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

// Track selection ranks a group's tracks: a track its renderer handles (support 4) above one it
// doesn't, and among equally supported tracks the default one (selection flag 1) above the others.
public class TrackPriorityTest {
    static TrackPriority priority(boolean isDefault, int support) {
        WeatherConfig builder = new WeatherConfig();
        builder.selectionFlags = isDefault ? 1 : 0;
        return new TrackPriority(new Format(builder), support);
    }

    @Test
    public void supportedBeatsDefaultAndDefaultBreaksTies() {
        TrackPriority unsupportedDefault = priority(true, 3);
        TrackPriority supportedPlain = priority(false, 4);
        TrackPriority supportedDefault = priority(true, 4);
        List<TrackPriority> tracks = new ArrayList<>(Arrays.asList(supportedPlain, unsupportedDefault, supportedDefault));
        assertSame(supportedDefault, Collections.max(tracks));
        tracks.remove(supportedDefault);
        assertSame(supportedPlain, Collections.max(tracks));
    }
}
