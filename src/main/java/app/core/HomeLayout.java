/*
 * Builds and refreshes a launcher home screen made of a header (profile chip, weather, clock and
 * date), one content card, a dock of navigation buttons and a grid of cards. The constructor reads
 * the preferences once into final fields and creates the shared text views and the content frame.
 * buildLayout then assembles all parts inside a FocusGridLayout and returns a BuiltHome that
 * carries callbacks bound to this instance. After that, updateClock and updateInfoPanel change
 * those same views in place. updateInfoPanel keeps its last inputs in the last* fields, so
 * repeated identical data does not rebuild the card.
 */
package app.core;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.TimeZone;

import ru.brivotra.launcher.MainActivity;

/**
 * Holds one screen's worth of views. buildLayout attaches profileFrame and contentFrame to
 * parents, so one instance serves one build.
 */
public final class HomeLayout {
    public final MainActivity activity;
    public final AppIconLoader listener;
    public final GlassManager drawableFactory;
    public final LauncherActions navigator;
    public final ThemeColors screenMetrics;
    public final boolean darkTheme;
    /**
     * In dark theme the accent is the fixed value -1; in light theme it comes from the theme's
     * lightAccent.
     */
    public final int accentColor;
    public final BackdropStyle cardStyle;
    public final BackdropStyle dockStyle;
    /**
     * Only the focusStyle value "type" turns outlining off. Every other value, including an empty
     * one, gives the outlined variant in createCardDrawable and applyFocusBorder.
     */
    public final boolean focusOutlined;
    public final int strokeColor;
    public final boolean screensaverMode;
    public final String fontFamily;
    /**
     * Created with 0 and not read anywhere else in this class.
     */
    public final CancelToken textSizer;

    public final TextView weatherText;
    public final TextView clockText;
    public final TextView dateText;
    /**
     * lastWeather, lastNowPlaying, lastMediaEntry and lastKey are the inputs of the previous
     * updateInfoPanel call. They start null, so the first call always compares as changed unless
     * its inputs are also null.
     */
    public WeatherReport lastWeather;
    public PlayerSession lastNowPlaying;
    public WatchNextItem lastMediaEntry;
    public String lastKey;

    public final Locale locale;
    public final boolean showSeconds;
    public final boolean use12Hour;
    /**
     * Both formats are fixed at construction. A change to clockSec or clockFormat takes effect
     * only in a new HomeLayout.
     */
    public final SimpleDateFormat timeFormat;
    public final SimpleDateFormat dateFormat;
    /**
     * A single Date is reused and reset on every updateClock call instead of being allocated per
     * tick.
     */
    public final Date now;

    public final FrameLayout profileFrame;
    public final FrameLayout contentFrame;
    /**
     * Collects the dock buttons in the order they are added. buildLayout takes the id of the last
     * one for the BuiltHome.
     */
    public final ArrayList<View> cardViews;

    public HomeLayout(
            MainActivity activity,
            AppIconLoader listener,
            GlassManager drawableFactory,
            LauncherActions navigator) {
        this.activity = activity;
        this.listener = listener;
        this.drawableFactory = drawableFactory;
        this.navigator = navigator;

        // Theme, material, dock glass, focus style and stroke colour are read once here and stay
        // fixed for the lifetime of the instance.
        this.screenMetrics = Prefs.themeFor(activity);
        this.darkTheme = Prefs.isDark(activity);
        this.accentColor = darkTheme ? -1 : screenMetrics.lightAccent;
        this.cardStyle = DialogFactory.fromSettings(Prefs.getString(activity, "material"), darkTheme);
        // The dock style is derived from the card style through the dockGlass key, so it always
        // depends on the material setting.
        this.dockStyle = cardStyle.fromKey(Prefs.getString(activity, "dockGlass"));
        this.focusOutlined = !Prefs.getString(activity, "focusStyle").equals("type");
        this.strokeColor = DialogFactory.strokeColor(screenMetrics, Prefs.getStrokeSeed(activity));
        this.screensaverMode = Prefs.isScreensaver(activity);
        this.fontFamily = Prefs.getString(activity, "font");
        this.textSizer = new CancelToken(0);

        // By createText's mask, 4 gives the weather text the accent colour at weight 600. The
        // clock and date use 12 (4|8), which gives the accent colour at weight 500.
        this.weatherText = createText(this, "", 17.0f, 4);
        this.clockText = createText(this, "", 86.0f, 12);
        this.dateText = createText(this, "", 17.0f, 12);

        // This locale is used only for the date pattern and for capitalising its first letter. The
        // time format below uses Locale.US, so its AM/PM marker has the fixed width that
        // updateClock relies on.
        this.locale = Locale.forLanguageTag("ru");
        this.showSeconds = Prefs.getBoolean(activity, "clockSec", false);
        this.use12Hour = Prefs.getString(activity, "clockFormat").equals("12");
        // Pattern example: 12-hour with seconds gives "h:mm:ss a"; 24-hour without seconds gives
        // "HH:mm".
        this.timeFormat = new SimpleDateFormat(
                Strings.concat(
                        use12Hour ? "h:mm" : "HH:mm",
                        showSeconds ? ":ss" : "",
                        use12Hour ? " a" : ""),
                Locale.US);
        this.dateFormat = new SimpleDateFormat("EEEE, d MMMM", locale);
        this.now = new Date();

        this.profileFrame = new FrameLayout(activity);

        // Builds the content card frame. It gets a generated id and focus so D-pad navigation can
        // land on it, and a 25dp rounded GradientCardDrawable background.
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setId(View.generateViewId());
        frameLayout.setFocusable(true);
        Context context = frameLayout.getContext();
        float radius = dp(25.0f);
        GradientCardDrawable cardDrawable = new GradientCardDrawable(radius, null, false, false);
        (cardDrawable.tintColor == null ? GradientCardDrawable.CINEMA_ICON : GradientCardDrawable.PLATE_ICON)
                .load(context, new CallbackDispatcher(cardDrawable, null, (byte) 1));
        frameLayout.setBackground(cardDrawable);
        // Clipping to the outline keeps the full-size art and scrim added by addArtView inside the
        // rounded corners. The outline itself is supplied by the RoundRectOutlineProvider
        // installed in applyFocusBorder on the next lines.
        frameLayout.setClipToOutline(true);
        frameLayout.setForeground(
                new GradientBorderDrawable(25.0f, Objects.requireNonNull(frameLayout.getContext()), false));
        // The radius 25 matches the background and border above, so the focus border, outline and
        // clip all share one corner shape.
        applyFocusBorder(frameLayout, 25.0f, 1.032f, new ProviderFactory2((byte) 5));
        this.contentFrame = frameLayout;

        this.cardViews = new ArrayList<>();
    }

