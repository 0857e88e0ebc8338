/*
 * Restyles a row and its card when the row gains or loses focus, and on gaining focus writes a
 * contextual hint into a shared hint view. Every styling input is captured at construction:
 * drawables, colors, icon name and the entity shown. The listener therefore keeps no state of its
 * own. Losing focus only reverts colors, backgrounds and icons, so the hint text stays as the last
 * focused row set it.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


public final class FocusHighlightListener10 implements View.OnFocusChangeListener {
    public final GradientDrawable $focusedBg;
    public final GradientDrawable $unfocusedBg;
    public final FrameLayout $bgCard;
    public final GradientDrawable $bgDrawable;
    public final GradientDrawable $rowBgDrawable;
    public final TextView $titleText;
    public final ThemeColors $colors;
    public final TextView $subtitleText;
    public final int $subtitleColor;
    public final ImageView $iconView;
    public final Activity $activity;
    public final String $iconName;
    public final int $normalColor;
    public final ImageView $pinIcon;
    public final TextView $hintText;
    public final SmartEntity $entity;
    public final Holder $dialogHolder;
    public final boolean $scrollToTop;
    public final DoorbellScrollView $container;

    public FocusHighlightListener10(GradientDrawable focusedBg, GradientDrawable unfocusedBg, FrameLayout bgCard,
            GradientDrawable bgDrawable, GradientDrawable rowBgDrawable, TextView titleText, ThemeColors colors,
            TextView subtitleText, int subtitleColor, ImageView iconView, Activity activity, String iconName,
            int normalColor, ImageView pinIcon, TextView hintText, SmartEntity entity, Holder dialogHolder,
            boolean scrollToTop, DoorbellScrollView container) {
        this.$focusedBg = focusedBg;
        this.$unfocusedBg = unfocusedBg;
        this.$bgCard = bgCard;
        this.$bgDrawable = bgDrawable;
        this.$rowBgDrawable = rowBgDrawable;
        this.$titleText = titleText;
        this.$colors = colors;
        this.$subtitleText = subtitleText;
        this.$subtitleColor = subtitleColor;
        this.$iconView = iconView;
        this.$activity = activity;
        this.$iconName = iconName;
        this.$normalColor = normalColor;
        this.$pinIcon = pinIcon;
        this.$hintText = hintText;
        this.$entity = entity;
        this.$dialogHolder = dialogHolder;
        this.$scrollToTop = scrollToTop;
        this.$container = container;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        view.setBackground(z ? this.$focusedBg : this.$unfocusedBg);
        View card = this.$bgCard;
        card.setBackground(z ? this.$bgDrawable : this.$rowBgDrawable);
        this.$titleText.setTextColor(z ? this.$colors.focusColor : this.$colors.normalColor);
        // The focused subtitle keeps the focus color's RGB but forces alpha to 0xB8. For example,
        // 0xFF2196F3 becomes 0xB82196F3.
        this.$subtitleText.setTextColor(z ? this.$colors.focusColor & 0xffffff | 0xb8000000 : this.$subtitleColor);
        Handler mainHandler = IconHelper.mainHandler;
        // Icons are recolored by requesting a tinted drawable for the same icon name on every
        // focus change.
        this.$iconView.setImageDrawable(IconHelper.loadUiIcon(z ? this.$colors.focusColor : this.$normalColor, this.$activity, this.$iconName));
        ImageView imageView = this.$pinIcon;
        // The pin icon is optional; rows built without one skip this step.
        if (imageView != null) {
            imageView.setImageDrawable(IconHelper.loadUiIcon(z ? this.$colors.focusColor : -856308642, this.$activity, "ha_pin"));
        }
        if (z) {
            // When StringUtils2.areEqual holds for the holder's visibility and "hidden", one fixed hint replaces
            // the whole action-and-suffix text.
            boolean hidden = StringUtils2.areEqual(this.$dialogHolder.value, "hidden");
            String operation = this.$entity.domain;
            YandexTarget cropAlignment = this.$entity.yandex;
            String hint;
            if (hidden) {
                hint = "\u0412\u0435\u0440\u043d\u0443\u0442\u044c \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u043e";
            } else {
                String action;
                // A camera entity whose crop alignment has a stream format other than HLS shows
                // the entity's detail text as its action.
                if (StringUtils2.areEqual(operation, "camera") && cropAlignment != null && cropAlignment.camera != StreamStatus.HLS) {
                    action = this.$entity.detail;
                } else if (StringUtils2.areEqual(operation, "camera")) {
                    action = "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043a\u0430\u043c\u0435\u0440\u0443";
                } else {
                    // This is the non-camera default, and an action title on the crop alignment
                    // overrides it. The operation lists below apply only when there is no crop
                    // alignment, so script, button and scene rows that have one never get the run
                    // label.
                    action = "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b";
                    if (cropAlignment != null) {
                        YandexCommand controlAction = cropAlignment.primary;
                        if (controlAction != null) {
                            String title = controlAction.label;
                            if (title != null) {
                                action = title;
                            }
                        }
                    } else if (SetUtils.setOf(new String[]{"script", "button", "scene"}).contains(operation)) {
                        action = "\u0417\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c";
                    } else if (!SetUtils.setOf(new String[]{"sensor", "binary_sensor"}).contains(operation)) {
                        action = "\u041f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0438\u0442\u044c";
                    }
                }
                // The suffix depends first on whether the crop alignment's attributes contain a
                // fixed key, then on whether the operation is scene or script. A null crop
                // alignment goes straight to the operation test.
                hint = action + "      \u00b7      \u0423\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0439\u0442\u0435 OK \u2014 "
                        + (cropAlignment != null && cropAlignment.controls.containsKey("\u042f\u0440\u043a\u043e\u0441\u0442\u044c")
                        ? "\u044f\u0440\u043a\u043e\u0441\u0442\u044c \u0438 \u0434\u0440\u0443\u0433\u0438\u0435 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b"
                        : !StringUtils2.areEqual(operation, "scene") && !StringUtils2.areEqual(operation, "script")
                        ? "\u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0438 \u0440\u0430\u0437\u043c\u0435\u0449\u0435\u043d\u0438\u0435"
                        : "\u0437\u0430\u043a\u0440\u0435\u043f\u0438\u0442\u044c \u043d\u0430 \u0433\u043b\u0430\u0432\u043d\u043e\u0439 \u0438\u043b\u0438 \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0432 \u043f\u0430\u043f\u043a\u0443");
            }
            this.$hintText.setText(hint);
            FocusTarget colorScheme = AppStyle.colorScheme;
            AppStyle.tapFeedback(view);
            // Scrolls back only if the flag is set and the container is not already at the top,
            // which avoids a needless animation.
            if (this.$scrollToTop && this.$container.getScrollY() > 0) {
                this.$container.smoothScrollTo(0, 0);
            }
        }
    }
}
