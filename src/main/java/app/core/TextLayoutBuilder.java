/*
 * Collects text, alignment, bitmap and position settings in public mutable fields that callers
 * assign directly, and turns them into a TextCue with build(). maxWidth, isVertical and
 * backgroundColor are fixed at construction and cannot be changed through this builder.
 */
package app.core;

import android.graphics.Bitmap;
import android.text.Layout;

public final class TextLayoutBuilder {
    public final float maxWidth;
    public final boolean isVertical = false;
    public final int backgroundColor = -16777216;

    public CharSequence text = null;

    public Layout.Alignment alignment = null;

    public Layout.Alignment bitmapAlignment = null;

    public Bitmap bitmap = null;
    public float left = -3.4028235E38f;

    public int leftAnchor = Integer.MIN_VALUE;

    public int topAnchor = Integer.MIN_VALUE;
    public float top = -3.4028235E38f;

    public int rightAnchor = Integer.MIN_VALUE;

    public int bottomAnchor = Integer.MIN_VALUE;
    public float right = -3.4028235E38f;
    public float bottom = -3.4028235E38f;

    public int textColor = Integer.MIN_VALUE;
    public float textSize;

    public TextLayoutBuilder() {
        this.maxWidth = -3.4028235E38f;
    }

    public final TextCue build() {
        // The arguments are interleaved (left, leftAnchor, topAnchor, top, then the right and
        // bottom pairs) and must keep the TextCue constructor's order; a trailing 0 is always
        // passed.
        return new TextCue(text, alignment, bitmapAlignment, bitmap, left, leftAnchor, topAnchor, top,
                rightAnchor, bottomAnchor, right, bottom, maxWidth, isVertical, backgroundColor, textColor,
                textSize, 0);
    }
}
