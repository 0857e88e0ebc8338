/*
 * Builds the launcher's home dock and hands its pieces back to the caller. Theme, glass, display
 * mode and text and icon scale are read from Prefs once, and then the method builds an optional
 * row of pinned chips, a horizontally scrolling row of app cards inside a rounded shell, and an
 * optional hover label, all stacked in one column. It also adds a hidden gradient overlay and a
 * hidden bottom sheet to the root. A second pass over the finished views sets D-pad focus links
 * and wraps each card's focus listener. It also installs key listeners that share mutable holders
 * with the sheet-hide action and hover listener returned in BuiltHome.
 */
package app.core;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

/**
 * Holds only the static dock builder; the class is abstract and never instantiated here.
 */
public abstract class ActivationManager {
    public static long offlineAccumMs;

    /**
     * Adds the overlay, then the sheet, then the column to root, so the column is drawn above
     * both. The returned BuiltHome carries the card list, the first pin's id or -1 when nothing is
     * pinned, the column, the shell and callbacks that share state with the card listeners.
     */
    public static BuiltHome build(MainActivity activity, FrameLayout root, List<? extends LaunchItem> apps, List<ActionItem> pinned, AppIconLoader iconLoader, GlassManager glass, int notYetId, boolean compact, LauncherActions actions) {
        ThemeColors themeColors = Prefs.loadTheme(activity);
        boolean isDark = themeColors.dark;
        int outlineColor = themeColors.surfaceColor;
        int accent = themeColors.accent;
        boolean glassMode = Prefs.isGlassEnabled(activity);
        String appsMode = Prefs.getString(activity, "appsDisplay");
        String font = getFontFamily(activity);
        String textSize = Prefs.getString(activity, "textSize");
        // Maps the stored size name to a multiplier: "small" gives 0.86, "large" gives 1.14, and
        // any other value, including missing, gives 1.0.
        float textScale = StringUtils2.areEqual(textSize, "small") ? 0.86f : StringUtils2.areEqual(textSize, "large") ? 1.14f : 1.0f;
        String iconSize = Prefs.getString(activity, "iconSize");
        // Same mapping for icons: "small" gives 0.82 and "large" gives 1.22, otherwise 1.0;
        // compact cards ignore this scale.
        float iconScale = StringUtils2.areEqual(iconSize, "small") ? 0.82f : StringUtils2.areEqual(iconSize, "large") ? 1.22f : 1.0f;
        boolean glassFocus = StringUtils2.areEqual(Prefs.getString(activity, "focusStyle"), "glass");
        LinearLayout column = new LinearLayout(activity);
        LinearLayout linearLayout = column;
        linearLayout.setOrientation(1);
        linearLayout.setGravity(1);
        linearLayout.setClipChildren(false);
        linearLayout.setClipToPadding(false);
        // Collects the chip views so the focus pass after the card loop can link them to each
        // other and to the first card.
        List pinCards = new ArrayList();
        if (!pinned.isEmpty()) {
            LinearLayout pinRow = new LinearLayout(activity);
            LinearLayout pinRowLayout = pinRow;
            pinRowLayout.setOrientation(0);
            pinRowLayout.setClipChildren(false);
            pinRowLayout.setClipToPadding(false);
            int iPinIndex = 0;
            for (Object item : pinned) {
                int iPinIndex1 = iPinIndex + 1;
                // The counter only goes negative after int overflow; the throw null ends the
                // branch even if the helper returns.
                if (iPinIndex < 0) {
                    CollectionUtils2.throwIndexOverflow();
                    throw null;
                }
                ActionItem pinItem = (ActionItem) item;
                RoundRectBorderDrawable pinFocus = Prefs.focusBorder(activity, themeColors, glassMode, 15.0f, true);
                GradientDrawable pinChip = Prefs.roundRect(activity, glassMode ? 604507666 : outlineColor, 15.0f, 0, 0.0f);
                LinearLayout chip = new LinearLayout(activity);
                LinearLayout item2 = chip;
                item2.setId(View.generateViewId());
                item2.setOrientation(0);
                item2.setGravity(16);
                item2.setFocusable(true);
                item2.setClickable(true);
                item2.setLongClickable(true);
                item2.setPadding(AppStyle.dp(activity, 12.0f), AppStyle.dp(activity, 6.0f), AppStyle.dp(activity, 14.0f), AppStyle.dp(activity, 6.0f));
                item2.setBackground(pinChip);
                // The tag carries the ActionItem so code that only sees the view can recover which
                // pinned action it stands for.
                item2.setTag(pinItem);
                item2.setContentDescription(pinItem.getTitle());
                item2.setAlpha(0.72f);
                ImageView icon = new ImageView(activity);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Looks up an icon by a key derived from the title and falls back to the "input"
                // icon when none matches, so every chip has an image.
                Drawable drawable = IconHelper.findUiIcon(accent, activity, IconHelper.iconKeyFor(pinItem.getTitle()));
                if (drawable == null) {
                    drawable = IconHelper.loadUiIcon(accent, activity, "input");
                }
                icon.setImageDrawable(drawable);
                TextView pinText = AppStyle.makeText(activity, pinItem.getTitle(), 14.0f, themeColors.accent, getTextWeight(activity, 500), true, font);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AppStyle.dp(activity, 16.0f), AppStyle.dp(activity, 16.0f));
                LinearLayout.LayoutParams iconLayoutParams = iconParams;
                iconLayoutParams.setMarginEnd(AppStyle.dp(activity, 6.0f));
                item2.addView(icon, iconLayoutParams);
                item2.addView(pinText);
                // The focus styler receives both the border and the chip background so it can
                // restyle the chip as focus enters and leaves.
                item2.setOnFocusChangeListener(new FocusStyler2(pinFocus, pinChip, (byte) 5));
                item2.setOnClickListener(new ClickHandler(actions, pinItem, (byte) 14));
                item2.setOnLongClickListener(new LongClickAction(actions, pinItem, (byte) 5));
                LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(-2, AppStyle.dp(activity, 32.0f));
                LinearLayout.LayoutParams chipLayoutParams = chipParams;
                // Only chips before the last get an 8dp gap; with three pins, lastIndex is 2, so
                // chips 0 and 1 get the margin and chip 2 gets none.
                chipLayoutParams.setMarginEnd(iPinIndex < CollectionUtils2.lastIndex(pinned) ? AppStyle.dp(activity, 8.0f) : 0);
                pinRowLayout.addView(item2, chipLayoutParams);
                pinCards.add(item2);
                iPinIndex = iPinIndex1;
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2, -2);
            LinearLayout.LayoutParams rowLayoutParams = rowParams;
            rowLayoutParams.bottomMargin = AppStyle.dp(activity, 10.0f);
            column.addView(pinRowLayout, rowLayoutParams);
        }
        TextView dockHint = null;
        // The hover label exists only in "icons" mode, outside compact, with showDockHoverLabel on
        // (on by default); otherwise dockHint stays null and later code skips it.
        if (!StringUtils2.areEqual(appsMode, "icons") || compact || !Prefs.getBoolean(activity, "showDockHoverLabel", true)) {
        } else {
            dockHint = AppStyle.makeText(activity, "", 18.0f * textScale, themeColors.accent, getTextWeight(activity, AppStyle.defaultWeight(1, font)), true, font);
            TextView textView = dockHint;
            textView.setGravity(17);
            if (glassMode) {
                textView.setShadowLayer(AppStyle.dp(activity, 4.0f), 0.0f, (float) AppStyle.dp(activity, 1.0f), 1711276032);
            }
        }
        // Cards are 88dp wide only in non-compact "icons" mode and 144dp wide in every other case.
        int cardW = AppStyle.dp(activity, (!compact && StringUtils2.areEqual(appsMode, "icons")) ? 88.0f : 144.0f);
        // Height is chosen by mode: compact "icons" gives 88dp, any "text" mode gives 52dp, other
        // compact modes give 125dp, non-compact "icons" gives 72dp and the remaining default gives
        // 100dp.
        int cardH = AppStyle.dp(activity, (compact && StringUtils2.areEqual(appsMode, "icons")) ? 88.0f
                : (compact && StringUtils2.areEqual(appsMode, "text")) ? 52.0f
                : compact ? 125.0f
                : StringUtils2.areEqual(appsMode, "text") ? 52.0f
                : StringUtils2.areEqual(appsMode, "icons") ? 72.0f : 100.0f);
        String dockGlass = Prefs.getString(activity, "dockGlass");
        String material = Prefs.getString(activity, "material");
        // the dock has no background when its glass is off, or left at default with no material
        boolean dockHidden = StringUtils2.areEqual(dockGlass, "none") || (StringUtils2.areEqual(dockGlass, "default") && StringUtils2.areEqual(material, "none"));
        // dockGlass takes precedence over material: "clear" gives 0.04 and "solid" gives 0.42,
        // then material "tint" gives 0.34 and "frost" gives 0.28, else 0.22. The value is only
        // used by the glass background.
        float tintAlpha = StringUtils2.areEqual(dockGlass, "clear") ? 0.04f : StringUtils2.areEqual(dockGlass, "solid") ? 0.42f : StringUtils2.areEqual(material, "tint") ? 0.34f : StringUtils2.areEqual(material, "frost") ?  0.28f : 0.22f;
        int listW = AppStyle.dp(activity, 864.0f);
        RoundedContainer stageView = new RoundedContainer(activity, listW);
        RoundedContainer shell = stageView;
        shell.setClipChildren(true);
        shell.setClipToPadding(true);
        // Clips to the outline only when a background is drawn, so a hidden dock does not clip its
        // cards to an invisible shape.
        shell.setClipToOutline(!dockHidden);
        shell.setPadding(AppStyle.dp(activity, 8.0f), AppStyle.dp(activity, 8.0f), AppStyle.dp(activity, 8.0f), AppStyle.dp(activity, 8.0f));
        // A hidden dock gets no background, glass mode asks the GlassManager for a tinted 24dp
        // background, and otherwise a surface-colored rounded rect with a 1dp border is used.
        shell.setBackground(dockHidden ? null : glassMode ? glass.createBackground(shell, 24.0f, tintAlpha, true) : Prefs.roundRect(activity, outlineColor, 24.0f, themeColors.borderColor, 1.0f));
        // Wraps the scroll view so its edges fade; attachScrollView below links the two after the
        // scroller has been added.
        FadeEdgeLayout clipRow = new FadeEdgeLayout(52.0f, activity, true);
        FadeEdgeLayout clip = clipRow;
        HorizontalScrollView scrollHost = new HorizontalScrollView(activity);
        scrollHost.setHorizontalScrollBarEnabled(false);
        // Overscroll mode 2 turns off the overscroll glow, and the scroller itself is not
        // focusable so D-pad focus lands on the cards inside it.
        scrollHost.setOverScrollMode(2);
        scrollHost.setFocusable(false);
        scrollHost.setClipChildren(true);
        scrollHost.setClipToPadding(true);
        LinearLayout linearLayout2 = new LinearLayout(activity);
        LinearLayout row = linearLayout2;
        row.setOrientation(0);
        row.setGravity(16);
        row.setClipChildren(true);
        row.setClipToPadding(true);
        List cards = new ArrayList();
        // Shared by every card's focus listener, so all cards see the same selected-card state.
        Holder selectedBox = new Holder();
        String iconStyle = Prefs.getString(activity, "iconStyle");
        String packName = Prefs.getString(activity, "iconPack");
        // In dark non-glass mode the compact backgrounds are accent tints at 8% and 14% alpha; in
        // other modes fixed colors are used. Both apply only to compact cards.
        int activeBg = isDark && !glassMode ? Prefs.withAlpha(0.08000000000000000166533453693773481f, accent) : 587202559;
        int focusBg = isDark && !glassMode ? Prefs.withAlpha(0.14000000000000001f, accent) : 872415231;
        Iterator it = apps.iterator();
        int appIndex = 0;
        while (it.hasNext()) {
            Object app = it.next();
            int nextAppIndex = appIndex + 1;
            if (appIndex < 0) {
                CollectionUtils2.throwIndexOverflow();
                throw null;
            }
            LaunchItem launchItem = (LaunchItem) app;
            RoundRectBorderDrawable stroke = Prefs.focusBorder(activity, themeColors, glassMode, 16.0f, false);
            int paint = Prefs.withAlpha(0.1f, glassMode ? -1 : accent);
            GradientDrawable drawable2 = Prefs.roundRect(activity, paint, 16.0f, 0, 0.0f);
            // Despite their names, title and icon2 are drawables. title becomes the icon stage
            // background, and icon2 goes to the focus listener, both only in compact mode.
            GradientDrawable title = compact ? Prefs.roundRect(activity, activeBg, 10.0f, 0, 0.0f) : null;
            GradientDrawable icon2 = compact ? Prefs.roundRect(activity, focusBg, 10.0f, 0, 0.0f) : null;
            LinearLayout cardRow = new LinearLayout(activity);
            LinearLayout card = cardRow;
            card.setId(View.generateViewId());
            card.setOrientation(1);
            card.setGravity(17);
            card.setFocusable(true);
            card.setFocusableInTouchMode(true);
            card.setClickable(true);
            card.setLongClickable(true);
            card.setClipChildren(true);
            card.setClipToPadding(true);
            card.setPadding(AppStyle.dp(activity, 10.0f), AppStyle.dp(activity, 6.0f), AppStyle.dp(activity, 10.0f), AppStyle.dp(activity, 6.0f));
            card.setContentDescription(launchItem.getTitle());
            card.setTag(launchItem);
            card.setAlpha(0.84f);
            // Filled with the icon stage when one is built and left empty in "text" mode; the
            // focus listener reads it.
            Holder cardIcon = new Holder();
            if (!StringUtils2.areEqual(appsMode, "text")) {
                // Non-compact icon size is base times iconScale. For example, "icons" mode at
                // "large" gives 64*1.22 = 78.08dp by 44*1.22 = 53.68dp, while compact always gives
                // 124dp by 70dp.
                float size = StringUtils2.areEqual(appsMode, "icons") ? 64.0f : 56.0f;
                int iW = AppStyle.dp(activity, compact ? 124.0f : size * iconScale);
                float f = 70.0f;
                if (!compact) {
                    f = StringUtils2.areEqual(appsMode, "icons") ? 44.0f : 36.0f;
                }
                int iH = AppStyle.dp(activity, compact ? f : f * iconScale);
                FrameLayout stage = new FrameLayout(activity);

                FrameLayout frameLayout = stage;
                frameLayout.setClipToOutline(compact);
                if (!compact) {
                    frameLayout.setPadding(AppStyle.dp(activity, 2.0f), AppStyle.dp(activity, 2.0f), AppStyle.dp(activity, 2.0f), AppStyle.dp(activity, 2.0f));
                }
                frameLayout.setBackground(title);
                ImageView imageView = new ImageView(activity);
                ImageView imageView2 = imageView;
                imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (compact) {
                    frameLayout.addView(imageView2, new FrameLayout.LayoutParams(AppStyle.dp(activity, 58.0f), AppStyle.dp(activity, 36.0f), 17));
                    String override = Prefs.getIconOverride(activity, launchItem.getKey());
                    boolean isIdle;
                    // Because && binds tighter than ||, a built-in override alone makes the icon
                    // idle. Otherwise the override and the pack name must both be empty and the
                    // style must be "original". Items other than AppEntry are never idle.
                    if (launchItem instanceof AppEntry) {
                        isIdle = IconHelper.isBuiltinIcon(override) || (override.length() == 0 && packName.length() == 0) && StringUtils2.areEqual(iconStyle, "original");
                    } else {
                        isIdle = false;
                    }
                    IconBinder binder = new IconBinder(activity, launchItem, imageView2, themeColors, iconLoader, isIdle, frameLayout);
                    // Idle icons wait for the loader's callback; any other icon is bound right
                    // away by the binder.
                    if (isIdle) {
                        // the binder runs once the loader has the app's icon
                        iconLoader.load((AppEntry) launchItem, null, new CallbackDispatcher(imageView2, binder, (byte) 14));
                    } else {
                        binder.bind();
                    }
                    stage = frameLayout;
                } else {
                    // Non-compact icons fill the padded stage and are bound directly through
                    // IconHelper, with no binder.
                    stage.addView(imageView2, new FrameLayout.LayoutParams(-1, -1));
                    IconHelper.bindIcon(activity, launchItem, imageView2, themeColors.accent, iconLoader, false, null, null, null, 480);
                }
                card.addView(stage, new LinearLayout.LayoutParams(iW, iH));
                cardIcon.value = stage;
            }
            boolean glassMode2 = glassMode;
            boolean glassFocus2 = glassFocus;
            // Label opacity follows the label color's alpha, clamped: alpha 255 gives 1.0, which
            // clamps to 0.95, and alpha 64 gives 0.25, which rises to 0.45.
            float opacity = MathUtils2.clamp(Color.alpha(themeColors.labelColor) / 255.0f, 0.45f, 0.95f);
            TextView textView2 = null;
            if (!StringUtils2.areEqual(appsMode, "icons")) {
                boolean text = StringUtils2.areEqual(appsMode, "text");
                float size2;
                if (text) {
                    // Longer titles get smaller type. In "text" mode, "Settings" (8 chars) gets
                    // 20, an 11 to 13 char title gets 18 and a longer one gets 16, before
                    // textScale is applied.
                    if (launchItem.getTitle().length() > 13) {
                        size2 = 16.0f;
                    } else if (launchItem.getTitle().length() <= 10) {
                        size2 = 20.0f;
                    } else {
                        size2 = 18.0f;
                    }
                } else if (compact) {
                    if (launchItem.getTitle().length() > 12) {
                        size2 = 13.5f;
                    } else {
                        size2 = 15.0f;
                    }
                } else if (launchItem.getTitle().length() > 13) {
                    size2 = 14.5f;
                } else if (launchItem.getTitle().length() > 10) {
                    size2 = 16.0f;
                } else {
                    size2 = 17.5f;
                }
                int weight = text ? 600 : AppStyle.defaultWeight(1, font);
                TextView textView3 = AppStyle.makeText(activity, launchItem.getTitle(), size2 * textScale, themeColors.accent, getTextWeight(activity, weight), true, font);
                TextView text2 = textView3;
                textView2 = textView3;
                text2.setGravity(17);
                text2.setEllipsize(TextUtils.TruncateAt.END);
                text2.setMaxLines(1);
                // Caps the label at the card's inner width, that is the card width minus the 10dp
                // side padding.
                text2.setMaxWidth((cardW - card.getPaddingLeft()) - card.getPaddingRight());
                float tw = text2.getPaint().measureText(launchItem.getTitle());
                // Example at density 1: cardW 144 and pad 5 give a max width of 134. A 140px title
                // gives a ratio of 133/140 = 0.95, so the text shrinks 5%. A 160px title gives
                // 0.83, below 0.88, so the size stays and the text ellipsizes.
                if (tw > text2.getMaxWidth()) {
                    // narrow the side padding and shrink the text slightly when the label barely overflows
                    int compactPad = AppStyle.dp(activity, 5.0f);
                    card.setPadding(compactPad, card.getPaddingTop(), compactPad, card.getPaddingBottom());
                    text2.setMaxWidth(cardW - (compactPad *2));
                    float ratio = (text2.getMaxWidth() - 1) / tw;
                    if (0.88f <= ratio && ratio <= 1.0f) {
                        text2.setTextSize(0, text2.getTextSize() * ratio);
                    }
                }
                text2.setAlpha(opacity);
                if (glassMode2) {
                    text2.setShadowLayer(AppStyle.dp(activity, 2.0f), 0.0f, (float) AppStyle.dp(activity, 1.0f), 1711276032);
                }
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-1, -2);
                LinearLayout.LayoutParams labelLayoutParams = labelParams;
                // Text-only cards put no gap above the label; cards with icons use 7dp when
                // compact and 9dp otherwise.
                labelLayoutParams.topMargin = text ? 0 : AppStyle.dp(activity, compact ? 7.0f : 9.0f);
                card.addView(textView2, labelLayoutParams);
            }
            // Sets this listener before the focus pass below, which wraps whatever listener the
            // card already has.
            FocusEffectListener aIu = new FocusEffectListener(selectedBox, glassFocus2, stroke, textView2, opacity, cardIcon, actions, launchItem, dockHint, row, drawable2, compact, icon2, title, activity);
            View.OnFocusChangeListener binding = aIu;
            card.setOnFocusChangeListener(binding);
            LaunchItem click = launchItem;
            // Only AppEntry and ActionItem are accepted, and each gets its own listener variant;
            // any other LaunchItem aborts the whole build with an exception.
            if (click instanceof AppEntry) {
                card.setOnClickListener(new ActionClickListener4(actions, click, (byte) 0));
                card.setOnLongClickListener(new LongClickHandler2(actions, click, (byte) 0));
            } else if (click instanceof ActionItem) {
                card.setOnClickListener(new ActionClickListener4(actions, click, (byte) 1));
                card.setOnLongClickListener(new LongClickHandler2(actions, click, (byte) 1));
            } else {
                throw new AppRuntimeException();
            }
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(cardW, cardH);
            LinearLayout.LayoutParams cardLayoutParams = cardParams;
            // Adds a 4dp gap after every card except the last, following the same rule as the pin
            // chips.
            cardLayoutParams.setMarginEnd(appIndex < CollectionUtils2.lastIndex(apps) ? AppStyle.dp(activity, 4.0f) : 0);
            row.addView(card, cardLayoutParams);
            cards.add(card);
            appIndex = nextAppIndex;
        }
        scrollHost.addView(row);
        clip.addView(scrollHost, new FrameLayout.LayoutParams(-2, -2));
        // Called after the scroller has been added to the fade layout, so the link refers to a
        // view that is already its child.
        clip.attachScrollView(scrollHost);
        shell.addView(clip, new FrameLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams shellParams = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout.LayoutParams shellLayoutParams = shellParams;
        shellLayoutParams.leftMargin = AppStyle.dp(activity, 48.0f);
        shellLayoutParams.rightMargin = AppStyle.dp(activity, 48.0f);
        column.addView(shell, shellLayoutParams);
        if (dockHint != null) {
            LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-2, AppStyle.dp(activity, 24.0f));
            LinearLayout.LayoutParams hintLayoutParams = hintParams;
            hintLayoutParams.topMargin = AppStyle.dp(activity, 10.0f);
            column.addView(dockHint, hintLayoutParams);
        }
        // A full-screen gradient added first, so it sits beneath the sheet and the dock. It starts
        // gone (8), transparent and hidden from accessibility (2), and the key listener and
        // sheet-hide action receive it.
        View overlay = new View(activity);
        int[] colors = new int[3];
        colors[0] = 503712270;
        colors[1] = -1727657458;
        colors[2] = -435811826;
        overlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
        overlay.setVisibility(8);
        overlay.setAlpha(0.0f);
        overlay.setImportantForAccessibility(2);
        root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout3 = new LinearLayout(activity);
        LinearLayout sheet = linearLayout3;
        sheet.setOrientation(1);
        sheet.setClipChildren(false);
        sheet.setClipToPadding(false);
        // The sheet starts gone, transparent and pushed 32dp down; the listeners that receive it
        // control when it becomes visible.
        sheet.setVisibility(8);
        sheet.setAlpha(0.0f);
        sheet.setTranslationY(AppStyle.dp(activity, 32.0f));
        LinearLayout linearLayout4 = new LinearLayout(activity);
        LinearLayout sheetStack = linearLayout4;
        sheetStack.setOrientation(1);
        sheetStack.setClipChildren(false);
        sheetStack.setClipToPadding(false);
        sheet.addView(sheetStack, new LinearLayout.LayoutParams(-1, -2));
        FrameLayout.LayoutParams sheetParams = new FrameLayout.LayoutParams(-1, -2, 80);
        FrameLayout.LayoutParams sheetLayoutParams = sheetParams;
        sheetLayoutParams.bottomMargin = AppStyle.dp(activity, 42.0f);
        root.addView(sheet, sheetLayoutParams);
        // The dock sits 20dp above the bottom when the hover label is shown under it and 36dp
        // otherwise; the same offset goes to the key listeners.
        int dockOffset = AppStyle.dp(activity, dockHint != null ? 20.0f : 36.0f);
        FrameLayout.LayoutParams dockParams = new FrameLayout.LayoutParams(-1, -2, 80);
        FrameLayout.LayoutParams dockLayoutParams = dockParams;
        dockLayoutParams.bottomMargin = dockOffset;
        root.addView(column, dockLayoutParams);
        // These holders are the mutable state shared between the focus wrappers, the key
        // listeners, the sheet-hide action and the hover listener returned below.
        BooleanHolder holdingCard = new BooleanHolder();
        Holder pinRowRef = new Holder();
        // Starts out holding the first card, or null when apps is empty.
        pinRowRef.value = ListUtils.firstOrNull(cards);
        Holder lastFocusRef = new Holder();
        lastFocusRef.value = EmptyCollection.instance;
        MutableInt clockTick = new MutableInt();
        Holder nextSubRef = new Holder();
        nextSubRef.value = "";
        Holder appsModeRef = new Holder();
        appsModeRef.value = "";
        boolean watchNext = true;
        // Watch-next is off in restricted mode or when showWatchNext is false; it defaults to on.
        if (Prefs.isRestrictedMode(activity) || !Prefs.getBoolean(activity, "showWatchNext", true)) {
            watchNext = false;
        }
        DecelerateInterpolator decelerator = new DecelerateInterpolator(2.2f);
        View first = (View) ListUtils.firstOrNull(pinCards);
        // Focus moving up from a card goes to the first pin chip, or to notYetId when nothing is
        // pinned.
        int i = first != null ? first.getId() : notYetId;
        int cardCount = cards.size();
        int idx = 0;
        int pos = 0;
        while (pos < cardCount) {
            Object obj4 = cards.get(pos);
            pos++;
            int nextIdx = idx + 1;
            if (idx < 0) {
                CollectionUtils2.throwIndexOverflow();
                throw null;
            }
            View view = (View) obj4;
            // Reading apps by the same index is valid because exactly one card was added per app,
            // in order, and any unsupported item aborted the build.
            LaunchItem item3 = (LaunchItem) apps.get(idx);

            View left = (View) ListUtils.getOrNull(idx - 1, cards);
            // At either end of the row, left or right focus points back to the card itself, so the
            // D-pad cannot leave the row sideways. Down also points to the card itself, so focus
            // never moves down on its own and the key event reaches the listener set below.
            view.setNextFocusLeftId(left != null ? left.getId() : view.getId());
            View right =  (View) ListUtils.getOrNull(nextIdx, cards);
            view.setNextFocusRightId(right != null ? right.getId() : view.getId());
            view.setNextFocusUpId(i);
            view.setNextFocusDownId(view.getId());
            View.OnFocusChangeListener listener = view.getOnFocusChangeListener();
            // Wraps the FocusEffectListener set earlier, keeping its styling while adding the
            // pinRowRef update for this item.
            view.setOnFocusChangeListener(new FocusStyler2(listener, pinRowRef, item3));
            // Every card gets its own key listener, but all of them share the holders, sheet,
            // overlay and card list built above.
            view.setOnKeyListener(new DpadDownKeyListener(item3, watchNext, holdingCard, activity, actions, pinRowRef, appsModeRef, nextSubRef, lastFocusRef, clockTick, column, dockOffset, sheet, overlay, dockHint, sheetStack, font, decelerator, cards));
            idx = nextIdx;
        }
        LaunchItem firstApp = (LaunchItem) ListUtils.firstOrNull(apps);
        int pinCount = pinCards.size();
        int pinIdx = 0;
        int pinPos = 0;
        while (pinPos < pinCount) {
            Object pinObj = pinCards.get(pinPos);
            pinPos++;
            int nextPinIdx = pinIdx + 1;
            if (pinIdx < 0) {
                CollectionUtils2.throwIndexOverflow();
                throw null;
            }
            View pinView = (View) pinObj;
            View pinLeft = (View) ListUtils.getOrNull(pinIdx - 1, pinCards);
            pinView.setNextFocusLeftId(pinLeft != null ? pinLeft.getId() : pinView.getId());
            View pinRight = (View) ListUtils.getOrNull(nextPinIdx, pinCards);
            pinView.setNextFocusRightId(pinRight != null ? pinRight.getId() : pinView.getId());
            // Pin chips follow the same sideways rule as the cards: focus moving up goes to
            // notYetId, and moving down enters the first card, or stays on the chip when there are
            // no cards.
            pinView.setNextFocusUpId(notYetId);
            View firstCard = (View) ListUtils.firstOrNull(cards);
            pinView.setNextFocusDownId(firstCard != null ? firstCard.getId() : pinView.getId());
            pinIdx = nextPinIdx;
        }
        View firstPin;
        // The third argument is the first pin's id or -1. The callbacks handed back share the
        // holders with the key listeners, so the caller's use of them affects the same state.
        return new BuiltHome(cards, 0, (firstPin = (View) ListUtils.firstOrNull(pinCards)) != null ? firstPin.getId() : -1, column, shell,
                new CallbackDispatcher(pinCards, cards, (byte) 16),
                new SheetHideAction(holdingCard, actions, activity, column, sheet, overlay, dockHint, decelerator, pinRowRef, cards, sheetStack),
                new HoverListener(pinRowRef, (byte) 1), null, null, null, new ActionsCallback(actions, (byte) 9), null, null, null, null, 63234);
    }
}
