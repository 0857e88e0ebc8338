/*
 * Binds an ItemRow model onto an already built settings row, touching only the views that exist
 * for it. It first copies the model's values into the holders, then sets enabled state, texts,
 * check state and icon tints. Icon tints follow whether the row currently has focus.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.brivotra.launcher.SettingsActivity;

public final class ItemRowBinder implements OnResultListener {

    public final Holder title;
    public final BooleanHolder flag;
    public final Holder subtitle;
    public final Holder caption;
    public final LinearLayout row;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView captionView;
    public final SettingsRow checkBox;
    public final ImageView iconView;
    public final ImageView trailingIcon;
    public final SettingsActivity activityRef;


    @Override
    public final void onResult(ItemRow row, ThemeColors colors) {
        ItemRow itemRow = row;
        int normal = colors.normal, focused = colors.focused;
        // Current values go into the holders so that code holding them sees the most recently
        // bound model.
        this.title.value = itemRow.title;
        // flag.enabled carries itemRow.disabled: when it is true, the row is neither focusable nor
        // clickable and is drawn at 0.45 alpha.
        this.flag.enabled = itemRow.disabled;
        this.subtitle.value = itemRow.subtitleValue;
        this.caption.value = itemRow.captionValue;
        this.row.setTag(this.title.value);
        LinearLayout rowView = this.row;
        rowView.setFocusable(!flag.enabled);
        rowView.setClickable(!flag.enabled);
        rowView.setAlpha(flag.enabled ? 0.45f : 1.0f);
        SettingsActivity.refreshing(rowView, itemRow);
        TextView titleView = this.titleView;
        String title = itemRow.title;
        // Text is set only when it differs, so rebinding an unchanged row leaves the TextView
        // untouched.
        if (!StringUtils.areEqual(titleView.getText(), title)) {
            titleView.setText(title);
        }
        TextView subtitleView = this.subtitleView;
        // Subtitle, caption, check box and icons are optional, and a null view skips its part.
        // Each text binder runs after its text is set.
        if (subtitleView != null) {
            String subtitle = itemRow.subtitle;
            if (!StringUtils.areEqual(subtitleView.getText(), subtitle)) subtitleView.setText(subtitle);
            ResultCallback2 subtitleBinder = itemRow.subtitleBinder;
            if (subtitleBinder != null) subtitleBinder.bind(subtitleView);
        }
        TextView captionView = this.captionView;
        if (captionView != null) {
            String caption = itemRow.caption;
            if (!StringUtils.areEqual(captionView.getText(), caption)) captionView.setText(caption);
            ResultCallback2 captionBinder = itemRow.captionBinder;

            if (captionBinder != null) captionBinder.bind(captionView);
        }
        SettingsRow checkBox = this.checkBox;
        if (checkBox != null) {
            // The box is checked only for Boolean.TRUE; null or FALSE leaves it unchecked.
            checkBox.setChecked(StringUtils.areEqual(itemRow.checked, Boolean.TRUE));
            checkBox.setLightInk(colors.ink);
        }
        ImageView iconView = this.iconView;
        if (iconView != null) {
            // The tint follows the row's focus at bind time: the focused color when focused,
            // otherwise normal.
            int tint = rowView.isFocused()? focused : normal;
            if (StringUtils.areEqual(itemRow.iconEnabled, Boolean.TRUE)) {
                // The check icon is loaded once in the current tint, and later binds only retint
                // it. When iconEnabled is not TRUE, any existing drawable is removed.
                if (iconView.getDrawable() == null) {

                    iconView.setImageDrawable(IconHelper.loadUiIcon(tint, this.activityRef, "check"));
                } else {
                    Drawable drawable = iconView.getDrawable();
                    if (drawable != null) drawable.setTint(tint);
                }
            } else if (iconView.getDrawable() != null) {
                iconView.setImageDrawable(null);
            }
        }
        ImageView tvSearchIcon = this.trailingIcon;
        if (tvSearchIcon != null) {
            // The trailing icon is only retinted here and is never loaded.
            Drawable drawable = tvSearchIcon.getDrawable();
            if (drawable != null) drawable.setTint(rowView.isFocused()? focused : normal);
        }
    }

    public ItemRowBinder(Holder dialogHolder2, BooleanHolder booleanHolder, Holder dialogHolder, Holder dialogHolder3, LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3, SettingsRow settingsRow, ImageView imageView, ImageView imageView2, SettingsActivity settingsActivity) {
        this.title = dialogHolder2;
        this.flag = booleanHolder;
        this.subtitle = dialogHolder;
        this.caption = dialogHolder3;
        this.row = linearLayout;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.captionView = textView3;
        this.checkBox = settingsRow;
        this.iconView = imageView;
        this.trailingIcon = imageView2;
        this.activityRef = settingsActivity;
    }
}
