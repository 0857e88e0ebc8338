/*
 * Builds the launcher's vertical list of apps and actions, and keeps a preview card and its icons
 * in sync with the current entry. buildAppList reads display preferences and creates one focusable
 * row per entry, with an optional icon and label. It attaches focus, click and long-click
 * listeners to each row, chains D-pad focus between rows, and returns the rows inside a BuiltHome.
 * bindPreview and loadCachedIcon share caller-owned Holder objects: one holds a pending delayed
 * icon task, the other holds the last key whose icon was requested. shiftChildrenAfter slides the
 * children after a given frame sideways, either animated or at once.
 */
package app.core;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

// This file holds one section of the ActivationManager class. It covers building the
// layout for the panel, the app list and the item views, and binding icons to them.
// Members used here but declared in other sections:
//   public static String getFontFamily(MainActivity activity)
//   public static int getTextWeight(MainActivity activity, int i)
public abstract class ActivationManager {

    public static volatile long volatileStamp;
    public static long stamp;

    /**
     * Builds a vertical column (orientation 1) that centres its content vertically. It has 12dp
     * side padding, 8dp top and bottom padding, and a rounded background with a 12dp radius and a
     * 1dp stroke in the given colours.
     */
    public static final LinearLayout createCardColumn(MainActivity mainActivity, int fillColor, int strokeColor) {
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(16);
        linearLayout.setPadding(AppStyle.dpToPx(mainActivity, 12.0f), AppStyle.dpToPx(mainActivity, 8.0f), AppStyle.dpToPx(mainActivity, 12.0f), AppStyle.dpToPx(mainActivity, 8.0f));
        linearLayout.setBackground(Prefs.roundedBackground(mainActivity, fillColor, 12.0f, strokeColor, 1.0f));
        return linearLayout;
    }

    public static final void bindPreview(TextView textView, GradientDrawable gradientDrawable, MainActivity mainActivity, ImageView imageView, AppIconLoader appIconLoader, Holder holder, boolean z, ImageView imageView2, LinearLayout linearLayout, LauncherActions launcherActions, Holder holder2, HashMap hashMap, KeyedLabel keyedLabel, boolean z2) {
        textView.setText(keyedLabel.getLabel());
        MainActivity mainActivity2 = mainActivity;
        // One colour is worked out from the key and from whether the entry is an ActionItem, and
        // it is used twice: for the gradient and, at the end, for setDisplayMode. This keeps the
        // card and the display mode matched.
        int color = Prefs.colorForKey(keyedLabel.getKey(), keyedLabel instanceof ActionItem);
        gradientDrawable.setColor(color);
        IconHelper.bindIcon(mainActivity2, keyedLabel, imageView, -1, appIconLoader, false, null, null, null, 480);
        // Any task still pending from an earlier bind is removed from imageView2 and the holder is
        // cleared, so a stale retry cannot draw the previous entry's icon over this one.
        Runnable runnable = (Runnable) holder.value;
        if (runnable != null) {
            imageView2.removeCallbacks(runnable);
            holder.value = null;
        }
        // If z and z2 are both true, the icon loads at once. If only z is true, an IconRetryTask
        // runs after 90ms and is stored in the holder so the next call can cancel it. If z is
        // false, imageView2 is left untouched.
        if (!z || !z2) {
            if (z) {
                IconRetryTask iconRetryTask = new IconRetryTask(holder, keyedLabel, holder2, hashMap, imageView2, mainActivity, appIconLoader);
                holder.value = iconRetryTask;
                imageView2.postDelayed(iconRetryTask, 90L);
            }
        } else {
            loadCachedIcon(holder2, hashMap, imageView2, mainActivity, appIconLoader, keyedLabel);
        }
        // Cancelling first stops a half-finished animation from an earlier bind. The card then
        // starts invisible and 24dp to the left, and fades and slides into place over 320ms on a
        // hardware layer.
        if (AppStyle.isMotionEnabled(mainActivity)) {
            linearLayout.setAlpha(0.0f);
            linearLayout.setTranslationX(-AppStyle.dpToPx(mainActivity, 24.0f));
            linearLayout.animate().cancel();
            linearLayout.animate().alpha(1.0f).translationX(0.0f).setDuration(320L).setInterpolator(Prefs.interpolator).withLayer().start();
        }
        launcherActions.setDisplayMode(color);
    }

