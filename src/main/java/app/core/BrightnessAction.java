// Sets a light's brightness in percent (0 switches it off) through Home Assistant, then redraws the
// smart-home panel from the views it was given.
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The action keeps the dialog's views and colors only so it can hand them to the redraw task built
 * in getValue. Each call of getValue sends one service request.
 */
public final class BrightnessAction implements ValueProvider {
    public final Activity activity;
    public final SmartEntity entity;
    public final int level;
    public final Dialog dialog;
    public final TextView title;
    public final TextView status;
    public final LinearLayout tabRow;
    public final LinearLayout grid;
    public final TextView emptyView;
    public final TextView hintView;
    public final HorizontalScrollView tabScroll;
    public final ThemeColors colors;
    public final Holder tab;
    public final DoorbellScrollView gridScroll;
    public final TextView footer;
    public final ScrollContainer gridFade;

    public BrightnessAction(Activity activity, SmartEntity entity, int level, Dialog dialog, TextView title, TextView status,
            LinearLayout tabRow, LinearLayout grid, TextView emptyView, TextView hintView, HorizontalScrollView tabScroll,
            ThemeColors colors, Holder tab, DoorbellScrollView gridScroll, TextView footer, ScrollContainer gridFade) {
        this.activity = activity;
        this.entity = entity;
        this.level = level;
        this.dialog = dialog;
        this.title = title;
        this.status = status;
        this.tabRow = tabRow;
        this.grid = grid;
        this.emptyView = emptyView;
        this.hintView = hintView;
        this.tabScroll = tabScroll;
        this.colors = colors;
        this.tab = tab;
        this.gridScroll = gridScroll;
        this.footer = footer;
        this.gridFade = gridFade;
    }

    @Override
    public final Object getValue() {
        // For example, level 40 gives {"entity_id": id, "brightness_pct": 40}, sent to
        // light/turn_on. Level 0 sends only the entity_id to light/turn_off.
        JSONObject body;
        try {
            body = new JSONObject().put("entity_id", entity.id);
            // brightness_pct is added only for a positive level, so a switch-off request carries
            // no brightness.
            if (level > 0) {
                body.put("brightness_pct", level);
            }
        } catch (JSONException e) {
            // The checked JSONException is wrapped in an unchecked exception so that getValue
            // keeps the ValueProvider signature.
            throw new IllegalArgumentException(e);
        }
        // DialogUiTask kind 1 is built from the same dialog, scroll views, rows, texts, tab and
        // colors this action holds. It is passed to callService together with the request body.
        DialogUiTask redraw = new DialogUiTask((byte) 1, activity, dialog, tabScroll, tabRow, grid, title, status, emptyView, hintView, footer, gridFade, tab, gridScroll, colors);
        // The service name follows the same level > 0 test as the body. The application context is
        // passed, not the activity itself.
        SettingsHelper.callService(activity.getApplicationContext(), level > 0 ? "light/turn_on" : "light/turn_off", body, redraw, null, 16);
        // Unit.INSTANCE is returned right after callService; no result of the request is read
        // here.
        return Unit.INSTANCE;
    }
}
