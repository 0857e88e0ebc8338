// The colors of the UI on a dark or a light background: text, focus, panel and accent colors,
// under the names the screens read them by. A focused element is filled with the text color and
// its text drawn in the background color.
package app.core;

public final class ThemeColors {
    public static final ThemeColors darkPalette = new ThemeColors(false, -7620353);
    public static final ThemeColors lightPalette = new ThemeColors(true, -7620353);
    /** The palette of the dark default background. */
    public static final ThemeColors DEFAULT = darkPalette;
    /** The palette in use; the settings and home screens replace it when the theme changes. */
    public static volatile ThemeColors current = DEFAULT;

    public final boolean light;
    public final boolean isDark;
    /** True when text is drawn light on a dark background. */
    public final boolean ink;
    public final int accent;
    public final int accentColor;
    public final int lightAccent;
    public final int accentText;

    public final int text;
    public final int textColor;
    public final int textPrimary;
    public final int normalText;
    public final int normal;
    public final int normalColor;
    public final int primary;
    public final int primaryColor;
    public final int activeTextColor;
    public final int iconSet;

    public final int secondary;
    public final int secondaryColor;
    public final int secondaryTextColor;
    public final int textSecondary;
    public final int subtext;
    public final int muted;
    public final int mutedColor;
    public final int inactiveTextColor;
    public final int unfocusedColor;

    public final int focused;
    public final int focusedText;
    public final int focusedTextColor;
    public final int focusText;
    public final int focusTextColor;
    public final int focusColor;
    public final int focusedColor;
    public final int focusedPrimary;
    public final int focusedIconId;
    public final int focusedSecondary;
    public final int focusedSubtext;

    public final int focusedBackground;
    public final int focusFill;
    public final int selectedFill;
    public final boolean highlighted;
    public final int panelColor;
    public final int panelFill;
    public final int surfaceColor;
    public final int overlayColor;
    public final int dimColor;
    public final int borderColor;
    public final int glowColor;
    public final int clearColor;
    public final int darkStyleColor;
    public final int defaultColor;
    public final int normalThumb;
    public final int focusedThumb;
    public final int labelColor;
    public final int border;
    public final boolean dark;
    /** The light theme draws the shelf home in its own colours; the dark one uses the fixed palette. */
    public final boolean customColors;

    public ThemeColors(boolean light, int accent) {
        int background = light ? 0xFFF4F5F7 : 0xFF0E1014;
        int fore = light ? 0xFF16181C : 0xFFF2F3F5;
        this.light = light;
        this.isDark = !light;
        this.ink = !light;
        this.highlighted = light;
        this.accent = accent;
        this.accentColor = accent;
        this.lightAccent = blend(0.35f, accent, 0xFF000000);
        this.accentText = light ? this.lightAccent : accent;

        this.text = fore;
        this.textColor = fore;
        this.textPrimary = fore;
        this.normalText = fore;
        this.normal = fore;
        this.normalColor = fore;
        this.primary = fore;
        this.primaryColor = fore;
        this.activeTextColor = fore;
        this.iconSet = fore;

        int second = withAlpha(fore, 179);
        this.secondary = second;
        this.secondaryColor = second;
        this.secondaryTextColor = second;
        this.textSecondary = second;
        this.subtext = second;
        this.unfocusedColor = second;
        int dim = withAlpha(fore, 110);
        this.muted = dim;
        this.mutedColor = dim;
        this.inactiveTextColor = dim;

        this.focused = background;
        this.focusedText = background;
        this.focusedTextColor = background;
        this.focusText = background;
        this.focusTextColor = background;
        this.focusColor = background;
        this.focusedColor = background;
        this.focusedPrimary = background;
        this.focusedIconId = background;
        this.focusedSecondary = withAlpha(background, 179);
        this.focusedSubtext = this.focusedSecondary;

        this.focusedBackground = fore;
        this.focusFill = fore;
        this.selectedFill = withAlpha(accent, 64);
        this.panelColor = light ? 0xFFFFFFFF : 0xFF1A1D23;
        this.panelFill = withAlpha(fore, 20);
        this.surfaceColor = background;
        this.overlayColor = withAlpha(background, 204);
        this.dimColor = withAlpha(fore, 26);
        this.borderColor = withAlpha(fore, 51);
        this.glowColor = withAlpha(accent, 90);
        this.clearColor = 0;
        this.darkStyleColor = withAlpha(fore, 46);
        this.defaultColor = withAlpha(fore, 31);
        this.normalThumb = background;
        this.focusedThumb = fore;
        this.labelColor = fore;
        this.border = this.borderColor;
        this.dark = !light;
        this.customColors = light;
    }

    /** color with its alpha replaced (0..255). */
    public static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0xFFFFFF);
    }

    /** Each RGB channel moved ratio of the way from first to second; fully opaque. */
    public static int blend(float ratio, int first, int second) {
        int red = (int) (((second >> 16 & 0xFF) - (first >> 16 & 0xFF)) * ratio + (first >> 16 & 0xFF) + 0.5f);
        int green = (int) (((second >> 8 & 0xFF) - (first >> 8 & 0xFF)) * ratio + (first >> 8 & 0xFF) + 0.5f);
        int blue = (int) (((second & 0xFF) - (first & 0xFF)) * ratio + (first & 0xFF) + 0.5f);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }
}
