/*
 * Defers a call to DialogFactory.initViews by capturing every argument it needs and replaying them
 * when invoke runs. The constructor only stores references; nothing is built or shown until
 * invoke. This lets the view setup be handed around as a ValueProvider and run later, possibly
 * more than once, with each call repeating the whole initialization on the same views.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class InitViewsAction implements ValueProvider {

    public final LinearLayout container;

    public final Activity activity;

    public final TextView titleView;

    public final TextView subtitleView;

    public final ImageView iconView;

    public final ImageView secondIconView;

    public final boolean primaryFlag;

    public final Pair2[] items;

    public final FrameLayout frame;

    public final SharedPreferences prefs;

    public final String key;

    public final boolean secondaryFlag;

    public final float scale;

    /**
     * Keeps the given items array itself rather than a copy, so changes made to its elements after
     * construction are seen by invoke.
     */
    public InitViewsAction(LinearLayout linearLayout, Activity activity, TextView titleView, TextView subtitleView, ImageView iconView, ImageView secondIconView, boolean primaryFlag, Pair2[] items, FrameLayout frameLayout, SharedPreferences sharedPreferences, String key, boolean secondaryFlag, float scale) {
        this.container = linearLayout;
        this.activity = activity;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.iconView = iconView;
        this.secondIconView = secondIconView;
        this.primaryFlag = primaryFlag;
        this.items = items;
        this.frame = frameLayout;
        this.prefs = sharedPreferences;
        this.key = key;
        this.secondaryFlag = secondaryFlag;
        this.scale = scale;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        // Arguments are passed in the same order the constructor received them; the result is
        // always Unit.INSTANCE.
        DialogFactory.initViews(this.container, this.activity, this.titleView, this.subtitleView, this.iconView, this.secondIconView, this.primaryFlag, this.items, this.frame, this.prefs, this.key, this.secondaryFlag, this.scale);
        return Unit.INSTANCE;
    }
}
