/*
 * Restyles a settings row when it gains or loses focus: background, text colours and icon tints
 * switch between the focused and normal colours from ThemeColors. On gaining focus it also gives
 * tap feedback, records the row's title in SettingsActivity for the current navigation entry,
 * clears the preview choice and hint, and runs the row's focus action. The Holder fields are read
 * at each focus change rather than at construction, so values stored in them later are picked up.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivotra.launcher.SettingsActivity;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final Drawable background;
    public final ThemeColors colors;
    public final TextView title;
    public final TextView subtitle;
    public final TextView detail;
    public final Holder rowHolder;
    public final ImageView icon;
    public final SettingsRow rowView;
    public final ImageView image;
    public final SettingsActivity activity;
    public final Holder titleHolder;
    public final Holder actionHolder;

    public FocusChangeHandler(Drawable background, ThemeColors colors, TextView title, TextView subtitle, TextView detail, Holder rowHolder, ImageView icon, SettingsRow rowView, ImageView image, SettingsActivity activity, Holder titleHolder, Holder actionHolder) {
        this.background = background;
        this.colors = colors;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.rowHolder = rowHolder;
        this.icon = icon;
        this.rowView = rowView;
        this.image = image;
        this.activity = activity;
        this.titleHolder = titleHolder;
        this.actionHolder = actionHolder;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        Drawable focused = this.background;
        int focusedPrimary = this.colors.focusedPrimary;
        int primary = this.colors.primary;
        int focusedSecondary = this.colors.focusedSecondary;
        int secondary = this.colors.secondary;
        TextView title = this.title;
        TextView subtitle = this.subtitle;
        SettingsRow rowView = this.rowView;
        SettingsActivity settingsActivity = this.activity;
        Holder actionHolder = this.actionHolder;
        Holder titleHolder = this.titleHolder;
        // Focus shows the given background drawable; losing focus removes the background.
        v.setBackground(!hasFocus ? null : focused);
        int primaryColor = hasFocus ? focusedPrimary : primary;
        int secondaryColor = hasFocus ? focusedSecondary : secondary;
        title.setTextColor(primaryColor);
        // Subtitle, detail, icon, rowView and image are optional and skipped when null.
        if (subtitle != null) {
            subtitle.setTextColor(secondaryColor);
        }
        TextView detail = this.detail;
        if (detail != null) {
            detail.setTextColor(secondaryColor);
        }
        SettingsRow settingsRow = (SettingsRow) this.rowHolder.value;
        if (settingsRow != null) {
            ImageView iconImageView = settingsRow.icon;
            // The row icon is built tinted once through IconHelper.markDrawable and iconTinted is
            // set; after that the existing drawable is only retinted, so it is not rebuilt on each
            // focus change.
            if (!settingsRow.iconTinted) {
                settingsRow.iconTinted = true;
                Handler mainHandler = IconHelper.mainHandler;
                iconImageView.setImageDrawable(IconHelper.markDrawable(primaryColor, settingsActivity, settingsRow.title));
            } else {
                Drawable drawable = iconImageView.getDrawable();
                if (drawable != null) {
                    drawable.setTint(primaryColor);
                }
            }
        }
        ImageView icon = this.icon;
        if (icon != null) {
            Drawable drawable2 = icon.getDrawable();
            if (drawable2 != null) {
                drawable2.setTint(primaryColor);
            }
        }
        if (rowView != null) {
            rowView.setRowFocused(hasFocus);
        }
        ImageView image = this.image;
        if (image != null) {
            Drawable drawable3 = image.getDrawable();
            if (drawable3 != null) {
                // Unlike the other icons, image uses the secondary colour when unfocused.
                drawable3.setTint(!hasFocus ? secondaryColor : primaryColor);
            }
        }
        if (hasFocus) {
            FocusTarget focusTarget = AppStyle.colorScheme;
            AppStyle.tapFeedback(v);
            // The title is stored both as accessTitle and in titleByStack under the entry
            // currently on top of navStack.
            settingsActivity.accessTitle = (String) titleHolder.value;
            settingsActivity.titleByStack.put(ListUtils.last(settingsActivity.navStack), titleHolder.value);
            LauncherView previewPane = settingsActivity.activePreview;
            if (previewPane != null) {
                previewPane.setPreviewChoice(null);
            }
            settingsActivity.showPreviewHint(null);
            // The focus action is optional; an empty actionHolder runs nothing.
            ValueProvider valueProvider = (ValueProvider) actionHolder.value;
            if (valueProvider != null) {
                valueProvider.invoke();
            }
        }
    }
}
