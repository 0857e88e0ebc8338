/*
 * Builds a square launcher tile for one item: an inner rounded frame holds a category background
 * image, a translucent overlay and a centered icon, and a focusable outer frame tagged with the
 * item wraps it. The category comes from the item's key together with an icon key derived from the
 * text after the key's last '/'. The click and long-click handlers are chosen by the item's type.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;



public final class AppTile extends FrameLayout {
    public final GradientDrawable background;
    public final HomeScreen2 host;
    public final String iconKey;
    public final KeyedLabel item;
    public final FrameLayout layout;
    public final ConsoleColor imageRequest;

    public AppTile(HomeScreen2 host, KeyedLabel item) {
        super(host.activity);
        // getClass() here only forces a NullPointerException when item is null.
        item.getClass();
        this.host = host;
        this.item = item;
        Handler handler = IconHelper.mainHandler;
        this.iconKey = IconHelper.detectServiceKey(TextUtils2.substringAfterLast(item.getKey(), '/'));
        PatternWrapper pattern = AppCategories.newlinePattern;
        ConsoleColor category = AppCategories.categorize(item.getKey(), this.iconKey);
        this.imageRequest = category;
        PathInterpolator pathInterpolator = Prefs.interpolator;
        Context context = getContext();
        context.getClass();
        // The outer frame's background is kept in a field and is not set on the view here.
        this.background = Prefs.createBackground(context, 0, 18.0f, host.primaryColor, 1.5f);
        FrameLayout frameLayout = new FrameLayout(getContext());
        Context context2 = frameLayout.getContext();
        context2.getClass();
        // Action items and other items can get different colors for the same key, because the
        // ActionItem test is passed along.
        frameLayout.setBackground(Prefs.createBackground(context2, Prefs.getColorForKey(item.getKey(), item instanceof ActionItem), 14.5f, 0, 0.0f));
        frameLayout.setClipToOutline(true);
        frameLayout.setElevation(host.dp(3.0f));
        this.layout = frameLayout;
        setId(View.generateViewId());
        setTag(item);
        setContentDescription(item.getLabel());
        setFocusable(true);
        setFocusableInTouchMode(true);
        setPivotX(host.dp(3.5f));
        // Pivot Y copies pivot X, so scaling is anchored at the same small offset from the top and
        // the left.
        setPivotY(getPivotX());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The -1 sizes are MATCH_PARENT, so the image and the overlay view both fill the inner
        // frame.
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        View view = new View(getContext());
        view.setBackgroundColor(1342179610);
        frameLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
        ImageLoader loader = (ImageLoader) MapUtils.get(ConsoleTiles.gemTiles, category);
        Context context3 = getContext().getApplicationContext();
        context3.getClass();
        // The background loader is looked up by the tile's category and given the application
        // context, not the activity.
        loader.load(context3, new ImageLoadCallback2(imageView, (byte) 2));
        ImageView imageView2 = new ImageView(getContext());
        // Gravity 17 is CENTER, so the 56 dp icon sits in the middle of the frame.
        frameLayout.addView(imageView2, new FrameLayout.LayoutParams(host.dp(56.0f), host.dp(56.0f), 17));
        imageView2.setImageDrawable(null);
        IconHelper.bindIcon(host.activity, item, imageView2, -1, host.mediaSource, false, null, host.imageCache, new ImageLoadCallback2(imageView2, (byte) 1), 96);
        // The inner frame is a fixed 91 dp square centered in the tile.
        addView(frameLayout, new FrameLayout.LayoutParams(host.dp(91.0f), host.dp(91.0f), 17));
        // Only AppEntry and ActionItem are supported; the byte given to both listeners is 0 for
        // apps and 1 for actions, and any other item type throws.
        if (item instanceof AppEntry) {
            setOnClickListener(new ActionClickListener3(host, this, (byte) 0));
            setOnLongClickListener(new ItemLongClickListener(host, this, (byte) 0));
        } else if (item instanceof ActionItem) {
            setOnClickListener(new ActionClickListener3(host, this, (byte) 1));
            setOnLongClickListener(new ItemLongClickListener(host, this, (byte) 1));
        } else {
            throw new UnexpectedCaseException(0);
        }
    }
}
