/*
 * Bundles five untyped arguments with a kind byte so one ValueProvider can run several unrelated
 * jobs from execute. Kind 0 checks whether the current preferences equal a saved snapshot, and
 * kind 1 downloads a URL into a target file and then trims the online_walls image cache. Kinds 2
 * and 3 apply or pick a settings value through SettingsActivity, and any other kind deletes a
 * profile for MainActivity behind the PIN gate. The two typed constructors fix the kind at 1 or 2 and place
 * each argument in the slot execute reads for that kind.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class BackgroundTask5 implements ValueProvider {
    public final byte kind;

    /**
     * obj goes to first, obj2 to third and obj3 to second, a crossed order that callers must
     * follow because execute casts each slot to a fixed type per kind.
     */
    public BackgroundTask5(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, byte kind) {
        this.kind = kind;
        this.first = obj;
        this.third = obj2;
        this.second = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
    }

    public final Object second;
    public final Object first;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    @Override
    public final Object getValue() {
        byte b = this.kind;
        switch (b) {
            case 0: {
                LinkedHashMap snapshot = (LinkedHashMap) first;
                SharedPreferences preferences = (SharedPreferences) third;
                String access = (String) second;
                Map smartHome = (Map) fourth;
                Context context = (Context) fifth;
                Map<String, ?> home = context.getSharedPreferences("home", 0).getAll();
                // Five values are compared in order: pinHash and kidsMode from the home
                // preferences, activeId from profiles, the caller's access string against the
                // given preferences, and the whole smarthome map against the passed map; && stops
                // at the first mismatch and the boolean is returned boxed.
                Map savedHome = (Map) MapUtils.getValue(snapshot, "home");
                // True when the current preferences already match the given snapshot
                return StringUtils2.equal(home.get("pinHash"), savedHome.get("pinHash"))
                        && StringUtils2.equal(home.get("kidsMode"), savedHome.get("kidsMode"))
                        && StringUtils2.equal(context.getSharedPreferences("profiles", 0).getString("activeId", null),
                        ((Map) MapUtils.getValue(snapshot, "profiles")).get("activeId"))
                        && StringUtils2.equal(preferences.getString("access", null), access)
                        && StringUtils2.equal(context.getSharedPreferences("smarthome", 0).getAll(), smartHome);
            }
            case 1: {
                File target = (File) first;
                String url = (String) second;
                String fileName = (String) third;
                File directory = (File) fourth;
                Context context = (Context) fifth;
                // A cached file over 1024 bytes is reused with no network access, and touching its
                // modification time refreshes the value the cache trim sorts on.
                if (target.isFile() && target.length() > 1024L) {
                    target.setLastModified(System.currentTimeMillis());
                    return target;
                }
                if (StringUtils.isBlank(url)) {
                    return null;
                }
                long threadId = Thread.currentThread().getId();
                long nanoTime = System.nanoTime();
                // Thread id plus nanoTime keeps the temp name distinct, e.g.
                // "a.img.12.987654321.tmp", so two threads fetching the same file name write to
                // separate temp files.
                String tempName = fileName + "." + threadId + "." + nanoTime + ".tmp";
                File tempFile = null;
                Object result;
                try {
                    HttpURLConnection connection = OnlineWallpapers.openConnection2(url);
                    try {
                        int responseCode = connection.getResponseCode();
                        // Only 2xx codes continue; a 304 or 404 returns null before the directory
                        // or temp file is created.
                        if (200 > responseCode || responseCode >= 300) {
                            result = null;
                        } else {
                            directory.mkdirs();
                            tempFile = new File(directory, tempName);
                            long total = 0L;
                            boolean tooLarge = false;
                            try (InputStream inputStream = connection.getInputStream();
                                 FileOutputStream stream = new FileOutputStream(tempFile)) {
                                byte[] buffer = new byte[32768];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    if (read < 0) {
                                        stream.flush();
                                        break;
                                    }
                                    // The total is checked before writing, so the chunk that
                                    // crosses the limit is never written and the partial temp file
                                    // is deleted below.
                                    total += (long) read;
                                    // Give up on downloads larger than 14 MiB
                                    if (total > 14680064L) {
                                        tooLarge = true;
                                        break;
                                    }
                                    stream.write(buffer, 0, read);
                                }
                            }
                            // The rename happens only after a complete, non-empty copy, so target
                            // never holds a partial download, and clearing tempFile keeps the
                            // cleanup below from deleting the renamed file.
                            if (!tooLarge && total > 0L && tempFile.renameTo(target)) {
                                tempFile = null;
                                result = target;
                            } else {
                                result = null;
                            }
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Throwable e) {
                    // Any throwable, whether from opening, getResponseCode or the streams, becomes
                    // an Failure and ends as a null return after the temp file is removed.
                    result = new Failure(e);
                }
                if (tempFile != null) {
                    tempFile.delete();
                }
                if (result instanceof Failure) {
                    result = null;
                }
                File downloaded = (File) result;
                if (downloaded == null) {
                    return null;
                }
                // Trimming runs only after a fresh download, because a reused cache hit has
                // already returned above.
                File wallsDir = new File(context.getApplicationContext().getFilesDir(), "online_walls");
                wallsDir.mkdirs();
                File[] files = wallsDir.listFiles();
                if (files != null) {
                    ArrayList list = new ArrayList<>();
                    for (File candidate : files) {
                        if (candidate.isFile() && candidate.getName().endsWith(".img")) {
                            list.add(candidate);
                        }
                    }
                    // Above 24 cached images, sort by modification time and delete the surplus from the front
                    if (list.size() > 24) {
                        ArrayList pairs = new ArrayList<>(list.size());
                        int size = list.size();
                        for (int index = 0; index < size; index++) {
                            File cached = (File) list.get(index);
                            Long modified = cached.lastModified();
                            pairs.add(new Pair2(cached, modified));
                        }
                        // For example, 30 collected images give a surplus of 30 - 24 = 6, and
                        // those six entries of the sorted list are deleted, leaving 24.
                        Iterator iterator = ListUtils.take(ListUtils.sortedWith(pairs, new SortComparator2((byte) 5)), list.size() - 24).iterator();
                        while (iterator.hasNext()) {
                            ((File) ((Pair2) iterator.next()).first).delete();
                        }
                    }
                }
                return downloaded;
            }
            case 2: {
                String value = (String) second;
                SettingsGroup group = (SettingsGroup) first;
                SettingsPanel panel = (SettingsPanel) third;
                SettingsActivity activity = (SettingsActivity) fourth;
                // Kind 2 applies the value directly, with fifth holding the SettingEntry as the
                // typed constructor placed it.
                SettingsActivity.applySetting(value, panel, (SettingEntry) fifth, group, activity);
                return Unit.INSTANCE;
            }
            case 3: {
                SettingEntry entry = (SettingEntry) first;
                SettingChoice choice = (SettingChoice) third;
                SettingsActivity activity = (SettingsActivity) second;
                SettingsGroup group = (SettingsGroup) fourth;
                SettingsPanel panel = (SettingsPanel) fifth;
                Set pickerKeys = SettingsActivity.pickerKeys;
                boolean pickable = entry.pickable;
                String value = choice.value;
                // A pickable entry opens a picker under "pick" with the choice value instead of
                // applying it, and any other entry is applied just as in kind 2.
                if (pickable) {
                    SettingsActivity.showPicker(activity, entry, "pick", SetUtils.setOf(value));
                } else {
                    SettingsActivity.applySetting(value, panel, entry, group, activity);
                }
                return Unit.INSTANCE;
            }
            default: {
                // Every kind above 3 lands here, so an unexpected kind still casts first to
                // MainActivity and fifth to Bitmap. The profile is deleted once the PIN gate
                // (asked with deleting true) passes.
                MainActivity activity = (MainActivity) first;
                LabelItem profile = (LabelItem) third;
                Dialog dialog = (Dialog) second;
                DispatchTask5 callback = (DispatchTask5) fourth;
                Bitmap bitmap = (Bitmap) fifth;
                ProfileDeleteAction action = new ProfileDeleteAction(activity, profile, dialog, callback, (byte) 2);
                DialogFactory.showLabelDialog(activity, bitmap, profile, false, true, action);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Download job constructor: target file, URL, temp file base name, directory for temp files,
     * and a Context used to reach the app files directory.
     */
    public BackgroundTask5(File file, String str, String str2, File file2, Context context) {
        this.kind = 1;
        this.first = file;
        this.second = str;
        this.third = str2;
        this.fourth = file2;
        this.fifth = context;
    }

    /**
     * Kind 2 constructor, which places value, group, panel, activity and entry in the slots that
     * case 2 reads.
     */
    public BackgroundTask5(String value, SettingsPanel panel, SettingEntry entry, SettingsGroup group, SettingsActivity activity) {
        this.kind = 2;
        this.second = value;
        this.first = group;
        this.third = panel;
        this.fourth = activity;
        this.fifth = entry;
    }
}
