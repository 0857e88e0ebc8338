/*
 * Builds and manages a quick-settings overlay drawn over other apps: buildPanel assembles a dimmed
 * root that holds a rounded, scrolling panel with a clock header, rows of tiles and a dock of
 * shortcuts, and returns it together with an optional VPN listener. show2 adds that root to the
 * WindowManager, stores weak references to the window, overlay and panel in static fields, and
 * registers the listener. dismissOverlay undoes all of this, and toggle picks between showing and
 * dismissing by asking isOverlayShowing. Each tile keeps its selected state in a Command reached
 * through a Holder, and the update methods recolor a tile from that state whenever focus changes.
 * The static fields are shared by every call, and dismiss always moves its work onto the main
 * thread before touching them.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.brivotra.launcher.HomeButtonService;

public final class Navigator {
    /**
     * Instance passed into the tasks that need a Navigator, such as the one dismiss posts; all
     * state sits in the static fields below, so every instance sees the same overlay.
     */
    public static final Navigator INSTANCE = new Navigator();
    /**
     * The panel view whose slide-in animation dismissOverlay cancels; held weakly so these static
     * fields never keep a removed overlay alive.
     */
    public static WeakReference<View> animatedViewRef;
    /**
     * A dialog that dismissOverlay cancels and dismisses, and that isOverlayShowing checks,
     * whenever this reference is set.
     */
    public static WeakReference<Dialog> dialogRef;
    public static WeakReference<WindowManager> managerRef;
    /**
     * Every posted UI task goes through this handler, so view and window work runs on the main
     * looper whatever thread called.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Strong reference to the VPN listener currently in SyncScheduler.stateListeners, kept so that
     * the next show or dismiss can remove exactly that listener.
     */
    public static ResultCallback2 pendingCallback;
    public static WeakReference<View> viewRef;

    /**
     * Builds the whole panel tree without attaching it to a window; rootAction is passed to
     * background and VPN helpers, and closeAction to every control that closes the panel. The
     * caller must attach BuiltDrawer.root itself, because only the views are built here.
     */
    public static BuiltDrawer buildPanel(Context context, ValueProvider rootAction, ValueProvider closeAction) {
        Context appContext = context.getApplicationContext();
        String font = Prefs.getString(context, "font");
        boolean motion = AppStyle.isMotionEnabled(context);
        boolean reduceTransparency = context.getSharedPreferences("home", 0).getBoolean("reduceTransparency", false);
        int accentSetting = Prefs.getAccentColor(context);
        String accentKey = Prefs.getString(context, "accent");
        // An accent key of "default" or an empty key means the stored accent color is ignored and
        // a fixed built-in color is used.
        int accentColor = accentKey.equals("default") || accentKey.length() <= 0 ? -13664008 : accentSetting;
        // The weights 299, 587 and 114 sum to 1000, so the result is a brightness from 0 to 255.
        // Yellow (255,255,0) gives (0 + 149685 + 76245) / 1000 = 225, which passes 152, while pure
        // blue (0,0,255) gives 29, which falls below it.
        int red = Color.red(accentColor);
        int green = Color.green(accentColor);
        // Dark text on a light accent, white text on a dark one
        int onAccent = (Color.blue(accentColor) * 114 + (green * 587 + red * 299)) / 1000 >= 152 ? -15658217 : -1;

        // Clicking the root itself runs closeAction, so a tap on the dimmed area outside the panel
        // closes it. The panel and its content are clickable, so they consume their own taps and
        // those taps never reach this listener.
        BackKeyLayout root = new BackKeyLayout(context, closeAction);
        root.setBackgroundColor(1979975436);
        root.setFocusableInTouchMode(true);
        root.setOnClickListener(new CallbackClickListener(closeAction, (byte) 2));
        root.setClipChildren(false);

        float radius = AppStyle.dpToPx(context, 30.0f);
        // The blurred backdrop bitmap is used only when the context is an Activity; any other
        // context gets null, and FadedBitmapDrawable then draws without it.
        Bitmap backdrop = context instanceof Activity ? GlassManager.cachedWallpaper : null;
        FadedBitmapDrawable background = new FadedBitmapDrawable(radius, backdrop, reduceTransparency);
        ScrollView panel = new ScrollView(context);
        panel.setBackground(background);
        panel.setVerticalScrollBarEnabled(false);
        panel.setOverScrollMode(2);
        panel.setFocusable(false);
        panel.setClickable(true);
        panel.setElevation(AppStyle.dpToPx(context, 18.0f));
        // The rounded outline together with clipToOutline clips the scrolling children to the 30dp
        // corners, and it also shapes the 18dp elevation shadow.
        panel.setOutlineProvider(new RoundedOutlineProvider(radius, (byte) 0));
        panel.setClipToOutline(true);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(1);
        content.setPadding(AppStyle.dpToPx(context, 22.0f), AppStyle.dpToPx(context, 22.0f), AppStyle.dpToPx(context, 22.0f), AppStyle.dpToPx(context, 20.0f));
        content.setClickable(true);
        content.setClipChildren(false);
        content.setClipToPadding(false);

        Date now = new Date();
        Locale locale = Locale.getDefault();
        // A clockFormat of "12" gives times like "7:05 PM"; any other value gives 24-hour text
        // like "19:05".
        String timePattern = Prefs.getString(context, "clockFormat").equals("12") ? "h:mm a" : "HH:mm";
        String time = new SimpleDateFormat(timePattern, locale).format(now);
        String dateText = new SimpleDateFormat("EEEE, d MMMM", locale).format(now);
        // Only the first character is title-cased, with the length check guarding substring and
        // charAt against empty output. For example "monday, 3 june" becomes "Monday, 3 june".
        if (dateText.length() > 0) {
            char first = dateText.charAt(0);
            dateText = TextCase.titlecase(first, locale) + dateText.substring(1);
        }

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(0);
        header.setGravity(16);
        header.setClipChildren(false);
        header.setClipToPadding(false);

        LinearLayout clockColumn = new LinearLayout(context);
        clockColumn.setOrientation(1);
        // Tabular figures ("tnum") keep every digit the same width, so the time text does not
        // shift sideways as the minutes change.
        TextView timeView = AppStyle.createTextView(context, time, 29.0f, -460812, 300, true, font);
        timeView.setLetterSpacing(-0.025f);
        timeView.setFontFeatureSettings("tnum");
        TextView dateView = AppStyle.createTextView(context, dateText, 12.5f, -1460078604, 500, true, font);
        clockColumn.addView(timeView, new LinearLayout.LayoutParams(-2, -2));
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(-2, -2);
        dateParams.topMargin = AppStyle.dpToPx(context, 1.0f);
        clockColumn.addView(dateView, dateParams);

        int powerSize = AppStyle.dpToPx(context, 44.0f);
        GradientDrawable powerBackground = new GradientDrawable();
        powerBackground.setShape(1);
        powerBackground.setColor(520093695);
        ImageView powerIcon = new ImageView(context);
        powerIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        powerIcon.setImageDrawable(IconHelper.loadUiIcon(-460812, context, "power"));
        FrameLayout powerButton = new FrameLayout(context);
        powerButton.setBackground(powerBackground);
        powerButton.setFocusable(true);
        powerButton.setFocusableInTouchMode(true);
        powerButton.setClickable(true);
        powerButton.setContentDescription("\u041f\u0438\u0442\u0430\u043d\u0438\u0435");
        int powerIconWidth = AppStyle.dpToPx(context, 20.0f);
        int powerIconHeight = AppStyle.dpToPx(context, 20.0f);
        powerButton.addView(powerIcon, new FrameLayout.LayoutParams(powerIconWidth, powerIconHeight, 17));
        // Focus changes on the power button animate its circle and icon through
        // CircleFocusListener, using the motion flag read above.
        powerButton.setOnFocusChangeListener(new FocusHighlightListener(powerBackground, powerIcon, motion, context));
        powerButton.setOnClickListener(new ContextClickListener(closeAction, context, (byte) 2));
        header.addView(clockColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        header.addView(powerButton, new LinearLayout.LayoutParams(powerSize, powerSize));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
        headerParams.bottomMargin = AppStyle.dpToPx(context, 18.0f);
        content.addView(header, headerParams);

        // Collects every focusable tile and dock item in creation order; it is later handed to
        // FocusRequestTask once the root is posted.
        ArrayList<View> keyNav = new ArrayList<>();
        boolean vpnAvailable = SyncScheduler.isEnabled(context);
        // The VPN manager is prepared only when it reports itself available, and refresh below
        // runs before its state is read.
        if (vpnAvailable) {
            SyncScheduler.registerEventReceiver(context);
        }
        Command networkTile = createWideTile(context, font, keyNav, accentColor, onAccent, motion, "wifi", "\u0421\u0435\u0442\u044c", "\u2026", 22.0f, 36.0f, false,
                new ActionRunnable(closeAction, context, (byte) 5));
        Command vpnTile;
        ActionLambda vpnListener;
        if (vpnAvailable) {
            SyncScheduler.pingIfStale(appContext);
            ConnectionState state = SyncScheduler.currentState.state;
            // The VPN tile starts selected while the state is either connecting or connected, so
            // the accent disc shows during the handshake as well.
            vpnTile = createWideTile(context, font, keyNav, accentColor, onAccent, motion, "shield", "VPN", SyncScheduler.getStatusText(appContext), 22.0f, 36.0f,
                    state.isActive() || state.isStarting(), new ActionLambda(appContext, context, closeAction, (byte) 2));
            vpnTile.layout.setOnLongClickListener(new LongClickListener(context, closeAction, (byte) 1));
            // This second ActionLambda keeps a reference to the VPN tile. It is returned in
            // BuiltDrawer so that show2 can register it with SyncScheduler.stateListeners, and it
            // stays null when no VPN is available.
            vpnListener = new ActionLambda(rootAction, vpnTile, appContext, (byte) 3);
        } else {
            vpnListener = null;
            vpnTile = null;
        }
        Command bluetoothTile;
        // Bluetooth becomes a compact toggle tile when the VPN tile takes the wide slot beside
        // Network, and a wide tile otherwise.
        if (vpnAvailable) {
            bluetoothTile = createToggleTile(context, font, keyNav, accentColor, onAccent, motion, "bluetooth", "Bluetooth", false, new ActionRunnable(closeAction, context, (byte) 6));
        } else {
            bluetoothTile = createWideTile(context, font, keyNav, accentColor, onAccent, motion, "bluetooth", "Bluetooth", "\u2026", 22.0f, 36.0f, false,
                    new ActionRunnable(closeAction, context, (byte) 7));
        }
        Command soundTile = createToggleTile(context, font, keyNav, accentColor, onAccent, motion, "volume", "\u0417\u0432\u0443\u043a", false,
                new ActionRunnable(closeAction, context, (byte) 8));
        // The sleep tile is selected and shows SleepTimer.formatRemaining only while time remains; at zero
        // or below it shows its fixed label and is not selected.
        boolean sleepActive = SleepTimer.getRemainingMillis(appContext) > 0L;
        Command sleepTile = createToggleTile(context, font, keyNav, accentColor, onAccent, motion, "w_moon", sleepActive ? SleepTimer.formatRemaining(appContext) : "\u0421\u043e\u043d", sleepActive,
                new SettingsToggleAction(appContext, (byte) 1));
        // The remote options must be loaded first so that caffeineOn reflects the stored state
        // when the tile is created.
        RemoteKeyStore.INSTANCE.loadOptions(context);
        Command caffeineTile = createToggleTile(context, font, keyNav, accentColor, onAccent, motion, "sun", "\u041a\u043e\u0444\u0435\u0438\u043d", RemoteKeyStore.caffeineOn,
                new SettingsToggleAction(context, (byte) 2));
        Command inputTile = createWideTile(context, font, keyNav, accentColor, onAccent, motion, "input", "\u0412\u0445\u043e\u0434\u044b HDMI",
                "\u041f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0438\u0442\u044c", 18.0f, 32.0f, false,
                new ActionRunnable(closeAction, context, (byte) 0));
        Command screensaverTile = createWideTile(context, font, keyNav, accentColor, onAccent, motion, "art", "\u0417\u0430\u0441\u0442\u0430\u0432\u043a\u0430", "Aerials",
                18.0f, 32.0f, false, new ActionRunnable(context, closeAction, (byte) 1));
        Command memoryTile = createWideTile(context, font, keyNav, accentColor, onAccent, motion, "refresh", "\u041f\u0430\u043c\u044f\u0442\u044c \u041e\u0417\u0423",
                "\u2026", 18.0f, 32.0f, false, new ActionRunnable(appContext, rootAction, (byte) 2));
        boolean homeConfigured = SmartHome.isConfigured(context);
        Command extraTile;
        if (vpnAvailable) {
            if (homeConfigured) {
                String status = SmartHome.getStatus(context);
                // An empty status falls back to a device count; with three devices, for example,
                // the subtitle is "3" followed by the fixed suffix.
                String subtitle = status.length() == 0 ? TextFormat.concat(SmartHome.getDevices(context).size(), " \u0443\u0441\u0442\u0440.") : status;
                extraTile = createWideTile(context, font, keyNav, accentColor, onAccent, motion, "home", "\u0414\u043e\u043c", subtitle, 18.0f, 32.0f, true,
                        new ActionRunnable(context, closeAction, (byte) 3));
            } else {
                boolean sounds = Prefs.getBoolean(context, "sounds", false);
                extraTile = createWideTile(context, font, keyNav, accentColor, onAccent, motion, "volume",
                        "\u0417\u0432\u0443\u043a\u0438 \u043c\u0435\u043d\u044e",
                        sounds ? "\u0412\u043a\u043b." : "\u0412\u044b\u043a\u043b.", 18.0f, 32.0f, sounds,
                        new SettingsToggleAction(context, (byte) 3));
            }
        } else if (homeConfigured) {
            extraTile = createToggleTile(context, font, keyNav, accentColor, onAccent, motion, "home", "\u0414\u043e\u043c", true, new ActionRunnable(context, closeAction, (byte) 4));
        } else {
            extraTile = createToggleTile(context, font, keyNav, accentColor, onAccent, motion, "volume", "\u0417\u0432\u0443\u043a\u0438",
                    Prefs.getBoolean(context, "sounds", false), new SettingsToggleAction(context, (byte) 4));
        }
        // Tile subtitles are filled in off the main thread
        ShoreExecutors.ioExecutor.execute(new ImageLoadTask(appContext, rootAction, networkTile, vpnAvailable, bluetoothTile, soundTile, memoryTile));

        // The rows are chosen by VPN availability. With a VPN, Network and VPN share the top row
        // and the memory tile pairs with the extra tile. Without one, Bluetooth takes the VPN's
        // place and the memory tile fills the last row alone at full width.
        if (vpnAvailable && vpnTile != null) {
            addRow(context, content, networkTile, vpnTile, 64.0f, 10.0f);
            addTileRow(context, content, Arrays.asList(bluetoothTile, soundTile, sleepTile, caffeineTile));
            addRow(context, content, inputTile, screensaverTile, 56.0f, 10.0f);
            addRow(context, content, memoryTile, extraTile, 56.0f, 14.0f);
        } else {
            List<Command> tiles = Arrays.asList(soundTile, sleepTile, caffeineTile, extraTile);
            addRow(context, content, networkTile, bluetoothTile, 64.0f, 10.0f);
            addTileRow(context, content, tiles);
            addRow(context, content, inputTile, screensaverTile, 56.0f, 10.0f);
            LinearLayout memoryLayout = memoryTile.layout;
            int memoryHeight = AppStyle.dpToPx(context, 56.0f);
            LinearLayout.LayoutParams memoryParams = new LinearLayout.LayoutParams(-1, memoryHeight);
            memoryParams.bottomMargin = AppStyle.dpToPx(context, 14.0f);
            content.addView(memoryLayout, memoryParams);
        }

        GradientDrawable dockBackground = new GradientDrawable();
        dockBackground.setCornerRadius(AppStyle.dpToPx(context, 22.0f));
        dockBackground.setColor(352321535);
        LinearLayout dock = new LinearLayout(context);
        dock.setOrientation(0);
        dock.setBackground(dockBackground);
        dock.setPadding(AppStyle.dpToPx(context, 4.0f), AppStyle.dpToPx(context, 4.0f), AppStyle.dpToPx(context, 4.0f), AppStyle.dpToPx(context, 4.0f));
        dock.setClipChildren(false);
        dock.setClipToPadding(false);

        // Icon key, label and action of each dock shortcut
        List<Trio> shortcuts = Arrays.asList(
                new Trio("home", "\u0413\u043b\u0430\u0432\u043d\u0430\u044f", new NavigateTask(context, closeAction, (byte) 0)),
                new Trio("reelo", "Reelo", new NavigateTask(context, closeAction, (byte) 1)),
                new Trio("settings", "Redesk", new NavigateTask(context, closeAction, (byte) 2)),
                new Trio("tv", "\u0422\u0412", new NavigateTask(context, closeAction)));
        // Index tracks the position so that only the last dock item goes without the 3dp end
        // margin.
        int index = 0;
        for (Trio shortcut : shortcuts) {
            String iconKey = (String) shortcut.first;
            String label = (String) shortcut.second;
            ValueProvider action = (ValueProvider) shortcut.third;
            GradientDrawable itemBackground = new GradientDrawable();
            itemBackground.setCornerRadius(AppStyle.dpToPx(context, 18.0f));
            itemBackground.setColor(0);
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(1);
            item.setGravity(17);
            item.setFocusable(true);
            item.setFocusableInTouchMode(true);
            item.setClickable(true);
            item.setBackground(itemBackground);
            item.setPadding(AppStyle.dpToPx(context, 4.0f), AppStyle.dpToPx(context, 8.0f), AppStyle.dpToPx(context, 4.0f), AppStyle.dpToPx(context, 7.0f));
            ImageView itemIcon = new ImageView(context);
            itemIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemIcon.setImageDrawable(IconHelper.loadUiIcon(-460812, context, iconKey));
            TextView itemLabel = AppStyle.createTextView(context, label, 10.5f, -1460078604, 500, true, font);
            int iconWidth = AppStyle.dpToPx(context, 18.0f);
            int iconHeight = AppStyle.dpToPx(context, 18.0f);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            iconParams.bottomMargin = AppStyle.dpToPx(context, 4.0f);
            item.addView(itemIcon, iconParams);
            item.addView(itemLabel, new LinearLayout.LayoutParams(-2, -2));
            item.setOnFocusChangeListener(new FocusHighlightListener2(itemBackground, itemIcon, itemLabel, motion, context));
            item.setOnClickListener(new CallbackClickListener(action, (byte) 3));
            int itemHeight = AppStyle.dpToPx(context, 52.0f);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, itemHeight, 1.0f);
            // With four shortcuts, items 0 to 2 get the margin, which leaves three gaps between
            // them and none after the last.
            if (index < shortcuts.size() - 1) {
                itemParams.setMarginEnd(AppStyle.dpToPx(context, 3.0f));
            }
            dock.addView(item, itemParams);
            // Dock items are appended after all tiles, so key navigation order runs through the
            // tiles first and then the dock.
            keyNav.add(item);
            index++;
        }
        content.addView(dock, new LinearLayout.LayoutParams(-1, -2));
        panel.addView(content, new FrameLayout.LayoutParams(-1, -2));

        // The panel is a fixed 396dp wide with wrapping height, placed by gravity 8388629 with
        // 28dp of space to its right and 18dp above and below.
        int panelWidth = AppStyle.dpToPx(context, 396.0f);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(panelWidth, -2, 8388629);
        panelParams.rightMargin = AppStyle.dpToPx(context, 28.0f);
        panelParams.topMargin = AppStyle.dpToPx(context, 18.0f);
        panelParams.bottomMargin = AppStyle.dpToPx(context, 18.0f);
        root.addView(panel, panelParams);
        // When motion is on, the root fades from 0 to 1 over 180ms while the panel slides in from
        // 32dp to the right over 230ms. Without motion, both appear at once in their final state.
        if (motion) {
            root.setAlpha(0.0f);
            panel.setTranslationX(AppStyle.dpToPx(context, 32.0f));
            root.animate().alpha(1.0f).setDuration(180L).start();
            panel.animate().translationX(0.0f).setDuration(230L).setInterpolator(Prefs.interpolator).start();
        }
        // Posting defers FocusRequestTask until the root's message queue runs, which is after the
        // caller has attached the view.
        root.post(new FocusRequestTask(keyNav, (byte) 9));
        return new BuiltDrawer(root, panel, vpnListener);
    }

    /**
     * Scales the target to endScale and lifts it by 8dp when focused, and returns it to scale 1
     * with no lift otherwise.
     */
    public static final void applyScale(boolean motion, Context context, View target, boolean focused, float endScale) {
        float scale = focused ? endScale : 1.0f;
        float zView = focused ? AppStyle.dpToPx(context, 8) : 0.0f;
        if (!motion) {
            target.setScaleX(scale);
            target.setScaleY(scale);
            target.setTranslationZ(zView);
            return;
        }
        // Cancelling first stops an earlier focus animation from finishing after this one and
        // leaving the view at the wrong scale.
        target.animate().cancel();
        target.animate().scaleX(scale).scaleY(scale).translationZ(zView).setDuration(130L).setInterpolator(Prefs.interpolator).start();
    }

    /**
     * onLaunch runs before the start attempt, so the panel closes even when the activity cannot be
     * started.
     */
    public static final void launchIntent(ValueProvider onLaunch, Context context, Intent intent) {
        onLaunch.invoke();
        try {
            intent.addFlags(268435456);
            context.startActivity(intent);
        } catch (Throwable error) {
            Toast.makeText(context,
                    "\u0420\u0430\u0437\u0434\u0435\u043b \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d \u043d\u0430 \u044d\u0442\u043e\u043c \u0422\u0412",
                    0).show();
        }
    }

    /**
     * Lays two tiles side by side with width 0 and weight 1 each, so they split the row equally
     * after the left tile's 10dp end gap.
     */
    public static final void addRow(Context context, LinearLayout target, Command left, Command right, float rowHeightDp, float bottomGapDp) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        row.setClipChildren(false);
        row.setClipToPadding(false);

        LinearLayout leftLayout = left.layout;
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, AppStyle.dpToPx(context, rowHeightDp), 1.0f);
        leftParams.setMarginEnd(AppStyle.dpToPx(context, 10));
        row.addView(leftLayout, leftParams);

        LinearLayout rightLayout = right.layout;
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, AppStyle.dpToPx(context, rowHeightDp), 1.0f);
        row.addView(rightLayout, rightParams);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.bottomMargin = AppStyle.dpToPx(context, bottomGapDp);
        target.addView(row, rowParams);
    }

    /**
     * Puts the commands in one row, each 74dp tall and weighted equally; every tile except the
     * last gets a 10dp end margin, so four tiles share three gaps.
     */
    public static final void addTileRow(Context context, LinearLayout target, List<Command> commands) {
        List<Command> list = commands;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(0);
        row.setClipChildren(false);
        row.setClipToPadding(false);

        int index = 0;
        for (Command command : list) {
            LinearLayout tileLayout = command.layout;
            LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, AppStyle.dpToPx(context, 74), 1.0f);
            if (index < commands.size() - 1) {
                tileParams.setMarginEnd(AppStyle.dpToPx(context, 10));
            }
            row.addView(tileLayout, tileParams);
            index++;
        }

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.bottomMargin = AppStyle.dpToPx(context, 10);
        target.addView(row, rowParams);
    }

    /**
     * Builds a compact tile with an icon disc above a label and registers it in keyNav. The
     * returned Command carries the selected flag that all later recoloring reads.
     */
    public static final Command createToggleTile(Context context, String font, ArrayList<View> keyNav, int accentColor, int onAccent, boolean motion, String iconKey, String label, boolean selected, ResultCallback2 onClick) {
        // The Holder is created before the Command so that the listeners below can capture the
        // handle and read whatever Command it holds when they fire.
        Holder handle = new Holder(0);

        GradientDrawable base = new GradientDrawable();
        base.setCornerRadius(AppStyle.dpToPx(context, 20));
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(1);

        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(1);
        tile.setGravity(17);
        tile.setFocusable(true);
        tile.setFocusableInTouchMode(true);
        tile.setClickable(true);
        tile.setPadding(AppStyle.dpToPx(context, 6), AppStyle.dpToPx(context, 10), AppStyle.dpToPx(context, 6), AppStyle.dpToPx(context, 9));
        tile.setBackground(base);
        tile.setClipChildren(false);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageDrawable(IconHelper.loadUiIcon(-460812, context, iconKey));

        FrameLayout discFrame = new FrameLayout(context);
        discFrame.setBackground(disc);
        discFrame.addView(icon, new FrameLayout.LayoutParams(AppStyle.dpToPx(context, 18), AppStyle.dpToPx(context, 18), 17));

        TextView text = AppStyle.createTextView(context, label, 11.0f, -460812, 500, true, font);
        // The label is ellipsized at the end so that long labels fit inside the narrow tile.
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setGravity(17);

        LinearLayout.LayoutParams discParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(context, 34), AppStyle.dpToPx(context, 34));
        discParams.bottomMargin = AppStyle.dpToPx(context, 6);
        tile.addView(discFrame, discParams);
        tile.addView(text, new LinearLayout.LayoutParams(-1, -2));

        FocusUpdateTask setFocused = new FocusUpdateTask(accentColor, onAccent, context, base, disc, icon, tile, text, handle, motion);
        TextViewSetter setIdle = new TextViewSetter(text, (byte) 0);
        TextViewSetter setAccent = new TextViewSetter(text, (byte) 1);

        Command handleValue = new Command(tile, setIdle, setAccent, setFocused, selected);
        // handle.value must be set before updateToggleColors runs, because that method casts
        // handle.value and reads selected from it.
        handle.value = handleValue;
        // The initial paint uses focused=false and animate=false, so tiles start unfocused and no
        // scale animation runs during construction.
        updateToggleColors(handle, base, disc, accentColor, onAccent, icon, text, tile, motion, context, false, false);

        tile.setOnFocusChangeListener(new FocusHighlighter2(accentColor, onAccent, context, base, disc, icon, tile, text, handle, motion));
        tile.setOnClickListener(new ItemClickListener2(onClick, handle, tile, base, disc, accentColor, onAccent, icon, text, motion, context));

        keyNav.add(tile);
        return (Command) handle.value;
    }

    /**
     * Recolors a compact tile from its selected flag and the focused argument, and scales it only
     * when animate is true.
     */
    public static final void updateToggleColors(Holder handle, GradientDrawable base, GradientDrawable disc, int accentColor, int onAccent,
            ImageView icon, TextView text, LinearLayout tile, boolean motion, Context context, boolean focused, boolean animate) {
        boolean selected = ((Command) handle.value).selected;
        // A focused tile always gets the focused background, whatever its selected state;
        // selection only changes the unfocused background.
        base.setColor(focused ? -526606 : selected ? 620756991 : 419430399);
        // Only selected tiles keep the accent on the disc and the onAccent color on the icon;
        // unselected tiles use fixed colors that depend on focus.
        if (!selected) {
            accentColor = focused ? 301989888 : 452984831;
        }
        disc.setColor(accentColor);
        if (!selected) {
            onAccent = focused ? -15658217 : -460812;
        }
        Drawable iconDrawable = icon.getDrawable();
        if (iconDrawable != null) {
            iconDrawable.setTint(onAccent);
        }
        // Focused text always uses one color; unfocused text differs between selected and
        // unselected tiles.
        text.setTextColor(!focused ? selected ? -460812 : -856098828 : -15658217);
        if (animate) {
            // Compact tiles grow to 1.05 on focus, more than the 1.035 used by wide tiles.
            applyScale(motion, context, tile, focused, 1.05f);
        }
    }

    /**
     * Builds a wide tile with an icon disc beside a title and subtitle, using radiusDp and iconDp
     * to size the corners and the disc. It follows the same Holder and Command setup as
     * createToggleTile.
     */
    public static final Command createWideTile(Context context, String font, ArrayList<View> keyNav, int accentColor, int onAccent, boolean motion, String iconKey, String title, String subtitle, float radiusDp, float iconDp, boolean selected, ResultCallback2 onClick) {
        Holder handle = new Holder(0);

        GradientDrawable base = new GradientDrawable();
        base.setCornerRadius(AppStyle.dpToPx(context, radiusDp));
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(1);

        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(0);
        tile.setGravity(16);
        tile.setFocusable(true);
        tile.setFocusableInTouchMode(true);
        tile.setClickable(true);
        tile.setPadding(AppStyle.dpToPx(context, 12), AppStyle.dpToPx(context, 10), AppStyle.dpToPx(context, 13), AppStyle.dpToPx(context, 10));
        tile.setBackground(base);
        tile.setClipChildren(false);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageDrawable(IconHelper.loadUiIcon(-460812, context, iconKey));

        FrameLayout iconFrame = new FrameLayout(context);
        iconFrame.setBackground(disc);
        iconFrame.addView(icon, new FrameLayout.LayoutParams(AppStyle.dpToPx(context, 17), AppStyle.dpToPx(context, 17), 17));

        LinearLayout textStack = new LinearLayout(context);
        textStack.setOrientation(1);

        TextView titleView = AppStyle.createTextView(context, title, 13.5f, -460812, 600, true, font);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        TextView subtitleView = AppStyle.createTextView(context, subtitle, 11.5f, -1460078604, 400, true, font);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);

        textStack.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
        subtitleParams.topMargin = AppStyle.dpToPx(context, 1);
        textStack.addView(subtitleView, subtitleParams);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(context, iconDp), AppStyle.dpToPx(context, iconDp));
        iconParams.setMarginEnd(AppStyle.dpToPx(context, 10));
        tile.addView(iconFrame, iconParams);
        tile.addView(textStack, new LinearLayout.LayoutParams(0, -2, 1.0f));

        ThemeRowBinder setFocused = new ThemeRowBinder(accentColor, onAccent, context, base, disc, icon, tile, titleView, subtitleView, handle, motion);
        TextViewSetter setIdle = new TextViewSetter(titleView, (byte) 2);
        TextViewSetter setAccent = new TextViewSetter(subtitleView, (byte) 3);

        Command handleValue = new Command(tile, setIdle, setAccent, setFocused, selected);
        // Set before updateWideColors, which reads selected through handle.value.
        handle.value = handleValue;
        updateWideColors(handle, base, disc, accentColor, onAccent, icon, titleView, subtitleView, tile, motion, context, false, false);

        tile.setOnFocusChangeListener(new FocusHighlightListener5(accentColor, onAccent, context, base, disc, icon, tile, titleView, subtitleView, handle, motion));
        tile.setOnClickListener(new TileClickListener(onClick, handle, tile, base, disc, accentColor, onAccent, icon, titleView, subtitleView, motion, context));

        keyNav.add(tile);
        return (Command) handle.value;
    }

    /**
     * Works like updateToggleColors, except that the title color depends only on focus and the
     * subtitle keeps its own dimmer pair of colors.
     */
    public static final void updateWideColors(Holder handle, GradientDrawable base, GradientDrawable disc, int accentColor, int onAccent,
            ImageView icon, TextView titleView, TextView subtitleView, LinearLayout tile, boolean motion, Context context,
            boolean focused, boolean animate) {
        boolean selected = ((Command) handle.value).selected;
        base.setColor(focused ? -526606 : selected ? 620756991 : 419430399);
        if (!selected) {
            accentColor = focused ? 301989888 : 452984831;
        }
        disc.setColor(accentColor);
        if (!selected) {
            onAccent = focused ? -15658217 : -460812;
        }
        Drawable iconDrawable = icon.getDrawable();
        if (iconDrawable != null) {
            iconDrawable.setTint(onAccent);
        }
        titleView.setTextColor(!focused ? -460812 : -15658217);
        subtitleView.setTextColor(focused ? -1726934249 : -1460078604);
        if (animate) {
            applyScale(motion, context, tile, focused, 1.035f);
        }
    }

    /**
     * Tears the overlay down in order: it removes the VPN listener, cancels the panel animation,
     * clears the stored references, removes the window view and finally dismisses any dialog. Each
     * reference is cleared before its view is removed, so isOverlayShowing returns false
     * afterwards even if a removal throws.
     */
    public static void dismissOverlay() {
        View overlay;
        WindowManager manager;
        if (pendingCallback != null) {
            SyncScheduler.stateListeners.remove(pendingCallback);
        }
        pendingCallback = null;
        View panel = animatedViewRef == null ? null : (View) animatedViewRef.get();
        if (panel != null) {
            ViewPropertyAnimator panelAnimator = panel.animate();
            if (panelAnimator != null) {
                panelAnimator.cancel();
            }
        }
        animatedViewRef = null;
        overlay = viewRef == null ? null : (View) viewRef.get();
        manager = managerRef == null ? null : (WindowManager) managerRef.get();
        viewRef = null;
        managerRef = null;
        if (overlay != null) {
            overlay.animate().cancel();
            if (manager != null) {
                try {
                    // removeViewImmediate detaches the view at once rather than on a later pass;
                    // any exception is swallowed so that the dialog cleanup below still runs.
                    manager.removeViewImmediate(overlay);
                } catch (Throwable ignored) {
                }
            }
        }
        Dialog dialog = dialogRef == null ? null : (Dialog) dialogRef.get();
        dialogRef = null;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    ViewPropertyAnimator decorAnimator = decorView.animate();
                    if (decorAnimator != null) {
                        decorAnimator.cancel();
                    }
                }
            }
            // dismiss is called only on a dialog that is showing, and any failure is ignored.
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Returns true when the overlay view is still attached to a window or the dialog is showing.
     * Cleared or collected references both count as not showing.
     */
    public static boolean isOverlayShowing() {
        Dialog panelDialog;
        View overlay = null;
        if (viewRef != null) {
            overlay = (View) viewRef.get();
        }
        if (overlay != null) {
            if (overlay.isAttachedToWindow()) {
                return true;
            }
        }
        panelDialog = null;
        if (dialogRef != null) {
            panelDialog = (Dialog) dialogRef.get();
        }
        if (panelDialog != null) {
            if (panelDialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always posts rather than running inline, so a caller on any thread returns before
     * BackgroundTask4 runs on the main thread.
     */
    public static void postShow(Context context) {
        mainHandler.post(new BackgroundTask4(context, (byte) 13));
    }

    /**
     * The static view state is only touched on the main looper; calls from other threads are
     * posted through DispatchTask4.
     */
    public final void dismiss() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissOverlay();
        } else {
            mainHandler.post(new DispatchTask4(this));
        }
    }

    /**
     * Returns false without adding anything when no WindowManager is available. Any exception,
     * including one from buildPanel or addView, is also reported as false.
     */
    public final boolean show2(HomeButtonService context) {
        try {
            WindowManager manager = context.getSystemService(WindowManager.class);
            if (manager == null) {
                return false;
            }
            // DismissProvider receives the handle before the overlay exists, and handle.value is
            // filled with the root right after buildPanel returns.
            Holder handle = new Holder(0);
            BuiltDrawer content = buildPanel(context, new DismissProvider(handle, (byte) 0), new OnSpeedStop(this, (byte) 3));
            BackKeyLayout overlay = content.root;
            handle.value = overlay;
            // The window fills the whole screen, so the root's dimmed area covers it and catches
            // taps outside the panel.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, 2032, 1280, -3);
            params.gravity = 17;
            manager.addView(overlay, params);
            // The references are stored only after addView succeeds, so a failed add leaves the
            // previous state unchanged.
            managerRef = new WeakReference<>(manager);
            viewRef = new WeakReference<>(overlay);
            animatedViewRef = new WeakReference<>(content.panel);

            ResultCallback2 listener = content.vpnListener;
            if (listener != null) {
                // Replace a listener left from an earlier panel
                if (pendingCallback != null) {
                    SyncScheduler.stateListeners.remove(pendingCallback);
                }
                pendingCallback = listener;
                SyncScheduler.stateListeners.add(listener);
            }
            return true;
        } catch (Throwable error) {
            return false;
        }
    }

    /**
     * Calls dismiss when an overlay or dialog is showing, and otherwise posts the show task.
     */
    public final void toggle(HomeButtonService context) {
        if (isOverlayShowing()) {
            dismiss();
        } else {
            postShow(context);
        }
    }
}
