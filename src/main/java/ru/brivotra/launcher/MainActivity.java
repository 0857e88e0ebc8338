// The launcher activity: builds the home screen in the style the "layout" setting names, the app list
// and the Reelo page inside one body, loads the apps, inputs, weather and news into them, launches
// what a card names (behind the quiet-mode, screen-time and PIN checks) and drives all of it from
// the remote's keys.
package ru.brivotra.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Map;
import java.util.Set;

import app.core.ActionItem;
import app.core.ActivationManager;
import app.core.AppEntry;
import app.core.AppIconLoader;
import app.core.ApkUpdater;
import app.core.AppData;
import app.core.AppFolder;
import app.core.Folder;
import app.core.HdmiInput;
import app.core.AppStyle;
import app.core.BaseActivity;
import app.core.BuiltHome;
import app.core.CalendarEvent;
import app.core.CallbackAdapter;
import app.core.Config;
import app.core.ConsoleWidget;
import app.core.ContentController;
import app.core.DataLoader;
import app.core.DismissListener;
import app.core.FocusChangeListener;
import app.core.GlassManager;
import app.core.HomeActionRunnable;
import app.core.HomeScreen;
import app.core.HomeTickRunnable;
import app.core.Holder;
import app.core.KeyedLabel;
import app.core.LabelItem;
import app.core.LaunchItem;
import app.core.LauncherActions;
import app.core.LauncherCallback;
import app.core.LayoutPreDrawListener;
import app.core.LibraryStore;
import app.core.LiveTvInput;
import app.core.ShoreExecutors;
import app.core.MainActionRunnable;
import app.core.MenuAction;
import app.core.MenuEntry;
import app.core.NewsRepository;
import app.core.Pair2;
import app.core.PhotoScrimUpdater;
import app.core.PlayerSession;
import app.core.Prefs;
import app.core.ProfileStore;
import app.core.ReeloItem;
import app.core.ReeloState;
import app.core.ReeloView;
import app.core.ReleaseNotes;
import app.core.ReorderController;
import app.core.SavedStateSource;
import app.core.ScreenTimeTracker;
import app.core.SearchKeyboard;
import app.core.SettingsObserver;
import app.core.SpeechResultHandler;
import app.core.SynchronizedLazy;
import app.core.SystemEventReceiver;
import app.core.AccessoryInfoSource;
import app.core.ActionDispatcher;
import app.core.ValueProvider;
import app.core.VideoBackground;
import app.core.WallpaperBackground;
import app.core.DoorbellHelper;
import app.core.SmartHomeDialog;
import app.core.WatchNextItem;
import app.core.WatchNextUtils;
import app.core.WeatherLoader;
import app.core.WeatherReport;
import app.core.ResultCallback2;

public final class MainActivity extends BaseActivity {
    /** Kotlin's delegated-property table; the callers only read it. */
    public static final Pair2[] delegatedProperties = new Pair2[0];
    public static final Pair2[] PAIRS = delegatedProperties;
    public static final Pair2[] pairs = delegatedProperties;
    public static final Pair2[] pairCache = delegatedProperties;
    public static final Pair2[] propertyRefs = delegatedProperties;
    public static final Pair2[] menuItems = delegatedProperties;
    public static final MenuEntry[] menuEntries = new MenuEntry[0];
    /** The dp offsets the OLED guard moves the home by, one after another. */
    public static final Pair2[] cellPairs = {new Pair2(0, 0), new Pair2(6, 4), new Pair2(-6, 4), new Pair2(-6, -4), new Pair2(6, -4)};

    // ---- state the pages, tasks and listeners share
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Handler handler = uiHandler;
    public HomeScreen currentPage = HomeScreen.HOME;
    public HomeScreen currentScreen = HomeScreen.HOME;
    /** The page views that are built, and the view that last had focus on each page. */
    public final Map<HomeScreen, View> pageViews = new EnumMap<>(HomeScreen.class);
    public final Map<HomeScreen, View> cache = new HashMap<>();
    public boolean isForeground;
    public boolean isDestroying;
    public boolean destroyed;
    public boolean paused;
    /** Set while the activity is stopped (screen off, another app in front): periodic work stops. */
    public boolean activationChecked;
    public boolean isLoaded;
    public boolean busy;
    public boolean dialogShowing;
    public boolean awaitingResult;
    public boolean firstRun;
    public boolean focusLocked;
    public boolean compactMode;
    public boolean layoutShifted;
    public boolean idleTimerArmed;
    public boolean autoLaunchPending;
    public boolean inputsEnabled = true;
    public boolean inputsReceived;
    public boolean reeloSyncInProgress;
    public boolean reeloSyncPending;
    public boolean canShowKeyboard;
    public boolean canBackFromTab;
    public boolean active;
    public boolean dockEnabled = true;
    public String layoutMode = "";
    public String backgroundStyle = "";
    public String backgroundType = "";
    public String currentTitle = "";
    /** The header's Reelo control's name in the focus label (FocusLabelListener "reelo"). */
    public String currentLabel = "Reelo";
    public String lastLine = "";
    public String lastLocation = "";
    public String lastThemeKey = "";
    public String appsFocusTag = "";
    public String currentFolderId = "";
    public int badgeCount;
    public int columnCount2;
    public int dimAlpha = -1;
    public int accentColor = -1;
    public int lastMode = -1;
    public float itemAlpha = 1f;
    public long lastHomeRefresh;
    public long lastPausedTime;
    public long screenOffTime;
    public long uiRevision;
    public long glowStartMillis;
    public Date createdAt = new Date();

    // ---- data
    public List<AppEntry> appList = new ArrayList<>();
    public List<AppEntry> libraryItems = new ArrayList<>();
    public List inputs = new ArrayList<>();
    public List<WatchNextItem> watchNextItems = new ArrayList<>();
    public WeatherReport weatherReport;
    public CalendarEvent calendarEvent;
    public PlayerSession iconRenderer = PlayerSession.EMPTY;
    public String newsText = "";
    public ReeloState pendingTarget;
    public ReeloItem statusIcon;

    // ---- helpers and views
    public AppIconLoader repository;
    public WeatherLoader weather;
    public LibraryStore library;
    public GlassManager glass;
    public WallpaperBackground wallpaper;
    public VideoBackground videoWallpaper;
    public LauncherActions actions;
    public ReeloView iconCache;
    public Object dockController;
    public Object gridController;
    public ConsoleWidget consoleWidget;
    public ContentController contentController;
    public Object pendingContentState;
    public SavedStateSource stateSource;
    public Object savedState;
    public DataLoader loaderTask;
    public Dialog activeDialog;
    /** The app menu's «Переместить» while a tile is lifted (startReorder). */
    public ReorderController reorder;
    public BuiltHome builtHome;
    public ValueProvider homeVisibleCheck;
    public ResultCallback2 actionHandler;
    public final HashMap<Long, GradientDrawable> iconCache2 = new HashMap<>();
    public Runnable pendingGlowTask;
    public final SynchronizedLazy cardStore = new SynchronizedLazy(() -> new SimpleDateFormat("d MMMM, HH:mm", new Locale("ru")));
    public final SynchronizedLazy activityResultDelegate = new SynchronizedLazy(new ActionDispatcher(this, (byte) 0));
    public final HomeTickRunnable idleTick = new HomeTickRunnable(this, (byte) 0);
    public final HomeTickRunnable clockTick = new HomeTickRunnable(this, (byte) 3);
    public final HomeTickRunnable playbackTick = new HomeTickRunnable(this, (byte) 1);
    public final Runnable idleTimeoutTask = new HomeTickRunnable(this, (byte) 2);
    public final HomeActionRunnable homeActionRunnable = new HomeActionRunnable(this, (byte) 22);
    final HomeActionRunnable oledScrim = new HomeActionRunnable(this, (byte) 25);
    public SettingsObserver tvObserver;
    public Config reeloConfig;
    public final List<SystemEventReceiver> receivers = new ArrayList<>();
    public final InputsLoader backHandler = new InputsLoader();
    public FrameLayout root;
    public FrameLayout rootLayout;
    public FrameLayout body;
    public FrameLayout pageHost;
    public View homeView;
    public View homeOverlay;
    public ImageView wallpaperImage;
    public ImageView overlayImage;
    public Bitmap wallpaperBitmap;
    public View edgeScrim;
    public View backgroundEffect;
    public View topBar;
    public View bottomBar4;
    public View bottomShade;
    public LinearLayout topLeft;
    public LinearLayout quietHomeControls;
    public LinearLayout actionRow;
    public LinearLayout appsRow;
    public TextView utilFocusLabel;
    public TextView clockText;
    public TextView actionButton;
    public View contentBox;
    public View barIndicator;
    public View toastView;
    public View menuPanel;
    public View infoPanel;
    public GradientDrawable backgroundShape;
    public GradientDrawable chipBackground;
    public GradientDrawable focusedBackground;

