/*
 * Builds and refreshes a TV-style home screen: createCard assembles one focusable card with a
 * status dot, optional LIVE and number badges, an icon and a title, and attaches focus, click,
 * long-click and key listeners that share mutable holders with the rest of the screen. selectTab
 * switches between the card row and the app row, restores a clamped focus index, refreshes the
 * preview through updatePreview, scrolls to the remembered window and invalidates glass drawables.
 * updatePreview fills the preview texts and slides a five-item window so the selected item stays
 * visible, storing the window start per tab. updateClock is meant to be called repeatedly: it
 * redraws the time on every call but rebuilds the date line only when the minute changes.
 * updateFocusLinks rewires D-pad navigation between the row views and the screen title, reading
 * the same focus holders the other methods write.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.brivotra.launcher.MainActivity;

public abstract class ActivationManager {
    public static boolean enabled;
    public static long lastUpdateTime;
    /**
     * Both bounds start at -1L, which is their value until some other code assigns them.
     */
    public static long startTime = -1L;
    public static long endTime = -1L;
    /**
     * Being volatile, a new snapshot written by one thread is seen by reads on other threads
     * without taking the lock.
     */
    public static volatile StateSnapshot cachedState;
    public static final Object lock = new Object();

    public static final FocusBorderView createCard(
        MainActivity activity,
        ThemeColors colors,
        boolean active,
        boolean compact,
        String glassVariant,
        String glassStyle,
        int baseColor,
        boolean isDarkTheme,
        int liveColor,
        String fontFamily,
        float glassTintStrength,
        int cardTextColor,
        MutableInt focusTargetId,
        boolean pinned,
        GlassManager glassManager,
        float cardCornerRadius,
        ArrayList glassViews,
        int accentDot,
        int liveDot,
        AppIconLoader appIconLoader,
        int glassFocusedBorder,
        int glassIdleBorder,
        boolean performanceMode,
        LauncherActions launcherActions,
        MutableInt glassIdGroupA,
        MutableInt glassIdGroupB,
        AutoScrollGroup autoScrollGroup,
        MutableInt currentIndex,
        MutableInt itemCount,
        TextView statusText,
        Holder previousTitle,
        GradientDrawable accentDotDrawable,
        TextView previewTitle,
        TextView previewSubtitle,
        TextView previewStatusText,
        TextView previewDetailText,
        TextView previewPrevious,
        TextView previewNext,
        ArrayList itemViews,
        List items,
        CardItem item,
        int index,
        int totalCount,
        int accentFocused,
        ResultCallback2 dispatchKeyEvent
    ) {
        // Card size is fixed at 160 by 124 dp; selectTab scrolls by 172 dp per card, which is this
        // width plus the 12 dp end margin set near the end of this method.
        ColorScheme colorScheme = AppStyle.colorScheme;
        int cardWidth = AppStyle.dpToPx(activity, 160.0F);
        int cardHeight = AppStyle.dpToPx(activity, 124.0F);
        float cornerRadiusPx = AppStyle.dpToPx(activity, 14.0F);
        PathInterpolator animationCurve = Prefs.fastOutSlowIn;
        // The background drawable is created before the card because the FocusBorderView
        // constructor takes it and draws with it.
        RoundRectBorderDrawable backgroundDrawable =
                Prefs.createCardBackground(activity, colors, active, 14.0F, false);
        // Active cards get a partly see-through background (alpha 108 of 255) unless the user has
        // turned on the reduceTransparency preference.
        if (active && !Prefs.getBoolean(activity, "reduceTransparency", false)) {
            backgroundDrawable.setAlpha(108);
        }
        // The frost tint is drawn only on full-size active cards with the "frost" variant, and
        // never when the glass style is "clear" or "solid"; any one failing test turns it off.
        boolean showTint =
                active && !compact && StringUtils2.sameText(glassVariant, "frost")
                        && !StringUtils2.sameText(glassStyle, "clear")
                        && !StringUtils2.sameText(glassStyle, "solid");
        int baseTintColor;
        // A non-zero base color is mixed with white at 0.45 to make the tint; zero means no base
        // color was given, so a fixed dark or light value is picked by theme instead.
        if (baseColor != 0) {
            baseTintColor = ThemePalette.blendColors(0.45F, -1, baseColor);
        } else {
            if (isDarkTheme) {
                baseTintColor = -15395046;
            } else {
                baseTintColor = -1;
            }
        }
        // The four stroke, tint, border and shadow colors are the chosen colors with alpha scaled
        // down; dark themes use the lower factor for stroke and tint.
        int idleStrokeAlpha = Prefs.scaleAlpha(isDarkTheme ? 0.26f : 0.38f, baseTintColor);
        int tintAlpha = Prefs.scaleAlpha(isDarkTheme ? 0.08f : 0.11f, baseTintColor);
        int focusedBorderColor = Prefs.scaleAlpha(0.11f, isDarkTheme ? -15395046 : -1);
        int shadowColor = Prefs.scaleAlpha(0.04f, isDarkTheme ? -15395046 : -1);
        // Only cards with no remote icon URL but with an app entry count as app-icon cards, and
        // only those get a label width; all others pass 0.
        boolean hasAppIcon = item.iconUrl() == null && item.appEntry() != null;
        int labelWidth = hasAppIcon ? Prefs.computeLabelWidth(item.labelValue(), false) : 0;
        FocusBorderView cardView = new FocusBorderView(
                activity,
                idleStrokeAlpha,
                tintAlpha,
                focusedBorderColor,
                shadowColor,
                hasAppIcon,
                labelWidth,
                showTint,
                cornerRadiusPx,
                pinned,
                backgroundDrawable,
                compact
        );
        // A generated id is needed because other views, such as the screen title in
        // updateFocusLinks, point their next-focus ids at this card.
        cardView.setId(View.generateViewId());
        // setWillNotDraw(false) lets the card's own onDraw run even though it is a view group, so
        // its borders and tint are painted.
        cardView.setWillNotDraw(false);
        cardView.setFocusable(true);
        cardView.setClickable(true);
        // Long clicks are enabled only when the item has a long-click action, matching the
        // listener attached further down.
        if (item.longClickAction() != null) {
            cardView.setLongClickable(true);
        } else {
            cardView.setLongClickable(false);
        }
        // Children are not clipped so badges and the focus border can draw past the card's bounds.
        cardView.setClipChildren(false);
        cardView.setClipToPadding(false);
        cardView.setContentDescription(item.title());
        // The tag is the app entry when there is one, otherwise the item's fallback tag, so click
        // and lookup code can tell cards apart.
        Object tag = item.appEntry();
        if (tag == null) {
            tag = item.fallbackTag();
        }
        cardView.setTag(tag);
        cardView.setElevation(AppStyle.dpToPx(activity, 4.0F));
        TextView indexBadge = null;
        Drawable cardBackground;
        // Compact cards have no background at all, active cards get a glass surface, and inactive
        // cards get a plain stroked outline in the theme's border and accent colors.
        if (compact) {
            cardBackground = null;
        } else if (active) {
            cardBackground = glassManager.glassSurfaceFor(cardView, 14.0F, cardCornerRadius, true);
            // Each glass surface is registered with its card in glassViews so selectTab can later
            // mark it for a location update and redraw it.
            glassViews.add(BrightnessPairFactory.wrap(cardView, cardBackground));
        } else {
            cardBackground = Prefs.createStrokeDrawable(activity, colors.border, 14.0F, colors.accent, 1.0f);
        }
        cardView.setBackground(cardBackground);
        LinearLayout topBar = new LinearLayout(activity);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        View dotView = new View(activity);
        GradientDrawable dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.OVAL);
        // Live items use the accent dot color and a 4.2 dp dot; other items use a fixed color and
        // a 3.2 dp dot.
        dotDrawable.setColor(item.isLive() ? accentDot : 949265336);
        dotView.setBackground(dotDrawable);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
                AppStyle.dpToPx(activity, item.isLive() ? 4.2F : 3.2F),
                AppStyle.dpToPx(activity, item.isLive() ? 4.2F : 3.2F)
        );
        topBar.addView(dotView, dotParams);
        TextView liveBadge = null;
        // The LIVE badge is created only for live items; otherwise liveBadge stays null and the
        // focus handler receives null for it.
        if (item.isLive()) {
            liveBadge = AppStyle.createTextView(
                    activity,
                    "LIVE",
                    6.2F,
                    liveColor,
                    700,
                    true,
                    fontFamily
            );
            liveBadge.setLetterSpacing(0.14f);
            LinearLayout.LayoutParams liveBadgeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            liveBadgeParams.setMarginStart(AppStyle.dpToPx(activity, 4.0F));
            topBar.addView(liveBadge, liveBadgeParams);
        }
        FrameLayout.LayoutParams topBarParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START
        );
        topBarParams.setMarginStart(AppStyle.dpToPx(activity, 10.0F));
        topBarParams.topMargin = AppStyle.dpToPx(activity, 8.0F);
        cardView.addView(topBar, topBarParams);
        // Only the first nine cards get a number badge, showing 1 to 9 for index 0 to 8; later
        // cards pass a null badge to the focus handler.
        if (index < 9) {
            indexBadge = AppStyle.createTextView(
                    activity,
                    String.valueOf(index + 1),
                    7.5F,
                    1200923576,
                    600,
                    true,
                    fontFamily
            );
            FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END
            );
            indexParams.setMarginEnd(AppStyle.dpToPx(activity, 10.0F));
            indexParams.topMargin = AppStyle.dpToPx(activity, 7.0F);
            cardView.addView(indexBadge, indexParams);
        }
        // The holder is filled only on the local-logo path, giving the focus handler access to the
        // logo background; for remote icons it stays empty.
        Holder iconHolder = new Holder();
        View logoFrame;
        // Items with a remote icon URL show a wide 130 by 74 dp image; the rest show a 54 dp
        // rounded logo frame holding a 46 dp app icon.
        if (item.iconUrl() != null) {
            ImageView remoteIconView = new ImageView(activity);
            remoteIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            remoteIconView.setAlpha(0.8F);
            ConcurrentHashMap iconCache = InputCategories.iconCache;
            // A cached bitmap is shown at once; otherwise the icon is loaded asynchronously and
            // the callback sets it on this image view when it arrives.
            Bitmap cachedIcon = InputCategories.getCachedIcon(item.iconUrl());
            if (cachedIcon != null) {
                remoteIconView.setImageBitmap(cachedIcon);
            } else {
                InputCategories.loadIcon(
                        activity,
                        item.iconUrl(),
                        new IconLoadCallback(remoteIconView, (byte) 0)
                );
            }
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                    AppStyle.dpToPx(activity, 130.0F),
                    AppStyle.dpToPx(activity, 74.0F),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL
            );
            iconParams.topMargin = AppStyle.dpToPx(activity, 16.0F);
            cardView.addView(remoteIconView, iconParams);
            logoFrame = remoteIconView;
        } else {
            GradientDrawable logoBackground = new GradientDrawable();
            logoBackground.setCornerRadius(AppStyle.dpToPx(activity, 13.0F));
            logoBackground.setColor(isDarkTheme ? 404035354 : -1895232234);
            logoBackground.setStroke(
                    MathUtils2.max(AppStyle.dpToPx(activity, 0.8F), 1),
                    isDarkTheme ? 571807514 : 452984831
            );
            iconHolder.value = logoBackground;
            FrameLayout logoFrame2 = new FrameLayout(activity);
            logoFrame2.setBackground(logoBackground);
            // Clipping to the outline keeps the app icon inside the rounded corners of the logo
            // background.
            logoFrame2.setClipToOutline(true);
            logoFrame2.setAlpha(0.88F);
            ImageView logoView = new ImageView(activity);
            logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                    AppStyle.dpToPx(activity, 46.0F),
                    AppStyle.dpToPx(activity, 46.0F),
                    Gravity.CENTER
            );
            logoFrame2.addView(logoView, logoParams);
            AppEntry appEntry = item.appEntry();
            // Without an app entry the logo frame stays empty, showing only its rounded
            // background.
            if (appEntry != null) {
                Handler mainHandler = IconHelper.mainHandler;
                IconSizer iconSizer = new IconSizer(activity, logoParams, logoView, (byte) 0);
                logoFrame = logoFrame2;
                // The icon sizer is passed along with the layout params so the icon's size can be
                // adjusted after it is loaded.
                IconHelper.bindIcon(
                        activity,
                        appEntry,
                        logoView,
                        liveDot,
                        appIconLoader,
                        false,
                        null,
                        null,
                        iconSizer,
                        224
                );
            } else {
                logoFrame = logoFrame2;
            }
            FrameLayout.LayoutParams logoFrameParams = new FrameLayout.LayoutParams(
                    AppStyle.dpToPx(activity, 54.0F),
                    AppStyle.dpToPx(activity, 54.0F),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL
            );
            logoFrameParams.topMargin = AppStyle.dpToPx(activity, 20.0F);
            cardView.addView(logoFrame, logoFrameParams);
        }
        String cardTitle = item.title();
        // The base text size of 11.5 is multiplied by glassTintStrength, so a value of 1.0 keeps
        // 11.5 and 1.2 gives 13.8.
        float cardTextSize = 11.5F * glassTintStrength;
        String cardTextWeight = Prefs.getString(activity, "textWeight");
        // Font weight from the "textWeight" preference; anything unknown is medium (500).
        int cardTextWeightValue;
        // A string switch compares hash codes first and then confirms with equals, so a different
        // word with a colliding hash still falls back to 500.
        switch (cardTextWeight.hashCode()) {
            case 3029637:
                if (cardTextWeight.equals("bold")) {
                    cardTextWeightValue = 700;
                } else {
                    cardTextWeightValue = 500;
                }
                break;
            case 102970646:
                if (cardTextWeight.equals("light")) {
                    cardTextWeightValue = 300;
                } else {
                    cardTextWeightValue = 500;
                }
                break;
            case 1086463900:
                if (cardTextWeight.equals("regular")) {
                    cardTextWeightValue = 400;
                } else {
                    cardTextWeightValue = 500;
                }
                break;
            default:
                cardTextWeightValue = 500;
                break;
        }
        TextView labelView = AppStyle.createTextView(
                activity,
                cardTitle,
                cardTextSize,
                cardTextColor,
                cardTextWeightValue,
                true,
                fontFamily
        );
        // Long titles are cut with an ellipsis at the end instead of wrapping past the card's
        // bottom margin.
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START
        );
        labelParams.setMarginStart(AppStyle.dpToPx(activity, 12.0F));
        labelParams.setMarginEnd(AppStyle.dpToPx(activity, 12.0F));
        labelParams.bottomMargin = AppStyle.dpToPx(activity, 12.0F);
        cardView.addView(labelView, labelParams);
        // The focus handler receives every badge, view and shared holder of this card and the
        // preview area, so focusing a card can restyle it and update the preview and scroll state.
        cardView.setOnFocusChangeListener(
                new FocusChangeHandler2(
                        cardView,
                        labelView,
                        liveDot,
                        cardTextColor,
                        indexBadge,
                        glassFocusedBorder,
                        liveBadge,
                        glassIdleBorder,
                        liveColor,
                        item,
                        dotView,
                        iconHolder,
                        activity,
                        isDarkTheme,
                        logoFrame,
                        performanceMode,
                        launcherActions,
                        index,
                        accentFocused,
                        glassIdGroupA,
                        glassIdGroupB,
                        totalCount,
                        autoScrollGroup,
                        currentIndex,
                        itemCount,
                        statusText,
                        previousTitle,
                        accentDotDrawable,
                        accentDot,
                        previewTitle,
                        previewSubtitle,
                        previewStatusText,
                        previewDetailText,
                        previewPrevious,
                        previewNext
                )
        );
        // Clicks are always handled, while the long-click listener is attached only when the item
        // defines a long-click action.
        cardView.setOnClickListener(new ClickHandler(cardView, item, (byte) 0));
        if (item.longClickAction() != null) {
            cardView.setOnLongClickListener(new LongClickListener2(item, (byte) 0));
        }
        // The key listener holds the shared list of item views and items so D-pad keys can move
        // between cards.
        cardView.setOnKeyListener(
                new KeyNavigationListener(accentFocused, dispatchKeyEvent, itemViews, items)
        );
        // The up-focus link is set only when accentFocused is zero and a focus target id has been
        // stored; -1 in the holder means no target.
        if (accentFocused == 0) {
            int startFocusId = focusTargetId.value;
            if (startFocusId != -1) {
                cardView.setNextFocusUpId(startFocusId);
            }
        }
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                cardWidth,
                cardHeight
        );
        // Every card but the last gets a 12 dp gap after it, so the row has no trailing space.
        cardParams.setMarginEnd(
                index < totalCount - 1
                        ? AppStyle.dpToPx(activity, 12.0F)
                        : 0
        );
        cardView.setLayoutParams(cardParams);
        return cardView;
    }

    public static final void selectTab(
        MutableInt currentTab,
        List cardItems,
        List appItems,
        ArrayList cardViews,
        ArrayList appViews,
        LinearLayout cardsRow,
        LinearLayout appsRow,
        TextView screenTitle,
        BooleanHolder appsTabActive,
        TabIndicatorView indicator,
        MutableInt cardFocusIndex,
        MutableInt appFocusIndex,
        MutableInt cardWindowStart,
        MutableInt appWindowStart,
        AutoScrollGroup autoScrollGroup,
        MainActivity activity,
        ArrayList glassViews,
        TextView previewTitle,
        Holder previousTitle,
        int accentActive,
        GradientDrawable accentDotDrawable,
        int accentDotColor,
        TextView previewSubtitle,
        int focusedBorderFallback,
        TextView previewStatusText,
        TextView previewDetailText,
        TextView previewIndex,
        TextView previewPrevious,
        TextView previewNext,
        int tab,
        boolean userChange
    ) {
        // The chosen tab is stored first so listeners that read currentTab see the new value
        // during the updates below.
        currentTab.value = tab;
        // Tab 0 uses the card lists and card row; any other tab value uses the app lists, although
        // only tab 1 makes the app row visible.
        List activeItems = tab == 0 ? cardItems : appItems;
        ArrayList activeViews = tab == 0 ? cardViews : appViews;
        cardsRow.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        appsRow.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        screenTitle.setText(
                tab == 0
                        ? "ПРИЛОЖЕНИЯ И НАСТРОЙКИ"
                        : "НАЗАД К КАРТОЧКАМ"
        );
        appsTabActive.enabled = tab == 1;
        indicator.invalidate();
        // The remembered focus index of the tab is clamped into the list range; for an empty list
        // the upper bound is max(-1, 0) = 0, so the index becomes 0.
        int selectedIndex = MathUtils2.clamp(
                (tab == 0 ? cardFocusIndex : appFocusIndex).value,
                0,
                MathUtils2.max(activeItems.size() - 1, 0)
        );
        // The preview is skipped for an empty list because there is no item to read at index 0.
        if (!activeItems.isEmpty()) {
            updatePreview(
                    previewTitle,
                    previousTitle,
                    accentActive,
                    accentDotDrawable,
                    accentDotColor,
                    previewSubtitle,
                    focusedBorderFallback,
                    previewStatusText,
                    previewDetailText,
                    cardWindowStart,
                    appWindowStart,
                    previewIndex,
                    previewPrevious,
                    previewNext,
                    (CardItem) activeItems.get(selectedIndex),
                    selectedIndex,
                    activeItems.size(),
                    tab
            );
        }
        // The scroll position comes from the window start that updatePreview just stored, at 172
        // dp per item; a window start of 3 scrolls to 516 dp.
        int scrollOffsetCards = (tab == 0 ? cardWindowStart : appWindowStart).value;
        ColorScheme colorScheme = AppStyle.colorScheme;
        autoScrollGroup.scrollTo(AppStyle.dpToPx(activity, 172.0F) * scrollOffsetCards, 0);
        int glassCount = glassViews.size();
        // Every glass drawable is marked to recompute its location since the row layout changed;
        // only those whose owner view is visible and shown are redrawn at once.
        for (int index = 0; index < glassCount; ++index) {
            ValuePair pair = (ValuePair) glassViews.get(index);
            View panel = (View) pair.first();
            GlassDrawable drawable = (GlassDrawable) pair.second();
            if (!panel.isShown()) {
                drawable.needsLocationUpdate = true;
            } else {
                drawable.needsLocationUpdate = true;
                View owner = (View) drawable.viewRef.get();
                if (owner != null && owner.getVisibility() == View.VISIBLE
                        && owner.isShown()) {
                    drawable.invalidateSelf();
                }
            }
        }
        // Focus moves only on a user-caused change and only when the active row has views; posting
        // lets the visibility change take effect before focus is requested.
        if (userChange && !activeViews.isEmpty()) {
            View focusTarget = (View) activeViews.get(selectedIndex);
            focusTarget.post(new RequestFocusRunnable(focusTarget, (byte) 0));
        }
    }

    public static final void updateClock(
        Date currentTime,
        TextView timeText,
        SimpleDateFormat timeFormat,
        TextView timePeriodText,
        SimpleDateFormat timePeriodFormat,
        TextView timeSecondsText,
        SimpleDateFormat secondsFormat,
        TextView timeMinutesText,
        SimpleDateFormat minutesFormat,
        MutableLong lastMinuteTick,
        boolean showDate,
        SimpleDateFormat dateFormat,
        Locale locale,
        SimpleDateFormat dateWeekdayFormat,
        String dateMonthSeparator,
        TextView dateText,
        boolean showTime,
        MainActivity activity,
        TextView tickerText,
        String fallbackTickerText
    ) {
        // One timestamp is read and reused so time, period, seconds and minutes all show the same
        // moment.
        long nowMillis = System.currentTimeMillis();
        currentTime.setTime(nowMillis);
        timeText.setText(timeFormat.format(currentTime));
        timePeriodText.setText(timePeriodFormat.format(currentTime));
        // The seconds and minutes views are optional; passing null skips them.
        if (timeSecondsText != null) {
            timeSecondsText.setText(":" + secondsFormat.format(currentTime));
        }
        if (timeMinutesText != null) {
            timeMinutesText.setText(minutesFormat.format(currentTime));
        }
        // Dividing by 60000 gives whole minutes since the epoch, so 125000 ms and 179999 ms are
        // both minute 2 and only the first call in that minute rebuilds the date line.
        long currentMinute = nowMillis / 60000L;
        long lastMinute = lastMinuteTick.value;
        String tickerValue = "";
        // The date line only changes once per minute.
        if (currentMinute != lastMinute) {
            lastMinuteTick.value = currentMinute;
            String datePart;
            // With showDate the date part is the upper-cased date and weekday joined by a middle
            // dot; otherwise it is empty.
            if (showDate) {
                String dateValue = dateFormat.format(currentTime);
                String upperDate = dateValue.toUpperCase(locale);
                String weekdayValue = dateWeekdayFormat.format(currentTime);
                String upperWeekday = weekdayValue.toUpperCase(locale);
                datePart = TextFormat.concat(upperDate, " \u00b7 ", upperWeekday);
            } else {
                datePart = "";
            }
            // The separator string is upper-cased and joined after the date part; empty parts are
            // dropped so no stray middle dot appears when either is empty.
            String[] parts = new String[2];
            parts[0] = datePart;
            parts[1] = dateMonthSeparator.toUpperCase(locale);
            Iterable partList = CollectionUtils2.asList(parts);
            ArrayList nonEmptyParts = new ArrayList<>();
            for (Object part : partList) {
                if (((String) part).length() > 0) {
                    nonEmptyParts.add(part);
                }
            }
            String dateTimeText = ListUtils.joinToString(nonEmptyParts, " \u00b7 ", null, 62);
            dateText.setText(dateTimeText);
            // The date line shows only when it has text and showTime is false.
            dateText.setVisibility(dateTimeText.length() > 0 && !showTime ? View.VISIBLE : View.GONE);
        }
        PathInterpolator animationCurve = Prefs.fastOutSlowIn;
        // The ticker is filled only when the showNews preference is on; an empty rotating headline
        // falls back to the given fallback text, and with the preference off the ticker is hidden.
        if (Prefs.getBoolean(activity, "showNews", false)) {
            Set headlines = NewsRepository.headlines;
            String headline = NewsRepository.pickRotatingHeadline(activity);
            tickerValue = headline.length() == 0 ? fallbackTickerText : headline;
        }
        if (tickerValue.length() > 0) {
            CharSequence current = tickerText.getText();
            String currentText = current == null ? null : current.toString();
            // The text is set only when it differs, which avoids resetting the ticker view on
            // every tick.
            if (!StringUtils2.sameText(currentText, tickerValue)) {
                tickerText.setText(tickerValue);
            }
            tickerText.setVisibility(View.VISIBLE);
        } else {
            tickerText.setVisibility(View.GONE);
        }
    }

    public static final void updatePreview(
        TextView previewTitle,
        Holder previousTitle,
        int accentActive,
        GradientDrawable accentDotDrawable,
        int accentDotColor,
        TextView previewSubtitle,
        int focusedBorderFallback,
        TextView previewStatusText,
        TextView previewDetailText,
        MutableInt cardWindowStart,
        MutableInt appWindowStart,
        TextView previewIndex,
        TextView previewPrevious,
        TextView previewNext,
        CardItem card,
        int selectedIndex,
        int totalCards,
        int tabIndex
    ) {
        // Title, subtitle and status are set on every call; colors are recomputed only when the
        // item's live state differs from the one stored in previousTitle.
        previewTitle.setText(card.title());
        if (!StringUtils2.sameText(previousTitle.value, card.isLive())) {
            previousTitle.value = card.isLive();
            // For items that are not live the title color is the accent with alpha scaled to 0.9;
            // live items use the accent color unchanged.
            if (!card.isLive()) {
                PathInterpolator animationCurve = Prefs.fastOutSlowIn;
                accentActive = Prefs.scaleAlpha(0.9f, accentActive);
            }
            previewTitle.setTextColor(accentActive);
            accentDotDrawable.setColor(
                    !card.isLive()
                            ? -10193781
                            : accentDotColor
            );
            previewSubtitle.setTextColor(
                    card.isLive()
                            ? focusedBorderFallback
                            : -8154453
            );
        }
        previewSubtitle.setText(card.subtitle());
        // A blank status hides both the status label and the detail text, and the detail text is
        // still set so it holds the current value.
        boolean blankStatus = StringChecks.isBlank(card.status());
        previewStatusText.setVisibility(!blankStatus ? View.VISIBLE : View.GONE);
        previewDetailText.setVisibility(!blankStatus ? View.VISIBLE : View.GONE);
        previewDetailText.setText(card.status());
        // Five cards are visible at a time; keep the selected one inside that window.
        int maxWindowStart = MathUtils2.max(totalCards - 5, 0);
        int desiredWindowStart;
        // Each tab keeps its own window start, so switching tabs brings back where that row was
        // scrolled.
        if (tabIndex == 0) {
            desiredWindowStart = cardWindowStart.value;
        } else {
            desiredWindowStart = appWindowStart.value;
        }
        // If the selection is before the window, the window starts at it; if it is past the last
        // visible slot, the window ends at it. With 12 items, start 0 and selection 7, the start
        // becomes 3, within the clamp range 0 to 7.
        if (selectedIndex < desiredWindowStart) {
            desiredWindowStart = selectedIndex;
        } else if (selectedIndex >= desiredWindowStart + 5) {
            desiredWindowStart = selectedIndex - 4;
        }
        int windowStart = MathUtils2.clamp(desiredWindowStart, 0, maxWindowStart);
        if (tabIndex == 0) {
            cardWindowStart.value = windowStart;
        } else {
            appWindowStart.value = windowStart;
        }
        // In that example visibleEnd is min(12, 8) = 8, so the counter reads "4–8 из 12", and both
        // the previous and next arrows show because 3 > 0 and 8 < 12.
        int visibleEnd = Math.min(totalCards, windowStart + 5);
        // With five or fewer items the counter is empty and made invisible, keeping its space in
        // the layout.
        previewIndex.setText(
                totalCards > 5
                        ? windowStart + 1 + "–" + visibleEnd + " из " + totalCards
                        : ""
        );
        previewIndex.setVisibility(
                totalCards > 5 ? View.VISIBLE : View.INVISIBLE
        );
        previewPrevious.setVisibility(windowStart > 0 ? View.VISIBLE : View.GONE);
        previewNext.setVisibility(
                visibleEnd < totalCards ? View.VISIBLE : View.GONE
        );
    }

    public static final void updateFocusLinks(
        TextView screenTitle,
        ArrayList views,
        MutableInt focusTargetId,
        MutableInt focusIndex
    ) {
        // The title's visibility is read once, since it decides the up links of every view in the
        // loop.
        boolean titleVisible = screenTitle.getVisibility() == View.VISIBLE;
        int viewCount = views.size();
        int position = 0;
        int cursor = 0;
        while (cursor < viewCount) {
            Object entry = views.get(cursor);
            cursor++;
            int nextPosition = position + 1;
            // The position counter is checked against int overflow, which would turn it negative.
            if (position < 0) {
                CollectionUtils2.throwIndexOverflow();
                throw null;
            }
            View focus = (View) entry;
            int upId = -1;
            // With the title visible, views from the third one on point up to the title; the first
            // two point up to the stored focus target, or to the title when no target is stored,
            // or to nothing (-1) when neither applies.
            if (titleVisible && position >= 2) {
                upId = screenTitle.getId();
            } else {
                int targetId = focusTargetId.value;
                if (targetId != -1) {
                    upId = targetId;
                } else if (titleVisible) {
                    upId = screenTitle.getId();
                }
            }
            focus.setNextFocusUpId(upId);
            position = nextPosition;
        }
        int targetId = focusTargetId.value;
        // The title's left link goes to the focus target when one is stored; right and up, and
        // left without a target, point back to the title itself, so focus stays on it.
        screenTitle.setNextFocusLeftId(targetId == -1 ? screenTitle.getId() : targetId);
        screenTitle.setNextFocusRightId(screenTitle.getId());
        screenTitle.setNextFocusUpId(screenTitle.getId());
        // Down from the title goes to the view at the clamped focus index, or back to the title
        // itself when the list is empty.
        View downView = (View) ListUtils.getOrNull(
                MathUtils2.clamp(focusIndex.value, 0, MathUtils2.max(views.size() - 1, 0)),
                views
        );
        screenTitle.setNextFocusDownId(downView != null ? downView.getId() : screenTitle.getId());
    }
}
