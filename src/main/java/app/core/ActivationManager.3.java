/*
 * Builds the launcher home screen inside launcherRoot and returns the callbacks that keep it
 * current. It reads appearance settings once and turns them into colours, sizes and opacities.
 * Launch items and HDMI apps are merged into one card list with no repeated keys. It then builds a
 * clock, date and news header at the top and, at the bottom, a greeting, status rows and a
 * horizontal shelf holding the card row and a hidden row of fixed shortcut cards. Every card,
 * updater and returned task shares the same MutableInt, BooleanHolder, LongHolder and list
 * instances, so a change made through one is seen by all.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ru.brivotra.launcher.MainActivity;

/**
 * Holds only static members; the builder below needs no instance.
 */
public abstract class ActivationManager {
    public static volatile long elapsedTime;
    public static volatile boolean isReloading;
    public static final Object lock = new Object();

    /**
     * launchItems may hold only AppItem and AppEntry objects, and any other subtype aborts the
     * build. hdmiApps does two jobs: it marks matching launch items as ready and adds its own
     * cards for inputs not already listed. initialTab only seeds the shared currentTab holder. The
     * caller gets back a GridResult whose tasks reuse the views and holders created here, so these
     * views must stay attached while those tasks run.
     */
    public static GridResult buildLauncherView(MainActivity activity, FrameLayout launcherRoot, List<? extends LaunchItem> launchItems, List<AppItem> hdmiApps, WeatherReport weatherReport, String launcherName, AppIconLoader iconLoader, ImagePlaceholder toastImage, int initialTab, LauncherActions launcherActions) {
        // The "font" setting is passed unchanged as the last argument of every createText call in
        // this method.
        String iconCacheSize = AppSettings.getString(activity, "font");
        ThemeColors themeColors = AppSettings.getThemeColors(activity);
        int brand = themeColors.textColor;
        boolean isDarkThemeEnabled = AppSettings.isDarkTheme(activity);
        // True only when custom theme colours are on and the dark theme is off. It selects
        // theme-derived colours over the fixed palette on the lines that follow.
        boolean darkTooltipBackground = themeColors.customColors && !isDarkThemeEnabled;
        String dockGlass = AppSettings.getString(activity, "dockGlass");
        String bodyColor = AppSettings.getString(activity, "material");
        // True for any focusStyle value other than "type", including an unset one.
        boolean focusType = !Checks.areEqual(AppSettings.getString(activity, "focusStyle"), "type");
        // The dock counts as unstyled when dockGlass is "none", or when dockGlass is "default" and
        // material is "none".
        boolean noDockStyle = Checks.areEqual(dockGlass, "none") || (Checks.areEqual(dockGlass, "default") && Checks.areEqual(bodyColor, "none"));
        String textSize = AppSettings.getString(activity, "textSize");
        // For example, textSize "large" gives 1.12, so the date text below becomes 8.5 × 1.12 =
        // 9.52. Any value other than "small" or "large" gives 1.0.
        float textScale = Checks.areEqual(textSize, "small") ? 0.88f : Checks.areEqual(textSize, "large") ? 1.12f : 1.0f;
        boolean reducedEffects = AppStyle.isReducedEffects(activity);
        int primaryText = darkTooltipBackground ? brand : -460036;
        int accentColor = darkTooltipBackground ? themeColors.secondaryColor : -5917492;
        int functionStartTimerColor = darkTooltipBackground ? AppSettings.withAlpha(0.52f, brand) : -8615261;
        int customAccent = AppSettings.getAccentColor(activity);
        // A stored accent of 0 is treated as unset and falls back to one of two fixed colours
        // chosen by darkTooltipBackground. The two alpha variants below are derived from whichever
        // colour wins.
        int accentColor2 = customAccent != 0 ? customAccent : darkTooltipBackground ? -14705309 : -8726104;
        int normalTextColor = AppSettings.withAlpha(0.92f, accentColor2);
        int accentItemColor = AppSettings.withAlpha(0.78f, accentColor2);
        // Without custom colours, the card background is accentColor2 blended with a fixed colour
        // at a 0.24 factor. With custom colours it is accentColor2 itself.
        int cardBg = !darkTooltipBackground ? ColorMix.blend(0.24f, accentColor2, -1) : accentColor2;
        // dockGlass is checked first: "clear" gives 0.05 and "solid" gives 0.44. Otherwise
        // material decides: "tint" gives 0.36, "frost" gives 0.24, and anything else gives 0.2.
        // For example, dockGlass "default" with material "frost" gives 0.24.
        float surfaceOpacity = Checks.areEqual(dockGlass, "clear") ? 0.05f : Checks.areEqual(dockGlass, "solid") ? 0.44f : Checks.areEqual(bodyColor, "tint") ? 0.36f : !Checks.areEqual(bodyColor, "frost") ? 0.2f : 0.24f;
        FrameLayout background = new FrameLayout(activity);
        background.setClipChildren(false);
        background.setClipToPadding(false);
        ClockScene mirrorScene = SceneRegistry.findScene(activity);
        // mirrorAccentColor stays null when no scene is found. A null value here is what enables
        // the dark overlay and the news shadow, and it makes the clock fall back to primaryText.
        Integer mirrorAccentColor = mirrorScene != null ? mirrorScene.getAccentColor() : null;
        // Scene mode needs both bg set to "scene" and the found scene to be the "nord" one. It
        // later hides the clock row and the date.
        boolean sceneModeEnabled = Checks.areEqual(AppSettings.getString(activity, "bg"), "scene") && SceneRegistry.isScene("nord", mirrorScene);
        // The gradient is added to background before any other child, so it is drawn beneath the
        // header and the shelf.
        if (isDarkThemeEnabled && mirrorAccentColor == null) {
            View sceneOverlay = new View(activity);
            int[] colors = {1376193298, 336005906, 1241975570, -1710880496};
            sceneOverlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors));
            background.addView(sceneOverlay, new FrameLayout.LayoutParams(-1, -1));
        }
        // seenKeys spans both loops below, so the first item with a given key wins. Launch items
        // keep their order and come before any leftover HDMI apps.
        ArrayList<HomeCard> cardList = new ArrayList<>();
        HashSet<String> seenKeys = new HashSet<>();
        HashSet<String> hdmiReadyKeys = new HashSet<>();
        for (AppItem it : hdmiApps) {
            hdmiReadyKeys.add(it.getKey());
        }
        for (LaunchItem item : launchItems) {
            // Set.add returns false for a key already seen, which skips duplicate launch items.
            if (seenKeys.add(item.getKey())) {
                if (item instanceof AppItem) {
                    AppItem hdmiItem = (AppItem) item;
                    // An AppItem is ready if its key is among hdmiApps or if Texts.hasSubstring
                    // finds "live" in its component.
                    boolean isReady = hdmiReadyKeys.contains(hdmiItem.getKey()) || Texts.hasSubstring(hdmiItem.getComponent(), "live", true);
                    String category2 = CategoryDetector.detectCategory(hdmiItem.getLabel());
                    boolean isTv = Checks.areEqual(category2, "tv");
                    // The input badge is up to 12 characters taken after the last '/' of the
                    // component. It is dropped when blank or when sameText matches the label. For
                    // example, a suffix "hw2" becomes "HW2", while an empty suffix yields "HDMI".
                    String s1 = Texts.take(12, Texts.substringAfterLast(hdmiItem.getComponent(), '/'));
                    if (Texts.isBlank(s1) || TextMatch.sameText(s1, hdmiItem.getLabel())) {
                        s1 = null;
                    }
                    String inputLabel = s1 != null ? s1.toUpperCase(Locale.ROOT) : "HDMI";
                    // HDMI-style cards use flag 128. The two DispatchTask2 instances wrap the same
                    // item and differ only in their selector byte. The action word is "смотреть"
                    // only for the "tv" category.
                    cardList.add(new HomeCard(hdmiItem.getKey(), hdmiItem.getLabel(), isReady ? "подключено" : "вход HDMI", inputLabel, isTv ? "смотреть" : "переключить", isReady, category2, null, hdmiItem, new DispatchTask2(launcherActions, item, (byte) 0), new DispatchTask2(launcherActions, item, (byte) 1), 128));
                } else if (item instanceof AppEntry) {
                    AppEntry app = (AppEntry) item;
                    String appLabel = app.label;
                    // Category tests run on the lower-cased label joined with the class name,
                    // except the "settings", "tvinput" and "livetv" tests, which look at the raw
                    // class name.
                    String extra = Strings.join(appLabel, " ", app.getClassName()).toLowerCase(Locale.ROOT);
                    // Tests run in order and the first match wins. For example, label "Moonlight"
                    // matches "pc" before any console test runs. "cast" maps to "screen-share"
                    // only without "podcast", so "Podcast Addict" gets a null category.
                    String appCategory = Texts.contains(app.getClassName(), "settings") || Texts.contains(extra, "настройки") ? "door-settings" : Texts.contains(extra, "steamlink") || Texts.contains(extra, "moonlight") || Texts.contains(extra, "limelight") || Texts.contains(extra, "geforcenow") ? "pc" : Texts.contains(extra, "psplay") || Texts.contains(extra, "chiaki") || Texts.contains(extra, "playstation") ? "ps5" : Texts.contains(extra, "xbplay") || Texts.contains(extra, "xbox") ? "xbox" : Texts.contains(extra, "live tv") || Texts.contains(app.getClassName(), "tvinput") || Texts.contains(app.getClassName(), "livetv") ? "tv" : Texts.contains(extra, "cast") && !Texts.contains(extra, "podcast") ? "screen-share" : null;
                    // The class-name check changes only the subtitle text; it does not affect the
                    // category.
                    boolean isTvApp = Texts.contains(app.getClassName(), "reelo");
                    // App cards use flag 256 and selector bytes 2 and 3. The "Android TV" badge
                    // appears only when a category was detected; otherwise the badge is empty.
                    cardList.add(new HomeCard(app.key, appLabel, isTvApp ? "кинотека" : "приложение", appCategory != null ? "Android TV" : "", "открыть", false, appCategory, app, null, new DispatchTask2(launcherActions, item, (byte) 2), new DispatchTask2(launcherActions, item, (byte) 3), 256));
                } else {
                    throw new UnknownItemException();
                }
            }
        }
        // HDMI apps absent from launchItems are appended here. They are always marked ready and
        // use ActionSupplier instead of DispatchTask2.
        for (AppItem hdmiApp : hdmiApps) {
            if (seenKeys.add(hdmiApp.getKey())) {
                String category3 = CategoryDetector.detectCategory(hdmiApp.getLabel());
                cardList.add(new HomeCard(hdmiApp.getKey(), hdmiApp.getLabel(), "подключено", "HDMI", Checks.areEqual(category3, "tv") ? "смотреть" : "переключить", true, category3, null, hdmiApp, new ActionSupplier(launcherActions, hdmiApp, (byte) 0), new ActionSupplier(launcherActions, hdmiApp, (byte) 1), 128));
            }
        }
        // When no items produced a card, two fallback cards keep the top row non-empty. They reuse
        // the "door:apps" and "door:launcher" keys that also appear in shelfDoors, but with
        // selector bytes 0 and 1 instead of 2 and 3.
        if (cardList.isEmpty()) {
            cardList.add(new HomeCard("door:apps", "Все приложения", "каталог", "Redesk", "открыть", false, "door-apps", null, null, new MainActionRunnable(launcherActions, (byte) 0), null, 1408));
            cardList.add(new HomeCard("door:launcher", "Настройки Redesk", "темы и обои", "Redesk", "настроить", false, "door-launcher", null, null, new MainActionRunnable(launcherActions, (byte) 1), null, 1408));
        }
        // The five shortcut cards are always built, regardless of input. Only the inputs card can
        // be active, and only when hdmiApps is non-empty. Their MainActionRunnable selectors run
        // from 2 to 6 in list order.
        List<HomeCard> shelfDoors = CollectionHelpers.listOf(new HomeCard[]{new HomeCard("door:apps", "Все приложения", "каталог", "Установленные приложения", "открыть", false, "door-apps", null, null, new MainActionRunnable(launcherActions, (byte) 2), null, 1408), new HomeCard("door:launcher", "Настройки Redesk", "оформление", "Темы, обои, VPN и пульт", "настроить", false, "door-launcher", null, null, new MainActionRunnable(launcherActions, (byte) 3), null, 1408), new HomeCard("door:settings", "Настройки ТВ", "система", "Экран, звук и сеть", "открыть", false, "door-settings", null, null, new MainActionRunnable(launcherActions, (byte) 4), null, 1408), new HomeCard("door:inputs", "Все входы HDMI", "источники", "Переключение входов ТВ", "выбрать", !hdmiApps.isEmpty(), "hdmi", null, null, new MainActionRunnable(launcherActions, (byte) 5), null, 1408), new HomeCard("door:screensaver", "Заставка", "режим ожидания", "Apple Aerials и фото", "запустить", false, "screen-share", null, null, new MainActionRunnable(launcherActions, (byte) 6), null, 1408)});
        // Active-card count; the result is not used.
        if (!cardList.isEmpty()) {
            int activeCount = 0;
            for (HomeCard card : cardList) {
                if (card.isActive() && ++activeCount < 0) {
                    CollectionHelpers.throwCountOverflow();
                    throw null;
                }
            }
        }
        // The header container pads 56dp at the sides and 24dp at the top, with no bottom padding.
        // It is later pinned to the top of background.
        FrameLayout contentLayout = new FrameLayout(activity);
        contentLayout.setClipChildren(false);
        contentLayout.setClipToPadding(false);
        contentLayout.setPadding(AppStyle.dp(activity, 56.0f), AppStyle.dp(activity, 24.0f), AppStyle.dp(activity, 56.0f), 0);
        String clockSize = AppSettings.getString(activity, "clockSize");
        float clockTextSize;
        // Each case re-checks the string with equals, so a different string that lands on the same
        // case still gets the 32 default. The mapping is "medium" 36, "large" 44, "huge" 52, and
        // anything else 32.
        switch (clockSize.hashCode()) {
            case -1078030475:
                clockTextSize = clockSize.equals("medium") ? 36.0f : 32.0f;
                break;
            case 3213995:
                clockTextSize = clockSize.equals("huge") ? 52.0f : 32.0f;
                break;
            case 102742843:
                clockTextSize = clockSize.equals("large") ? 44.0f : 32.0f;
                break;
            default:
                clockTextSize = 32.0f;
                break;
        }
        String clockWeight = AppSettings.getString(activity, "clockWeight");
        // Starts at 300, which "light" also maps to. "thin" gives 200, "regular" 400 and "bold"
        // 700, and unknown values stay at 300.
        int clockFontWeight = 300;
        switch (clockWeight.hashCode()) {
            case 3029637:
                if (clockWeight.equals("bold")) {
                    clockFontWeight = 700;
                }
                break;
            case 3559065:
                if (clockWeight.equals("thin")) {
                    clockFontWeight = 200;
                }
                break;
            case 102970646:
                if (clockWeight.equals("light")) {
                    clockFontWeight = 300;
                }
                break;
            case 1086463900:
                if (clockWeight.equals("regular")) {
                    clockFontWeight = 400;
                }
                break;
            default:
                break;
        }
        // Only the value "12" turns on the 12-hour mode. That mode builds the am/pm view and
        // switches the hour pattern to "h".
        boolean clockFormat = Checks.areEqual(AppSettings.getString(activity, "clockFormat"), "12");
        boolean clockSeconds = AppSettings.getBoolean(activity, "clockSec", false);
        // Defaults differ: the date line is shown unless disabled, while seconds stay off unless
        // enabled.
        boolean clockDate = AppSettings.getBoolean(activity, "clockDate", true);
        LinearLayout timeColumn = new LinearLayout(activity);
        timeColumn.setOrientation(1);
        timeColumn.setGravity(8388613);
        LinearLayout timeRow = new LinearLayout(activity);
        timeRow.setOrientation(0);
        timeRow.setGravity(8388629);
        // All clock parts share this base colour at different alphas: hour at full strength, colon
        // 0.34, minutes 0.9, seconds 0.55 and am/pm 0.68.
        int clockColor = mirrorAccentColor != null ? mirrorAccentColor.intValue() : primaryText;
        TextView hourText = AppStyle.createText(activity, "", clockTextSize, clockColor, clockFontWeight, true, iconCacheSize);
        hourText.setLetterSpacing(-0.03f);
        hourText.setIncludeFontPadding(false);
        // The colon is 0.94 of the clock size, so a "large" clock of 44 gives a colon of 41.36.
        TextView colonText = AppStyle.createText(activity, ":", 0.94f * clockTextSize, AppSettings.withAlpha(0.34f, clockColor), clockFontWeight, true, iconCacheSize);
        colonText.setIncludeFontPadding(false);
        colonText.setPadding(AppStyle.dp(activity, 1.0f), 0, AppStyle.dp(activity, 1.0f), AppStyle.dp(activity, 2.0f));
        TextView minuteText = AppStyle.createText(activity, "", clockTextSize, AppSettings.withAlpha(0.9f, clockColor), clockFontWeight, true, iconCacheSize);
        minuteText.setLetterSpacing(-0.03f);
        minuteText.setIncludeFontPadding(false);
        TextView secondsText;
        if (clockSeconds) {
            // Seconds are 0.54 of the clock size, so a "huge" clock of 52 gives 28.08. When
            // clockSec is off the view stays null, and that null is passed on to updateHeader and
            // DateUpdater.
            secondsText = AppStyle.createText(activity, "", 0.54f * clockTextSize, AppSettings.withAlpha(0.55f, clockColor), clockFontWeight, true, iconCacheSize);
            secondsText.setIncludeFontPadding(false);
            secondsText.setPadding(AppStyle.dp(activity, 3.0f), 0, 0, AppStyle.dp(activity, 1.0f));
        } else {
            secondsText = null;
        }
        TextView ampmText;
        if (clockFormat) {
            ampmText = AppStyle.createText(activity, "", clockTextSize * 0.42f, AppSettings.withAlpha(0.68f, clockColor), 500, true, iconCacheSize);
            ampmText.setIncludeFontPadding(false);
            ampmText.setPadding(AppStyle.dp(activity, 4.0f), 0, 0, AppStyle.dp(activity, 1.0f));
        } else {
            ampmText = null;
        }
        // The row order is hour, colon and minute, then optional seconds, then optional am/pm.
        // Views left null are simply not added.
        timeRow.addView(hourText);
        timeRow.addView(colonText);
        timeRow.addView(minuteText);
        if (secondsText != null) {
            timeRow.addView(secondsText);
        }
        if (ampmText != null) {
            timeRow.addView(ampmText);
        }
        TextView dateText = AppStyle.createText(activity, "", 8.5f * textScale, mirrorAccentColor != null ? mirrorAccentColor.intValue() : functionStartTimerColor, getTextWeight(activity, 600), true, iconCacheSize);
        dateText.setLetterSpacing(0.16f);
        // This drawable is not set on any view here. It goes to FocusHighlighter3 together with
        // the clock and news colours.
        GradientDrawable clockBadgeBg = AppSettings.roundedDrawable(activity, AppSettings.withAlpha(0.16f, clockColor), 12.0f, 0, 0.0f);
        int newsTextColor = AppSettings.withAlpha(0.8f, clockColor);
        TextView newsBadge = AppStyle.createTextWithDefaults(activity, "", textScale * 12.0f, newsTextColor, 500, false, iconCacheSize, 32);
        // A generated id gives the badge a real id, which focus links that refer to it by id need.
        newsBadge.setId(View.generateViewId());
        newsBadge.setMaxLines(2);
        TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;
        newsBadge.setEllipsize(truncateAt);
        newsBadge.setGravity(8388613);
        newsBadge.setMaxWidth(AppStyle.dp(activity, 280.0f));
        newsBadge.setFocusable(true);
        newsBadge.setClickable(true);
        newsBadge.setPadding(AppStyle.dp(activity, 12.0f), AppStyle.dp(activity, 5.0f), AppStyle.dp(activity, 10.0f), AppStyle.dp(activity, 5.0f));
        if (isDarkThemeEnabled && mirrorAccentColor == null) {
            newsBadge.setShadowLayer(AppStyle.dp(activity, 3.0f), 0.0f, AppStyle.dp(activity, 1.0f), 1711276032);
        }
        // The badge starts hidden. It is then passed to updateHeader and DateUpdater along with
        // launcherName.
        newsBadge.setVisibility(8);
        newsBadge.setContentDescription("Открыть новости");
        newsBadge.setOnFocusChangeListener(new FocusHighlighter3(clockBadgeBg, newsBadge, clockColor, newsTextColor));
        newsBadge.setOnClickListener(new ActivityClickListener(launcherActions, (byte) 0));
        timeColumn.setClipChildren(false);
        timeColumn.setClipToPadding(false);
        timeColumn.addView(timeRow);
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(-2, -2);
        dateParams.topMargin = AppStyle.dp(activity, 2.0f);
        timeColumn.addView(dateText, dateParams);
        LinearLayout.LayoutParams newsBadgeParams = new LinearLayout.LayoutParams(-2, -2);
        newsBadgeParams.topMargin = AppStyle.dp(activity, 6.0f);
        // The 10dp negative end margin cancels the badge's 10dp end padding, so its text lines up
        // with the right edge of the clock above it.
        newsBadgeParams.setMarginEnd(-AppStyle.dp(activity, 10.0f));
        timeColumn.addView(newsBadge, newsBadgeParams);
        // Scene mode hides only the time row and the date. The news badge stays in the column.
        if (sceneModeEnabled) {
            timeRow.setVisibility(8);
            dateText.setVisibility(8);
        }
        contentLayout.addView(timeColumn, new FrameLayout.LayoutParams(-2, -2, 8388661));
        background.addView(contentLayout, new FrameLayout.LayoutParams(-1, -2, 48));
        Locale ruLocale = Locale.forLanguageTag("ru");
        // Hours, minutes and seconds use the root locale. The am/pm marker uses English. The
        // weekday and the "d MMMM" date use Russian.
        SimpleDateFormat hourFormat = new SimpleDateFormat(clockFormat ? "h" : "HH", Locale.ROOT);
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.ROOT);
        SimpleDateFormat secondsFormat = new SimpleDateFormat("ss", Locale.ROOT);
        SimpleDateFormat ampmFormat = new SimpleDateFormat("a", Locale.ENGLISH);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", ruLocale);
        SimpleDateFormat datePastFormat = new SimpleDateFormat("d MMMM", ruLocale);
        String str = null;
        // Weather text appears only when a report exists, is not stale, and showWeather is on (it
        // defaults to on). It is computed once here, so DateUpdater keeps reusing this same
        // string.
        if (weatherReport != null && !weatherReport.isStale() && AppSettings.getBoolean(activity, "showWeather", true)) {
            str = Strings.join(AppSettings.formatTemperature(weatherReport.temperature, activity), " ", LauncherState.weatherLabel(weatherReport.condition));
        }
        String weatherText = str == null ? "" : str;
        Date date = new Date();
        // The holder starts at Long.MIN_VALUE before the first header update. The same instance
        // goes to DateUpdater, so both share the last stored value.
        LongHolder headerLastUpdate = new LongHolder();
        headerLastUpdate.value = Long.MIN_VALUE;
        // This fills the header right away, because every clock and date view was created with
        // empty text.
        updateHeader(date, hourText, hourFormat, minuteText, minuteFormat, secondsText, secondsFormat, ampmText, ampmFormat, headerLastUpdate, clockDate, dateFormat, ruLocale, datePastFormat, weatherText, dateText, sceneModeEnabled, activity, newsBadge, launcherName);
        // The bottom block stacks the greeting, the status row, the stats row, the shelf and the
        // section label. It is pinned to the bottom of background.
        LinearLayout contentLayout2 = new LinearLayout(activity);
        contentLayout2.setOrientation(1);
        contentLayout2.setClipChildren(false);
        contentLayout2.setClipToPadding(false);
        // The greeting is 40 × textScale and starts empty. It is handed to every ShelfItemUpdater
        // and to the returned shelf task.
        TextView greetText = AppStyle.createText(activity, "", textScale * 40.0f, primaryText, getTextWeight(activity, 600), true, iconCacheSize);
        greetText.setLetterSpacing(-0.025f);
        greetText.setEllipsize(truncateAt);
        greetText.setIncludeFontPadding(false);
        if (isDarkThemeEnabled) {
            greetText.setShadowLayer(AppStyle.dp(activity, 10.0f), 0.0f, AppStyle.dp(activity, 2.0f), Integer.MIN_VALUE);
        }
        LinearLayout.LayoutParams greetParams = new LinearLayout.LayoutParams(-1, -2);
        greetParams.setMarginStart(AppStyle.dp(activity, 56.0f));
        greetParams.setMarginEnd(AppStyle.dp(activity, 56.0f));
        contentLayout2.addView(greetText, greetParams);
        // The status row is the 5dp dot, dateText2, a fixed "  ·  " separator and dashText. Its
        // colours and the dot's circle background are assigned below.
        LinearLayout controlsRow = new LinearLayout(activity);
        controlsRow.setOrientation(0);
        controlsRow.setGravity(16);
        View dot = new View(activity);
        TextView dateText2 = AppStyle.createText(activity, "", 11.0f, -8154453, 500, true, iconCacheSize);
        TextView greetingText = AppStyle.createText(activity, "  ·  ", 11.0f, 1939121080, 400, true, iconCacheSize);
        TextView dashText = AppStyle.createText(activity, "", 10.5f, -1198218312, 500, true, iconCacheSize);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(AppStyle.dp(activity, 5.0f), AppStyle.dp(activity, 5.0f));
        dotParams.setMarginEnd(AppStyle.dp(activity, 6.0f));
        controlsRow.addView(dot, dotParams);
        controlsRow.addView(dateText2);
        controlsRow.addView(greetingText);
        controlsRow.addView(dashText);
        LinearLayout.LayoutParams controlsParams = new LinearLayout.LayoutParams(-1, -2);
        // The start margin is 57dp, while the greeting row above uses 56dp.
        controlsParams.setMarginStart(AppStyle.dp(activity, 57.0f));
        controlsParams.setMarginEnd(AppStyle.dp(activity, 56.0f));
        controlsParams.topMargin = AppStyle.dp(activity, 5.0f);
        contentLayout2.addView(controlsRow, controlsParams);
        FrameLayout statsRow = new FrameLayout(activity);
        statsRow.setPadding(AppStyle.dp(activity, 56.0f), 0, AppStyle.dp(activity, 56.0f), 0);
        TextView statsWalkthroughButton = AppStyle.createText(activity, "", 8.0f, -1802198088, 500, true, iconCacheSize);
        statsRow.addView(statsWalkthroughButton, new FrameLayout.LayoutParams(-2, -2, 8388629));
        LinearLayout.LayoutParams statsRowParams = new LinearLayout.LayoutParams(-1, -2);
        statsRowParams.topMargin = AppStyle.dp(activity, 18.0f);
        statsRowParams.bottomMargin = AppStyle.dp(activity, 8.0f);
        contentLayout2.addView(statsRow, statsRowParams);
        // The outer frame does not clip, but the inner frame does. Cards are therefore cut off at
        // the 46dp side margins, while the arrows at 20dp from the edges sit outside the clipped
        // area.
        FrameLayout shelfContainer = new FrameLayout(activity);
        shelfContainer.setClipChildren(false);
        shelfContainer.setClipToPadding(false);
        FrameLayout shelfContainerClip = new FrameLayout(activity);
        shelfContainerClip.setClipChildren(true);
        shelfContainerClip.setClipToPadding(true);
        AutoScrollGroup shelfScroll = new AutoScrollGroup(activity);
        shelfScroll.setHorizontalScrollBarEnabled(false);
        shelfScroll.setOverScrollMode(2);
        // The scroller itself does not take focus, so D-pad focus lands on the cards inside it.
        shelfScroll.setFocusable(false);
        shelfScroll.setClipChildren(false);
        shelfScroll.setClipToPadding(false);
        shelfScroll.setPadding(AppStyle.dp(activity, 10.0f), AppStyle.dp(activity, 8.0f), AppStyle.dp(activity, 10.0f), AppStyle.dp(activity, 8.0f));
        // Both card rows occupy the same spot in shelfStack. The shortcut row starts hidden, so
        // only the top row shows at first.
        FrameLayout shelfStack = new FrameLayout(activity);
        shelfStack.setClipChildren(false);
        shelfStack.setClipToPadding(false);
        LinearLayout topCardsRow = new LinearLayout(activity);
        topCardsRow.setOrientation(0);
        topCardsRow.setGravity(16);
        topCardsRow.setClipChildren(false);
        topCardsRow.setClipToPadding(false);
        LinearLayout doorCardsRow = new LinearLayout(activity);
        doorCardsRow.setOrientation(0);
        doorCardsRow.setGravity(16);
        doorCardsRow.setClipChildren(false);
        doorCardsRow.setClipToPadding(false);
        doorCardsRow.setVisibility(8);
        shelfStack.addView(topCardsRow, new FrameLayout.LayoutParams(-2, -2));
        shelfStack.addView(doorCardsRow, new FrameLayout.LayoutParams(-2, -2));
        shelfScroll.addView(shelfStack, new FrameLayout.LayoutParams(-2, -2));
        shelfContainerClip.addView(shelfScroll, new FrameLayout.LayoutParams(-1, -2));
        // Both arrows start hidden. They are passed to every updater and to the returned shelf
        // task.
        TextView prevArrow = AppStyle.createText(activity, "‹", 22.0f, 1942738401, 300, true, iconCacheSize);
        prevArrow.setVisibility(8);
        TextView nextArrow = AppStyle.createText(activity, "›", 22.0f, 1942738401, 300, true, iconCacheSize);
        nextArrow.setVisibility(8);
        FrameLayout.LayoutParams shelfClipParams = new FrameLayout.LayoutParams(-1, -2);
        shelfClipParams.setMarginStart(AppStyle.dp(activity, 46.0f));
        shelfClipParams.setMarginEnd(AppStyle.dp(activity, 46.0f));
        shelfContainer.addView(shelfContainerClip, shelfClipParams);
        FrameLayout.LayoutParams prevArrowParams = new FrameLayout.LayoutParams(-2, -2, 8388627);
        prevArrowParams.setMarginStart(AppStyle.dp(activity, 20.0f));
        shelfContainer.addView(prevArrow, prevArrowParams);
        FrameLayout.LayoutParams nextArrowParams = new FrameLayout.LayoutParams(-2, -2, 8388629);
        nextArrowParams.setMarginEnd(AppStyle.dp(activity, 20.0f));
        shelfContainer.addView(nextArrow, nextArrowParams);
        contentLayout2.addView(shelfContainer, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout labelRow = new LinearLayout(activity);
        labelRow.setOrientation(0);
        labelRow.setGravity(17);
        TextView label = AppStyle.createText(activity, "ПРИЛОЖЕНИЯ И НАСТРОЙКИ", 7.8f * textScale, -1967470372, 500, true, iconCacheSize);
        label.setLetterSpacing(0.14f);
        label.setIncludeFontPadding(false);
        // One BooleanHolder is shared by the arrow indicator, every ShelfItemUpdater and the shelf
        // task, so all of them read the same expanded state.
        BooleanHolder expanded = new BooleanHolder();
        ArrowIndicatorView arrowIndicatorView = new ArrowIndicatorView(activity, expanded);
        labelRow.addView(label);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(AppStyle.dp(activity, 8.0f), AppStyle.dp(activity, 5.5f));
        arrowParams.setMarginStart(AppStyle.dp(activity, 6.0f));
        labelRow.addView(arrowIndicatorView, arrowParams);
        LinearLayout.LayoutParams labelRowParams = new LinearLayout.LayoutParams(-1, -2);
        labelRowParams.topMargin = AppStyle.dp(activity, 10.0f);
        labelRowParams.bottomMargin = AppStyle.dp(activity, 16.0f);
        contentLayout2.addView(labelRow, labelRowParams);
        background.addView(contentLayout2, new FrameLayout.LayoutParams(-1, -2, 80));
        // The whole tree becomes part of launcherRoot here, before any cards exist. The cards are
        // added to the already attached rows below.
        launcherRoot.addView(background, new FrameLayout.LayoutParams(-1, -1));
        // These holders are created once and passed by reference to every card, updater and
        // returned task. currentTab is the only one given a starting value, which is initialTab.
        MutableInt groupIdx = new MutableInt();
        MutableInt inGroupIdx = new MutableInt();
        MutableInt focusIndex = new MutableInt();
        MutableInt scrollOffset = new MutableInt();
        MutableInt pendingScroll = new MutableInt();
        MutableInt currentTab = new MutableInt();
        currentTab.value = initialTab;
        // These lists mirror the children of topCardsRow and doorCardsRow in the same order. The
        // focus chaining below depends on that order.
        ArrayList<FocusBorderView> topCards = new ArrayList<>();
        ArrayList<FocusBorderView> shortcutCards = new ArrayList<>();
        ArrayList<View> visibilityTargets = new ArrayList<>();
        GradientDrawable dotBg = new GradientDrawable();
        dotBg.setShape(1);
        dotBg.setColor(-10193781);
        dot.setBackground(dotBg);
        DialogHolder dialogHolder = new DialogHolder();
        // The listener keeps a reference to visibilityTargets. Entries that buildCard adds later
        // are therefore seen on scroll.
        shelfScroll.setOnScrollChangeListener(new ScrollVisibilityListener(shelfScroll, visibilityTargets));
        int cardIndex = 0;
        // Each top card gets its own ShelfItemUpdater with selector 0. buildCard receives the
        // card's index, the total count and group 0.
        for (HomeCard card : cardList) {
            int index = cardIndex++;
            if (index < 0) {
                CollectionHelpers.throwIndexOverflow();
                throw null;
            }
            // cardList is no longer modified at this point, so cardCount is the same for every
            // card.
            int cardCount = cardList.size();
            ShelfItemUpdater shelfItemUpdater = new ShelfItemUpdater(groupIdx, cardList, shelfDoors, topCards, shortcutCards, topCardsRow, doorCardsRow, label, expanded, arrowIndicatorView, inGroupIdx, focusIndex, scrollOffset, pendingScroll, shelfScroll, activity, visibilityTargets, greetText, dialogHolder, primaryText, dotBg, normalTextColor, dateText2, cardBg, greetingText, dashText, statsWalkthroughButton, prevArrow, nextArrow, (byte) 0);
            FocusBorderView cardView = buildCard(activity, themeColors, isDarkThemeEnabled, noDockStyle, bodyColor, dockGlass, customAccent, darkTooltipBackground, accentItemColor, iconCacheSize, textScale, accentColor, currentTab, focusType, toastImage, surfaceOpacity, visibilityTargets, normalTextColor, primaryText, iconLoader, functionStartTimerColor, cardBg, reducedEffects, launcherActions, inGroupIdx, focusIndex, shelfScroll, scrollOffset, pendingScroll, greetText, dialogHolder, dotBg, dateText2, greetingText, dashText, statsWalkthroughButton, prevArrow, nextArrow, cardList, shelfDoors, card, index, cardCount, 0, shelfItemUpdater);
            topCardsRow.addView(cardView);
            topCards.add(cardView);
        }
        // Shortcut cards follow the same pattern as top cards, but with group 1 and updater
        // selector 1.
        Iterator<HomeCard> doorIterator = shelfDoors.iterator();
        int doorIndex = 0;
        while (doorIterator.hasNext()) {
            HomeCard door = doorIterator.next();
            int nextDoorIndex = doorIndex + 1;
            if (doorIndex < 0) {
                CollectionHelpers.throwIndexOverflow();
                throw null;
            }
            int doorCount = shelfDoors.size();
            ShelfItemUpdater shelfItemUpdater = new ShelfItemUpdater(groupIdx, cardList, shelfDoors, topCards, shortcutCards, topCardsRow, doorCardsRow, label, expanded, arrowIndicatorView, inGroupIdx, focusIndex, scrollOffset, pendingScroll, shelfScroll, activity, visibilityTargets, greetText, dialogHolder, primaryText, dotBg, normalTextColor, dateText2, cardBg, greetingText, dashText, statsWalkthroughButton, prevArrow, nextArrow, (byte) 1);
            FocusBorderView doorView = buildCard(activity, themeColors, isDarkThemeEnabled, noDockStyle, bodyColor, dockGlass, customAccent, darkTooltipBackground, accentItemColor, iconCacheSize, textScale, accentColor, currentTab, focusType, toastImage, surfaceOpacity, visibilityTargets, normalTextColor, primaryText, iconLoader, functionStartTimerColor, cardBg, reducedEffects, launcherActions, inGroupIdx, focusIndex, shelfScroll, scrollOffset, pendingScroll, greetText, dialogHolder, dotBg, dateText2, greetingText, dashText, statsWalkthroughButton, prevArrow, nextArrow, cardList, shelfDoors, door, doorIndex, doorCount, 1, shelfItemUpdater);
            doorCardsRow.addView(doorView);
            shortcutCards.add(doorView);
            doorIndex = nextDoorIndex;
        }
        // Chain left/right focus inside each row; the ends point at themselves.
        Iterator cardGroups = CollectionHelpers.listOf(new List[]{topCards, shortcutCards}).iterator();
        int groupIndex = 0;
        while (cardGroups.hasNext()) {
            List group = (List) cardGroups.next();
            int nextGroupIndex = groupIndex + 1;
            if (groupIndex < 0) {
                CollectionHelpers.throwIndexOverflow();
                throw null;
            }
            int position = 0;
            for (Object element : group) {
                int nextPosition = position + 1;
                if (position < 0) {
                    CollectionHelpers.throwIndexOverflow();
                    throw null;
                }
                // Each neighbour is looked up by getId, so the links only work when each card view
                // carries a distinct id.
                View target = (View) element;
                View leftItem = (View) ListHelpers.getOrNull(position - 1, group);
                target.setNextFocusLeftId(leftItem != null ? leftItem.getId() : target.getId());
                View rightItem = (View) ListHelpers.getOrNull(nextPosition, group);
                target.setNextFocusRightId(rightItem != null ? rightItem.getId() : target.getId());
                position = nextPosition;
            }
            groupIndex = nextGroupIndex;
        }
        // The same four arguments are also stored in the ProfileDeleteAction that goes into the
        // result.
        linkFocusIds(newsBadge, topCards, currentTab, inGroupIdx);
        // The shelf always starts on group 0 with the final argument false. initialTab reaches
        // only the currentTab holder.
        selectTab(groupIdx, cardList, shelfDoors, topCards, shortcutCards, topCardsRow, doorCardsRow, label, expanded, arrowIndicatorView, inGroupIdx, focusIndex, scrollOffset, pendingScroll, shelfScroll, activity, visibilityTargets, greetText, dialogHolder, primaryText, dotBg, normalTextColor, dateText2, cardBg, greetingText, dashText, statsWalkthroughButton, prevArrow, nextArrow, 0, false);
        // The result hands back topCards and tasks built over the same holders and views.
        // DateUpdater gets the same SimpleDateFormat objects, the shared headerLastUpdate, the
        // Date used for the first update, and the fixed weatherText. ShelfUpdateTask gets exactly
        // the argument set that each ShelfItemUpdater received.
        return new GridResult(topCards, 0, 0, null, null, new ProfileDeleteAction(newsBadge, topCards, currentTab, inGroupIdx), new ShelfUpdateTask(groupIdx, cardList, shelfDoors, topCards, shortcutCards, topCardsRow, doorCardsRow, label, expanded, arrowIndicatorView, inGroupIdx, focusIndex, scrollOffset, pendingScroll, shelfScroll, activity, visibilityTargets, greetText, dialogHolder, primaryText, dotBg, normalTextColor, dateText2, cardBg, greetingText, dashText, statsWalkthroughButton, prevArrow, nextArrow), null, new DateUpdater(hourFormat, minuteFormat, secondsFormat, ampmFormat, dateFormat, datePastFormat, headerLastUpdate, date, hourText, minuteText, secondsText, ampmText, clockDate, ruLocale, weatherText, dateText, sceneModeEnabled, activity, newsBadge, launcherName, topCards, currentTab, inGroupIdx), null, null, null, null, null, null, null, 65182);
    }
}