    // ---- lifecycle

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        uiRevision = getPreferences().getLong("uiRevision", 0L);
        repository = new AppIconLoader(this);
        library = new LibraryStore(this);
        actions = new LauncherActions(this);
        root = new FrameLayout(this);
        rootLayout = root;
        root.setBackgroundColor(Prefs.isDark(this) ? 0xFF0E1014 : 0xFFF4F5F7);
        wallpaperImage = new ImageView(this);
        wallpaperImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(wallpaperImage, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout videoHost = new FrameLayout(this);
        root.addView(videoHost, new FrameLayout.LayoutParams(-1, -1));
        // The photo scrims (PhotoScrimUpdater shades them by the photo's brightness), over the
        // wallpaper and under the home.
        bottomBar4 = new View(this);
        root.addView(bottomBar4, new FrameLayout.LayoutParams(-1, dp(220), Gravity.TOP));
        bottomShade = new View(this);
        root.addView(bottomShade, new FrameLayout.LayoutParams(-1, dp(260), Gravity.BOTTOM));
        body = new FrameLayout(this);
        body.setClipChildren(false);
        pageHost = body;
        root.addView(body, new FrameLayout.LayoutParams(-1, -1));
        topLeft = new LinearLayout(this);
        // The header's news headline (updateStatus fills it); CENTER opens the news settings.
        actionButton = new TextView(this);
        actionButton.setVisibility(View.GONE);
        actionButton.setSingleLine(true);
        actionButton.setEllipsize(android.text.TextUtils.TruncateAt.END);
        actionButton.setFocusable(true);
        actionButton.setPadding(dp(14), dp(6), dp(14), dp(6));
        actionButton.setOnClickListener(new app.core.ActivityClickListener(actions, (byte) 0));
        topLeft.addView(actionButton);
        quietHomeControls = new LinearLayout(this);
        quietHomeControls.setGravity(Gravity.CENTER_VERTICAL);
        utilFocusLabel = new TextView(this);
        utilFocusLabel.setVisibility(View.GONE);
        LinearLayout topBarRow = new LinearLayout(this);
        topBarRow.setGravity(Gravity.CENTER_VERTICAL);
        topBarRow.setPadding(dp(48), dp(24), dp(48), 0);
        topBarRow.addView(topLeft, new LinearLayout.LayoutParams(0, -2, 1f));
        topBarRow.addView(utilFocusLabel);
        topBarRow.addView(quietHomeControls);
        topBarRow.setId(View.generateViewId());
        topBar = topBarRow;
        root.addView(topBarRow, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        setContentView(root);
        glass = new GlassManager(this);
        wallpaper = new WallpaperBackground(this, wallpaperImage, new LauncherCallback(this, (byte) 16), new PhotoScrimUpdater(this, (byte) 1));
        weather = new WeatherLoader(this);
        reeloConfig = new Config(this);
        videoWallpaper = new VideoBackground(this, videoHost, wallpaperImage, new LauncherCallback(this, (byte) 12), new LauncherCallback(this, (byte) 13));
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusChangeListener(this));
        listen(new SystemEventReceiver(this, (byte) 0), packageFilter());
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        listen(new SystemEventReceiver(this, (byte) 1), screen);
        IntentFilter time = new IntentFilter(Intent.ACTION_TIME_TICK);
        time.addAction(Intent.ACTION_TIME_CHANGED);
        time.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        listen(new SystemEventReceiver(this, (byte) 2), time);
        app.core.HubCache.listeners.add(hubListener);
        initLauncher();
        // The wallpaper and video catalogue is read ahead (BackgroundTask4 kind 11).
        ShoreExecutors.ioExecutor.execute(new app.core.BackgroundTask4(getApplicationContext(), (byte) 11));
        handleIntent(getIntent());
        // The page the home opens on (SettingsUpdater 18): home, apps or reelo.
        if (!Prefs.getString(this, "startPage").isEmpty()) handleShortcut(Prefs.getString(this, "startPage"));
        // The inputs and their source profile warm up (BackgroundTask4 17); the Home button service is put back when it may be (20).
        ShoreExecutors.ioExecutor.execute(new app.core.BackgroundTask4(getApplicationContext(), (byte) 17));
        ShoreExecutors.ioExecutor.execute(new app.core.BackgroundTask4(getApplicationContext(), this));
        // The sounds are read ahead (BackgroundTask4 19).
        ShoreExecutors.ioExecutor.execute(new app.core.BackgroundTask4(getApplicationContext(), (byte) 19));
        if (bundle == null) {
            // «Кто смотрит?» on a fresh start (not on the recreate after a profile switch).
            uiHandler.post(new HomeActionRunnable(this, (byte) 15));
            // The privacy notice a little later, until it is acknowledged (HomeActionRunnable 4).
            uiHandler.postDelayed(new HomeActionRunnable(this, (byte) 4), 3000L);
        }
        // The first start measures the device for its performance tier (ActivationPostTask 12).
        if (!getSharedPreferences("perf_tier", 0).contains("medianMs")) {
            root.post(this::measureDevice);
        }
    }

    /** Times five software draws of the shown screen (ms each); their median sets the performance tier. */
    final void measureDevice() {
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        int[] runs = new int[5];
        for (int i = 0; i < runs.length; i++) {
            long start = System.nanoTime();
            root.draw(canvas);
            runs[i] = (int) ((System.nanoTime() - start) / 1000000L);
        }
        ShoreExecutors.ioExecutor.execute(new app.core.ActivationPostTask(runs, getApplicationContext(), (byte) 12));
    }

    /** Loads the apps (cached list first, then a fresh scan) and the inputs, and shows the home. */
    public final void initLauncher() {
        removePage(HomeScreen.HOME);
        removePage(HomeScreen.APPS);
        acceptApps(repository.loadCachedApps());
        switchPage(HomeScreen.HOME, false);
        installPreDrawListener();
        backHandler.register(false, found -> {
            acceptInputs((List) found);
            return null;
        });
        repository.enqueueRefresh(null, new CallbackAdapter(1, this, MainActivity.class, "acceptApps", "acceptApps(Ljava/util/List;)V", (byte) 5), true);
    }

