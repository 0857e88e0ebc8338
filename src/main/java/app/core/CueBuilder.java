/*
 * Wraps subtitle text, alignment, line and position settings, and a window colour into a TextCue,
 * and pairs it with a caller-supplied id. DEFAULT_STYLE is one shared Comparator2 created in mode
 * 2.
 */
package app.core;

import android.text.Layout;
import android.text.SpannableStringBuilder;

public final class CueBuilder {
    public final TextCue cue;
    public static final Comparator2 DEFAULT_STYLE;
    public final int cueId;

    public CueBuilder(final SpannableStringBuilder text, final Layout.Alignment alignment, final float line, final int lineAnchor, final float position, final int positionAnchor, final boolean windowColorSet, final int windowColor, final int id) {
        int resolvedWindowColor = windowColor;
        if (!windowColorSet) {
            // Opaque black
            resolvedWindowColor = -16777216;
        }

        final CharSequence cueText = text;
        // -Float.MAX_VALUE is passed for the three float dimensions, and Integer.MIN_VALUE fills
        // the int slots that are not given.
        final float unsetDimension = -3.4028235E38F;
        // The window-colour flag is passed through unchanged with the resolved colour, so the cue
        // still records whether a colour was given.
        final TextCue builtCue = new TextCue(cueText, alignment, null, null, line, 0, lineAnchor, position, positionAnchor, Integer.MIN_VALUE, unsetDimension, unsetDimension, unsetDimension, windowColorSet, resolvedWindowColor, Integer.MIN_VALUE, 0.0f, 0);
        this.cue = builtCue;
        this.cueId = id;
    }



    static {
        DEFAULT_STYLE = new Comparator2((byte) 2);
    }
}
