/*
 * Receives a Boolean result and hands it to a DialogUpdateTask that runs on the activity's UI
 * thread, together with the dialog widgets and data holders captured at construction. onResult
 * itself touches no view and returns Unit right away, so a result produced on any thread reaches
 * the views only through the main thread.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RunOnUiResultHandler implements ResultCallback2 {
    public final Activity activity;
    public final Dialog dialog;
    public final LinearLayout contentRow;
    public final SmartEntity entity;
    public final TextView titleView;
    public final ImageView iconView;
    public final TextView valueView;
    public final TextView unitView;
    public final LinearLayout leftRow;
    public final LinearLayout rightRow;
    public final TextView hintView;
    public final TextView captionView;
    public final HorizontalScrollView scrollView;
    public final ThemeColors itemStore;
    public final Holder dataStore;
    public final DoorbellScrollView refresher;
    public final TextView tipView;
    public final ScrollContainer callback;

    /**
     * Arguments are stored as given; their order here differs from the order DialogUpdateTask
     * takes, so a new widget must be placed at matching positions in both calls.
     */
    public RunOnUiResultHandler(Activity activity, Dialog dialog, HorizontalScrollView scrollView,
            ImageView iconView, LinearLayout contentRow, LinearLayout leftRow, LinearLayout rightRow,
            TextView titleView, TextView valueView, TextView unitView, TextView hintView,
            TextView captionView, TextView tipView, ScrollContainer callback, Holder dataStore,
            DoorbellScrollView refresher, ThemeColors itemStore, SmartEntity entity) {
        this.activity = activity;
        this.dialog = dialog;
        this.contentRow = contentRow;
        this.entity = entity;
        this.titleView = titleView;
        this.iconView = iconView;
        this.valueView = valueView;
        this.unitView = unitView;
        this.leftRow = leftRow;
        this.rightRow = rightRow;
        this.hintView = hintView;
        this.captionView = captionView;
        this.scrollView = scrollView;
        this.itemStore = itemStore;
        this.dataStore = dataStore;
        this.refresher = refresher;
        this.tipView = tipView;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        // The result must be a non-null Boolean: any other type fails the cast and null fails
        // unboxing, both before anything is posted.
        boolean isActive = ((Boolean) obj).booleanValue();
        // runOnUiThread runs the task at once when already on the UI thread and otherwise queues
        // it.
        this.activity.runOnUiThread(new DialogUpdateTask(this.dialog, this.contentRow, isActive, this.entity, this.titleView, this.iconView, this.activity, this.valueView, this.unitView, this.leftRow, this.rightRow, this.hintView, this.captionView, this.scrollView, this.itemStore, this.dataStore, this.refresher, this.tipView, this.callback));
        return Unit.INSTANCE;
    }
}