    static IntentFilter packageFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        return filter;
    }

    final void listen(SystemEventReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        registerReceiver(receiver, filter, RECEIVER_EXPORTED);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** Extras that other parts start the launcher with: a page, the home key, the smart-home panel, the profile manager. */
    final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String page = intent.getStringExtra("page");
        if ("apps".equals(page)) {
            switchPage(HomeScreen.APPS, false);
        } else if ("reelo".equals(page)) {
            switchPage(HomeScreen.REELO, false);
        } else if (intent.getBooleanExtra("retv_home_key", false) || Intent.ACTION_MAIN.equals(intent.getAction()) && currentPage != HomeScreen.HOME) {
            openHome();
        }
        if (intent.getBooleanExtra("openSmartHome", false)) {
            handleShortcut("smarthome");
        }
        if (intent.getBooleanExtra("openProfiles", false)) {
            openProfile();
        }
        // HomeButtonService sends the home here with the app over its limit left pending.
        if (!ScreenTimeTracker.pending.isEmpty()) {
            showTimeLimitNotice();
        }
    }

    /**
     * Now-playing changes reach the home: the session is read off the main thread and handed to it
     * (DispatchTask6 kind 25); the bento home redraws its card from it.
     */
    final Runnable nowPlayingListener = () -> ShoreExecutors.ioExecutor.execute(() -> {
        PlayerSession session = app.core.ByteKey.currentSession(this);
        uiHandler.post(() -> {
            new app.core.DispatchTask6(this, session, (byte) 25).run();
            if (!activationChecked && builtHome != null && builtHome.refreshBento != null) {
                builtHome.refreshBento.invoke(weatherReport, iconRenderer, watchNextItems, newsText);
            }
        });
    });

    /** Watch Next changed (DispatchTask4 kinds 11 and 12): the home shows the programs WatchNextUtils.watchNextSync holds. */
    final Runnable watchNextLoader = () -> {
        List<WatchNextItem> items = new ArrayList<>(WatchNextUtils.watchNextSync.state.items);
        if (!items.equals(watchNextItems)) {
            watchNextItems = items;
            renderHome();
        }
    };

    /** The hub's snapshot loaded or an episode marked seen (HubCache.notifyListeners): the Reelo control counts again. */
    final ValueProvider hubListener = () -> {
        countUnseen();
        return app.core.Unit.INSTANCE;
    };

    /** While «Уведомления» (reeloNotifications) is on, the header's Reelo control names the hub's unseen new episodes (HubCache.getUnseenCards). */
    public final void countUnseen() {
        badgeCount = Prefs.getBoolean(this, "reeloNotifications", true) ? app.core.HubCache.getUnseenCards(this).size() : 0;
        currentLabel = badgeCount > 0 ? "Reelo · новых серий: " + badgeCount : "Reelo";
    }

    /** VPN state changes redraw the home's VPN chip (LauncherCallback 10 posts HomeActionRunnable 5). */
    final LauncherCallback vpnListener = new LauncherCallback(this, (byte) 10);

    @Override
    public void onStart() {
        super.onStart();
        activationChecked = false;
        NowPlayingService.listeners.add(nowPlayingListener);
        app.core.SyncScheduler.stateListeners.add(vpnListener);
        // The licence is checked again on each start (ActivationPostTask 20); a refused one
        // deactivates and redraws the home's controls (MenuAction 8).
        ShoreExecutors.ioExecutor.execute(new app.core.ActivationPostTask(this, new MenuAction(this, (byte) 8), (byte) 20));
        nowPlayingListener.run();
        WatchNextUtils.listingsLoader = watchNextLoader;
        WatchNextUtils.posterLoader = watchNextLoader;
        watchNextLoader.run();
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        paused = false;
        // Each start and return counts the Reelo control's new episodes again.
        countUnseen();
        // Hidden apps and folders changed in the settings (which keep their own LibraryStore), and any
        // setting written with a newer uiRevision than the one the home was built at, show on return.
        LibraryStore stored = new LibraryStore(this);
        if (!stored.hiddenApps.equals(library.hiddenApps) || !stored.folders.equals(library.folders)
                || uiRevision != getPreferences().getLong("uiRevision", 0L)) {
            library = stored;
            libraryItems = visibleApps(appList);
            if (pageViews.containsKey(HomeScreen.HOME) || pageViews.containsKey(HomeScreen.APPS)) {
                refreshScreens();
            }
        }
        uiHandler.post(new HomeActionRunnable(this, (byte) 21));
        updateClock(true);
        uiHandler.removeCallbacks(clockTick);
        uiHandler.post(clockTick);
        scheduleRefresh();
        // The idle home shifts and dims after 150 s from its start or return as from a key (dispatchKeyEvent); onPause removes them.
        if (Prefs.getBoolean(this, "oledProtect", false)) {
            uiHandler.postDelayed(idleTimeoutTask, 150000L);
            uiHandler.postDelayed(oledScrim, 150000L);
        }
        if (wallpaper != null && Prefs.getString(this, "bg").equals("photo") && currentPage != HomeScreen.REELO) {
            wallpaper.onResume();
        }
        // The video background starts (or resumes) with the activity; onPause pauses it.
        updateVideoWallpaper();
        uiHandler.post(new HomeActionRunnable(this, (byte) 16));
        // The foreground activity shows doorbell calls and takes the iPhone remote's keys.
        DoorbellHelper.bindActivity(this);
    }

    @Override
    public void onPause() {
        DoorbellHelper.unbindActivity(this);
        isForeground = false;
        paused = true;
        if (videoWallpaper != null) {
            videoWallpaper.pause();
        }
        lastPausedTime = SystemClock.elapsedRealtime();
        cancelPendingLaunch(false);
        uiHandler.removeCallbacks(clockTick);
        uiHandler.removeCallbacks(idleTick);
        uiHandler.removeCallbacks(idleTimeoutTask);
        uiHandler.removeCallbacks(oledScrim);
        if (wallpaper != null) {
            wallpaper.onPause();
        }
        if (builtHome != null) {
            builtHome.pauseAnimations.getValue();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        activationChecked = true;
        NowPlayingService.listeners.remove(nowPlayingListener);
        WatchNextUtils.listingsLoader = null;
        WatchNextUtils.posterLoader = null;
        app.core.SyncScheduler.stateListeners.remove(vpnListener);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        isDestroying = true;
        destroyed = true;
        uiHandler.removeCallbacksAndMessages(null);
        for (SystemEventReceiver receiver : receivers) {
            unregisterReceiver(receiver);
        }
        receivers.clear();
        app.core.HubCache.listeners.remove(hubListener);
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        if (builtHome != null) {
            builtHome.cleanup.getValue();
        }
        if (tvObserver != null) {
            getContentResolver().unregisterContentObserver(tvObserver);
        }
        reeloConfig.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((SpeechResultHandler) activityResultDelegate.getValue()).onSpeechResult(requestCode, resultCode, data);
    }

    public SharedPreferences getPreferences() {
        return Prefs.getPrefs(this);
    }

    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // ---- keys

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            resetLayoutOffsets();
            if (Prefs.getBoolean(this, "oledProtect", false)) {
                uiHandler.removeCallbacks(idleTimeoutTask);
                uiHandler.postDelayed(idleTimeoutTask, 150000L);
                // The idle home dims after as long (HomeActionRunnable 25); a key lifts the dim (not the album art's).
                uiHandler.removeCallbacks(oledScrim);
                uiHandler.postDelayed(oledScrim, 150000L);
                if (edgeScrim != null && wallpaperBitmap == null) setScrimVisible(false, false);
            }
        }
        // While a tile is lifted the D-pad moves it; OK keeps the order, BACK puts the old one back.
        if (reorder != null) {
            int code = event.getKeyCode();
            boolean ok = code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER;
            if (event.getAction() == KeyEvent.ACTION_DOWN && !ok && code != KeyEvent.KEYCODE_BACK) {
                reorder.onKeyMove(code);
            } else if (event.getAction() == KeyEvent.ACTION_UP && (ok || code == KeyEvent.KEYCODE_BACK)) {
                finishReorder(ok);
            }
            return true;
        }
        if (autoLaunchPending && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                cancelPendingLaunch(true);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                return true;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SETTINGS:
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                handleShortcut("search");
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                if (activeDialog != null && activeDialog.isShowing()) {
                    activeDialog.dismiss();
                } else if (menuPanel != null && menuPanel.getVisibility() == View.VISIBLE) {
                    closeMenuPanel();
                } else if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE) {
                    closeInfoPanel();
                } else if (currentPage != HomeScreen.HOME) {
                    openHome();
                } else {
                    focusScreen(HomeScreen.HOME, true);
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (currentPage == HomeScreen.REELO) {
                    // The Reelo page's options panel (MainActionRunnable 21: the PIN, then MenuAction 11).
                    new MainActionRunnable(this, (byte) 21).getValue();
                    return true;
                }
                showSettingsDialog();
                return true;
            case KeyEvent.KEYCODE_SETTINGS:
                handleShortcut("tv");
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    // ---- pages

    /** Shows a page, building it first when it isn't built; the last focused view gets focus back. */
    public final void switchPage(HomeScreen page, boolean animate) {
        if (isDestroying) {
            return;
        }
        currentPage = page;
        currentScreen = page;
        View view = pageViews.get(page);
        if (view == null) {
            view = buildPage(page);
            pageViews.put(page, view);
            body.addView(view, new FrameLayout.LayoutParams(-1, -1));
        }
        for (Map.Entry<HomeScreen, View> entry : pageViews.entrySet()) {
            entry.getValue().setVisibility(entry.getKey() == page ? View.VISIBLE : View.GONE);
        }
        topBar.setVisibility(page == HomeScreen.HOME ? View.VISIBLE : View.GONE);
        if (animate && AppStyle.isMotionEnabled(this)) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(180L).setInterpolator(Prefs.DEFAULT_INTERPOLATOR).start();
        }
        updateSheetBackground();
        focusScreen(page, true);
        if (page == HomeScreen.REELO) {
            attachReeloListener();
        }
    }

    public final void showScreen(HomeScreen page) {
        switchPage(page, false);
    }

    public final void goTab(HomeScreen page, boolean animate) {
        switchPage(page, animate);
    }

    /** Drops a built page so the next switchPage builds it again from current data. */
    public final void removePage(HomeScreen page) {
        View view = pageViews.remove(page);
        cache.remove(page);
        if (view != null) {
            body.removeView(view);
        }
        if (page == HomeScreen.HOME) {
            if (builtHome != null) {
                builtHome.cleanup.getValue();
            }
            builtHome = null;
            homeView = null;
        } else if (page == HomeScreen.REELO && iconCache != null) {
            iconCache.releaseResources();
            iconCache = null;
            contentController = null;
            stateSource = null;
        }
    }

    final View buildPage(HomeScreen page) {
        switch (page) {
            case APPS: {
                FrameLayout frame = new FrameLayout(this);
                BuiltHome built = ActivationManager.buildGrid(this, frame, gridItems(), repository, -1, actions);
                frame.setTag(built);
                return frame;
            }
            case REELO: {
                ReeloView reelo = new ReeloView(this, actions);
                iconCache = reelo;
                contentController = reelo;
                stateSource = reelo;
                return reelo;
            }
            default:
                return renderHomeView();
        }
    }

    /** Builds the home in the "layout" style from the apps, inputs, weather, news and playback known now. */
    final View renderHomeView() {
        FrameLayout frame = new FrameLayout(this);
        frame.setClipChildren(false);
        layoutMode = Prefs.getString(this, "layout");
        builtHome = ActivationManager.createLayout(this, frame, homeItems(), inputs, getRecentItems(), watchNextItems, calendarEvent,
                weatherReport, iconRenderer, newsText, repository, glass, topBar.getId(), actions, gridItems(), appsFocusTag);
        homeView = frame;
        return frame;
    }

    /** Rebuilds the home page in place. */
    public final void renderHome() {
        boolean shown = currentPage == HomeScreen.HOME;
        removePage(HomeScreen.HOME);
        if (shown) {
            switchPage(HomeScreen.HOME, false);
        }
    }

    /** Rebuilds the home and app pages from the settings as they are; MenuAction kind 4 keeps the uiRevision they show. */
    public final void refreshScreens() {
        new MenuAction(this, (byte) 4).getValue();
        libraryItems = visibleApps(appList);
        HomeScreen shown = currentPage;
        removePage(HomeScreen.HOME);
        removePage(HomeScreen.APPS);
        switchPage(shown == HomeScreen.REELO ? HomeScreen.REELO : shown, false);
        // The header's controls follow the settings too (showControlCenterButton).
        rebuildAppChips();
    }

    public final void applyLayout() {
        layoutMode = Prefs.getString(this, "layout");
    }

    public final boolean refreshLayout() {
        if (currentPage != HomeScreen.HOME || isDestroying) {
            return false;
        }
        renderHome();
        return true;
    }

    public final boolean renderControls() {
        if (quietHomeControls == null) {
            return false;
        }
        quietHomeControls.removeAllViews();
        // Nord has its own clock at the top right: there the controls take the left (topLeft's headline shows in nord's own place).
        topLeft.setVisibility(Prefs.getString(this, "layout").equals("nord") ? View.GONE : View.VISIBLE);
        // Each control shows as icons, both or text (controlsDisplay, FocusLabelListener's category: with icons the focused one's name shows in utilFocusLabel).
        String display = Prefs.getString(this, "controlsDisplay");
        // A see-through plate of the text colour: FocusLabelListener keeps the icon's and word's colour on focus.
        focusedBackground = Prefs.roundedBackground(this, Prefs.withAlpha(0.24f, Prefs.getThemeColors(this).textColor), 18f);
        addControl(display, "apps", "apps", "Приложения", v -> handleShortcut("apps"), null);
        if (Prefs.getBoolean(this, "showReeloButton", true)) {
            addControl(display, "reelo", "reelo", "Reelo", v -> handleShortcut("reelo"), null);
        }
        // The VPN control acts as the quick-settings panel's VPN tile (ActionLambda 2, LongClickListener 1); HomeActionRunnable 5 relabels it by its tag.
        if (app.core.SyncScheduler.isEnabled(this)) {
            ValueProvider stay = () -> app.core.Unit.INSTANCE;
            addControl(display, "vpn", "shield", "VPN", v -> new app.core.ActionLambda(getApplicationContext(), this, stay, (byte) 2).invoke(null), new app.core.LongClickListener(this, stay, (byte) 1));
        }
        addControl(display, "settings", "settings", "Настройки", v -> handleShortcut("settings"), null);
        // The control-centre button (SettingsAction3 14) opens the quick-settings panel as the settings' row does (SettingsShortcutTask 9).
        if (Prefs.getBoolean(this, "showControlCenterButton", true)) {
            addControl(display, "control_center", "sliders", "Пункт управления", v -> app.core.Navigator.postShow(this), null);
        }
        return true;
    }

    /** One header control: its bar icon, its name or both, tagged and labelled by its mode (FocusLabelListener). */
    private void addControl(String display, String mode, String icon, String name, View.OnClickListener click, View.OnLongClickListener longClick) {
        app.core.ThemeColors theme = Prefs.getThemeColors(this);
        TextView control = new TextView(this);
        control.setTag(mode);
        control.setText(display.equals("icons") ? "" : name);
        control.setTextColor(theme.textColor);
        if (!display.equals("text")) {
            android.graphics.drawable.Drawable drawable = app.core.IconHelper.loadUiIcon(theme.textColor, this, app.core.IconHelper.toBarKey(icon));
            drawable.setBounds(0, 0, dp(22), dp(22));
            control.setCompoundDrawablesRelative(drawable, null, null, null);
            control.setCompoundDrawablePadding(display.equals("both") ? dp(8) : 0);
        }
        control.setGravity(Gravity.CENTER);
        control.setFocusable(true);
        control.setPadding(display.equals("icons") ? dp(11) : dp(14), 0, display.equals("icons") ? dp(11) : dp(14), 0);
        control.setOnFocusChangeListener(new app.core.FocusLabelListener(mode, this, itemAlpha, focusedBackground, display, name, theme.textColor, Prefs.getString(this, "font")));
        control.setOnClickListener(click);
        if (longClick != null) {
            control.setOnLongClickListener(longClick);
        }
        quietHomeControls.addView(control, new LinearLayout.LayoutParams(-2, dp(44)));
    }

    public final void focusCurrentPage() {
        focusScreen(currentPage, true);
    }

    /** Focuses the view the page had last, else its first card. */
    public final void focusScreen(HomeScreen page, boolean force) {
        View remembered = cache.get(page);
        if (remembered != null && remembered.isShown() && remembered.requestFocus()) {
            return;
        }
        if (!force && getCurrentFocus() != null) {
            return;
        }
        View view = pageViews.get(page);
        // The app-list page keeps its BuiltHome in the frame's tag; its tiles take focus like the home's.
        BuiltHome built = page == HomeScreen.HOME ? builtHome : view != null && view.getTag() instanceof BuiltHome ? (BuiltHome) view.getTag() : null;
        if (built != null && built.tiles != null) {
            for (Object tile : built.tiles) {
                if (tile instanceof View && ((View) tile).isShown() && ((View) tile).requestFocus()) {
                    return;
                }
            }
        }
        if (view != null) {
            view.requestFocus(View.FOCUS_DOWN);
        }
    }

    public final void openHome() {
        hideOverlays();
        if (currentPage != HomeScreen.HOME) {
            switchPage(HomeScreen.HOME, true);
        } else {
            cache.remove(HomeScreen.HOME);
            focusScreen(HomeScreen.HOME, true);
        }
    }

    public final void hideOverlays() {
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        closeMenuPanel();
        closeInfoPanel();
    }

    public final void closeMenuPanel() {
        if (menuPanel != null) {
            menuPanel.setVisibility(View.GONE);
        }
    }

    public final void closeInfoPanel() {
        if (infoPanel != null) {
            infoPanel.setVisibility(View.GONE);
        }
    }

    /** Watches the TV provider's channels and programs (changes reload the page) and loads the feed. */
    public final void attachReeloListener() {
        if (tvObserver == null) {
            tvObserver = new SettingsObserver(this, uiHandler, (byte) 0);
            for (Uri uri : new Uri[]{TvContract.Channels.CONTENT_URI, TvContract.PreviewPrograms.CONTENT_URI, TvContract.WatchNextPrograms.CONTENT_URI}) {
                try {
                    getContentResolver().registerContentObserver(uri, true, tvObserver);
                } catch (SecurityException e) {
                    // Without READ_TV_LISTINGS the page still loads what the provider allows.
                }
            }
        }
        requestReeloSync();
    }

    /** Puts the Reelo page back after it was released, on the same state it had. */
    public final void attachWeatherPage() {
        if (currentPage == HomeScreen.REELO) {
            View view = buildPage(HomeScreen.REELO);
            if (dockController != null) {
                iconCache.restoreState(dockController);
            }
            pageViews.put(HomeScreen.REELO, view);
            body.addView(view, new FrameLayout.LayoutParams(-1, -1));
            focusScreen(HomeScreen.REELO, true);
        }
    }

    public final void updateSheetBackground() {
        boolean sheet = currentPage != HomeScreen.HOME;
        body.setBackgroundColor(sheet ? (Prefs.isDark(this) ? 0xE60E1014 : 0xE6F4F5F7) : 0);
    }

    public final void updateBackground() {
        // The photo shows only with a photo background, as VideoBackground.releasePlayer shows it (dark, light and video hide it).
        wallpaperImage.setVisibility(Prefs.getString(this, "bg").equals("photo") ? View.VISIBLE : View.INVISIBLE);
        if (glass != null) {
            root.invalidate();
        }
    }

    public final void updateFocusLinks() {
        linkFocusChain();
    }

    /** Wires D-pad up from the page to the top bar and down from the top bar to the page. */
    public final void linkFocusChain() {
        if (topBar.getId() == View.NO_ID) {
            topBar.setId(View.generateViewId());
        }
        View first = builtHome != null && builtHome.tiles != null && !builtHome.tiles.isEmpty() && builtHome.tiles.get(0) instanceof View
                ? (View) builtHome.tiles.get(0) : null;
        if (first != null) {
            if (first.getId() == View.NO_ID) {
                first.setId(View.generateViewId());
            }
            for (int i = 0; i < quietHomeControls.getChildCount(); i++) {
                quietHomeControls.getChildAt(i).setNextFocusDownId(first.getId());
            }
        }
    }

    public final void rebuildAppChips() {
        if (quietHomeControls != null && quietHomeControls.getVisibility() == View.VISIBLE) {
            renderControls();
        }
    }

    public final void installPreDrawListener() {
        root.getViewTreeObserver().addOnPreDrawListener(new LayoutPreDrawListener(root, this));
    }

    public final void updateLayout() {
        applyLayoutMargins(appsRow);
    }

    public final void applyLayoutMargins(LinearLayout row) {
        if (row == null) {
            return;
        }
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            int side = Prefs.getString(this, "clockPos").equals("center") ? dp(96) : dp(48);
            ((ViewGroup.MarginLayoutParams) params).leftMargin = side;
            ((ViewGroup.MarginLayoutParams) params).rightMargin = side;
            row.setLayoutParams(params);
        }
    }

    /** Moves the background a little with the focused card's colour slot (parallax). */
    public final void applyWallpaperOffset(int color) {
        if (wallpaperImage != null && AppStyle.isMotionEnabled(this) && Prefs.getString(this, "bgMotion").equals("drift")) {
            float shift = ((color & 0xFF) - 128) / 128f * dp(8);
            wallpaperImage.animate().translationX(shift).setDuration(600L).start();
        }
    }

    public final void resetLayoutOffsets() {
        if (!layoutShifted) {
            return;
        }
        layoutShifted = false;
        for (View view : new View[]{topLeft, quietHomeControls, actionRow, pageHost}) {
            if (view != null) {
                view.setTranslationX(0f);
                view.setTranslationY(0f);
            }
        }
    }

    public final void setScrimVisible(boolean visible, boolean animate) {
        if (edgeScrim == null) {
            edgeScrim = new View(this);
            edgeScrim.setBackgroundColor(0xCC000000);
            root.addView(edgeScrim, new FrameLayout.LayoutParams(-1, -1));
        }
        edgeScrim.animate().cancel();
        if (animate) {
            edgeScrim.setVisibility(View.VISIBLE);
            edgeScrim.animate().alpha(visible ? 1f : 0f).setDuration(400L).withEndAction(() -> edgeScrim.setVisibility(visible ? View.VISIBLE : View.GONE)).start();
        } else {
            edgeScrim.setAlpha(visible ? 1f : 0f);
            edgeScrim.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void setQuietMode(boolean quiet) {
        actions.setQuietMode(quiet);
    }

    public final void addOverlayView(View view, FrameLayout.LayoutParams params, ImageView above) {
        int index = above == null ? -1 : root.indexOfChild(above);
        root.addView(view, index < 0 ? root.getChildCount() : index + 1, params);
    }

    /** Adds the view just above `above`, but still below `below` when that is in the root. */
    public final void addOverlayView(View view, FrameLayout.LayoutParams params, ImageView above, View below) {
        int belowIndex = below == null ? -1 : root.indexOfChild(below);
        int index = above == null ? -1 : root.indexOfChild(above);
        int at = index < 0 ? root.getChildCount() : index + 1;
        root.addView(view, belowIndex < 0 ? at : Math.min(at, belowIndex), params);
    }

    public final void removeScrollListener(Holder holder, ScrollView scroll) {
        ActivationManager.removeScrollListener(holder, scroll);
    }

    public static void removeScrollListener(Holder holder, ScrollView scroll, int unused) {
        ActivationManager.removeScrollListener(holder, scroll);
    }

    // ---- data

    /** The app list arrived (cache or fresh scan): keeps it and rebuilds what shows apps. */
    public final void acceptApps(List apps) {
        setItems2(apps);
    }

    public final void setItems2(List apps) {
        setItems(apps);
    }

    public final void updateItems(List apps) {
        setItems(apps);
    }

    public final void setItems(List apps) {
        List<AppEntry> copy = new ArrayList<>((List<AppEntry>) apps);
        if (copy.equals(appList) && !libraryItems.isEmpty()) {
            return;
        }
        appList = copy;
        libraryItems = visibleApps(copy);
        if (pageViews.containsKey(HomeScreen.HOME) || pageViews.containsKey(HomeScreen.APPS)) {
            refreshScreens();
        }
    }

    final List<AppEntry> visibleApps(List<AppEntry> apps) {
        List<AppEntry> visible = new ArrayList<>();
        for (AppEntry app : apps) {
            if (!library.isHidden(app.key) && !app.packageName.equals(getPackageName())) {
                visible.add(app);
            }
        }
        return library.sortByOrder(null, visible);
    }

    /**
     * What the home shows: the favourites ("favorites", keys joined by '|', at most 9; by default
     * the first six apps, well-known TV apps first), then the inputs unless the inputs setting hides them.
     */
    public final ArrayList homeItems() {
        String favorites = Prefs.getString(this, "favorites");
        ArrayList items = new ArrayList();
        for (String key : library.filterApps(favorites.isEmpty() ? null : favorites, libraryItems)) {
            Object item = itemFor(key);
            if (item != null) {
                items.add(item);
            }
        }
        if (inputsEnabled && !Prefs.getString(this, "inputsPlacement").equals("hide")) {
            for (Object input : inputs) {
                if (!items.contains(input)) {
                    items.add(input);
                }
            }
        }
        return items;
    }

    final Object itemFor(String key) {
        for (AppEntry app : libraryItems) {
            if (app.key.equals(key)) {
                return app;
            }
        }
        for (Object input : inputs) {
            if (((ActionItem) input).getKey().equals(key)) {
                return input;
            }
        }
        return null;
    }

    /**
     * The tiles of the app-list page: the folders, then the apps in no folder and the inputs; in an
     * opened folder, its apps.
     */
    final List gridItems() {
        AppFolder open = currentFolderId.isEmpty() ? null : library.findFolderById(currentFolderId);
        List tiles = new ArrayList();
        if (open != null) {
            for (Object key : open.keys) {
                Object item = itemFor((String) key);
                if (item instanceof AppEntry) {
                    tiles.add(new AppData((AppEntry) item));
                } else if (item instanceof ActionItem) {
                    tiles.add(new HdmiInput((ActionItem) item));
                }
            }
            return tiles;
        }
        for (AppFolder folder : library.folders) {
            ArrayList members = new ArrayList();
            for (Object key : folder.keys) {
                Object item = itemFor((String) key);
                if (item != null) {
                    members.add(item);
                }
            }
            tiles.add(new Folder(folder, members));
        }
        for (AppEntry app : libraryItems) {
            if (library.findFolderByApp(app.key) == null) {
                tiles.add(new AppData(app));
            }
        }
        for (Object input : inputs) {
            tiles.add(new HdmiInput((ActionItem) input));
        }
        return tiles;
    }

    /** The recently opened apps, newest first. */
    public final List getRecentItems() {
        List recent = new ArrayList();
        if (!Prefs.getBoolean(this, "showRecent", true)) return recent;
        for (String key : Prefs.getRecentApps(this)) {
            for (AppEntry app : appList) {
                if (app.key.equals(key)) {
                    recent.add(app);
                }
            }
        }
        return recent;
    }

    public final void setSelectedKey(String key) {
        appsFocusTag = key;
    }

    public final void refreshHomeWidgets() {
        if (builtHome == null || isDestroying) {
            return;
        }
        builtHome.refreshClock.invoke(TimeZone.getDefault());
        builtHome.refreshShelfHints.getValue();
        // The next calendar event (after a calendar refresh or a tick): a new one rebuilds the home.
        CalendarEvent next = Prefs.getBoolean(this, "showCalendar", false)
                ? (CalendarEvent) app.core.ListUtils.firstOrNull(app.core.CalendarSync.getUpcomingEvents(this)) : null;
        if (!java.util.Objects.equals(next, calendarEvent)) {
            calendarEvent = next;
            refreshLayout();
        }
    }

    public final void refreshWidgetState() {
        refreshHomeWidgets();
    }

    public static void refreshState$default(MainActivity activity, Object unused, int mask) {
        activity.refreshHomeWidgets();
    }

    public final void updateClock(boolean full) {
        if (builtHome != null) {
            builtHome.refreshClock.invoke(TimeZone.getDefault());
        }
        if (clockText != null) {
            clockText.setText(new SimpleDateFormat(Prefs.getString(this, "clockFormat").equals("12") ? "h:mm" : "HH:mm", Locale.getDefault()).format(new Date()));
        }
    }

    /** Dims the home at night as the night settings say, and applies the day or night theme slot (the home is rebuilt in it). */
    public final void updateNightAndClock() {
        int dim = Prefs.getDimLevel(this);
        if (dim != dimAlpha) {
            dimAlpha = dim;
            body.setAlpha(1f - dim / 100f);
        }
        String slotTheme = Prefs.getString(this, Prefs.isNightTime(this) ? "themeNight" : "themeDay");
        // The main theme waits in themeLast while a slot's theme is on; an empty day slot brings it back.
        String kept = getPreferences().getString("themeLast", "");
        if (slotTheme.isEmpty() && !kept.isEmpty() && !Prefs.isNightTime(this)) {
            slotTheme = kept;
            getPreferences().edit().remove("themeLast").apply();
        } else if (kept.isEmpty() && slotTheme.length() > 0 && !slotTheme.equals(Prefs.getString(this, "theme"))) {
            getPreferences().edit().putString("themeLast", Prefs.getString(this, "theme")).apply();
        }
        if (slotTheme.length() > 0 && !slotTheme.equals(Prefs.getString(this, "theme"))) {
            Prefs.applyTheme(this, slotTheme);
            refreshScreens();
            // The slot theme's background: its photo resumes, else it pauses (HomeActionRunnable 0).
            new MenuAction(this, (byte) 16).getValue();
        }
    }

    public final boolean isNewsEnabled() {
        return Prefs.getBoolean(this, "showNews", false);
    }

    /** How long a headline stays before the next one (newsRotateSec, 12 s when unset). */
    public final long getAutoLaunchDelay() {
        return Math.max(4, getPreferences().getInt("newsRotateSec", 12)) * 1000L;
    }

    public final void updateStatus(String text, boolean animate) {
        newsText = text == null ? "" : text;
        if (actionButton != null) {
            actionButton.setText(newsText);
            // Nord, stage, bento and console show the headline in their own news place.
            boolean ownPlace = java.util.Arrays.asList("nord", "stage", "bento", "console").contains(Prefs.getString(this, "layout"));
            actionButton.setVisibility(newsText.isEmpty() || ownPlace ? View.GONE : View.VISIBLE);
        }
    }

    public final void scheduleRefresh() {
        uiHandler.removeCallbacks(idleTick);
        if (isNewsEnabled()) {
            uiHandler.postDelayed(idleTick, getAutoLaunchDelay());
        }
    }

    public final String getWeatherCacheKey() {
        return Prefs.getPrefs(this).getString("weatherCity", "") + "|" + Prefs.getString(this, "weatherUnit");
    }

    public final void refreshWeather() {
        if (!Prefs.getBoolean(this, "showWeather", true)) {
            return;
        }
        weather.requestWeather(false, new PhotoScrimUpdater(this, (byte) 0));
    }

    public static void refreshWeather(MainActivity activity) {
        activity.refreshWeather();
    }

    public final void updateWeather(WeatherReport report, boolean refresh) {
        if (report == null || report.equals(weatherReport)) {
            return;
        }
        weatherReport = report;
        if (refresh && currentPage == HomeScreen.HOME) {
            refreshLayout();
        }
    }

    public final void updateVideoWallpaper() {
        if (videoWallpaper == null) {
            return;
        }
        if (Prefs.getString(this, "bg").equals("video") && isForeground
                && (currentPage == HomeScreen.HOME || getPreferences().getBoolean("videoOnApps", false))) {
            videoWallpaper.show(true, true);
        } else {
            videoWallpaper.releasePlayer(false);
        }
    }

    public final void updateVideoWallpaper2() {
        updateVideoWallpaper();
    }

    public final void restartVideoWallpaper() {
        if (videoWallpaper != null) {
            videoWallpaper.releasePlayer(false);
            updateVideoWallpaper();
        }
    }

    public final void requestReeloSync() {
        if (reeloSyncInProgress) {
            reeloSyncPending = true;
            return;
        }
        reeloSyncInProgress = true;
        reeloConfig.loadChannels(new LauncherCallback(this, (byte) 2));
    }

    public final void openReeloItem(ReeloItem item) {
        launchTvApp(item);
    }

    /** Opens a Reelo item's deep link, else its app. */
    public final void launchTvApp(ReeloItem item) {
        Intent intent = reeloConfig.buildLaunchIntent(item);
        if (intent == null) {
            showToast2("Установите Reelo для Android TV");
            return;
        }
        startSafely(intent);
    }

    // ---- launching

    /** The launch intent of a package: the TV (leanback) one first. */
    final Intent launchIntentFor(String packageName) {
        Intent intent = getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = getPackageManager().getLaunchIntentForPackage(packageName);
        }
        return intent;
    }

    final boolean startSafely(Intent intent) {
        try {
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            showToast2("Не удалось открыть");
            return false;
        }
    }

    /**
     * Opens an app from its card, in the order the checks run: quiet mode stops it, kids mode
     * refuses an app off the kids list (Prefs.isAllowed, as HomeButtonService), a reached
     * screen-time limit offers the extension dialog, a locked app asks for the PIN; then the app's
     * launch intent starts and the app moves to the front of the recent list.
     */
    public final void launchApp(AppEntry app) {
        if (Prefs.isQuietMode(this)) {
            return;
        }
        String pkg = app.packageName;
        if (!Prefs.isAllowed(this, app.component)) {
            showToast2("Недоступно в детском режиме");
            return;
        }
        if (ScreenTimeTracker.instance.isLimitReached(this, pkg)) {
            ScreenTimeTracker.setPending(pkg);
            showTimeLimitNotice();
            return;
        }
        ValueProvider start = () -> {
            Intent intent = app.component != null
                    ? new Intent(Intent.ACTION_MAIN).addCategory(app.isLeanback ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER).setComponent(app.component)
                    : launchIntentFor(pkg);
            if (intent == null || getPackageManager().resolveActivity(intent, 0) == null) {
                intent = launchIntentFor(pkg);
            }
            if (intent != null && startSafely(intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED))) {
                Prefs.moveToFront(this, app.key);
            }
            return null;
        };
        if (isLocked(pkg)) {
            askPin("Приложение защищено родительским контролем", start);
        } else {
            start.getValue();
        }
    }

    public final void onItemClick(AppEntry app) {
        launchApp(app);
    }

    final boolean isLocked(String pkg) {
        if (!Prefs.isPinEnabled(this)) {
            return false;
        }
        for (String locked : Prefs.getLockedPackages(this)) {
            if (locked.equals(pkg) || locked.startsWith(pkg + "/")) {
                return true;
            }
        }
        return false;
    }

    /** Opens an input card (a TV input or HDMI source) after the same checks as an app. */
    public final void checkLaunchAccess(Object item) {
        if (Prefs.isQuietMode(this)) {
            return;
        }
        if (item instanceof AppEntry) {
            launchApp((AppEntry) item);
        } else if (item instanceof ActionItem) {
            String input = ((ActionItem) item).inputId;
            if (!AccessoryInfoSource.INSTANCE.openInput(this, input)) {
                showToast2("Вход " + ((ActionItem) item).label + " недоступен");
            }
        } else if (item instanceof LaunchItem) {
            Intent intent = launchIntentFor(((LaunchItem) item).getKey());
            if (intent != null) {
                startSafely(intent);
            }
        }
    }

    /** A system screen (app info, uninstall, settings); onFailure hears when none can open it. */
    public final void launchSettingsIntent(Intent intent, Object onFailure) {
        if (!startSafely(intent) && onFailure instanceof ResultCallback2) {
            ((ResultCallback2) onFailure).invoke(intent);
        }
    }

    /** The Reelo app's launch intent (the first of Config.candidatePackages installed), whose component gets the search (LauncherCallback kind 7). */
    public final Intent createLaunchIntent() {
        for (Object pkg : Config.candidatePackages) {
            Intent intent = launchIntentFor((String) pkg);
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /** The Reelo app, which MenuAction 0 opens once the TV listings may be read. */
    public final Intent getCompanionAppIntent() {
        return createLaunchIntent();
    }

    public final void handleShortcut(String target) {
        switch (target) {
            case "apps":
                switchPage(HomeScreen.APPS, true);
                break;
            case "reelo":
                switchPage(HomeScreen.REELO, true);
                break;
            case "home":
                openHome();
                break;
            case "settings":
                showSettingsDialog();
                break;
            case "search":
                // The search keyboard opens (LauncherCallback kind 1) and listens at once (kind 9 on its field).
                new LauncherCallback(this, (byte) 1).invoke("");
                new LauncherCallback(this, (byte) 9).invoke(((app.core.SearchDialog) activeDialog).getEditor());
                break;
            case "smarthome":
                track(SmartHomeDialog.show(this));
                break;
            default:
                // "tv" opens the TV settings dialog; other keys open their settings screen behind the PIN (LauncherCallback 4).
                new LauncherCallback(this, (byte) 4).invoke(target);
        }
    }

    public final void openSpark() {
        handleShortcut("search");
    }

    public final void openProfile() {
        showProfiles("Профили");
    }

    /**
     * The profile manager that ProfileListBinder fills: the screen-time and PIN tabs (ActionDispatcher
     * 9, 10), the profile cards with the add card (a card switches through LauncherCallback 15), the
     * actions; a change reloads the home (ActionDispatcher 8).
     */
    public final void showProfiles(String title) {
        app.core.ThemeColors theme = Prefs.getThemeColors(this);
        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        LinearLayout column = app.core.DialogFactory.panelColumn(this, theme, dp(28));
        column.addView(AppStyle.createTextView(this, title, 22f, theme.textColor, 600, true, Prefs.getString(this, "font")));
        LinearLayout[] rows = new LinearLayout[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new LinearLayout(this);
            rows[i].setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.topMargin = dp(16);
            column.addView(rows[i], params);
        }
        Holder state = new Holder();
        state.value = new app.core.ProfileListBinder(dialog, rows[0], rows[1], rows[2], this, false, theme, Prefs.getString(this, "font"), 72f, dp(150), dp(180),
                new ActionDispatcher(this, (byte) 9), new ActionDispatcher(this, (byte) 10), Prefs.isGlassEnabled(this), new LauncherCallback(this, (byte) 15),
                GlassManager.cachedWallpaper, new ActionDispatcher(this, (byte) 8), state);
        ((app.core.ProfileListBinder) state.value).invoke(true);
        dialog.setContentView(column);
        track(dialog);
        dialog.show();
    }

    public final void openPendingFolder() {
        if (!currentFolderId.isEmpty()) {
            removePage(HomeScreen.APPS);
            switchPage(HomeScreen.APPS, true);
        }
    }

    /** The Reelo page's look (layout, card size, background): its options panel (MainActionRunnable 20). */
    public final void showReeloAppearance() {
        new MainActionRunnable(this, (byte) 20).getValue();
    }

    public final void showSettingsDialog() {
        runGuarded(false, () -> {
            startActivity(new Intent(this, SettingsActivity.class));
            return null;
        });
    }

    /** Opening the settings: the PIN is asked in kids mode, or always with «Настройки под PIN-кодом» (lockSettings). */
    public final void runGuarded(boolean force, ValueProvider action) {
        requirePin(force || Prefs.getBoolean(this, "lockSettings", false), action);
    }

    public final void runWithPinGate(ValueProvider action) {
        requirePin(false, action);
    }

    public final void runAction(ValueProvider action) {
        requirePin(false, action);
    }

    /** Runs the action, asking for the PIN first when one is set and kids mode (or force) asks for it. */
    public final void requirePin(boolean force, ValueProvider action) {
        if (Prefs.hasPin(this) && (force || Prefs.isKidsMode(this))) {
            askPin("Введите PIN", action);
        } else {
            action.getValue();
        }
    }

    final void askPin(String message, ValueProvider onSuccess) {
        EditText field = new EditText(this);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("PIN").setMessage(message).setView(field)
                .setPositiveButton("OK", (d, w) -> {
                    if (Prefs.isAllowed(this, field.getText().toString())) {
                        onSuccess.getValue();
                    } else {
                        showToast2("Неверный PIN");
                    }
                })
                .setNegativeButton("Отмена", null).create();
        track(dialog);
        dialog.show();
    }

    /** The app over its limit (ScreenTimeTracker's pending package) gets «Продлить на 30 мин» (BackgroundTask 1); else a toast. */
    public final void showTimeLimitNotice() {
        String pkg = ScreenTimeTracker.takePending();
        if (pkg.isEmpty()) {
            showToast2("Лимит экранного времени на сегодня исчерпан");
            return;
        }
        new app.core.BackgroundTask(this, "Лимит экранного времени на сегодня исчерпан", pkg, (byte) 1).getValue();
    }

    /** Stops a pending autostart countdown (AutoLaunchCountdown checks the flag on every tick). */
    public final void cancelPendingLaunch(boolean notify) {
        if (!autoLaunchPending) {
            return;
        }
        autoLaunchPending = false;
        if (notify) {
            showToast2("Автозапуск отменён");
        }
    }

    // ---- dialogs and toasts

    final void track(Dialog dialog) {
        if (activeDialog != null && activeDialog != dialog) {
            activeDialog.dismiss();
        }
        activeDialog = dialog;
        dialogShowing = true;
        dialog.setOnDismissListener(d -> {
            if (activeDialog == d) {
                activeDialog = null;
            }
            dialogShowing = false;
            focusCurrentPage();
        });
    }

    /** A dialog another screen opened over the launcher (the TV settings one): tracked like the launcher's own. */
    public final void trackMigrationDialog(Dialog dialog) {
        activeDialog = dialog;
        dialog.setOnDismissListener(new DismissListener(this, dialog, (byte) 5));
    }

    /** A list of (label, action) choices; picking one runs its action. */
    public static void showDialog$default(MainActivity activity, String title, List choices, Object unused, int mask) {
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(((Pair2) choices.get(i)).first);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
                .setItems(labels, (d, which) -> ((ValueProvider) ((Pair2) choices.get(which)).second).getValue()).create();
        activity.track(dialog);
        dialog.show();
    }

    /** A menu of MenuEntry lines (or label/action pairs) for one item. */
    public static void showActionMenu(MainActivity activity, String id, List entries, String title, int mask) {
        List<Pair2> choices = new ArrayList<>();
        for (Object entry : entries) {
            choices.add(entry instanceof MenuEntry ? new Pair2(((MenuEntry) entry).title, ((MenuEntry) entry).action) : (Pair2) entry);
        }
        showDialog$default(activity, title, choices, null, mask);
    }

    /** Asks for a name; the callback gets the trimmed text when it isn't empty. */
    public static void showCreateDialog(MainActivity activity, String title, String initial, ResultCallback2 onName, int mask) {
        EditText field = new EditText(activity);
        field.setSingleLine(true);
        if (initial != null) {
            field.setText(initial);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(field)
                .setPositiveButton("OK", (d, w) -> {
                    String name = field.getText().toString().trim();
                    if (!name.isEmpty()) {
                        onName.invoke(name);
                    }
                })
                .setNegativeButton("Отмена", null).create();
        activity.track(dialog);
        dialog.show();
    }

    /** The search keyboard (SearchKeyboard) with its voice button (LauncherCallback kind 9); confirm runs onText with the trimmed text when it isn't empty. */
    public final void showDialog(String title, String initial, int maxLength, String confirm, ResultCallback2 onText) {
        track(SearchKeyboard.showSearchDialog(this, title, initial == null ? "" : initial, maxLength, confirm, null, onText, new LauncherCallback(this, (byte) 9), null, 0));
    }

    /** The app menu: open, info, uninstall, hide, move to a folder (or out of one), choose an icon, move the tile, the home's app editor. */
    public final void showAppMenu(AppEntry app) {
        List<Pair2> choices = new ArrayList<>();
        choices.add(new Pair2("Открыть", (ValueProvider) () -> { launchApp(app); return null; }));
        choices.add(new Pair2("О приложении", (ValueProvider) () -> {
            launchSettingsIntent(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + app.packageName)), null);
            return null;
        }));
        choices.add(new Pair2("Удалить", (ValueProvider) () -> {
            launchSettingsIntent(new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", app.packageName, null)), null);
            return null;
        }));
        choices.add(new Pair2("Скрыть", (ValueProvider) () -> {
            library.hiddenApps.add(app.key);
            library.save();
            refreshScreens();
            showToast2("Приложение скрыто. Вернуть его можно в настройках.");
            return null;
        }));
        choices.add(new Pair2("Перенести в папку", new app.core.ItemAction(this, app, (byte) 12)));
        if (library.findFolderByApp(app.key) != null) {
            choices.add(new Pair2("Убрать из папки", new app.core.ItemAction(this, app, (byte) 7)));
        }
        choices.add(new Pair2("Значок", (ValueProvider) () -> {
            startActivity(new Intent(this, SettingsActivity.class).putExtra("section", "appicon:" + app.key).putExtra("direct", true));
            return null;
        }));
        choices.add(new Pair2("Переместить", (ValueProvider) () -> { startReorder(app); return null; }));
        ArrayList onHome = homeItems();
        if (onHome.contains(app)) {
            choices.add(new Pair2("Убрать с главного", new app.core.ListUpdateTask(onHome, onHome.indexOf(app), app, this, (byte) 0)));
        }
        choices.add(new Pair2("Приложения на главном", new app.core.ItemAction(this, app, (byte) 10)));
        showDialog$default(this, app.label, choices, null, 4);
    }

    /** Lifts the app's tile among its siblings on the page shown (ReorderController); dispatchKeyEvent drives it. */
    final void startReorder(AppEntry app) {
        View tile = pageViews.get(currentPage).findViewWithTag(app);
        if (tile == null || !(tile.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup row = (ViewGroup) tile.getParent();
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getTag() instanceof KeyedLabel) {
                tiles.add(row.getChildAt(i));
            }
        }
        boolean column = row instanceof LinearLayout && ((LinearLayout) row).getOrientation() == LinearLayout.VERTICAL;
        tile.requestFocus();
        reorder = new ReorderController(root, tiles, tile, column ? 1 : tiles.size(), false, false, tile, new ArrayList<>(), null);
    }

    /** Ends the move; a kept order is stored as order:root (LibraryStore) and, on the home, as its favourites. */
    final void finishReorder(boolean keep) {
        List tiles = reorder.dismiss(keep);
        reorder = null;
        if (!keep) {
            return;
        }
        List<String> keys = new ArrayList<>();
        for (Object tile : tiles) {
            keys.add(((KeyedLabel) ((View) tile).getTag()).getKey());
        }
        library.orderCache.remove("root");
        getSharedPreferences("library", MODE_PRIVATE).edit().putString("order:root", new org.json.JSONArray(keys).toString()).apply();
        if (currentPage == HomeScreen.HOME) {
            Prefs.putString(this, "favorites", library.buildSlotString(Prefs.getString(this, "favorites"), keys));
        }
        refreshScreens();
    }

    /** The bento home's news card (LauncherActions.onOpenNews): the news section, as the other news entries open it. */
    public final void showAddDialog() {
        startActivity(new Intent(this, SettingsActivity.class).putExtra("section", "news"));
    }

    public final void dismissAndShow(String message) {
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        if (!message.isEmpty()) {
            showToast2(message);
        }
    }

    /** The home's cards as ListUpdateTask and ReplaceItemTask left them: stored as its favourites, and the home rebuilt. */
    public static void saveLabelAndReload(ArrayList labels, KeyedLabel label, MainActivity activity) {
        SharedPreferences.Editor editor = activity.getPreferences().edit();
        StringBuilder order = new StringBuilder();
        for (Object item : labels) {
            if (order.length() > 0) {
                order.append('|');
            }
            order.append(((KeyedLabel) item).getKey());
        }
        editor.putString("favorites", order.toString()).putLong("uiRevision", System.currentTimeMillis()).apply();
        Prefs.cache.remove("favorites");
        activity.refreshScreens();
    }

    public static void switchProfile(MainActivity activity, LabelItem profile, String pin) {
        ProfileStore.instance.saveSnapshot(activity, ProfileStore.instance.getActiveProfile(activity).id);
        activity.getApplicationContext().getSharedPreferences("profiles", 0).edit().putString("activeId", profile.id).apply();
        ProfileStore.restoreSnapshot(activity, profile);
        Prefs.cache.clear();
        activity.recreate();
    }

    public final void showInfoDialog(ApkUpdater updater, ReleaseNotes notes) {
        StringBuilder text = new StringBuilder();
        for (Object item : notes.items) {
            text.append("• ").append(item).append('\n');
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(notes.title.isEmpty() ? "Что нового в " + notes.version : notes.title)
                .setMessage(text.toString().trim()).setPositiveButton("OK", (d, w) -> updater.markVersionSeen());
        if (updater.isUpdateNewer()) {
            // A newer version than the installed one downloads from here (OnSpeedStop 7, ApkUpdater.startDownload).
            builder.setNeutralButton("Скачать", (d, w) -> new app.core.OnSpeedStop(updater, (byte) 7).getValue());
        }
        AlertDialog dialog = builder.create();
        track(dialog);
        dialog.show();
    }

    /** The smart-home panel: LauncherActions.onOpenSmartHome (the dock's smart-home button and card) calls this. */
    public final void showPinSetupDialog() {
        handleShortcut("smarthome");
    }

    public final void showPrivacyDialog() {
        if (getPreferences().getBoolean("privacyShown", false)) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Конфиденциальность")
                .setMessage("Лаунчер отправляет анонимные отчёты об ошибках.")
                .setPositiveButton("OK", (d, w) -> getPreferences().edit().putBoolean("privacyShown", true).apply()).create();
        track(dialog);
        dialog.show();
    }

    public final void showStartupDialog() {
        if (ProfileStore.instance.shouldAskOnStart(this)) {
            showProfiles("Кто смотрит?");
        }
    }

    public final void showToast(String text) {
        showToast2(text);
    }

    public final void showToast2(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** Reads the TV's inputs off the main thread and hands the list to the callback on it. */
    public final class InputsLoader {
        public void register(boolean refresh, ResultCallback2 callback) {
            if (refresh) {
                AccessoryInfoSource.invalidateCache();
            }
            ShoreExecutors.ioExecutor.execute(() -> {
                List found = AccessoryInfoSource.getInputs(MainActivity.this);
                uiHandler.post(() -> {
                    if (!isDestroying) {
                        callback.invoke(found);
                    }
                });
            });
        }
    }

    /** The inputs became known: the visible ones become input cards. */
    final void acceptInputs(List found) {
        List cards = new ArrayList();
        for (Object input : found) {
            LiveTvInput live = (LiveTvInput) input;
            if (!AccessoryInfoSource.isInputHidden(this, live) && !live.audioOnly) {
                cards.add(LiveTvInput.toPair(live));
            }
        }
        inputsReceived = true;
        if (!cards.equals(inputs)) {
            inputs = cards;
            if (pageViews.containsKey(HomeScreen.HOME)) {
                renderHome();
            }
        }
    }
}
