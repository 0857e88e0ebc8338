/*
 * One focus-change listener serves several screens: the byte kind picks a branch in onFocusChange,
 * and the four Object fields hold that branch's drawables, views, screen and label, whose real
 * types differ per kind and are recovered by casts. Each branch swaps backgrounds or colours
 * between a focused and an unfocused look and calls tapFeedback when focus is gained. Some
 * branches also move a hint, rewire focus order, animate scale or resize a bar. A field given the
 * wrong type for its kind fails with ClassCastException only when focus first changes.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;

import ru.brivotra.launcher.MainActivity;

public final class FocusStyleListener implements View.OnFocusChangeListener {
    /**
     * What each of these four fields holds depends on kind; the casts in the matching switch
     * branch give the expected types.
     */
    public final Object label;
    public final Object payload;
    public final Object holder;
    public final Object extra;
    /**
     * The constructors either fix kind at 1, 2 or 5 or take it as a parameter; any value outside 0
     * to 5 goes to the default branch.
     */
    public final byte kind;

    public FocusStyleListener(GradientDrawable payload, Drawable extra, TextView label, HomeLayout holder) {
        kind = 1;
        this.payload = payload;
        this.extra = extra;
        this.label = label;
        this.holder = holder;
    }

    /**
     * For kinds passed in explicitly: kind 0 expects holder to be a HomeLayout and extra an
     * ImageView, while kind 3 expects holder to be the unfocused GradientDrawable and extra a
     * HomeScreen2.
     */
    public FocusStyleListener(GradientDrawable payload, Object holder, TextView label, Object extra, byte kind) {
        this.kind = kind;
        this.payload = payload;
        this.holder = holder;
        this.label = label;
        this.extra = extra;
    }

    public FocusStyleListener(GradientDrawable payload, ImageView extra, HomeScreen2 holder, String label) {
        this.kind = 2;
        this.payload = payload;
        this.extra = extra;
        this.holder = holder;
        this.label = label;
    }

    public FocusStyleListener(SettingsPanel payload, TextView label, TextView holder, SettingsEntry extra) {
        this.kind = 5;
        this.payload = payload;
        this.label = label;
        this.holder = holder;
        this.extra = extra;
    }

    /**
     * Kind 4 expects extra to be a MainActivity and holder the bar whose background changes; the
     * default branch expects holder to be a FrameLayout.
     */
    public FocusStyleListener(View holder, GradientDrawable payload, GradientDrawable label, Activity extra, byte kind) {
        this.kind = kind;
        this.holder = holder;
        this.payload = payload;
        this.label = label;
        this.extra = extra;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                GradientDrawable dockItemDrawable = (GradientDrawable) payload;
                HomeLayout homeLayout = (HomeLayout) holder;
                TextView labelView = (TextView) label;
                ImageView iconView = (ImageView) extra;
                view.setBackground(hasFocus ? dockItemDrawable : null);
                BackdropStyle backdropStyle = homeLayout.dockStyle;
                // The outlined look applies only when the layout enables focusOutlined; otherwise
                // the accent colour stays even while focused.
                boolean showOutline = homeLayout.focusOutlined && hasFocus;
                homeLayout.applyTextShadow(labelView, backdropStyle, showOutline);
                int color = showOutline ? homeLayout.screenMetrics.focusedText : homeLayout.accentColor;
                Drawable drawableWithin2 = iconView.getDrawable();
                // The icon may have no drawable, in which case the tint is skipped while the label
                // still gets the colour.
                if (drawableWithin2 != null) drawableWithin2.setTint(color);
                labelView.setTextColor(color);
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                }
                return;
            case 1:
                Drawable f1DockItemDrawable = (GradientDrawable) payload;
                Drawable drawableWithin3 = (Drawable) extra;
                TextView labelView2 = (TextView) label;
                HomeLayout homeLayout2 = (HomeLayout) holder;
                boolean useOutline = homeLayout2.focusOutlined;
                // Unlike kind 0, losing focus restores the extra drawable rather than clearing the
                // background.
                view.setBackground(hasFocus ? f1DockItemDrawable : drawableWithin3);
                labelView2.setTextColor((hasFocus && useOutline) ? homeLayout2.screenMetrics.focusedText : homeLayout2.accentColor);
                homeLayout2.applyTextShadow(labelView2, homeLayout2.cardStyle, hasFocus && useOutline);
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                }
                return;
            case 2:
                GradientDrawable tileDrawable = (GradientDrawable) payload;
                ImageView iconView2 = (ImageView) extra;
                HomeScreen2 homeScreen2 = (HomeScreen2) holder;
                String nameText = (String) label;
                view.setBackground(hasFocus ? tileDrawable : null);
                iconView2.setColorFilter(hasFocus ? homeScreen2.secondaryColor : homeScreen2.primaryColor);
                TextView f2HintView = homeScreen2.hintView;
                // 0 is View.VISIBLE; INVISIBLE rather than GONE keeps the hint's space in the
                // layout.
                f2HintView.setVisibility(hasFocus ? 0 : View.INVISIBLE);
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                    // The focused tile's id is remembered and set as every source item's
                    // next-focus-up id, so moving up from those items leads to this tile.
                    homeScreen2.firstFocusId = view.getId();
                    for (Iterator it = homeScreen2.sourceItems.iterator(); it.hasNext(); ) {
                        ((AppTile) it.next()).setNextFocusUpId(view.getId());
                    }
                    f2HintView.setText(nameText);
                    int measureSpec = View.MeasureSpec.UNSPECIFIED;
                    // UNSPECIFIED lets the hint measure to its full text width before it is
                    // positioned.
                    f2HintView.measure(measureSpec, measureSpec);
                    // centre the hint over the tile, but keep it at least 10dp from the left edge
                    int tileLeftInParent = view.getLeft() + ((View) view.getParent()).getLeft();
                    // Example: a tile at left 100 inside a parent at 20, 80 wide, with a 60-wide
                    // hint gives 120 + 40 - 30 = 130.
                    int tileX = (tileLeftInParent + (view.getWidth() / 2)) - (f2HintView.getMeasuredWidth() / 2);
                    int minMargin = homeScreen2.dp(10.0f);
                    // Only the left edge is clamped; a hint near the right edge is not held back.
                    if (tileX < minMargin) tileX = minMargin;
                    f2HintView.setTranslationX(tileX);
                }
                return;
            case 3:
                GradientDrawable accentTileDrawable = (GradientDrawable) payload;
                GradientDrawable defaultTileDrawable = (GradientDrawable) holder;
                TextView labelTextView = (TextView) label;
                HomeScreen2 appDrawerScreen = (HomeScreen2) extra;
                view.setBackground(hasFocus ? accentTileDrawable : defaultTileDrawable);
                labelTextView.setTextColor(hasFocus ? appDrawerScreen.secondaryColor : appDrawerScreen.primaryColor);
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                }
                return;
            case 4:
                View slidingBar = (View) holder;
                GradientDrawable focusedDrawable = (GradientDrawable) payload;
                GradientDrawable unfocusedDrawable = (GradientDrawable) label;
                MainActivity mainActivity = (MainActivity) extra;
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                }
                slidingBar.setBackground(hasFocus ? focusedDrawable : unfocusedDrawable);
                // Focused items grow by 4.5 percent.
                float focusScale = hasFocus ? 1.045f : 1.0f;
                // Cancelling first stops an unfinished animation from an earlier focus change from
                // overriding the new scale.
                view.animate().cancel();
                // With motion off, the scale is set at once, so the end state matches the animated
                // one.
                if (AppStyle.isMotionEnabled(mainActivity)) {
                    view.animate().scaleX(focusScale).scaleY(focusScale).setDuration(130L).setInterpolator(Prefs.focusInterpolator).start();
                } else {
                    view.setScaleX(focusScale);
                    view.setScaleY(focusScale);
                }
                return;
            case 5:
                SettingsPanel settingsPanel = (SettingsPanel) payload;
                ThemeColors themeColors = settingsPanel.colors;
                TextView rowTitleView = (TextView) label;
                TextView rowValueView = (TextView) holder;
                SettingsEntry entry = (SettingsEntry) extra;
                view.setBackground(hasFocus ? settingsPanel.background : null);
                rowTitleView.setTextColor(hasFocus ? themeColors.focusedText : themeColors.text);
                rowValueView.setTextColor(hasFocus ? themeColors.focusedSubtext : themeColors.subtext);
                if (hasFocus) {
                    // Gaining focus also shows the entry's hint as the panel title and tells the
                    // panel listener which label is focused.
                    AppStyle.tapFeedback(view);
                    settingsPanel.titleView.setText(entry.hint);
                    settingsPanel.listener.onItemFocused(entry.label);
                }
                return;
            default:
                FrameLayout rowContainer = (FrameLayout) holder;
                GradientDrawable focusedThumb = (GradientDrawable) payload;
                GradientDrawable unfocusedThumb = (GradientDrawable) label;
                Activity activity = (Activity) extra;
                rowContainer.setBackground(hasFocus ? focusedThumb : unfocusedThumb);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rowContainer.getLayoutParams();
                // The bar grows from 5dp to 8dp on focus; setting the params back is what makes
                // the new height take effect.
                params.height = AppStyle.dpToPx(activity, hasFocus ? 8.0f : 5.0f);
                rowContainer.setLayoutParams(params);
                if (hasFocus) {
                    AppStyle.tapFeedback(view);
                }
                return;
        }
    }
}
