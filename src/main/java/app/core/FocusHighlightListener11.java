/*
 * Restyles either an add-item settings row or a section tab when it gains or loses focus, with the
 * constructor deciding which. Both cases share Object-typed fields whose real types depend on
 * kind, so each branch casts them. In kind 0, unfocusedBackground and iconView are DialogHolders
 * wrapping an icon and a hint, item is an AddItemHolder and labelView an AppEntry. In kind 1 they
 * are the unfocused drawable, the tab icon, a TabDef and a label TextView. On gaining focus, both
 * branches give tap feedback and record or display what is focused.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

// Подсветка по фокусу: kind 0 — строка добавления элемента, kind 1 — вкладка раздела.
public final class FocusHighlightListener11 implements View.OnFocusChangeListener {
    public final byte kind;
    public final GradientDrawable focusedBackground;
    public final boolean selected;
    public final ThemeColors colors;
    public final TextView titleView;
    public final Object unfocusedBackground;
    public final Object iconView;
    public final Object item;
    public final Activity activityRef;
    public final Object labelView;

    @Override
    public final void onFocusChange(View view, boolean focused) {
        switch (kind) {
            case 0: {
                Set<String> set = SettingsActivity.mainSectionKeys;
                Holder dialogHolder = (Holder) unfocusedBackground;
                GradientDrawable focusedBackground = this.focusedBackground;
                // An unfocused add row has no background at all, while a tab falls back to its own
                // unfocused drawable.
                view.setBackground(!focused ? null : focusedBackground);
                // Only unfocused selected rows dim: focused=false with selected=true gives 0.85,
                // and every other combination stays at 1.0.
                view.setAlpha(!focused && selected ? 0.85f : 1.0f);
                int uiColor = focused ? colors.focused : colors.normal;
                titleView.setTextColor(uiColor);
                // The icon and hint are read from their holders when the event fires, so either
                // may still be null; both are checked before use.
                ImageView imageView = (ImageView) dialogHolder.value;
                if (imageView != null) {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        drawable.setTint(uiColor);
                    }
                }
                TextView hint = (TextView) ((Holder) iconView).value;
                if (hint != null) {
                    hint.setTextColor(focused ? colors.accent : colors.muted);
                }
                // refresh() runs before row.enabled is read, so the color filter below reflects
                // whatever state refresh leaves.
                if (focused) {
                    ((AddItemHolder) item).refresh();
                }
                AddItemHolder row = (AddItemHolder) item;
                if (row.enabled) {
                    ImageView icon = row.icon;
                    ThemeColors themeColors = row.colors;
                    icon.setColorFilter(focused ? themeColors.focused : themeColors.normal);
                }
                if (focused) {
                    AppStyle.tapFeedback(view);
                    ((SettingsActivity) activityRef).accessTitle = "add:".concat(((AppEntry) labelView).id);
                    return;
                }
                return;
            }
            default: {
                GradientDrawable unfocused = (GradientDrawable) unfocusedBackground;
                String iconName = ((TabDef) item).icon;
                view.setBackground(!focused ? unfocused : focusedBackground);
                // Three-way color: focus wins, then a selected tab uses normal and an unselected
                // tab uses muted.
                int color = focused ? colors.focused : selected ? colors.normal : colors.muted;
                titleView.setTextColor(color);
                // The icon is re-rendered in the new color on every focus change. This is skipped
                // when there is no icon view or the tab's icon name is empty.
                if (iconView != null && iconName.length() > 0) {
                    ((ImageView) iconView).setImageDrawable(IconHelper.loadUiIcon(
                            color,
                            activityRef,
                            iconName
                    ));
                }
                if (focused) {
                    ((TextView) labelView).setText(selected ? "Перейти к карточкам" : "Открыть раздел");
                    AppStyle.tapFeedback(view);
                    return;
                }
                return;
            }
        }
    }

    public FocusHighlightListener11(GradientDrawable gradientDrawable, boolean flag, ThemeColors themeColors, TextView textView, Holder dialogHolder, Holder dialogHolder2, AddItemHolder addItemHolder, SettingsActivity settingsActivity, AppEntry appEntry) {
        this.kind = (byte) 0;
        this.focusedBackground = gradientDrawable;
        this.selected = flag;
        this.colors = themeColors;
        this.titleView = textView;
        this.unfocusedBackground = dialogHolder;
        this.iconView = dialogHolder2;
        this.item = addItemHolder;
        this.activityRef = settingsActivity;
        this.labelView = appEntry;
    }


    /**
     * Builds the tab listener (kind 1); the constructor above builds the add-row listener (kind
     * 0).
     */
    public FocusHighlightListener11(GradientDrawable gradientDrawable, GradientDrawable gradientDrawable2, ThemeColors themeColors, boolean flag, TextView textView, ImageView imageView, TabDef tabDef, Activity activity, TextView textView2) {
        this.kind = (byte) 1;
        this.focusedBackground = gradientDrawable;
        this.unfocusedBackground = gradientDrawable2;
        this.colors = themeColors;
        this.selected = flag;
        this.titleView = textView;
        this.iconView = imageView;
        this.item = tabDef;
        this.activityRef = activity;
        this.labelView = textView2;
    }
}
