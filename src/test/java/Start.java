// The Start runner: starts one component under Robolectric as Android would, sends D-pad keys, prints
// the screen and any started intent, and writes target/start/<component>.png. Left out of the plain test run:
//   mvn -q test -Dtest=Start -Dstart=MainActivity -Dkeys=DPAD_RIGHT,DPAD_CENTER -Dseconds=0 -Dapps=pkg:Label,...
// -Dprefs=file:key=value;... presets settings; -Dtv=table:column=value,...;... gives TV-provider rows; -Daction (receiver), -Duri/-Dmode=query|file|call:METHOD (provider),
// -Dqualifiers and -Dapp override the defaults.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.core.AssetSoundPool;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The custom Runner supplies the configuration for this class, and native graphics mode makes
 * View.draw paint real pixels into a Bitmap, which png() needs to write a meaningful image.
 */
@RunWith(Start.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** Runs with RedeskApp when it is in the build, else with a plain Application; TV screen qualifiers. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> c) throws InitializationError {
            // Binding GlobalConfigProvider to config() applies the Config built there to every
            // test in the class, so the class needs no @Config annotation.
            super(c, defaultInjector().bind(GlobalConfigProvider.class, Runner::config).build());
        }

        static Config config() {
            // The Application class is the fallback when the -Dapp class (or the default launcher
            // app class) cannot be loaded; the run then continues without the launcher's own
            // application setup.
            Class<? extends Application> app = Application.class;
            try {
                app = Class.forName(System.getProperty("app", "ru.brivotra.launcher.RedeskApp")).asSubclass(Application.class);
            } catch (ClassNotFoundException e) {
                System.out.println("[start] no RedeskApp in the build: plain Application");
            }
            // AssetSoundPool is always shadowed because intents() reads and clears its played
            // list; DisplaySurfaceView is added only with -Ddisplay=true. The default qualifiers
            // give 960x540 dp landscape at xhdpi (2x), so the window is 1920x1080 px.
            return new Config.Builder().setApplication(app).setShadows(DISPLAY ? new Class<?>[] {DisplaySurfaceView.class, AssetSoundPool.class} : new Class<?>[] {AssetSoundPool.class})
                    .setQualifiers(System.getProperty("qualifiers", "w960dp-h540dp-land-television-xhdpi")).build();
        }
    }

    /**
     * The application Robolectric created for this run; installApps, setPrefs, playing, tv and
     * intents all act on this one instance.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "MainActivity");
        // A bare name is resolved in the launcher's package (MainActivity becomes that package
        // plus ".MainActivity"); a name with a dot is used as a full class name.
        Class<?> cls = Class.forName(name.contains(".") ? name : "ru.brivotra.launcher." + name);
        // The network is cut off, and apps, prefs, the media session and TV rows are installed,
        // before any component is built, so its onCreate already sees them.
        if (System.getProperty("jdk.net.hosts.file") == null) keepOffline();
        installApps(System.getProperty("apps", ""));
        setPrefs(System.getProperty("prefs", ""));
        playing(System.getProperty("playing", ""));
        tv(System.getProperty("tv", ""));
        if (DISPLAY) decoders();
        // An empty -Dkeys must give no keys: splitting "" would give one empty string, and the
        // KEYCODE_ lookup would then fail.
        String[] keys = System.getProperty("keys", "").isEmpty() ? new String[0] : System.getProperty("keys").split(",");
        if (Activity.class.isAssignableFrom(cls)) {
            ((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                    .getMethod("getInstrumentation").invoke(null)).setInTouchMode(false); // a TV has no touch screen
            // ACTION_MAIN with CATEGORY_HOME is the intent a home screen is started with; without
            // -Dsection the extra is put as null.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class),
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, cls)
                            .putExtra("section", System.getProperty("section"))); // -Dsection=news opens that settings screen
            // The lifecycle calls follow the order the system uses; visible() attaches the window
            // so views are laid out and findFocus can return something before the first report.
            Activity a = c.create().start().postCreate(null).resume().visible().windowFocusChanged(true).get(); // the shown window has focus
            settle();
            report(a, "started");
            for (String k : keys) {
                if (k.trim().startsWith("android.intent.action.")) { // an action among the keys is broadcast (TIME_TICK: the clock's minute)
                    app.sendBroadcast(new Intent(k.trim()));
                    settle();
                    report(a, "broadcast " + k.trim());
                    continue;
                }
                // The ":hold" suffix is stripped before the field lookup, so DPAD_CENTER:hold
                // reads KEYCODE_DPAD_CENTER; an unknown name throws NoSuchFieldException and ends
                // the run.
                int code = KeyEvent.class.getField("KEYCODE_" + k.trim().replace(":hold", "")).getInt(null);
                // Down and up share t as their down time, so a held key's up event carries an
                // event time about 1000 ms after t, which is how views tell a long press.
                long t = SystemClock.uptimeMillis();
                View over = over(a.getWindow().getDecorView());
                if (over != null) { // a dialog over the activity has the keys, as the focused window
                    // navigate runs only when nothing in the dialog's view tree consumed the down
                    // event, as a window moves focus only for unhandled arrows.
                    if (!over.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))) navigate(over, code);
                    if (k.endsWith(":hold")) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
                    over.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
                } else {
                // The activity gets the same treatment: dispatchKeyEvent first, then focus
                // movement only for an unconsumed down event.
                if (!a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))) navigate(a.getWindow().getDecorView(), code);
                if (k.endsWith(":hold")) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000)); // KEY:hold keeps it down a second (a long press)
                a.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
                }
                // Settling after every key lets posted runnables, animations and the results of
                // background work land before the report reads the screen.
                settle();
                a = c.get(); // a recreate (a profile switch) brings a new instance
                report(a, "key " + k.trim());
            }
            // The -Dseconds wait runs after all keys, so the PNG shows the screen as it stands at
            // the very end.
            run(a);
            png(a.getWindow().getDecorView(), cls.getSimpleName());
            View shown = over(a.getWindow().getDecorView());
            if (shown != null) png(shown, cls.getSimpleName() + "-over"); // a dialog draws in its own window
        } else if (Service.class.isAssignableFrom(cls)) {
            // startCommand(0, 1) delivers the first start with no flags and start id 1, as the
            // system does after create.
            Service s = Robolectric.buildService(cls.asSubclass(Service.class), new Intent(app, cls)).create().startCommand(0, 1).get();
            settle();
            System.out.println("[start] service " + cls.getName() + " created and started");
            if (s instanceof android.accessibilityservice.AccessibilityService) { // the system binds it and connects it
                // findMethod is used because onServiceConnected is protected and may be declared
                // only in a superclass; it returns the method made accessible.
                findMethod(cls, "onServiceConnected").invoke(s);
                settle();
                System.out.println("[start] accessibility service connected");
            }
            for (String k : keys) { // an accessibility service takes keys through onKeyEvent
                // findMethod returns null when no class in the chain declares
                // onKeyEvent(KeyEvent); the key is then only looked up, and intents and windows
                // still print.
                Method on = findMethod(cls, "onKeyEvent", KeyEvent.class);
                int code = KeyEvent.class.getField("KEYCODE_" + k.trim()).getInt(null);
                // The printed value is what onKeyEvent returned for the down event, that is,
                // whether the service consumed the key.
                if (on != null) System.out.println("[start] key " + k + " -> " + on.invoke(s, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
                if (on != null) on.invoke(s, new KeyEvent(KeyEvent.ACTION_UP, code));
                settle();
                // After each key, intents prints activities, services, broadcasts and sounds it
                // caused, and windows lists the overlay windows now present.
                intents();
                windows();
            }
            run(null);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            // The action defaults to BOOT_COMPLETED; setClass makes the broadcast explicit, so
            // only this receiver class is targeted.
            Intent i = new Intent(System.getProperty("action", Intent.ACTION_BOOT_COMPLETED)).setClass(app, cls);
            app.sendBroadcast(i);
            settle();
            System.out.println("[start] broadcast " + i.getAction() + " to " + cls.getName());
            intents();
            run(null);
        } else if (ContentProvider.class.isAssignableFrom(cls)) {
            ProviderInfo pi = app.getPackageManager().getProviderInfo(new ComponentName(app, cls), 0);
            ContentProvider p = Robolectric.buildContentProvider(cls.asSubclass(ContentProvider.class)).create(pi).get();
            Uri uri = Uri.parse(System.getProperty("uri", "content://" + pi.authority + "/"));
            String mode = System.getProperty("mode", "query");
            // Any mode other than "call:METHOD" or "file" falls to query; call passes METHOD with
            // a null argument and null extras.
            if (mode.startsWith("call:")) {
                Bundle b = p.call(mode.substring(5), null, null);
                System.out.println("[start] call " + mode.substring(5) + " -> " + b);
            } else if (mode.equals("file")) {
                try (ParcelFileDescriptor fd = p.openFile(uri, "r"); FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
                    byte[] all = in.readAllBytes();
                    // All bytes are read and counted, but only the first 400 are printed as text
                    // in the platform default charset; a 1000-byte file prints "1000 bytes" and
                    // 400 bytes of it.
                    System.out.println("[start] openFile " + uri + ": " + all.length + " bytes\n" + new String(all, 0, Math.min(all.length, 400)));
                }
            } else {
                // A null projection asks for all columns; a null cursor is printed as "null" and
                // the row loop is skipped.
                try (Cursor cur = p.query(uri, null, null, null, null)) {
                    System.out.println("[start] query " + uri + ": " + (cur == null ? "null" : cur.getCount() + " rows"));
                    while (cur != null && cur.moveToNext()) {
                        StringBuilder row = new StringBuilder("  ");
                        // Blob columns are shown as <blob> instead of being read as strings; every
                        // other type goes through getString.
                        for (int i = 0; i < cur.getColumnCount(); i++) row.append(cur.getColumnName(i)).append('=').append(cur.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : cur.getString(i)).append(' ');
                        System.out.println(row);
                    }
                }
            }
            run(null);
        } else {
            // Any other class ends the run with this exception before anything is printed.
            throw new IllegalArgumentException(cls + " is no activity, service, receiver or provider");
        }
    }

    /**
     * No run reaches an outside host: HTTP(S) to anything but 127.0.0.1 goes to a closed local port
     * and fails at once. -Djdk.net.hosts.file=FILE instead maps the code's hosts to local stand-ins.
     */
    static void keepOffline() {
        // The default ProxySelector is consulted by HTTP clients such as HttpURLConnection for
        // each URI, so one selector covers all code in the process that uses it.
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                String host = uri.getHost();
                if (host != null && (host.equals("127.0.0.1") || host.equals("localhost") || host.equals("::1"))) {
                    return java.util.List.of(java.net.Proxy.NO_PROXY);
                }
                return java.util.List.of(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 1)));
            }

            // Nothing is retried here; the failed connection reaches the caller as its own
            // IOException.
            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
            }
        });
        System.out.println("[start] outside hosts unreachable (give -Djdk.net.hosts.file to map them to local stand-ins)");
    }

    /** What the window does with an arrow key nobody handled: moves focus as ViewRootImpl would. */
    static void navigate(View decor, int code) {
        // Only the four D-pad arrows and TAB map to a direction; any other key (DPAD_CENTER, for
        // one) gives 0 and leaves focus alone.
        int dir = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_TAB ? View.FOCUS_FORWARD : 0;
        if (dir == 0) return;
        View focused = decor.findFocus();
        // With nothing focused, restoreDefaultFocus places focus on the window's default view, and
        // this key goes no further than that.
        if (focused == null) {
            decor.restoreDefaultFocus();
            return;
        }
        // dispatchUnhandledMove lets a view along the focus path handle the move itself first; if
        // it does, no focus search follows.
        if (((ViewGroup) decor).dispatchUnhandledMove(focused, dir)) return;
        View next = focused.focusSearch(dir);
        // Passing the direction to requestFocus lets the receiving view know where focus came
        // from, as it would on a device.
        if (next != null && next != focused) next.requestFocus(dir);
    }

    /** -Dapps=pkg:Label,...: installed apps, each with a launcher and leanback-launcher activity. */
    void installApps(String spec) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String one : spec.split(",")) {
            if (one.isBlank()) continue;
            // The entry is split at the first ':' only; "org.example.tv:Films" gives package
            // org.example.tv and label Films, and a bare package uses itself as label.
            String pkg = one.split(":", 2)[0].trim(), label = one.contains(":") ? one.split(":", 2)[1].trim() : pkg;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = label;
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            pm.installPackage(info);
            // Each fake app gets one activity, PKG.MainActivity, whose filter answers both
            // launcher and leanback-launcher queries.
            ComponentName cn = new ComponentName(pkg, pkg + ".MainActivity");
            android.content.pm.ActivityInfo ai = pm.addActivityIfNotPresent(cn);
            ai.nonLocalizedLabel = label;
            ai.exported = true; // a launcher activity is exported on a device
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            f.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
            // CATEGORY_DEFAULT lets implicit startActivity calls with ACTION_MAIN resolve to this
            // activity, since implicit activity intents need that category.
            f.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(cn, f);
        }
    }

    /** -Dprefs=file:key=value;...: settings written before the start; true/false are stored as booleans. */
    void setPrefs(String spec) {
        for (String one : spec.split(";")) {
            if (one.isBlank()) continue;
            // The file name runs to the first ':', the key from there to the first '=', and the
            // value is the rest; "ui:theme=dark" writes "dark" under theme in file ui. An entry
            // without ':' or '=' throws.
            String file = one.substring(0, one.indexOf(':')), key = one.substring(one.indexOf(':') + 1, one.indexOf('='));
            String value = one.substring(one.indexOf('=') + 1);
            android.content.SharedPreferences.Editor e = app.getSharedPreferences(file, 0).edit();
            // Only the exact texts "true" and "false" become booleans; "TRUE", numbers and
            // everything else are stored as strings.
            if (value.equals("true") || value.equals("false")) e.putBoolean(key, Boolean.parseBoolean(value));
            else e.putString(key, value);
            // commit writes at once, so the values are on disk before the component reads them.
            e.commit();
        }
    }

    /** -Dplaying=pkg|Title|Artist|seconds: a media session of that app plays that track, as a music app's would. */
    void playing(String spec) {
        if (spec.isBlank()) return;
        // The spec needs four '|'-separated parts, or indexing fails; seconds become milliseconds,
        // so "…|215" stores a duration of 215000.
        String[] p = spec.split("\\|");
        // A controller over a new session's token is then given package, state and metadata
        // through its shadow, so readers see that app's session rather than this one.
        android.media.session.MediaController c = new android.media.session.MediaController(app,
                new android.media.session.MediaSession(app, "start").getSessionToken());
        shadowOf(c).setPackageName(p[0]);
        shadowOf(c).setPlaybackState(new android.media.session.PlaybackState.Builder()
                .setState(android.media.session.PlaybackState.STATE_PLAYING, 0L, 1f).build());
        shadowOf(c).setMetadata(new android.media.MediaMetadata.Builder().putString(android.media.MediaMetadata.METADATA_KEY_TITLE, p[1])
                .putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, p[2])
                .putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, Long.parseLong(p[3]) * 1000L).build());
        // Adding the controller to the session manager's shadow is what puts it in the
        // active-session list the launcher reads.
        shadowOf(app.getSystemService(android.media.session.MediaSessionManager.class)).addController(c);
        try { // the launcher's notification listener is connected, as when its access is granted
            // The listener service is loaded by name, so the run still works without it;
            // onListenerConnected is called by hand, as the system would after access is granted.
            android.service.notification.NotificationListenerService listener = Robolectric.buildService(Class.forName("ru.brivotra.launcher.NowPlayingService")
                    .asSubclass(android.service.notification.NotificationListenerService.class)).create().get();
            listener.onListenerConnected();
        } catch (ClassNotFoundException e) {
            System.out.println("[start] no NowPlayingService");
        }
    }

    /**
     * -Dtv=table:column=value,...;...: the TV provider (android.media.tv) holds these rows, one a
     * table's row (channel, preview_program, watch_next_program; numbers as numbers, now-N as that
     * many minutes ago), with READ_TV_LISTINGS granted; a row it is asked to delete goes.
     */
    void tv(String spec) {
        if (spec.isBlank()) return;
        for (String one : spec.split(";")) {
            // Each ';' entry becomes one row; "channel:_id=5,display_name=News" adds {_id=5L,
            // display_name="News"} to table channel.
            java.util.Map<String, Object> row = new java.util.HashMap<>();
            for (String cell : one.substring(one.indexOf(':') + 1).split(",")) {
                String k = cell.substring(0, cell.indexOf('=')), v = cell.substring(cell.indexOf('=') + 1);
                // Integers are stored as Long; "now-30" becomes the current epoch milliseconds
                // minus 30 × 60000 = 1800000; any other text stays a String.
                row.put(k, v.matches("-?\\d+") ? (Object) Long.valueOf(v) : v.startsWith("now-") ? System.currentTimeMillis() - 60000L * Long.parseLong(v.substring(4)) : v);
            }
            // Rows go into TvProvider's static map, so they accumulate across entries and table
            // lists are created on first use.
            TvProvider.rows.computeIfAbsent(one.substring(0, one.indexOf(':')), t -> new java.util.ArrayList<>()).add(row);
        }
        // Registering the provider under authority android.media.tv routes content URIs with that
        // authority to TvProvider.
        Robolectric.buildContentProvider(TvProvider.class).create("android.media.tv");
        shadowOf(app).grantPermissions("android.permission.READ_TV_LISTINGS");
    }

    public static class TvProvider extends ContentProvider {
        static final java.util.Map<String, java.util.List<java.util.Map<String, Object>>> rows = new java.util.HashMap<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // Each row is projected onto the caller's columns; a column a row lacks comes back
            // null, and an unknown table gives an empty cursor.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (java.util.Map<String, Object> row : rows.getOrDefault(uri.getPathSegments().get(0), java.util.List.of())) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) values[c] = row.get(projection[c]);
                cursor.addRow(values);
            }
            return cursor;
        }
        @Override public int delete(Uri uri, String s, String[] a) {
            System.out.println("[start] TV provider: delete " + uri);
            // Rows are matched by _id compared as text with the last path segment, so
            // .../preview_program/7 removes the row whose _id is 7L; the result is 1 if any row
            // went, else 0.
            java.util.List<java.util.Map<String, Object>> table = rows.getOrDefault(uri.getPathSegments().get(0), new java.util.ArrayList<>());
            return table.removeIf(r -> String.valueOf(r.get("_id")).equals(uri.getLastPathSegment())) ? 1 : 0;
        }
        /**
         * Only query and delete take part; type, insert and update do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** -Ddisplay=true: what a TV's display and decoders give the app (its surfaces and video decoders). */
    static final boolean DISPLAY = Boolean.getBoolean("display");

    /** A SurfaceView's holder carries the display's Surface while the view is shown (see display()). */
    @org.robolectric.annotation.Implements(android.view.SurfaceView.class)
    public static class DisplaySurfaceView extends org.robolectric.shadows.ShadowSurfaceView {
        /**
         * One holder per shadowed view keeps the Surface that surfaces() sets across every
         * getHolder call.
         */
        final DisplayHolder holder = new DisplayHolder();

        /**
         * Returning DisplayHolder from getHolder is what lets surfaces() cast the holder; that
         * cast only holds when this shadow is installed, that is, with -Ddisplay=true.
         */
        @org.robolectric.annotation.Implementation
        @Override
        protected android.view.SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    public static class DisplayHolder extends org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Null until surfaces() finds the view shown, and set back to null when it is hidden, so
         * null means no Surface at present.
         */
        android.view.Surface surface;

        @Override
        public android.view.Surface getSurface() {
            return surface;
        }
    }

    /** The device's video decoders, as pass-through codecs (each access unit comes out as its frame). */
    static void decoders() {
        for (String mime : new String[] {"video/avc", "video/hevc", "video/mpeg2"}) {
            // The decoder is named after the MIME subtype: "video/hevc" becomes "display.hevc".
            String name = "display." + mime.substring(6);
            // Registering codec info for a 1920x1080 format lets codec-list lookups find a decoder
            // for each of the three types.
            org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                    .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(android.media.MediaFormat.createVideoFormat(mime, 1920, 1080)).setIsEncoder(false)
                            .setColorFormats(new int[] {21}).build()).build());
            // Input and output buffers are 1 << 20 = 1048576 bytes each, and each input buffer is
            // copied unchanged into the output buffer.
            org.robolectric.shadows.ShadowMediaCodec.addDecoder(name, new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        }
        System.out.println("[start] display: surfaces for shown SurfaceViews/TextureViews, decoders for avc, hevc, mpeg2");
    }

    /**
     * A WeakHashMap lets TextureViews the app drops be collected; an entry records that the view
     * was already given a SurfaceTexture.
     */
    static final java.util.Map<android.view.TextureView, android.graphics.SurfaceTexture> textures = new java.util.WeakHashMap<>();

    /**
     * As the display does: a shown SurfaceView gets its Surface (holder callbacks created/changed) and
     * loses it when hidden (destroyed); a shown TextureView gets a SurfaceTexture through its listener
     * and is told of a frame on it at each pass; one no longer in a window is told its texture is gone.
     */
    static void display() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            // WindowManagerGlobal's private mViews list holds the root view of every added window;
            // it is copied before the walk, because callbacks may add or remove windows.
            java.lang.reflect.Field views = g.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object root : new java.util.ArrayList<>((java.util.List<?>) views.get(g.getMethod("getInstance").invoke(null)))) surfaces((View) root);
        } catch (ReflectiveOperationException e) {
            System.out.println("[start] windows not readable: " + e);
        }
        // The key set is copied because entries are removed during the loop; a detached view's
        // listener gets onSurfaceTextureDestroyed with the texture it was given.
        for (android.view.TextureView t : new java.util.ArrayList<>(textures.keySet())) {
            if (t.isAttachedToWindow()) continue;
            android.graphics.SurfaceTexture st = textures.remove(t);
            if (t.getSurfaceTextureListener() != null) t.getSurfaceTextureListener().onSurfaceTextureDestroyed(st);
        }
    }

    static void surfaces(View v) {
        if (v instanceof android.view.SurfaceView) {
            DisplayHolder h = (DisplayHolder) ((android.view.SurfaceView) v).getHolder();
            // The null check gives each shown period exactly one Surface; width and height are
            // kept at least 1 because ImageReader rejects zero sizes, which an unlaid-out view
            // has.
            if (v.isShown() && h.surface == null) { // a Surface of a real buffer queue (one made from a SurfaceTexture is never valid under native graphics)
                h.surface = android.media.ImageReader.newInstance(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.PixelFormat.RGBA_8888, 2).getSurface();
                // Callback lists are copied since a callback may remove itself; created comes
                // before changed, with OPAQUE and the view's size.
                for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(h.getCallbacks())) c.surfaceCreated(h);
                for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(h.getCallbacks())) c.surfaceChanged(h, android.graphics.PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
            } else if (!v.isShown() && h.surface != null) {
                // Callbacks hear surfaceDestroyed before the Surface is released, so they can stop
                // drawing into it first.
                for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(h.getCallbacks())) c.surfaceDestroyed(h);
                h.surface.release();
                h.surface = null;
            }
        } else if (v instanceof android.view.TextureView && v.isShown() && ((android.view.TextureView) v).getSurfaceTextureListener() != null) {
            android.view.TextureView t = (android.view.TextureView) v;
            android.graphics.SurfaceTexture st = textures.get(t);
            if (st == null) {
                st = new android.graphics.SurfaceTexture(0);
                textures.put(t, st);
                t.setSurfaceTexture(st);
                t.getSurfaceTextureListener().onSurfaceTextureAvailable(st, v.getWidth(), v.getHeight());
            } else {
                t.getSurfaceTextureListener().onSurfaceTextureUpdated(st);
            }
        }
        // Children are walked recursively, so surfaces nested at any depth are found.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
    }

    /** One line per player the screen holds (a public `player` field of the activity's fields or of a view). */
    static void players(Activity a, View root) {
        // Candidate owners are the activity's public non-primitive fields, inherited ones
        // included, followed by every view of the tree.
        java.util.List<Object> owners = new java.util.ArrayList<>();
        if (a != null) {
            for (java.lang.reflect.Field f : a.getClass().getFields()) {
                try {
                    if (!f.getType().isPrimitive()) owners.add(f.get(a));
                } catch (ReflectiveOperationException e) { /* not readable */ }
            }
        }
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (!todo.isEmpty()) {
            View v = todo.pop();
            owners.add(v);
            // An explicit stack replaces recursion, so every view in the tree is visited exactly
            // once.
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.push(((ViewGroup) v).getChildAt(i));
        }
        for (Object o : owners) {
            if (o == null) continue;
            try {
                // Only a public field named player is read; an owner without it, or whose player
                // lacks any of the three methods, throws and is skipped.
                Object p = o.getClass().getField("player").get(o);
                if (p == null) {
                    // An owner whose player field is null is reported only in display mode;
                    // otherwise it is silent.
                    if (DISPLAY) System.out.println("[start] player of " + o.getClass().getSimpleName() + ": none");
                    continue;
                }
                Class<?> c = p.getClass();
                System.out.println("[start] player of " + o.getClass().getSimpleName() + ": state " + c.getMethod("getPlaybackState").invoke(p)
                        + " (1 idle, 2 buffering, 3 ready, 4 ended), playing " + c.getMethod("isPlaying").invoke(p)
                        + ", position " + c.getMethod("getCurrentPosition").invoke(p) + " ms" + tracks(p));
            } catch (ReflectiveOperationException | RuntimeException e) { /* no player here */ }
        }
    }

    /** ", N track groups" when the player's playback info says so (public fields), else "". */
    static String tracks(Object p) {
        try {
            // This follows p.playbackInfo.trackGroups through public fields, reading playbackInfo
            // twice, then reads that object's length field; any missing link gives "".
            Object groups = p.getClass().getField("playbackInfo").get(p).getClass().getField("trackGroups").get(p.getClass().getField("playbackInfo").get(p));
            return ", " + groups.getClass().getField("length").get(groups) + " track groups";
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "";
        }
    }

    /** Lets the main looper and background threads run until the main looper stays idle a while. */
    static void settle() throws InterruptedException {
        // Twenty rounds, each a display pass, an idle of the main looper and a 25 ms sleep, give
        // background threads about 500 ms to post results; the final idle runs what the last sleep
        // let in.
        for (int i = 0; i < 20; i++) {
            if (DISPLAY) display();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** -Dseconds=N: keeps the app running, the main looper's clock following real time. */
    void run(Activity a) throws InterruptedException {
        // With the default of 0 seconds, end equals the current time, so the method returns at
        // once; -Dseconds=5 sets end 5000 ms ahead.
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("seconds", "0"));
        if (end <= System.currentTimeMillis()) return;
        System.out.println("[start] running for " + System.getProperty("seconds") + " s");
        long last = System.currentTimeMillis();
        // Every 50 ms of real time, the main looper's clock is moved forward by the real time that
        // elapsed, so delayed posts fire at real pace.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            if (DISPLAY) display();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
        }
        // With an activity, a full screen report closes the run; without one, only intents and
        // sounds are printed.
        if (a != null) report(a, "after " + System.getProperty("seconds") + " s");
        else intents();
    }

    void report(Activity a, String when) {
        // The header shows whether the activity is finishing, whether its window has focus, and
        // the focused view; the activity's views and then a dialog's views follow, each indented.
        View decor = a.getWindow().getDecorView();
        System.out.println("== screen " + when + (a.isFinishing() ? " (activity finishing)" : "")
                + "; window focus: " + a.hasWindowFocus() + "; focus: " + describe(decor.findFocus()));
        dump(decor, 0);
        View over = over(decor);
        if (over != null) {
            System.out.println("[start] window over the activity; focus: " + describe(over.findFocus()));
            dump(over, 1);
        }
        players(a, decor);
        if (over != null) players(null, over);
        // intents drains its queues, so each report lists only what happened since the previous
        // one.
        intents();
    }

    /** The topmost shown window over the activity's own (a dialog), or null. */
    static View over(View decor) {
        // mViews is walked in list order, so the last shown root other than the activity's decor
        // wins; null means no other window is shown.
        View top = null;
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = g.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object v : new java.util.ArrayList<>((java.util.List<?>) views.get(g.getMethod("getInstance").invoke(null)))) {
                if (v != decor && ((View) v).isShown()) top = (View) v;
            }
        } catch (ReflectiveOperationException e) {
            System.out.println("[start] windows not readable: " + e);
        }
        return top;
    }

    void intents() {
        // getNextStarted… removes each intent it returns, and broadcasts and sounds are cleared
        // after printing, so nothing is listed twice.
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) System.out.println("[start] started activity: " + i + " " + i.getExtras());
        while ((i = shadowOf(app).getNextStartedService()) != null) System.out.println("[start] started service: " + i);
        for (Intent b : shadowOf(app).getBroadcastIntents()) System.out.println("[start] broadcast: " + b);
        shadowOf(app).clearBroadcastIntents();
        for (String sound : AssetSoundPool.played) System.out.println("[start] sound played: " + sound);
        AssetSoundPool.played.clear();
    }

    /** Visible views with text, a description, or focus, indented by depth; '*' marks the focused view. */
    static void dump(View v, int depth) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // Views without text, description or focus are not printed, but their children still are,
        // at depth + 1, so indentation follows tree depth even over skipped levels.
        if ((text != null && text.length() > 0) || v.getContentDescription() != null || v.isFocused()) {
            System.out.println("  ".repeat(depth) + describe(v));
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1);
    }

    static String describe(View v) {
        if (v == null) return "none";
        int[] at = new int[2];
        v.getLocationInWindow(at);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // A focused TextView reads, for one, * TextView "Films" [desc] @40,120 300x80; newlines in
        // its text are flattened to spaces.
        return (v.isFocused() ? "* " : "") + v.getClass().getSimpleName() + (text != null && text.length() > 0 ? " \"" + text.toString().replace('\n', ' ') + "\"" : "")
                + (v.getContentDescription() != null ? " [" + v.getContentDescription() + "]" : "") + " @" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight();
    }

    static void png(View decor, String name) throws Exception {
        int w = decor.getWidth(), h = decor.getHeight();
        // A window never laid out has zero size; it is then measured and laid out at 1920x1080 so
        // the bitmap has something to draw.
        if (w == 0 || h == 0) {
            w = 1920; h = 1080;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(b));
        // The path is relative to the working directory, and mkdirs creates target/start when it
        // is missing.
        File out = new File("target/start/" + name + ".png");
        out.getParentFile().mkdirs();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        try (FileOutputStream os = new FileOutputStream(out)) { b.compress(Bitmap.CompressFormat.PNG, 100, os); }
        System.out.println("[start] wrote " + out + " (" + w + "x" + h + ")");
    }

    /** The windows a service added through the WindowManager (overlays), with their visible views. */
    static void windows() throws Exception {
        // Every root window is listed, including the activity's own, and dump then skips views
        // that are not visible.
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        java.lang.reflect.Field views = g.getDeclaredField("mViews");
        views.setAccessible(true);
        for (Object v : new java.util.ArrayList<>((java.util.List<?>) views.get(g.getMethod("getInstance").invoke(null)))) {
            System.out.println("[start] window " + v.getClass().getSimpleName());
            dump((View) v, 1);
        }
    }

    /**
     * From c up the superclass chain, the first class that declares name with exactly these
     * parameter types supplies the method, made accessible; getDeclaredMethod finds non-public
     * methods that getMethod would miss. Null when no class declares it.
     */
    static Method findMethod(Class<?> c, String name, Class<?>... args) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, args);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) { /* look in the superclass */ }
        }
        return null;
    }
}
