/*
 * Holds the fixed list of theme palettes as FocusTarget entries, each with a color, an id, a label
 * and a description. It also offers two color helpers: channel blending and alpha replacement.
 */
package app.core;

import android.graphics.Color;

import java.util.Iterator;
import java.util.List;

public abstract class ThemePalette {
    public static final List palettes;

    static {
        palettes = CollectionUtils2.listOf(new FocusTarget[]{new FocusTarget(-2629657, "graphite", "Графит", "Сдержанные нейтральные оттенки."), new FocusTarget(-7620353, "sapphire", "Сапфир", "Глубокий синий и холодные полутона."), new FocusTarget(-9054744, "lagoon", "Лагуна", "Чистый циан и оттенки океана."), new FocusTarget(-7546438, "jade", "Нефрит", "Мягкий мятный и тёмно-зелёные полутона."), new FocusTarget(-4863590, "olive", "Олива", "Приглушённый оливковый и природные оттенки."), new FocusTarget(-865149, "amber", "Янтарь", "Тёплый золотистый и дымчатые полутона."), new FocusTarget(-1399155, "terracotta", "Терракота", "Тёплая глина и коричневые полутона."), new FocusTarget(-1007171, "rose", "Роза", "Пыльная роза и бордовые полутона."), new FocusTarget(-3629071, "amethyst", "Аметист", "Фиолетовый и сливовые полутона."), new FocusTarget(-5722121, "iris", "Ирис", "Сине-лиловый и чернильные полутона.")});
    }

    /**
     * Blends each RGB channel linearly and rounds by adding 0.5 before truncating. For ratio 0.5,
     * red 0 and red 255 gives 127.5 + 0.5 = 128. The ratio is clamped to 0..1, and the result is
     * fully opaque.
     */
    public static int blendColors(float ratio, int firstColor, int secondColor) {
        float fraction = MathUtils2.clampFloat(ratio, 0.0F, 1.0F);
        int red = Color.red(firstColor);
        int redDelta = (int) (((Color.red(secondColor) - red) * fraction) + red + 0.5F);
        int green = Color.green(firstColor);
        int greenDelta = (int) (((Color.green(secondColor) - green) * fraction) + green + 0.5F);
        int blue = Color.blue(firstColor);
        return Color.rgb(redDelta, greenDelta, (int) (((Color.blue(secondColor) - blue) * fraction) + blue + 0.5F));
    }

    public static int withAlpha(int color, int alpha) {
        // Alpha is clamped to 0..255 and replaces the top byte, so alpha 300 becomes 255 and the
        // RGB bits stay as they were.
        return (MathUtils2.clampInt(alpha, 0, 255) << 24) | (color & 0xFFFFFF);
    }

    // Falls back to the first palette when no palette has the given id.
    public static FocusTarget findByName(String name) {
        // Linear scan that keeps the first palette whose id equals the name.
        Iterator iterator = palettes.iterator();
        Object selected = null;
        while (true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (StringUtils2.areEqual(((FocusTarget) candidate).id, name)) {
                    selected = candidate;
                    break;
                }
            } else {
                break;
            }
        }
        FocusTarget palette = (FocusTarget) selected;
        return palette != null ? palette : (FocusTarget) ListUtils.first(palettes);
    }
}
