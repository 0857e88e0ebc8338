/*
 * Links a device's activation to cloud settings backups, lists and uploads encrypted backups, and
 * tracks automatic-sync consent. fetchBackup produces the TaggedValue2 that uploadBackup later
 * takes as its current state. uploadBackup exports a settings snapshot, obtains a server key
 * through fetchBackupKey, encrypts with it, sends the result, and records an uploaded marker that
 * fetchBackup compares on the next listing. Consent lives in the cloud_consent_v3 preferences as a
 * truncated token hash plus a slot key. Static state such as the pending task, listener map, last
 * sync time and syncing flag is shared across threads, and registration and unregistration are
 * synchronized on the singleton.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.brivotra.launcher.RedeskGuard;
import ru.brivotra.launcher.SettingsActivity;

public final class ActivationCache {
    /**
     * Set elsewhere; unregisterAll removes it from the main handler before clearing it.
     */
    public static volatile ShowToastTask pendingTask;
    public static final ActivationCache INSTANCE = new ActivationCache();
    /**
     * Maps a preference file name to its change listener. An empty map means nothing is
     * registered, which registerListeners checks to avoid registering twice.
     */
    public static final LinkedHashMap listeners = new LinkedHashMap();
    /**
     * SystemClock.elapsedRealtime of the last confirmed upload.
     */
    public static volatile long lastSyncTime;
    /**
     * Allows only one runAsync download at a time. Nothing in this class clears it after runAsync
     * sets it.
     */
    public static final AtomicBoolean syncing = new AtomicBoolean(false);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * The conditions short-circuit in order, so an empty sHash fails immediately. computeLinkToken
     * returns an empty string when there is no token, so a missing token never produces a match.
     */
    public static boolean isLinkedTo(Context context, String sHash) {
        boolean result = sHash.length() > 0
                && ActivationManager.verifyActivation(context)
                && !StringUtils.cloudLocked
                && !StringUtils.cloudSuspended
                && !AppSettings.isRestricted(context)
                && !ProfileStore.instance.getActiveProfile(context).kids
                && ActivationCache.computeLinkToken(context).equals(sHash);
        return result;
    }

    public static boolean isLinkedToBackup(Context context, TaggedValue2 backup) {
        context.getClass();
        backup.getClass();
        // The backup's value field is the link hash compared against this device's token.
        return ActivationCache.isLinkedTo(context, backup.value);
    }

    /**
     * Builds a one-line title from the creation date in the device locale, the first four
     * characters of the slot in upper case, the size in whole KB, and the source.
     */
    public static String formatBackupTitle(BackupInfo info) {
        info.getClass();
        Date dateObj = new Date(info.createdAt);
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault());
        String dateStr = formatter.format(dateObj);

        String shortId = info.slot;
        String tvId = TextUtils2.take(4, shortId);
        Locale locale = Locale.ROOT;
        locale.getClass();
        // Locale.ROOT keeps the upper-casing independent of locale-specific case rules.
        tvId = tvId.toUpperCase(locale);

        // Rounds up: 1 byte gives 1 KB, 1024 gives 1, 1025 gives 2.
        int sizeKb = (info.size + 1023) / 1024;
        String source = info.source;

        return dateStr + " \u00b7 \u0422\u0412 " + tvId + " \u00b7 " + sizeKb + " \u041a\u0411 \u00b7 " + source;
    }

    /**
     * Consent counts only while the stored value equals the first 16 characters of the SHA-256 hex
     * of the current activation token. Replacing the token therefore makes earlier consent stop
     * matching.
     */
    public static boolean isCloudConsentGiven(Context context) {
        context.getClass();
        SharedPreferences prefs = context.getSharedPreferences("cloud_consent_v3", 0);
        String consentHash = prefs.getString("account", "");
        if (consentHash == null) consentHash = "";


        String accountConsent = consentHash;
        if (accountConsent.length() > 0) {

            RedeskGuard guard = RedeskGuard.INSTANCE;
            SharedPreferences accountPrefs = context.getApplicationContext().getSharedPreferences("reelo_activation", 0);
            String token = accountPrefs.getString("token", "");
            if (token == null) token = "";

            if (accountConsent.equals(TextUtils2.take(16, RedeskGuard.sha256Hex(token)))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lists backups with request code 15 and requires ok to be true. It parses every entry,
     * rejects the whole response if any slot repeats, validates scope and slot, and sorts the
     * entries. It then checks whether this device uploaded the latest revision.
     */
    public static TaggedValue2 fetchBackup(CloudSyncClient api) {
        try {
            JSONObject response = CloudSyncClient.request(api, null, null, 15);
            String deviceId = api.deviceId;
            if (response.getBoolean("ok")) {
                JSONArray backups = response.getJSONArray("backups");
                int length = backups.length();
                ArrayList parsed = new ArrayList(length);
                boolean uploaded = false;
                for (int i = 0; i < length; i++) {
                    JSONObject item = backups.getJSONObject(i);
                    item.getClass();
                    parsed.add(BackupInfo.fromJson(item));
                }

                // Every backup slot may appear only once.
                HashSet seen = new HashSet();
                ArrayList unique = new ArrayList();
                int size = parsed.size();
                int index = 0;
                while (index < size) {
                    Object entry = parsed.get(index);
                    index++;
                    if (seen.add(((BackupInfo) entry).slot)) {
                        unique.add(entry);
                    }
                }

                // Any duplicated slot makes the sizes differ and leads to Checks.failRequirement.
                if (unique.size() == parsed.size()) {
                    SecureRandom random = BackupUtils.secureRandom;
                    String scope = response.getString("scope");
                    scope.getClass();
                    BackupUtils.requireHex32(scope);
                    String slot = response.getString("slot");
                    slot.getClass();
                    BackupUtils.requireHex32(slot);
                    List sorted = ListUtils.sortedWith(parsed, new SortComparator2((byte) 2));
                    boolean legacy = response.optBoolean("legacy", false);
                    ScopedRequirement backupSet = new ScopedRequirement(scope, slot, sorted, legacy);
                    BackupInfo match = backupSet.match;
                    if (match != null) {
                        String uploadedKey = api.context.getSharedPreferences("cloud_upload_v3", 0).getString("uploaded", null);
                        String prefix = TextUtils2.prefixBefore(deviceId, ':');
                        String revision = match.revision;
                        // The marker format is device-id prefix, slot key and revision joined by
                        // colons, the same string uploadBackup stores after a confirmed upload.
                        if (StringUtils.areEqual(uploadedKey,
                                new StringBuilder(prefix).append(":").append(backupSet.key).append(":").append(revision).toString())) {
                            uploaded = true;
                        }
                    }
                    return new TaggedValue2(backupSet, deviceId, uploaded);
                }
                Checks.failRequirement("Failed requirement.");
                return null;
            }
            Checks.failRequirement("Failed requirement.");
            return null;
        } catch (Throwable t) {
            // Checked exceptions are rethrown unchanged rather than wrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns an empty string while the cloud is locked or suspended or no activation token is
     * stored.
     */
    public static String computeLinkToken(Context context) {
        if (!StringUtils.cloudLocked && !StringUtils.cloudSuspended) {

            SharedPreferences accountPrefs = context.getApplicationContext().getSharedPreferences("reelo_activation", 0);
            String token = accountPrefs.getString("token", "");

            if (token == null) token = "";
            if (TextUtils2.isBlank(token)) {
                return "";
            }

            String profileId = ProfileStore.instance.getActiveProfile(context).id;

            SharedPreferences homePrefs = context.getSharedPreferences("home", 0);
            String pinHash = homePrefs.getString("pinHash", "");

            String accountId = TextUtils2.take(16, RedeskGuard.sha256Hex(token));
            // The second half depends on the active profile id and the stored PIN hash, so
            // switching profile or changing the PIN yields a different token and breaks
            // isLinkedTo.
            String profilePinHash = TextUtils2.take(16, RedeskGuard.sha256Hex(profileId + ":" + pinHash));

            return accountId + ":" + profilePinHash;

        }

        return "";
    }

    /**
     * The latest backup's revision, or an empty string when there is none, is sent both when
     * requesting the key and in the upload body.
     */
    public static TaggedValue2 uploadBackup(CloudSyncClient api, TaggedValue2 current, boolean automatic) {
        try {
            ScopedRequirement backupSet = current.name;
            BackupInfo latest = backupSet.match;
            String previous;
            if (latest != null) {
                previous = latest.revision;
            } else {
                previous = null;
            }

            if (previous == null) {
                previous = "";
            }

            // Permission is checked here, before exporting, and again after encryption just before
            // sending. A consent change during the slower steps then stops the upload.
            if (isUploadAllowed(automatic, current, api, backupSet)) {
                Context context = api.context;
                context.getClass();

                ProfileStore config = ProfileStore.instance;
                LinkedHashMap snapshot;
                // Holding the ProfileStore lock makes saving the active profile's snapshot and
                // exporting the settings one step. Export is refused when not permitted or when
                // the cloud is locked or suspended.
                synchronized (config) {
                    if (!BackupUtils.canExport(context) || StringUtils.cloudLocked || StringUtils.cloudSuspended) {
                        throw new IllegalStateException("Check failed.");
                    }
                    config.saveSnapshot(context, config.getActiveProfile(context).id);
                    snapshot = BackupUtils.exportSettings(context);
                }

                DialogFactory.tokenCodec.unseal((Map) MapUtils.getValue(snapshot, "smarthome"));
                Map alice = (Map) MapUtils.getValue(snapshot, "alice");
                Object access = alice.get("access");
                String accessToken;
                if (access instanceof String) {
                    accessToken = (String) access;
                } else {
                    accessToken = null;
                }
                // Only a non-empty string access token is replaced in the snapshot by its
                // decrypted form, which the backup's own encryption protects. A null result goes
                // to Checks.fail.
                if (accessToken != null && accessToken.length() != 0) {
                    CloudClient cloudClient = CloudClient.INSTANCE;
                    String sealed = CloudClient.decryptToken(accessToken);
                    if (sealed == null) {
                        Checks.fail("Required value was null.");
                        return null;
                    }
                    alice.put("access", sealed);
                }

                byte[] payload = BackupUtils.encodeBackup(snapshot);
                BackupUtils.parseBackup(payload, false);
                String encrypted;
                try {
                    // The size limit is enforced before any key is requested. The finally block
                    // wipes the payload even when this check throws.
                    if (payload.length > 16777188) {
                        throw new SizeException("\u041e\u0431\u044a\u0451\u043c \u043a\u043e\u043f\u0438\u0438 \u043f\u0440\u0435\u0432\u044b\u0448\u0430\u0435\u0442 16 \u041c\u0411.");
                    }
                    // fetchBackupKey passes the decoded key to EncryptCallback, whose return value
                    // is the encrypted text.
                    encrypted = (String) fetchBackupKey(api, backupSet.scope, backupSet.name, previous, new EncryptCallback(payload, backupSet, (byte) 4));
                } finally {
                    // The plain settings must not stay in memory.
                    Arrays.fill(payload, 0, payload.length, (byte) 0);
                }

                // The revision is computed locally from the encrypted text, so the server's echo
                // can be checked against it.
                String revision = BackupUtils.digestPrefix(encrypted);
                JSONObject body = new JSONObject().put("scope", backupSet.scope).put("slot", backupSet.name).put("previous", previous);
                String model = Build.MODEL;
                String deviceName = TextUtils2.trim(model == null ? "" : model).toString();
                // The device name is Build.MODEL trimmed, replaced by a fixed name when blank, and
                // cut to 64 characters.
                JSONObject request = body.put("deviceName", TextUtils2.take(64, TextUtils2.isBlank(deviceName) ? "Android TV" : deviceName))
                        .put("versionName", "0.26.35").put("data", encrypted);

                if (isUploadAllowed(automatic, current, api, backupSet)) {
                    BackupInfo created = backupSet.matchResponse(CloudSyncClient.request(api, null, request, 11), null);
                    // The server must report the same revision that was computed locally;
                    // otherwise Checks.fail is called and nothing is recorded.
                    if (created.revision.equals(revision)) {
                        SharedPreferences.Editor editor = api.context.getSharedPreferences("cloud_upload_v3", 0).edit();
                        String prefix = TextUtils2.prefixBefore(api.deviceId, ':');
                        String slotKey = backupSet.key;
                        editor.putString("uploaded",
                                new StringBuilder(prefix).append(":").append(slotKey).append(":").append(revision).toString()).apply();
                        ActivationCache.lastSyncTime = SystemClock.elapsedRealtime();
                        // The new entry goes first, followed by backups from other slots. Older
                        // entries for this slot are dropped from the returned list.
                        List head = MathUtils2.listOfOne(created);
                        Iterable existing = backupSet.requirements;
                        ArrayList others = new ArrayList();
                        for (Object entry : existing) {
                            if (!((BackupInfo) entry).slot.equals(backupSet.name)) {
                                others.add(entry);
                            }
                        }
                        ArrayList merged = ListUtils.concat(head, others);
                        return new TaggedValue2(new ScopedRequirement(backupSet.scope, backupSet.name, merged, backupSet.optional), api.deviceId, true);
                    }
                    Checks.fail("Check failed.");
                    return null;
                }
                Checks.fail("Check failed.");
                return null;
            }

            Checks.fail("Check failed.");
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Manual uploads are always allowed. Automatic ones also need current.enabled, stored consent,
     * and a consent slot equal to this backup set's slot key.
     */
    public static final boolean isUploadAllowed(boolean automatic, TaggedValue2 current, CloudSyncClient api, ScopedRequirement backupSet) {
        Context context = api.context;
        boolean allowed;
        if (!automatic) {
            allowed = true;
        } else if (current.defaultValue && isCloudConsentGiven(context) && StringUtils.areEqual(
                context.getSharedPreferences("cloud_consent_v3", 0).getString("slot", ""), backupSet.key)) {
            allowed = true;
        } else {
            allowed = false;
        }

        return allowed;
    }

    /**
     * Posts the sync task to the main thread only while consent holds and the cloud is neither
     * locked nor suspended.
     */
    public static void scheduleSync(Context context) {
        Context applicationContext = context.getApplicationContext();
        applicationContext.getClass();
        if (isCloudConsentGiven(applicationContext) && !StringUtils.cloudLocked && !StringUtils.cloudSuspended) {
            mainHandler.post(new BackgroundTask4(applicationContext, (byte) 12));
        }
    }

    public static String getAutoBackupLabel(SettingsActivity activity) {
        String label;
        if (isCloudConsentGiven((Context) activity)) {
            label = "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438";
        } else {
            label = "\u0412\u0440\u0443\u0447\u043d\u0443\u044e";
        }

        return label;
    }


    /**
     * Requests the key with code 3 and accepts it only if ok is true, the response echoes the same
     * scope, slot and revision, the revision is empty or matches revisionPattern, and the key
     * matches hex256Pattern. Any other case goes to Checks.failRequirement.
     */
    public static Object fetchBackupKey(CloudSyncClient api,
                                        String scope,
                                        String slot,
                                        String revision,
                                        ResultCallback2 callback) throws IOException, SizeException, JSONException {
        JSONObject response = CloudSyncClient.request(api, null,
                new JSONObject().put("scope", scope).put("slot", slot).put("revision", revision), 3);
        SecureRandom random = BackupUtils.secureRandom;
        if (response.getBoolean("ok")) {
            String responseScope = response.getString("scope");
            BackupUtils.requireHex32(scope);
            if (StringUtils.areEqual(responseScope, scope)) {
                String responseSlot = response.getString("slot");
                BackupUtils.requireHex32(slot);
                if (StringUtils.areEqual(responseSlot, slot) && StringUtils.areEqual(response.getString("revision"), revision)) {
                    if (revision.length() == 0 || BackupUtils.hex128Pattern.matchesAll(revision)) {
                        // Removing the key takes it out of the response object instead of just
                        // reading it.
                        Object removed = response.remove("key");
                        removed.getClass();
                        String keyHex = (String) removed;
                        if (BackupUtils.hex256Pattern.matchesAll(keyHex)) {
                            // Decode the hex key into 32 bytes.
                            byte[] key = new byte[32];
                            for (int i = 0; i < 32; i++) {
                                // Two hex characters make one byte: "1f" gives 1 × 16 + 15 = 31.
                                int offset = i * 2;
                                int high = Character.digit(keyHex.charAt(offset), 16) * 16;
                                key[i] = (byte) (Character.digit(keyHex.charAt(offset + 1), 16) + high);
                            }
                            try {
                                // The callback must finish with the key before it returns, because
                                // the array is zeroed right afterwards.
                                return callback.invoke(key);
                            } finally {
                                // Always wipe the key after use.
                                Arrays.fill(key, 0, 32, (byte) 0);
                            }
                        }
                        Checks.failRequirement("Failed requirement.");
                        return null;
                    }
                    Checks.failRequirement("Failed requirement.");
                    return null;
                }
            }
        }
        Checks.failRequirement("Failed requirement.");
        return null;
    }

    /**
     * Cancels any pending sync and clears the consent preferences, which makes isCloudConsentGiven
     * false. It then detaches each listener from the file it was registered on and empties the map
     * so registration can happen again.
     */
    public final synchronized void unregisterAll(Context context) {
        context.getClass();
        ShowToastTask task = pendingTask;
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }

        pendingTask = null;
        context.getSharedPreferences("cloud_consent_v3", 0).edit().clear().apply();
        for (Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
            String name = (String) entry.getKey();
            SharedPreferences.OnSharedPreferenceChangeListener listener = (SharedPreferences.OnSharedPreferenceChangeListener) entry.getValue();
            context.getSharedPreferences(name, 0).unregisterOnSharedPreferenceChangeListener(listener);
        }

        listeners.clear();
    }

    /**
     * Registers one listener per synced preference file on the application context. Registration
     * happens only when consent is given and no listeners are present. The map keeps strong
     * references, since SharedPreferences keeps listeners only weakly.
     */
    public final synchronized void registerListeners(Context context) {
        context.getClass();
        Context applicationContext = context.getApplicationContext();
        applicationContext.getClass();
        if (isCloudConsentGiven(applicationContext) && listeners.isEmpty()) {
            for (String name : (LinkedHashSet<String>) BackupUtils.allowedKeys) {
                PrefsChangeListener listener = new PrefsChangeListener(applicationContext, name);
                listeners.put(name, listener);
                applicationContext.getSharedPreferences(name, 0)
                        .registerOnSharedPreferenceChangeListener(listener);
            }
        }
    }

    /**
     * If a run is already in progress, onBusy is posted to the main thread. Otherwise the flag is
     * claimed and a TaskRunnable of kind 0 runs on the IO executor with the application context, onDone and
     * onBusy.
     */
    public static void runAsync(Context context,
                                String name,
                                ResultCallback2 onBusy,
                                ResultCallback2 onDone) {
        if (!syncing.compareAndSet(false, true)) {
            mainHandler.post(new DispatchTask6(onBusy, new Failure(new AppException2(
                    "\u041e\u0431\u043b\u0430\u043a\u043e \u0443\u0436\u0435 \u0437\u0430\u043d\u044f\u0442\u043e. \u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435.")), (byte) 14));
        } else {
            Context applicationContext = context.getApplicationContext();
            BackgroundExecutors.ioExecutor.execute(new TaskRunnable(applicationContext, name, onDone, onBusy, (byte) 0));
        }

    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
