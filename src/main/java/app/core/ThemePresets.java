/*
 * Builds a fixed catalogue of thirteen theme presets once, in a static initializer, and looks them
 * up by id. Each preset is a ShoreTheme with an id, a display name, a short description and a
 * settings map. Every preset but shore gets its map from MapUtils.plus of defaultSettings and a
 * preset-specific map, which sets keys such as layout, font and bg. The last two constructor
 * arguments are a map of boolean flags (or null) and a trailing value. defaultSettings is declared
 * above the static block, and Java runs static initializers in textual order, so it is already
 * built when the presets read it.
 */
package app.core;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ThemePresets {
    /**
     * Holds the presets in the order given at the end of the static block; findPreset scans them
     * in that order and returns the first id match.
     */
    public static final List presets;
    /**
     * Fifteen baseline settings keys. The shore preset uses this map unchanged, and the other
     * presets pass it as the first argument to MapUtils.plus.
     */
    public static final Map defaultSettings = MapUtils.mapOf(PairUtils.pair("bg", "photo"), PairUtils.pair("layout", "dock"), PairUtils.pair("focusStyle", "glass"), PairUtils.pair("material", "soft"), PairUtils.pair("dockGlass", "default"), PairUtils.pair("accent", "none"), PairUtils.pair("font", "manrope"), PairUtils.pair("appsDisplay", "both"), PairUtils.pair("controlsDisplay", "icons"), PairUtils.pair("iconStyle", "shore"), PairUtils.pair("iconSize", "default"), PairUtils.pair("clockPos", "left"), PairUtils.pair("clockSize", "small"), PairUtils.pair("clockWeight", "auto"), PairUtils.pair("bgMotion", "still"));

    static {
        // The default preset passes defaultSettings directly, null flags and a trailing 48. Only
        // cinema, paper and midnight share the null flags and 48; the other presets pass 32.
        ShoreTheme shoreTheme = new ShoreTheme("shore", "Redesk", "Ваши обои за стеклянным доком", defaultSettings, null, 48);
        // Several entries here repeat the default values: photo, soft, default, both and icons.
        // Only layout ("nord" instead of "dock") and font ("inter" instead of "manrope") differ.
        // This is also the only preset that passes a String, "nord-fjord", where the others pass
        // 48 or 32.
        ShoreTheme nordTheme = new ShoreTheme("nord", "Nord", "Объёмные значки и крупный заголовок", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "photo"), PairUtils.pair("layout", "nord"), PairUtils.pair("material", "soft"), PairUtils.pair("dockGlass", "default"), PairUtils.pair("font", "inter"), PairUtils.pair("appsDisplay", "both"), PairUtils.pair("controlsDisplay", "icons"))), MapUtils.mapOf(PairUtils.pair("showWeather", Boolean.TRUE), PairUtils.pair("clockDate", Boolean.TRUE), PairUtils.pair("glow", Boolean.FALSE)), "nord-fjord");
        ShoreTheme bentoTheme = new ShoreTheme("bento", "Bento", "Часы и погода слева, приложения справа", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "photo"), PairUtils.pair("layout", "bento"), PairUtils.pair("material", "frost"), PairUtils.pair("font", "onest"))), MapUtils.mapOf(PairUtils.pair("showWeather", Boolean.TRUE), PairUtils.pair("glow", Boolean.TRUE)), 32);
        ShoreTheme focusTheme = new ShoreTheme("focus", "Focus", "Крупные карточки с цветной подсветкой", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "dark"), PairUtils.pair("layout", "focus"), PairUtils.pair("material", "soft"), PairUtils.pair("font", "manrope"), PairUtils.pair("appsDisplay", "icons"), PairUtils.pair("controlsDisplay", "icons"))), MapUtils.mapOf(PairUtils.pair("showWeather", Boolean.TRUE), PairUtils.pair("glow", Boolean.TRUE)), 32);
        // Console and consolelight below use the same overrides and flags except bg, which is
        // "dark" here and "light" there. They also differ in id, name and description.
        ShoreTheme consoleTheme = new ShoreTheme("console", "Console", "Обложки и панорама выбранного приложения", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "dark"), PairUtils.pair("layout", "console"), PairUtils.pair("accent", "cool"), PairUtils.pair("font", "inter"), PairUtils.pair("appsDisplay", "icons"), PairUtils.pair("controlsDisplay", "icons"))), MapUtils.mapOf(PairUtils.pair("showWeather", Boolean.TRUE), PairUtils.pair("clockDate", Boolean.TRUE), PairUtils.pair("glow", Boolean.TRUE)), 32);
        ShoreTheme consoleLightTheme = new ShoreTheme("consolelight", "Console light", "Обложки и панорама на светлом фоне", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "light"), PairUtils.pair("layout", "console"), PairUtils.pair("accent", "cool"), PairUtils.pair("font", "inter"), PairUtils.pair("appsDisplay", "icons"), PairUtils.pair("controlsDisplay", "icons"))), MapUtils.mapOf(PairUtils.pair("showWeather", Boolean.TRUE), PairUtils.pair("clockDate", Boolean.TRUE), PairUtils.pair("glow", Boolean.TRUE)), 32);
        // Uses a one-entry map for its flags because it sets only one of them, showWeather.
        ShoreTheme stageTheme = new ShoreTheme("stage", "Stage", "Ряд плиток сверху над фоном и цветом приложения", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "dark"), PairUtils.pair("layout", "stage"), PairUtils.pair("material", "frost"), PairUtils.pair("font", "sora"), PairUtils.pair("appsDisplay", "icons"), PairUtils.pair("controlsDisplay", "icons"))), MapUtils.mapOf(PairUtils.pair("showWeather", Boolean.TRUE)), 32);
        // Sets no bg entry, so the preset-specific map gives no value for bg, unlike the dark and
        // light presets around it.
        ShoreTheme cinemaTheme = new ShoreTheme("cinema", "Cinema", "Крупные 16:9 баннеры приложений в стеклянном доке", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("layout", "shelf"), PairUtils.pair("material", "frost"), PairUtils.pair("font", "outfit"), PairUtils.pair("controlsDisplay", "icons"))), null, 48);
        // The only preset that sets appsDisplay and controlsDisplay to "text" and focusStyle to
        // "type". These sit beside the "mono" icon style and a "large" clock.
        ShoreTheme paperTheme = new ShoreTheme("paper", "Paper", "Светлый и тихий список с чистой типографикой", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "light"), PairUtils.pair("layout", "list"), PairUtils.pair("focusStyle", "type"), PairUtils.pair("accent", "warm"), PairUtils.pair("font", "manrope"), PairUtils.pair("iconStyle", "mono"), PairUtils.pair("appsDisplay", "text"), PairUtils.pair("controlsDisplay", "text"), PairUtils.pair("clockSize", "large"))), null, 48);
        // Sets no layout entry. Its distinctive entries are all clock placement and weight:
        // center, huge and thin.
        ShoreTheme midnightTheme = new ShoreTheme("midnight", "Midnight", "Тёмный экран с огромными тонкими часами по центру", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "dark"), PairUtils.pair("accent", "cool"), PairUtils.pair("font", "spacegrotesk"), PairUtils.pair("appsDisplay", "icons"), PairUtils.pair("controlsDisplay", "icons"), PairUtils.pair("clockPos", "center"), PairUtils.pair("clockSize", "huge"), PairUtils.pair("clockWeight", "thin"))), null, 48);
        // The flags map is built into a local first. It has one entry, clockDate, and is passed as
        // the flags argument of the depth preset.
        Map depthExtras = MapUtils.mapOf(PairUtils.pair("clockDate", Boolean.TRUE));
        // The only preset with bg "scene" and dockGlass "clear".
        ShoreTheme depthTheme = new ShoreTheme("depth", "Depth", "Часы за горизонтом Земли, волной или гребнем дюны", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "scene"), PairUtils.pair("layout", "dock"), PairUtils.pair("material", "soft"), PairUtils.pair("dockGlass", "clear"), PairUtils.pair("appsDisplay", "icons"), PairUtils.pair("controlsDisplay", "icons"), PairUtils.pair("font", "manrope"))), depthExtras, 32);
        // The only preset whose display name is in Russian rather than Latin script; the id "grid"
        // is still what findPreset matches.
        ShoreTheme gridTheme = new ShoreTheme("grid", "Сетка", "Все приложения в пять колонок", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "dark"), PairUtils.pair("layout", "grid"), PairUtils.pair("material", "soft"), PairUtils.pair("font", "manrope"), PairUtils.pair("appsDisplay", "both"), PairUtils.pair("controlsDisplay", "icons"))), MapUtils.mapOf(PairUtils.pair("showWeather", Boolean.TRUE), PairUtils.pair("glow", Boolean.TRUE)), 32);
        // The only preset that sets an oledProtect flag. It also sets material to "none" and
        // dockGlass to "solid".
        ShoreTheme oledTheme = new ShoreTheme("oled", "OLED", "Чёрный фон и приглушённые цвета", MapUtils.plus(defaultSettings, MapUtils.mapOf(PairUtils.pair("bg", "oled"), PairUtils.pair("layout", "dock"), PairUtils.pair("focusStyle", "glass"), PairUtils.pair("material", "none"), PairUtils.pair("dockGlass", "solid"), PairUtils.pair("accent", "none"), PairUtils.pair("iconStyle", "mono"), PairUtils.pair("appsDisplay", "both"), PairUtils.pair("controlsDisplay", "icons"))), MapUtils.mapOf(PairUtils.pair("oledProtect", Boolean.TRUE), PairUtils.pair("glow", Boolean.FALSE)), 32);
        // The order here is the search order for findPreset. An id that appeared twice would
        // always resolve to the earlier preset.
        presets = CollectionUtils2.listOf(shoreTheme, nordTheme, bentoTheme, focusTheme, consoleTheme, consoleLightTheme, stageTheme, cinemaTheme, paperTheme, midnightTheme, depthTheme, gridTheme, oledTheme);
    }

    /**
     * Linear search over presets using StringUtils2.areEqual on each id. Returns the first
     * matching preset, or null when the loop runs out, for example for "unknown".
     */
    public static ShoreTheme findPreset(String str) {
        Object obj;
        Iterator it = presets.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            // The cast always succeeds because the list is built only from ShoreTheme instances.
            if (StringUtils2.areEqual(((ShoreTheme) obj).id, str)) {
                break;
            }
        }
        return (ShoreTheme) obj;
    }
}
