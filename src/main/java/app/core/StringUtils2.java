/*
 * Shared static helpers: null-safe equality, argument/state/index checks, the lateinit-property
 * failures, Result2 failure wrapping, a lazy value, stream copying and process-wide state flags.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringUtils2 {

    /*
     * Process-wide flags read by the services, receivers and screens. They start false and stay
     * false unless the code that owns the state sets them.
     */
    public static volatile boolean DEBUG;
    public static volatile boolean TEST_MODE;
    public static volatile boolean locked;
    public static volatile boolean restricted;
    public static volatile boolean restorePending;
    public static volatile boolean restoreFailed;
    public static volatile boolean restoreLocked;
    public static volatile boolean migrationLocked;
    public static volatile boolean paused;
    public static volatile boolean stopping;
    public static volatile boolean busy;
    public static volatile boolean isBusy;
    public static volatile boolean isLocked;
    public static volatile boolean isRevoked;
    public static volatile boolean isPaused;
    public static volatile boolean screenHandlingPaused;
    public static volatile boolean screenHandlingDisabled;
    public static volatile boolean checkSuspended;
    public static volatile boolean checkDisabled;
    public static volatile boolean safeMode;
    public static volatile boolean cacheDisabled;

    /**
     * The constructor is private and never called here, so the class serves only its static
     * members and flags.
     */
    private StringUtils2() {
    }

    // ---- equality ----

    public static boolean areEqual(Object first, Object second) {
        // A null first argument matches only a null second one; otherwise first.equals(second)
        // decides, so an equals that is not symmetric gives answers that depend on argument order.
        // For example, ("a", "a") and (null, null) give true, while (null, "a") and ("a", null)
        // give false.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Every method from here down to matchesId returns exactly what areEqual returns for the same
     * pair, in the same order.
     */
    public static boolean equal(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean isEqual(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean equalsNullSafe(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean equalsSafe(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean equals(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean safeEquals(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean same(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean isSame(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean sameText(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean matches(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean matchesExact(Object first, Object second) {
        return areEqual(first, second);
    }

    public static boolean matchesId(Object first, Object second) {
        return areEqual(first, second);
    }

    // ---- process state ----

    public static boolean isSafeMode() {
        // Reads the volatile flag directly, so a value set on another thread is seen here without
        // locking.
        return safeMode;
    }

    public static boolean isCacheDisabled() {
        return cacheDisabled;
    }

    /** True once the user's credential-protected storage is unlocked, so files and caches can open. */
    public static boolean isLauncherReady(Context context) {
        // When no UserManager service comes back, the user counts as unlocked, so callers go on
        // rather than waiting forever for storage to open.
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager == null || userManager.isUserUnlocked();
    }

    // ---- checks ----

    public static void checkArgument(boolean condition) {
        // Throws with no message; require does the same but carries the text "Failed
        // requirement.".
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    public static void checkState(boolean condition) {
        // Throws IllegalStateException, not IllegalArgumentException, so callers can tell a bad
        // object state from a bad argument.
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public static <T> T checkNotNull(T value, Object message) {
        // A null value throws IllegalStateException rather than NullPointerException. The message
        // goes through String.valueOf, so a null message becomes the text "null" and any other
        // object's toString is used.
        if (value == null) {
            throw new IllegalStateException(String.valueOf(message));
        }
        return value;
    }

    /** Returns index when 0 <= index < size. */
    public static int checkIndex(int index, int size) {
        // With size 3, indexes 0, 1 and 2 pass and 3 throws. A size of 0 or below rejects every
        // index.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
        return index;
    }

    public static int checkElementIndex(int index, int size) {
        // Behaves exactly as checkIndex, so the end bound is exclusive.
        return checkIndex(index, size);
    }

    /** Returns index when 0 <= index <= size. */
    public static int checkPositionIndex(int index, int size) {
        // The bound is inclusive here, so with size 3 index 3 passes and is returned. This fits an
        // insertion point or a cut position, unlike checkIndex.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
        return index;
    }

    /** Checks 0 <= start <= end <= size. */
    public static void checkPositionIndexes(int start, int end, int size) {
        // Both ends may equal size, and an empty range start == end passes. For example, (2, 2, 5)
        // and (0, 5, 5) pass, while (3, 2, 5) and (0, 6, 5) throw.
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("start: " + start + ", end: " + end + ", size: " + size);
        }
    }

    /** Throws a ParserException for malformed content when condition is false. */
    public static void checkInput(String message, boolean condition) throws ParserException {
        if (!condition) {
            // The exception comes from ParserException.create and is a checked type, so unlike the
            // other checks the caller must declare or catch it.
            throw ParserException.create(message);
        }
    }

    // ---- lateinit properties read before they were set ----

    public static void throwUninitializedProperty(String propertyName) {
        // Always throws and never returns. Callers that need the compiler to see the path end
        // follow the call with their own throw, as renderTab does.
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }

    public static void throwUninitialized(String propertyName) {
        // Each alias from here through fail only forwards propertyName to
        // throwUninitializedProperty, so each one also always throws.
        throwUninitializedProperty(propertyName);
    }

    public static void throwMissing(String propertyName) {
        throwUninitializedProperty(propertyName);
    }

    public static void throwNotInitialized(String propertyName) {
        throwUninitializedProperty(propertyName);
    }

    public static void throwLateinitError(String propertyName) {
        throwUninitializedProperty(propertyName);
    }

    public static void reportNullField(String propertyName) {
        throwUninitializedProperty(propertyName);
    }

    public static void reportUninitialized(String propertyName) {
        throwUninitializedProperty(propertyName);
    }

    public static void missing(String propertyName) {
        throwUninitializedProperty(propertyName);
    }

    public static void fail(String propertyName) {
        throwUninitializedProperty(propertyName);
    }

    // ---- results: a failure is a Failure that Result2.isFailure recognises ----

    public static Object createFailure(Throwable exception) {
        // The value is returned as Object so it can stand in the same slot as a success value;
        // Result2.isFailure tells the two apart by the Failure type.
        return new Failure(exception);
    }

    public static Object create(Throwable exception) {
        // create, failure and toFailure are aliases that each return a fresh Failure exactly as
        // createFailure does.
        return createFailure(exception);
    }

    public static Object failure(Throwable exception) {
        return createFailure(exception);
    }

    public static Object toFailure(Throwable exception) {
        return createFailure(exception);
    }

    /** Names the class a thrown exception is reported from, as its origin. */
    public static <T extends Throwable> T attachOrigin(T exception, String className) {
        // The loop scans the whole trace and keeps the last frame whose class name equals
        // className, not the first one.
        StackTraceElement[] trace = exception.getStackTrace();
        int length = trace.length;
        int last = -1;
        for (int i = 0; i < length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        // Every frame up to and including that last match is dropped, so the trace now starts at
        // the frame below the reporting class. For example, a trace [A, B, C, D] with B matching
        // gives last = 1 and a new length of 4 - 1 - 1 = 2, which holds [C, D]. When nothing
        // matches, the trace is left as it was. When the match is the final frame, the trace
        // becomes empty.
        if (last >= 0) {
            StackTraceElement[] trimmed = new StackTraceElement[length - last - 1];
            System.arraycopy(trace, last + 1, trimmed, 0, trimmed.length);
            exception.setStackTrace(trimmed);
        }
        return exception;
    }

    // ---- text ----

    public static boolean isBlank(CharSequence text) {
        // Null and the empty text both count as blank. Character.isWhitespace does not treat the
        // non-breaking space as whitespace, so a text made only of those is not blank.
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotEmpty(CharSequence text) {
        // Only the length is checked, so a text of spaces counts as not empty; isBlank is the
        // check for that.
        return text != null && text.length() > 0;
    }

    /** Compares two texts char by char, whatever their CharSequence classes. */
    public static boolean contentEquals(CharSequence first, CharSequence second) {
        // Two nulls are equal, and a null against a non-null text is not.
        if (first == null || second == null) {
            return first == second;
        }
        // Two Strings go straight to String.equals. Any other pair is compared by length first and
        // then char by char, so a StringBuilder holding "ab" equals the String "ab".
        if (first instanceof String && second instanceof String) {
            return first.equals(second);
        }
        if (first.length() != second.length()) {
            return false;
        }
        for (int i = 0; i < first.length(); i++) {
            if (first.charAt(i) != second.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        // Both texts must be non-null because toString is called on each. The match is the first
        // position that StringUtils.indexOf reports from index 0; any non-negative position counts
        // as found.
        return StringUtils.indexOf(text.toString(), other.toString(), 0, ignoreCase) >= 0;
    }

    // ---- a tabbed item dialog (TvButtonClickListener) ----

    /**
     * Shows tab mode (already stored in tab) of a tabbed item dialog: the tab buttons (tabViews)
     * mark the chosen one, of the pages only page mode stays visible, and the "open on TV" button
     * (openTvBtn, a LinearLayout opening link.value) shows only while link holds an http(s)
     * address. The link's QR code for a phone comes from qrCache or is encoded off the main thread
     * (ThumbnailTask caches it, then fills qrView in qrFrame or, failing, puts a note in qrStatus).
     * The dialog's other views keep what they show.
     */
    public static void renderTab(Holder link, android.widget.TextView titleView, android.widget.TextView subtitleView,
                                 android.widget.TextView detailView, android.widget.TextView summaryView, BooleanHolder adapterHolder,
                                 android.widget.TextView labelView, android.app.Activity activity, ThemeColors colors, android.view.View rootView,
                                 android.widget.LinearLayout bottomPanel, Holder openTvBtn, Holder focusButton, MutableInt tab,
                                 android.widget.TextView hintView, java.util.HashMap qrCache, android.widget.FrameLayout qrFrame,
                                 android.widget.ImageView qrView, android.widget.TextView qrStatus, BooleanHolder footerHolder,
                                 java.util.ArrayList tabViews, java.util.ArrayList pages, Holder buttonY, Holder buttonZ, Holder buttonA,
                                 android.app.Dialog dialog, int mode) {
        // The tab highlight follows tab.value, while the visible page below follows the mode
        // argument. Only the chosen tab gets textColor and a rounded background; every other tab
        // gets secondaryColor and no background, so a tab that was chosen before is cleared.
        for (int i = 0; i < tabViews.size(); i++) {
            android.widget.TextView tabView = (android.widget.TextView) tabViews.get(i);
            boolean chosen = i == tab.value;
            tabView.setTextColor(chosen ? colors.textColor : colors.secondaryColor);
            tabView.setBackground(chosen ? Prefs.roundedBackground(activity, colors.panelColor, 18f, colors.accent, 1.5f) : null);
        }
        // An index equal to mode is shown and every other page is GONE. A mode outside the list
        // hides all pages.
        for (int i = 0; i < pages.size(); i++) {
            ((android.view.View) pages.get(i)).setVisibility(i == mode ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        String url = (String) link.value;
        // A null link, or one without either scheme prefix, is not treated as web. That case hides
        // both the open button and the QR frame.
        boolean web = url != null && (Strings.startsWith(url, "http://", true) || Strings.startsWith(url, "https://", true));
        Object button = openTvBtn.value;
        // The open button is a lateinit-style holder, so reading it before it was set raises the
        // lateinit failure instead of a cast or null error.
        if (button == null) {
            throwUninitialized("openTvBtn");
            // throwUninitialized never returns, so this throw is never reached. It only tells the
            // compiler that the branch ends here.
            throw null;
        }
        ((android.widget.LinearLayout) button).setVisibility(web ? android.view.View.VISIBLE : android.view.View.GONE);
        if (!web) {
            qrFrame.setVisibility(android.view.View.GONE);
        } else if (qrCache.containsKey(url)) {
            Bitmap qr = (Bitmap) qrCache.get(url);
            qrFrame.setVisibility(qr != null ? android.view.View.VISIBLE : android.view.View.GONE);
            if (qr != null) {
                qrView.setImageBitmap(qr);
            } else {
                qrStatus.setText("Ссылка на статью");
            }
        } else {
            // An unseen link is encoded on the I/O executor, so the frame keeps its current
            // visibility until the task finishes. Calling this again before the task stores the
            // link starts another task.
            ShoreExecutors.ioExecutor.execute(new ThumbnailTask(qrView, url, dialog, activity, qrCache, link, url, qrFrame, qrStatus));
        }
    }

    // ---- launching and the autostart target ----

    /** Starts an autostart target now: an "hdmi:" key switches to that input, anything else is a package. */
    public static boolean tryLaunch(Context context, String target) {
        // The "hdmi:" prefix is 5 characters long, so substring(5) keeps the rest, which
        // Uri.decode then unescapes; for example "hdmi:a%20b" yields the input id "a b". target
        // must be non-null, since startsWith is called on it.
        if (target.startsWith("hdmi:")) {
            return AccessoryInfoSource.INSTANCE.openInput(context, android.net.Uri.decode(target.substring(5)));
        }
        return launchPackage(context, target);
    }

    /**
     * Starts packageName's TV launch activity, or its plain launch activity when it has none, in
     * a new task; false when it has neither or the start fails.
     */
    public static boolean launchPackage(Context context, String packageName) {
        // isBlank also covers null, so a null or all-whitespace name returns false before
        // PackageManager is asked.
        if (isBlank(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // The leanback (TV) launcher entry is preferred. The ordinary launcher entry is used only
        // when the package declares no TV entry.
        Intent intent = packageManager.getLeanbackLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = packageManager.getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            return false;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as a service or receiver,
            // start the activity. Any Throwable from the start, such as a missing activity or a
            // denied permission, is turned into false.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Stores the app or input to start when the TV wakes ("autostartTarget") and its label
     * ("autostartLabel") in the "home" preferences; an empty target turns autostart off.
     */
    public static void setAutostart(Context context, String target, String label) {
        // The application context is used, so the same "home" file (mode 0, private) is written
        // whichever context comes in. apply writes in the background without waiting. uiRevision
        // gets the current wall-clock time on every call, so it differs between writes even when
        // target and label repeat.
        context.getApplicationContext().getSharedPreferences("home", 0).edit()
                .putString("autostartTarget", target)
                .putString("autostartLabel", label)
                .putLong("uiRevision", System.currentTimeMillis())
                .apply();
    }

    public static void putString(Context context, String target, String label) {
        // Stores target and label exactly as setAutostart does, uiRevision included.
        setAutostart(context, target, label);
    }

    public static void applyAutostart(Context context, String target, String label) {
        // Same write as setAutostart, with the same keys and values.
        setAutostart(context, target, label);
    }

    public static void clearWebViewCache(Context context, String target, String label) {
        // Forwards all three arguments to setAutostart, so the only effect is that preferences
        // write.
        setAutostart(context, target, label);
    }

    // ---- hashing ----

    /** Spreads the bits of obj's hash code so that masking it with a power of two mixes them. */
    public static int smearedHash(Object obj) {
        // A null object hashes as 0, and 0 stays 0 through the multiply, rotate and multiply
        // steps, so null always gives 0. Both multiplications wrap around on overflow, as int
        // arithmetic does.
        int hashCode = obj == null ? 0 : obj.hashCode();
        return 0x1b873593 * Integer.rotateLeft(hashCode * 0xcc9e2d51, 15);
    }

    // ---- streams ----

    /*
     * The stream and file helpers throw an IOException as it is but do not declare it, so that
     * callers wrap them like any other call.
     */

    /** Throws error unchanged, checked or not; declared to return so callers can write throw. */
    public static RuntimeException rethrow(Throwable error) {
        // The explicit type argument makes the throw look unchecked to the compiler. The return
        // null below is never reached, and it lets callers write throw rethrow(e) so that the
        // compiler sees the path end.
        StringUtils2.<RuntimeException>throwUnchecked(error);
        return null;
    }

    /**
     * Erasure makes the cast to T perform no check at run time, so error leaves as the exact
     * object given, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable error) throws T {
        throw (T) error;
    }

    public static long copyTo(InputStream in, OutputStream out, int bufferSize) {
        try {
            // bufferSize sets how many bytes each read can move at most. The streams are neither
            // flushed nor closed here; that stays with the caller.
            byte[] buffer = new byte[bufferSize];
            long copied = 0;
            int read;
            // Only the end-of-stream value -1 stops the loop; a read that returns 0 just
            // continues. The count is a long, so copies larger than 2 GB are still counted.
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
                copied += read;
            }
            return copied;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public static byte[] readAllBytes(InputStream in) {
        try {
            // available() is only an estimate of what can be read without blocking, so it sets
            // only the starting capacity (at least 8192); the buffer grows as needed. The try is
            // needed because available() declares IOException.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(8192, in.available()));
            copyTo(in, out, 8192);
            return out.toByteArray();
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    // ---- media ----

    /**
     * True when a grabbed frame shows something: a pixel of a 16 x 16 grid over the bitmap is not
     * black or transparent. A frame taken before the first picture is decoded fails.
     */
    public static boolean hasContent(Bitmap bitmap) {
        // A bitmap with no pixels counts as having no content.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        for (int row = 0; row < 16; row++) {
            // Each sample sits at the center of a 16 x 16 cell. For height 1080, row 0 gives y =
            // 0.5 * 1080 / 16 = 33.75, which becomes 33, and row 15 gives 1046. The float math
            // keeps rows spread evenly even when the size is not a multiple of 16.
            int y = (int) ((row + 0.5f) * height / 16);
            for (int column = 0; column < 16; column++) {
                int x = (int) ((column + 0.5f) * width / 16);
                int pixel = bitmap.getPixel(x, y);
                // The top byte is alpha and the low 24 bits are RGB. A pixel counts only when it
                // is not fully transparent and not pure black, so a transparent white pixel still
                // fails, and dark but non-black pixels pass.
                if ((pixel >>> 24) != 0 && (pixel & 0xFFFFFF) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when a decoder of this device takes mime, and the given profile when one is named. */
    public static boolean isMimeSupported(String mime, Integer profile) {
        MediaCodecInfo[] infos;
        try {
            // A failure to list codecs is read as no support rather than passed on.
            infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        } catch (RuntimeException e) {
            return false;
        }
        for (MediaCodecInfo info : infos) {
            // Only decoders count, so a device that can only encode mime answers false.
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // MIME types match without regard to case, so "video/AVC" finds a decoder that
                // lists "video/avc".
                if (!type.equalsIgnoreCase(mime)) {
                    continue;
                }
                if (profile == null) {
                    return true;
                }
                // The profile is compared against every profile-level pair this decoder lists for
                // the type; the level is ignored. When no decoder lists that profile, the search
                // goes on to the other decoders and finally returns false.
                MediaCodecInfo.CodecProfileLevel[] levels = info.getCapabilitiesForType(type).profileLevels;
                for (MediaCodecInfo.CodecProfileLevel level : levels) {
                    if (level.profile == profile.intValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The news source picker of the news settings: one entry per preset (the current one marked),
     * the chosen preset becomes the source and a forced refresh starts, whose end onRefreshed hears
     * (from the fetch thread). onDismiss, when given, runs as the dialog goes away. Shown at once.
     */
    public static android.app.Dialog buildDialog(android.app.Activity activity, Bitmap background, ValueProvider onRefreshed, ValueProvider onDismiss) {
        String current = NewsRepository.getPresetId(activity);
        java.util.ArrayList buttons = new java.util.ArrayList();
        for (Object item : NewsRepository.newsSources) {
            NewsPreset preset = (NewsPreset) item;
            // The label joins the title and description with a dash and adds a check mark only to
            // the preset whose id equals the stored one.
            String label = preset.presetTitle + " — " + preset.presetDesc + (preset.presetId.equals(current) ? " ✓" : "");
            buttons.add(new Pair2(label, (ValueProvider) () -> {
                // The preset is stored before the refresh starts, so the forced refresh fetches
                // from the newly chosen source.
                NewsRepository.selectPreset(activity, preset.presetId);
                NewsRepository.refresh(activity, true, onRefreshed);
                // The action's value is not used, so it returns the shared Unit instance.
                return Unit.INSTANCE;
            }));
        }
        android.app.Dialog dialog = DialogFactory.createConfirmDialog(activity, "Источник новостей",
                "Сейчас: " + NewsRepository.getSourceTitle(activity), buttons);
        if (onDismiss != null) {
            // The dismiss listener is attached after the dialog is created. With a null onDismiss,
            // no listener is set here.
            dialog.setOnDismissListener(d -> onDismiss.getValue());
        }
        return dialog;
    }

    // ---- the news dialog (drawn by NewsDialogViews)

    public static void updateHeader(android.widget.TextView titleView, android.app.Activity activity, android.widget.TextView subtitleView,
                                    Holder listHolder, String status) {
        // Forwards every argument unchanged and in the same order to NewsDialogViews.updateHeader,
        // so the behavior lives there.
        NewsDialogViews.updateHeader(titleView, activity, subtitleView, listHolder, status);
    }

    public static void renderList(Holder scrollHolder, java.util.ArrayList rowViews, Holder listHolder, android.app.Activity activity,
                                  BooleanHolder opened, ThemeColors theme, String title, Holder loadState, MutableInt selection, boolean glass,
                                  Holder qrLink, android.widget.TextView headlineView, android.widget.TextView metaView,
                                  android.widget.TextView summaryView, android.widget.TextView linkView, android.widget.TextView actionView,
                                  android.view.View detailPanel, android.widget.LinearLayout sourceRow, Holder columnHolder,
                                  Holder renderedHolder, android.widget.TextView emptyLabel, java.util.HashMap qrCache,
                                  android.widget.FrameLayout listFrame, android.widget.ImageView qrView, android.widget.TextView countLabel,
                                  BooleanHolder qrShown, java.util.ArrayList sourceViews, Holder tagHolder, Holder colorHolder,
                                  android.app.Dialog dialog, Holder sizeHolder, boolean requestFocus) {
        // Forwards all arguments in the same order to NewsDialogViews.renderList, including
        // requestFocus.
        NewsDialogViews.renderList(scrollHolder, rowViews, listHolder, activity, opened, theme, title, loadState, selection, glass, qrLink,
                headlineView, metaView, summaryView, linkView, actionView, detailPanel, sourceRow, columnHolder, renderedHolder, emptyLabel,
                qrCache, listFrame, qrView, countLabel, qrShown, sourceViews, tagHolder, colorHolder, dialog, sizeHolder, requestFocus);
    }

    public static void refreshContent(android.app.Activity activity, android.app.Dialog dialog, android.view.View detailPanel,
                                      android.widget.FrameLayout postFrame, android.widget.FrameLayout listFrame, android.widget.ImageView qrView,
                                      android.widget.LinearLayout sourceRow, android.widget.TextView titleView, android.widget.TextView subtitleView,
                                      android.widget.TextView headlineView, android.widget.TextView metaView, android.widget.TextView summaryView,
                                      android.widget.TextView linkView, android.widget.TextView actionView, android.widget.TextView emptyLabel,
                                      android.widget.TextView countLabel, String customUrl, String title, java.util.ArrayList sourceViews,
                                      java.util.ArrayList rowViews, java.util.HashMap qrCache, ValueProvider onUpdated, BooleanHolder qrShown,
                                      BooleanHolder opened, MutableInt selection, Holder fontOption, Holder sizeOption, Holder listHolder,
                                      Holder columnHolder, Holder loadState, Holder tagHolder, Holder colorHolder, Holder scrollHolder,
                                      Holder qrLink, Holder renderedHolder, Holder sizeHolder, ThemeColors theme, boolean glass) {
        // Forwards all arguments unchanged to NewsDialogViews.refreshContent, including customUrl
        // and the font and size options.
        NewsDialogViews.refreshContent(activity, dialog, detailPanel, postFrame, listFrame, qrView, sourceRow, titleView, subtitleView,
                headlineView, metaView, summaryView, linkView, actionView, emptyLabel, countLabel, customUrl, title, sourceViews, rowViews,
                qrCache, onUpdated, qrShown, opened, selection, fontOption, sizeOption, listHolder, columnHolder, loadState, tagHolder,
                colorHolder, scrollHolder, qrLink, renderedHolder, sizeHolder, theme, glass);
    }

    public static void refreshControls(android.app.Activity activity, android.app.Dialog dialog, android.view.View detailPanel,
                                       android.widget.FrameLayout postFrame, android.widget.FrameLayout listFrame, android.widget.ImageView qrView,
                                       android.widget.LinearLayout sourceRow, android.widget.TextView titleView, android.widget.TextView subtitleView,
                                       android.widget.TextView headlineView, android.widget.TextView metaView, android.widget.TextView summaryView,
                                       android.widget.TextView linkView, android.widget.TextView actionView, android.widget.TextView emptyLabel,
                                       android.widget.TextView countLabel, String title, java.util.ArrayList rowViews,
                                       java.util.ArrayList sourceViews, java.util.HashMap qrCache, ValueProvider onUpdated, BooleanHolder opened,
                                       BooleanHolder qrShown, MutableInt selection, Holder listHolder, Holder scrollHolder, Holder loadState,
                                       Holder qrLink, Holder columnHolder, Holder renderedHolder, Holder tagHolder, Holder colorHolder,
                                       Holder sizeHolder, ThemeColors theme, boolean glass, boolean force) {
        // Forwards all arguments unchanged to NewsDialogViews.refreshControls, ending with force.
        NewsDialogViews.refreshControls(activity, dialog, detailPanel, postFrame, listFrame, qrView, sourceRow, titleView, subtitleView,
                headlineView, metaView, summaryView, linkView, actionView, emptyLabel, countLabel, title, rowViews, sourceViews, qrCache,
                onUpdated, opened, qrShown, selection, listHolder, scrollHolder, loadState, qrLink, columnHolder, renderedHolder, tagHolder,
                colorHolder, sizeHolder, theme, glass, force);
    }
}
