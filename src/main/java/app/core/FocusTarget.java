// One theme palette of ThemePalette: its accent color, id, name and description, with the ring and
// surface colors derived from the accent.
package app.core;

public final class FocusTarget {
    public final int accentColor;
    public final String id;
    public final String label;
    public final String description;
    /** The focus ring: the accent at 80% alpha. */
    public final int ringColor;
    /** The panel surface: a dark grey tinted 14% towards the accent. */
    public final int surfaceColor;

    public FocusTarget(int accentColor, String id, String label, String description) {
        this.accentColor = accentColor;
        this.id = id;
        this.label = label;
        this.description = description;
        this.ringColor = ThemePalette.withAlpha(accentColor, 204);
        this.surfaceColor = ThemePalette.blendColors(0.14f, 0xFF16181C, accentColor);
    }
}
