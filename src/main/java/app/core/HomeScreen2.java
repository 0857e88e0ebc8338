/*
 * Builds and refreshes a television-style launcher home screen inside one FrameLayout root: a top
 * bar of icon shortcuts, a clock row, a horizontal strip of up to nine source tiles, and a header,
 * subtitle, description and action buttons for the selected tile. The constructor creates the
 * shared views and reads theme, font, clock and motion preferences once. buildScreen must run
 * next: it lays everything out at fixed dp positions, wires D-pad focus between the bar, tiles,
 * buttons and footer widgets, and selects the first tile. The returned BuiltHome carries
 * callbacks into tick, connectWidgets and the info refresh, which update the same views later.
 * selectSource swaps the header content and reroutes focus whenever the highlighted tile changes.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.NowPlayingService;

/**
 * Holds every view of the screen as a field so that selectSource, updateInfo, tick and
 * connectWidgets can restyle them after buildScreen has attached them to root.
 */
public final class HomeScreen2 {
   public final MainActivity activity;

   public final AppIconLoader mediaSource;

   public final LauncherActions selectionListener;

   public final String theme;

   public final boolean lightTheme;

   public final int primaryColor;

   public final int secondaryColor;

   public final String fontName;

   public final boolean isCompact;

   public final boolean slideEnabled;

   /**
    * Passed to IconHelper.bindIcon on every logo load in selectSource, so all asynchronous logo
    * requests from this screen share one token.
    */
   public final CancelToken imageCache;

   /**
    * AppTile instances in strip order; the positions in this list are the indices that
    * selectSource and focusedIndex use.
    */
   public final ArrayList sourceItems;

   /**
    * Every shortcut made by createShortcut is appended here as a side effect, in creation order,
    * so this list defines the left-to-right focus chain of the top bar and clock row.
    */
   public final ArrayList navViews;

   /**
    * Starts as the shared empty list and is replaced by connectWidgets; selectSource walks it to
    * point each footer view's up-focus at the current tile.
    */
   public List footerViews;

   /**
    * Set by buildScreen to the id of the last shortcut created, which is the profile shortcut;
    * tiles use it as their up-focus target.
    */
   public int firstFocusId;

   /**
    * Index into sourceItems of the highlighted tile; its default of 0 is what selectSource treats
    * as the previous tile on the first call.
    */
   public int focusedIndex;

   public final CanvasView backgroundView;

   public final FrameLayout root;

   public final TextView timeView;

   public final TextView dateView;

   public final TextView weatherView;

   public final SimpleDateFormat timeFormat;

   public final SimpleDateFormat dateFormat;

   public final TextView hintView;

   public final TextView sourceBadge;

   public final TextView sourceNameView;

   public final ImageView logoView;

   public final TextView titleView;

   public final TextView subtitleView;

   public final TextView descriptionView;

   public final LinearLayout actionRow;

   public final TextView openButton;

   public final TextView moreButton;

   public final CardLayout sourceStrip;

   public HomeScreen2(MainActivity activity, AppIconLoader mediaSource, LauncherActions selectionListener) {
      // getClass() on the argument throws a NullPointerException at once if mediaSource is null,
      // instead of failing later inside icon loading.
      mediaSource.getClass();
      this.activity = activity;
      this.mediaSource = mediaSource;
      this.selectionListener = selectionListener;
      PathInterpolator interpolator = Prefs.interpolator;
      this.theme = Prefs.getString(activity, "bg");
      // Any stored "bg" value other than exactly "light" gives the dark palette, so a missing or
      // unknown theme falls back to dark.
      boolean light = this.theme.equals("light");
      this.lightTheme = light;
      // In the dark theme the primary color is -1, which is opaque white; the secondary color is
      // the contrast used for text drawn on primary-colored backgrounds such as the hint and the
      // badge.
      this.primaryColor = light ? -15456701 : -1;
      this.secondaryColor = light ? -1 : AppStyle.darkColor;
      // Description and date text use the primary color at reduced alpha, 0.78 in the light theme
      // and 0.86 in the dark one, so they read as secondary to the title.
      int mutedColor = Prefs.withAlpha(light ? 0.78F : 0.86F, this.primaryColor);
      this.fontName = Prefs.getString(activity, "font");
      this.isCompact = Prefs.isCompactMode(activity);
      FocusTarget colorScheme = AppStyle.colorScheme;
      // Slide animation of the tile strip and the title fade in selectSource both need motion
      // enabled and a device not reported as reduced tier; either condition alone turns them off.
      this.slideEnabled = AppStyle.isMotionEnabled(activity) && !LauncherModelProvider.isReducedTier(activity);
      this.imageCache = new CancelToken(0);
      this.sourceItems = new ArrayList();
      this.navViews = new ArrayList();
      this.footerViews = EmptyList.INSTANCE;
      this.firstFocusId = -1;
      this.backgroundView = new CanvasView(activity);
      this.root = new FrameLayout(activity);
      // The last argument is a bit mask for createTextView$default: 4 replaces the passed color 0
      // with primaryColor, 8 replaces the passed weight 0 with 500, and 12 does both.
      this.timeView = createTextView$default(this, "", 19.0F, 0, 400, 4);
      this.dateView = createTextView$default(this, "", 14.0F, mutedColor, 0, 8);
      this.weatherView = createTextView$default(this, "", 14.0F, 0, 0, 12);
      // The pattern is put together from three pieces; for example, with "clockFormat" set to "12"
      // and "clockSec" on, it comes out as "h:mm:ss a", and with the defaults as "HH:mm".
      boolean twelveHour = Prefs.getString(activity, "clockFormat").equals("12");
      // Locale.US is fixed here, so the AM/PM marker and digits do not follow the device locale.
      this.timeFormat = new SimpleDateFormat(TextFormat.concat(twelveHour ? "h:mm" : "HH:mm",
            Prefs.getBoolean(activity, "clockSec", false) ? ":ss" : "", twelveHour ? " a" : ""), Locale.US);
      // Dates always use Russian month names through the "ru" language tag, whatever the device
      // locale is.
      this.dateFormat = new SimpleDateFormat("d MMMM", Locale.forLanguageTag("ru"));
      TextView hint = this.createStyledText("", 12.0F, this.secondaryColor, 600);
      hint.setGravity(17);
      hint.setPadding(this.dp(9.0F), 0, this.dp(9.0F), 0);
      Context hintContext = hint.getContext();
      hint.setBackground(Prefs.roundedBackground(hintContext, this.primaryColor, 10.0F, 0, 0.0F));
      // INVISIBLE rather than GONE, so the hint keeps its layout slot and can be shown without a
      // relayout.
      hint.setVisibility(4);
      hint.setElevation((float)this.dp(8.0F));
      this.hintView = hint;
      TextView badge = this.createStyledText("", 11.0F, this.secondaryColor, 700);
      badge.setGravity(17);
      badge.setBackground(Prefs.roundedBackground(badge.getContext(), this.primaryColor, 2.5F, 0, 0.0F));
      badge.setPadding(this.dp(5.0F), 0, this.dp(5.0F), 0);
      this.sourceBadge = badge;
      this.sourceNameView = createTextView$default(this, "", 16.0F, 0, 400, 4);
      this.logoView = new ImageView(activity);
      this.titleView = createTextView$default(this, "", 46.0F, 0, 700, 4);
      this.subtitleView = createTextView$default(this, "", 16.5F, 0, 400, 4);
      this.descriptionView = createTextView$default(this, "", 13.0F, mutedColor, 0, 8);
      this.actionRow = this.createRow();
      this.openButton = createTextView$default(this, "Открыть", 16.0F, 0, 600, 4);
      this.moreButton = createTextView$default(this, "•••", 15.0F, 0, 700, 4);
      // The strip receives this screen, which gives its layout code access to the slide flag set
      // in selectSource.
      this.sourceStrip = new CardLayout(this, activity);
   }

