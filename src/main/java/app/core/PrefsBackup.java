/*
 * The launcher's settings archive, used for the move from the legacy app and for settings backup:
 * a zip holding "prefs.json" (every SharedPreferences section with typed values, and whether the
 * voice-assistant token was left out) followed by the exported files under "files/".
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that write and read the settings archive. writeBackup and readBackup share the
 * entry names, the path rule in isAllowedFile and the typed value encoding. A reader accepts only
 * archives whose prefs.json carries the same FORMAT the writer stamps.
 */
public abstract class PrefsBackup {
    /** The preference files an archive carries, in the order they are written. */
    public static final List<String> SECTIONS = Collections.unmodifiableList(Arrays.asList(
            "home", "profiles", "library", "inputs", "remote_keys", "remote_options", "smarthome", "adblock",
            "alice", "screentime", "weather", "calendar", "updates", "reelo_hub", "apple_remote", "local_adb",
            "phone-upload", "redesk_vpn"));
    /** Single files of the files directory that travel by their bare name. */
    public static final Set<String> EXCLUDED_FILES = Collections.singleton("reelo-hub-snapshot.json");
    /** Directories whose direct children travel as "dir/name" (background-photos lives in the cache directory). */
    public static final List<String> FILE_DIRS = Collections.unmodifiableList(Arrays.asList("phone", "online_walls", "background-photos"));

    /**
     * Name of the zip entry that holds the JSON root with format, tokenDropped and sections.
     */
    public static final String PREFS_ENTRY = "prefs.json";
    /**
     * Every exported file is stored under this prefix plus its relative path, so "phone/a.png"
     * becomes the entry "files/phone/a.png".
     */
    public static final String FILES_PREFIX = "files/";
    /**
     * Written as "format" and compared exactly on read, so an archive with any other number, or
     * with none, is refused.
     */
    public static final int FORMAT = 1;

    /** A relative path an archive may carry: one of EXCLUDED_FILES, or a plain file name directly in one of FILE_DIRS. */
    public static boolean isAllowedFile(String relativePath) {
        // Listed names pass as they are, even without a slash.
        if (EXCLUDED_FILES.contains(relativePath)) return true;
        int slash = relativePath.indexOf('/');
        // A path with no slash, or one starting with it such as "/x", has no directory part and is
        // refused.
        if (slash <= 0) return false;
        String dir = relativePath.substring(0, slash);
        String name = relativePath.substring(slash + 1);
        // The name pattern has no '/', so only direct children pass: "phone/a.png" passes, while
        // "phone/sub/x" and "phone/.hidden" are refused.
        return FILE_DIRS.contains(dir) && name.length() > 0 && name.length() <= 200
                && !name.startsWith(".") && name.matches("[A-Za-z0-9._-]+");
    }

