/* Drifts the stage home's background glyph across its range as the looping animator's fraction goes 0 to 1 and back. */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;

public final class StageGlyphUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View glyph;
    public final float drift;
    public final byte kind;

    public StageGlyphUpdateListener(View glyph, float drift, byte kind) {
        this.glyph = glyph;
        this.drift = drift;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = ((Float) animation.getAnimatedValue()).floatValue();
        this.glyph.setTranslationX(this.drift * fraction);
    }
}
