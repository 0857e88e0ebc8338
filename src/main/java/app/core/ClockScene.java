/*
 * Defines the fixed list of clock scene presets. Each preset has a key, title, subtitle, five hour
 * values, an offset, an accent color, and an image asset path derived from the key.
 */
package app.core;

import java.util.List;

public final class ClockScene {
    public static final List<ClockScene> presets;

    static {
        // обе орбитальные сцены используют один и тот же список
        List orbitHours = CollectionUtils2.toList(new Integer[]{102, 320, 481, 642, 860});
        presets = CollectionUtils2.toList(new ClockScene[]{
                new ClockScene("orbit-rise", "Орбита · Рассвет", "Часы за освещённым краем Земли",
                        orbitHours, 198, -1),
                new ClockScene("orbit-night", "Орбита · Ночь", "Часы за ночным горизонтом Земли",
                        orbitHours, 190, -1),
                new ClockScene("golden-wave", "Золотой час · Волна", "Часы за гребнем волны на закате",
                        CollectionUtils2.toList(new Integer[]{96, 311, 462, 613, 828}), 248, -13886956),
                new ClockScene("dune", "Дюна", "Часы за песчаной дюной",
                        CollectionUtils2.toList(new Integer[]{640, 840, 994, 1148, 1348}), 235, -12244192),
                new ClockScene("cape", "Северный мыс", "Часы за скалистым мысом",
                        CollectionUtils2.toList(new Integer[]{90, 291, 445, 599, 800}), 218, -1)
        });
    }

    public final int accentColor;
    public final String assetPath;
    /**
     * Raw List; every preset passes five ascending Integer values.
     */
    public final List hours;
    public final String key;
    /**
     * Stored as a short, so startOffset arguments outside the short range wrap; the presets use
     * values from 190 to 248.
     */
    public final short startOffset;
    public final String subtitle;
    public final String title;

    public ClockScene(String key, String title, String subtitle, List hours, int startOffset, int accentColor) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.hours = hours;
        this.startOffset = (short) startOffset;
        this.accentColor = accentColor;
        // The asset path joins the key between a fixed "scenes/scene-" prefix and a "-clock.webp"
        // suffix.
        this.assetPath = Strings.join("scenes/scene-", key, "-clock.webp");
    }

    public final int getAccentColor() {
        return accentColor;
    }

    public final String getKey() {
        return key;
    }

    public final String getTitle() {
        return title;
    }
}
