/*
 * Runs one of many deferred UI actions on MainActivity, chosen by the tag byte fixed at
 * construction, so one Runnable class can be posted for many purposes. Most branches first read
 * the activity's isDestroying and isForeground flags and return silently when the activity is
 * going away or hidden, because the action may run well after it was posted. Several branches
 * share one pattern: note the tag of the focused view in the quiet-home controls or the action
 * row, rebuild that container, then put focus back on the view with the same tag or on its first
 * focusable child. Tag 21 is the broad refresh of weather, news, background services, update
 * checks, dialogs and the app list.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import ru.brivotra.launcher.MainActivity;

/* Runs one of several deferred MainActivity actions, selected by the tag byte. */
public final class HomeActionRunnable implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 28 have their own case, and any other value falls
     * to the default, which only focuses the current page.
     */
    public final byte $tag;
    /**
     * The activity every branch reads and changes; run() dereferences it without a null check.
     */
    public final MainActivity activity;

    public HomeActionRunnable(MainActivity mainActivity, byte b) {
        this.$tag = b;
        this.activity = mainActivity;
    }

    /**
     * Every branch touches views directly, so this must run on the thread that owns the activity's
     * views.
     */
    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.$tag;
        MainActivity mainActivity = this.activity;
        switch (b) {
            case 0:
                // Nothing is rebuilt for a destroyed or hidden activity.
                if (mainActivity.isDestroying || !mainActivity.isForeground) {
                    return;
                }
                // Dropping the home page and reapplying the layout makes the home page get
                // rebuilt; switching to it only when it is current keeps the user on any other
                // page.
                HomeScreen homeScreen = HomeScreen.HOME;
                mainActivity.removePage(homeScreen);
                mainActivity.applyLayout();
                if (mainActivity.currentPage == homeScreen) {
                    mainActivity.switchPage(homeScreen, false);
                }
                // The wallpaper is paused on the REELO page, or whenever the bg preference is
                // anything but photo; it is resumed only for photo on other pages.
                if (mainActivity.currentPage == HomeScreen.REELO || !Prefs.getString(mainActivity, "bg").equals("photo")) {
                    WallpaperBackground wallpaperBackground = mainActivity.wallpaper;
                    if (wallpaperBackground == null) {
                        // A null wallpaper ends the action with an exception; the throw null makes
                        // that certain even if throwMissing returns normally.
                        StringUtils2.throwMissing("wallpaper");
                        throw null;
                    }
                    wallpaperBackground.onPause();
                } else {
                    WallpaperBackground wallpaperBackground2 = mainActivity.wallpaper;
                    if (wallpaperBackground2 == null) {
                        StringUtils2.throwMissing("wallpaper");
                        throw null;
                    }
                    wallpaperBackground2.onResume();
                }
                // Video wallpaper and glass settings are refreshed after the wallpaper decision,
                // so both see the new layout.
                mainActivity.updateVideoWallpaper();
                GlassManager glassManager = mainActivity.glass;
                if (glassManager != null) {
                    glassManager.reloadSettings();
                    return;
                } else {
                    StringUtils2.throwMissing("glass");
                    throw null;
                }
            // Tags 1, 2, 7, 8, 9 and the default all only move focus to the current page, with no
            // lifecycle check.
            case 1:
                mainActivity.focusCurrentPage();
                return;
            case 2:
                mainActivity.focusCurrentPage();
                return;
            case 3:
                // Watch-next is requested whenever the activity is alive, even in the background,
                // while the focus-keeping rebuild below also needs the foreground.
                if (!mainActivity.isDestroying) {
                    if (Prefs.getBoolean(mainActivity, "showWatchNext", true)) {
                        WatchNextUtils.requestWatchNextUpdate(mainActivity, true);
                    }
                    if (mainActivity.isForeground) {
                        String str = mainActivity.layoutMode;
                        HomeScreen homeScreen2 = mainActivity.currentPage;
                        HomeScreen homeScreen3 = HomeScreen.HOME;
                        ViewGroup viewGroup = mainActivity.quietHomeControls;
                        // z holds when the home page shows visible quiet-home controls in a layout
                        // other than console, stage or bento; z2 holds when the home page shows a
                        // visible action row in stage layout. Because z excludes stage, at most
                        // one is true: layoutMode "stage" gives z false and z2 true when the row
                        // is visible.
                        boolean z = homeScreen2 == homeScreen3 && viewGroup != null && viewGroup.getVisibility() == 0 && !StringUtils2.isEqual(str, "console") && !StringUtils2.isEqual(str, "stage") && !StringUtils2.isEqual(str, "bento");
                        LinearLayout linearLayout = mainActivity.actionRow;
                        boolean z2 = mainActivity.currentPage == homeScreen3 && linearLayout != null && linearLayout.getVisibility() == 0 && StringUtils2.isEqual(str, "stage");
                        // Focused tags are read before the rebuild so focus can be put back on the
                        // matching view afterwards.
                        Object tag = null;
                        if (z) {
                            ViewGroup controls = mainActivity.quietHomeControls;
                            if (controls == null) {
                                StringUtils2.throwMissing("quietHomeControls");
                                throw null;
                            }
                            View focused = controls.findFocus();
                            if (focused != null) {
                                tag = focused.getTag();
                            }
                        }
                        Object tag2 = null;
                        if (z2) {
                            View focused2 = linearLayout.findFocus();
                            if (focused2 != null) {
                                tag2 = focused2.getTag();
                            }
                        }
                        // Each container is rebuilt only when its own condition holds, and the
                        // boolean result decides whether focus is restored below.
                        boolean renderControls = z ? mainActivity.renderControls() : false;
                        boolean refreshLayout = z2 ? mainActivity.refreshLayout() : false;
                        // Focus goes to the rebuilt view carrying the remembered tag; if none
                        // carries it, to the first focusable child in child order; if no child is
                        // focusable, focus is left alone.
                        if (tag != null && renderControls) {
                            ViewGroup viewGroup1 = mainActivity.quietHomeControls;
                            if (viewGroup1 == null) {
                                StringUtils2.throwMissing("quietHomeControls");
                                throw null;
                            }
                            View findViewWithTag = viewGroup1.findViewWithTag(tag);
                            if (findViewWithTag != null) {
                                findViewWithTag.requestFocus();
                            } else {
                                ViewGroup viewGroup2 = mainActivity.quietHomeControls;
                                if (viewGroup2 == null) {
                                    StringUtils2.throwMissing("quietHomeControls");
                                    throw null;
                                }
                                // Walks child indices 0 up to but not including getChildCount(),
                                // so an empty container yields no candidates and nothing is
                                // focused.
                                IntRange until = MathUtils2.until(0, viewGroup2.getChildCount());
                                ArrayList arrayList = new ArrayList();
                                Iterator it = until.iterator();
                                while (it.hasNext()) {
                                    int nextInt = (Integer) it.next();
                                    ViewGroup viewGroup3 = mainActivity.quietHomeControls;
                                    if (viewGroup3 == null) {
                                        StringUtils2.throwMissing("quietHomeControls");
                                        throw null;
                                    }
                                    arrayList.add(viewGroup3.getChildAt(nextInt));
                                }
                                Object obj = null;
                                Iterator it2 = arrayList.iterator();
                                while (it2.hasNext()) {
                                    Object next = it2.next();
                                    if (((View) next).isFocusable()) {
                                        obj = next;
                                        break;
                                    }
                                }
                                View view = (View) obj;
                                if (view != null) {
                                    view.requestFocus();
                                }
                            }
                        }
                        // The action row is restored the same way, using the tag captured before
                        // refreshLayout.
                        if (tag2 != null && refreshLayout && linearLayout != null) {
                            View findViewWithTag2 = linearLayout.findViewWithTag(tag2);
                            if (findViewWithTag2 != null) {
                                findViewWithTag2.requestFocus();
                            } else {
                                IntRange until2 = MathUtils2.until(0, linearLayout.getChildCount());
                                ArrayList arrayList2 = new ArrayList();
                                Iterator it3 = until2.iterator();
                                while (it3.hasNext()) {
                                    arrayList2.add(linearLayout.getChildAt((Integer) it3.next()));
                                }
                                Object obj2 = null;
                                Iterator it4 = arrayList2.iterator();
                                while (it4.hasNext()) {
                                    Object next2 = it4.next();
                                    if (((View) next2).isFocusable()) {
                                        obj2 = next2;
                                        break;
                                    }
                                }
                                View view2 = (View) obj2;
                                if (view2 != null) {
                                    view2.requestFocus();
                                }
                            }
                        }
                        // On the REELO page the listener is attached again after the containers
                        // are refreshed.
                        if (mainActivity.currentPage == HomeScreen.REELO) {
                            mainActivity.attachReeloListener();
                        }
                    }
                    return;
                }
                return;
            case 4:
                // busy is cleared before the guard, so it resets even when the privacy dialog is
                // skipped because the activity is gone, hidden or already showing a dialog.
                mainActivity.busy = false;
                if (mainActivity.isDestroying || !mainActivity.isForeground || mainActivity.activeDialog != null) {
                    return;
                }
                mainActivity.showPrivacyDialog();
                return;
            case 5:
                if (mainActivity.isDestroying || !mainActivity.isForeground) {
                    return;
                }
                // Same capture, rebuild and restore sequence as tag 3, without the watch-next
                // request and with a VPN label update.
                String str2 = mainActivity.layoutMode;
                HomeScreen homeScreen4 = mainActivity.currentPage;
                HomeScreen homeScreen5 = HomeScreen.HOME;
                ViewGroup viewGroup4 = mainActivity.quietHomeControls;
                boolean z3 = homeScreen4 == homeScreen5 && viewGroup4 != null && viewGroup4.getVisibility() == 0 && !StringUtils2.isEqual(str2, "console") && !StringUtils2.isEqual(str2, "stage") && !StringUtils2.isEqual(str2, "bento");
                LinearLayout linearLayout2 = mainActivity.actionRow;
                boolean z4 = mainActivity.currentPage == homeScreen5 && linearLayout2 != null && linearLayout2.getVisibility() == 0 && StringUtils2.isEqual(str2, "stage");
                Object tag3 = null;
                if (z3) {
                    ViewGroup controls2 = mainActivity.quietHomeControls;
                    if (controls2 == null) {
                        StringUtils2.throwMissing("quietHomeControls");
                        throw null;
                    }
                    View focused3 = controls2.findFocus();
                    if (focused3 != null) {
                        tag3 = focused3.getTag();
                    }
                }
                Object tag4 = null;
                if (z4) {
                    View focused4 = linearLayout2.findFocus();
                    if (focused4 != null) {
                        tag4 = focused4.getTag();
                    }
                }
                boolean renderControls2 = z3 ? mainActivity.renderControls() : false;
                boolean refreshLayout2 = z4 ? mainActivity.refreshLayout() : false;
                // Unlike tag 3, this block is entered whenever a tag was captured, so the VPN
                // label below updates even when renderControls2 is false and focus is not
                // restored.
                if (tag3 != null) {
                    if (renderControls2) {
                        ViewGroup viewGroup5 = mainActivity.quietHomeControls;
                        if (viewGroup5 == null) {
                            StringUtils2.throwMissing("quietHomeControls");
                            throw null;
                        }
                        View findViewWithTag3 = viewGroup5.findViewWithTag(tag3);
                        if (findViewWithTag3 != null) {
                            findViewWithTag3.requestFocus();
                        } else {
                            ViewGroup viewGroup6 = mainActivity.quietHomeControls;
                            if (viewGroup6 == null) {
                                StringUtils2.throwMissing("quietHomeControls");
                                throw null;
                            }
                            IntRange until3 = MathUtils2.until(0, viewGroup6.getChildCount());
                            ArrayList arrayList3 = new ArrayList();
                            Iterator it5 = until3.iterator();
                            while (it5.hasNext()) {
                                int nextInt2 = (Integer) it5.next();
                                ViewGroup viewGroup7 = mainActivity.quietHomeControls;
                                if (viewGroup7 == null) {
                                    StringUtils2.throwMissing("quietHomeControls");
                                    throw null;
                                }
                                arrayList3.add(viewGroup7.getChildAt(nextInt2));
                            }
                            Object obj3 = null;
                            Iterator it6 = arrayList3.iterator();
                            while (it6.hasNext()) {
                                Object next3 = it6.next();
                                if (((View) next3).isFocusable()) {
                                    obj3 = next3;
                                    break;
                                }
                            }
                            View view3 = (View) obj3;
                            if (view3 != null) {
                                view3.requestFocus();
                            }
                        }
                    }
                    // When the previously focused control was tagged vpn and the focus label is
                    // visible, the label text becomes the VPN manager's current status label.
                    if (tag3.equals("vpn")) {
                        TextView label = mainActivity.utilFocusLabel;
                        if (label == null) {
                            StringUtils2.throwMissing("utilFocusLabel");
                            throw null;
                        }
                        if (label.getVisibility() == 0) {
                            TextView label2 = mainActivity.utilFocusLabel;
                            if (label2 == null) {
                                StringUtils2.throwMissing("utilFocusLabel");
                                throw null;
                            }
                            label2.setText(SyncScheduler.getStatusLabel(mainActivity));
                        }
                    }
                }
                // The action row is restored exactly as in tag 3.
                if (tag4 != null && refreshLayout2 && linearLayout2 != null) {
                    View findViewWithTag4 = linearLayout2.findViewWithTag(tag4);
                    if (findViewWithTag4 != null) {
                        findViewWithTag4.requestFocus();
                    } else {
                        IntRange until4 = MathUtils2.until(0, linearLayout2.getChildCount());
                        ArrayList arrayList4 = new ArrayList();
                        Iterator it7 = until4.iterator();
                        while (it7.hasNext()) {
                            arrayList4.add(linearLayout2.getChildAt((Integer) it7.next()));
                        }
                        Object obj4 = null;
                        Iterator it8 = arrayList4.iterator();
                        while (it8.hasNext()) {
                            Object next4 = it8.next();
                            if (((View) next4).isFocusable()) {
                                obj4 = next4;
                                break;
                            }
                        }
                        View view4 = (View) obj4;
                        if (view4 != null) {
                            view4.requestFocus();
                        }
                    }
                }
                return;
            case 6:
                if (mainActivity.isDestroying || !mainActivity.isForeground) {
                    return;
                }
                // Tag 6 refreshes widgets only in the foreground, whereas tag 10 below refreshes
                // them in the background too.
                mainActivity.refreshHomeWidgets();
                return;
            case 7:
                mainActivity.focusCurrentPage();
                return;
            case 8:
                mainActivity.focusCurrentPage();
                return;
            case 9:
                mainActivity.focusCurrentPage();
                return;
            case 10:
                if (mainActivity.isDestroying) {
                    return;
                }
                mainActivity.refreshHomeWidgets();
                return;
            case 11:
                if (mainActivity.isForeground && !mainActivity.isDestroying) {
                    // Rebuilds whichever containers are currently visible without restoring focus;
                    // the results of renderControls and refreshLayout are ignored here.
                    View view5 = mainActivity.quietHomeControls;
                    if (view5 != null && view5.getVisibility() == 0) {
                        mainActivity.renderControls();
                    }
                    View view6 = mainActivity.actionRow;
                    if (view6 != null && view6.getVisibility() == 0) {
                        mainActivity.refreshLayout();
                        return;
                    }
                    return;
                }
                return;
            case 12:
                View view7 = mainActivity.quietHomeControls;
                if (view7 == null) {
                    StringUtils2.throwMissing("quietHomeControls");
                    throw null;
                }
                // The focus label is hidden only once focus has left every quiet-home control;
                // while a control still holds focus nothing changes. Tag 14 below does the same
                // check without the early return.
                if (view7.findFocus() != null) {
                    return;
                }
                View label3 = mainActivity.utilFocusLabel;
                if (label3 == null) {
                    StringUtils2.throwMissing("utilFocusLabel");
                    throw null;
                }
                label3.setVisibility(8);
                return;
            case 13:
                // Tags 13 and 26 open the smart-home panel only for a live, foreground activity.
                if (mainActivity.isDestroying || !mainActivity.isForeground) {
                    return;
                }
                mainActivity.showPinSetupDialog();
                return;
            case 14:
                View view8 = mainActivity.quietHomeControls;
                if (view8 == null) {
                    StringUtils2.throwMissing("quietHomeControls");
                    throw null;
                }
                if (view8.findFocus() == null) {
                    View label4 = mainActivity.utilFocusLabel;
                    if (label4 == null) {
                        StringUtils2.throwMissing("utilFocusLabel");
                        throw null;
                    }
                    label4.setVisibility(8);
                }
                return;
            case 15:
                // Tags 15 and 19 show the startup dialog with no lifecycle check at all.
                mainActivity.showStartupDialog();
                return;
            case 16:
                // Focus is placed only when nothing in the window has focus and no dialog is open,
                // so focus the user already has is never moved; tag 28 repeats this.
                if (mainActivity.isDestroying || !mainActivity.isForeground || mainActivity.getCurrentFocus() != null || mainActivity.activeDialog != null) {
                    return;
                }
                mainActivity.focusCurrentPage();
                return;
            case 17:
                boolean z5 = mainActivity.isDestroying;
                HomeTickRunnable homeTickRunnable = mainActivity.idleTick;
                Handler handler = mainActivity.uiHandler;
                // The idle tick is rescheduled only on the foreground home page with news enabled;
                // removeCallbacks first drops any pending idleTick on uiHandler, so exactly one
                // copy stays queued there with the getAutoLaunchDelay delay.
                if (!z5 && mainActivity.isForeground && mainActivity.currentPage == HomeScreen.HOME && mainActivity.isNewsEnabled()) {
                    handler.removeCallbacks(homeTickRunnable);
                    handler.postDelayed(homeTickRunnable, mainActivity.getAutoLaunchDelay());
                    return;
                }
                return;
            case 18:
                if (mainActivity.isDestroying) {
                    return;
                }
                // Shows a headline from NewsRepository's rotation without touching the page.
                mainActivity.updateStatus(NewsRepository.pickRotatingHeadline(mainActivity), false);
                return;
            case 19:
                mainActivity.showStartupDialog();
                return;
            case 20:
                if (mainActivity.isDestroying) {
                    return;
                }
                mainActivity.updateStatus(NewsRepository.pickRotatingHeadline(mainActivity), false);
                HomeScreen homeScreen6 = mainActivity.currentPage;
                HomeScreen homeScreen7 = HomeScreen.HOME;
                // In console or stage layout the home page is dropped and switched to again so it
                // is rebuilt after the headline change; other layouts keep the page as it is.
                if (homeScreen6 == homeScreen7 && CollectionUtils2.setOf(new String[]{"console", "stage"}).contains(mainActivity.layoutMode)) {
                    mainActivity.removePage(homeScreen7);
                    mainActivity.switchPage(homeScreen7, false);
                    return;
                }
                return;
            case 21:
                if (mainActivity.isDestroying || !mainActivity.isForeground) {
                    return;
                }
                // Weather is refreshed first, then the status area is filled from news or from a
                // fallback that depends on the layout.
                mainActivity.refreshWeather();
                if (mainActivity.isNewsEnabled()) {
                    String pickRotatingHeadline3 = NewsRepository.pickRotatingHeadline(mainActivity);
                    // An empty headline leaves the current status text unchanged; refresh
                    // is still called with a MenuAction callback either way.
                    if (pickRotatingHeadline3.length() > 0) {
                        mainActivity.updateStatus(pickRotatingHeadline3, false);
                    }
                    NewsRepository.refresh(mainActivity, false, new MenuAction(mainActivity, (byte) 12));
                } else if (StringUtils2.isEqual(mainActivity.layoutMode, "bento")) {
                    mainActivity.updateStatus("", false);
                } else {
                    View view9 = mainActivity.actionButton;
                    if (view9 != null) {
                        view9.setVisibility(8);
                    }
                    mainActivity.linkFocusChain();
                }
                // The VPN event receiver and the IO task are given the application context rather
                // than the activity.
                Context applicationContext = mainActivity.getApplicationContext();
                SyncScheduler.registerEventReceiver(applicationContext);
                ShoreExecutors.ioExecutor.execute(new BackgroundTask4(applicationContext, (byte) 27));
                HubCache.refresh(mainActivity, null, 6);
                // Watch-next is requested at most once per 20000 ms of elapsed realtime, and 0
                // means never. Example: last at 100000 and now 115000 gives 15000, so it is
                // skipped; at 120000 it runs and stores 120000.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long j = mainActivity.lastHomeRefresh;
                if (j == 0 || elapsedRealtime - j >= 20000) {
                    mainActivity.lastHomeRefresh = elapsedRealtime;
                    WatchNextUtils.requestWatchNextUpdate(mainActivity, false);
                }
                // Calendar events are refreshed only when showCalendar is on, which defaults to
                // off.
                if (Prefs.getBoolean(mainActivity, "showCalendar", false)) {
                    CalendarSync.refreshEvents(mainActivity, new ActionDispatcher(mainActivity, (byte) 7));
                }
                if (PiHoleClient.isEnabled(mainActivity)) {
                    PiHoleClient.refreshAsync(mainActivity);
                }
                if (SettingsHelper.isSessionActive(mainActivity)) {
                    SettingsHelper.syncEntity(mainActivity, new UiTaskDispatcher((byte) 23));
                }
                // A download starts when auto is on (default true) and either the checked feed
                // differs from manifestUrl, the clock went backwards (j2 < 0), or more than
                // 21600000 ms passed. Example: checked 1000 and now 21602000 give j2 21601000, so
                // it downloads.
                ApkUpdater forContext = ApkUpdater.companion.updateInstance(mainActivity);
                long currentTimeMillis = System.currentTimeMillis();
                long j2 = currentTimeMillis - forContext.updatePrefs.getLong("checked", 0L);
                boolean isEqual = StringUtils2.isEqual(forContext.updatePrefs.getString("checkedFeed", null), forContext.manifestUrl);
                if (forContext.prefs.getBoolean("auto", true) && (!isEqual || j2 < 0 || j2 > 21600000)) {
                    forContext.startDownload();
                }
                // Pings also when the version code is negative or lastAt lies in the future.
                // Example: lastVer and versionCode both 5 with lastAt 1000000 ms ago gives 1000000
                // < 1800000, so no ping; compareAndSet on AppInfo.initialized lets only the first
                // caller in the process start one.
                Context applicationContext2 = mainActivity.getApplicationContext();
                SharedPreferences sharedPreferences = applicationContext2.getSharedPreferences("redesk_ping", 0);
                long currentTimeMillis2 = System.currentTimeMillis();
                long j3 = sharedPreferences.getLong("lastAt", 0L);
                int i2 = sharedPreferences.getInt("lastVer", 0);
                int i3 = AppInfo.versionCode;
                // Ping at most every 30 minutes unless the version changed
                if (!(i3 >= 0 && i3 == i2 && 0 <= currentTimeMillis2 - j3 && currentTimeMillis2 - j3 < 1800000) && AppInfo.initialized.compareAndSet(false, true)) {
                    ShoreExecutors.ioExecutor.execute(new PingTask(applicationContext2, i2, j3, sharedPreferences));
                }
                // Release-note dialogs appear only on the foreground home page with no dialog open
                // and no gridController; a stored changelog is shown directly.
                if (!mainActivity.dialogShowing && mainActivity.isForeground && !mainActivity.isDestroying && mainActivity.currentPage == HomeScreen.HOME && mainActivity.activeDialog == null && mainActivity.gridController == null) {
                    ReleaseNotes changelog = forContext.getChangelog();
                    if (changelog != null) {
                        mainActivity.showInfoDialog(forContext, changelog);
                    } else if (forContext.hasUnseenChange()) {
                        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(mainActivity, forContext, (byte) 5);
                        String currentVersion = forContext.getCurrentVersion();
                        // Otherwise ignoredVersion is set to the current version before the task
                        // is queued on the updater's executor, which reports back through the
                        // CallbackDispatcher.
                        if (forContext.hasUnseenChange()) {
                            forContext.ignoredVersion = currentVersion;
                            forContext.executor.execute(new DispatchTask(forContext, currentVersion, callbackDispatcher, (byte) 12));
                        }
                    }
                }
                MainActivity.refreshState$default(mainActivity, null, 3);
                // While awaitingResult is set, the app list is reloaded and delivered to
                // acceptApps; a null repository ends the action with an exception.
                if (mainActivity.awaitingResult) {
                    AppIconLoader appIconLoader = mainActivity.repository;
                    if (appIconLoader != null) {
                        appIconLoader.enqueueRefresh(null, new CallbackAdapter(1, mainActivity, MainActivity.class, "acceptApps", "acceptApps(Ljava/util/List;)V", (byte) 5), false);
                        return;
                    } else {
                        StringUtils2.throwMissing("repository");
                        throw null;
                    }
                }
                return;
            case 22:
                // Tag 22 reattaches the REELO listener only in the foreground.
                if (mainActivity.isForeground) {
                    mainActivity.attachReeloListener();
                    return;
                }
                return;
            case 23:
                mainActivity.refreshWeather();
                return;
            case 24:
                mainActivity.setQuietMode(true);
                return;
            case 25:
                // The scrim is shown only on the foreground home page while isLoaded is false, no
                // gridController is open and oledProtect is on, which defaults to off.
                if (!mainActivity.isForeground || mainActivity.isDestroying || mainActivity.currentPage != HomeScreen.HOME || mainActivity.isLoaded || mainActivity.gridController != null || !Prefs.getBoolean(mainActivity, "oledProtect", false)) {
                    return;
                }
                mainActivity.setScrimVisible(true, false);
                return;
            case 26:
                if (mainActivity.isDestroying || !mainActivity.isForeground) {
                    return;
                }
                mainActivity.showPinSetupDialog();
                return;
            case 27:
                mainActivity.scheduleRefresh();
                return;
            case 28:
                if (mainActivity.isDestroying || !mainActivity.isForeground || mainActivity.getCurrentFocus() != null || mainActivity.activeDialog != null) {
                    return;
                }
                mainActivity.focusCurrentPage();
                return;
            default:
                mainActivity.focusCurrentPage();
                return;
        }
    }
}
