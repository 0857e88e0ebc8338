package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Track-selection settings are edited on a copy: a builder made from the settings gives equal
// settings back, a disabled track type lands only in the new settings, and override maps are
// copied, so changing the builder's leaves the source's alone.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackSelectionSettingsTest {
    @Test
    public void editsGoToACopy() {
        SettingsState base = SettingsState.DEFAULT;
        HashMap override = new HashMap();
        override.put("group", "tracks");
        TrackSelectionSettings seeded = new TrackSelectionSettings(base);
        seeded.overrideMap.put(2, override);
        SettingsState withOverride = seeded.copy();

        TrackSelectionSettings builder = new TrackSelectionSettings(withOverride);
        assertEquals(withOverride, builder.copy());
        ((HashMap) builder.overrideMap.get(2)).put("group", "other");
        builder.disableRenderer(1);
        SettingsState changed = builder.copy();

        assertNotEquals(withOverride, changed);
        assertTrue(changed.options.contains(1));
        assertFalse(withOverride.options.contains(1));
        assertEquals("tracks", ((HashMap) withOverride.pageMaps.get(2)).get("group"));
        assertEquals("other", ((HashMap) changed.pageMaps.get(2)).get("group"));
    }
}