    /**
     * Every row added to the scroll content is also collected in arrayList, in list order. That
     * order drives the focus chain below and is the row list handed to BuiltHome and
     * PageSwipeListener.
     */
    public static BuiltHome buildAppList(MainActivity mainActivity, FrameLayout frameLayout, List<? extends KeyedLabel> list, AppIconLoader appIconLoader, GlassManager glassManager, int i2, LauncherActions launcherActions) {
        int i3;
        ThemeColors themeColors = Prefs.getThemeColors(mainActivity);
        boolean shadows = Prefs.isShadowEnabled(mainActivity);
        boolean glassFocus = StringUtils2.areEqual(Prefs.getString(mainActivity, "focusStyle"), "glass");
        String appsDisplay = Prefs.getString(mainActivity, "appsDisplay");
        String fontFamily = getFontFamily(mainActivity);
        String textSize = Prefs.getString(mainActivity, "textSize");
        // Label size comes from the textSize preference: "small" gives 36, "large" gives 50, and
        // anything else, including unset, gives 44. Only 44 lets long labels shrink further down.
        if (StringUtils2.areEqual(textSize, "small")) {
            i3 = 36;
        } else if (StringUtils2.areEqual(textSize, "large")) {
            i3 = 50;
        } else {
            i3 = 44;
        }
        int textWeight = getTextWeight(mainActivity, AppStyle.weightFor(0, fontFamily));
        FadeEdgeLayout fadeEdgeLayout = new FadeEdgeLayout(82.0f, mainActivity, false);
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(2);
        scrollView.setFocusable(false);
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);
        scrollView.setPadding(AppStyle.dpToPx(mainActivity, 56.0f), AppStyle.dpToPx(mainActivity, 74.0f), AppStyle.dpToPx(mainActivity, 24.0f), AppStyle.dpToPx(mainActivity, 74.0f));
        LinearLayout linearLayout2 = new LinearLayout(mainActivity);
        linearLayout2.setOrientation(1);
        linearLayout2.setClipChildren(false);
        linearLayout2.setClipToPadding(false);
        ArrayList arrayList = new ArrayList();
        String material = Prefs.getString(mainActivity, "material");
        // The material factor passed to each focus listener is 0.16 by default, 0.3 for "tint" and
        // 0.24 for "frost".
        float f2 = 0.16f;
        if (StringUtils2.areEqual(material, "tint")) {
            f2 = 0.3f;
        } else if (StringUtils2.areEqual(material, "frost")) {
            f2 = 0.24f;
        }
        // Every setting except "original" makes bindIcon run with its flag set to true.
        boolean z = !StringUtils2.areEqual(Prefs.getString(mainActivity, "iconStyle"), "original");
        Rect rect = new Rect();
        // Caches the icon offset for each label text size. Only 36, 38, 44 or 50 can occur, so the
        // metrics are measured once per size, not once per row.
        HashMap<Float, Float> hashMap = new HashMap<>(2);
        for (KeyedLabel keyedLabel : list) {
            LinearLayout linearLayout3 = new LinearLayout(mainActivity);
            linearLayout3.setId(View.generateViewId());
            linearLayout3.setOrientation(0);
            linearLayout3.setGravity(16);
            linearLayout3.setFocusable(true);
            linearLayout3.setFocusableInTouchMode(true);
            linearLayout3.setClickable(true);
            linearLayout3.setLongClickable(true);
            linearLayout3.setMinimumHeight(AppStyle.dpToPx(mainActivity, 60.0f));
            linearLayout3.setPadding(AppStyle.dpToPx(mainActivity, 14.0f), AppStyle.dpToPx(mainActivity, 4.0f), AppStyle.dpToPx(mainActivity, 22.0f), AppStyle.dpToPx(mainActivity, 4.0f));
            linearLayout3.setContentDescription(keyedLabel.getLabel());
            linearLayout3.setTag(keyedLabel);
            // The resting row alpha is 0.84 with glass focus and 0.62 otherwise. The focus
            // listener gets the same glassFocus flag.
            float f3 = 0.84f;
            if (!glassFocus) {
                f3 = 0.62f;
            }
            linearLayout3.setAlpha(f3);
            Holder holder = new Holder();
            ImageView imageView = null;
            // Every mode except "text" gets an icon. "icons" gives a 44x44dp icon; any other mode
            // gives a box 42dp wide and 32dp tall. Each icon has a 16dp end margin.
            if (!StringUtils2.areEqual(appsDisplay, "text")) {
                int dpToPx = AppStyle.dpToPx(mainActivity, StringUtils2.areEqual(appsDisplay, "icons") ? 44.0f : 32.0f);
                int dpToPx2 = AppStyle.dpToPx(mainActivity, StringUtils2.areEqual(appsDisplay, "icons") ? 44.0f : 42.0f);
                ImageView imageView2 = new ImageView(mainActivity);
                imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                IconHelper.bindIcon(mainActivity, keyedLabel, imageView2, themeColors.textColor, appIconLoader, z, null, null, null, 448);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx2, dpToPx);
                layoutParams.setMarginEnd(AppStyle.dpToPx(mainActivity, 16.0f));
                linearLayout3.addView(imageView2, layoutParams);
                imageView = imageView2;
            }
            TextView createTextView = null;
            // In "icons" mode the 24sp label is made INVISIBLE (visibility 4), so it keeps its
            // space but is not drawn. It is passed to the focus listener, which is its only other
            // use here; in other modes that argument is null.
            if (StringUtils2.areEqual(appsDisplay, "icons")) {
                createTextView = AppStyle.createTextView(mainActivity, keyedLabel.getLabel(), 24.0f, themeColors.textColor, textWeight, true, fontFamily);
                createTextView.setEllipsize(TextUtils.TruncateAt.END);
                createTextView.setVisibility(4);
                if (shadows) {
                    createTextView.setShadowLayer(AppStyle.dpToPx(mainActivity, 3.0f), 0.0f, AppStyle.dpToPx(mainActivity, 1.0f), 1711276032);
                }
                linearLayout3.addView(createTextView, new LinearLayout.LayoutParams(-2, -2));
            }
            if (!StringUtils2.areEqual(appsDisplay, "icons")) {
                float f4;
                // At the default size 44, a label longer than 18 characters drops to 38. For
                // example, a 19-character name uses 38 and an 18-character name stays at 44. The
                // small and large sizes never shrink.
                if (i3 == 44 && keyedLabel.getLabel().length() > 18) {
                    f4 = 38.0f;
                } else {
                    f4 = i3;
                }
                TextView createTextView2 = AppStyle.createTextView(mainActivity, keyedLabel.getLabel(), f4, themeColors.textColor, textWeight, true, fontFamily);
                createTextView2.setIncludeFontPadding(true);
                createTextView2.setEllipsize(TextUtils.TruncateAt.END);
                if (shadows) {
                    createTextView2.setShadowLayer(AppStyle.dpToPx(mainActivity, 3.0f), 0.0f, AppStyle.dpToPx(mainActivity, 1.0f), 1711276032);
                }
                linearLayout3.addView(createTextView2, new LinearLayout.LayoutParams(-2, -2));
                if (imageView != null) {
                    // Vertical offset that centers the icon on the capital-letter height, cached per text size
                    Float valueOf = Float.valueOf(f4);
                    Float f5 = hashMap.get(valueOf);
                    if (f5 == null) {
                        Paint.FontMetricsInt fontMetricsInt = createTextView2.getPaint().getFontMetricsInt();
                        createTextView2.getPaint().getTextBounds("H", 0, 1, rect);
                        // Example: with top = -40, bottom = 10 and an "H" height of 28, the offset
                        // is 40 - 14 - 25 = 1px down.
                        f5 = Float.valueOf((-fontMetricsInt.top) - (rect.height() / 2.0f) - ((fontMetricsInt.bottom - fontMetricsInt.top) / 2.0f));
                        hashMap.put(valueOf, f5);
                    }
                    imageView.setTranslationY(f5.floatValue());
                }
            }
            linearLayout3.setOnFocusChangeListener(new FocusHighlightListener4(glassFocus, material, holder, shadows, glassManager, f2, mainActivity, themeColors, createTextView, launcherActions, keyedLabel));
            // Only AppEntry and ActionItem rows get listeners, built with selector 2 or 5. Any
            // other KeyedLabel throws AppRuntimeException and the whole list build fails.
            if (keyedLabel instanceof AppEntry) {
                linearLayout3.setOnClickListener(new ActionClickListener4(launcherActions, keyedLabel, (byte) 2));
                linearLayout3.setOnLongClickListener(new LongClickHandler2(launcherActions, keyedLabel, (byte) 2));
            } else if (keyedLabel instanceof ActionItem) {
                linearLayout3.setOnClickListener(new ActionClickListener4(launcherActions, keyedLabel, (byte) 5));
                linearLayout3.setOnLongClickListener(new LongClickHandler2(launcherActions, keyedLabel, (byte) 5));
            } else {
                throw new AppRuntimeException();
            }
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams2.bottomMargin = AppStyle.dpToPx(mainActivity, 2.0f);
            linearLayout2.addView(linearLayout3, layoutParams2);
            arrayList.add(linearLayout3);
        }
        scrollView.addView(linearLayout2);
        fadeEdgeLayout.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        // The fade layout is attached to the scroll view only after the scroll view has been added
        // as its child.
        fadeEdgeLayout.attachTo(scrollView);
        // The list panel is 620dp wide, fills the height, and sits 36dp from the top and 24dp from
        // the bottom of frameLayout.
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(AppStyle.dpToPx(mainActivity, 620.0f), -1, 8388611);
        layoutParams3.topMargin = AppStyle.dpToPx(mainActivity, 36.0f);
        layoutParams3.bottomMargin = AppStyle.dpToPx(mainActivity, 24.0f);
        frameLayout.addView(fadeEdgeLayout, layoutParams3);
        int i5 = 0;
        // Up focus goes to the previous row and down focus to the next. The first row's up and the
        // last row's down point back to the row itself, so focus stops at the ends instead of
        // leaving the list. Left stays on the row and right always goes to view id i2. For rows A,
        // B, C: A goes up to A and down to B, and C goes up to B and down to C.
        for (Object obj : arrayList) {
            int i6 = i5 + 1;
            if (i5 >= 0) {
                View view = (View) obj;
                int i7 = i5 - 1;
                View view2 = (View) ListUtils.getOrNull(i7, arrayList);
                view.setNextFocusUpId(view2 != null ? view2.getId() : view.getId());
                View view3 = (View) ListUtils.getOrNull(i5 + 1, arrayList);
                view.setNextFocusDownId(view3 != null ? view3.getId() : view.getId());
                view.setNextFocusLeftId(view.getId());
                view.setNextFocusRightId(i2);
                i5 = i6;
            } else {
                CollectionUtils2.throwIndexOverflow();
                throw null;
            }
        }
        // Only the row list and a PageSwipeListener over the same rows are filled in; the other
        // arguments are left as zero or null.
        return new BuiltHome(arrayList, 0, 0, null, null, new PageSwipeListener(arrayList, (byte) 2), null, null, null, null, null, null, null, null, null, null, 65502);
    }


    public static final void loadCachedIcon(Holder holder, HashMap<String, Drawable> hashMap, ImageView imageView, MainActivity mainActivity, AppIconLoader appIconLoader, KeyedLabel keyedLabel) {
        // holder.value stores the key last requested for this view. Calling again with the same
        // key returns at once, which avoids reloading or flicker on repeated binds.
        if (StringUtils2.areEqual(keyedLabel.getKey(), holder.value)) {
            return;
        }
        // The key is recorded before the load starts, so a repeat call made while an asynchronous
        // load is still running will not issue a second request.
        holder.value = keyedLabel.getKey();
        Drawable drawable = hashMap.get(keyedLabel.getKey());
        // On a cache hit, any tint and rounded outline left over from earlier binds are cleared
        // before the cached drawable is shown, fitted to the centre.
        if (drawable != null) {
            imageView.setColorFilter(null);
            IconHelper.setRoundedOutline(imageView, false);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(drawable);
            return;
        }
        // On a cache miss, bindIcon is called with an ActionLambda that captures the view, the
        // cache map and the entry.
        IconHelper.bindIcon(mainActivity, keyedLabel, imageView, -1, appIconLoader, true, null, null, new ActionLambda(imageView, hashMap, keyedLabel, (byte) 12), 192);
    }


    /**
     * Finds frameLayout's index in linearLayout. A null frame, or one that is not a child, gives
     * -1, which puts every child back to a translation of 0.
     */
    public static final void shiftChildrenAfter(LinearLayout linearLayout, boolean z, float f2, FrameLayout frameLayout) {
        int indexOfChild;
        if (frameLayout != null) {
            indexOfChild = linearLayout.indexOfChild(frameLayout);
        } else {
            indexOfChild = -1;
        }
        long j2 = 0;
        // When z is true the move animates over 160ms. When it is false the translation is set at
        // once.
        if (z) {
            j2 = 160;
        }
        int childCount = linearLayout.getChildCount();
        for (int i2 = 0; i2 < childCount; i2++) {
            View childAt = linearLayout.getChildAt(i2);
            float f3 = 0.0f;
            // Only children strictly after the frame move by f2. The frame itself and the children
            // before it go to 0, so a second call with a different frame undoes the shift left by
            // the first.
            if (indexOfChild >= 0 && i2 > indexOfChild) {
                f3 = f2;
            }
            // Cancelling a running animation first keeps it from finishing later and overwriting
            // the new translation.
            childAt.animate().cancel();
            if (j2 > 0) {
                childAt.animate().translationX(f3).setDuration(j2).setInterpolator(Prefs.interpolator).start();
            } else {
                childAt.setTranslationX(f3);
            }
        }
    }
}
