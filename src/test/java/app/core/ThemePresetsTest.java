package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A theme preset is the default look with its own overrides; palettes fall back to the first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemePresetsTest {

    @Test
    public void presetOverridesOnlyItsOwnKeysOfTheDefaultLook() {
        ShoreTheme oled = ThemePresets.findPreset("oled");
        assertEquals("oled", oled.values.get("bg"));
        // Every default key is present; one the preset does not set keeps the default value.
        for (Object key : ThemePresets.defaultSettings.keySet()) {
            assertTrue(String.valueOf(key), oled.values.containsKey(key));
        }
        assertEquals(ThemePresets.defaultSettings.get("clockWeight"), oled.values.get("clockWeight"));
        assertNull(ThemePresets.findPreset("no-such-theme"));
    }

    @Test
    public void unknownPaletteFallsBackToTheFirstAndBlendRounds() {
        assertEquals("graphite", ThemePalette.findByName("no-such-palette").id);
        assertEquals("amber", ThemePalette.findByName("amber").id);
        int grey = ThemePalette.blendColors(0.5f, Color.BLACK, Color.WHITE);
        assertEquals(128, Color.red(grey));
        assertEquals(255, Color.alpha(ThemePalette.blendColors(2.0f, 0x00000000, 0x00FFFFFF)));
        assertEquals(Color.WHITE & 0xFFFFFF, ThemePalette.blendColors(2.0f, 0x00000000, 0x00FFFFFF) & 0xFFFFFF);
    }
}