   /**
    * Refreshes the weather label and the one-line description; it is called once at the end of
    * buildScreen and can be called again with fresh data, and it writes to a view only when the
    * text differs.
    */
   public static final void updateInfo(HomeScreen2 screen, CalendarEvent calendarEvent, List recentItems, WeatherReport weather, PlayerSession nowPlaying, String newsText, WatchNextItem continueItem) {
      MainActivity activity = screen.activity;
      boolean showWeather;
      // Stale or missing weather hides the weather view regardless of the "showWeather"
      // preference.
      if (weather != null && !weather.isStale()) {
         PathInterpolator interpolator = Prefs.interpolator;
         showWeather = Prefs.getBoolean(activity, "showWeather", true);
      } else {
         showWeather = false;
      }

      TextView weatherView = screen.weatherView;
      TextView descriptionView = screen.descriptionView;
      weatherView.setVisibility(showWeather ? 0 : 8);
      if (weather != null) {
         int code = weather.code;
         if (showWeather) {
            PathInterpolator interpolator = Prefs.interpolator;
            String temperature = Prefs.formatText(weather.temperature, activity);
            // The weather code is kept in the view's tag, so the icon is reloaded only when either
            // the temperature text or the code changed, which keeps repeated refreshes cheap.
            if (!StringUtils2.same(weatherView.getText(), temperature) || !StringUtils2.same(weatherView.getTag(), code)) {
               weatherView.setText(temperature);
               weatherView.setTag(Integer.valueOf(code));
               Drawable icon;
               if (Prefs.getBoolean(activity, "weatherIcon", true)) {
                  Handler handler = IconHelper.mainHandler;
                  String iconKey = IconHelper.weatherCodeToIcon(code);
                  icon = IconHelper.loadUiIcon(screen.primaryColor, activity, iconKey);
               } else {
                  icon = null;
               }

               if (icon != null) {
                  // A compound drawable needs explicit bounds to be drawn; 18 dp square matches
                  // the text size.
                  icon.setBounds(0, 0, screen.dp(18.0F), screen.dp(18.0F));
               }

               weatherView.setCompoundDrawablePadding(screen.dp(5.0F));
               weatherView.setCompoundDrawables(icon, null, null, null);
            }
         }
      }

      // Compact mode never fills the description, and whatever text it held before stays as it is.
      if (!screen.isCompact) {
         String sleepRemaining = SleepTimer.formatRemaining(activity);
         ArrayList lines = new ArrayList();
         // The sleep line is added only while formatRemaining returns something other than the
         // literal "Выкл.".
         if (!sleepRemaining.equals("Выкл.")) {
            lines.add("Сон · " + sleepRemaining);
         }

         if (nowPlaying.playing) {
            PathInterpolator interpolator = Prefs.interpolator;
            if (Prefs.getBoolean(activity, "musicPlaying", true)) {
               // Blank title or artist parts are dropped before joining, so a track with only one
               // field shows that field without a dangling separator, and a track with neither
               // adds no line.
               Iterable parts = CollectionUtils2.listOf(new String[]{nowPlaying.primaryText, nowPlaying.secondaryText});
               ArrayList nonBlankParts = new ArrayList();
               for (Object part : parts) {
                  if (!StringUtils.isBlank((String)part)) {
                     nonBlankParts.add(part);
                  }
               }

               String track = ListUtils.joinToString(nonBlankParts, " — ", null, 62);
               if (track.length() <= 0) {
                  track = null;
               }

               if (track != null) {
                  lines.add("♫  " + track);
               }
            }
         }

         // Calendar events appear only when "showCalendar" has been turned on; its default is
         // false, unlike weather and music, which default to true.
         if (calendarEvent != null) {
            PathInterpolator interpolator = Prefs.interpolator;
            if (Prefs.getBoolean(activity, "showCalendar", false)) {
               ThreadPoolExecutor executor = CalendarSync.executor;
               String eventTime = CalendarSync.formatEventSummaryTime(activity, calendarEvent);
               String eventTitle = calendarEvent.title;
               lines.add(eventTime + "  " + eventTitle);
            }
         }

         if (continueItem != null) {
            String continueTitle = continueItem.title;
            float progress = continueItem.progress;
            // Progress is a fraction, truncated to a whole percentage: 0.375 gives 37. A progress
            // of 0 or less adds no percentage at all.
            lines.add("Продолжить · " + continueTitle
                  + (progress > 0.0F ? TextFormat.formatPair((int)(progress * 100.0F), "  ", "%") : ""));
         }

         if (!StringUtils.isBlank(newsText)) {
            PathInterpolator interpolator = Prefs.interpolator;
            if (Prefs.getBoolean(activity, "showNews", false)) {
               lines.add(newsText);
            }
         }

         // Recent items are only a fallback when no other line was produced; at most four are
         // joined with commas, each mapped to its label.
         if (lines.isEmpty() && !recentItems.isEmpty()) {
            lines.add("Недавние · " + ListUtils.joinToString(ListUtils.take(recentItems, 4), ", ", (ResultCallback2) item -> ((KeyedLabel) item).getLabel(), 30));
         }

         // At most two entries are shown in the description line.
         String summary = ListUtils.joinToString(ListUtils.take(lines, 2), "    •    ", null, 62);
         if (!StringUtils2.same(descriptionView.getText(), summary)) {
            descriptionView.setText(summary);
         }
      }

   }

