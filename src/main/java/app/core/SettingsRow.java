/*
 * Holds one settings row's view, icon, title and position, with a mutable checked flag that starts
 * false. The title doubles as the key of the row's mark icon, which is tinted once on first focus
 * (iconTinted).
 *
 * Used as a View it is the row's pill-shaped on/off switch, drawn from three flags: checked,
 * rowFocused and lightInk. Each setter redraws only when its value actually changes. Colors come
 * from one of two ThemeColors palettes, and all geometry is derived from the view's current size
 * inside onDraw.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class SettingsRow extends View {
    public final LinearLayout row;
    public final ImageView icon;
    public final String title;
    public final int position;
    public boolean checked;
    public boolean iconTinted;
    public final float density;
    public boolean lightInk;
    public boolean rowFocused;
    public final Paint trackPaint = new Paint(1);
    public final Paint strokePaint = new Paint(1);
    public final RectF thumbRect = new RectF();

    public SettingsRow(LinearLayout linearLayout, ImageView imageView, String str, int i) {
        super(linearLayout.getContext());
        // Rejects a null title with NullPointerException before any field is set.
        str.getClass();
        this.row = linearLayout;
        this.icon = imageView;
        this.title = str;
        this.position = i;
        this.checked = false;
        this.density = linearLayout.getResources().getDisplayMetrics().density;
    }

    public SettingsRow(BaseActivity baseActivity) {
        super(baseActivity);
        this.row = null;
        this.icon = null;
        this.title = "";
        this.position = 0;
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.density = baseActivity.getResources().getDisplayMetrics().density;
    }

    public final boolean getChecked() {
        return this.checked;
    }

    public final void setChecked(boolean z) {
        if (this.checked != z) {
            this.checked = z;
            invalidate();
        }
    }

    public final boolean getRowFocused() {
        return this.rowFocused;
    }

    public final void setRowFocused(boolean z) {
        if (this.rowFocused != z) {
            this.rowFocused = z;
            invalidate();
        }
    }

    public final boolean getLightInk() {
        return this.lightInk;
    }

    public final void setLightInk(boolean z) {
        if (this.lightInk == z) {
            return;
        }
        this.lightInk = z;
        invalidate();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        ThemeColors dark;
        int i;
        canvas.getClass();
        // lightInk true selects darkPalette and false selects lightPalette.
        if (this.lightInk) {
            dark = ThemeColors.darkPalette;
        } else {
            dark = ThemeColors.lightPalette;
        }
        ThemeColors dark2 = dark;
        if (this.rowFocused) {
            i = dark2.focusColor;
        } else {
            i = dark2.normalColor;
        }
        int i2 = i;
        int i3 = this.rowFocused ? dark2.focusedThumb : dark2.normalThumb;
        float width = getWidth();
        float height = getHeight();
        float f = height / 2.0f;
        RectF rectF = this.thumbRect;
        rectF.set(0.0f, 0.0f, width, height);
        PathInterpolator pathInterpolator = AppSettings.interpolator;
        // The track is fully opaque when checked and at 0.22 alpha when not. An unchecked track
        // also gets a 1 dp outline at half alpha, inset by half the stroke width so it stays
        // inside the view.
        int withAlpha = AppSettings.withAlpha(this.checked ? 1.0f : 0.22f, i2);
        Paint paint = this.trackPaint;
        paint.setColor(withAlpha);
        canvas.drawRoundRect(rectF, f, f, paint);
        if (!this.checked) {
            float f2 = 1.0f * this.density;
            Paint paint2 = this.strokePaint;
            paint2.setStrokeWidth(f2);
            paint2.setColor(AppSettings.withAlpha(0.5f, i2));
            rectF.inset(paint2.getStrokeWidth() / 2.0f, paint2.getStrokeWidth() / 2.0f);
            canvas.drawRoundRect(rectF, f, f, paint2);
        }
        // The margin is 14% of the height and the radius fills the rest. With height 40, the
        // margin is 5.6 and the radius 14.4. The thumb centre then sits at x 20 when off, or at
        // width minus 20 when on.
        float f3 = height * 0.14f;
        float f4 = (height - (2 * f3)) / 2.0f;
        float f5 = f3 + f4;
        if (this.checked) {
            f5 = (width - f3) - f4;
        }
        // A checked thumb uses the palette's thumb color; an unchecked one uses the track color at
        // 0.9 alpha.
        paint.setColor(this.checked ? i3 : AppSettings.withAlpha(0.9f, i2));
        canvas.drawCircle(f5, f, f4, paint);
    }
}
