/*
 * Checks how AppCategories.categorize picks a tile colour from a component and key. It checks the
 * fallback to categoryOrder indexed by the component's hash. It also checks which menu keys
 * buildMenuItems returns with its first flag set and cleared.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Console style: which colour an app's tile takes and which entries the home menu shows. */
public class ConsoleHomeRulesTest {

    @Test
    public void inputsAndKnownServicesTakeTheirColourInTheFixedOrder() {
        // An input wins over any key; a key in two sets takes the earlier set's colour.
        assertEquals(ConsoleColor.COBALT, AppCategories.categorize("hdmi:HW1", "kinopoisk"));
        // Without an input prefix, the key decides.
        assertEquals(ConsoleColor.ICE, AppCategories.categorize("ru.kinopoisk.tv/.Main", "kinopoisk"));
        assertEquals(ConsoleColor.JADE, AppCategories.categorize("com.example.web/com.example.web.browser", "web"));
        assertEquals(ConsoleColor.AMBER, AppCategories.categorize("com.netflix.ninja/.Main", "netflix"));
        assertEquals(ConsoleColor.VIOLET, AppCategories.categorize("tv.twitch.android.app/.Main", "twitch"));
        assertEquals(ConsoleColor.RUBY, AppCategories.categorize("com.google.android.youtube.tv/.Main", "youtube"));
    }

    @Test
    public void unknownAppsTakeAColourFromTheirComponentsHash() {
        String component = "com.example.unknown/.Main";
        // Math.floorMod keeps the index in 0..3 even for a negative hash code, so it selects one
        // of the first four categoryOrder entries.
        Object expected = AppCategories.categoryOrder.get(Math.floorMod(component.hashCode(), 4));
        assertEquals(expected, AppCategories.categorize(component, "unknown"));
    }

    @Test
    public void compactMenuKeepsOnlyTheScreensaver() {
        // With the first flag true, only "art" remains, whatever the other flags are. With it
        // false, six entries come back in this fixed order.
        assertEquals(Arrays.asList("art"), keys(AppCategories.buildMenuItems(true, true, true, true, true)));
        assertEquals(Arrays.asList("apps", "reelo", "art", "home", "music", "spark"),
                keys(AppCategories.buildMenuItems(false, true, true, true, true)));
    }

    /**
     * Collects the first element of each Pair2, keeping list order.
     */
    static List<Object> keys(List items) {
        Object[] keys = new Object[items.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = ((Pair2) items.get(i)).first;
        }
        return Arrays.asList(keys);
    }
}
