/*
 * Builds one launcher grid tile into the given container the first time build runs, then stores
 * its FocusAnimator3 in the shared holder so later calls do nothing. Landscape tiles wrap the icon
 * in a rounded gradient frame inside a padded wrapper; portrait tiles add the bare icon. A label
 * follows, then a badge row for selected items. Finally the icon is requested from the activity's
 * repository with the same CancelToken.
 */
package app.core;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

/**
 * Deferred builder for one grid item: its views are created only when {@link #build()} runs.
 *
 * <p>Selected items get a small "check" badge with the caption "На главном".
 */
public final class ItemViewFactory implements ValueProvider {
    /**
     * Checked once before building and passed on to the icon loaders.
     */
    public final CancelToken settings;
    public final MainActivity activity;
    public final LinearLayout container;
    public final KeyedLabel item;
    public final boolean selected;
    public final ThemeColors theme;
    public final boolean large;
    public final DelegatingAction onClick;
    public final DelegatingAction onLongClick;
    /**
     * Null until built; the animator stored here afterwards is what makes build a one-time action.
     */
    public final Holder holder;

    public ItemViewFactory(final Holder holder, final CancelToken settings, final MainActivity activity, final LinearLayout container, final KeyedLabel item, final boolean selected, final ThemeColors theme, final boolean isLandscape, final DelegatingAction onClick, final DelegatingAction onLongClick) {
        this.holder = holder;
        this.settings = settings;
        this.activity = activity;
        this.container = container;
        this.item = item;
        this.selected = selected;
        this.theme = theme;
        this.large = isLandscape;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
    }

    @Override
    public final Object getValue() {
        Holder holder = this.holder;
        CancelToken settings = this.settings;
        MainActivity activity = this.activity;
        ViewGroup container = this.container;
        KeyedLabel item = this.item;
        boolean selected = this.selected;
        ThemeColors theme = this.theme;
        boolean isLandscape = this.large;
        DelegatingAction onClick = this.onClick;
        DelegatingAction onLongClick = this.onLongClick;
        // A cancelled token or an already filled holder leaves the container untouched;
        // Unit.INSTANCE is returned either way.
        if (holder.value == null && !settings.cancelled) {
            ImageView iconView = new ImageView(activity);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setAlpha(isLandscape ? 1.0F : 0.88F);
            float innerRadius = (float) activity.dp(12);
            // Seed color taken from the item key, with action items treated separately; both
            // gradient stops are blended from it.
            int colorSeed = Prefs.colorForKey(item.getKey(), item instanceof ActionItem);
            // These holders stay null in portrait, and check stays null for unselected items; all
            // are handed to FocusAnimator3 either way.
            Holder containerHolder = new Holder(0);
            Holder frameHolder = new Holder(0);
            Holder foregroundHolder = new Holder(0);
            LinearLayout.LayoutParams params;
            if (isLandscape) {
                // Foreground drawable made from the theme text color with alpha 0.16, drawn over
                // the icon.
                foregroundHolder.value = Prefs.roundedBackground(activity, 0, 12.0F, Prefs.withAlpha(0.16F, theme.textColor), 1.0F);
                GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{ThemePalette.blendColors(0.14F, colorSeed, -1), ThemePalette.blendColors(0.42F, colorSeed, -16118510)});
                grad.setCornerRadius(innerRadius);
                FrameLayout frame = new FrameLayout(activity);
                frame.setBackground(grad);
                frame.setForeground((Drawable) foregroundHolder.value);
                // Clips the icon to the gradient's rounded outline.
                frame.setClipToOutline(true);
                frame.addView(iconView, new FrameLayout.LayoutParams(activity.dp(48), activity.dp(48), 17));
                frameHolder.value = frame;
                FrameLayout padded = new FrameLayout(activity);
                padded.setPadding(activity.dp(5), activity.dp(5), activity.dp(5), activity.dp(5));
                // The 5 dp padding is left unclipped, so anything the frame draws beyond its
                // bounds stays visible.
                padded.setClipChildren(false);
                padded.setClipToPadding(false);
                padded.addView((View) frameHolder.value, new FrameLayout.LayoutParams(-1, -1));
                containerHolder.value = padded;
                // Landscape tiles are 154 × 90 dp, against 56 × 36 dp for the portrait icon.
                params = new LinearLayout.LayoutParams(activity.dp(154), activity.dp(90));
                container.addView(padded, params);
            } else {
                params = new LinearLayout.LayoutParams(activity.dp(56), activity.dp(36));
                container.addView(iconView, params);
            }

            String text = item.getLabel();
            float label_size = isLandscape ? 14.0F : 16.0F;
            TextView label = AppStyle.createTextViewDefaults(activity, text, label_size, theme.textColor, 500, true, null, 64);
            label.setGravity(17);
            label.setEllipsize(TextUtils.TruncateAt.END);
            if (isLandscape) {
                label.setAlpha(0.86F);
            }

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width label.
            params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = activity.dp(isLandscape ? 6 : 8);
            container.addView(label, params);
            // Accent alpha as a fraction (alpha 204 gives 0.8), applied to the caption and passed
            // to the animator.
            float badgeAlpha = (float) Color.alpha(theme.accentColor) / 255.0F;
            Holder check = new Holder(0);
            if (selected) {
                LinearLayout badgeRow = new LinearLayout(activity);
                badgeRow.setOrientation(0);
                badgeRow.setGravity(17);

                FrameLayout badge = new FrameLayout(activity);
                badge.setBackground(Prefs.roundedBackground(activity, theme.accentColor, 6.0F, 0, 0.0F));

                ImageView checkIcon = new ImageView(activity);
                Handler handler = IconHelper.mainHandler;
                checkIcon.setImageDrawable(IconHelper.loadUiIcon(theme.iconSet, activity, "check"));
                badge.addView(checkIcon, new FrameLayout.LayoutParams(activity.dp(9), activity.dp(9), 17));
                LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(activity.dp(12), activity.dp(12));
                badgeParams.setMarginEnd(activity.dp(4));
                badgeRow.addView(badge, badgeParams);
                String caption = "На главном";
                float captionSize = isLandscape ? 11.0F : 12.0F;
                View captionView = AppStyle.createTextViewDefaults(activity, caption, captionSize, theme.textColor, 500, true, null, 64);
                captionView.setAlpha(badgeAlpha);
                badgeRow.addView(captionView);
                // The caption reaches the animator through check.
                check.value = captionView;
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2, -2);
                rowParams.topMargin = activity.dp(isLandscape ? 3 : 4);
                container.addView(badgeRow, rowParams);
            }

