/*
 * Reacts to focus changes on a launcher tile by restyling it and recording which item last held
 * focus. When both tileHolder and frameHolder have values, focusBridge is applied to the tile and
 * the frame's foreground, elevation and title opacity change. Otherwise highlightHelper is applied
 * to the focused view and the icon is faded instead. In both cases tileView is scaled and lifted,
 * animated or set at once depending on the motion setting, and the optional label's opacity
 * follows focus. The holders are read on every call, so values filled in after construction take
 * effect on the next focus change.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class FocusAnimator3 implements View.OnFocusChangeListener {
    public final DelegatingAction focusBridge;
    public final TextView titleView;
    public final Holder tileHolder;
    public final Holder frameHolder;
    public final Holder iconHolder;
    public final MainActivity launcher;
    public final DelegatingAction highlightHelper;
    public final ImageView iconView;
    public final View tileView;
    public final Holder labelHolder;
    public final float dimmedAlpha;
    public final LaunchItem itemKey;
    public FocusAnimator3(Holder tileHolder, Holder frameHolder, DelegatingAction focusBridge, Holder iconHolder, MainActivity launcher, TextView titleView, DelegatingAction highlightHelper,
            ImageView iconView, View tileView, Holder labelHolder, float dimmedAlpha, LaunchItem itemKey) {
        this.tileHolder = tileHolder;
        this.frameHolder = frameHolder;
        this.focusBridge = focusBridge;
        this.iconHolder = iconHolder;
        this.launcher = launcher;
        this.titleView = titleView;
        this.highlightHelper = highlightHelper;
        this.iconView = iconView;
        this.tileView = tileView;
        this.labelHolder = labelHolder;
        this.dimmedAlpha = dimmedAlpha;
        this.itemKey = itemKey;
    }
    @Override
    public final void onFocusChange(View focusedView, boolean hasFocus) {
        Holder dialogHolder = this.tileHolder;
        Holder dialogHolder2 = this.frameHolder;
        DelegatingAction delegatingAction = this.focusBridge;
        Holder dialogHolder3 = this.iconHolder;
        MainActivity mainActivity = this.launcher;
        TextView textView = this.titleView;
        DelegatingAction delegatingAction2 = this.highlightHelper;
        ImageView imageView = this.iconView;
        View view = this.tileView;
        Holder dialogHolder4 = this.labelHolder;
        float dimmedAlpha = this.dimmedAlpha;
        LaunchItem launchItem = this.itemKey;
        Object tile = dialogHolder.value;
        // Both holders must be non-null for the framed style; if either is still empty, the
        // simpler icon style is used.
        if (tile != null && dialogHolder2.value != null) {
            delegatingAction.apply(tile, hasFocus);
            ((FrameLayout) dialogHolder2.value).setForeground(hasFocus ? null : (Drawable) dialogHolder3.value);
            focusedView.setTranslationZ(hasFocus ? mainActivity.dp(8) : 0.0f);
            textView.setAlpha(hasFocus ? 1.0f : 0.86f);
        } else {
            delegatingAction2.apply(focusedView, hasFocus);
            imageView.setAlpha(hasFocus ? 1.0f : 0.88f);
        }
        // Focused gives scale 1.05 and a Y offset of minus mainActivity.dp(2); unfocused returns
        // to 1.0 and 0.
        float scale = hasFocus ? 1.05f : 1.0f;
        float translationY = hasFocus ? -(float) mainActivity.dp(2) : 0.0f;
        // Cancelling first stops a still-running animation from an earlier focus change from
        // overriding the new target values.
        view.animate().cancel();
        FocusTarget colorScheme = AppStyle.colorScheme;
        if (AppStyle.isMotionEnabled(mainActivity)) {
            view.animate().scaleX(scale).scaleY(scale).translationY(translationY).setDuration(120L).setInterpolator(AppSettings.interpolator).start();
        } else {
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationY(translationY);
        }
        TextView label = (TextView) dialogHolder4.value;
        if (label != null) {
            label.setAlpha(hasFocus ? 1.0f : dimmedAlpha);
        }
        // Only gaining focus gives tap feedback and stores the item key in appsFocusTag; losing
        // focus leaves the tag as it was.
        if (hasFocus) {
            AppStyle.tapFeedback(focusedView);
            mainActivity.appsFocusTag = launchItem.getKey();
        }
    }
}
