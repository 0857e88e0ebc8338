/*
 * Builds the launcher home screen inside the given FrameLayout, choosing a style from the "layout"
 * preference. The "focus" and "stage" styles are assembled inline here; "bento", "list",
 * "console", "grid", "nord" and the fallback style are handed to other builders. Each branch
 * creates views, wires D-pad focus between them, and returns a BuiltHome with the focusable views,
 * a bottom focus id and callbacks. Listeners and controllers receive small mutable holders
 * (MutableInt, FloatValue, Holder, HashMap) that the builder sets up. Those holders are the state
 * they share while the screen is live.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.NowPlayingService;

/**
 * Holds only static members, and since the class is abstract it cannot be instantiated directly.
 */
public abstract class ActivationManager {
    public static volatile String activationKey = "";
    public static volatile long lastUpdateTime;
    public static volatile long elapsedTime;
    public static boolean initialized;
    public static long trustedAnchorMs;

    public static volatile ConfigHolder4 sharedConfig;
    public static final Object lock = new Object();

    // Builds the home screen in the layout style chosen in the preferences.
    public static BuiltHome createLayout(MainActivity activity, FrameLayout layout, List items, List items2, List list, List list2, CalendarEvent calendarEvent, WeatherReport sw, PlayerSession session, String newsText, AppIconLoader iconLoader, GlassManager glass, int topId, LauncherActions actions, List list3, String str) {
        ColorScheme themeColors = AppStyle.colorScheme;
        // Each getClass() call is a bare null check: it throws NullPointerException right away if
        // layout, session, newsText, iconLoader, glass or str is null. No half-built view tree can
        // reach the caller this way.
        layout.getClass();
        session.getClass();
        newsText.getClass();
        iconLoader.getClass();
        glass.getClass();
        str.getClass();
        PathInterpolator defaultInterpolator = Prefs.defaultInterpolator;
        // A Java switch on a String throws NullPointerException if the preference comes back null.
        // Any non-null value not matched below falls through to the shared build call at the end.
        String layout2 = Prefs.getString(activity, "layout");
        switch (layout2) {
            case "bento": {
                HomeLayout home = new HomeLayout(activity, iconLoader, glass, actions);
                BuiltHome content = home.buildLayout(layout, items, str, sw, session, list2, newsText);
                return content;
            }
            case "list":
                return buildAppListPanel(activity, layout, items, iconLoader, glass, topId, actions);
            case "console": {
                HomeScreen console = new HomeScreen(activity, iconLoader, actions);
                BuiltHome content2 = console.buildScreen(layout, items, str, list, list2, calendarEvent, sw, session, newsText);
                return content2;
            }
            case "grid":
                return buildGrid(activity, layout, list3, iconLoader, topId, actions);
            case "focus": {
                ThemeColors theme = Prefs.getThemeColors(activity);
                boolean isDark = Prefs.isDarkMode(activity);
                String fontFamily = getFontFamily(activity);
                boolean isQuiet = Prefs.isQuietMode(activity);
                ViewGroup root = new FrameLayout(activity);
                root.setClipChildren(false);
                root.setClipToPadding(false);
                // Fixed card frame of 214×246dp for every focus card, converted to pixels once and
                // reused for each card's layout params.
                int cardWidth = AppStyle.dpToPx(activity, 214.0F);
                int cardHeight = AppStyle.dpToPx(activity, 246.0F);
                // Camera distance for 3D card rotation, scaled by screen density so the
                // perspective looks the same on every screen. For example, density 2.0 gives 2.0 ×
                // 6400 = 12800.
                float density = activity.getResources().getDisplayMetrics().density * 6400.0F;
                // The MutableInt, FloatValue and Holder objects created here are passed by
                // reference into CarouselLayout and the update helpers. They act as shared mutable
                // state for the carousel's position, last scroll delta and running animator after
                // this method returns.
                MutableInt currentIndex = new MutableInt();
                FloatValue lastDelta = new FloatValue();
                MutableInt animatingTo = new MutableInt();
                // Integer.MIN_VALUE is a value no card index can take, so the carousel starts with
                // no animation target rather than target 0.
                animatingTo.value = Integer.MIN_VALUE;
                Holder animator = new Holder();
                DecelerateInterpolator decelerate = new DecelerateInterpolator(2.0F);
                ArrayList cards = new ArrayList();
                ArrayList labels = new ArrayList();
                LinearLayout dotsLayout = new LinearLayout(activity);
                dotsLayout.setOrientation(0);
                dotsLayout.setGravity(17);
                // At most nine page dots are built even when there are more items. For example, 14
                // items still get 9 dots.
                int dotCount = Math.min(items.size(), 9);
                ArrayList<View> dotViews = new ArrayList<>();
                ArrayList<GradientDrawable> dotDrawables = new ArrayList<>();
                int accentColor = theme.accent;
                int dotAccent = Prefs.scaleAlpha(0.3f, accentColor);
                int dotSize = AppStyle.dpToPx(activity, 6.0F);
                int dotHeight = AppStyle.dpToPx(activity, 4.5F);
                boolean motionEnabled = AppStyle.isMotionEnabled(activity);
                // With zero or one item no dots are built, so dotViews and dotDrawables stay empty
                // and dotsLayout is added empty.
                if (dotCount > 1) {
                    dotsLayout.setClipChildren(false);
                    dotsLayout.setClipToPadding(false);
                    for (int i = 0; i < dotCount; i++) {
                        PathInterpolator interpolator = Prefs.defaultInterpolator;
                        GradientDrawable dotDrawable = Prefs.roundedBackground(activity, dotAccent, 3.0F);
                        View dot = new View(activity);
                        dot.setBackground(dotDrawable);
                        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotHeight);
                        // Every dot except the last gets a 9dp end margin, so spacing only appears
                        // between dots.
                        if (i < dotCount - 1) {
                            ColorScheme dotColors = AppStyle.colorScheme;
                            dotParams.setMarginEnd(AppStyle.dpToPx(activity, 9.0F));
                        }
                        dotsLayout.addView(dot, dotParams);
                        dotViews.add(dot);
                        dotDrawables.add(dotDrawable);
                    }
                }
                MutableInt selectedIndex = new MutableInt();
                // selectedIndex starts at -1, a value no dot index can take. The first
                // updateItemColors call below therefore compares against no prior selection.
                selectedIndex.value = -1;
                ColorScheme alphaColors = AppStyle.colorScheme;
                // These four pixel values go both into CarouselLayout and into the initial
                // updateCarousel call. The same geometry therefore drives the first frame and
                // later scroll updates.
                float alpha = AppStyle.dpToPx(activity, 212.0F);
                float alpha2 = AppStyle.dpToPx(activity, 146.0F);
                float cardWidthPx = AppStyle.dpToPx(activity, 358.0F);
                float cardHeightPx = AppStyle.dpToPx(activity, 108.0F);
                Holder selectedIndexRef = new Holder();
                // CarouselLayout receives every shared holder and list created above. cards and
                // labels are still empty here and are filled by the item loop below, so the
                // carousel must not be laid out before that loop finishes.
                CarouselLayout carousel = new CarouselLayout(activity, items, currentIndex, actions, animator, lastDelta, dotViews, selectedIndex, dotDrawables, accentColor, dotAccent, motionEnabled, cards, animatingTo, alpha, alpha2, cardWidthPx, cardHeightPx, labels, selectedIndexRef, decelerate);
                carousel.setId(View.generateViewId());
                carousel.setFocusable(true);
                carousel.setFocusableInTouchMode(true);
                carousel.setClickable(true);
                carousel.setClipChildren(false);
                carousel.setClipToPadding(false);
                // The carousel's tag and content description start as the first item. With an
                // empty items list both are null, because first() is checked for null only when
                // reading the label.
                KeyedLabel topItem = (KeyedLabel) ListUtils.first(items);
                carousel.setTag(topItem);
                KeyedLabel firstItem = (KeyedLabel) ListUtils.first(items);
                carousel.setContentDescription(firstItem != null ? firstItem.getLabel() : null);
                // Pressing up from the carousel moves focus to the view whose id the caller passed
                // as topId.
                carousel.setNextFocusUpId(topId);
                // selectedIndexRef is filled only after the carousel exists, because the
                // ViewIdSetter it holds needs the carousel instance. The holder was already passed
                // to the constructor empty.
                selectedIndexRef.value = new ViewIdSetter(carousel, (byte) 0);
                // One card is built per item, in list order. The card's index in cards matches its
                // item's index in items, which the carousel and dots rely on when mapping
                // positions.
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    KeyedLabel item = (KeyedLabel) iterator.next();
                    PathInterpolator interpolator2 = Prefs.defaultInterpolator;
                    boolean isAction = item instanceof ActionItem;
                    // The card colour comes from the item's key and whether it is an ActionItem.
                    // The gradient runs from that colour at 0.9 alpha to the same colour blended
                    // 52% toward a fixed colour, diagonally from top-left to bottom-right.
                    int accent = Prefs.colorForKey(item.getKey(), isAction);
                    GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
                    int gradStart = Prefs.scaleAlpha(0.9f, accent);
                    int gradEnd = ThemePalette.blendColors(0.52f, accent, -16118252);
                    GradientDrawable backdrop = new GradientDrawable(orientation, new int[]{gradStart, gradEnd});
                    ColorScheme cornerColors = AppStyle.colorScheme;
                    backdrop.setCornerRadius(AppStyle.dpToPx(activity, 24.0F));
                    LinearLayout card = new LinearLayout(activity);
                    card.setOrientation(1);
                    card.setGravity(17);
                    card.setBackground(backdrop);
                    card.setPadding(AppStyle.dpToPx(activity, 20.0F), AppStyle.dpToPx(activity, 26.0F), AppStyle.dpToPx(activity, 20.0F), AppStyle.dpToPx(activity, 22.0F));
                    card.setCameraDistance(density);
                    card.setTag(item);
                    // Cards are hidden from accessibility services because the carousel itself
                    // carries the focused item's content description.
                    card.setImportantForAccessibility(2);
                    ImageView iconView = new ImageView(activity);
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Handler handler = IconHelper.mainHandler;
                    // The icon is loaded asynchronously through IconHelper with a 480 size
                    // argument, so the ImageView may be empty when first shown.
                    IconHelper.bindIcon(activity, item, iconView, -1, iconLoader, false, null, null, null, 480);
                    TextView titleView = AppStyle.createTextView(activity, item.getLabel(), 20.0F, -1, 600, true, fontFamily);
                    titleView.setGravity(17);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    // Each card's call-to-action pill is collected into labels. The carousel
                    // update code receives that list separately from the cards list.
                    TextView ctaView = AppStyle.createTextView(activity, "Открыть", 12.0F, -15986666, 600, true, fontFamily);
                    ctaView.setGravity(17);
                    ctaView.setBackground(Prefs.roundedBackground(activity, -385875969, 12.0F));
                    ctaView.setPadding(AppStyle.dpToPx(activity, 16.0F), AppStyle.dpToPx(activity, 5.0F), AppStyle.dpToPx(activity, 16.0F), AppStyle.dpToPx(activity, 5.0F));
                    int iconSize = AppStyle.dpToPx(activity, 86.0F);
                    int iconHeight = AppStyle.dpToPx(activity, 62.0F);
                    card.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconHeight));
                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
                    titleParams.topMargin = AppStyle.dpToPx(activity, 22.0F);
                    card.addView(titleView, titleParams);
                    LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(-2, -2);
                    ctaParams.topMargin = AppStyle.dpToPx(activity, 16.0F);
                    card.addView(ctaView, ctaParams);
                    // Every card gets the same centred 214×246dp frame inside the carousel, so in
                    // plain layout terms they all sit on top of each other.
                    FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(cardWidth, cardHeight, 17);
                    carousel.addView(card, cardParams);
                    cards.add(card);
                    labels.add(ctaView);
                }
                ColorScheme cardColors = AppStyle.colorScheme;
                // The carousel is 304dp tall and vertically centred. The dots sit bottom-centre
                // 78dp up, and the hero pill (if any) sits below them, 26dp from the bottom.
                int carouselHeight = AppStyle.dpToPx(activity, 304.0F);
                FrameLayout.LayoutParams carouselParams = new FrameLayout.LayoutParams(-1, carouselHeight, 17);
                root.addView(carousel, carouselParams);
                int dotsHeight = AppStyle.dpToPx(activity, 12.0F);
                FrameLayout.LayoutParams dotsParams = new FrameLayout.LayoutParams(-2, dotsHeight, 81);
                dotsParams.bottomMargin = AppStyle.dpToPx(activity, 78.0F);
                root.addView(dotsLayout, dotsParams);
                // Only the first Watch Next entry is used. Its package name is resolved to an app
                // label for the subtitle, and a null label becomes the empty string.
                WatchNextItem watchNext = (WatchNextItem) ListUtils.first(list2);
                String continueLabel = null;
                if (watchNext != null) {
                    WatchNextUtils watchNextUtils = WatchNextUtils.instance;
                    continueLabel = WatchNextUtils.getAppLabel(activity, watchNext.getPackageName());
                }
                String safeContinueLabel = continueLabel != null ? continueLabel : "";
                SessionTracker sessionTracker = NowPlayingService.sessionTracker;
                String nowPlaying;
                // The pill text is chosen in priority order. An active session with a non-empty
                // title shows "♪  title" plus the artist part. Otherwise a Watch Next entry shows
                // the continue text, but only when quiet mode is off. If neither applies the text
                // is empty and no pill is built.
                if (ByteKey.isSessionActive(session) && session.getTitle().length() > 0) {
                    String title = session.getTitle();
                    String artist = session.getArtist();
                    String artistPrefix = artist.length() > 0 ? StringKt.withSeparator(" — ", artist) : "";
                    nowPlaying = StringKt.concatParts("♪  ", title, artistPrefix);
                } else if (watchNext != null && !isQuiet) {
                    ItemList subtitleItems = MathUtils2.createItemList();
                    // The subtitle parts are the app label (skipped when blank) and the remaining
                    // minutes (skipped when zero or less). For example, label "Кино" and 12
                    // minutes join as "Кино · ещё 12 мин", and the pill appends " · " plus that
                    // string.
                    if (!StringUtils.isBlank(safeContinueLabel)) {
                        subtitleItems.add(safeContinueLabel);
                    }
                    if (watchNext.getMinutesLeft() > 0L) {
                        String minutesText = "ещё " + watchNext.getMinutesLeft() + " мин";
                        subtitleItems.add(minutesText);
                    }
                    String subtitle = ListUtils.joinToString(MathUtils2.snapshot(subtitleItems), " · ", null, 62);
                    String subtitleSuffix = subtitle.length() > 0 ? " · " + subtitle : "";
                    nowPlaying = StringKt.concatParts("▶  Продолжить: ", watchNext.getTitle(), subtitleSuffix);
                } else {
                    nowPlaying = "";
                }
                TextView heroPill = null;
                // The pill is built only when there is text. Otherwise the carousel's down focus
                // points at itself, so pressing down cannot leave it.
                if (nowPlaying.length() > 0) {
                    PathInterpolator interpolator3 = Prefs.defaultInterpolator;
                    // In dark mode the pill uses a fixed base colour; in light mode it uses the
                    // theme overlay colour. The focus listener swaps between this backdrop and the
                    // secondary-colour drawable.
                    int pillBaseColor = isDark ? 2047545366 : theme.overlayColor;
                    GradientDrawable pillBackdrop = Prefs.roundedBackground(activity, pillBaseColor, 16.0F);
                    GradientDrawable pillFocus = Prefs.roundedBackground(activity, theme.secondaryColor, 16.0F);
                    heroPill = AppStyle.createTextView(activity, nowPlaying, 13.5F, theme.accent, 500, true, fontFamily);
                    heroPill.setId(View.generateViewId());
                    heroPill.setFocusable(true);
                    heroPill.setClickable(true);
                    heroPill.setGravity(17);
                    heroPill.setEllipsize(TextUtils.TruncateAt.END);
                    heroPill.setMaxWidth(AppStyle.dpToPx(activity, 540.0F));
                    heroPill.setBackground(pillBackdrop);
                    heroPill.setPadding(AppStyle.dpToPx(activity, 20.0F), AppStyle.dpToPx(activity, 9.0F), AppStyle.dpToPx(activity, 20.0F), AppStyle.dpToPx(activity, 9.0F));
                    heroPill.setOnFocusChangeListener(new KioskHeroPillFocusListener(pillFocus, pillBackdrop, heroPill, theme, (byte) 4));
                    // Click and long-click handlers get the session, the Watch Next entry and the
                    // quiet flag, so they can act on whichever source produced the pill text.
                    heroPill.setOnClickListener(new ButtonClickListener(actions, session, watchNext, isQuiet));
                    heroPill.setOnLongClickListener(new LongClickHandler3(actions, session, watchNext, isQuiet));
                    // Up returns to the carousel. Down, left and right all point at the pill
                    // itself, trapping the D-pad there except for moving up.
                    heroPill.setNextFocusUpId(carousel.getId());
                    heroPill.setNextFocusDownId(heroPill.getId());
                    heroPill.setNextFocusLeftId(heroPill.getId());
                    heroPill.setNextFocusRightId(heroPill.getId());
                    carousel.setNextFocusDownId(heroPill.getId());
                    FrameLayout.LayoutParams pillParams = new FrameLayout.LayoutParams(-2, -2, 81);
                    pillParams.bottomMargin = AppStyle.dpToPx(activity, 26.0F);
                    root.addView(heroPill, pillParams);
                } else {
                    carousel.setNextFocusDownId(carousel.getId());
                }
                // The display mode is seeded with the first item's key colour. No call is made
                // when items is empty.
                KeyedLabel firstItemForPalette = (KeyedLabel) ListUtils.first(items);
                if (firstItemForPalette != null) {
                    PathInterpolator interpolator4 = Prefs.defaultInterpolator;
                    int paletteColor = Prefs.colorForKey(firstItemForPalette.getKey(), firstItemForPalette instanceof ActionItem);
                    actions.setDisplayMode(paletteColor);
                }
                // Paints the first frame with offset 0 and the initial dot colours. The carousel
                // therefore looks right before any key or scroll event arrives.
                updateCarousel(cards, animatingTo, alpha, alpha2, cardWidthPx, cardHeightPx, labels, selectedIndexRef, 0.0f);
                updateItemColors(dotViews, currentIndex, selectedIndex, dotDrawables, accentColor, dotAccent, motionEnabled);
                layout.addView(root, new FrameLayout.LayoutParams(-1, -1));
                // The focusables come from the carousel's subtree. The bottom focus id is the pill
                // when it exists, otherwise topId, matching the down-focus wiring above.
                List<View> focusables = MathUtils2.collectFocusables(carousel);
                int bottomFocusId = heroPill != null ? heroPill.getId() : topId;
                ViewIdSetter idSetter = new ViewIdSetter(carousel, (byte) 1);
                BackgroundTask7 clearHints = new BackgroundTask7(carousel, animator, (byte) 29);
                return new BuiltHome(focusables, bottomFocusId, 0, null, null, idSetter, null, null, null, null, null, clearHints, null, null, null, null, 63452);
            }
            case "stage": {
                ThemeColors theme = Prefs.getThemeColors(activity);
                boolean isDark = theme.isDark;
                String fontFamily = getFontFamily(activity);
                ViewGroup root = new FrameLayout(activity);
                root.setClipChildren(false);
                root.setClipToPadding(false);
                DialogFactory dialogFactory = WeatherView2.renderer;
                // calendarVisible is true only when DialogFactory reports no active dialog. It
                // gates the background glyph animation and is passed on to bindAppItem and every
                // card's focus controller.
                boolean calendarVisible = DialogFactory.getActiveDialog(activity) == null;
                ImageView bgGlyph = new ImageView(activity);
                ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
                bgGlyph.setScaleType(scaleType);
                bgGlyph.setAlpha(0.16f);
                bgGlyph.setRotation(-8.0F);
                bgGlyph.setImportantForAccessibility(2);
                int glyphSize = AppStyle.dpToPx(activity, 420.0F);
                int glyphSize2 = AppStyle.dpToPx(activity, 280.0F);
                FrameLayout.LayoutParams glyphParams = new FrameLayout.LayoutParams(glyphSize, glyphSize2, 8388661);
                glyphParams.topMargin = AppStyle.dpToPx(activity, 130.0F);
                glyphParams.rightMargin = AppStyle.dpToPx(activity, 36.0F);
                root.addView(bgGlyph, glyphParams);
                ValueAnimator glyphAvatar = null;
                // The drifting glyph animates only when no dialog is active and the device is not
                // in the reduced performance tier. Otherwise glyphAvatar stays null, and the
                // resume and pause callbacks returned at the end are built around a null animator.
                if (calendarVisible && !PerfTiers.isReducedTier(activity)) {
                    // Layer type 2 is LAYER_TYPE_HARDWARE, so the repeated rotation and
                    // translation updates redraw from a cached layer.
                    bgGlyph.setLayerType(2, null);
                    float glyphDrift = AppStyle.dpToPx(activity, 26.0F);
                    // The animator runs 0→1 over 9 s, repeats forever (-1) and reverses each cycle
                    // (mode 2). With linear timing the glyph drifts back and forth across the 26dp
                    // range given to the listener.
                    ValueAnimator animator2 = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator2.setDuration(9000L);
                    animator2.setRepeatCount(-1);
                    animator2.setRepeatMode(2);
                    animator2.setInterpolator(new LinearInterpolator());
                    animator2.addUpdateListener(new StageGlyphUpdateListener(bgGlyph, glyphDrift, (byte) 0));
                    animator2.start();
                    glyphAvatar = animator2;
                }
                LinearLayout workPanel = new LinearLayout(activity);
                workPanel.setOrientation(1);
                workPanel.setClipChildren(false);
                LinearLayout heroRow = new LinearLayout(activity);
                heroRow.setOrientation(0);
                heroRow.setGravity(16);
                FrameLayout avatarFrame = new FrameLayout(activity);
                // The avatar frame clips its icon to the frame's outline. Its rounded background
                // is set later, once iconBoxBackdrop exists, so bindAppItem and the focus
                // controllers can recolour that same drawable.
                avatarFrame.setClipToOutline(true);
                ImageView icon = new ImageView(activity);
                icon.setScaleType(scaleType);
                int avatarSize = AppStyle.dpToPx(activity, 30.0F);
                int avatarHeight = AppStyle.dpToPx(activity, 30.0F);
                FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(avatarSize, avatarHeight, 17);
                avatarFrame.addView(icon, avatarParams);
                String textSize = Prefs.getString(activity, "textSize");
                // Hero label size follows the "textSize" preference: small scales 54 by 0.86 to
                // 46.44, large scales it by 1.12 to 60.48, and any other value keeps 54.
                float scale = StringUtils2.isEqual(textSize, "small") ? 0.86f : StringUtils2.isEqual(textSize, "large") ? 1.12f : 1.0f;
                KeyedLabel primary = (KeyedLabel) ListUtils.first(items);
                String primaryLabel = primary != null ? primary.getLabel() : null;
                // With an empty items list the hero label falls back to the empty string instead
                // of null.
                if (primaryLabel == null) {
                    primaryLabel = "";
                }
                TextView label = AppStyle.createTextView(activity, primaryLabel, scale * 54.0f, -1, getTextWeight(activity, 700), true, fontFamily);
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setMaxWidth(AppStyle.dpToPx(activity, 520.0F));
                // The hero label gets a 4dp-radius drop shadow offset 1dp downward in a fixed
                // colour, so the text stays readable over the background glyph.
                label.setShadowLayer(AppStyle.dpToPx(activity, 4.0F), 0.0f, AppStyle.dpToPx(activity, 1.0F), 1711276032);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 44.0F), AppStyle.dpToPx(activity, 44.0F));
                iconParams.setMarginEnd(AppStyle.dpToPx(activity, 14.0F));
                heroRow.addView(avatarFrame, iconParams);
                heroRow.addView(label, new LinearLayout.LayoutParams(-2, -2));
                workPanel.addView(heroRow, new LinearLayout.LayoutParams(-2, -2));
                TextView launch = AppStyle.createTextView(activity, "Открыть", 15.0F, -15658735, 600, true, fontFamily);
                launch.setGravity(17);
                launch.setBackground(Prefs.strokedBackground(activity, -1, 18.0F, 0, 0.0F));
                launch.setPadding(AppStyle.dpToPx(activity, 28.0F), 0, AppStyle.dpToPx(activity, 28.0F), 0);
                LinearLayout.LayoutParams launchParams = new LinearLayout.LayoutParams(-2, AppStyle.dpToPx(activity, 36.0F));
                launchParams.topMargin = AppStyle.dpToPx(activity, 28.0F);
                workPanel.addView(launch, launchParams);
                // The work panel holding the hero row and the "Открыть" button is pinned to the
                // top-start corner, 70dp in and 190dp down.
                FrameLayout.LayoutParams workParams = new FrameLayout.LayoutParams(-2, -2, 8388659);
                workParams.leftMargin = AppStyle.dpToPx(activity, 70.0F);
                workParams.topMargin = AppStyle.dpToPx(activity, 190.0F);
                root.addView(workPanel, workParams);
                // The scroll view is not focusable itself; focus goes to the cards inside.
                // Overscroll mode 2 is OVER_SCROLL_NEVER, so there is no edge glow.
                HorizontalScrollView carouselScroll = new HorizontalScrollView(activity);
                carouselScroll.setHorizontalScrollBarEnabled(false);
                carouselScroll.setOverScrollMode(2);
                carouselScroll.setFocusable(false);
                carouselScroll.setClipChildren(false);
                carouselScroll.setClipToPadding(false);
                carouselScroll.setPadding(AppStyle.dpToPx(activity, 70.0F), AppStyle.dpToPx(activity, 6.0F), AppStyle.dpToPx(activity, 70.0F), AppStyle.dpToPx(activity, 6.0F));
                LinearLayout trayRow = new LinearLayout(activity);
                trayRow.setOrientation(0);
                trayRow.setGravity(48);
                trayRow.setClipChildren(false);
                trayRow.setClipToPadding(false);
                ArrayList cards = new ArrayList();
                ArrayList cardHosts = new ArrayList();
                int cardWidth = AppStyle.dpToPx(activity, 60.0F);
                int cardHeight = AppStyle.dpToPx(activity, 92.0F);
                // cardCorner is the height-to-width ratio of a card, not a radius. For example, if
                // dpToPx gives 120px for 60dp and 184px for 92dp, it is 184/120 ≈ 1.533.
                float cardCorner = (float) cardHeight / cardWidth;
                int activeExpansion = AppStyle.dpToPx(activity, 130.0F);
                int labelGap = AppStyle.dpToPx(activity, 14.0F);
                // Each label sits at cardHeight + labelGap from its slot's left edge and is
                // activeExpansion wide, while the slot is only cardWidth wide. This padding equals
                // that overhang, giving the last card's label room to scroll into view. For
                // example, 184 − 120 + 28 + 260 = 352px.
                float trayPadding = cardHeight - cardWidth + labelGap + activeExpansion;
                trayRow.setPadding(0, 0, (int) trayPadding, 0);
                boolean motionEnabled = AppStyle.isMotionEnabled(activity);
                int iconBoxInt = -13421773;
                GradientDrawable iconBoxBackdrop = Prefs.strokedBackground(activity, iconBoxInt, 11.0f, 0, 0.0f);
                avatarFrame.setBackground(iconBoxBackdrop);
                int size = items.size();
                // iconsByIndex is sized to the item count. It and the two holders are shared by
                // bindAppItem and every card's FocusLabelController, so all of them see the same
                // cached icons and current selection.
                HashMap iconsByIndex = new HashMap(size);
                Holder holder = new Holder();
                holder.value = "";
                Holder selectedIndex = new Holder();
                KeyedLabel initialItem = (KeyedLabel) ListUtils.first(items);
                // The hero area is bound to the first item before any card has focus, so it is
                // never blank at start. The trailing true marks this as the initial bind.
                if (initialItem != null) {
                    bindAppItem(label, iconBoxBackdrop, activity, icon, iconLoader, selectedIndex, calendarVisible, bgGlyph, workPanel, actions, holder, iconsByIndex, initialItem, true);
                }
                int index = 0;
                for (Object item : items) {
                    // index can go negative only after int overflow, and then throwIndexOverflow
                    // aborts. The same guard recurs in the later loops.
                    if (index < 0) {
                        CollectionUtils2.throwIndexOverflow();
                    }
                    KeyedLabel appItem = (KeyedLabel) item;
                    PathInterpolator interpolator5 = Prefs.defaultInterpolator;
                    int focusBg = 0;
                    float focusRadius = 14.0f;
                    int focusStroke = -1;
                    float focusStrokeWidth = 1.5f;
                    // focusLeft is a transparent rounded drawable with a 1.5dp stroke. It is
                    // handed to the card's focus controller.
                    GradientDrawable focusLeft = Prefs.strokedBackground(activity, focusBg, focusRadius, focusStroke, focusStrokeWidth);
                    boolean isAction = appItem instanceof ActionItem;
                    int itemAccent = Prefs.colorForKey(appItem.getKey(), isAction);
                    FrameLayout cardContainer = new FrameLayout(activity);
                    cardContainer.setClipChildren(false);
                    cardContainer.setClipToPadding(false);
                    FrameLayout card = new FrameLayout(activity);
                    card.setId(View.generateViewId());
                    card.setFocusable(true);
                    card.setFocusableInTouchMode(true);
                    card.setClickable(true);
                    card.setLongClickable(true);
                    ColorScheme cardPadColors = AppStyle.colorScheme;
                    card.setPadding(AppStyle.dpToPx(activity, 2.0F), AppStyle.dpToPx(activity, 2.0F), AppStyle.dpToPx(activity, 2.0F), AppStyle.dpToPx(activity, 2.0F));
                    card.setContentDescription(appItem.getLabel());
                    card.setTag(appItem);
                    card.setClipChildren(false);
                    // A top-left pivot means any scaling of the card grows it to the right and
                    // down from its slot's corner.
                    card.setPivotX(0.0F);
                    card.setPivotY(0.0F);
                    FrameLayout cardImage = new FrameLayout(activity);
                    cardImage.setBackground(Prefs.strokedBackground(activity, itemAccent, 12.0f, 0, 0.0f));
                    cardImage.setClipToOutline(true);
                    ImageView cardIcon = new ImageView(activity);
                    cardIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    int cardIconSize = AppStyle.dpToPx(activity, 36.0F);
                    int cardIconHeight = AppStyle.dpToPx(activity, 24.0F);
                    FrameLayout.LayoutParams cardIconParams = new FrameLayout.LayoutParams(cardIconSize, cardIconHeight, 17);
                    cardImage.addView(cardIcon, cardIconParams);
                    Handler cardHandler = IconHelper.mainHandler;
                    // IconSizer is passed as a callback to bindIcon together with the icon's
                    // layout params, so the icon's size can be set when the icon loads (size
                    // argument 224).
                    IconSizer iconSizer = new IconSizer(activity, cardIconParams, cardIcon, (byte) 1);
                    IconHelper.bindIcon(activity, appItem, cardIcon, -1, iconLoader, false, null, null, iconSizer, 224);
                    card.addView(cardImage, new FrameLayout.LayoutParams(-1, -1));
                    TextView cardLabel = AppStyle.createTextView(activity, appItem.getLabel(), 17.0F, -1, 600, true, fontFamily);
                    cardLabel.setEllipsize(TextUtils.TruncateAt.END);
                    cardLabel.setGravity(8388627);
                    cardLabel.setShadowLayer(AppStyle.dpToPx(activity, 3.0F), 0.0f, AppStyle.dpToPx(activity, 1.0F), 1711276032);
                    // The side label starts fully transparent and INVISIBLE (visibility 4). It
                    // takes no space visually until the focus controller it is passed to changes
                    // it.
                    cardLabel.setAlpha(0.0f);
                    cardLabel.setVisibility(4);
                    // The card itself is cardWidth square. Its label is placed to the right of the
                    // slot, at cardHeight + labelGap, in a frame activeExpansion wide and
                    // cardHeight tall.
                    FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(cardWidth, cardWidth, 8388659);
                    cardContainer.addView(card, cardParams);
                    FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(activeExpansion, cardHeight, 8388659);
                    labelParams.leftMargin = cardHeight + labelGap;
                    cardContainer.addView(cardLabel, labelParams);
                    // One controller per card holds the card's own views plus every shared hero,
                    // scroll and tray object. Focus changes are the only path that updates the
                    // hero label, icon, background glyph and selection after the first bind.
                    FocusLabelController focusController = new FocusLabelController(focusLeft, cardCorner, cardLabel, motionEnabled, actions, appItem, cardContainer, cardHeight, labelGap, activeExpansion, activity, carouselScroll, label, iconBoxBackdrop, icon, iconLoader, selectedIndex, calendarVisible, bgGlyph, workPanel, holder, iconsByIndex, trayRow, trayPadding);
                    card.setOnFocusChangeListener(focusController);
                    // Only AppEntry and ActionItem are supported, and each gets listeners built
                    // with a different byte tag. Any other KeyedLabel subtype throws
                    // AppRuntimeException and aborts the whole build.
                    if (appItem instanceof AppEntry) {
                        card.setOnClickListener(new ActionClickListener4(actions, appItem, (byte) 3));
                        card.setOnLongClickListener(new LongClickHandler2(actions, appItem, (byte) 3));
                    } else if (isAction) {
                        card.setOnClickListener(new ActionClickListener4(actions, appItem, (byte) 4));
                        card.setOnLongClickListener(new LongClickHandler2(actions, appItem, (byte) 4));
                    } else {
                        throw new AppRuntimeException();
                    }
                    // Despite its name, slotWidth is used as the slot's height: cardHeight plus
                    // 8dp. The slot's width is cardWidth.
                    int slotWidth = AppStyle.dpToPx(activity, 8.0F) + cardHeight;
                    LinearLayout.LayoutParams slotParams = new LinearLayout.LayoutParams(cardWidth, slotWidth);
                    // Only the last slot gets no end margin, so the 10dp gap appears only between
                    // cards.
                    slotParams.setMarginEnd(index < CollectionUtils2.getLastIndex(items) ? AppStyle.dpToPx(activity, 10.0F) : 0);
                    trayRow.addView(cardContainer, slotParams);
                    cardHosts.add(cardContainer);
                    cards.add(card);
                    index++;
                }
                carouselScroll.addView(trayRow);
                ColorScheme scrollColors = AppStyle.colorScheme;
                // The tray strip is 20dp taller than a card and sits 68dp below the top of the
                // root.
                int carouselScrollHeight = AppStyle.dpToPx(activity, 20.0F) + cardHeight;
                FrameLayout.LayoutParams carouselScrollParams = new FrameLayout.LayoutParams(-1, carouselScrollHeight, 48);
                carouselScrollParams.topMargin = AppStyle.dpToPx(activity, 68.0F);
                root.addView(carouselScroll, carouselScrollParams);
                // heroButton starts empty and is filled only through focusSourceMapper. It ends up
                // holding the panel that cards send focus down to, or stays null.
                Holder heroButton = new Holder();
                ValueMapper focusSourceMapper = new ValueMapper(heroButton, (byte) 10);
                String fontFamilyBottom = getFontFamily(activity);
                LinearLayout bottomPanel = new LinearLayout(activity);
                bottomPanel.setOrientation(0);
                bottomPanel.setClipChildren(false);
                // Panel text uses a fixed base colour chosen by dark mode. The muted text and the
                // stroke are the same base colour at 64% and 10% alpha.
                int baseColor = isDark ? -15395046 : -1;
                PathInterpolator interpolator7 = Prefs.defaultInterpolator;
                int mutedColor = Prefs.scaleAlpha(0.64f, baseColor);
                int panelBackdropColor = isDark ? -1191182337 : 1191182336;
                int panelStrokeColor = Prefs.scaleAlpha(0.1f, baseColor);
                int bottomMaxWidth = AppStyle.dpToPx(activity, 820.0F);
                MutableInt containerWidth = new MutableInt();
                int gap = AppStyle.dpToPx(activity, 10.0F);
                int minPanelWidth = AppStyle.dpToPx(activity, 66.0F);
                Date today = new Date();
                // The weekday uses the device's default locale. Its first character is upper-cased
                // so lower-case weekday names still begin with a capital.
                String dayName = new SimpleDateFormat("EEEE", Locale.getDefault()).format(today);
                if (dayName.length() > 0) {
                    dayName = MathUtils2.toUpperChar(dayName.charAt(0)) + dayName.substring(1);
                }
                String date = new SimpleDateFormat("d MMMM", Locale.getDefault()).format(today);
                LinearLayout dayPanel = createPanelLayout(activity, panelBackdropColor, panelStrokeColor);
                TextView dayView = AppStyle.createTextView(activity, dayName, 17.0F, baseColor, 600, true, fontFamilyBottom);
                dayPanel.addView(dayView);
                TextView dateView = AppStyle.createTextView(activity, date, 12.0F, mutedColor, 500, true, fontFamilyBottom);
                dayPanel.addView(dateView);
                // Every panel goes through addSegment with the shared running width, the 820dp
                // maximum, the 66dp minimum, the 10dp gap and a preferred width. The day panel is
                // always offered first, at 150dp.
                addSegment(containerWidth, bottomMaxWidth, bottomPanel, minPanelWidth, gap, dayPanel, AppStyle.dpToPx(activity, 150.0F));
                // Weather is offered only when a report exists, is not stale, and "showWeather" is
                // on (on by default).
                if (sw != null && !sw.isStale() && Prefs.getBoolean(activity, "showWeather", true)) {
                    LinearLayout weatherPanel = createPanelLayout(activity, panelBackdropColor, panelStrokeColor);
                    String weatherTemp = Prefs.formatTemperature(sw.data, activity);
                    TextView tempView = AppStyle.createTextView(activity, weatherTemp, 20.0F, baseColor, 600, true, fontFamilyBottom);
                    weatherPanel.addView(tempView);
                    WeatherState weatherState = WeatherRepository.state;
                    String weatherDesc = ByteKey.weatherDescription(sw.code);
                    TextView weatherDescView = AppStyle.createTextView(activity, weatherDesc, 12.0F, mutedColor, 500, true, fontFamilyBottom);
                    weatherPanel.addView(weatherDescView);
                    addSegment(containerWidth, bottomMaxWidth, bottomPanel, minPanelWidth, gap, weatherPanel, AppStyle.dpToPx(activity, 150.0F));
                }
                // Music is offered only while the session is playing and "musicPlaying" is on (on
                // by default).
                if (session.isPlaying() && Prefs.getBoolean(activity, "musicPlaying", true)) {
                    LinearLayout musicPanel = new LinearLayout(activity);
                    musicPanel.setOrientation(0);
                    musicPanel.setGravity(16);
                    musicPanel.setPadding(AppStyle.dpToPx(activity, 10.0F), AppStyle.dpToPx(activity, 8.0F), AppStyle.dpToPx(activity, 12.0F), AppStyle.dpToPx(activity, 8.0F));
                    musicPanel.setBackground(Prefs.strokedBackground(activity, panelBackdropColor, 12.0f, panelStrokeColor, 1.0f));
                    FrameLayout artImage = new FrameLayout(activity);
                    artImage.setBackground(Prefs.strokedBackground(activity, Prefs.scaleAlpha(0.12f, baseColor), 7.0f, 0, 0.0f));
                    artImage.setClipToOutline(true);
                    ImageView artIcon = new ImageView(activity);
                    // With artwork the bitmap is centre-cropped. Without it a "music" UI icon
                    // tinted with the base colour is centred instead.
                    ImageView.ScaleType artScale = session.getArtwork() != null ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER;
                    artIcon.setScaleType(artScale);
                    if (session.getArtwork() != null) {
                        artIcon.setImageBitmap(session.getArtwork());
                    } else {
                        Handler artHandler = IconHelper.mainHandler;
                        artIcon.setImageDrawable(IconHelper.loadUiIcon(baseColor, activity, "music"));
                    }
                    artImage.addView(artIcon, new FrameLayout.LayoutParams(-1, -1));
                    LinearLayout textPanel = new LinearLayout(activity);
                    textPanel.setOrientation(1);
                    TextView trackTitle = AppStyle.createTextView(activity, session.getTitle(), 13.0F, baseColor, 600, true, fontFamilyBottom);
                    trackTitle.setEllipsize(TextUtils.TruncateAt.END);
                    textPanel.addView(trackTitle);
                    String artist = session.getArtist();
                    // A blank artist falls back to the session's fallback artist text.
                    if (StringUtils.isBlank(artist)) {
                        artist = session.getFallbackArtist();
                    }
                    TextView trackArtist = AppStyle.createTextView(activity, artist, 11.0F, mutedColor, 500, true, fontFamilyBottom);
                    trackArtist.setEllipsize(TextUtils.TruncateAt.END);
                    textPanel.addView(trackArtist);
                    LinearLayout.LayoutParams artParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 42.0F), AppStyle.dpToPx(activity, 42.0F));
                    artParams.setMarginEnd(AppStyle.dpToPx(activity, 10.0F));
                    musicPanel.addView(artImage, artParams);
                    musicPanel.addView(textPanel, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    addSegment(containerWidth, bottomMaxWidth, bottomPanel, minPanelWidth, gap, musicPanel, AppStyle.dpToPx(activity, 220.0F));
                }
                WatchNextItem watchNextItem = (WatchNextItem) ListUtils.first(list2);
                if (watchNextItem != null) {
                    LinearLayout watchPanel = createPanelLayout(activity, panelBackdropColor, panelStrokeColor);
                    String watchLabel = "Продолжить просмотр";
                    TextView watchLabelView = AppStyle.createTextView(activity, watchLabel, 10.0F, mutedColor, 500, true, fontFamilyBottom);
                    watchPanel.addView(watchLabelView);
                    TextView watchTitle = AppStyle.createTextView(activity, watchNextItem.getTitle(), 13.0F, baseColor, 600, true, fontFamilyBottom);
                    watchTitle.setEllipsize(TextUtils.TruncateAt.END);
                    watchPanel.addView(watchTitle);
                    // A progress bar is added only for progress above zero. The fill width is
                    // progress × 196dp in pixels: for example, 0.25 × 392px = 98px.
                    if (watchNextItem.getProgress() > 0.0f) {
                        FrameLayout progressTrack = new FrameLayout(activity);
                        progressTrack.setBackground(Prefs.roundedBackground(activity, Prefs.scaleAlpha(0.18f, baseColor), 2.0f));
                        progressTrack.setClipToOutline(true);
                        View progressFill = new View(activity);
                        progressFill.setBackgroundColor(baseColor);
                        float trackWidth = AppStyle.dpToPx(activity, 196.0F);
                        int progressInt = (int) (watchNextItem.getProgress() * trackWidth);
                        FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(progressInt, -1);
                        progressTrack.addView(progressFill, fillParams);
                        LinearLayout.LayoutParams trackParams = new LinearLayout.LayoutParams(-1, AppStyle.dpToPx(activity, 3.0F));
                        trackParams.topMargin = AppStyle.dpToPx(activity, 5.0F);
                        watchPanel.addView(progressTrack, trackParams);
                    }
                    addSegment(containerWidth, bottomMaxWidth, bottomPanel, minPanelWidth, gap, watchPanel, AppStyle.dpToPx(activity, 220.0F));
                }
                // The calendar panel needs an event and the "showCalendar" preference, which is
                // off by default. A blank time summary is replaced with "Далее".
                if (calendarEvent != null && Prefs.getBoolean(activity, "showCalendar", false)) {
                    LinearLayout calendarPanel = createPanelLayout(activity, panelBackdropColor, panelStrokeColor);
                    ThreadPoolExecutor calendarExecutor = CalendarSync.executor;
                    String calendarTitle = CalendarSync.formatEventSummaryTime(activity, calendarEvent);
                    if (StringUtils.isBlank(calendarTitle)) {
                        calendarTitle = "Далее";
                    }
                    TextView labelView = AppStyle.createTextView(activity, calendarTitle, 10.0F, mutedColor, 500, true, fontFamilyBottom);
                    calendarPanel.addView(labelView);
                    TextView calendarEventTitle = AppStyle.createTextView(activity, calendarEvent.getTitle(), 13.0F, baseColor, 600, true, fontFamilyBottom);
                    calendarEventTitle.setEllipsize(TextUtils.TruncateAt.END);
                    calendarPanel.addView(calendarEventTitle);
                    addSegment(containerWidth, bottomMaxWidth, bottomPanel, minPanelWidth, gap, calendarPanel, AppStyle.dpToPx(activity, 210.0F));
                }
                String sleepLabel = SleepTimer.formatRemaining(activity);
                String disabledLabel = "Выкл.";
                // The sleep panel is offered unless the formatted remaining time is exactly
                // "Выкл.".
                if (!StringUtils2.isEqual(sleepLabel, disabledLabel)) {
                    LinearLayout sleepPanel = createPanelLayout(activity, panelBackdropColor, panelStrokeColor);
                    String sleepTitle = "Таймер сна";
                    TextView sleepTitleView = AppStyle.createTextView(activity, sleepTitle, 10.0F, mutedColor, 500, true, fontFamilyBottom);
                    sleepPanel.addView(sleepTitleView);
                    TextView sleepValueView = AppStyle.createTextView(activity, sleepLabel, 16.0F, baseColor, 600, true, fontFamilyBottom);
                    sleepPanel.addView(sleepValueView);
                    addSegment(containerWidth, bottomMaxWidth, bottomPanel, minPanelWidth, gap, sleepPanel, AppStyle.dpToPx(activity, 140.0F));
                }
                // The news panel needs non-empty text and the "showNews" preference, off by
                // default. It is the only focusable panel in the bottom row.
                if (newsText.length() > 0 && Prefs.getBoolean(activity, "showNews", false)) {
                    GradientDrawable newsFocus = Prefs.strokedBackground(activity, panelBackdropColor, 12.0f, panelStrokeColor, 1.0f);
                    GradientDrawable newsBlur = Prefs.roundedBackground(activity, theme.secondaryColor, 12.0F);
                    String newsLabel = "Новости";
                    TextView newsLabelView = AppStyle.createTextView(activity, newsLabel, 10.0F, mutedColor, 500, true, fontFamilyBottom);
                    TextView newsBody = AppStyle.createTextViewDefaults(activity, newsText, 12.0F, baseColor, 500, false, fontFamilyBottom, 32);
                    newsBody.setMaxLines(2);
                    newsBody.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout newsPanel = createPanelLayout(activity, panelBackdropColor, panelStrokeColor);
                    newsPanel.setId(View.generateViewId());
                    newsPanel.setFocusable(true);
                    newsPanel.setClickable(true);
                    newsPanel.setBackground(newsFocus);
                    newsPanel.setContentDescription("Открыть новости");
                    newsPanel.addView(newsLabelView);
                    newsPanel.addView(newsBody);
                    newsPanel.setOnFocusChangeListener(new NewsFocusListener(newsBlur, newsFocus, newsLabelView, theme, mutedColor, newsBody, baseColor, activity));
                    newsPanel.setOnClickListener(new ActivityClickListener(actions, (byte) 1));
                    // addSegment may decline a panel. Comparing child counts before and after
                    // tells whether the news panel was actually added, and only then is it
                    // registered through focusSourceMapper as the cards' down target.
                    int childCount = bottomPanel.getChildCount();
                    addSegment(containerWidth, bottomMaxWidth, bottomPanel, minPanelWidth, gap, newsPanel, AppStyle.dpToPx(activity, 240.0F));
                    if (bottomPanel.getChildCount() > childCount) {
                        focusSourceMapper.add(newsPanel);
                    }
                }
                if (!list.isEmpty()) {
                    // At most four recent apps are shown. Panel height is 38dp per icon plus 24dp,
                    // capped at 120dp: one icon gives 62, two give 100, and three or more reach
                    // the cap.
                    List recent = ListUtils.take(list, 4);
                    int dock = recent.size();
                    float dockHeightDp = (dock * 38.0f) + 24.0f;
                    float boundedHeight = MathUtils2.minOf(dockHeightDp, 120.0f);
                    int dockHeight = AppStyle.dpToPx(activity, boundedHeight);
                    LinearLayout dockPanel = createPanelLayout(activity, panelBackdropColor, panelStrokeColor);
                    String dockLabel = "Недавно открытые";
                    TextView dockLabelView = AppStyle.createTextView(activity, dockLabel, 10.0F, mutedColor, 500, true, fontFamilyBottom);
                    dockPanel.addView(dockLabelView);
                    LinearLayout dockRow = new LinearLayout(activity);
                    dockRow.setOrientation(0);
                    Iterator iterator = recent.iterator();
                    int dockIndex = 0;
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (dockIndex < 0) {
                            CollectionUtils2.throwIndexOverflow();
                        }
                        // Every entry in list must be an AppEntry; any other type fails here with
                        // ClassCastException.
                        AppEntry appEntry = (AppEntry) next;
                        FrameLayout iconFrame = new FrameLayout(activity);
                        PathInterpolator interpolator6 = Prefs.defaultInterpolator;
                        int dockAccent = Prefs.colorForKey(appEntry.key, false);
                        iconFrame.setBackground(Prefs.roundedBackground(activity, dockAccent, 8.0f));
                        iconFrame.setClipToOutline(true);
                        ImageView dockIcon = new ImageView(activity);
                        dockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Handler dockHandler = IconHelper.mainHandler;
                        IconHelper.bindIcon(activity, appEntry, dockIcon, -1, iconLoader, false, null, null, null, 480);
                        ColorScheme dockColors = AppStyle.colorScheme;
                        int iconDockWidth = AppStyle.dpToPx(activity, 20.0F);
                        int iconDockHeight = AppStyle.dpToPx(activity, 14.0F);
                        iconFrame.addView(dockIcon, new FrameLayout.LayoutParams(iconDockWidth, iconDockHeight, 17));
                        LinearLayout.LayoutParams dockParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 32.0F), AppStyle.dpToPx(activity, 32.0F));
                        dockParams.setMarginEnd((dockIndex < CollectionUtils2.getLastIndex(recent)) ? AppStyle.dpToPx(activity, 6.0F) : 0);
                        dockRow.addView(iconFrame, dockParams);
                        dockIndex++;
                    }
                    LinearLayout.LayoutParams dockRowParams = new LinearLayout.LayoutParams(-2, -2);
                    ColorScheme rowColors = AppStyle.colorScheme;
                    dockRowParams.topMargin = AppStyle.dpToPx(activity, 4.0F);
                    dockPanel.addView(dockRow, dockRowParams);
                    addSegment(containerWidth, bottomMaxWidth, bottomPanel, minPanelWidth, gap, dockPanel, dockHeight);
                }
                // The bottom row spans the width between 70dp side margins and sits 34dp above the
                // bottom edge.
                FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(-1, -2, 80);
                bottomParams.bottomMargin = AppStyle.dpToPx(activity, 34.0F);
                bottomParams.leftMargin = AppStyle.dpToPx(activity, 70.0F);
                bottomParams.rightMargin = AppStyle.dpToPx(activity, 70.0F);
                root.addView(bottomPanel, bottomParams);
                layout.addView(root, new FrameLayout.LayoutParams(-1, -1));
                // Link the tray cards left/right to their neighbours and down to the news panel, if any.
                int cardIndex = 0;
                Iterator cardIterator = cards.iterator();
                while (cardIterator.hasNext()) {
                    View viewCard = (View) cardIterator.next();
                    if (cardIndex < 0) {
                        CollectionUtils2.throwIndexOverflow();
                    }
                    int leftId = cardIndex - 1;
                    View leftCard = (View) ListUtils.getOrNull(leftId, cards);
                    int leftTarget = leftCard != null ? leftCard.getId() : viewCard.getId();
                    viewCard.setNextFocusLeftId(leftTarget);
                    int rightId = cardIndex + 1;
                    View rightCard = (View) ListUtils.getOrNull(rightId, cards);
                    int rightTarget = rightCard != null ? rightCard.getId() : viewCard.getId();
                    viewCard.setNextFocusRightId(rightTarget);
                    viewCard.setNextFocusUpId(topId);
                    View downTarget = (View) heroButton.value;
                    int downId = downTarget != null ? downTarget.getId() : viewCard.getId();
                    viewCard.setNextFocusDownId(downId);
                    cardIndex++;
                }
                // When a down target exists, its up focus returns to the first card, or to itself
                // if there are no cards. Its other directions point at itself.
                View downView = (View) heroButton.value;
                if (downView != null) {
                    View firstCard = (View) ListUtils.first(cards);
                    int upId = firstCard != null ? firstCard.getId() : downView.getId();
                    downView.setNextFocusUpId(upId);
                    downView.setNextFocusDownId(downView.getId());
                    downView.setNextFocusLeftId(downView.getId());
                    downView.setNextFocusRightId(downView.getId());
                }
                // The tray cards themselves are returned as the focusables. The glyph callbacks
                // wrap the possibly-null animator, with byte 1 for resume and 0 for pause.
                PageSwipeListener viewIdSetter = new PageSwipeListener(cards, (byte) 0);
                ValueAnimator3 resumeGlyph = new ValueAnimator3(glyphAvatar, (byte) 1);
                ValueAnimator3 pauseGlyph = new ValueAnimator3(glyphAvatar, (byte) 0);
                BackgroundTask clearHints = new BackgroundTask(selectedIndex, glyphAvatar, bgGlyph, (byte) 7);
                return new BuiltHome(cards, 0, 0, null, null, viewIdSetter, null, null, null, resumeGlyph, pauseGlyph, clearHints, null, null, null, null, 61918);
            }
            case "nord":
                return buildLauncherView(activity, layout, items, items2, sw, newsText, iconLoader, glass, topId, actions);
            default:
                break;
        }
        // Every unmatched layout name, including "shelf", uses the shared builder. The final flag
        // is true only when the preference is exactly "shelf".
        return build(activity, layout, items, items2, iconLoader, glass, topId, StringUtils2.isEqual(Prefs.getString(activity, "layout"), "shelf"), actions);
    }
}