   // Bit 4 keeps the primary color, bit 8 the default weight of 500.
   public static TextView createTextView$default(HomeScreen2 screen, String text, float sizeSp, int color, int weight, int mask) {
      if ((mask & 4) != 0) {
         color = screen.primaryColor;
      }

      if ((mask & 8) != 0) {
         weight = 500;
      }

      return screen.createStyledText(text, sizeSp, color, weight);
   }

   // The width is always wrap_content; bit 16 also drops the height.
   public static void positionView$default(HomeScreen2 screen, View view, float x, float y, Float height, int mask) {
      // Mask 24 includes bit 16, so the height is dropped and the view wraps its content; mask 8
      // does not, so a passed height such as 25 dp is kept.
      if ((mask & 16) != 0) {
         height = null;
      }

      screen.placeView(view, x, y, null, height);
   }

   /**
    * Lays out the whole screen once; the order of steps matters, because the shortcuts must exist
    * in navViews before the focus chain and firstFocusId are set, and the tiles must exist before
    * selectSource and their own focus wiring run.
    */
   public final BuiltHome buildScreen(FrameLayout container, List data, String initialSourceId, List recentItems, List continueItems, CalendarEvent calendarEvent, WeatherReport weather, PlayerSession nowPlaying, String newsText) {
      // These getClass() calls fail fast with a NullPointerException on null arguments;
      // calendarEvent, weather and the list arguments are not checked here.
      container.getClass();
      initialSourceId.getClass();
      nowPlaying.getClass();
      newsText.getClass();
      FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(-1, -1);
      ViewGroup root = this.root;
      root.addView(this.backgroundView, fillParams);
      LinearLayout menuRow = this.createRow();
      PatternWrapper newlinePattern = AppCategories.newlinePattern;
      PathInterpolator interpolator = Prefs.interpolator;
      MainActivity activity = this.activity;
      boolean showReelo = Prefs.getBoolean(activity, "showReeloButton", true);
      Set settingsKeys = SettingsHelper.supportedDomains;
      boolean sessionActive = SettingsHelper.isSessionActive(activity);
      NowPlayingHolder sessionTracker = NowPlayingService.sessionTracker;
      boolean playing = LauncherState.isPlaying(nowPlaying);
      boolean showNews = Prefs.getBoolean(activity, "showNews", false);
      // Each menu entry is a Pair2 of key and label; which entries appear depends on compact
      // mode and the reelo, session, playback and news flags.
      ListIterator menuItems = AppCategories.buildMenuItems(this.isCompact, showReelo, sessionActive, playing, showNews).listIterator(0);
      int menuIndex = 0;
      int color;
      while (true) {
         boolean hasNext = menuItems.hasNext();
         color = this.primaryColor;
         if (!hasNext) {
            break;
         }

         Object menuEntry = menuItems.next();
         int nextMenuIndex = menuIndex + 1;
         // The counter is checked for int overflow before use; a negative value aborts through
         // throwCountOverflow.
         if (menuIndex < 0) {
            CollectionUtils2.throwCountOverflow();
            throw null;
         }

         Pair2 item = (Pair2)menuEntry;
         String key = (String)item.first;
         String label = (String)item.second;
         // A thin divider at 25% of the primary color goes between entries, never before the first
         // one.
         if (menuIndex > 0) {
            View divider = new View(activity);
            interpolator = Prefs.interpolator;
            divider.setBackgroundColor(Prefs.withAlpha(0.25F, color));
            ViewGroup.MarginLayoutParams dividerParams = new LinearLayout.LayoutParams(this.dp(1.0F), this.dp(15.0F));
            dividerParams.setMarginStart(this.dp(8.0F));
            dividerParams.setMarginEnd(this.dp(8.0F));
            menuRow.addView(divider, dividerParams);
         }

         FrameLayout shortcut;
         // The "home" entry takes its key and title from SettingsHelper instead of the menu pair,
         // so it opens whatever home screen is configured.
         if (StringUtils2.same(key, "home")) {
            settingsKeys = SettingsHelper.supportedDomains;
            shortcut = this.createShortcut(SettingsHelper.getHomeScreenId(activity), SettingsHelper.getHomeTitle(activity));
         } else {
            shortcut = this.createShortcut(key, label);
         }

         menuRow.addView(shortcut, new LinearLayout.LayoutParams(this.dp(36.0F), this.dp(36.0F)));
         menuIndex = nextMenuIndex;
      }

      // Mask 24 includes 16, so the menu row wraps both width and height, placed at 42 dp by 17 dp
      // from the top-left.
      positionView$default(this, menuRow, 42.0F, 17.0F, null, 24);
      LinearLayout clockRow = this.createRow();
      interpolator = Prefs.interpolator;
      boolean showDate = Prefs.getBoolean(activity, "clockDate", true);
      TextView dateView = this.dateView;
      // Hiding the date here also stops tick from formatting it, because tick checks visibility
      // first.
      if (!showDate) {
         dateView.setVisibility(8);
      }

      // The date and weather views each get a 15 dp end margin; the weather view stays in the row
      // even when updateInfo sets it to GONE.
      for (TextView view : (List<TextView>)CollectionUtils2.listOf(new TextView[]{dateView, this.weatherView})) {
         ViewGroup.MarginLayoutParams viewParams = new LinearLayout.LayoutParams(-2, -2);
         viewParams.setMarginEnd(this.dp(15.0F));
         clockRow.addView(view, viewParams);
      }

      clockRow.addView(this.createShortcut("settings", "Настройки"), new LinearLayout.LayoutParams(this.dp(36.0F), this.dp(36.0F)));
      String profileName = ProfileStore.instance.getActiveProfile(activity).name;
      // A blank profile name falls back to the literal "Профиль" for the content description and
      // focus label.
      FrameLayout profileShortcut = this.createShortcut("profile", StringUtils.isBlank(profileName) ? "Профиль" : profileName);
      ViewGroup.MarginLayoutParams profileParams = new LinearLayout.LayoutParams(this.dp(36.0F), this.dp(36.0F));
      profileParams.setMarginStart(this.dp(12.0F));
      clockRow.addView(profileShortcut, profileParams);
      ViewGroup.MarginLayoutParams timeParams = new LinearLayout.LayoutParams(-2, -2);
      timeParams.setMarginStart(this.dp(14.0F));
      clockRow.addView(this.timeView, timeParams);
      // Gravity 8388661 is Gravity.TOP | Gravity.END, so the clock row is anchored to the
      // top-right corner, 17 dp down and 55 dp in.
      FrameLayout.LayoutParams clockParams = new FrameLayout.LayoutParams(-2, this.dp(36.0F), 8388661);
      clockParams.topMargin = this.dp(17.0F);
      clockParams.rightMargin = this.dp(55.0F);
      root.addView(clockRow, clockParams);
      ArrayList navViews = this.navViews;
      int navCount = navViews.size();
      int navIndex = 0;
      int navPosition = 0;
      // Joins all shortcuts into one left-right chain; the first and last point to themselves, so
      // focus stops at the ends instead of escaping, and up from any shortcut stays on it.
      while (navPosition < navCount) {
         Object navEntry = navViews.get(navPosition);
         navPosition++;
         int nextNavIndex = navIndex + 1;
         if (navIndex < 0) {
            CollectionUtils2.throwCountOverflow();
            throw null;
         }

         View navView = (View)navEntry;
         View leftView = (View)ListUtils.getOrNull(navIndex - 1, navViews);
         navView.setNextFocusLeftId(leftView != null ? leftView.getId() : navView.getId());
         View rightView = (View)ListUtils.getOrNull(nextNavIndex, navViews);
         navView.setNextFocusRightId(rightView != null ? rightView.getId() : navView.getId());
         navView.setNextFocusUpId(navView.getId());
         navIndex = nextNavIndex;
      }

      // ListUtils.last needs at least one shortcut; settings and profile are always created above,
      // so navViews is never empty here.
      this.firstFocusId = ((View)ListUtils.last(navViews)).getId();
      // Passing null keeps each format's existing time zone and just fills in the time and date
      // text.
      this.tick(null);
      // Only the first nine entries of data become tiles; any further entries are ignored.
      Iterator sources = ListUtils.take(data, 9).iterator();
      ArrayList sourceItems;
      while (true) {
         boolean hasNext = sources.hasNext();
         sourceItems = this.sourceItems;
         if (!hasNext) {
            break;
         }

         KeyedLabel source = (KeyedLabel)sources.next();
         AppTile tile = new AppTile(this, source);
         sourceItems.add(tile);
         FrameLayout.LayoutParams tileParams = new FrameLayout.LayoutParams(this.dp(98.0F), this.dp(98.0F));
         this.sourceStrip.addView(tile, tileParams);
      }

      // The strip spans 960 dp by 98 dp, and each tile was added at 98 dp square.
      this.placeView(this.sourceStrip, 0.0F, 66.5F, 960.0F, 98.0F);
      boolean empty = sourceItems.isEmpty();
      TextView openButton = this.openButton;
      LinearLayout actionRow = this.actionRow;
      // With no tiles, none of the header, buttons or selection are built, and the focus wiring
      // below runs over an empty list.
      if (!empty) {
         LinearLayout sourceHeader = this.createRow();
         sourceHeader.addView(this.sourceBadge, new LinearLayout.LayoutParams(-2, this.dp(16.0F)));
         int namePaddingStart = this.dp(2.0F);
         int namePaddingEnd = this.dp(2.0F);
         TextView sourceNameView = this.sourceNameView;
         sourceNameView.setPadding(namePaddingStart, 0, namePaddingEnd, 0);
         // The source name shrinks from 16 sp down to 12 sp in 1 sp steps to fit its 490 dp by 25
         // dp box.
         sourceNameView.setAutoSizeTextTypeUniformWithConfiguration(12, 16, 1, 1);
         ViewGroup.MarginLayoutParams nameParams = new LinearLayout.LayoutParams(this.dp(490.0F), this.dp(25.0F));
         nameParams.setMarginStart(this.dp(7.0F));
         sourceHeader.addView(sourceNameView, nameParams);
         positionView$default(this, sourceHeader, 197.0F, 129.0F, 25.0F, 8);
         LinearLayout headerRow = this.createRow();
         ViewGroup.MarginLayoutParams logoParams = new LinearLayout.LayoutParams(this.dp(64.0F), this.dp(64.0F));
         logoParams.setMarginEnd(this.dp(9.0F));
         headerRow.addView(this.logoView, logoParams);
         int titlePadding = this.dp(6.0F);
         newlinePattern = AppCategories.newlinePattern;
         interpolator = Prefs.interpolator;
         String textSize = Prefs.getString(activity, "textSize");
         int maxTitleSize;
         // The "textSize" preference caps the title's auto-size: 40 for small, 50 for large, 46
         // for anything else; the minimum stays 21.
         if (textSize.equals("small")) {
            maxTitleSize = 40;
         } else if (textSize.equals("large")) {
            maxTitleSize = 50;
         } else {
            maxTitleSize = 46;
         }

         TextView titleView = this.titleView;
         titleView.setIncludeFontPadding(true);
         titleView.setPadding(titlePadding, 0, titlePadding, 0);
         titleView.setAutoSizeTextTypeUniformWithConfiguration(21, maxTitleSize, 1, 1);
         headerRow.setClipChildren(false);
         // The title box is widened by its own padding on both sides and shifted left by the same
         // amount, so the text starts at the same x as it would with no padding;
         // setClipChildren(false) on the row keeps the shifted edge from being clipped.
         ViewGroup.MarginLayoutParams titleParams = new LinearLayout.LayoutParams(titlePadding * 2 + this.dp(415.0F), this.dp(72.0F));
         titleParams.setMarginStart(-titlePadding);
         headerRow.addView(titleView, titleParams);
         positionView$default(this, headerRow, 96.0F, 267.0F, 72.0F, 8);
         TextView subtitleView = this.subtitleView;
         subtitleView.setMaxLines(2);
         subtitleView.setGravity(48);
         this.placeView(this.subtitleView, 96.0F, 355.0F, 454.0F, 57.0F);
         this.placeView(this.descriptionView, 96.0F, 475.0F, 550.0F, 30.0F);
         // Each theme has a normal button color and a different one used when "reduceTransparency"
         // is on.
         boolean reduceTransparency = Prefs.getBoolean(activity, "reduceTransparency", false);
         int buttonColor;
         if (this.lightTheme) {
            buttonColor = -1392508929;
            if (reduceTransparency) {
               buttonColor = -1;
            }
         } else {
            buttonColor = 1223422975;
            if (reduceTransparency) {
               buttonColor = -14077375;
            }
         }

         TextView moreButton = this.moreButton;
         // Both buttons share this setup: a fresh view id for focus links, centered text, and a
         // listener that swaps between the primary-colored focused background and the normal one.
         for (TextView button : (List<TextView>)CollectionUtils2.listOf(new TextView[]{openButton, moreButton})) {
            interpolator = Prefs.interpolator;
            GradientDrawable normalBackground = Prefs.roundedBackground(activity, buttonColor, 20.0F, 0, 0.0F);
            GradientDrawable focusedBackground = Prefs.roundedBackground(activity, color, 20.0F, 0, 0.0F);
            button.setId(View.generateViewId());
            button.setGravity(17);
            button.setFocusable(true);
            button.setBackground(normalBackground);
            button.setOnFocusChangeListener(new FocusStyleListener(focusedBackground, normalBackground, button, this, (byte)3));
         }

         moreButton.setContentDescription("Ещё");
         openButton.setOnClickListener(new ItemClickListener(this, (byte)1));
         openButton.setOnLongClickListener(new LongClickHandler(this, (byte)0));
         moreButton.setOnClickListener(new ItemClickListener(this, (byte)0));
         // The two buttons form a closed pair: left from Open and right from More point to
         // themselves, so horizontal focus cannot leave the row.
         openButton.setNextFocusLeftId(openButton.getId());
         openButton.setNextFocusRightId(moreButton.getId());
         moreButton.setNextFocusLeftId(openButton.getId());
         moreButton.setNextFocusRightId(moreButton.getId());
         actionRow.addView(openButton, new LinearLayout.LayoutParams(this.dp(180.0F), this.dp(39.0F)));
         ViewGroup.MarginLayoutParams moreParams = new LinearLayout.LayoutParams(this.dp(39.0F), this.dp(39.0F));
         moreParams.setMarginStart(this.dp(9.0F));
         actionRow.addView(moreButton, moreParams);
         positionView$default(this, actionRow, 96.0F, 421.0F, null, 24);
         newlinePattern = AppCategories.newlinePattern;
         ArrayList sourceKeys = new ArrayList(CollectionUtils.sizeOrDefault(sourceItems));
         Iterator tiles = sourceItems.iterator();

         while (tiles.hasNext()) {
            sourceKeys.add(((AppTile)tiles.next()).item.getKey());
         }

         // Finds the position of initialSourceId among the tile keys; for example, keys [a, b, c]
         // with "b" give 1, and a missing id gives -1.
         Iterator keys = sourceKeys.iterator();
         int selected = 0;

         while (true) {
            if (!keys.hasNext()) {
               selected = -1;
               break;
            }

            if (StringUtils2.same((String)keys.next(), initialSourceId)) {
               break;
            }

            ++selected;
         }

         Integer selectedIndex = selected;
         // Out-of-range results, including -1, fall back to tile 0; since at most nine tiles
         // exist, only -1 can actually trigger this.
         if (selected < 0 || selected >= 9) {
            selectedIndex = null;
         }

         // initial = true forces the update even though focusedIndex already equals the target,
         // and suppresses the status text and slide animation.
         this.selectSource(selectedIndex != null ? selectedIndex.intValue() : 0, true);
         // Wires the buttons with no footer widgets yet, so their down-focus points to themselves
         // until widgets arrive through the callback.
         this.connectWidgets(EmptyList.INSTANCE);
      }

      positionView$default(this, this.hintView, 0.0F, 49.0F, 18.0F, 8);
      int tileCount = sourceItems.size();
      int tileIndex = 0;
      int tilePosition = 0;
      // Tiles form a left-right chain ending on themselves; up goes to the profile shortcut and
      // down to the Open button, and each tile's focus listener carries its own index.
      while (tilePosition < tileCount) {
         Object tileEntry = sourceItems.get(tilePosition);
         tilePosition++;
         int nextTileIndex = tileIndex + 1;
         if (tileIndex < 0) {
            CollectionUtils2.throwCountOverflow();
            throw null;
         }

         AppTile tile = (AppTile)tileEntry;
         View leftTile = (AppTile)ListUtils.getOrNull(tileIndex - 1, sourceItems);
         tile.setNextFocusLeftId(leftTile != null ? leftTile.getId() : tile.getId());
         View rightTile = (AppTile)ListUtils.getOrNull(nextTileIndex, sourceItems);
         tile.setNextFocusRightId(rightTile != null ? rightTile.getId() : tile.getId());
         tile.setNextFocusUpId(this.firstFocusId);
         tile.setNextFocusDownId(openButton.getId());
         tile.setOnFocusChangeListener(new FocusGlowListener(tile, this, tileIndex));
         tileIndex = nextTileIndex;
      }

      // The first continue item is used, or null through ListUtils.first when the list is empty.
      updateInfo(this, calendarEvent, recentItems, weather, nowPlaying, newsText, (WatchNextItem)ListUtils.firstOrNull(continueItems));
      container.addView(root, new FrameLayout.LayoutParams(-1, -1));
      // Uses the same id as firstFocusId, since navViews has not changed since then.
      int lastNavId = ((View)ListUtils.last(navViews)).getId();
      // The descriptors name tick and connectWidgets by their JVM signature, so renaming or
      // changing the parameter types of either method would break these callbacks.
      CallbackAdapter tickCallback = new CallbackAdapter(1, this, HomeScreen2.class, "tick", "tick(Ljava/util/TimeZone;)V", (byte)1);
      CallbackAdapter connectCallback = new CallbackAdapter(1, this, HomeScreen2.class, "connectWidgets", "connectWidgets(Ljava/util/List;)V", (byte)2);
      return new BuiltHome(sourceItems, lastNavId, 0, actionRow, null, null, new FocusAnimator(this, (byte)0), null, tickCallback, null, null,
            new FocusAnimator(this, (byte)1), null, null, new RefreshFunction(this, calendarEvent, recentItems), connectCallback, 14004);
   }