    /**
     * Writes the sections and files. check runs last, before the archive is finished: unless it
     * answers true (the settings did not change while they were written) the write fails and the
     * reader sees a broken archive.
     */
    public static void writeBackup(OutputStream out, Map sections, Map files, boolean tokenDropped, ValueProvider check) throws IOException {
        // The zip stream wraps out without closing it, so the caller still owns out.
        ZipOutputStream zip = new ZipOutputStream(out);
        try {
            JSONObject root = new JSONObject();
            root.put("format", FORMAT);
            root.put("tokenDropped", tokenDropped);
            JSONObject sectionsJson = new JSONObject();
            // Each section map becomes a JSON object of key to typed value, kept in the map's own
            // iteration order.
            for (Object sectionEntry : sections.entrySet()) {
                Map.Entry section = (Map.Entry) sectionEntry;
                JSONObject values = new JSONObject();
                for (Object valueEntry : ((Map) section.getValue()).entrySet()) {
                    Map.Entry value = (Map.Entry) valueEntry;
                    // Keys must be Strings and values must be one of the types encodeValue
                    // accepts, or the write stops here.
                    values.put((String) value.getKey(), encodeValue(value.getValue()));
                }
                sectionsJson.put((String) section.getKey(), values);
            }
            root.put("sections", sectionsJson);
            // prefs.json is written first, before any file entry.
            zip.putNextEntry(new ZipEntry(PREFS_ENTRY));
            zip.write(root.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            for (Object fileEntry : files.entrySet()) {
                Map.Entry file = (Map.Entry) fileEntry;
                String name = (String) file.getKey();
                // A file outside the allowed paths aborts the whole write rather than being
                // skipped.
                if (!isAllowedFile(name)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                zip.putNextEntry(new ZipEntry(FILES_PREFIX + name));
                // Each file is streamed into its entry and closed even when copying fails.
                InputStream in = new FileInputStream((File) file.getValue());
                try {
                    copy(in, zip);
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The check runs after all entries are written. When it fails, finish is never reached, so
        // the zip has no central directory and readers see a broken archive.
        if (!Boolean.TRUE.equals(check.getValue())) {
            throw new IllegalStateException("Check failed.");
        }
        // finish writes the central directory and flushes, but leaves out open for the caller.
        zip.finish();
        zip.flush();
    }

    /**
     * Reads an archive. The result carries tokenDropped (asyncEnabled), the sections
     * (callbackThreadSupplier: name to key/value map) and the files extracted into dir
     * (threadSupplier: relative path to file). Without dir an archive with files is refused.
     * strict refuses unknown sections; otherwise they are left out.
     */
    public static MediaCodecFactory readBackup(InputStream in, File dir, boolean strict) throws IOException {
        // Every entry must be either prefs.json or an allowed file under "files/". Anything else
        // refuses the whole archive.
        ZipInputStream zip = new ZipInputStream(in);
        JSONObject root = null;
        LinkedHashMap files = new LinkedHashMap();
        // Remembers the entry names seen so far, so a name that appears twice is refused rather
        // than overwriting the first.
        Set<String> seen = new HashSet<>();
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            String name = entry.getName();
            // Directory entries are refused outright, since the writer never creates them.
            if (entry.isDirectory() || !seen.add(name)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // prefs.json may come at any position in the stream. It is parsed once, and its
            // presence is checked after the loop.
            if (name.equals(PREFS_ENTRY)) {
                try {
                    root = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            } else if (name.startsWith(FILES_PREFIX) && isAllowedFile(name.substring(FILES_PREFIX.length())) && dir != null) {
                String relativePath = name.substring(FILES_PREFIX.length());
                File target = new File(dir, relativePath);
                File parent = target.getParentFile();
                // Creates the missing parent directory, such as dir/phone, before the file is
                // opened for writing.
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(zip, out);
                } finally {
                    out.close();
                }
                // Maps the relative path, such as "phone/a.png", to the extracted file, in archive
                // order.
                files.put(relativePath, target);
            } else {
                // Unknown entries, disallowed paths, and any file entry when dir is null all end
                // up here.
                throw new IllegalArgumentException("Failed requirement.");
            }
            zip.closeEntry();
        }
        // Refuses an archive with no prefs.json, or with a format that is missing (optInt yields
        // -1) or differs from FORMAT.
        if (root == null || root.optInt("format", -1) != FORMAT) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        LinkedHashMap sections = new LinkedHashMap();
        try {
            JSONObject sectionsJson = root.getJSONObject("sections");
            Iterator<String> names = sectionsJson.keys();
            while (names.hasNext()) {
                String section = names.next();
                // Only names in SECTIONS are kept. In strict mode an unknown name fails the read;
                // otherwise it is skipped silently.
                if (!SECTIONS.contains(section)) {
                    if (strict) throw new IllegalArgumentException("Failed requirement.");
                    continue;
                }
                JSONObject valuesJson = sectionsJson.getJSONObject(section);
                LinkedHashMap values = new LinkedHashMap();
                Iterator<String> keys = valuesJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value must be a typed object in encodeValue's form, or the JSON error
                    // becomes IllegalArgumentException below.
                    values.put(key, decodeValue(valuesJson.getJSONObject(key)));
                }
                sections.put(section, values);
            }
            // tokenDropped is required: getBoolean throws when it is absent, and that refuses the
            // archive.
            MediaCodecFactory result = new MediaCodecFactory();
            result.asyncEnabled = root.getBoolean("tokenDropped");
            result.callbackThreadSupplier = sections;
            result.threadSupplier = files;
            return result;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Failed requirement.", e);
        }
    }

    /** A preference value with its type: s(tring), b(oolean), i(nt), l(ong), f(loat) or set (of strings). */
    public static JSONObject encodeValue(Object value) throws JSONException {
        // Produces {"t": type, "v": value}, so the reader can rebuild the exact Java type.
        JSONObject json = new JSONObject();
        if (value instanceof String) {
            json.put("t", "s").put("v", value);
        } else if (value instanceof Boolean) {
            json.put("t", "b").put("v", value);
        } else if (value instanceof Integer) {
            json.put("t", "i").put("v", value);
        } else if (value instanceof Long) {
            json.put("t", "l").put("v", value);
        } else if (value instanceof Float) {
            // A float is stored as its string, so Float.parseFloat gives back the same float and
            // never passes through a JSON double.
            json.put("t", "f").put("v", String.valueOf(value));
        } else if (value instanceof Set) {
            JSONArray array = new JSONArray();
            // Set items must be Strings, as SharedPreferences string sets are; any other item
            // fails the cast.
            for (Object item : (Set) value) array.put((String) item);
            json.put("t", "set").put("v", array);
        } else {
            // Values of any other type, including null, stop the backup.
            throw new IllegalArgumentException("Unsupported preference value: " + value);
        }
        return json;
    }

    /**
     * The inverse of encodeValue: "t" picks the getter, and a float string such as "0.5" parses
     * back to 0.5f.
     */
    public static Object decodeValue(JSONObject json) throws JSONException {
        String type = json.getString("t");
        switch (type) {
            case "s":
                return json.getString("v");
            case "b":
                return json.getBoolean("v");
            case "i":
                return json.getInt("v");
            case "l":
                return json.getLong("v");
            case "f":
                return Float.parseFloat(json.getString("v"));
            case "set": {
                JSONArray array = json.getJSONArray("v");
                // A LinkedHashSet keeps the items in the order they appear in the array.
                LinkedHashSet set = new LinkedHashSet();
                for (int i = 0; i < array.length(); i++) set.add(array.getString(i));
                return set;
            }
            default:
                // An unknown type tag refuses the archive.
                throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /**
     * Reads the rest of the stream into memory; for a zip stream that is the current entry only.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KiB chunks and stops as soon as read returns no bytes.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
