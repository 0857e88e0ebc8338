/*
 * Fades the drawn content of a FrameLayout toward transparent at its start edge, its end edge or
 * both, along one axis chosen by the horizontal flag. dispatchDraw draws the children into an
 * offscreen layer, then paints cached LinearGradient rectangles over the fading edges using a
 * paint that is created only when first needed. The fadeStart, fadeEnd and disableMask setters
 * change the flags, re-run updateClipping and invalidate; the two edge setters also mark the
 * gradients stale. attachTo registers listeners on a scrolling FrameLayout, and
 * updateFadeVisibility works out from a scroller's position which edges should fade.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class ScrollContainer extends FrameLayout {
    /**
     * True fades along the x axis, false along the y axis; it also selects which view dimension
     * sizes the gradients.
     */
    public final boolean horizontal;
    /**
     * Fade length in pixels, converted once from the dp value passed to the constructor; zero or
     * less turns masking off in both dispatchDraw and updateClipping.
     */
    public final float fadeSizePx;
    public ScrollFadeHelper scrollHelper;
    /**
     * Holds the mask paint, which is resolved on first use through getMaskPaint.
     */
    public final LazyValue maskPaint;
    /**
     * Set by the edge setters and cleared by dispatchDraw after a rebuild; it starts true so the
     * first masked draw builds the gradients.
     */
    public boolean gradientDirty;
    /**
     * View size at the last gradient rebuild; a change in either dimension forces a new rebuild.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Pixel offsets along the fading axis where the start rectangle ends and the end rectangle
     * begins.
     */
    public int maskStartPx;
    public int maskEndPx;
    public LinearGradient startGradient;
    public LinearGradient endGradient;
    public LinearGradient fullGradient;
    /**
     * True when the start and end fades meet, so dispatchDraw draws one fullGradient over the
     * whole view instead of two edge gradients.
     */
    public boolean fullMask;
    public boolean fadeStart;
    public boolean fadeEnd;
    public boolean disableMask;

    public ScrollContainer(float f, Context context, boolean z) {
        super(context);
        this.horizontal = z;
        FocusTarget dimenHelper = AppStyle.colorScheme;
        this.fadeSizePx = AppStyle.dpToPx(context, f);
        this.maskPaint = new SynchronizedLazy(new ProviderFactory2((byte) 10));
        this.gradientDirty = true;
        setWillNotDraw(false);
        // Horizontal containers start with clipping of children and padding switched off;
        // updateClipping switches it back on while a mask is active.
        setClipChildren(!z);
        setClipToPadding(!z);
    }

    private final Paint getMaskPaint() {
        return (Paint) this.maskPaint.getValue();
    }

    /**
     * Creates the helper and registers one scroll listener and two layout listeners, one on the
     * scroller and one on its first child, all sharing a 10 dp pixel threshold. It then posts a
     * task to this view's queue. Only a child that exists at call time gets a listener.
     */
    public final void attachTo(FrameLayout frameLayout) {
        FocusTarget dimenHelper = AppStyle.colorScheme;
        Context context = getContext();
        int dpToPx = AppStyle.dpToPx(context, 10.0f);
        this.scrollHelper = new ScrollFadeHelper(frameLayout, this, dpToPx);
        frameLayout.setOnScrollChangeListener(new ScrollListener(frameLayout, this, dpToPx));
        frameLayout.addOnLayoutChangeListener(new FadeLayoutListener(frameLayout, this, dpToPx, (byte) 0));
        View childAt = frameLayout.getChildAt(0);
        if (childAt != null) {
            childAt.addOnLayoutChangeListener(new FadeLayoutListener(frameLayout, this, dpToPx, (byte) 1));
        }
        post(new WallpaperTask(frameLayout, this, dpToPx, (byte) 0));
    }

    /**
     * Uses the same guards as dispatchDraw, except the nonzero size test, to decide whether the
     * mask will be drawn. Vertical containers always clip; horizontal ones clip only while
     * masking, so unmasked horizontal content can draw outside the bounds.
     */
    public final void updateClipping() {
        boolean clip = false;
        boolean masking = (this.disableMask || this.fadeSizePx <= 0.0f || LauncherModelProvider.isPotatoTier(getContext()) || (!this.fadeStart && !this.fadeEnd)) ? false : true;
        boolean isHorizontal = this.horizontal;
        setClipChildren(!isHorizontal || masking);
        if (!isHorizontal || masking) {
            clip = true;
        }
        setClipToPadding(clip);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Each early return draws the children directly, with no layer.
        if (this.disableMask || (!this.fadeStart && !this.fadeEnd)) {
            super.dispatchDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || this.fadeSizePx <= 0.0f) {
            super.dispatchDraw(canvas);
            return;
        }
        if (LauncherModelProvider.isPotatoTier(getContext())) {
            super.dispatchDraw(canvas);
            return;
        }
        boolean heightChanged = height != this.viewHeight;
        boolean isHorizontal = this.horizontal;
        // Gradients are rebuilt only when the size or the fade edges change
        if (this.gradientDirty || width != this.viewWidth || heightChanged) {
            this.viewWidth = width;
            this.viewHeight = height;
            this.gradientDirty = false;
            // Example, vertical: height 800 and fadeSizePx 60 give fraction 0.075, fadeLength 60,
            // startPx 60 and endPx 740, so two edge gradients are built.
            int size = isHorizontal ? width : height;
            float f = size;
            // Clamping keeps each fade between 1% and 45% of the axis length, which also keeps the
            // fullGradient stops 0, fraction, 1 - fraction, 1 in ascending order.
            float fadeFraction = MathUtils2.clampFloat(this.fadeSizePx / f, 0.01f, 0.45f);
            float fadeLength = fadeFraction * f;
            // The faded colour is black, with an alpha taken from a constant 0.0 clamped into
            // 0..1, scaled by 255 and rounded by adding 0.5 before truncation.
            int alpha = (int) (MathUtils2.clampFloat(0.0f, 0.0f, 1.0f) * 255.0f + 0.5f);
            int argb = Color.argb(alpha, 0, 0, 0);
            // startPx rounds up so the start rectangle covers the whole fade, and is 0 with no
            // start fade. endPx rounds down for the same reason, and is the full size with no end
            // fade.
            int startPx = this.fadeStart ? MathUtils2.clampInt((int) Math.ceil(fadeLength), 1, size) : 0;
            int endPx = this.fadeEnd ? MathUtils2.clampInt((int) Math.floor(f - fadeLength), 0, size - 1) : size;
            this.maskStartPx = startPx;
            this.maskEndPx = endPx;
            // Overlap happens only at tiny sizes. With both fades on and size 2, fadeLength is
            // 0.9, startPx is ceil(0.9) = 1 and endPx is floor(1.1) = 1, so 1 >= 1 selects the
            // full mask.
            if (startPx >= endPx) {
                // Fades overlap, so a single gradient covers the whole view
                this.fullMask = true;
                this.startGradient = null;
                this.endGradient = null;
                int[] iArr = new int[4];
                // An edge that is not fading keeps the opaque end colour at its outer stop, so
                // only the enabled edges fade.
                iArr[0] = this.fadeStart ? argb : -16777216;
                iArr[1] = -16777216;
                iArr[2] = -16777216;
                iArr[3] = this.fadeEnd ? argb : -16777216;
                float[] fArr = {0.0f, fadeFraction, 1.0f - fadeFraction, 1.0f};
                this.fullGradient = isHorizontal ? new LinearGradient(0.0f, 0.0f, f, 0.0f, iArr, fArr, Shader.TileMode.CLAMP) : new LinearGradient(0.0f, 0.0f, 0.0f, f, iArr, fArr, Shader.TileMode.CLAMP);
            } else {
                this.fullMask = false;
                this.fullGradient = null;
                // Each edge gradient spans fadeLength from its edge, going from the faded colour
                // to -16777216 at the start and the reverse at the end. CLAMP extends the end
                // colours past that span.
                this.startGradient = this.fadeStart ? isHorizontal ? new LinearGradient(0.0f, 0.0f, fadeLength, 0.0f, argb, -16777216, Shader.TileMode.CLAMP) : new LinearGradient(0.0f, 0.0f, 0.0f, fadeLength, argb, -16777216, Shader.TileMode.CLAMP) : null;
                this.endGradient = this.fadeEnd ? isHorizontal ? new LinearGradient(f - fadeLength, 0.0f, f, 0.0f, -16777216, argb, Shader.TileMode.CLAMP) : new LinearGradient(0.0f, f - fadeLength, 0.0f, f, -16777216, argb, Shader.TileMode.CLAMP) : null;
            }
        }
        // The layer is sized to the view, so the mask rectangles combine only with the children's
        // pixels; restoreToCount then composites the result back onto the canvas.
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, width, height, null);
        super.dispatchDraw(canvas);
        if (this.fullMask) {
            // The one shared paint has its shader swapped before each rectangle, so every draw
            // must directly follow its own setShader.
            getMaskPaint().setShader(this.fullGradient);
            canvas.drawRect(0.0f, 0.0f, width, height, getMaskPaint());
        } else {
            int i = this.maskStartPx;
            int i2 = this.maskEndPx;
            if (isHorizontal) {
                float startEdge = i;
                float endEdge = i2;
                LinearGradient linearGradient = this.startGradient;
                if (linearGradient != null) {
                    getMaskPaint().setShader(linearGradient);
                    canvas.drawRect(0.0f, 0.0f, startEdge, height, getMaskPaint());
                }
                LinearGradient linearGradient2 = this.endGradient;
                if (linearGradient2 != null) {
                    getMaskPaint().setShader(linearGradient2);
                    canvas.drawRect(endEdge, 0.0f, width, height, getMaskPaint());
                }
            } else {
                float startEdge = i;
                float endEdge = i2;
                LinearGradient linearGradient3 = this.startGradient;
                if (linearGradient3 != null) {
                    getMaskPaint().setShader(linearGradient3);
                    canvas.drawRect(0.0f, 0.0f, width, startEdge, getMaskPaint());
                }
                LinearGradient linearGradient4 = this.endGradient;
                if (linearGradient4 != null) {
                    getMaskPaint().setShader(linearGradient4);
                    canvas.drawRect(0.0f, endEdge, width, height, getMaskPaint());
                }
            }
        }
        canvas.restoreToCount(saveLayer);
    }

    public final boolean getDisableMask() {
        return this.disableMask;
    }

    public final boolean getFadeEnd() {
        return this.fadeEnd;
    }

    public final boolean getFadeStart() {
        return this.fadeStart;
    }

    /**
     * Changing only the mask switch leaves the gradient geometry valid, so gradientDirty is not
     * set. Passing the current value does nothing.
     */
    public final void setDisableMask(boolean z) {
        if (this.disableMask != z) {
            this.disableMask = z;
            updateClipping();
            invalidate();
        }
    }

    /**
     * Passing the current value does nothing and causes no invalidate. A real change marks the
     * gradients stale, because endPx depends on this flag.
     */
    public final void setFadeEnd(boolean z) {
        if (this.fadeEnd != z) {
            this.fadeEnd = z;
            this.gradientDirty = true;
            updateClipping();
            invalidate();
        }
    }

    public final void setFadeStart(boolean z) {
        if (this.fadeStart != z) {
            this.fadeStart = z;
            this.gradientDirty = true;
            updateClipping();
            invalidate();
        }
    }

    /**
     * Sets the container's fades from the scroll position of view's first child, with i as a pixel
     * slack. Both fades turn off if view is not a ViewGroup, has no child, or has no positive size
     * on the axis.
     */
    public static final void updateFadeVisibility(View view, ScrollContainer scrollContainer, int i) {
        ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
        View childAt = viewGroup != null ? viewGroup.getChildAt(0) : null;
        if (childAt == null) {
            scrollContainer.setFadeStart(false);
            scrollContainer.setFadeEnd(false);
            return;
        }
        boolean isHorizontal = scrollContainer.horizontal;
        if (isHorizontal) {
            ViewGroup viewGroup2 = (ViewGroup) view;
            if (viewGroup2.getWidth() > 0) {
                // Scrollable range of the content beyond the visible width
                int j = MathUtils2.atLeast((childAt.getWidth() + viewGroup2.getPaddingLeft()) + viewGroup2.getPaddingRight() - viewGroup2.getWidth(), 0);
                // Both fades require the range to exceed i. The start fades once the scroll passes
                // the left padding plus i; the end fades while the scroll is still below the range
                // minus the right padding minus i.
                int paddingLeft = viewGroup2.getPaddingLeft() + i;
                int paddingRight = viewGroup2.getPaddingRight() + i;
                scrollContainer.setFadeStart(j > i && viewGroup2.getScrollX() > paddingLeft);
                scrollContainer.setFadeEnd(j > i && viewGroup2.getScrollX() < j - paddingRight);
                return;
            }
        }
        if (!isHorizontal) {
            ViewGroup viewGroup3 = (ViewGroup) view;
            if (viewGroup3.getHeight() > 0) {
                // Scrollable range of the content beyond the visible height
                int j2 = MathUtils2.atLeast((childAt.getHeight() + viewGroup3.getPaddingTop()) + viewGroup3.getPaddingBottom() - viewGroup3.getHeight(), 0);
                // Example: child height 1500, scroller height 1000, no padding and i 10 give j2
                // 500. The start fades once scrollY passes 10 and the end fades while scrollY is
                // below 490, so at scrollY 0 only the end fades.
                int paddingTop = viewGroup3.getPaddingTop() + i;
                int paddingBottom = viewGroup3.getPaddingBottom() + i;
                scrollContainer.setFadeStart(j2 > i && viewGroup3.getScrollY() > paddingTop);
                scrollContainer.setFadeEnd(j2 > i && viewGroup3.getScrollY() < j2 - paddingBottom);
                return;
            }
        }
        // Reached when the scroller's size along the axis is not yet positive, for example before
        // its first layout.
        scrollContainer.setFadeStart(false);
        scrollContainer.setFadeEnd(false);
    }
}