    /**
     * Gives the group a fresh view id and makes it focusable. The id matters because buildLayout
     * passes the last dock button's id on in the BuiltHome.
     */
    public static void makeClickable(ViewGroup viewGroup, ValueProvider action) {
        viewGroup.setId(View.generateViewId());
        viewGroup.setFocusable(true);
        viewGroup.setOnClickListener(new CallbackClickListener(action, (byte) 1));
    }

    /**
     * Appends one equally weighted dock button to linearLayout. It is an 18dp accent-tinted icon
     * with an 8dp gap before a 14sp label. The button is registered in cardViews and gets a
     * FocusHighlighter built around a 23dp card drawable.
     */
    public static final void addNavButton(
            HomeLayout homeLayout,
            LinearLayout linearLayout,
            String str,
            String str2,
            ValueProvider action) {
        // The icon is looked up by a key derived from str, not by str itself. The visible label
        // and the content description both come from str2.
        String barKey = IconHelper.toBarKey(str);
        int accentColor = homeLayout.accentColor;
        MainActivity activity = homeLayout.activity;
        ImageView appCompatImageView = new ImageView(activity);
        appCompatImageView.setImageDrawable(IconHelper.loadUiIcon(accentColor, appCompatImageView.getContext(), barKey));

        TextView appCompatTextView = createText(homeLayout, str2, 14.0f, 12);
        homeLayout.applyTextShadow(appCompatTextView, homeLayout.dockStyle, false);

        GradientDrawable createCardDrawable = homeLayout.createCardDrawable(23.0f);
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setGravity(17);
        makeClickable(linearLayout2, action);
        linearLayout2.setContentDescription(str2);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(homeLayout.dp(18.0f), homeLayout.dp(18.0f));
        linearLayoutParams.setMarginEnd(homeLayout.dp(8.0f));
        linearLayout2.addView(appCompatImageView, linearLayoutParams);
        linearLayout2.addView(appCompatTextView, new LinearLayout.LayoutParams(-2, -2));
        linearLayout2.setOnFocusChangeListener(
                new FocusStyleListener(createCardDrawable, homeLayout, appCompatTextView, appCompatImageView, (byte) 0));
        // Width 0 with weight 1 makes every button take an equal share of the dock row, whatever
        // its label length.
        linearLayout.addView(linearLayout2, new LinearLayout.LayoutParams(0, -1, 1.0f));
        homeLayout.cardViews.add(linearLayout2);
    }

    // Mask bit 4 picks the accent colour, bit 8 the lighter weight.
    public static TextView createText(HomeLayout homeLayout, String str, float f, int i) {
        // Example: mask 12 gives accentColor at weight 500; mask 0 gives the fixed default colour
        // at weight 600. Bits other than 4 and 8 are ignored.
        return homeLayout.createTextView(str, f, (i & 4) != 0 ? homeLayout.accentColor : -301989889,
                ((i & 8) == 0) ? 600 : 500);
    }

