/* The dock's frame on the stage home: a FrameLayout that is never wider than the given width; its rounded background gives the outline it clips to. */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class RoundedContainer extends FrameLayout {
    public final int maxWidth;

    public RoundedContainer(Context context, int maxWidth) {
        super(context);
        this.maxWidth = maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || width > this.maxWidth) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxWidth, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
