/*
 * Focus handler for two kinds of view, picked by $kind: a folder tile on the main screen or a row
 * in the settings screen. Each constructor fills the same Object-typed fields with different
 * types, and onFocusChange casts them back by $kind, so what a field holds depends on which
 * constructor ran. For a tile, gaining focus raises, scales and lifts the frame and records the
 * folder in MainActivity.appsFocusTag. For a settings row, it swaps the background and text
 * colours and records a title on SettingsActivity. Both paths give tap feedback only when focus is
 * gained.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class FocusListener2 implements View.OnFocusChangeListener {

    // 0: folder tile on the main screen, 1: row in the settings screen.
    public final byte $kind;
    /**
     * Holder whose value is the tile frame for kind 0, or the background drawable shown while
     * focused for kind 1.
     */
    public final Object frameOrBackground;
    public final TextView label;
    /**
     * Holder of the FrameLayout whose foreground is toggled for kind 0, or the ThemeColors that
     * supply all four colours for kind 1.
     */
    public final Object overlayOrColors;
    /**
     * Holder of the drawable used as the foreground while unfocused for kind 0, or the second
     * TextView tinted with the focus or normal colour for kind 1.
     */
    public final Object focusDrawableOrTitle;
    /**
     * Action called with the frame and the focus state for kind 0, or the BooleanHolder that
     * decides whether the icon is tinted for kind 1.
     */
    public final Object handlerOrTintFlag;
    /**
     * MainActivity used for dp conversion, the motion setting and the focus tag for kind 0, or the
     * icon ImageView for kind 1.
     */
    public final KeyEvent.Callback ownerOrIcon;
    /**
     * Action run in place of the frame effects when either holder is empty for kind 0, or the
     * SettingsActivity that receives the title for kind 1.
     */
    public final Object fallbackOrSettings;
    /**
     * AppFolder whose id builds the focus tag for kind 0, or the string appended to the title for
     * kind 1.
     */
    public final Object folderOrKey;

    /**
     * Holder values are read on every focus change, not here, so they may still be null when the
     * listener is built.
     */
    public FocusListener2(
            Holder dialogHolder,
            Holder dialogHolder2,
            DelegatingAction delegatingAction,
            Holder dialogHolder3,
            MainActivity mainActivity,
            TextView textView,
            DelegatingAction delegatingAction2,
            AppFolder appFolder) {
        $kind = 0;
        frameOrBackground = dialogHolder;
        overlayOrColors = dialogHolder2;
        handlerOrTintFlag = delegatingAction;
        focusDrawableOrTitle = dialogHolder3;
        ownerOrIcon = mainActivity;
        label = textView;
        fallbackOrSettings = delegatingAction2;
        folderOrKey = appFolder;
    }

    /**
     * Any $kind other than 0 takes the settings-row branch, so this constructor's fixed 1 selects
     * it.
     */
    public FocusListener2(
            GradientDrawable gradientDrawable,
            TextView textView,
            ThemeColors themeColors,
            TextView textView2,
            BooleanHolder booleanHolder,
            ImageView imageView,
            SettingsActivity settingsActivity,
            String str) {
        $kind = 1;
        frameOrBackground = gradientDrawable;
        label = textView;
        overlayOrColors = themeColors;
        focusDrawableOrTitle = textView2;
        handlerOrTintFlag = booleanHolder;
        ownerOrIcon = imageView;
        fallbackOrSettings = settingsActivity;
        folderOrKey = str;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch ($kind) {
            case 0: {
                final Holder dialogHolder = (Holder) frameOrBackground;
                Holder dialogHolder2 = (Holder) overlayOrColors;
                DelegatingAction delegatingAction = (DelegatingAction) handlerOrTintFlag;
                Holder dialogHolder3 = (Holder) focusDrawableOrTitle;
                final MainActivity mainActivity = (MainActivity) ownerOrIcon;
                final View textView = label;
                DelegatingAction delegatingAction2 = (DelegatingAction) fallbackOrSettings;
                final AppFolder appFolder = (AppFolder) folderOrKey;
                Object frame = dialogHolder.value;
                // The frame effects need both holders set. If either is still null, the fallback
                // action handles the change, and the focus tag below is still recorded.
                if (frame != null && dialogHolder2.value != null) {
                    delegatingAction.invoke(frame, hasFocus);
                    ((FrameLayout) dialogHolder2.value).setForeground(hasFocus ? null : (Drawable) dialogHolder3.value);
                    // A focused tile floats 8 dp above its siblings and its label becomes fully
                    // opaque. When unfocused it returns to 0 and 0.86 alpha.
                    view.setTranslationZ(hasFocus ? mainActivity.dp(8) : 0.0f);
                    textView.setAlpha(hasFocus ? 1.0f : 0.86f);
                    float scale = hasFocus ? 1.05f : 1.0f;
                    // A focused frame grows to 105% and moves 2 dp up, since negative Y is upward.
                    // An unfocused frame returns to 100% with no offset.
                    final float lift = hasFocus ? -(float) mainActivity.dp(2) : 0.0f;
                    ((FrameLayout) dialogHolder.value).animate().cancel();
                    // The frame's running animation was cancelled just above, so a fast focus in
                    // and out never lets an older animation finish over the new state. With motion
                    // off, the end values are set at once.
                    if (AppStyle.isMotionEnabled(mainActivity)) {
                        ((FrameLayout) dialogHolder.value).animate().scaleX(scale).scaleY(scale).translationY(lift).setDuration(120L).setInterpolator(Prefs.pressInterpolator).start();
                    } else {
                        ((FrameLayout) dialogHolder.value).setScaleX(scale);
                        ((FrameLayout) dialogHolder.value).setScaleY(scale);
                        ((FrameLayout) dialogHolder.value).setTranslationY(lift);
                    }
                } else {
                    delegatingAction2.invoke(view, hasFocus);
                }
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                    // Set only on gain, so losing focus leaves the last focused folder's tag in
                    // place.
                    mainActivity.appsFocusTag = "folder:".concat(appFolder.id);
                }
                return;
            }
            default: {
                GradientDrawable gradientDrawable = (GradientDrawable) frameOrBackground;
                TextView textView2 = label;
                ThemeColors themeColors = (ThemeColors) overlayOrColors;
                int normalColor = themeColors.normalColor;
                int focusColor = themeColors.focusColor;
                TextView textView3 = (TextView) focusDrawableOrTitle;
                BooleanHolder booleanHolder = (BooleanHolder) handlerOrTintFlag;
                ImageView imageView = (ImageView) ownerOrIcon;
                SettingsActivity settingsActivity = (SettingsActivity) fallbackOrSettings;
                String str = (String) folderOrKey;
                // A null background removes the focus drawable when focus is lost.
                view.setBackground(hasFocus ? gradientDrawable : null);
                textView2.setTextColor(hasFocus ? themeColors.focusTextColor : themeColors.textColor);
                textView3.setTextColor(hasFocus ? focusColor : normalColor);
                // The icon's colour filter is updated only when the flag is true. Otherwise the
                // icon keeps whatever filter it already had.
                if (booleanHolder.enabled) {
                    imageView.setColorFilter(hasFocus ? focusColor : normalColor);
                }
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                    // As in the tile branch, the title is written only when focus is gained.
                    settingsActivity.accessTitle = "hm:" + str;
                }
                return;
            }
        }
    }
}
