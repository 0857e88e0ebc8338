/*
 * Checks and writes preference backups made of named sections, each a map of keys to values.
 * parseBackup reads the bytes through PrefsBackup and rejects any key that isAllowedEntry refuses.
 * Unless isEmpty is true, it also checks that the profiles, home, alice, smarthome and screentime
 * sections agree with each other, and it returns only the sections named in allowedKeys.
 * encodeBackup uses the same whitelist but drops refused keys instead of failing. createCipher
 * builds an AES-GCM cipher tied to two hex ids, and digestPrefix turns part of a SHA-256 digest
 * into a string.
 */
package app.core;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BackupUtils {
    public static final SecureRandom secureRandom = new SecureRandom();
    /**
     * Matches exactly 64 lowercase hex characters, the text form of 32 bytes.
     */
    public static final PatternWrapper hex256Pattern = new PatternWrapper("[0-9a-f]{64}");
    /**
     * Matches exactly 32 lowercase hex characters; requireHex32 uses it to check the ids bound
     * into the cipher.
     */
    public static final PatternWrapper hex128Pattern = new PatternWrapper("[0-9a-f]{32}");
    /**
     * In these sections isAllowedEntry accepts every key, except that home refuses the keys in
     * uiStateKeys.
     */
    public static final Set<String> mainSections = SetUtils.setOf(new String[]{"home", "profiles", "library", "inputs", "remote_keys", "remote_options", "smarthome", "adblock"});
    /**
     * Sections outside mainSections accept only the keys listed here, so ("weather", "city") is
     * accepted and ("weather", "units") is refused. A section missing from this map accepts no
     * keys at all.
     */
    public static final Map<String, Set<String>> defaultProfiles = MapUtils.mapOf(new Pair2[]{new Pair2("alice", SetUtils.setOf(new String[]{"client", "access"})), new Pair2("screentime", CloseableUtils.setOf("limits")), new Pair2("weather", SetUtils.setOf(new String[]{"city", "auto"})), new Pair2("calendar", CloseableUtils.setOf("savedUrl")), new Pair2("updates", CloseableUtils.setOf("auto")), new Pair2("reelo_hub", CloseableUtils.setOf("sync_profile")), new Pair2("apple_remote", CloseableUtils.setOf("enabled")), new Pair2("local_adb", CloseableUtils.setOf("autoRepair")), new Pair2("phone-upload", CloseableUtils.setOf("enabled")), new Pair2("redesk_vpn", SetUtils.setOf(new String[]{"enabled", "split_mode", "split_include_apps", "split_exclude_apps", "auto_reconnect"}))});
    /**
     * Every section name that parseBackup keeps in its result; any other section is left out of
     * the returned map.
     */
    public static final LinkedHashSet allowedKeys = SetUtils.plus(mainSections, defaultProfiles.keySet());
    /**
     * Keys in the home section that are never accepted when reading a backup and never written
     * when encoding one.
     */
    public static final Set<String> uiStateKeys = SetUtils.setOf(new String[]{"uiRevision", "lastGrid", "lastHome", "recentApps", "lastSeenEpisodes", "themeLast", "reeloLastTab", "openedNews"});

    /**
     * Every rejection goes through Failures.illegalArgument with "Failed requirement.", except
     * when no profile matches activeId, which throws NoSuchElementException. JSON parsing and cast
     * errors propagate unchanged. isEmpty both inverts the flag given to readBackup and skips
     * every cross-section check.
     */
    public static LinkedHashMap parseBackup(byte[] data, boolean isEmpty) throws IOException, NoSuchAlgorithmException, JSONException {
        data.getClass();
        List<String> sectionNames = PrefsBackup.SECTIONS;
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        MediaCodecFactory backup = PrefsBackup.readBackup(stream, null, !isEmpty);
        // A backup whose asyncEnabled flag is set is rejected before any section is looked at.
        if (backup.asyncEnabled) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        // Maps each section name to its own key/value map.
        LinkedHashMap sections = (LinkedHashMap) backup.callbackThreadSupplier;
        if (!sections.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) sections.entrySet()) {
                String section = (String) entry.getKey();
                Set<String> keySet = ((Map) entry.getValue()).keySet();
                if (keySet == null || !keySet.isEmpty()) {
                    for (String key : keySet) {
                        // One refused key rejects the whole backup, whereas the final loop and
                        // encodeBackup drop what they refuse without failing.
                        if (!isAllowedEntry(section, key)) {
                            Failures.illegalArgument("Failed requirement.");
                            return null;
                        }
                    }
                }
            }
        }
        // The checks below assume the profiles, home, alice, smarthome and screentime sections can
        // all be looked up.
        if (!isEmpty) {
            Map profiles = (Map) MapUtils.getValue(sections, "profiles");
            Object listValue = profiles.get("list");
            // getClass throws a NullPointerException when list is missing, before the cast and the
            // JSON parse run.
            listValue.getClass();
            String listJson = (String) listValue;
            JSONArray profileArray = new JSONArray(listJson);
            Object activeValue = profiles.get("activeId");
            activeValue.getClass();
            String activeId = (String) activeValue;
            int length = profileArray.length();
            ArrayList profileList = new ArrayList(length);
            for (int i = 0; i < length; i++) {
                profileList.add(profileArray.getJSONObject(i));
            }
            // Every profile needs a non-blank id and name; getString throws a JSONException when
            // either key is missing.
            if (!profileList.isEmpty()) {
                Iterator profileIterator = profileList.iterator();
                while (profileIterator.hasNext()) {
                    JSONObject profile = (JSONObject) profileIterator.next();
                    String id = profile.getString("id");
                    id.getClass();
                    if (!StringUtils.isBlank(id)) {
                        String name = profile.getString("name");
                        name.getClass();
                        if (!StringUtils.isBlank(name)) {
                            continue;
                        }
                    }
                    Failures.illegalArgument("Failed requirement.");
                    return null;
                }
            }
            // seenIds.add returns false for an id it has already seen, so ids [a, b, a] give 2
            // unique entries against 3 in the list, and the backup is rejected.
            HashSet seenIds = new HashSet();
            ArrayList uniqueProfiles = new ArrayList();
            for (Object profile : profileList) {
                if (seenIds.add(((JSONObject) profile).getString("id"))) {
                    uniqueProfiles.add(profile);
                }
            }
            if (!(uniqueProfiles.size() == profileList.size())) {
                Failures.illegalArgument("Failed requirement.");
                return null;
            }
            // Exactly one profile must have the id activeId: none throws NoSuchElementException.
            Iterator matchIterator = profileList.iterator();
            Object activeProfile = null;
            boolean isFirst = false;
            while (matchIterator.hasNext()) {
                Object next = matchIterator.next();
                if (StringUtils2.areEqual(((JSONObject) next).getString("id"), activeId)) {
                    if (isFirst) {
                        Failures.illegalArgument("Collection contains more than one matching element.");
                        return null;
                    }
                    activeProfile = next;
                    isFirst = true;
                }
            }
            if (!isFirst) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            // The active profile must not be a kids profile; a missing "kids" key counts as false.
            if (!(!((JSONObject) activeProfile).optBoolean("kids", false))) {
                Failures.illegalArgument("Failed requirement.");
                return null;
            }
            Map home = (Map) MapUtils.getValue(sections, "home");
            // A pinHash that is not a String is treated as missing; when present it must be
            // exactly 8 lowercase hex characters.
            Object pinValue = home.get("pinHash");
            if (!(pinValue instanceof String)) {
                pinValue = null;
            }
            String pinHash = (String) pinValue;
            if (pinHash != null) {
                Pattern pinPattern = Pattern.compile("[0-9a-f]{8}");
                pinPattern.getClass();
                if (!pinPattern.matcher(pinHash).matches()) {
                    Failures.illegalArgument("Failed requirement.");
                    return null;
                }
            }
            // The home section must not have kidsMode equal to Boolean.TRUE.
            if (!(!StringUtils2.areEqual(home.get("kidsMode"), Boolean.TRUE))) {
                Failures.illegalArgument("Failed requirement.");
                return null;
            }
            Map alice = (Map) MapUtils.getValue(sections, "alice");
            // An access key may be absent, but when present it must be a non-blank String; any
            // other type fails the cast with ClassCastException.
            if (alice.containsKey("access")) {
                Object accessValue = alice.get("access");
                accessValue.getClass();
                if (StringUtils.isBlank((String) accessValue)) {
                    Failures.illegalArgument("Failed requirement.");
                    return null;
                }
            }
            Map smartHome = (Map) MapUtils.getValue(sections, "smarthome");
            // A smarthome section that contains a sealedToken key is always rejected.
            if (!(!smartHome.containsKey("sealedToken"))) {
                Failures.illegalArgument("Failed requirement.");
                return null;
            }
            Object urlValue = smartHome.get("url");
            if (!(urlValue instanceof String)) {
                urlValue = null;
            }
            String url = (String) urlValue;
            // Empty strings and values that are not strings both count as missing. For example,
            // url "x" with token "" gives urlMissing false and token missing true, so the backup
            // is rejected.
            boolean urlMissing = url == null || url.length() == 0;
            Object tokenValue = smartHome.get("token");
            if (!(tokenValue instanceof String)) {
                tokenValue = null;
            }
            String token = (String) tokenValue;
            // The URL and the token must be both present or both missing.
            if (!(urlMissing == (token == null || token.length() == 0))) {
                Failures.illegalArgument("Failed requirement.");
                return null;
            }
            Map screenTime = (Map) MapUtils.getValue(sections, "screentime");
            Object limitsValue = screenTime.get("limits");
            if (!(limitsValue instanceof String)) {
                limitsValue = null;
            }
            String limits = (String) limitsValue;
            // limits only has to parse as a JSON object; the parsed object is thrown away and a
            // JSONException propagates.
            if (limits != null) {
                new JSONObject(limits);
            }
        }
        // Keeps the input's section order but leaves out any section not in allowedKeys.
        LinkedHashMap result = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) sections.entrySet()) {
            if (allowedKeys.contains((String) entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Walks PrefsBackup.SECTIONS in order, so the output always lists every section in that order.
     * A section missing from the input is written as an empty map, and keys that isAllowedEntry
     * refuses are left out without any error.
     */
    public static byte[] encodeBackup(LinkedHashMap sections) throws IOException, NoSuchAlgorithmException {
        List<String> sectionNames = PrefsBackup.SECTIONS;
        int capacity = MathUtils.mapCapacity(CollectionUtils.collectionSizeOrDefault(sectionNames));
        // Sizes the map for the number of sections, with a floor of 16.
        LinkedHashMap filtered = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object name : sectionNames) {
            Map values = (Map) sections.get((String) name);
            if (values == null) {
                values = java.util.Collections.EMPTY_MAP;
            }
            LinkedHashMap kept = new LinkedHashMap();
            for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
                if (isAllowedEntry((String) name, (String) entry.getKey())) {
                    kept.put(entry.getKey(), entry.getValue());
                }
            }
            filtered.put(name, kept);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrefsBackup.writeBackup(stream, filtered, java.util.Collections.EMPTY_MAP, false, new ProviderFactory2((byte) 6));
        byte[] bytes = stream.toByteArray();
        bytes.getClass();
        return bytes;
    }

    /**
     * key must be exactly 32 bytes, which selects AES-256. The GCM tag is 128 bits, and the caller
     * supplies the IV.
     */
    public static Cipher createCipher(int mode, byte[] key, String firstId, String secondId, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (!(key.length == 32)) {
            Failures.illegalArgument("Failed requirement.");
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Under JCE, updateAAD must come after init and before any data is processed, so the
        // associated data is added last, just before the cipher is returned.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        // Both ids must be 32 lowercase hex characters before they go into the associated data.
        requireHex32(firstId);
        requireHex32(secondId);
        // Under GCM, decryption fails its tag check if either id, or the fixed prefix, differs
        // from the values used at encryption.
        byte[] bytes = ("redesk-backup-v3:android:" + firstId + ":" + secondId).getBytes(TextCharsets.main);
        bytes.getClass();
        cipher.updateAAD(bytes);
        return cipher;
    }

    /**
     * Raises a failure unless hex128Pattern accepts the whole value.
     */
    public static void requireHex32(String value) {
        if (!hex128Pattern.matchesAll(value)) {
            Failures.illegalArgument("Failed requirement.");
        }
    }

    /**
     * home accepts every key except those in uiStateKeys, and the other main sections accept any
     * key. Every other section accepts only the keys listed in defaultProfiles. For example,
     * ("home", "lastGrid") and ("foo", "x") give false, while ("library", "any") and ("updates",
     * "auto") give true. A null argument throws NullPointerException.
     */
    public static boolean isAllowedEntry(String section, String key) {
        section.getClass();
        key.getClass();
        if (!section.equals("home")) {
            if (!mainSections.contains(section)) {
                Set<String> set = defaultProfiles.get(section);
                if (set == null || !set.contains(key)) {
                    return false;
                }
            }
        } else if (uiStateKeys.contains(key)) {
            return false;
        }
        return true;
    }

    /** Settings may be exported while no migration or restore holds them. */
    public static boolean canExport(Context context) {
        return !StringUtils2.migrationLocked && !StringUtils2.restoreLocked;
    }

    /** Every backed-up preference file, by name, as a copy of its entries in stored order. */
    public static LinkedHashMap exportSettings(Context context) {
        LinkedHashMap sections = new LinkedHashMap();
        for (String name : PrefsBackup.SECTIONS) {
            sections.put(name, new LinkedHashMap(context.getSharedPreferences(name, 0).getAll()));
        }
        return sections;
    }

    /**
     * Writes restored settings: under the ProfileStore lock, with restoreLocked set so that no
     * export, backup or migration reads them half written, runs apply once check still answers
     * true; then the profiles are read afresh and uiRevision makes the screens rebuild.
     */
    public static Object applyRestore(Context context, ValueProvider check, ValueProvider apply) {
        synchronized (ProfileStore.instance) {
            if (StringUtils2.restoreLocked || StringUtils2.migrationLocked || !Boolean.TRUE.equals(check.getValue())) {
                throw new IllegalStateException("Check failed.");
            }
            StringUtils2.restoreLocked = true;
            try {
                Object result = apply.getValue();
                ProfileStore.instance.invalidateCache();
                context.getApplicationContext().getSharedPreferences("home", 0).edit()
                        .putLong("uiRevision", System.currentTimeMillis()).apply();
                return result;
            } finally {
                StringUtils2.restoreLocked = false;
            }
        }
    }

    /**
     * Restores a decrypted cloud backup: the archive is read and checked at once (the caller wipes
     * data right after), then its sections are written through applyRestore.
     */
    public static void restoreBackup(Context context, byte[] data, ValueProvider check) throws IOException, NoSuchAlgorithmException, JSONException {
        LinkedHashMap sections = parseBackup(data, false);
        applyRestore(context, check, new BackgroundTask7(context, sections));
    }

    public static String digestPrefix(String input) throws NoSuchAlgorithmException {
        input.getClass();
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        // The input is encoded with TextCharsets.alternate before hashing, so the result depends
        // on that charset.
        byte[] bytes = input.getBytes(TextCharsets.alternate);
        bytes.getClass();
        byte[] digest = messageDigest.digest(bytes);
        digest.getClass();
        // Keeps at most the first 16 bytes of the digest.
        List list;
        // A SHA-256 digest is 32 bytes, so this branch runs and keeps bytes 0 to 15.
        if (16 < digest.length) {
            ArrayList<Byte> taken = new ArrayList<>(16);
            for (byte b : digest) {
                taken.add(b);
                if (taken.size() == 16) {
                    break;
                }
            }
            list = taken;
        } else if (digest.length == 0) {
            list = EmptyList.EMPTY;
        } else if (digest.length == 1) {
            list = MathUtils2.listOfOne(digest[0]);
        } else {
            ArrayList<Byte> all = new ArrayList<>(digest.length);
            for (byte b : digest) {
                all.add(b);
            }
            list = all;
        }
        // The kept bytes are joined with no separator, and TypedValueConverter turns each byte
        // into text.
        return ListUtils.joinToString(list, "", new TypedValueConverter((byte) 1), 30);
    }
}