    /**
     * Fills the content card's column. From top to bottom it adds a row with the icon and an
     * optional caption (str4), a flexible spacer, the title (str2) and an optional subtitle
     * (str3). It then sets the content frame's spoken description and click action. Callers add
     * any art view to contentFrame first and the column afterwards.
     */
    public static final void addCard(
            HomeLayout homeLayout,
            LinearLayout linearLayout,
            String str,
            String str2,
            String str3,
            String str4,
            ValueProvider action) {
        MainActivity activity = homeLayout.activity;
        boolean areEqual = str.equals("reelo");
        float f = 18.0f;
        // The icon key compared above gets 23dp; otherwise an empty caption gives 32dp and a
        // caption gives 18dp. Example: the smart-home card passes "" as caption, so its icon is
        // 32dp and its title 22sp.
        float f2 = areEqual ? 23.0f : str4.length() == 0 ? 32.0f : 18.0f;
        FrameLayout frameLayout = homeLayout.contentFrame;
        LinearLayout appCompatLinearLayout = new LinearLayout(activity);
        appCompatLinearLayout.setGravity(16);
        ImageView appCompatImageView = new ImageView(activity);
        appCompatImageView.setImageDrawable(IconHelper.loadUiIcon(-1, appCompatImageView.getContext(), str));
        appCompatLinearLayout.addView(appCompatImageView, new LinearLayout.LayoutParams(homeLayout.dp(f2), homeLayout.dp(f2)));
        if (str4.length() > 0) {
            TextView createTextView = homeLayout.createTextView(str4, areEqual ? 16.0f : 13.0f, -1, 600);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(-2, -2);
            linearLayoutParams.setMarginStart(homeLayout.dp(7.0f));
            appCompatLinearLayout.addView(createTextView, linearLayoutParams);
        }

        linearLayout.addView(appCompatLinearLayout, new LinearLayout.LayoutParams(-1, -2));
        // A zero-height view with weight 1 takes all free height, which pushes the title and
        // subtitle to the bottom of the card.
        linearLayout.addView(new View(activity), new LinearLayout.LayoutParams(-1, 0, 1.0f));

        if (str4.length() == 0) {
            f = 22.0f;
        }
        TextView createTextView2 = homeLayout.createTextView(str2, !areEqual ? f : 22.0f, -1, 600);
        createTextView2.setShadowLayer((float) homeLayout.dp(6.0f), 0.0f, (float) homeLayout.dp(1.0f), -1710945511);
        // With no subtitle the title may wrap to two lines. A whitespace-only subtitle has a
        // non-zero length, so the title keeps its default line limit, yet the subtitle is not
        // added because it is blank.
        if (str3.length() == 0) {
            createTextView2.setMaxLines(2);
        }

        linearLayout.addView(createTextView2, new LinearLayout.LayoutParams(-1, -2));
        if (!StringUtils.isBlank(str3)) {
            TextView createTextView3 = createText(homeLayout, str3, 14.0f, 8);
            createTextView3.setShadowLayer((float) homeLayout.dp(4.0f), 0.0f, (float) homeLayout.dp(1.0f), -888861927);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(-1, -2);
            linearLayoutParams.topMargin = homeLayout.dp(2.0f);
            linearLayout.addView(createTextView3, linearLayoutParams);
        }

        // The description joins the non-blank parts in caption, title, subtitle order with ". ".
        // Example: "Paused", "Song", "" becomes "Paused. Song".
        Iterable iterable = CollectionUtils2.listOf(new String[]{str4, str2, str3});
        ArrayList arrayList = new ArrayList<>();
        for (Object obj : iterable) {
            if (!StringUtils.isBlank((String) obj)) {
                arrayList.add(obj);
            }
        }
        frameLayout.setContentDescription(ListUtils.joinToString(arrayList, ". ", null, 62));
        // The click is attached to the content frame, not to the inner row, so the whole card acts
        // as one target. Each call replaces the previous listener.
        frameLayout.setOnClickListener(new CallbackClickListener(action, (byte) 0));
    }

