/*
 * Runs one of thirty small deferred actions chosen by the kind byte, so a single Runnable type can
 * carry work to a handler or thread in two untyped slots: target is normally the object acted on
 * and payload its argument. run() casts both slots to the types its branch expects, so a task
 * built with a mismatched kind fails with ClassCastException when it runs. Some branches chain:
 * kind 3 builds an app list and posts a kind 2 task to the main handler, and kind 9 reads the
 * routed audio device and posts a kind 10 task to the request's handler. The other branches launch
 * inputs, deliver image and audio results, keep playback bookkeeping, report metrics and refresh
 * the home screen.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.brivotra.launcher.AerialActivity;
import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.RedeskGuard;

/**
 * All three fields are set once by a constructor and are read only by run().
 */
public final class DispatchTask6 implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 28 have their own case, and every other value falls
     * to the default branch, which reports a playback error event.
     */
    public final byte kind;
    /**
     * Argument of the branch; its type depends on kind, for example a Bitmap for kind 1 and a List
     * for kind 4.
     */
    public final Object payload;
    /**
     * Object the branch acts on: a Context, callback, activity or engine depending on kind; for
     * kind 4 it is an iterable of callbacks.
     */
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Context c4 = (Context) target;
                AerialActivity aerialActivity = (AerialActivity) payload;
                RedeskGuard redeskGuard = RedeskGuard.INSTANCE;
                // getClass() here only forces a NullPointerException when the context is null,
                // before the validity check runs.
                c4.getClass();
                // When the check fails, the follow-up work is posted to the activity's own handler
                // rather than run inline; a passing check does nothing.
                if (!redeskGuard.isApkValid(c4)) {
                    aerialActivity.handler.post(new AerialFinishRunnable(aerialActivity, (byte) 1));
                    return;
                }
                return;
            case 1:
                ((ResultCallback2) target).onResult((Bitmap) payload);
                return;
            case 2:
                ((ActivityRefreshAction) target).invoke((ArrayList) payload);
                return;
            case 3:
                Context c5 = (Context) target;
                ActivityRefreshAction activityRefreshAction = (ActivityRefreshAction) payload;
                c5.getClass();
                long elapsedRealtime = SystemClock.elapsedRealtime();
                ArrayList arrayList = IconHelper.cachedList;
                // The cached list is reused for one minute
                if (arrayList != null && elapsedRealtime - IconHelper.cachedTime >= 60000L) {
                    arrayList = null;
                }
                if (arrayList == null) {
                    PackageManager packageManager2 = c5.getPackageManager();
                    // Insertion-ordered map keyed by package name, so a package that answers
                    // several launch actions keeps the label from the first action that listed it.
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    for (String action : IconHelper.THEME_ACTIONS) {
                        Object queried;
                        // A failing query is caught and treated as an empty result, so one bad
                        // action only skips its own activities instead of aborting the whole scan.
                        try {
                            queried = packageManager2.queryIntentActivities(new Intent(action), 128);
                        } catch (Throwable th) {
                            queried = new Failure(th);
                        }
                        if (queried instanceof Failure) {
                            queried = null;
                        }
                        Iterable resolved = (List) queried;
                        if (resolved == null) {
                            resolved = EmptyList.INSTANCE;
                        }
                        for (ResolveInfo resolveInfo : (Iterable<ResolveInfo>) resolved) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            if (!linkedHashMap.containsKey(packageName)) {
                                linkedHashMap.put(packageName,
                                        resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager2).toString());
                            }
                        }
                    }
                    Set entrySet = linkedHashMap.entrySet();
                    entrySet.getClass();
                    // Entries are sorted with the kind 0 comparator before they become label
                    // pairs, so the cached list follows sort order, not discovery order.
                    Iterable sorted = ListUtils.sortedWith(entrySet, new KindComparator((byte) 0));
                    ArrayList labels = new ArrayList();
                    for (Map.Entry entry : (Iterable<Map.Entry>) sorted) {
                        labels.add(new Pair2(entry.getKey(), entry.getValue()));
                    }
                    // Cache and timestamp are written together; the timestamp is the time sampled
                    // before the scan, so a slow scan shortens the next reuse window.
                    IconHelper.cachedList = labels;
                    IconHelper.cachedTime = elapsedRealtime;
                    arrayList = labels;
                }
                // Delivery is posted to the main handler as a kind 2 task, so the callback runs
                // there whether the list came from the cache or from a fresh scan.
                IconHelper.mainHandler.post(new DispatchTask6((Object) activityRefreshAction, (Object) arrayList, (byte) 2));
                return;
            case 4:
                // Every callback in target receives the same payload list instance, in iteration
                // order.
                Iterator it = ((Iterable) target).iterator();
                while (it.hasNext()) {
                    ((ResultCallback2) it.next()).onResult((List) payload);
                }
                return;
            case 5:
                InputItem inputItem = (InputItem) payload;
                Context c6 = (Context) target;
                HomeKitServer homeKitServer = HomeKitServer.instance;
                int i5 = inputItem.identifier;
                String str = inputItem.hdmiId;
                String str2 = inputItem.packageName;
                // Precedence: identifier 1 always opens the remote activity with no argument, then
                // a non-empty HDMI id launches that input, then a non-empty package name is
                // launched; when none of these applies nothing happens.
                if (i5 == 1) {
                    HomeKitServer.openRemoteActivity(c6, null);
                    return;
                }
                if (str.length() > 0) {
                    AccessoryInfoSource.INSTANCE.launchInput(c6, str);
                    return;
                }
                if (str2.length() <= 0) {
                    return;
                }
                PackageManager packageManager = c6.getPackageManager();
                // The leanback launch intent is tried first, and the ordinary launcher intent only
                // when the package has none.
                Intent leanbackLaunchIntentForPackage = packageManager.getLeanbackLaunchIntentForPackage(str2);
                if (leanbackLaunchIntentForPackage == null) {
                    leanbackLaunchIntentForPackage = packageManager.getLaunchIntentForPackage(str2);
                }
                if (leanbackLaunchIntentForPackage != null) {
                    try {
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is required when an
                        // activity is started from a context that is not an activity; any launch
                        // failure is swallowed and ends the task.
                        c6.startActivity(leanbackLaunchIntentForPackage.addFlags(268435456));
                        return;
                    } catch (Throwable unused) {
                        return;
                    }
                }
                // Reached only when the package resolves to no launch intent of either kind.
                HomeKitServer.openRemoteActivity(c6, "REELO");
                return;
            case 6:
                Context c7 = (Context) target;
                // Stores the audio service in a shared static first, then opens the condition, so
                // a thread blocked on it reads the field only after it is set.
                MathUtils2.audioManager = (AudioManager) c7.getSystemService("audio");
                ((ConditionVariable2) payload).open();
                return;
            case 7:
                CallbackPoster callbackPoster = (CallbackPoster) target;
                synchronized (((Frame) payload)) {
                }
                Controller controller = callbackPoster.listener;
                String str3 = Util.DEVICE_INFO;
                Dispatcher dispatcher = controller.player.dispatcher;
                // Dispatches event id 1013 with an event time built from the current head of the
                // dispatcher's queue.
                dispatcher.dispatch(dispatcher.createEventTime((MediaPeriodId) dispatcher.queueTracker.readingPeriodId), 1013, new ErrorHandlerCallback((byte) 21));
                return;
            case 8:
                CallbackPoster callbackPoster2 = (CallbackPoster) target;
                EmptyParams emptyParams = (EmptyParams) payload;
                Controller controller2 = callbackPoster2.listener;
                String logTag = Util.DEVICE_INFO;
                // Hands the empty parameter object straight to the controller's store.
                controller2.player.dispatcher.setParams(emptyParams);
                return;
            case 9:
                HapRequest hapRequest2 = (HapRequest) target;
                // The routed device is read on the current thread, and only a non-null device is
                // passed on, posted as kind 10 to the request's handler; a null route ends the
                // task silently.
                AudioDeviceInfo routedDevice = ((AudioRouting) payload).getRoutedDevice();
                if (routedDevice != null) {
                    ((Handler) hapRequest2.handler).post(new DispatchTask6((Object) hapRequest2, (Object) routedDevice, (byte) 10));
                    return;
                }
                return;
            case 10:
                HapRequest hapRequest = (HapRequest) target;
                AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) payload;
                // Does nothing while the request has no HDMI holder.
                if (((HdmiHolder) hapRequest.hdmi) == null) {
                    return;
                }
                AudioRouteMonitor audioRoute = ((EventHandler) ((AudioSinkOwner) hapRequest.owner).handler).route;
                // Only a device that differs from the one already stored triggers a rebuild;
                // repeated notifications for the same device do nothing.
                if (audioRoute != null && !audioDeviceInfo.equals(audioRoute.selectedDevice)) {
                    audioRoute.selectedDevice = audioDeviceInfo;
                    Context context = audioRoute.context;
                    AudioAttributesHolder audioAttributesHolder = audioRoute.attributes;
                    List devices = audioRoute.getDevices();
                    ConfigTable configTable = ConfigStore.INSTANCE;
                    // registerReceiver with a null receiver registers nothing and returns the last
                    // sticky HDMI audio plug broadcast, or null, which feeds the rebuild together
                    // with the attributes, the new device and the device list.
                    audioRoute.update(ConfigStore.build(context,
                            context.registerReceiver(null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG")),
                            audioAttributesHolder, audioDeviceInfo, devices));
                    return;
                }
                return;
            case 11:
                ((ResultCallback2) target).onResult(((BooleanHolder) payload).enabled);
                return;
            case 12:
                ChunkScheduler chunkScheduler = (ChunkScheduler) target;
                // The action's result becomes the new lastChunk before the follow-up ChunkTask is
                // created, so the task always carries the updated value.
                Object lastChunk = chunkScheduler.lastChunk = ((ConstantValueAction) payload).apply(chunkScheduler.lastChunk);
                ChunkTask chunkTask = new ChunkTask((Object) chunkScheduler, lastChunk, (byte) 1);
                HandlerWrapper looperHandler = (HandlerWrapper) chunkScheduler.freeBuffers;
                // Only post while the handler's thread is still running
                if (looperHandler.handler.getLooper().getThread().isAlive()) {
                    looperHandler.post(chunkTask);
                }
                return;
            case 13:
                ImageLoader imageLoader = (ImageLoader) target;
                Bitmap bitmap = (Bitmap) payload;
                // Callbacks are copied and the list is cleared before anyone is notified, so
                // callbacks added while notifying wait for the next load, and a null bitmap drops
                // every pending callback without calling it.
                ArrayList arrayList2 = imageLoader.callbacks;
                Iterable snapshot = ListUtils.snapshot(arrayList2);
                arrayList2.clear();
                if (bitmap != null) {
                    // Held only through a WeakReference, so the cached bitmap can be reclaimed and
                    // a later request may have to load it again.
                    imageLoader.cachedBitmap = new WeakReference(bitmap);
                    Iterator it2 = snapshot.iterator();
                    while (it2.hasNext()) {
                        ((ResultCallback2) it2.next()).onResult(bitmap);
                    }
                    return;
                }
                return;
            case 14:
                ((ResultCallback2) target).onResult(new Result2(payload));
                return;
            case 15:
                ((SettingsStateHandler) target).invoke(new Result2(payload));
                return;
            case 16:
                ((SettingsStateHandler) target).invoke(new Result2(payload));
                return;
            case 17:
                SourceLoader sourceLoader = (SourceLoader) target;
                Uri uri = (Uri) payload;
                // The loading flag is cleared first, even when the load is then skipped.
                sourceLoader.loading = false;
                // The URI is loaded only when current still equals the session's URI or forced is
                // set; otherwise the URI is dropped.
                if (sourceLoader.current.equals(sourceLoader.session.uri) || sourceLoader.forced) {
                    sourceLoader.load(uri);
                    return;
                }
                return;
            case 18:
                ((SurfaceVideoSink) ((ContextWrapper2) target).videoSink).streamClock.apply((Scale) payload);
                return;
            case 19:
                Player playerEngine = (Player) target;
                InfoUpdate infoUpdate = (InfoUpdate) payload;
                // Counts down outstanding operations: with pendingOperations 3, an update with
                // total 2 leaves 1 and nothing is applied; a following update with total 1 reaches
                // 0 and the accumulated state is applied.
                playerEngine.pendingOperations -= infoUpdate.total;
                // A flagged update overwrites any earlier pending index, so the last flagged
                // update before the count reaches zero wins.
                if (infoUpdate.flag) {
                    playerEngine.pendingIndex = infoUpdate.count;
                    playerEngine.hasPendingIndex = true;
                }
                if (playerEngine.pendingOperations == 0) {
                    Timeline timeline = infoUpdate.owner.timeline;
                    // Going from a non-empty timeline to an empty one resets the pending window
                    // index to -1 and the pending position to 0.
                    if (!playerEngine.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        playerEngine.pendingWindowIndex = -1;
                        playerEngine.pendingPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List asList = Arrays.asList(((ConcatenatedTimeline) timeline).timelines);
                        // The composite timeline must have exactly one child per playing period,
                        // and the children are assigned to the periods by position.
                        StringUtils2.checkArgument(asList.size() == playerEngine.playingPeriods.size());
                        for (int i6 = 0; i6 < asList.size(); i6++) {
                            ((ValueHolder) playerEngine.playingPeriods.get(i6)).source = (Timeline) asList.get(i6);
                        }
                    }
                    boolean z3 = false;
                    int i7 = -1;
                    // -9223372036854775807 is one above Long.MIN_VALUE; it stays the position
                    // passed on unless a discontinuity is detected below.
                    long j3 = -9223372036854775807L;
                    if (playerEngine.hasPendingIndex) {
                        // No discontinuity is reported when both timelines are empty, or when the
                        // period ids match ignoring the next ad and durationUs equals
                        // retainedPositionUs; otherwise z3 is set and the window index and
                        // position are computed.
                        boolean z4 = infoUpdate.owner.timeline.isEmpty() && playerEngine.playbackInfo.timeline.isEmpty();
                        boolean z5 = infoUpdate.owner.periodId.equalsIgnoringNextAd(playerEngine.playbackInfo.periodId) && infoUpdate.owner.startPositionUs == playerEngine.playbackInfo.positionUs;
                        z3 = !z4 && !z5;
                        if (z3) {
                            i7 = playerEngine.getCurrentWindowIndex();
                            // For an empty timeline or an ad period the position is durationUs
                            // unchanged; otherwise the period's positionInWindowUs is added, e.g.
                            // durationUs 2,000,000 with positionInWindowUs 500,000 gives
                            // 2,500,000.
                            if (timeline.isEmpty() || infoUpdate.owner.periodId.isAd()) {
                                j3 = infoUpdate.owner.startPositionUs;
                            } else {
                                PlaybackInfo playbackInfo = infoUpdate.owner;
                                MediaPeriodId mediaPeriodId = playbackInfo.periodId;
                                j3 = playbackInfo.startPositionUs;
                                Object obj = mediaPeriodId.periodUid;
                                Period2 period2 = playerEngine.period;
                                timeline.getPeriodByUid(obj, period2);
                                j3 = j3 + period2.positionInWindowUs;
                            }
                        }
                    }
                    // Cleared before the update, so the next batch starts without a pending index.
                    playerEngine.hasPendingIndex = false;
                    // The constant 1 is passed unchanged, together with the computed discontinuity
                    // flag, pending index, position and window index.
                    playerEngine.updatePlaybackInfo(infoUpdate.owner, 1, z3, playerEngine.pendingIndex, j3, i7);
                    return;
                }
                return;
            case 20:
                PlaybackSourceController playbackSourceController = (PlaybackSourceController) target;
                String str4 = (String) payload;
                // Precondition: throws unless the controller is active.
                StringUtils2.checkArgument(playbackSourceController.active);
                // Removing the key makes it selectable again, and a new key is chosen only while a
                // playlist is loaded.
                playbackSourceController.excludedKeys.remove(str4);
                if (playbackSourceController.playlist != null) {
                    playbackSourceController.selectKey(-9223372036854775807L);
                    return;
                }
                return;
            case 21:
                SourceSwitchTask sourceSwitchTask = (SourceSwitchTask) target;
                SourceRequest sourceRequest = (SourceRequest) payload;
                PlaylistTracker sourceRegistry = (PlaylistTracker) sourceSwitchTask.owner.handler;
                Uri uri2 = sourceRequest.uri;
                // Stream state is looked up by the request URI; an unknown URI is ignored.
                UriStateTable uriStateTable = (UriStateTable) sourceRegistry.tables.get(uri2);
                if (uriStateTable != null) {
                    uriStateTable.selectUri(uri2, true);
                    return;
                }
                return;
            case 22:
                CleanResult cleanResult = (CleanResult) target;
                HomeButtonService homeButtonService = (HomeButtonService) payload;
                ByteKey byteKey = HomeButtonService.companion;
                int i8 = cleanResult.freedMb;
                int i9 = cleanResult.freeMb;
                // Two message forms: when freed is positive the text shows both the freed and the
                // free amount, otherwise TextFormat.format builds a text around the free amount
                // alone.
                String str5 = i8 > 0 ? "\u041e\u0441\u0432\u043e\u0431\u043e\u0436\u0434\u0435\u043d\u043e " + i8 + " \u041c\u0411 \u00b7 \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u043e " + i9 + " \u041c\u0411" : TextFormat.format(i9, "\u041f\u0430\u043c\u044f\u0442\u044c \u043e\u043f\u0442\u0438\u043c\u0438\u0437\u0438\u0440\u043e\u0432\u0430\u043d\u0430 \u00b7 \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u043e ", " \u041c\u0411");
                // Shown with duration 0, which is Toast.LENGTH_SHORT, using the service as its
                // context.
                Toast.makeText(homeButtonService, str5, 0).show();
                return;
            case 23:
                MainActivity mainActivity = (MainActivity) target;
                View view = (View) payload;
                // Hides the view (8 is View.GONE) when the dock is disabled; an enabled dock
                // leaves its visibility unchanged.
                if (!mainActivity.dockEnabled) {
                    view.setVisibility(8);
                    return;
                }
                return;
            case 24:
                MainActivity mainActivity2 = (MainActivity) target;
                TextView textView = (TextView) payload;
                // Removal applies only while the view is still the activity's current toast, so a
                // delayed removal for an older toast leaves a newer one in place.
                if (mainActivity2.toastView == textView) {
                    ViewGroup viewGroup = mainActivity2.rootLayout;
                    if (viewGroup == null) {
                        // fail throws, so the throw null after it is never reached; the same
                        // pattern guards each required view below.
                        StringUtils2.fail("root");
                        throw null;
                    }
                    viewGroup.removeView(textView);
                    mainActivity2.toastView = null;
                    return;
                }
                return;
            case 25:
                HomeScreen appCatalog = HomeScreen.HOME;
                MainActivity mainActivity3 = (MainActivity) target;
                PlayerSession playerSession = (PlayerSession) payload;
                // Cleared before the early return, so even an already activated activity is marked
                // not paused.
                mainActivity3.paused = false;
                if (mainActivity3.activationChecked) {
                    return;
                }
                // The previous active state is kept so that focus is restored further down only
                // when the session's active state actually changes.
                boolean z6 = mainActivity3.iconRenderer.active;
                mainActivity3.iconRenderer = playerSession;
                boolean isEqual = StringUtils2.isEqual(mainActivity3.layoutMode, "bento");
                if (isEqual) {
                    MainActivity.refreshWeather(mainActivity3);
                }
                boolean z7 = false;
                boolean z8 = false;
                // z8 means the music line may show: home page, active session, the musicPlaying
                // preference on (default true), and not the bento layout with music enabled.
                if (mainActivity3.currentPage == appCatalog && mainActivity3.iconRenderer.active) {
                    PathInterpolator pathInterpolator = Prefs.DEFAULT_INTERPOLATOR;
                    z8 = Prefs.getBoolean(mainActivity3, "musicPlaying", true) && (!isEqual || !Prefs.isMusicEnabled(mainActivity3));
                }
                if (mainActivity3.currentPage == appCatalog && mainActivity3.consoleWidget != null) {
                    WeatherLoader shellPermissionTask = mainActivity3.weather;
                    if (shellPermissionTask == null) {
                        StringUtils2.fail("weather");
                        throw null;
                    }
                    WeatherReport weatherReport = shellPermissionTask.getWeather();
                    ConsoleWidget consoleWidget = mainActivity3.consoleWidget;
                    PlayerSession playerSession2 = mainActivity3.iconRenderer;
                    TextView textView2 = mainActivity3.actionButton;
                    CharSequence text;
                    // The action button's text is passed as a string, and an empty string when the
                    // button or its text is missing.
                    String obj2 = (textView2 == null || (text = textView2.getText()) == null) ? null : text.toString();
                    if (obj2 == null) {
                        obj2 = "";
                    }
                    consoleWidget.update(weatherReport, playerSession2, obj2, mainActivity3.actionHandler);
                }
                // z9 shows the content box only outside the bento and console layouts; z7, the
                // wave indicator, additionally needs the musicWave preference.
                boolean z9 = z8 && !isEqual && !StringUtils2.isEqual(mainActivity3.layoutMode, "console");
                View view2 = mainActivity3.contentBox;
                if (view2 != null) {
                    view2.setVisibility(z9 ? 0 : 8);
                }
                if (z9) {
                    PathInterpolator pathInterpolator2 = Prefs.DEFAULT_INTERPOLATOR;
                    z7 = Prefs.getBoolean(mainActivity3, "musicWave", true);
                }
                View view3 = mainActivity3.barIndicator;
                if (view3 != null) {
                    view3.setVisibility(z7 ? 0 : 8);
                }
                BarsLoadingView barsLoadingView = (BarsLoadingView) mainActivity3.barIndicator;
                if (barsLoadingView != null) {
                    // The bar animation is paused when the wave is hidden or the activity is not
                    // in the foreground.
                    barsLoadingView.setPaused(!z7 || !mainActivity3.isForeground);
                }
                if (z9) {
                    String[] strArr = new String[2];
                    PlayerSession playerSession3 = mainActivity3.iconRenderer;
                    strArr[0] = playerSession3.title;
                    strArr[1] = playerSession3.subtitle;
                    // Blank title or subtitle parts are dropped before joining with a middle dot,
                    // e.g. title "A" with a blank subtitle gives "A"; extra is appended after a
                    // dash only when both the joined text and extra are non-empty.
                    Iterator it3 = CollectionUtils2.asIterable(strArr).iterator();
                    ArrayList arrayList3 = new ArrayList();
                    while (it3.hasNext()) {
                        Object next = it3.next();
                        String str7 = (String) next;
                        if (!StringUtils.isBlank(str7)) {
                            arrayList3.add(next);
                        }
                    }
                    String joinToString = ListUtils.joinToString(arrayList3, " \u00b7 ", null, 62);
                    if (mainActivity3.iconRenderer.extra.length() > 0 && joinToString.length() > 0) {
                        joinToString = TextFormat.join(joinToString, " \u2014 ", mainActivity3.iconRenderer.extra);
                    }
                    // The text view is written only when the line differs from the last one shown.
                    if (!joinToString.equals(mainActivity3.lastLine)) {
                        mainActivity3.lastLine = joinToString;
                        TextView textView3 = mainActivity3.clockText;
                        if (textView3 != null) {
                            textView3.setText(joinToString);
                        }
                    }
                }
                albumArt:
                {
                    // Album art shows only with the music line allowed, artwork present, music
                    // active and the musicAlbumArt preference on; every other case falls through
                    // to the clearing code at the end of the block.
                    if (z8 && mainActivity3.iconRenderer.artwork != null) {
                        PathInterpolator pathInterpolator3 = Prefs.DEFAULT_INTERPOLATOR;
                        if (Prefs.isMusicActive(mainActivity3) && Prefs.getBoolean(mainActivity3, "musicAlbumArt", true)) {
                            // The overlay image and scrim are created together, the first time art
                            // is shown; both are hidden from accessibility (2 is
                            // IMPORTANT_FOR_ACCESSIBILITY_NO), fill the parent (-1 is
                            // MATCH_PARENT) and are added relative to the wallpaper image and the
                            // new image respectively.
                            if (mainActivity3.overlayImage == null || mainActivity3.edgeScrim == null) {
                                ImageView imageView = new ImageView(mainActivity3);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setVisibility(8);
                                imageView.setImportantForAccessibility(2);
                                View view4 = new View(mainActivity3);
                                view4.setBackgroundColor(0);
                                view4.setVisibility(8);
                                view4.setImportantForAccessibility(2);
                                mainActivity3.overlayImage = imageView;
                                mainActivity3.edgeScrim = view4;
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                                ImageView imageView2 = mainActivity3.wallpaperImage;
                                if (imageView2 == null) {
                                    StringUtils2.fail("wallpaperImage");
                                    throw null;
                                }
                                mainActivity3.addOverlayView(imageView, layoutParams, imageView2, mainActivity3.backgroundEffect);
                                mainActivity3.addOverlayView(view4, new FrameLayout.LayoutParams(-1, -1), imageView);
                            }
                            ImageView imageView3 = mainActivity3.overlayImage;
                            imageView3.getClass();
                            View view5 = mainActivity3.edgeScrim;
                            view5.getClass();
                            Bitmap bitmap2 = mainActivity3.wallpaperBitmap;
                            Bitmap bitmap3 = mainActivity3.iconRenderer.artwork;
                            // The bitmap is set only when the artwork object changed, so repeated
                            // updates with the same artwork do not reset the image.
                            if (bitmap2 != bitmap3) {
                                mainActivity3.wallpaperBitmap = bitmap3;
                                imageView3.setImageBitmap(bitmap3);
                            }
                            if (imageView3.getVisibility() != 0) {
                                imageView3.setVisibility(0);
                            }
                            String string = Prefs.getString(mainActivity3, "musicDim");
                            // Dim alpha: "none" gives 0, "strong" 168 and any other value 108,
                            // e.g. 108 of 255 is about 42% black; alpha 0 hides the scrim
                            // entirely.
                            int i11 = string.equals("none") ? 0 : string.equals("strong") ? 168 : 108;
                            if (i11 != mainActivity3.dimAlpha) {
                                mainActivity3.dimAlpha = i11;
                                view5.setBackgroundColor(Color.argb(i11, 0, 0, 0));
                            }
                            view5.setVisibility(i11 > 0 ? 0 : 8);
                            break albumArt;
                        }
                    }
                    // Clearing path: forgets the shown artwork and hides both overlays, each only
                    // if it exists.
                    if (mainActivity3.wallpaperBitmap != null) {
                        mainActivity3.wallpaperBitmap = null;
                        ImageView imageView4 = mainActivity3.overlayImage;
                        if (imageView4 != null) {
                            imageView4.setImageDrawable(null);
                        }
                    }
                    ImageView imageView5 = mainActivity3.overlayImage;
                    if (imageView5 != null) {
                        imageView5.setVisibility(8);
                    }
                    View view6 = mainActivity3.edgeScrim;
                    if (view6 != null) {
                        view6.setVisibility(8);
                    }
                }
                // Focus restoration runs only when the session's active state flipped and the home
                // page is showing.
                if (z6 == mainActivity3.iconRenderer.active || mainActivity3.currentPage != appCatalog) {
                    return;
                }
                String str8 = mainActivity3.layoutMode;
                // In the stage layout the tag of the focused child in the visible action row is
                // remembered, the layout is rebuilt, and focus returns to the view with the same
                // tag; nothing happens when nothing had focus or refreshLayout returned false.
                if (StringUtils2.isEqual(str8, "stage")) {
                    LinearLayout linearLayout = mainActivity3.actionRow;
                    View findFocus = (linearLayout == null || linearLayout.getVisibility() != 0) ? null : linearLayout.findFocus();
                    Object tag = findFocus != null ? findFocus.getTag() : null;
                    boolean refreshLayout = mainActivity3.refreshLayout();
                    if (tag == null || !refreshLayout || linearLayout == null) {
                        return;
                    }
                    View findViewWithTag = linearLayout.findViewWithTag(tag);
                    if (findViewWithTag != null) {
                        findViewWithTag.requestFocus();
                        return;
                    }
                    // The focused view is gone: focus the first focusable child instead
                    IntRange until2 = MathUtils2.until(0, linearLayout.getChildCount());
                    ArrayList arrayList4 = new ArrayList(linearLayout.getChildCount());
                    Iterator it4 = until2.iterator();
                    while (it4.hasNext()) {
                        arrayList4.add(linearLayout.getChildAt(((IntIterator) it4).nextInt()));
                    }
                    Object firstFocusable = null;
                    Iterator it5 = arrayList4.iterator();
                    while (it5.hasNext()) {
                        Object next2 = it5.next();
                        if (((View) next2).isFocusable()) {
                            firstFocusable = next2;
                            break;
                        }
                    }
                    View view7 = (View) firstFocusable;
                    if (view7 != null) {
                        view7.requestFocus();
                        return;
                    }
                    return;
                }
                // These layouts need no focus restoration.
                if (StringUtils2.isEqual(str8, "console") || StringUtils2.isEqual(str8, "bento") || StringUtils2.isEqual(str8, "sidebar")) {
                    return;
                }
                View view8 = mainActivity3.quietHomeControls;
                if (view8 == null) {
                    StringUtils2.fail("quietHomeControls");
                    throw null;
                }
                Object tag2 = null;
                // Other layouts repeat the stage steps with the quiet home controls: remember the
                // focused tag, rebuild with renderControls, then refocus the same tag or fall back
                // to the first focusable child.
                if (view8.getVisibility() == 0) {
                    View view10 = mainActivity3.quietHomeControls;
                    if (view10 == null) {
                        StringUtils2.fail("quietHomeControls");
                        throw null;
                    }
                    View findFocus2 = view10.findFocus();
                    if (findFocus2 != null) {
                        tag2 = findFocus2.getTag();
                    }
                }
                boolean renderControls = mainActivity3.renderControls();
                if (tag2 == null || !renderControls) {
                    return;
                }
                ViewGroup viewGroup2 = mainActivity3.quietHomeControls;
                if (viewGroup2 == null) {
                    StringUtils2.fail("quietHomeControls");
                    throw null;
                }
                View findViewWithTag2 = viewGroup2.findViewWithTag(tag2);
                if (findViewWithTag2 != null) {
                    findViewWithTag2.requestFocus();
                    return;
                }
                ViewGroup viewGroup3 = mainActivity3.quietHomeControls;
                if (viewGroup3 == null) {
                    StringUtils2.fail("quietHomeControls");
                    throw null;
                }
                IntRange until3 = MathUtils2.until(0, viewGroup3.getChildCount());
                ArrayList arrayList5 = new ArrayList(viewGroup3.getChildCount());
                Iterator it6 = until3.iterator();
                while (it6.hasNext()) {
                    int nextInt = ((IntIterator) it6).nextInt();
                    ViewGroup viewGroup4 = mainActivity3.quietHomeControls;
                    if (viewGroup4 == null) {
                        StringUtils2.fail("quietHomeControls");
                        throw null;
                    }
                    arrayList5.add(viewGroup4.getChildAt(nextInt));
                }
                Object firstFocusable2 = null;
                Iterator it7 = arrayList5.iterator();
                while (it7.hasNext()) {
                    Object next3 = it7.next();
                    if (((View) next3).isFocusable()) {
                        firstFocusable2 = next3;
                        break;
                    }
                }
                View view9 = (View) firstFocusable2;
                if (view9 != null) {
                    view9.requestFocus();
                    return;
                }
                return;
            case 26:
                MainActivity mainActivity4 = (MainActivity) target;
                List list = (List) payload;
                // The list is applied only once: it is ignored after activation, while a result is
                // awaited, or when the library already holds items.
                if (mainActivity4.activationChecked || mainActivity4.awaitingResult || !mainActivity4.libraryItems.isEmpty()) {
                    return;
                }
                mainActivity4.setItems(list);
                return;
            case 27:
                StatsContainer container = (StatsContainer) target;
                TrackChangeEvent trackChangeEvent = (TrackChangeEvent) payload;
                // Kinds 27, 28 and the default forward a media metrics event unchanged to the
                // container's metrics; the default catches every unlisted kind, so it expects a
                // PlaybackErrorEvent.
                container.reporter.reportTrackChangeEvent(trackChangeEvent);
                return;
            case 28:
                StatsContainer container2 = (StatsContainer) target;
                NetworkEvent networkEvent = (NetworkEvent) payload;
                container2.reporter.reportNetworkEvent(networkEvent);
                return;
            default:
                StatsContainer container3 = (StatsContainer) target;
                PlaybackErrorEvent playbackErrorEvent = (PlaybackErrorEvent) payload;
                container3.reporter.reportPlaybackErrorEvent(playbackErrorEvent);
                return;
        }
    }

    /**
     * General constructor: target first, then payload, then the kind byte.
     */
    public DispatchTask6(Object obj, Object obj2, byte b4) {
        this.kind = b4;
        this.target = obj;
        this.payload = obj2;
    }

    /**
     * Fixes kind 4: target is the list of callbacks and payload the list each of them receives.
     */
    public DispatchTask6(AppIconLoader appIconLoader, List list, List list2) {
        this.kind = 4;
        this.target = list;
        this.payload = list2;
    }

    /**
     * Fixes kind 5, with the input item as payload and the context that launches it as target.
     */
    public DispatchTask6(InputItem inputItem, Context context) {
        this.kind = 5;
        this.payload = inputItem;
        this.target = context;
    }
}
