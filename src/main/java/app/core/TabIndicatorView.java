/*
 * Two-tab indicator under the console home's title: a bar under the left half while the cards
 * tab is shown, under the right half while the apps tab is; selectTab invalidates it on a switch.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public final class TabIndicatorView extends View {
    public final BooleanHolder appsTabActive;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabIndicatorView(Context context, BooleanHolder appsTabActive, int color) {
        super(context);
        this.appsTabActive = appsTabActive;
        this.paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = getWidth() / 2.0f;
        float left = this.appsTabActive.enabled ? half : 0.0f;
        float radius = getHeight() / 2.0f;
        canvas.drawRoundRect(left, 0.0f, left + half, getHeight(), radius, radius, this.paint);
    }
}
