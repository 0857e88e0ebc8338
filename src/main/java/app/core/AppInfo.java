/*
 * Caches the app's version code and name in static volatile fields, and keeps a persistent install
 * id in the "redesk_ping" shared preferences. getVersionInfo asks the package manager once, then
 * answers from the cached fields on later calls. getInstallId returns a stored id of at least 16
 * characters, or makes a new one from a hashed random seed, stores it and returns it.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AppInfo {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * A value of -1 means not loaded yet; any value of 0 or more counts as cached, so a failed
     * lookup, which stores 0, is cached too and is not retried.
     */
    public static volatile int versionCode = -1;
    public static volatile String versionName = "";

    /** Returns the cached version code and name, reading them from the package manager on first use. */
    public static Pair2 getVersionInfo(Context context) {
        int tmpCode = versionCode;
        if (tmpCode >= 0) return new Pair2(tmpCode, versionName);
        Object result;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable error) {
            result = new Failure(error);
        }
        // Any Throwable from the lookup becomes a Failure and then a null info, so the code falls
        // back to 0 and the name to "".
        PackageInfo info = result instanceof Failure ? null : (PackageInfo) result;
        Integer tmpCode2 = null;
        if (info != null) {
            // From API 28 the long version code is narrowed to int; older releases read the
            // deprecated int field.
            tmpCode2 = Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
        }
        String version;
        if (info != null) {
            version = info.versionName;
        } else {
            version = null;
        }
        if (version == null) version = "";
        versionName = version;
        tmpCode = tmpCode2 != null ? tmpCode2 : 0;
        versionCode = tmpCode;
        return new Pair2(tmpCode, version);
    }

    /** Returns a persistent install id, generating and storing a random one on first use. */
    public static String getInstallId(Context context) throws IOException, NoSuchAlgorithmException {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("redesk_ping", 0);
        String currentId = prefs.getString("id", "");
        if (currentId == null) {
            currentId = "";
        }
        // Ids shorter than 16 characters, including the empty default, are replaced with a new
        // one.
        if (currentId.length() >= 16) {
            return currentId;
        }
        UUID uuid = UUID.randomUUID();
        long nanoTime = System.nanoTime();
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        // The seed joins a random UUID and the current nanoTime. SHA-256 gives 32 bytes, and each
        // byte is written as two hex digits, so the string has 64 characters before
        // StringUtils.take cuts it to 32.
        String seed = uuid + ":" + nanoTime;
        Charset charset = Charsets.UTF_8;
        byte[] bytes = seed.getBytes(charset);
        byte[] digested = messageDigest.digest(bytes);
        StringBuilder sbAppend = new StringBuilder();
        sbAppend.append((CharSequence) "");
        int i = 0;
        for (byte b : digested) {
            i++;
            if (i > 1) {
                sbAppend.append((CharSequence) "");
            }
            sbAppend.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
        }
        sbAppend.append((CharSequence) "");
        String substring = StringUtils.take(32, sbAppend.toString());
        // apply writes in the background, so the id is returned before the write reaches disk.
        prefs.edit().putString("id", substring).apply();
        return substring;
    }
}
