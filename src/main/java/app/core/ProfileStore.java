/*
 * Keeps the user's profiles and a per-profile snapshot of home-screen settings in the "profiles"
 * SharedPreferences file, with the parsed list cached in cachedProfiles. loadProfiles parses the
 * JSON "list" entry. getProfiles adds two things on top: it creates a default profile when there
 * is none, and it repairs a stale "activeId". getActiveProfile then picks the profile for that id.
 * saveSnapshot copies the listed "home" keys and the "library" hidden set into a "snap:<id>" JSON
 * entry, and restoreSnapshot writes one back. scheduleSnapshot defers a save by 280 ms on the main
 * thread, and cancelPendingSave uses pendingSnapshot and revision to drop a queued one.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.brivotra.launcher.MainActivity;

/**
 * Instance methods synchronize on the ProfileStore object, while the static fields and static
 * methods are used without that lock.
 */
public final class ProfileStore {
    /**
     * Returns the profile whose id equals the stored activeId, or the last profile when none
     * matches. With no profiles it returns a LabelItem from the no-argument constructor.
     */
    public final synchronized LabelItem getActiveProfile(Context context) {
        Object found;
        // getProfiles runs first and may rewrite activeId to the last profile's id, so the read
        // below sees the repaired value, because apply() updates the in-memory preferences at
        // once.
        List profiles = getProfiles(context);
        if (profiles.isEmpty()) {
            return new LabelItem();
        }
        // A missing key reads as empty, and it never matches, because loadProfiles drops entries
        // with an empty id.
        String activeId = context.getApplicationContext().getSharedPreferences("profiles", 0).getString("activeId", "");
        if (activeId == null) {
            activeId = "";
        }
        Iterator it = profiles.iterator();
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
            if (StringUtils2.equal(((LabelItem) found).getId(), activeId)) {
                break;
            }
        }
        LabelItem labelItem = (LabelItem) found;
        // For example, with ids [a, b, c] and activeId "x", the loop ends with found null and
        // profile c is returned.
        return labelItem == null ? (LabelItem) ListUtils.last(profiles) : labelItem;
    }

    /**
     * True only when not locked, the askOnStart flag is set, and there are at least two profiles.
     * getProfiles creates a single default profile when the list is empty, so a fresh setup
     * returns false.
     */
    public final boolean shouldAskOnStart(MainActivity activity) {
        return !StringUtils2.isLocked
                && activity.getApplicationContext().getSharedPreferences("profiles", 0).getBoolean("askOnStart", false)
                && getProfiles(activity).size() >= 2;
    }

    /**
     * Does nothing while StringUtils2.isLocked is true, so the stored flag keeps its old value.
     */
    public static void setAskOnStart(MainActivity activity, boolean z) {
        if (StringUtils2.isLocked) {
            return;
        }
        activity.getApplicationContext().getSharedPreferences("profiles", 0).edit().putBoolean("askOnStart", z).apply();
    }

    /**
     * Drops any queued deferred save and clears the cache, so the next loadProfiles re-reads and
     * re-parses the "list" preference.
     */
    public final synchronized void invalidateCache() {
        ProfileStore.cancelPendingSave();
        ProfileStore.cachedProfiles = null;
    }

    /**
     * Deferred snapshot actions are posted here, so they run on the main thread. cancelPendingSave
     * removes them from this same handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ProfileStore instance = new ProfileStore();
    /**
     * Each preset pairs a display label with a color int for profile backgrounds.
     */
    public static final List colorPresets = CollectionUtils2.asList(new Pair2[]{BrightnessPairFactory.pair("Синий", -13664799), BrightnessPairFactory.pair("Фиолетовый", -8696864), BrightnessPairFactory.pair("Коралл", -1748149), BrightnessPairFactory.pair("Изумруд", -14505878), BrightnessPairFactory.pair("Янтарный", -1730013), BrightnessPairFactory.pair("Малиновый", -2541456), BrightnessPairFactory.pair("Бирюзовый", -15032656), BrightnessPairFactory.pair("Графит", -11116432)});
    /**
     * Each preset pairs an icon key with a label. The empty key matches createAvatarView's letter
     * path, which draws the name's first letter when getIcon() is empty.
     */
    public static final List avatarPresets = CollectionUtils2.asList(new Pair2[]{BrightnessPairFactory.pair("", "Буква имени"), BrightnessPairFactory.pair("person", "Силуэт"), BrightnessPairFactory.pair("film", "Кино"), BrightnessPairFactory.pair("spark", "Звезда"), BrightnessPairFactory.pair("music", "Музыка"), BrightnessPairFactory.pair("home", "Дом")});
    /**
     * saveSnapshot and restoreSnapshot walk these same lists, so a key added here is both saved
     * and restored. Keys not in any list are left unchanged by a restore, except hiddenRails,
     * profileName, kidsMode and uiRevision.
     */
    public static final List homeStringKeys = CollectionUtils2.asList(new String[]{"favorites", "theme", "bg", "depthScene", "layout", "backgroundMode", "backgroundPhoto", "backgroundVideo", "backgroundVideoId", "photoCategory", "videoCategory", "wallRotation", "bgMotion", "inputsPlacement", "iconPack", "themeDay", "themeNight", "weatherUnit", "newsSource", "newsPreset", "newsRssUrl", "accent", "font", "focusStyle", "material", "dockGlass", "glassQuality", "perfTier", "appsDisplay", "controlsDisplay", "iconStyle", "iconSize", "textSize", "textWeight", "clockFormat", "clockPos", "clockSize", "clockWeight", "profileName", "nightMode", "nightDim", "nightHours", "idleHide", "reeloLayout", "reeloSize", "reeloBackground", "reeloStartTab", "reeloLastTab", "railOrder"});
    /**
     * Only values stored as Boolean are saved for these keys. A value of another type under the
     * same key is skipped.
     */
    public static final List homeBoolKeys = CollectionUtils2.asList(new String[]{"clockSec", "clockDate", "glow", "showWeather", "weatherIcon", "weatherFx", "showNews", "showWidgets", "weatherWidget", "showCalendar", "showRecent", "showWatchNext", "recentInDock", "shelves", "kidsMode", "musicPlaying", "musicAlbumArt", "musicWave", "nightCalm", "videoOnApps", "reduceTransparency", "motion", "sounds", "oledProtect", "showReeloButton", "showControlCenterButton", "reeloNotifications", "showDockHoverLabel", "reeloDescription", "reeloHints"});
    /**
     * Only Integer values are saved. A Long or String stored under one of these keys is left out
     * of the snapshot.
     */
    public static final List homeIntKeys = CollectionUtils2.asList(new String[]{"newsRefreshMin", "newsRotateSec"});
    /**
     * The field is volatile because the static loadProfiles reads it without the lock. Null means
     * the list must be re-parsed, and an empty parse result is never cached.
     */
    public static volatile List cachedProfiles;
    /**
     * Holds the action currently queued on mainHandler, or null when nothing is queued.
     */
    public static DeferredAction pendingSnapshot;
    /**
     * Increases on every cancel. scheduleSnapshot captures the value after its own cancel into
     * each new DeferredAction.
     */
    public static long revision;

    /**
     * Bumps revision, removes any queued action from mainHandler, and clears the field. It has no
     * lock of its own; the synchronized instance methods call it while holding theirs.
     */
    public static void cancelPendingSave() {
        ProfileStore.revision++;
        DeferredAction deferredAction = ProfileStore.pendingSnapshot;
        if (deferredAction != null) {
            mainHandler.removeCallbacks(deferredAction);
        }
        ProfileStore.pendingSnapshot = null;
    }

    /**
     * f sets the avatar size. The background corner radius is f/2, which rounds a square view into
     * a circle. Sizes derived from f pass through toPx to become integer layout sizes. Drawing
     * order: a stored picture first, then the profile icon, then the first letter of the name. A
     * kids badge may be added on top.
     */
    public static FrameLayout createAvatarView(Context context, LabelItem labelItem, float f) {
        SettingsToggleAction toPx = new SettingsToggleAction(context, (byte) 6);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackground(Prefs.roundedBackground(context, labelItem.getColor(), f / 2.0f, 0, 0.0f));
        frameLayout.setClipChildren(false);
        // Only the built-in default profile without an icon shows the stored avatar picture
        Bitmap avatar = ((labelItem.isKids() || (!StringUtils2.equal(labelItem.getId(), "default") && !StringUtils2.equal(labelItem.getId(), "main")) || labelItem.getIcon().length() != 0) ? null : HubCache.getAvatar(context));
        // A recycled bitmap cannot be drawn, so it falls through to the icon or letter path just
        // as a missing one does.
        if (avatar == null || avatar.isRecycled()) {
            if (labelItem.getIcon().length() > 0) {
                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(IconHelper.loadUiIcon(-1, context, labelItem.getIcon()));
                // The icon is sized to half of f and centered (gravity 17 is Gravity.CENTER).
                int size = ((Number) toPx.apply(Float.valueOf(f * 0.5f))).intValue();
                frameLayout.addView(imageView, new FrameLayout.LayoutParams(size, size, 17));
            } else {
                // Takes the first character of the trimmed name and upper-cases it with
                // Locale.ROOT, so the result does not depend on the device language. A blank name
                // yields an empty string, which is replaced by a fixed letter.
                String upperCase = StringUtils.takeChars(1, StringUtils.trim(labelItem.getName()).toString()).toUpperCase(Locale.ROOT);
                if (upperCase.length() == 0) {
                    upperCase = "П";
                }
                TextView textViewDefaults = AppStyle.createTextViewDefaults(context, upperCase, 0.44f * f, -1, 600, true, null, 64);
                textViewDefaults.setGravity(17);
                frameLayout.addView(textViewDefaults, new FrameLayout.LayoutParams(-2, -2, 17));
            }
        } else {
            int size = ((Number) toPx.apply(Float.valueOf(f))).intValue();
            ImageView imageView2 = new ImageView(context);
            imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView2.setImageBitmap(avatar);
            imageView2.setOutlineProvider(new RoundOutlineProvider((byte) 1));
            imageView2.setClipToOutline(true);
            frameLayout.addView(imageView2, new FrameLayout.LayoutParams(size, size, 17));
        }
        // The badge appears only for kids profiles at f of 34 or more. Its size is 0.28·f clamped
        // to 13..20: f=40 gives 11.2, raised to 13, with text 7.8 and radius 6.5. f=80 gives 22.4,
        // lowered to 20. Gravity 8388693 places it in the bottom-end corner.
        if (labelItem.isKids() && f >= 34.0f) {
            float clamp = MathUtils2.clamp(0.28f * f, 13.0f, 20.0f);
            TextView textViewDefaults2 = AppStyle.createTextViewDefaults(context, "Д", clamp * 0.6f, -16116706, 700, true, null, 64);
            textViewDefaults2.setGravity(17);
            textViewDefaults2.setBackground(Prefs.roundedBackground(context, -670639, clamp / 2.0f, 0, 0.0f));
            frameLayout.addView(textViewDefaults2, new FrameLayout.LayoutParams(((Number) toPx.apply(Float.valueOf(clamp))).intValue(), ((Number) toPx.apply(Float.valueOf(clamp))).intValue(), 8388693));
        }
        return frameLayout;
    }

    /**
     * Writes the "snap:<id>" snapshot for labelItem back into the "home" and "library"
     * preferences. When the snapshot is missing, unparsable or has no "home" object, no home keys
     * change. profileName, kidsMode and uiRevision are still written, and the library hidden set
     * is replaced with an empty one.
     */
    public static void restoreSnapshot(Context context, LabelItem labelItem) {
        Object parsed;
        JSONArray optJSONArray;
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("home", 0).edit();
        String string = context.getApplicationContext().getSharedPreferences("profiles", 0).getString("snap:" + labelItem.getId(), null);
        if (string != null) {
            try {
                parsed = new JSONObject(string);
            } catch (Throwable th) {
                // A parse error becomes a failure value rather than propagating, and the isFailure
                // check below turns it into null.
                parsed = StringUtils2.createFailure(th);
            }
        } else {
            parsed = null;
        }
        if (Result2.isFailure(parsed)) {
            parsed = null;
        }
        JSONObject jSONObject = (JSONObject) parsed;
        JSONObject optJSONObject = jSONObject != null ? jSONObject.optJSONObject("home") : null;
        if (optJSONObject != null) {
            Iterator it = homeStringKeys.iterator();
            while (it.hasNext()) {
                String str = (String) it.next();
                // A key that is absent or JSON null is removed, so the restored profile does not
                // inherit the value left by the previously active profile.
                if (!optJSONObject.has(str) || optJSONObject.isNull(str)) {
                    edit.remove(str);
                } else {
                    edit.putString(str, optJSONObject.optString(str));
                }
            }
            Iterator it2 = homeBoolKeys.iterator();
            while (it2.hasNext()) {
                String str2 = (String) it2.next();
                if (!optJSONObject.has(str2) || optJSONObject.isNull(str2)) {
                    edit.remove(str2);
                } else {
                    // optBoolean gives false for values it cannot read as a boolean.
                    edit.putBoolean(str2, optJSONObject.optBoolean(str2));
                }
            }
            Iterator it3 = homeIntKeys.iterator();
            while (it3.hasNext()) {
                String str3 = (String) it3.next();
                if (!optJSONObject.has(str3) || optJSONObject.isNull(str3)) {
                    edit.remove(str3);
                } else {
                    // optInt gives 0 for values it cannot read as a number.
                    edit.putInt(str3, optJSONObject.optInt(str3));
                }
            }
            // Without a hiddenRails array the key is removed. With one, only names found in
            // ReeloTabs.getTabs() are kept, so ids of tabs that no longer exist are dropped.
            JSONArray optJSONArray2 = optJSONObject.optJSONArray("hiddenRails");
            if (optJSONArray2 != null) {
                IntRange range = MathUtils2.range(0, optJSONArray2.length());
                ArrayList arrayList = new ArrayList();
                Iterator it4 = range.iterator();
                while (((IntIterator) it4).hasNext()) {
                    arrayList.add(optJSONArray2.optString(((IntIterator) it4).nextInt()));
                }
                ArrayList arrayList2 = new ArrayList();
                for (Object obj : arrayList) {
                    if (ReeloTabs.getTabs().contains((String) obj)) {
                        arrayList2.add(obj);
                    }
                }
                edit.putStringSet("hiddenRails", ListUtils.toSet(arrayList2));
            } else {
                edit.remove("hiddenRails");
            }
        }
        // Written after the loop in the same editor, so the profile's own name and kids flag win
        // over any values the snapshot held for these keys.
        edit.putString("profileName", labelItem.getName());
        edit.putBoolean("kidsMode", labelItem.isKids());
        // Stores the current time, so uiRevision differs after every restore.
        edit.putLong("uiRevision", System.currentTimeMillis());
        edit.apply();
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
        if (jSONObject != null) {
            optJSONArray = jSONObject.optJSONArray("hidden");
        } else {
            optJSONArray = null;
        }
        // Empty entries are skipped, and the LinkedHashSet drops duplicates while keeping
        // first-seen order.
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            for (int i2 = 0; i2 < length; i2++) {
                String optString = optJSONArray.optString(i2);
                if (optString.length() <= 0) {
                    optString = null;
                }
                if (optString != null) {
                    linkedHashSet.add(optString);
                }
            }
        }
        // Replaces the whole library hidden set, so ids hidden under the previous profile are not
        // carried over.
        context.getApplicationContext().getSharedPreferences("library", 0).edit().putStringSet("hidden", linkedHashSet).apply();
        // Runs last, after both preference editors have applied their changes.
        AppStyle.loadPreferences(context);
    }

    /**
     * The passed list itself becomes the cache before the write, so loadProfiles returns it at
     * once, even while apply() is still writing to disk. It stores id, name, color, icon and kids,
     * the same fields loadProfiles reads back. Any throwable is rethrown unchanged through
     * sneakyThrow.
     */
    public static void saveProfiles(Context context, List list) {
        try {
            ProfileStore.cachedProfiles = list;
            JSONArray jSONArray = new JSONArray();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                LabelItem labelItem = (LabelItem) it.next();
                jSONArray.put(new JSONObject().put("id", labelItem.getId()).put("name", labelItem.getName()).put("color", labelItem.getColor()).put("icon", labelItem.getIcon()).put("kids", labelItem.isKids()));
            }
            context.getApplicationContext().getSharedPreferences("profiles", 0).edit().putString("list", jSONArray.toString()).apply();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Requires isPickerEnabled, plus any one of: z2, the kids-mode preference, an active kids
     * profile, or z. A null active profile only removes that one condition.
     */
    public static boolean shouldShowPicker(MainActivity activity, LabelItem active, boolean z, boolean z2) {
        return Prefs.isPickerEnabled(activity) && (z2 || Prefs.isKidsMode(activity) || (active != null && active.isKids()) || z);
    }

    /**
     * Returns an empty list when CommonUtils.isDisabled(). Otherwise it returns the stored
     * profiles after making sure activeId names one of them. With none stored, it creates, saves
     * and activates a "default" profile.
     */
    public final synchronized List getProfiles(Context context) {
        if (CommonUtils.isDisabled()) {
            return EmptyList.INSTANCE;
        }
        List loadProfiles = ProfileStore.loadProfiles(context);
        if (!loadProfiles.isEmpty()) {
            String string = context.getApplicationContext().getSharedPreferences("profiles", 0).getString("activeId", "");
            if (string == null) {
                string = "";
            }
            if (!loadProfiles.isEmpty()) {
                Iterator it = loadProfiles.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (StringUtils2.equal(((LabelItem) it.next()).getId(), string)) {
                            break;
                        }
                    } else {
                        // The stored active id no longer matches any profile
                        context.getApplicationContext().getSharedPreferences("profiles", 0).edit().putString("activeId", ((LabelItem) ListUtils.last(loadProfiles)).getId()).apply();
                        break;
                    }
                }
            } else {
                context.getApplicationContext().getSharedPreferences("profiles", 0).edit().putString("activeId", ((LabelItem) ListUtils.last(loadProfiles)).getId()).apply();
            }
            return loadProfiles;
        }
        // The name comes from the "profileName" home preference, with a fixed fallback when it is
        // blank.
        String trimmed = StringUtils.trim(Prefs.getString(context, "profileName")).toString();
        String obj = trimmed.length() == 0 ? "Основной" : trimmed;
        int[] palette = Prefs.palette;
        // The color index uses floorMod, so a negative hash still lands in range: hash -7 with 8
        // colors gives 1. A blank name hashes the empty string to 0 and gets palette[0]. The kids
        // flag comes from the current kids-mode preference.
        LabelItem labelItem = new LabelItem(palette[Math.floorMod(trimmed.hashCode(), palette.length)], "default", obj, "", Prefs.isKidsMode(context));
        ProfileStore.saveProfiles(context, MathUtils2.listOf(labelItem));
        context.getApplicationContext().getSharedPreferences("profiles", 0).edit().putString("activeId", labelItem.getId()).apply();
        // Called only after activeId is written, because saveSnapshot does nothing unless the id
        // it receives is the active one.
        saveSnapshot(context, labelItem.getId());
        return MathUtils2.listOf(labelItem);
    }

    /**
     * Stores the current home settings as the snapshot for id str, but only when str is the active
     * id; any other id returns without writing. Only values of the expected type are copied. Any
     * queued deferred save is cancelled first. The result has the shape
     * {"version":1,"home":{...},"hidden":[...]}.
     */
    public final synchronized void saveSnapshot(Context context, String str) {
        try {
            if (CommonUtils.isDisabled()) {
                return;
            }
            SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("profiles", 0);
            Set set = null;
            if (!StringUtils2.equal(sharedPreferences.getString("activeId", null), str)) {
                return;
            }
            ProfileStore.cancelPendingSave();
            Map<String, ?> all = context.getApplicationContext().getSharedPreferences("home", 0).getAll();
            JSONObject jSONObject = new JSONObject();
            Iterator it = ProfileStore.homeStringKeys.iterator();
            while (it.hasNext()) {
                String str3 = (String) it.next();
                Object obj = all.get(str3);
                String str2;
                if (obj instanceof String) {
                    str2 = (String) obj;
                } else {
                    str2 = null;
                }
                if (str2 != null) {
                    jSONObject.put(str3, str2);
                }
            }
            Iterator it2 = ProfileStore.homeBoolKeys.iterator();
            while (it2.hasNext()) {
                String str4 = (String) it2.next();
                Object obj2 = all.get(str4);
                Boolean bool = null;
                if (obj2 instanceof Boolean) {
                    bool = (Boolean) obj2;
                }
                if (bool != null) {
                    jSONObject.put(str4, bool.booleanValue());
                }
            }
            Iterator it3 = ProfileStore.homeIntKeys.iterator();
            while (it3.hasNext()) {
                String str5 = (String) it3.next();
                Object obj3 = all.get(str5);
                Number number = null;
                if (obj3 instanceof Integer) {
                    number = (Integer) obj3;
                }
                if (number != null) {
                    jSONObject.put(str5, number.intValue());
                }
            }
            // hiddenRails is saved in ReeloTabs order and only for known tabs. An empty or missing
            // set is omitted, so a later restore removes the key.
            Object obj4 = all.get("hiddenRails");
            if (obj4 instanceof Set) {
                set = (Set) obj4;
            }
            if (set != null && !set.isEmpty()) {
                Iterable tabs = ReeloTabs.getTabs();
                ArrayList arrayList = new ArrayList();
                Iterator it4 = tabs.iterator();
                while (it4.hasNext()) {
                    Object next = it4.next();
                    if (set.contains((String) next)) {
                        arrayList.add(next);
                    }
                }
                jSONObject.put("hiddenRails", new JSONArray(arrayList));
            }
            JSONArray jSONArray2 = new JSONArray();
            SharedPreferences sharedPreferences2 = context.getApplicationContext().getSharedPreferences("library", 0);
            Set emptySet = EmptySet.INSTANCE;
            Set<String> stringSet = sharedPreferences2.getStringSet("hidden", emptySet);
            // Guards against a null set, so the hidden array is simply empty in that case.
            Iterator it5 = (stringSet != null ? stringSet : emptySet).iterator();
            while (it5.hasNext()) {
                jSONArray2.put((String) it5.next());
            }
            JSONObject put = new JSONObject().put("version", 1).put("home", jSONObject).put("hidden", jSONArray2);
            context.getApplicationContext().getSharedPreferences("profiles", 0).edit().putString("snap:" + str, put.toString()).apply();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Debounces snapshot saves. Each call cancels the queued action and posts a new one 280 ms
     * later, so in a burst of calls only the last one runs. It uses loadProfiles rather than
     * getProfiles, so with no stored profiles nothing is created and nothing is scheduled.
     */
    public final synchronized void scheduleSnapshot(Context context) {
        String last;
        if (StringUtils2.isLocked) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        List loadProfiles = ProfileStore.loadProfiles(applicationContext);
        if (loadProfiles.isEmpty()) {
            return;
        }
        String string = applicationContext.getApplicationContext().getSharedPreferences("profiles", 0).getString("activeId", "");
        if (string == null) {
            string = "";
        }
        // An empty activeId falls back to the last profile's id.
        if (string.length() == 0) {
            last = ((LabelItem) ListUtils.last(loadProfiles)).getId();
        } else {
            last = string;
        }
        ProfileStore.cancelPendingSave();
        // Read after cancelPendingSave has incremented revision, so the new action holds the
        // current value.
        long j = ProfileStore.revision;
        DeferredAction deferredAction = new DeferredAction(j, applicationContext, last, (byte) 0);
        ProfileStore.pendingSnapshot = deferredAction;
        mainHandler.postDelayed(deferredAction, 280L);
    }

    /**
     * Copies the home "profileName" and "kidsMode" preferences into the active profile's entry
     * when either differs, then snapshots the active profile. A blank name keeps the profile's
     * existing name.
     */
    public final synchronized void syncActiveProfile(Context context) {
        if (StringUtils2.isLocked) {
            return;
        }
        List loadProfiles = ProfileStore.loadProfiles(context);
        if (loadProfiles.isEmpty()) {
            return;
        }
        LabelItem activeProfile = getActiveProfile(context);
        String obj = StringUtils.trim(Prefs.getString(context, "profileName")).toString();
        // The default is the profile's own flag, so a missing kidsMode key counts as no change.
        boolean z = Prefs.getBoolean(context, "kidsMode", activeProfile.isKids());
        if (obj.length() == 0) {
            obj = activeProfile.getName();
        }
        if (!StringUtils2.equal(obj, activeProfile.getName()) || z != activeProfile.isKids()) {
            ArrayList arrayList = new ArrayList();
            Iterator it = loadProfiles.iterator();
            while (it.hasNext()) {
                LabelItem labelItem = (LabelItem) it.next();
                // The active profile is replaced by a copy carrying the new name and kids flag;
                // other entries are kept as they are.
                arrayList.add(StringUtils2.equal(labelItem.getId(), activeProfile.getId()) ? LabelItem.copy(labelItem, obj, 0, null, z, 13) : labelItem);
            }
            ProfileStore.saveProfiles(context, arrayList);
        }
        // Runs whether or not the list changed, so the snapshot follows the current home settings.
        saveSnapshot(context, activeProfile.getId());
    }

    /**
     * Returns the cache when set. Otherwise it parses the "list" preference, which has no lock of
     * its own. Entries that are not objects, or that have an empty id or name, are skipped.
     * Missing color, icon and kids fields default to the name-hash palette color, "", and false.
     * For example, [{"id":"a","name":"A"},{"id":"","name":"B"},5] yields only profile a.
     */
    public static List loadProfiles(Context context) {
        Object result;
        List list;
        LabelItem item;
        List list2 = cachedProfiles;
        if (list2 != null) {
            return list2;
        }
        List emptyList = EmptyList.INSTANCE;
        try {
            String string = context.getApplicationContext().getSharedPreferences("profiles", 0).getString("list", "");
            if (string == null) {
                string = "";
            }
            if (string.length() == 0) {
                return emptyList;
            }
            JSONArray jSONArray = new JSONArray(string);
            IntRange range = MathUtils2.range(0, jSONArray.length());
            ArrayList arrayList = new ArrayList();
            result = arrayList;
            Iterator it = range.iterator();
            while (((IntIterator) it).hasNext()) {
                JSONObject optJSONObject = jSONArray.optJSONObject(((IntIterator) it).nextInt());
                item = null;
                if (optJSONObject != null) {
                    String optString = optJSONObject.optString("id");
                    String optString2 = optJSONObject.optString("name");
                    if (optString.length() != 0 && optString2.length() != 0) {
                        int[] iArr = Prefs.palette;
                        item = new LabelItem(optJSONObject.optInt("color", iArr[Math.floorMod(optString2.hashCode(), iArr.length)]), optString, optString2, optJSONObject.optString("icon", ""), optJSONObject.optBoolean("kids", false));
                    }
                }
                if (item != null) {
                    arrayList.add(item);
                }
            }
        } catch (Throwable th) {
            // Malformed JSON yields an empty list instead of an exception.
            result = StringUtils2.createFailure(th);
        }
        if (!Result2.isFailure(result)) {
            list = (List) result;
        } else {
            list = emptyList;
        }
        // An empty result is not cached, so each call reads the preference again until profiles
        // exist.
        if (!list.isEmpty()) {
            ProfileStore.cachedProfiles = list;
        }
        return list;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