   /**
    * Stores the footer widgets and wires their focus; the stored list is what selectSource later
    * uses to retarget the widgets' up-focus when the selection changes.
    */
   public final void connectWidgets(List widgets) {
      this.footerViews = widgets;
      ArrayList sourceItems = this.sourceItems;
      // With no tiles there is no focused tile, so the widgets are stored but get no focus links.
      View focusedTile = (AppTile)ListUtils.getOrNull(this.focusedIndex, sourceItems);
      if (focusedTile != null) {
         View firstWidget = (View)ListUtils.firstOrNull(widgets);
         View openButton = this.openButton;
         openButton.setNextFocusDownId(firstWidget != null ? firstWidget.getId() : openButton.getId());
         View firstWidgetForMore = (View)ListUtils.firstOrNull(widgets);
         View moreButton = this.moreButton;
         moreButton.setNextFocusDownId(firstWidgetForMore != null ? firstWidgetForMore.getId() : moreButton.getId());
         Iterator iterator = widgets.iterator();
         int index = 0;

         while (iterator.hasNext()) {
            Object widgetEntry = iterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
               CollectionUtils2.throwCountOverflow();
               throw null;
            }

            View widget = (View)widgetEntry;
            // Up from every widget returns to the tile focused at this moment; selectSource keeps
            // this current afterwards.
            widget.setNextFocusUpId(focusedTile.getId());
            widget.setNextFocusDownId(widget.getId());
            View leftWidget = (View)ListUtils.getOrNull(index - 1, widgets);
            // Widgets chain left-right, with self-links at both ends, the same pattern as the
            // shortcuts and tiles.
            widget.setNextFocusLeftId(leftWidget != null ? leftWidget.getId() : widget.getId());
            View rightWidget = (View)ListUtils.getOrNull(nextIndex, widgets);
            widget.setNextFocusRightId(rightWidget != null ? rightWidget.getId() : widget.getId());
            index = nextIndex;
         }
      }

   }

   /**
    * All layout sizes in this class are given in dp and converted here through AppStyle.dpToPx.
    */
   public final int dp(float value) {
      FocusTarget colorScheme = AppStyle.colorScheme;
      return AppStyle.dpToPx(this.activity, value);
   }

   /**
    * Builds every styled label; a user "textWeight" of bold, light or regular overrides the
    * caller's weight with 700, 300 or 400, and any other value keeps the passed weight.
    */
   public final TextView createStyledText(String text, float sizeSp, int color, int weight) {
      FocusTarget colorScheme = AppStyle.colorScheme;
      MainActivity activity = this.activity;
      PathInterpolator interpolator = Prefs.interpolator;
      String textWeight = Prefs.getString(activity, "textWeight");
      int hashCode = textWeight.hashCode();
      int resolvedWeight = weight;
      // The switch on hashCode is always confirmed with equals, so an unrelated string with a
      // matching hash keeps the original weight.
      if (hashCode != 3029637) {
         if (hashCode != 102970646) {
            if (hashCode == 1086463900) {
               if (textWeight.equals("regular")) {
                  resolvedWeight = 400;
               }
            }
         } else {
            if (textWeight.equals("light")) {
               resolvedWeight = 300;
            }
         }
      } else {
         if (textWeight.equals("bold")) {
            resolvedWeight = 700;
         }
      }

      TextView view = AppStyle.createTextView(activity, text, sizeSp, color, resolvedWeight, true, this.fontName);
      // Every label truncates with a trailing ellipsis and is vertically centered (gravity 16),
      // with slightly tightened letter spacing.
      view.setEllipsize(TextUtils.TruncateAt.END);
      view.setGravity(16);
      view.setLetterSpacing(-0.02F);
      return view;
   }

   /**
    * Positions a view in root by dp margins from the top-left; a null width or height becomes
    * WRAP_CONTENT (-2). For example, (96, 355, 454, 57) places the subtitle 96 dp from the left
    * and 355 dp from the top, 454 dp wide and 57 dp tall.
    */
   public final void placeView(View view, float x, float y, Float width, Float height) {
      int layoutWidth;
      if (width != null) {
         layoutWidth = this.dp(width.floatValue());
      } else {
         layoutWidth = -2;
      }

      int layoutHeight;
      if (height != null) {
         layoutHeight = this.dp(height.floatValue());
      } else {
         layoutHeight = -2;
      }

      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
      params.leftMargin = this.dp(x);
      params.topMargin = this.dp(y);
      this.root.addView(view, params);
   }

   public final LinearLayout createRow() {
      LinearLayout row = new LinearLayout(this.activity);
      row.setGravity(16);
      return row;
   }

   /**
    * Makes sourceItems[index] the highlighted tile and rebuilds the header for it; index must be a
    * valid position, since get throws otherwise.
    */
   public final void selectSource(int index, boolean initial) {
      ArrayList sourceItems = this.sourceItems;
      AppTile tile = (AppTile)sourceItems.get(index);
      // Only selections made after the first one report the tile's key through the selection
      // listener.
      if (!initial) {
         String key = tile.item.getKey();
         this.selectionListener.setStatusText(key);
      }

      // Re-selecting the current tile does nothing unless initial is set, which avoids restarting
      // animations and image loads.
      if (initial || this.focusedIndex != index) {
         // On the initial call this reads tile 0 because focusedIndex still holds its default, so
         // default focus is cleared there before being given to the target.
         View previousTile = (AppTile)sourceItems.get(this.focusedIndex);
         previousTile.setFocusedByDefault(false);
         this.focusedIndex = index;
         tile.setFocusedByDefault(true);
         String iconKey = tile.iconKey;
         boolean slideEnabled = this.slideEnabled;
         boolean slide = slideEnabled && !initial;
         CardLayout strip = this.sourceStrip;
         // The strip reads this flag during the relayout requested next, so it must be set before
         // requestLayout.
         strip.setSlide(slide);
         strip.requestLayout();
         // The background rebinds to the tile's image request with the current theme; slideEnabled
         // is passed as is, so an initial selection does not suppress it.
         this.backgroundView.getSurface().setTheme(this.theme, tile.imageRequest, slideEnabled);
         KeyedLabel item = tile.item;
         String badge;
         // The badge reads "HDMI" for ActionItem sources and "ТВ" for every other source.
         if (item instanceof ActionItem) {
            badge = "HDMI";
         } else {
            badge = "ТВ";
         }

         this.sourceBadge.setText(badge);
         PatternWrapper newlinePattern = AppCategories.newlinePattern;
         String label = item.getLabel();
         label.getClass();
         // Newline matches in the trimmed label become single spaces, so multi-line labels fit the
         // one-line name and title.
         String name = AppCategories.newlinePattern.replaceMatches(StringUtils.trim(label).toString(), " ");
         this.sourceNameView.setText(name);
         String description = AppCategories.getCategoryDescription(item.getKey(), iconKey);
         this.subtitleView.setText(description);
         // These two special cases need both the icon key and the displayed name to match,
         // ignoring case; a renamed source with the same icon key takes the normal path.
         boolean netflix = iconKey.equals("netflix") && name.equalsIgnoreCase("Netflix");
         boolean youtube = iconKey.equals("youtube") && name.equalsIgnoreCase("YouTube");
         ImageView logoView = this.logoView;
         logoView.setVisibility(netflix ? 8 : 0);
         logoView.setBackground(null);
         // Scale Y copies the scale X just set, keeping the logo square: 1.125 for the youtube
         // case, 1.0 otherwise.
         logoView.setScaleX(youtube ? 1.125F : 1.0F);
         logoView.setScaleY(logoView.getScaleX());
         MainActivity activity = this.activity;
         int color = this.primaryColor;
         if (youtube) {
            Handler handler = IconHelper.mainHandler;
            logoView.setImageDrawable(IconHelper.markDrawable(-65485, activity, "youtube"));
            logoView.setTag("mark:youtube");
            logoView.clearColorFilter();
            logoView.setClipToOutline(false);
            PathInterpolator interpolator = Prefs.interpolator;
            // The youtube mark sits on a white (-1) rounded plate inset 21 dp from the view's
            // edges, set as the background behind the drawable.
            GradientDrawable plate = Prefs.roundedBackground(activity, -1, 2.0F, 0, 0.0F);
            int inset = this.dp(21.0F);
            logoView.setBackground(new InsetDrawable(plate, inset));
         } else if (!netflix) {
            // The old image is cleared first so the previous tile's logo does not remain while
            // bindIcon loads the new one.
            logoView.setImageDrawable(null);
            Handler handler = IconHelper.mainHandler;
            ImageLoadCallback2 callback = new ImageLoadCallback2(logoView, (byte)1);
            IconHelper.bindIcon(activity, item, logoView, color, this.mediaSource, false, null, this.imageCache, callback, 96);
         }

         logoView.setPadding(0, 0, 0, 0);
         float letterSpacing;
         if (netflix) {
            letterSpacing = 0.015F;
         } else if (youtube) {
            letterSpacing = -0.04F;
         } else {
            letterSpacing = -0.02F;
         }

         TextView titleView = this.titleView;
         titleView.setLetterSpacing(letterSpacing);
         // The netflix case shows the fixed text "NETFLIX" in its own color and hides the logo;
         // every other source shows the cleaned name in the primary color.
         titleView.setText(netflix ? "NETFLIX" : name);
         titleView.setTextColor(netflix ? -1767148 : color);
         // Canceling first keeps a fade still running from an earlier selection from overriding
         // the alpha set next.
         titleView.animate().cancel();
         // When sliding, the title starts at 0.45 alpha and fades to full over 180 ms; otherwise
         // it is shown at once at full alpha.
         titleView.setAlpha(strip.getSlide() ? 0.45F : 1.0F);
         if (strip.getSlide()) {
            titleView.animate().alpha(1.0F).setDuration(180L).start();
         }

         // Down from any shortcut, and up from the buttons and footer widgets, are all pointed at
         // the new tile, so vertical moves always return to the current selection.
         Iterator navIterator = this.navViews.iterator();

         while (navIterator.hasNext()) {
            ((View)navIterator.next()).setNextFocusDownId(tile.getId());
         }

         this.openButton.setNextFocusUpId(tile.getId());
         this.moreButton.setNextFocusUpId(tile.getId());
         Iterator footerIterator = this.footerViews.iterator();

         while (footerIterator.hasNext()) {
            ((View)footerIterator.next()).setNextFocusUpId(tile.getId());
         }
      }

   }

   /**
    * Creates a 36 dp top-bar or clock-row button and appends it to navViews, which buildScreen
    * later uses for focus chaining.
    */
   public final FrameLayout createShortcut(String key, String label) {
      MainActivity activity = this.activity;
      FrameLayout shortcut = new FrameLayout(activity);
      ImageView icon = new ImageView(activity);
      boolean profile = StringUtils2.same(key, "profile");
      int color = this.primaryColor;
      // The "profile" key shows the active profile's avatar instead of an icon; the unused
      // ImageView is still passed to the focus listener.
      if (profile) {
         shortcut.addView(ProfileStore.createAvatarView(activity, ProfileStore.instance.getActiveProfile(activity), 23.0F),
               new FrameLayout.LayoutParams(this.dp(23.0F), this.dp(23.0F), 17));
      } else {
         Handler handler = IconHelper.mainHandler;
         // Other keys load an icon in the primary color, with the key mapped through
         // IconHelper.toBarKey.
         icon.setImageDrawable(IconHelper.loadUiIcon(color, activity, IconHelper.toBarKey(key)));
         shortcut.addView(icon, new FrameLayout.LayoutParams(this.dp(20.0F), this.dp(20.0F), 17));
      }

      PathInterpolator interpolator = Prefs.interpolator;
      GradientDrawable focusedBackground = Prefs.roundedBackground(activity, color, 18.0F, 0, 0.0F);
      // A generated id is required because the focus links elsewhere refer to views by id.
      shortcut.setId(View.generateViewId());
      shortcut.setFocusable(true);
      shortcut.setContentDescription(label);
      shortcut.setOnFocusChangeListener(new FocusStyleListener(focusedBackground, icon, this, label));
      shortcut.setOnClickListener(new ClickHandler(key, this, (byte)1));
      // Only the "art" and "settings" shortcuts get a long-click action, each with its own handler
      // variant.
      if (StringUtils2.same(key, "art")) {
         shortcut.setOnLongClickListener(new LongClickHandler(this, (byte)1));
      }

      if (StringUtils2.same(key, "settings")) {
         shortcut.setOnLongClickListener(new LongClickHandler(this, (byte)2));
      }

      this.navViews.add(shortcut);
      return shortcut;
   }

   /**
    * Updates the clock text and, when the date is visible, the date; it is called by buildScreen
    * and through the tick callback.
    */
   public final void tick(TimeZone timeZone) {
      DateFormat dateFormat = this.dateFormat;
      DateFormat timeFormat = this.timeFormat;
      // A non-null time zone is stored in both formats and stays in effect for later calls that
      // pass null.
      if (timeZone != null) {
         timeFormat.setTimeZone(timeZone);
         dateFormat.setTimeZone(timeZone);
      }

      // Time and date come from the same Date instance, so they always describe the same moment.
      Date now = new Date();
      this.timeView.setText(timeFormat.format(now));
      TextView dateView = this.dateView;
      if (dateView.getVisibility() == 0) {
         dateView.setText(dateFormat.format(now));
      }

   }
}
