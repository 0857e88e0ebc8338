/*
 * On each animator frame, scales and translates every view in a list from the animated float t.
 * Each view's phase is its list index plus startIndex, modulo 4, which sets the direction it
 * moves. Translations are multiplied by translationScale.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;

public final class WaveAnimationListener implements ValueAnimator.AnimatorUpdateListener {
  public final ArrayList views;
  public final int startIndex;
  public final float translationScale;

  public WaveAnimationListener(ArrayList views, int startIndex, float translationScale) {
    this.views = views;
    this.startIndex = startIndex;
    this.translationScale = translationScale;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    float t = ((Float) animation.getAnimatedValue()).floatValue();
    ArrayList arrayList = this.views;
    int size = arrayList.size();
    int position = 0;
    int index = 0;
    while (position < size) {
      Object item = arrayList.get(position);
      position++;
      int index2 = index + 1;
      // index counts up from 0, so it turns negative only after int overflow, and that case goes
      // to CollectionUtils.throwIndexOverflow.
      if (index < 0) {
        CollectionUtils.throwIndexOverflow();
        throw null;
      }
      View view = (View) item;
      // Example: startIndex 3 and list index 2 give phase 1.
      int actualIndex = (this.startIndex + index) % 4;
      // Even phases grow from 1.05 to 1.10 as t runs from 0 to 1, and odd phases shrink from 1.10
      // to 1.05; at t = 0.5 both are 1.075.
      float scale = actualIndex % 2 == 0 ? 0.05f * t + 1.05f : 1.1f - 0.05f * t;
      // Phases 0 and 1 swing horizontally by up to ±1.0 and phases 2 and 3 by up to ±0.7, each
      // pair in opposite directions; every offset is zero at t = 0.5.
      float translateX =
          actualIndex != 0
              ? actualIndex != 1
                  ? actualIndex != 2
                      ? 1.4f * (0.5f - t)
                      : 1.4f * (t - 0.5f)
                  : 2.0f * (0.5f - t)
              : 2.0f * (t - 0.5f);
      // Only phases 2 and 3 move vertically, by up to ±0.6 before the gain is applied.
      float translateY =
          actualIndex != 2
              ? actualIndex != 3
                  ? 0.0f
                  : 1.2f * (0.5f - t)
              : 1.2f * (t - 0.5f);
      view.setScaleX(scale);
      view.setScaleY(scale);
      float translationGain = this.translationScale;
      view.setTranslationX(translateX * translationGain);
      view.setTranslationY(translateY * translationGain);
      index = index2;
    }
  }
}
