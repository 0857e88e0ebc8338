/*
 * Enumerates backdrop presets, each with an opacity, an alpha byte and a border flag that the
 * constructor derives from bit flags. fromKey maps a short text key onto a preset and falls back
 * to the receiver. colorFor picks a background colour from a ThemeColors instance, based on the
 * preset and on whether the theme is light.
 */
package app.core;

public enum BackdropStyle {
    NONE(0f, 0, BackdropStyle.FRAME),
    CLEAR(0.20f, 0x60, BackdropStyle.FRAME),
    SOFT(0.32f, 0xa8, BackdropStyle.FRAME),
    FROST(0.50f, 0, BackdropStyle.OPAQUE),
    TINT(0.66f, 0, BackdropStyle.OPAQUE | BackdropStyle.FRAME),
    SOLID(0.72f, 0, BackdropStyle.OPAQUE);

    /**
     * Bit flags passed to the constructor. OPAQUE forces full alpha, and FRAME controls hasBorder.
     */
    private static final int OPAQUE = 0x02;
    private static final int FRAME = 0x04;
    public static final DialogFactory Companion = new DialogFactory((byte) 13);

    public final float opacity;
    public final int alpha;
    public final boolean hasBorder;

    BackdropStyle(final float opacity, final int alpha, final int flags) {
        this.opacity = opacity;
        // OPAQUE replaces the passed alpha with 0xff, so FROST, TINT and SOLID get 0xff whatever
        // their second argument is.
        this.alpha = (flags & OPAQUE) != 0 ? 0xff : alpha;
        // The test is inverted: hasBorder is true only when FRAME is absent. FROST and SOLID get
        // true, while NONE, CLEAR, SOFT and TINT get false.
        this.hasBorder = (flags & FRAME) == 0;
    }

    public final BackdropStyle fromKey(final String key) {
        switch (key) {
            case "clear": {
                return CLEAR;
            }
            case "solid": {
                return SOLID;
            }
            case "none": {
                return NONE;
            }
            default: {
                // Any other key, including "soft", "frost" and "tint", keeps the current style.
                return this;
            }
        }
    }

    public final int colorFor(final ThemeColors colors) {
        switch (this) {
            case CLEAR: {
                return colors.clearColor;
            }
            case SOLID: {
                return colors.light ? 0xffffffff : 0xff282c32;
            }
            case NONE: {
                return 0;
            }
            case FROST:
            case TINT:
            case SOFT:
            // FROST, TINT and SOFT share one colour: a fixed near-white when light, otherwise the
            // theme's panel colour.
            default: {
                return colors.light ? 0xfffafafb : colors.panelColor;
            }
        }
    }
}