    /**
     * Adds a centre-cropped image filling contentFrame, with a top-to-bottom gradient scrim above
     * it. Both go in before the text column, so the text draws on top. The image is returned empty
     * for the caller to fill.
     */
    public static final ImageView addArtView(HomeLayout homeLayout) {
        MainActivity activity = homeLayout.activity;
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout frameLayout = homeLayout.contentFrame;
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));

        View view = new View(activity);
        view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { -2046490604, 1107626004, -318437356 }));
        frameLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
        return imageView;
    }

    /**
     * Returns the view in column i whose bounds' horizontal centre is closest to f. Rects in
     * gridLayout.columnBounds and views in arrayList must be index-aligned per column. An empty
     * column throws NoSuchElementException.
     */
    public static final View findNearestView(GridLayout gridLayout, ArrayList arrayList, int i, float f) {
        List<RectF> list = (List) gridLayout.columnBounds.get(i);
        List list2 = (List) arrayList.get(i);

        IntIterator it = (IntIterator) CollectionUtils2.indicesOf(list).iterator();
        if (!it.hasNext)
            throw new NoSuchElementException();
        int iNextInt = it.nextInt();
        if (it.hasNext) {
            float fAbs = Math.abs(list.get(iNextInt).centerX() - f);

            do {
                int iNextInt2 = it.nextInt();
                float fAbs2 = Math.abs(list.get(iNextInt2).centerX() - f);
                // The strict greater-than comparison keeps the earlier index on ties. Example:
                // centres 100, 300, 500 with f=320 give distances 220, 20, 180, so index 1 is
                // returned.
                if (Float.compare(fAbs, fAbs2) > 0) {
                    iNextInt = iNextInt2;
                    fAbs = fAbs2;
                }
            } while (it.hasNext);
        }
        return (View) list2.get(iNextInt);
    }

    /**
     * Builds the highlight drawable used on focus with corner radius f. When outlined it is filled
     * with the theme's glow colour and has no stroke width; otherwise it has colour 0 with a
     * 2-wide stroke in strokeColor.
     */
    public final GradientDrawable createCardDrawable(float f) {
        MainActivity activity = this.activity;
        if (this.focusOutlined) {
            return Prefs.createGradient(activity, this.screenMetrics.glowColor, f, 0, 0.0f);
        }
        return Prefs.createGradient(activity, 0, f, this.strokeColor, 2.0f);
    }

    /**
     * Assembles the whole home screen into frameLayout and returns its BuiltHome. str names
     * the card to focus first; the weather, playback, watch-next list and str2 are forwarded
     * unchanged to updateInfoPanel. Call it once per instance: profileFrame and contentFrame get
     * parents here, and Android rejects adding a view that already has one.
     */
    public final BuiltHome buildLayout(
            FrameLayout frameLayout,
            List<LaunchItem> list,
            String str,
            WeatherReport weatherReport,
            PlayerSession nowPlayingState,
            List<WatchNextItem> list2,
            String str2) {
        boolean lightThemeForeground = this.darkTheme;
        TextView appCompatTextView = this.weatherText;
        TextView appCompatTextView2 = this.dateText;

        MainActivity mainActivity = this.activity;
        ProfileStore profileStore = ProfileStore.instance;
        // The profile chip shows the active profile's label in the accent colour, clicks through
        // to the profile action, and has a 26dp avatar at its start.
        LabelItem activeProfile = profileStore.getActiveProfile(mainActivity);
        TextView label = createText(this, activeProfile.name, 14.0f, 4);

        FrameLayout frameLayout2 = this.profileFrame;
        LauncherActions navigator = this.navigator;
        makeClickable(frameLayout2, new MainActionRunnable(0, navigator, LauncherActions.class,
                "onOpenProfile", "onOpenProfile()V", (byte) 7));

        // The frost style uses a fixed 0.52 opacity on the profile chip; every other style uses
        // its own opacity.
        applyCardBackground(frameLayout2, 17.0f, this.cardStyle,
                this.cardStyle == BackdropStyle.FROST ? 0.52f : this.cardStyle.opacity);
        applyTextShadow(label, this.cardStyle, false);

        // The background is read after applyCardBackground so the FocusHighlighter gets the glass
        // or gradient actually installed, alongside the highlight to use on focus.
        Drawable background = frameLayout2.getBackground();
        GradientDrawable createCardDrawable = createCardDrawable(17.0f);

        FrameLayout createAvatarView = ProfileStore.createAvatarView(frameLayout2.getContext(),
                activeProfile, 26.0f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp(26.0f), dp(26.0f), 16);
        layoutParams.leftMargin = dp(4.0f);
        frameLayout2.addView(createAvatarView, layoutParams);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2, 16);
        // The 38dp start margin leaves room for the 26dp avatar plus its 4dp margin, so the label
        // does not overlap it.
        layoutParams2.leftMargin = dp(38.0f);
        layoutParams2.rightMargin = dp(14.0f);
        frameLayout2.addView(label, layoutParams2);

        frameLayout2.setOnFocusChangeListener(new FocusStyleListener(createCardDrawable, background, label, this));

        TextView textView = this.clockText;
        textView.setTypeface(AppStyle.loadTypeface(
                CloseableUtils.toWeight(Prefs.getString(textView.getContext(), "clockWeight")),
                textView.getContext(),
                this.fontFamily));
        textView.setLetterSpacing(-0.045f);
        textView.setGravity(8388627);

        // The clockSize setting is converted to a maximum text size, which is reduced by 0.72 when
        // seconds are shown because the string is longer. Example: a size of 100 becomes 72.
        String string = Prefs.getString(textView.getContext(), "clockSize");
        float f = CloseableUtils.toSize(string);
        if (this.showSeconds) {
            f *= 0.72f;
        }

        // Auto-sizing goes from 30 up to the truncated maximum in steps of 2, with unit 1. Android
        // rejects a maximum not above the minimum, so the setting must resolve to more than 30
        // after any scaling.
        textView.setAutoSizeTextTypeUniformWithConfiguration(30, (int) f, 2, 1);

        if (!Prefs.getBoolean(mainActivity, "clockDate", true)) {
            // Hiding the date also skips its formatting, because updateClock only formats while
            // the date view is visible.
            appCompatTextView2.setVisibility(8);
        }

        // In dark theme the clock, date and weather texts get the same soft drop shadow.
        if (lightThemeForeground) {
            for (Object textView2 : CollectionUtils2.listOf(new TextView[] { textView, appCompatTextView2,
                    appCompatTextView })) {
                ((TextView) textView2).setShadowLayer(dp(9.0f), 0.0f, dp(2.0f), 1711276032);
            }
        }

        // The first fill happens before the clock is attached. Passing null keeps the formats'
        // existing time zone.
        updateClock(null);
        FrameLayout frameLayout3 = new FrameLayout(mainActivity);

        // The header row is the profile chip, a weighted spacer and the weather text pushed to the
        // end, all 34dp tall.
        LinearLayout linearLayout = new LinearLayout(frameLayout3.getContext());
        linearLayout.setGravity(16);
        linearLayout.addView(frameLayout2, new LinearLayout.LayoutParams(-2, -1));
        linearLayout.addView(new View(linearLayout.getContext()), new LinearLayout.LayoutParams(0, 1, 1.0f));

        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams4.setMarginStart(dp(8.0f));
        linearLayout.addView(appCompatTextView, layoutParams4);
        // Caps the profile label so long names ellipsize instead of pushing the weather off the
        // row.
        label.setMaxWidth(dp(116.0f));
        frameLayout3.addView(linearLayout, new FrameLayout.LayoutParams(-1, dp(34.0f)));

        LinearLayout linearLayout2 = new LinearLayout(frameLayout3.getContext());
        linearLayout2.setOrientation(1);
        linearLayout2.setGravity(16);

        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
        // Negative margins pull the large clock slightly to the start and the date up under it,
        // tightening the gaps the font leaves.
        layoutParams5.leftMargin = -dp(3.0f);
        linearLayout2.addView(textView, layoutParams5);

        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams6.topMargin = -dp(8.0f);
        linearLayout2.addView(appCompatTextView2, layoutParams6);

        FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams(-1, -1);
        // The clock column starts 38dp down, just below the 34dp header row.
        layoutParams7.topMargin = dp(38.0f);
        frameLayout3.addView(linearLayout2, layoutParams7);

        LinearLayout linearLayout3 = new LinearLayout(mainActivity);
        linearLayout3.setGravity(17);

        // In screensaver mode the dock shows only the screensaver and settings buttons. The second
        // button also depends on showReeloButton; the smart-home button needs domain access.
        if (!this.screensaverMode) {
            addNavButton(this, linearLayout3, "apps", "Приложения",
                    new MainActionRunnable(0, navigator, LauncherActions.class, "onOpenAllApps", "onOpenAllApps()V", (byte) 8));
        }
        if (!this.screensaverMode && Prefs.getBoolean(mainActivity, "showReeloButton", true)) {
            addNavButton(this, linearLayout3, "reelo", "Reelo",
                    new MainActionRunnable(0, navigator, LauncherActions.class, "onOpenReelo", "onOpenReelo()V", (byte) 9));
        }

        addNavButton(this, linearLayout3, "art", "Заставка",
                new MainActionRunnable(0, navigator, LauncherActions.class, "onOpenScreensaver", "onOpenScreensaver()V", (byte) 10));
        if (!this.screensaverMode && SettingsHelper.ensureDomainAccess(mainActivity)) {
            addNavButton(this, linearLayout3, SettingsHelper.getHomeScreenId(mainActivity),
                    SettingsHelper.getHomeTitle(mainActivity),
                    new MainActionRunnable(0, navigator, LauncherActions.class, "onOpenSmartHome", "onOpenSmartHome()V", (byte) 11));
        }

        // Settings is always added last, so cardViews is never empty and its id is the one passed
        // to the BuiltHome below.
        addNavButton(this, linearLayout3, "settings", "Настройки",
                new MainActionRunnable(0, navigator, LauncherActions.class, "onOpenSettings", "onOpenSettings()V", (byte) 12));

        FrameLayout frameLayout4 = new FrameLayout(mainActivity);
        applyCardBackground(frameLayout4, 28.0f, this.dockStyle, this.dockStyle.opacity);

        FrameLayout.LayoutParams layoutParams8 = new FrameLayout.LayoutParams(-1, -1);
        int i = dp(6.0f);
        layoutParams8.setMargins(i, i, i, i);
        frameLayout4.addView(linearLayout3, layoutParams8);

        // Each ToggleView is bound to its index and the total count before it is added, so indices
        // run 0 to n-1 in list order.
        ArrayList<ToggleView> arrayList = new ArrayList<>(CollectionUtils.sizeOrDefault(list));
        for (Object obj : list) {
            LaunchItem cardDefinition = (LaunchItem) obj;
            ToggleView toggleView = new ToggleView(this, cardDefinition);
            toggleView.bind(arrayList.size(), list.size());
            arrayList.add(toggleView);
        }

        // The card whose key matches gets default focus, else the first card.
        ToggleView toggleView2 = null;
        for (ToggleView candidate : arrayList) {
            Object tag = candidate.getTag();
            // Each card's tag is cast to LaunchItem and its key is compared with str. A null
            // str matches only a card whose key is also null.
            if (StringUtils2.areEqual(((LaunchItem) tag).getKey(), str)) {
                toggleView2 = candidate;
                break;
            }
        }

        if (toggleView2 == null) {
            toggleView2 = (ToggleView) ListUtils.firstOrNull(arrayList);
        }
        if (toggleView2 != null) {
            toggleView2.setFocusedByDefault(true);
        }

        FrameLayout frameLayout6 = new FrameLayout(mainActivity);
        // The card holder and the grid do not clip children, so card content may draw past their
        // bounds.
        frameLayout6.setClipChildren(false);
        for (View view : arrayList) {
            frameLayout6.addView(view, new FrameLayout.LayoutParams(-2, -2));
        }

        // The content card is filled before the grid exists, so contentFrame already has its views
        // when the grid adds it.
        updateInfoPanel(weatherReport, nowPlayingState, list2, str2);

        FocusGridLayout focusGridLayout = new FocusGridLayout(
                arrayList,
                this,
                frameLayout3,
                frameLayout4,
                frameLayout6,
                mainActivity);
        focusGridLayout.setClipChildren(false);

        if (lightThemeForeground) {
            focusGridLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] { -2063135978, 839322390, 604441366 }));
        }

        // The add order sets drawing order: cards at the bottom, then the clock header, the
        // content card, and the dock on top.
        focusGridLayout.addView(frameLayout6, new FrameLayout.LayoutParams(-1, -1));
        focusGridLayout.addView(frameLayout3, new FrameLayout.LayoutParams(-2, -2));
        focusGridLayout.addView(this.contentFrame, new FrameLayout.LayoutParams(-2, -2));
        focusGridLayout.addView(frameLayout4, new FrameLayout.LayoutParams(-2, -2));

        frameLayout.addView(focusGridLayout, new FrameLayout.LayoutParams(-1, -1));

        // lastOrNull cannot be null here because the settings button is always added above.
        int id = ((View) ListUtils.lastOrNull(this.cardViews)).getId();
        OneArgReference tick = new OneArgReference(1, this, HomeLayout.class, "tick",
                "tick(Ljava/util/TimeZone;)V", (byte) 0);
        MultiArgReference refresh = new MultiArgReference(4, this, HomeLayout.class, "refresh",
                "refresh(Lru/brivotra/launcher/WeatherReport;Lru/brivotra/launcher/PlayerSession;Ljava/util/List;Ljava/lang/String;)V");
        MultiArgReference widgets = new MultiArgReference(3, focusGridLayout, FocusGridLayout.class, "widgets",
                "widgets(Landroid/view/View;Ljava/lang/String;Ljava/util/List;)V");
        // The binding gets the cards, the last dock button's id, the dock frame and callbacks
        // bound to this instance and to the grid. The unused slots are null.
        return new BuiltHome(arrayList, id,
                0, frameLayout4, null, null, null, null,
                tick, null, null,
                new LayoutCallback(this, (byte) 1),
                widgets,
                refresh,
                null,
                null,
                50932);
    }

    /**
     * All sizes in this class are given in dp and converted here through the activity's display
     * metrics.
     */
    public final int dp(float f) {
        return AppStyle.dpToPx(this.activity, f);
    }

    /**
     * All texts share the configured font family. They are cut with an ellipsis at the end and
     * drawn with slightly tightened letter spacing.
     */
    public final TextView createTextView(String str, float f, int i, int i2) {
        TextView textView = AppStyle.createTextView(this.activity, str, f, i, i2, true, this.fontFamily);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLetterSpacing(-0.02f);
        return textView;
    }

    /**
     * Prepares the focus border for a rounded frame. The outlined variant is a diagonal gradient
     * with a 2.5dp stroke; the other is a stroke-only shape. The listener receives the frame's
     * current foreground, presumably to swap back to it when focus is lost.
     */
    public final void applyFocusBorder(FrameLayout frameLayout, float f, float f2, ValueProvider action) {
        Drawable foreground = frameLayout.getForeground();
        GradientDrawable gradientDrawable = this.focusOutlined
                ? new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                        new int[] { 620756991, 16777215, 150994943 })
                : Prefs.createGradient(frameLayout.getContext(), 0, f,
                        this.strokeColor, 2.5f);

        if (this.focusOutlined) {
            gradientDrawable.setCornerRadius(dp(f));
            gradientDrawable.setStroke(dp(2.5f), this.strokeColor);
        }

        // The outline provider gives the rounded shape that setClipToOutline in the constructor
        // clips to.
        frameLayout.setOutlineProvider(new RoundRectOutlineProvider(this, f));
        frameLayout.setOnFocusChangeListener(
                new FocusBorderListener(frameLayout, gradientDrawable, foreground, f2, this, action));

        // A frame that already has focus gets no focus-change event, so the border is applied
        // directly here.
        if (frameLayout.isFocused()) {
            frameLayout.setForeground(gradientDrawable);
        }
    }

    /**
     * Changes shadows only in dark theme over backdrops below 0.5 opacity. Example: opacity 0.3
     * gets the 5dp shadow, or a cleared shadow when z is true; 0.6 leaves the text untouched.
     */
    public final void applyTextShadow(TextView textView, BackdropStyle backdropStyle, boolean z) {
        if (!this.darkTheme || backdropStyle.opacity >= 0.5f) {
            return;
        }
        if (z) {
            textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        } else {
            textView.setShadowLayer((float) dp(5.0f), 0.0f, (float) dp(1.0f), -654311424);
        }
    }

    /** Updates the weather label and rebuilds the content card when its inputs change. */
    public final void updateInfoPanel(WeatherReport weatherReport, PlayerSession nowPlayingState,
            List<WatchNextItem> list, String str) {
        MainActivity mainActivity = this.activity;
        // Weather is dropped when missing, stale or switched off. Its label and icon are rebuilt
        // only when the result differs from lastWeather, but its visibility is set on every call.
        WeatherReport weather = (weatherReport == null || weatherReport.isStale()
                || !Prefs.getBoolean(mainActivity, "showWeather", true)) ? null : weatherReport;

        if (!StringUtils2.areEqual(weather, this.lastWeather)) {
            this.lastWeather = weather;
            if (weather != null) {
                int i = weather.code;
                TextView textView = this.weatherText;
                textView.setText(
                        Prefs.formatText(weather.temperature, mainActivity));
                // The weather icon is sized 21dp by hand because compound drawables need explicit
                // bounds to be drawn.
                Drawable loadUiIcon = Prefs.getBoolean(mainActivity, "weatherIcon", true)
                        ? IconHelper.loadUiIcon(this.accentColor, mainActivity, IconHelper.weatherCodeToIcon(i))
                        : null;
                if (loadUiIcon != null) {
                    loadUiIcon.setBounds(0, 0, dp(21.0f), dp(21.0f));
                }
                textView.setCompoundDrawablePadding(dp(6.0f));
                textView.setCompoundDrawables(loadUiIcon, null, null, null);
                CharSequence text = textView.getText();
                textView.setContentDescription(((Object) text) + ", " + StatusUtils.weatherLabel(i));
            }
        }
        this.weatherText.setVisibility(weather == null ? 8 : 0);

        // nowPlayingState must not be null, since its title is read directly. It counts only with
        // a non-blank title, while playing, and with musicPlaying enabled.
        PlayerSession nowPlaying = (!StringUtils.isBlank(nowPlayingState.title)
                && StatusUtils.isPlaying(nowPlayingState)
                && Prefs.getBoolean(mainActivity, "musicPlaying", true))
                ? nowPlayingState
                : null;
        if (nowPlaying != null) {
            // The state is copied with 0L in the ninth slot, so that field never differs between
            // the cached and the new value when they are compared below.
            nowPlaying = new PlayerSession(
                    nowPlaying.active, nowPlaying.playing, nowPlaying.title, nowPlaying.artist,
                    nowPlaying.album, nowPlaying.appName, nowPlaying.appKey, nowPlaying.albumArt,
                    0L, nowPlaying.lastAtMillis);
        }

        // Priority: playing music hides watch-next, and watch-next is also ignored in screensaver
        // mode. Only the first list entry is considered.
        WatchNextItem watchNextItem = (WatchNextItem) ListUtils.firstOrNull(list);
        if (watchNextItem != null && this.screensaverMode) {
            watchNextItem = null;
        }
        if (nowPlaying != null) {
            watchNextItem = null;
        }

        // When playback, watch-next entry and str all match the last call, the card is left as it
        // is. Only the weather part above runs.
        if (StringUtils2.areEqual(this.lastNowPlaying, nowPlaying) && StringUtils2.areEqual(this.lastMediaEntry, watchNextItem)
                && StringUtils2.areEqual(this.lastKey, str)) {
            return;
        }

        this.lastNowPlaying = nowPlaying;
        this.lastMediaEntry = watchNextItem;
        this.lastKey = str;

        // The long-click listener is cleared because only the watch-next branch installs one.
        this.contentFrame.removeAllViews();
        this.contentFrame.setOnLongClickListener(null);
        this.contentFrame.setLongClickable(false);
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(1);
        linearLayout.setPadding(dp(21.0f), dp(15.0f), dp(21.0f), dp(17.0f));

        if (nowPlaying != null) {
            ImageView imageView = addArtView(this);
            if (Prefs.getBoolean(mainActivity, "musicAlbumArt", true)
                    && nowPlaying.albumArt != null && !nowPlaying.albumArt.isRecycled()) {
                imageView.setImageBitmap(nowPlaying.albumArt);
            }
            // Music shows album art only while musicAlbumArt is on and the bitmap exists and is
            // not recycled. Otherwise only the scrim shows.
            addCard(this, linearLayout, "music", nowPlaying.title, nowPlaying.artist,
                    nowPlaying.playing ? "Сейчас играет" : "На паузе",
                    new MainActionRunnable(0, this.navigator, LauncherActions.class, "onOpenMusic", "onOpenMusic()V", (byte) 16));

        } else if (watchNextItem != null) {
            float f = watchNextItem.progress;

            ImageView imageView2 = addArtView(this);
            CallbackDispatcher posterCallback = new CallbackDispatcher(imageView2, this, (byte) 2);
            WatchNextUtils.INSTANCE.loadPosterBitmap(mainActivity, watchNextItem, posterCallback);

            long j = watchNextItem.minutesLeft;
            // Example: 25 minutes left gives a subtitle with "25" in it; 0 or fewer falls back to
            // the item's own subtitle.
            String str2 = j > 0 ? "Осталось " + j + " мин" : watchNextItem.subtitle;
            addCard(this, linearLayout, "play", watchNextItem.title, str2, "Продолжить просмотр",
                    new BackgroundTask7(this, watchNextItem, (byte) 2));

            // The progress bar appears only for positive progress. The ClipDrawable reveals the
            // foreground from the start in proportion to its level.
            if (f > 0.0f) {
                FrameLayout frameLayout = new FrameLayout(mainActivity);
                Context context = frameLayout.getContext();
                frameLayout.setBackground(Prefs.createGradient(context, 1392508927, 2.0f, 0, 0.0f));
                Context context1 = frameLayout.getContext();
                Drawable gradient = Prefs.createGradient(context1, -1, 2.0f, 0, 0.0f);
                frameLayout.setForeground(new ClipDrawable(gradient, 8388611, 1));
                // Levels run from 0 to 10000, so progress is clamped to 0..1 and scaled. Example:
                // 0.42 gives level 4200, and 1.5 is capped at 10000.
                frameLayout.getForeground().setLevel(AppInitializer.roundToInt(MathUtils2.clamp(f, 0.0f, 1.0f) * 10000.0f));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dp(3.0f));
                layoutParams.topMargin = dp(9.0f);
                linearLayout.addView(frameLayout, layoutParams);
            }

            this.contentFrame.setOnLongClickListener(new LongClickListener(this, watchNextItem, (byte) 0));
        } else {
            // With nothing playing, smart home takes precedence when it is allowed. In screensaver
            // mode the screensaver card shows; otherwise a blank str gives the other shortcut
            // card, and a non-blank str gives a news card titled with it.
            if (!this.screensaverMode
                    && SettingsHelper.ensureDomainAccess(mainActivity)) {
                String str3 = SettingsHelper.getHomeScreenId(mainActivity);
                String str4 = SettingsHelper.getHomeTitle(mainActivity);
                String str5 = SettingsHelper.getServerUuid(mainActivity);
                // An empty server value is replaced by a fixed subtitle, so the card never has an
                // empty second line.
                if (str5.length() == 0) {
                    str5 = "Сценарии и устройства";
                }

                addCard(this, linearLayout, str3, str4, str5, "",
                        new MainActionRunnable(0, this.navigator, LauncherActions.class, "onOpenSmartHome", "onOpenSmartHome()V", (byte) 17));

            } else if (this.screensaverMode || StringUtils.isBlank(str)) {
                if (this.screensaverMode) {
                    addCard(this, linearLayout, "art", "Заставка", "Показать фотографии", "",
                            new MainActionRunnable(0, this.navigator, LauncherActions.class, "onOpenScreensaver", "onOpenScreensaver()V", (byte) 14));

                } else {
                    addCard(this, linearLayout, "reelo", "Кино и сериалы", "", "Reelo",
                            new MainActionRunnable(0, this.navigator, LauncherActions.class, "onOpenReelo", "onOpenReelo()V", (byte) 15));

                }

            } else {
                // The news card gets the art view only for its scrim. No image is set on it.
                addArtView(this);
                addCard(this, linearLayout, "tv", str, "", "Новости",
                        new MainActionRunnable(0, this.navigator, LauncherActions.class, "onOpenNews", "onOpenNews()V", (byte) 13));

            }

        }

        // The text column is added last, so it draws above any art and scrim added in the
        // branches.
        this.contentFrame.addView(linearLayout, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Installs a rounded background of radius f and a border foreground for the given style; NONE
     * removes both. In dark theme a glass surface from the factory is used; its corner radius is
     * rewritten and invalidated only when it changed, and its alpha is taken from the style. In
     * light theme a flat gradient in the style's colour is used.
     */
    public final void applyCardBackground(FrameLayout frameLayout, float f, BackdropStyle backdropStyle, float f2) {
        Drawable glassSurfaceFor;
        if (backdropStyle == BackdropStyle.NONE) {
            frameLayout.setBackground(null);
            frameLayout.setForeground(null);
            return;
        }
        if (this.darkTheme) {
            GlassDrawable glassDrawable = this.drawableFactory.getGlassDrawable(frameLayout, f, f2, true);
            glassSurfaceFor = glassDrawable;
            float radius = dp(f);
            if (glassDrawable.radius != radius) {
                glassDrawable.radius = radius;
                glassSurfaceFor.invalidateSelf();
            }
            glassDrawable.setAlpha(backdropStyle.alpha);
        } else {
            glassSurfaceFor = Prefs.createGradient(frameLayout.getContext(),
                    backdropStyle.colorFor(this.screenMetrics), f, 0, 0.0f);
        }
        frameLayout.setBackground(glassSurfaceFor);
        frameLayout.setForeground(new GradientBorderDrawable(f, Objects.requireNonNull(frameLayout.getContext()),
                backdropStyle.hasBorder));
    }

    /**
     * Sets the clock and, while visible, the date to the current time. A non-null zone is stored
     * in both formats and kept for later calls, while null reuses the zone set last time.
     */
    public final void updateClock(TimeZone timeZone) {
        SimpleDateFormat simpleDateFormat = this.dateFormat;
        SimpleDateFormat simpleDateFormat2 = this.timeFormat;
        if (timeZone != null) {
            simpleDateFormat2.setTimeZone(timeZone);
            simpleDateFormat.setTimeZone(timeZone);
        }
        this.now.setTime(System.currentTimeMillis());

        CharSequence strFormat = simpleDateFormat2.format(this.now);
        if (this.use12Hour) {
            // Shrinks the trailing " AM"/" PM" marker.
            SpannableString spannableString = new SpannableString(strFormat);
            // The pattern ends in " a" with Locale.US, so the last three characters are the space
            // plus AM or PM. Example: "9:05 PM" shrinks " PM" to 0.34 of the size. Flag 33 keeps
            // the span from growing at either end.
            spannableString.setSpan(new RelativeSizeSpan(0.34f), spannableString.length() - 3, spannableString.length(),
                    33);
            strFormat = spannableString;
        }
        this.clockText.setText(strFormat);

        TextView textView = this.dateText;
        if (textView.getVisibility() == 0) {
            String strFormat2 = simpleDateFormat.format(this.now);
            // Only the first character is upper-cased using the formatter's own locale. An empty
            // result is shown as it is.
            if (strFormat2.length() > 0) {
                char cCharAt = strFormat2.charAt(0);
                Locale locale = this.locale;
                strFormat2 = MathUtils2.upperCaseChar(cCharAt, locale) + strFormat2.substring(1);
            }
            textView.setText(strFormat2);
        }
    }
}
