// One card of the grid home: the icon and name of an app (AppEntry) or a TV input (ActionItem); the grid places it in its cell.
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class ToggleView extends FrameLayout {
    public final HomeLayout home;
    /** The app or input the card opens. */
    public final LaunchItem item;
    public final LaunchItem target;
    /** The wallpaper offset applied while the card has focus, from its key. */
    public final int displayMode;
    public final ImageView iconView;
    public final TextView labelView;
    /** Dot in the card's corner; filled while the card is checked. */
    public final View indicator;
    public boolean checked;
    public int cellIndex;
    public int cellCount;

    public ToggleView(HomeLayout home, LaunchItem item) {
        super(home.activity);
        this.home = home;
        this.item = item;
        this.target = item;
        boolean input = item instanceof ActionItem;
        this.displayMode = Prefs.displayModeFor(item.getKey(), input);
        setTag(item);
        setId(View.generateViewId());
        setFocusable(true);
        setClipToOutline(true);
        home.applyCardBackground(this, 26.0f, home.cardStyle, home.cardStyle.opacity);

        iconView = new ImageView(home.activity);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        IconHelper.bindIcon(home.activity, item, iconView, -1, home.listener, false, null, null, null, 480);
        int icon = home.dp(48.0f);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(icon, icon, 17);
        iconParams.bottomMargin = home.dp(18.0f);
        addView(iconView, iconParams);

        labelView = home.createTextView(item.getTitle(), 14.0f, -1, 500);
        labelView.setMaxLines(1);
        labelView.setGravity(17);
        home.applyTextShadow(labelView, home.cardStyle, false);
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-1, -2, 81);
        labelParams.leftMargin = home.dp(8.0f);
        labelParams.rightMargin = home.dp(8.0f);
        labelParams.bottomMargin = home.dp(10.0f);
        addView(labelView, labelParams);

        indicator = new View(home.activity);
        indicator.setVisibility(View.GONE);
        int dot = home.dp(8.0f);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dot, dot, 8388661);
        dotParams.topMargin = home.dp(10.0f);
        dotParams.rightMargin = home.dp(10.0f);
        addView(indicator, dotParams);

        // Click opens the app or input through the launch checks; focus shows its name and tints the wallpaper.
        HomeLayout.makeClickable(this, new ActionRunnable2(home, this, input ? (byte) 1 : (byte) 0));
        setOnLongClickListener(new LongClickListener(home, this, input ? (byte) 1 : (byte) 0));
        home.applyFocusBorder(this, 26.0f, 1.06f, new ActionRunnable2(home, this, (byte) 2));
        home.cardViews.add(this);
    }

    /** The card's place among the grid's cells, counted for the spoken description. */
    public final void bind(int index, int count) {
        setIndex(index, count);
    }

    public final void setIndex(int index, int count) {
        this.cellIndex = index;
        this.cellCount = count;
        setContentDescription(item.getTitle() + ", " + (index + 1) + " из " + count);
    }
}
