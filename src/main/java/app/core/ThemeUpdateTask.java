/*
 * A Runnable that performs one of four background steps, picked by mode; its six generic fields
 * are cast to different types in each mode. Mode 0 builds a QR bitmap from a session code and
 * posts it through a Handler. Mode 1 installs new slide lists into a ScreensaverView, and mode 2
 * moves a VideoBackground on to its next video. Any other mode picks the next wallpaper photo for
 * a WallpaperBackground. Modes 1 and up compare the stored index with the host's generation and do
 * nothing when they differ.
 */
package app.core;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.core.Failure;
import app.core.EmptyList;

public final class ThemeUpdateTask implements Runnable {
    public final byte mode;
    /**
     * Holds the host or session in every mode. The other generic fields' names do not match their
     * contents in every mode, so go by each case's casts.
     */
    public final Object source;
    public final int index;
    public final Object candidates;
    public final Object list;
    public final Serializable selection;
    public final Object target;

    /**
     * Always builds mode 0, the QR job for a Session, posting through the given Handler.
     */
    public ThemeUpdateTask(Session source, Handler candidates, BooleanHolder list, int index, MutableInt selection, ImageView target) {
        this.mode = 0;
        this.source = source;
        this.candidates = candidates;
        this.list = list;
        this.index = index;
        this.selection = selection;
        this.target = target;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        int loopIndex = 0;
        switch (mode) {
            case 0: {
                Session session = (Session) this.source;
                Handler callback = (Handler) this.candidates;
                BooleanHolder generation = (BooleanHolder) this.list;
                int themeSize = this.index;
                MutableInt loading = (MutableInt) this.selection;
                ImageView image = (ImageView) this.target;
                int[][] bluetoothShares = QrEncoder.eccBlockTable;
                // The code is normalized and upper-cased with Locale.ROOT, so the result does not
                // depend on the device locale.
                String code = TextUtils2.normalize(session.code).toString();
                Locale uppercaseLocale = Locale.ROOT;
                String shareCode = code.toUpperCase(uppercaseLocale);
                // The encoded text is a fixed prefix followed by the upper-cased code; 360 is the
                // first argument to QrEncoder.encodeToBitmap.
                Bitmap bitmap = QrEncoder.encodeToBitmap(360, "https://t.me/example_bot?start=tv_".concat(shareCode));
                // The ImageView is not touched here. The bitmap, the holder and the counter go to
                // BitmapApplyTask mode 0, which runs on the Handler's thread.
                callback.post(new BitmapApplyTask(generation, themeSize, loading, bitmap, image, (byte) 0));
                return;
            }
            case 1: {
                ScreensaverView host = (ScreensaverView) this.source;
                int requestId = this.index;
                List url = (List) this.candidates;
                ArrayList secondaryIndex = (ArrayList) this.list;
                ArrayList primaryIndex = (ArrayList) this.selection;
                AerialSupport channels = (AerialSupport) this.target;
                // Installs only when the host is alive, active and still on the generation this
                // task was created for.
                if (!host.isDestroying && host.started && requestId == host.generation) {
                    host.items = url;
                    host.primaryItems = secondaryIndex;
                    host.secondaryItems = primaryIndex;
                    // Both iterators and all counters restart, so advance() begins at the start of
                    // the new lists.
                    host.secondaryIterator = host.primaryIterator = EmptyIterator.INSTANCE;
                    host.options = channels;
                    host.primaryCount = 0;
                    host.usingSecondaryList = false;
                    host.secondaryCount = 0;
                    host.advanceCount = 0;
                    host.rotationOffset = 0;
                    host.advance();
                }
                return;
            }
            case 2: {
                VideoBackground host = (VideoBackground) this.source;
                int nextIndex = this.index;
                String previousChoice = (String) this.candidates;
                List videoList = (List) this.list;
                String previousIdTitle = (String) this.selection;
                String savedCategory = (String) this.target;
                boolean destroyed = host.released;
                SharedPreferences videoPrefs = host.prefs;
                // Everything captured at scheduling must still hold: a running, unpaused host, the
                // same generation and the same current video. The list must also be non-empty,
                // which keeps the modulo below from dividing by zero.
                if (!destroyed && host.started && !host.paused && nextIndex == host.loadGeneration && StringUtils.areEqual(host.currentUrl, previousChoice) && !videoList.isEmpty()) {
                    PathInterpolator pathInterpolator = AppSettings.interpolator;
                    if (AppSettings.getString(host.activity, "bg").equals("video")) {
                        String lastVideo = previousIdTitle;
                        String lastCat = "";
                        // The saved backgroundVideo must still equal the captured id, and the
                        // saved category (default "Все") the captured category; otherwise nothing
                        // is played.
                        if (StringUtils.areEqual(lastVideo, videoPrefs.getString("backgroundVideo", lastCat))) {
                            String freshString = videoPrefs.getString("videoCategory", "Все");
                            if (savedCategory.equals(freshString != null ? freshString : lastCat)) {
                                // Finds the current video's position by URL, leaving loopIndex at
                                // -1 when no item matches.
                                Iterator iterator = videoList.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        loopIndex = -1;
                                        break;
                                    }
                                    Object itemValue = iterator.next();
                                    int valueIndex = loopIndex;
                                    if (((MediaItem) itemValue).url.equals(host.currentUrl)) {
                                        break;
                                    }
                                    loopIndex = valueIndex + 1;
                                }
                                int findInt = loopIndex + 1;
                                int xorLong = videoList.size();
                                // Example with 3 videos: current at 0 gives 1 % 3 = 1, the second
                                // video; current at 2 gives 3 % 3 = 0, back to the first; not
                                // found gives 0 % 3 = 0.
                                int maskInt = findInt % xorLong;
                                // wrap the remainder into [0, size) to pick the following video
                                int shiftInt = (maskInt ^ xorLong) & (-maskInt | maskInt);
                                // findInt is never negative here, so the correction added to
                                // maskInt is always 0 and the index is the plain remainder.
                                MediaItem option = (MediaItem) videoList.get(maskInt + (xorLong & (shiftInt >> 31)));
                                // Bumping the generation makes any other pending task made for the
                                // old generation fail its check.
                                host.loadGeneration++;
                                // The choice is saved to preferences before playback starts.
                                videoPrefs.edit().putString("backgroundVideo", option.url).putString("backgroundVideoId", option.id).apply();
                                host.showWallpaper(option, option.url);
                                return;
                            }
                        }
                    }
                }
                return;
            }
            default: {
                WallpaperBackground host = (WallpaperBackground) this.source;
                int stamp = this.index;
                Set keys = (Set) this.candidates;
                String chosenKey = (String) this.list;
                String previousTitle = (String) this.selection;
                String apiSchedule = (String) this.target;
                Object remoteScan = EmptyList.INSTANCE;
                // Checked before the photo lookups and again after them, because the host may be
                // destroyed or move to a new generation while they run.
                if (host.released || stamp != host.requestId) return;
                Object phoneRaw;
                try {
                    CompanionServer httpServer = CompanionServer.INSTANCE;
                    // A failure in either lookup is caught and wrapped in an Failure, and that list is
                    // replaced by EmptyList.INSTANCE, so selection continues without it.
                    Iterable photos = CompanionServer.listPhotos(host.appContext);
                    ArrayList phoneScan = new ArrayList(CollectionSizes.collectionSizeOrDefault(photos));
                    phoneRaw = phoneScan;
                    Iterator items = photos.iterator();
                    while (items.hasNext()) phoneScan.add("phone:" + ((File) items.next()).getName());
                } catch (Throwable phoneError) {
                    phoneRaw = new Failure(phoneError);
                }
                List phoneItems = (List) (phoneRaw instanceof Failure ? remoteScan : phoneRaw);
                ArrayList onlineList = new ArrayList();
                Iterator onlineMatcher = keys.iterator();
                while (onlineMatcher.hasNext()) {
                    Object keyObject = onlineMatcher.next();
                    String onlineKey = (String) keyObject;
                    // Only keys starting with "online:" are kept here. They are sorted before
                    // being combined with the phone and repository lists.
                    if (StringUtilsKt.startsWith(onlineKey, "online:", false)) onlineList.add(keyObject);
                }
                List sortedOnline = ListUtils.sortedCopy(onlineList);
                Object localRaw;
                try {
                    Iterable appPhotos = host.photoRepo.filterPhotos(apiSchedule);
                    ArrayList dbScan = new ArrayList(CollectionSizes.collectionSizeOrDefault(appPhotos));
                    localRaw = dbScan;
                    Iterator rows = appPhotos.iterator();
                    while (rows.hasNext()) { MediaItem photo = (MediaItem) rows.next(); dbScan.add(photo.id); }
                } catch (Throwable localError) {
                    localRaw = new Failure(localError);
                }
                List localItems = (List) (localRaw instanceof Failure ? remoteScan : localRaw);
                ArrayList mergedPhone = ListUtils.merge(sortedOnline, phoneItems);
                ArrayList includeRemote = ListUtils.merge(mergedPhone, localItems);
                ArrayList visibleKeys = new ArrayList();
                int localIndex = 0;
                int count = includeRemote.size();
                // Keeps, in combined order, only entries also present in keys. If none survive,
                // the phone and repository lists are combined without that filter.
                while (localIndex < count) {
                    Object includeItem = includeRemote.get(localIndex);
                    String includeKey = (String) includeItem;
                    boolean includeLabel = keys.contains(includeKey);
                    localIndex++;
                    if (includeLabel) visibleKeys.add(includeItem);
                }
                if (visibleKeys.isEmpty()) visibleKeys = ListUtils.merge(phoneItems, localItems);
                String nextSelection;
                if (!visibleKeys.isEmpty()) {
                    // Example: visible [a, b, c] with chosenKey b gives index 2, c; chosenKey c
                    // gives 3 % 3 = 0, a; a chosenKey not in the list gives -1 + 1 = 0, a.
                    int located = visibleKeys.indexOf(chosenKey) + 1;
                    int selectedSize = visibleKeys.size();
                    int wrapped = located % selectedSize;
                    // wrap the remainder into [0, size) to pick the following photo
                    int selectedFlags = (wrapped ^ selectedSize) & (-wrapped | wrapped);
                    // located is at least 0, so the added correction is always 0 and the remainder
                    // is the index.
                    nextSelection = (String) visibleKeys.get(wrapped + (selectedSize & (selectedFlags >> 31)));
                } else nextSelection = null;
                String selectedOnline;
                if (nextSelection == null) selectedOnline = host.chooseSource();
                else {
                    PathInterpolator scheduleInterpolator = AppSettings.interpolator;
                    // When wallRotation is "tod", or when no candidate was found,
                    // host.chooseSource() decides instead of the rotation order.
                    if (!AppSettings.getString(host.appContext, "wallRotation").equals("tod")) selectedOnline = nextSelection;
                    else selectedOnline = host.chooseSource();
                }
                if (host.released || stamp != host.requestId) return;
                host.currentSource = selectedOnline;
                // backgroundPhoto is saved whenever a rotation candidate exists, even when "tod"
                // shows a different source; currentPhoto always receives the source actually
                // shown.
                if (nextSelection != null) host.prefs.edit().putString("backgroundPhoto", nextSelection).apply();
                host.decodeAndPublish(stamp, selectedOnline, previousTitle);
                return;
            }
        }
    }

    /**
     * The general constructor, usable for every mode. Fields are stored as given and cast only
     * inside run().
     */
    public ThemeUpdateTask(Object source, int index, Object candidates, Object list, Serializable selection, Object target, byte mode) {
        this.mode = mode;
        this.source = source;
        this.index = index;
        this.candidates = candidates;
        this.list = list;
        this.selection = selection;
        this.target = target;
    }
}