            FrameLayout outer = (FrameLayout) containerHolder.value;
            View focusTarget;
            // Focus goes to the padded wrapper in landscape and to the icon in portrait.
            if (outer != null) {
                focusTarget = outer;
            } else {
                focusTarget = iconView;
            }

            FocusAnimator3 animator = new FocusAnimator3(containerHolder, frameHolder, onLongClick, foregroundHolder, activity, label, onClick, iconView, focusTarget, check, badgeAlpha, (LaunchItem) item);
            Object frameView = frameHolder.value;
            // Only framed app entries use loadAppIcon, with a callback that receives the frame and
            // corner radius. Everything else goes through bindIcon, tinted -1 (opaque white)
            // inside a frame and with the text color otherwise.
            if (frameView != null && item instanceof AppEntry) {
                AppIconLoader repository = activity.repository;
                // The repository must be set before build; otherwise throwUninitialized reports
                // it.
                if (repository == null) {
                    StringUtils2.throwUninitialized("repository");
                    throw null;
                }

                ImageLoadCallback4 onLoaded = new ImageLoadCallback4(iconView, item, activity, settings, frameHolder, innerRadius);
                repository.loadAppIcon((AppEntry) item, settings, onLoaded);
            } else {
                Handler iconHandler = IconHelper.mainHandler;
                int iconColor = frameView != null ? -1 : theme.textColor;
                AppIconLoader repository = activity.repository;
                if (repository == null) {
                    StringUtils2.throwUninitialized("repository");
                    throw null;
                }
                IconHelper.bindIcon(activity, item, iconView, iconColor, repository, false, null, settings, null, 352);
            }

            holder.value = animator;
        }
        return Unit.INSTANCE;
    }
}
