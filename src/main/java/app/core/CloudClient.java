/*
 * Talks to the Yandex smart-home cloud API. It keeps an AES-GCM encrypted access token in the
 * "alice" shared preferences, downloads the user's scenarios, groups and devices, and turns them
 * into SmartEntity rows with ready-made commands. Public entry points check the token and
 * Prefs.isBlocked, then queue DeviceActionTask, DeviceRefreshTask or LogoutCleanupTask on a
 * single-thread executor, so queued jobs run one at a time in submission order. The static
 * generation counter is shared state: work captures it first and compares it later, and signOut
 * and reset bump it so results started earlier are dropped. The device list, in-flight ids and
 * last error are static, and signOut and reset replace or clear them together.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.brivotra.launcher.SettingsActivity;

/**
 * Яндекс Дом — локальная последовательная очередь: не более одного реального
 * HTTP-запроса к Яндексу одновременно, все обращения идут через однопоточный
 * исполнитель.
 */
public final class CloudClient {

    // Поколение сессии. Фоновые задачи сверяют его, чтобы не применять
    // результаты, полученные до выхода или сброса.
    public static volatile long generation;
    /**
     * Shared instance. Its only instance method is reset; all other state and helpers are static.
     */
    public static final CloudClient INSTANCE = new CloudClient();
    /**
     * Handler tied to the main thread's looper, created once when the class loads.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One core thread, one maximum thread and an unbounded queue, so tasks run strictly one after
     * another in submission order and are never rejected for lack of room. The 20-second
     * keep-alive also applies to the core thread because of allowCoreThreadTimeOut in the static
     * block.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 20L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    // Простая локальная защита от гонки: список заменяется целиком.
    public static volatile List<SmartEntity> devices = EmptyList.INSTANCE;
    /**
     * An empty string means no error. getConnectionStatus shows "Ошибка" whenever this is
     * non-empty, and signOut and reset clear it.
     */
    public static volatile String lastError = "";
    /**
     * Ids of entities whose action has been accepted by runDeviceAction. That method refuses an id
     * already in the set, so one entity never has two actions pending at once. signOut and reset
     * empty the set wholesale.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> inFlightIds =
            ConcurrentHashMap.newKeySet();

    /**
     * Upper bound on the list fetchDevices returns, applied after duplicate ids are removed.
     */
    public static final int MAX_DEVICES = 400;

    /**
     * Only checks that an encrypted entry exists and never tries to decrypt it, so a present but
     * unreadable token still counts here; getAccessToken then fails with AuthException. In DEBUG
     * or TEST_MODE it always reports no token, which sends every caller in this class down its
     * not-signed-in path.
     */
    public static boolean hasAccessToken(android.content.Context context) {
        if (StringUtils2.DEBUG || StringUtils2.TEST_MODE) {
            return false;
        }
        // Preferences are read through the application context, so the result is the same
        // whichever activity or service passed the context.
        Context app = context.getApplicationContext();
        return app.getSharedPreferences("alice", 0).contains("access");
    }

    // ===================== Авторизация =====================

    public static String getAccessToken(Context context) throws AuthException {
        // Reads the Base64 ciphertext stored under "access" and decrypts it with the keystore key.
        // Any exception, a null from decryptToken, or the DEBUG/TEST_MODE guard all end in
        // AuthException, so callers see one failure type, which errorMessage maps to the
        // sign-in-again text.
        String token;
        try {
            // The guard throws inside the try, so it too becomes AuthException, consistent with
            // hasAccessToken reporting no token in these modes.
            if (StringUtils2.DEBUG || StringUtils2.TEST_MODE) {
                throw new IllegalStateException("Check failed.");
            }
            String encrypted = context.getApplicationContext()
                    .getSharedPreferences("alice", 0)
                    .getString("access", "");
            // A missing entry yields the default, which decryptToken rejects as too short,
            // returning null.
            token = decryptToken(encrypted == null ? "" : encrypted);
            // decryptToken signals every unreadable ciphertext with null, so null is turned into
            // an exception here to reach the AuthException path.
            if (token == null) throw new IllegalArgumentException("Required value was null.");
        } catch (Throwable ex) {
            // Любой сбой чтения или расшифровки требует повторного входа.
            throw new AuthException();
        }
        return token;
    }

    /**
     * Android Keystore alias of the AES key for the token. encryptToken and decryptToken must use
     * the same alias, or stored tokens become unreadable.
     */
    private static final String TOKEN_KEY_ALIAS = "redesk.alice.v1";
    /**
     * GCM nonce length in bytes. The nonce is stored as the first 12 bytes of the decoded payload.
     */
    private static final int TOKEN_IV_BYTES = 12;

    /**
     * Encrypts plain with AES-GCM under the keystore key and returns Base64 of the nonce followed
     * by the ciphertext and tag, the layout decryptToken splits. With allowExisting true, an
     * existing SecretKey under the alias is reused. Otherwise, or when none is found, a new key is
     * generated under the same alias. That replaces the stored key, so tokens encrypted earlier no
     * longer decrypt and decryptToken returns null for them.
     */
    public static String encryptToken(String plain, boolean allowExisting)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The generator is configured on every call, but a key is only generated on the
        // cipher-init line, when no reusable key was found.
        KeyGenerator generator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(
                TOKEN_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        // Encryption is initialised without parameters, so the keystore supplies a fresh random
        // nonce on each call; it is read back with getIV.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey key = null;
        // Reuse looks the alias up in the keystore and keeps the result only if it is a SecretKey;
        // a missing alias leaves key null.
        if (allowExisting) {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            store.load(null);
            Key existing = store.getKey(TOKEN_KEY_ALIAS, null);
            key = existing instanceof SecretKey ? (SecretKey) existing : null;
        }
        // Falls back to generating a key whenever reuse was not allowed or found nothing.
        cipher.init(Cipher.ENCRYPT_MODE, key != null ? key : generator.generateKey());
        // decryptToken always splits off exactly 12 bytes, so a nonce of any other length would
        // give a payload it could not read. This check stops that before anything is returned.
        if (cipher.getIV().length != TOKEN_IV_BYTES) {
            Checks.failRequirement("Failed requirement.");
            return null;
        }
        // Example: a 40-byte UTF-8 token gives 12 nonce bytes, 40 ciphertext bytes and a 16-byte
        // (128-bit) tag, which are encoded as one 68-byte Base64 payload.
        String result = Base64.getEncoder().encodeToString(
                ArrayConverter.concat(cipher.getIV(), cipher.doFinal(plain.getBytes(
                        TextCharsets.UTF_8))));
        return result;
    }

    /**
     * Reverses encryptToken: it Base64-decodes, takes the first 12 bytes as the GCM nonce and
     * decrypts the rest with a 128-bit tag. It returns null instead of throwing for malformed
     * Base64, a payload too short for nonce, tag and at least one byte, a missing key, a key the
     * keystore invalidated, or a failed tag check. Other keystore or cipher errors still
     * propagate, and getAccessToken turns them into AuthException.
     */
    public static String decryptToken(String encrypted) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
            CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] value;
        try {
            value = Base64.getDecoder().decode(encrypted);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        // 12 nonce bytes plus a 16-byte tag make 28. A payload of 28 bytes or fewer cannot hold
        // even one ciphertext byte, so it returns null here.
        if (value.length <= TOKEN_IV_BYTES + 16) return null;
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // The key is only looked up, never created. If it was never generated or was replaced, the
        // result fails the SecretKey test and the token counts as unreadable.
        Key key = store.getKey(TOKEN_KEY_ALIAS, null);
        if (!(key instanceof SecretKey)) return null;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        try {
            // The nonce is passed by offset and length, so the payload needs no copy. Decryption
            // then starts at byte 12 and runs to the end, covering the ciphertext plus tag.
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    (SecretKey) key,
                    new GCMParameterSpec(
                            128,
                            value,
                            0,
                            TOKEN_IV_BYTES));
            return new String(cipher.doFinal(
                    value,
                    TOKEN_IV_BYTES,
                    value.length - TOKEN_IV_BYTES), TextCharsets.UTF_8);
        } catch (KeyPermanentlyInvalidatedException | AEADBadTagException ex) {
            // Устаревший или чужой шифротекст не расшифровывается: нужен повторный вход.
            return null;
        }
    }

    /**
     * Bumps generation before anything else, so tasks already queued or running see a mismatch and
     * drop their results. It then wipes the stored token, device list, in-flight ids and last
     * error. The token removal uses apply, which updates the in-memory preferences at once, so
     * hasAccessToken is already false for the refresh that follows.
     */
    public static void signOut(Context context) {
        generation += 1L;
        long startGeneration = generation;
        context.getApplicationContext().getSharedPreferences("alice", 0).edit().remove("access").apply();
        devices = EmptyList.INSTANCE;
        inFlightIds.clear();
        lastError = "";
        // Runs after the in-memory state is cleared, so the refresh sees an empty device list and
        // no token.
        SettingsHelper.refresh(context, true);
        // Queued on the same single-thread executor, so it runs after any tasks already waiting
        // and receives the bumped generation.
        executor.execute(new LogoutCleanupTask(startGeneration, context));
    }

    /**
     * Maps an exception to a Russian UI message; checks run in order and the first match wins. The
     * order is AuthException, HTTP 429 from any endpoint, other 4xx from the token endpoint, 403
     * elsewhere, partial failure, crypto errors, then a generic connection message. Example: a 403
     * from the token endpoint gets the code-check text, not the permissions text, while a 429 from
     * it gets the rate-limit text.
     */
    public static String errorMessage(Throwable error) {
        if (error instanceof AuthException) {
            return "Войдите в Яндекс ID заново";
        }
        boolean httpError = error instanceof ErrorCodeException2;
        if (httpError && ((ErrorCodeException2) error).errorCode == 429) {
            return "Слишком много запросов. Попробуйте позже";
        }
        if (httpError) {
            ErrorCodeException2 ex = (ErrorCodeException2) error;
            if (ex.flag) {
                int code = ex.errorCode;
                if (400 <= code && code < 500) {
                    return "Проверьте код и регистр букв. Если прошло 10 минут, обновите QR-код";
                }
            }
        }
        if (httpError && ((ErrorCodeException2) error).errorCode == 403) {
            return "Проверьте права на просмотр и управление умным домом";
        }
        if (error instanceof RequestException) {
            return "Не все устройства выполнили команду";
        }
        // Covers the checked keystore and cipher exceptions that encryptToken declares, which are
        // GeneralSecurityException subclasses.
        if (error instanceof GeneralSecurityException) {
            return "ТВ не смог безопасно сохранить доступ к Яндексу";
        }
        return "Не удалось связаться с «Домом с Алисой»";
    }

    /**
     * Validates an action on the calling thread and queues DeviceActionTask; every rejection
     * reports Boolean.FALSE through done synchronously. The entity needs a Yandex target, a token
     * must exist, and the app must not be blocked. The entity must also be the very object held in
     * the current devices list, compared by reference, so a copy from an earlier fetch is refused.
     */
    public static void runDeviceAction(Context context, SmartEntity entity, YandexCommand command,
                                       ValueProvider getToken, Function1 done) {
        Context app = context.getApplicationContext();
        YandexTarget target = entity.yandex;
        if (target == null || !hasAccessToken(app) || Prefs.isBlocked(app)) {
            done.invoke(Boolean.FALSE); return;
        }
        // Reads the volatile list once, so the emptiness check and the search below see the same
        // snapshot even if devices is replaced meanwhile.
        List<SmartEntity> current = devices;
        if (current != null && current.isEmpty()) {
            done.invoke(Boolean.FALSE); return;
        }
        boolean known = false;
        for (SmartEntity item : current) if (item == entity) { known = true; break; }
        // The id is claimed only after the membership check passes, because of short-circuit
        // evaluation. add returns false for an id already pending, which turns a duplicate request
        // into an immediate FALSE.
        if (!known || !inFlightIds.add(entity.id)) { done.invoke(Boolean.FALSE); return; }
        // Captured after validation and handed to the task, so it can discard its result if
        // signOut or reset runs before it finishes.
        long startGeneration = generation;
        executor.execute(new TaskRunnable2(target, command, app, startGeneration, getToken, done, entity,
                (byte) 1));
    }

    /**
     * Synchronously fetches one device and returns its first property with a positive button event
     * time. It does network I/O on the calling thread, so on Android it must run off the main
     * thread. The local id resolves only for entries whose target has the button flag. It returns
     * null for no such entry, no token, a blocked app, a changed generation, a non-"ok" status, a
     * mismatched id, an offline device, or no matching property.
     */
    public static JSONObject fetchDeviceState(Context context, String localId) throws IOException, JSONException {
        long startGeneration = generation;
        String foundId = null;
        for (SmartEntity item : devices) {
            if (StringUtils2.equalsSafe(item.id, localId) && item.yandex != null && item.yandex.button) {
                foundId = item.yandex.id; break;
            }
        }
        String yandexId = foundId;
        if (yandexId == null || !hasAccessToken(context) || Prefs.isBlocked(context)) return null;
        String access = getAccessToken(context);
        // Checked after reading the token because signOut may have run in between; the same check
        // repeats after the network call.
        if (startGeneration != generation || Prefs.isBlocked(context)) return null;
        // defaults 4 keeps the token (4 & 2 is 0) and drops the body, giving an authorised GET.
        JSONObject json = httpRequestDefaults(4, "https://api.iot.yandex.net/v1.0/devices/" + yandexId, access, null);
        if (startGeneration != generation
                || !StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(json, "status"), "ok")
                || !StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(json, "id"), yandexId)
                || StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(json, "state"), "offline")) return null;
        for (JSONObject p : DeviceJsonUtils.getJsonObjectList(json, "properties")) {
            // Returns the first matching property in response order; later ones are ignored.
            if (DeviceJsonUtils.parseButtonEventTime(p) > 0L) return p;
        }
        return null;
    }

    /**
     * Queues DeviceRefreshTask when a token exists and the app is not blocked. Otherwise getToken
     * is invoked at once on the calling thread, so the caller's callback still runs even though no
     * refresh happens.
     */
    public static void refreshDevice(Context context, ValueProvider getToken) {
        Context app = context.getApplicationContext();
        long startGeneration = generation;
        if (hasAccessToken(app) && !Prefs.isBlocked(app)) {
            executor.execute(new DataLoadTask(startGeneration, getToken, app, (byte) 2));
            return;
        }
        getToken.invoke();
    }

    // ===================== Устройства =====================

    public final synchronized void reset() {
        // Новое поколение отбрасывает результаты задач, запущенных до сброса.
        generation += 1L;
        // Cleared together with the list, so ids claimed by actions from the old session cannot
        // block actions after the reset.
        inFlightIds.clear();
        devices = EmptyList.INSTANCE;
        lastError = "";
    }

    /**
     * Downloads the user-info document and flattens it into SmartEntity rows: active scenarios
     * first, then groups, then devices. Each group or device yields an optional main or camera row
     * followed by one row per reported property. Household and room names come from lookup maps
     * built first. Ids are then de-duplicated, keeping the first occurrence, and the list is cut
     * to MAX_DEVICES. A non-"ok" status or a missing devices array goes to Require.fail.
     */
    public static List<SmartEntity> fetchDevices(String access) throws IOException, JSONException {
        // defaults 4 keeps the token and drops the body, so this is an authorised GET.
        JSONObject json = httpRequestDefaults(4,
                "https://api.iot.yandex.net/v1.0/user/info", access, null);
        if (!StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(json, "status"), "ok")
                || json.optJSONArray("devices") == null) {
            Checks.failRequirement("Failed requirement.");
            return null;
        }
        // Maps household id to its name truncated to 100 characters, in response order.
        LinkedHashMap<String, String> homes = new LinkedHashMap<>();
        for (JSONObject home : DeviceJsonUtils.getJsonObjectList(json, "households")) {
            homes.put(DeviceJsonUtils.getJsonString(home, "id"),
                    StringUtils.truncate(100, DeviceJsonUtils.getJsonString(home, "name")));
        }
        // Maps room id to a place text: household and room name joined by " · ", with blank parts
        // left out, so a room without a household shows only its own name.
        LinkedHashMap<String, String> roomPlaces = new LinkedHashMap<>();
        for (JSONObject room : DeviceJsonUtils.getJsonObjectList(json, "rooms")) {
            String roomId = DeviceJsonUtils.getJsonString(room, "id");
            List<String> parts = ArrayConverter.asList(new String[]{
                    DeviceJsonUtils.getHouseholdName(homes, room),
                    StringUtils.truncate(100, DeviceJsonUtils.getJsonString(room, "name"))});
            ArrayList<String> nonBlank = new ArrayList<>();
            for (String part : parts) {
                if (!StringUtils.isBlank(part)) nonBlank.add(part);
            }
            roomPlaces.put(roomId, ListUtils.joinToString(nonBlank, " · ", null, 62));
        }
        ArrayList<SmartEntity> result = new ArrayList<>();
        for (JSONObject scenario : DeviceJsonUtils.getJsonObjectList(json, "scenarios")) {
            String id = DeviceJsonUtils.getJsonString(scenario, "id");
            // Scenarios whose id fails ID_PATTERN, or that are not marked active, produce no row;
            // a missing is_active flag counts as inactive.
            if (!DeviceJsonUtils.ID_PATTERN.matchesAll(id) || !scenario.optBoolean("is_active", false)) continue;
            YandexCommand run = new YandexCommand("Запустить", "scenario", "", Boolean.TRUE, null, 48);
            YandexTarget scenarioTarget = new YandexTarget(id, "scenario", run, null, null, false, 56);
            // The "alice:scenario:" prefix keeps scenario ids apart from group and device row ids
            // in the final de-duplication.
            result.add(new SmartEntity("alice:scenario:" + id, "scene",
                    StringUtils.truncate(100, DeviceJsonUtils.getJsonString(scenario, "name")),
                    "",
                    "Сценарий Алисы", false, null, 0, 0.0, null, null, scenarioTarget, false, false, 14272));
        }
        // The JSON arrays read are "groups" and "devices" (kind plus "s"). The kind also goes into
        // every row id and YandexTarget built for the item.
        for (String kind : ArrayConverter.asList(new String[]{"group", "device"})) {
            for (JSONObject item : DeviceJsonUtils.getJsonObjectList(json, kind + "s")) {
                String id = DeviceJsonUtils.getJsonString(item, "id");
                if (!DeviceJsonUtils.ID_PATTERN.matchesAll(id)) continue;
                String place;
                // Groups have no room, so their place is the household name plus "Группы". Devices
                // use their room's place and fall back to the household name when the room is
                // unknown.
                if (StringUtils2.equalsSafe(kind, "group")) {
                    List<String> parts = ArrayConverter.asList(new String[]{
                            DeviceJsonUtils.getHouseholdName(homes, item), "Группы"});
                    ArrayList<String> nonBlank = new ArrayList<>();
                    for (String part : parts) {
                        if (!StringUtils.isBlank(part)) nonBlank.add(part);
                    }
                    place = ListUtils.joinToString(nonBlank, " · ", null, 62);
                } else {
                    place = roomPlaces.get(DeviceJsonUtils.getJsonString(item, "room"));
                    if (place == null) place = DeviceJsonUtils.getHouseholdName(homes, item);
                }
                String parentId = "alice:" + kind + ":" + id;
                String name = StringUtils.truncate(100, DeviceJsonUtils.getJsonString(item, "name"));
                // An empty name is replaced with a generic device label.
                if (name.length() == 0) name = "Устройство";
                // The type without the "devices.types." prefix decides the domain by prefix match.
                // For example, "light.ceiling" becomes light, "openable.curtain…" becomes cover
                // through shutter, and only the exact "fan" becomes fan. Anything unmatched
                // becomes a sensor that gets no commands.
                String typeText = StringUtils.removePrefix(DeviceJsonUtils.getJsonString(item, "type"), "devices.types.");
                boolean shutter = StringUtils3.startsWith(typeText, "openable.curtain", false);
                String domain;
                if (StringUtils3.startsWith(typeText, "light", false)) { domain = "light"; }
                else if (StringUtils3.startsWith(typeText, "socket", false)
                        || StringUtils3.startsWith(typeText, "switch", false)) { domain = "switch"; }
                else if (StringUtils3.startsWith(typeText, "thermostat", false)
                        || StringUtils3.startsWith(typeText, "humidifier", false)
                        || StringUtils3.startsWith(typeText, "air_purifier", false)) { domain = "climate"; }
                else if (typeText.equals("fan")) { domain = "fan"; }
                else if (shutter) { domain = "cover"; }
                else { domain = "sensor"; }

                // scalarLabels collects status texts for the secondary line. groups maps a section
                // title to the commands offered under it, in insertion order.
                ArrayList<String> scalarLabels = new ArrayList<>();
                LinkedHashMap<String, List<YandexCommand>> groups = new LinkedHashMap<>();
                // An offline item gets no commands and no property rows; it only gets the "Нет
                // связи" label or an OFFLINE camera status.
                boolean unavailable = StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(item, "state"), "offline");
                List<JSONObject> capabilities = DeviceJsonUtils.getJsonObjectList(item, "capabilities");
                JSONObject video = null;
                // The video capability is found in a separate pass, so camera detection works even
                // when the command loop below exits at its first step.
                for (JSONObject candidate : capabilities) {
                    if (StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(candidate, "type"),
                            "devices.capabilities.video_stream")) {
                        video = candidate; break;
                    }
                }
                // These defaults mean "not reported": brightness -1, temperature NaN, and null
                // on/off state or position. They reach the main entry unchanged when no capability
                // sets them.
                int brightness = -1;
                YandexCommand relative = null;
                Boolean onState = null;
                Double position = null;
                double temperature = Double.NaN;
                for (JSONObject capability : capabilities) {
                    // Недоступные устройства и датчики не получают команд.
                    if (unavailable || domain.equals("sensor")) break;
                    JSONObject parameters = capability.optJSONObject("parameters");
                    if (parameters == null) parameters = new JSONObject();
                    JSONObject state = capability.optJSONObject("state");
                    // The instance name normally comes from parameters. When that is blank, the
                    // state's instance is used, and failing that an empty string, which matches no
                    // named case below.
                    String instance = DeviceJsonUtils.getJsonString(parameters, "instance");
                    if (StringUtils.isBlank(instance)) {
                        instance = state == null ? null : DeviceJsonUtils.getJsonString(state, "instance");
                        if (instance == null) instance = "";
                    }
                    // Учитываются только конечные числовые значения.
                    Double numeric;
                    if (state != null) {
                        double raw = state.optDouble("value", Double.NaN);
                        // Math.abs(x) <= MAX_VALUE is false for NaN and both infinities, so a
                        // missing value (the NaN default) or an infinite one leaves numeric null.
                        numeric = Math.abs(raw) <= Double.MAX_VALUE ? Double.valueOf(raw) : null;
                    } else {
                        numeric = null;
                    }
                    switch (DeviceJsonUtils.getJsonString(capability, "type")) {
                        case "devices.capabilities.on_off": {
                            Object stateOnValue = state == null ? null : state.opt("value");
                            onState = stateOnValue instanceof Boolean ? (Boolean) stateOnValue : null;
                            // Both commands target the "on" instance, with true and false.
                            // Curtains get open/close wording and their own group title.
                            YandexCommand on = new YandexCommand(
                                    shutter ? "Открыть" : "Включить",
                                    "on_off", "on", Boolean.TRUE, null, 48);
                            YandexCommand off = new YandexCommand(
                                    shutter ? "Закрыть" : "Выключить",
                                    "on_off", "on", Boolean.FALSE, null, 48);
                            groups.put(shutter ? "Шторы" : "Питание",
                                    ArrayConverter.asList(new YandexCommand[]{on, off}));
                            // Основное действие переключает в противоположное состояние.
                            if (StringUtils2.equalsSafe(onState, Boolean.TRUE)) relative = off;
                            else if (StringUtils2.equalsSafe(onState, Boolean.FALSE)) relative = on;
                            else if (onState == null) relative = null;
                            else throw new AppRuntimeException(0);
                            break;
                        }
                        case "devices.capabilities.range": {
                            String label;
                            switch (instance) {
                                case "brightness":
                                    // The cast truncates toward zero, so 57.9 becomes 57.
                                    brightness = numeric != null ? (int) numeric.doubleValue() : -1;
                                    label = "Яркость"; break;
                                case "temperature":
                                    temperature = numeric != null ? numeric : Double.NaN;
                                    label = "Температура"; break;
                                case "humidity":
                                    label = "Влажность"; break;
                                case "open":
                                    // Outside curtains, an "open" range is ignored like an unknown
                                    // instance: continue moves to the next capability and skips
                                    // the label, unit and commands.
                                    if (!shutter) continue;
                                    label = "Положение";
                                    position = numeric;
                                    break;
                                default:
                                    continue;
                            }
                            // A temperature unit ending in "fahrenheit" shows °F, any other
                            // temperature unit shows °C, and every non-temperature instance uses
                            // %.
                            String unit = instance.equals("temperature")
                                    ? StringUtils3.endsWith(DeviceJsonUtils.getJsonString(parameters, "unit"), "fahrenheit", false) ? " °F" : " °C"
                                    : "%";
                            if (numeric != null) scalarLabels.add(DeviceJsonUtils.formatNumber(numeric) + unit);
                            JSONObject range = parameters.optJSONObject("range");
                            // The step comes from range.precision and defaults to 1. A non-finite
                            // or non-positive step yields no commands for this capability,
                            // although its current value was already added as a label.
                            double rawStep = range == null ? 1.0 : range.optDouble("precision", 1.0);
                            if (!(Math.abs(rawStep) <= Double.MAX_VALUE) || rawStep <= 0.0) break;
                            ArrayList<YandexCommand> commands = new ArrayList<>();
                            // Without random access, only relative steps are offered. For example,
                            // step 5 on brightness gives commands labelled "-5%" and "+5%" with
                            // values -5 and 5.
                            if (!parameters.optBoolean("random_access", true)) {
                                for (Double delta : ArrayConverter.asList(new Double[]{-rawStep, rawStep})) {
                                    double value = delta;
                                    String text = (value > 0.0 ? "+" : "") + DeviceJsonUtils.formatNumber(value) + unit;
                                    commands.add(new YandexCommand(text, "range", instance, value, null, 32));
                                }
                            } else {
                                boolean isTemperature = instance.equals("temperature");
                                // Fallback bounds apply when the device sends none: temperature
                                // 16–30, brightness 1–100, anything else 0–100. Each bound present
                                // in range replaces its fallback on its own.
                                double min = 0.0;
                                if (isTemperature) {
                                    min = 16.0;
                                } else if (instance.equals("brightness")) {
                                    min = 1.0;
                                }
                                double max = isTemperature ? 30.0 : 100.0;
                                if (range != null) min = range.optDouble("min", min);
                                if (range != null) max = range.optDouble("max", max);
                                // Non-finite or inverted bounds drop the whole group.
                                if (!(Math.abs(min) <= Double.MAX_VALUE) || !(Math.abs(max) <= Double.MAX_VALUE)
                                        || min > max) break;
                                // Текущее значение может быть вне диапазона, поэтому прижимается к нему.
                                double current = MathUtils2.clamp(numeric != null ? numeric : (min + max) / 2.0,
                                        min, max);
                                List<Double> base;
                                // Temperature offers eleven points around the current value in
                                // device steps; for example, current 22 and step 0.5 give 19.5
                                // through 24.5. Other ranges use fixed percentage points.
                                if (isTemperature) {
                                    ArrayList<Double> stepped = new ArrayList<>();
                                    for (int offset = -5; offset <= 5; offset++) {
                                        stepped.add(offset * rawStep + current);
                                    }
                                    base = stepped;
                                } else {
                                    base = ArrayConverter.asList(new Double[]{10.0, 25.0, 50.0, 75.0, 90.0});
                                }
                                // min and max are always added at the ends, so both extremes stay
                                // selectable.
                                List<Double> bounded = ListUtils.plusElement(
                                        ListUtils.plus(MathUtils2.singletonList(min), base), max);
                                ArrayList<Double> snapped = new ArrayList<>();
                                // Each value is clamped, snapped to min plus a whole number of
                                // steps, rounded to thousandths, and clamped again. For brightness
                                // 1–100 with step 10, 25 becomes 1 + rint(2.4)·10 = 21 and 90
                                // becomes 91, while 100 snaps to 101 and is clamped back to 100.
                                for (Double value : bounded) {
                                    // Привязка к шагу устройства с округлением до тысячных.
                                    snapped.add(MathUtils2.clamp(Math.rint((Math.rint((MathUtils2.clamp(value, min, max)
                                            - min) / rawStep) * rawStep + min) * 1000.0) / 1000.0, min, max));
                                }
                                // Snapping can map neighbours to the same value, so duplicates are
                                // dropped and the rest sorted ascending. For example, temperature
                                // 16–30 with current 29 and step 1 spans 24–34, which clamps to 16
                                // and 24–30, the top points collapsing into 30.
                                for (Double value : CollectionUtils.sorted(ListUtils.distinct(snapped))) {
                                    commands.add(new YandexCommand(DeviceJsonUtils.formatNumber(value) + unit,
                                            "range", instance, value, null, 48));
                                }
                            }
                            if (!commands.isEmpty()) groups.put(label, commands);
                            break;
                        }
                        case "devices.capabilities.color_setting": {
                            // Colour presets only go to light-domain items.
                            if (!domain.equals("light")) break;
                            String model = DeviceJsonUtils.getJsonString(parameters, "color_model");
                            if (StringUtils2.equalsSafe(model, "rgb") || StringUtils2.equalsSafe(model, "hsv")) {
                                // rgb devices receive the packed colour integer. hsv devices
                                // receive an h/s/v object with full value, and saturation 0 only
                                // for white. The display colour is the rgb with a fully opaque
                                // alpha byte.
                                List<ClipStateHolder> swatches = ArrayConverter.asList(new ClipStateHolder[]{
                                        new ClipStateHolder("Красный", 0xff0000, 0),
                                        new ClipStateHolder("Жёлтый", 0xffff00, 60),
                                        new ClipStateHolder("Зелёный", 0xff00, 120),
                                        new ClipStateHolder("Голубой", 0xffff, 180),
                                        new ClipStateHolder("Синий", 0xff, 240),
                                        new ClipStateHolder("Розовый", 0xff00ff, 300),
                                        new ClipStateHolder("Белый", 0xffffff, 0)});
                                ArrayList<YandexCommand> values = new ArrayList<>();
                                for (ClipStateHolder color : swatches) {
                                    String colorName = (String) color.label;
                                    int rgb = ((Number) color.rgb).intValue();
                                    int hue = ((Number) color.hue).intValue();
                                    Object value = StringUtils2.equalsSafe(model, "rgb")
                                            ? Integer.valueOf(rgb)
                                            : new JSONObject()
                                                    .put("h", hue)
                                                    .put("s", rgb == 0xffffff ? 0 : 100)
                                                    .put("v", 100);
                                    values.add(new YandexCommand(colorName, "color_setting", model, value,
                                            0xff000000 | rgb, 16));
                                }
                                groups.put("Цвет", values);
                            }
                            // Colour-temperature presets are the device min and max plus fixed
                            // points between them, defaulting to 2000 and 9000 when the keys are
                            // missing; points outside the range are dropped. For example,
                            // 2700–6500 leaves 2700, 3400, 4500, 5600 and 6500 after
                            // de-duplication.
                            JSONObject temperatureK = parameters.optJSONObject("temperature_k");
                            if (temperatureK != null) {
                                int minimum = temperatureK.optInt("min", 2000);
                                int maximum = temperatureK.optInt("max", 9000);
                                if (1 <= minimum && minimum <= maximum) {
                                    ArrayList<Integer> inRange = new ArrayList<>();
                                    for (Integer kelvin : ArrayConverter.asList(new Integer[]{minimum, 2_700, 3_400,
                                            4_500, 5_600, 6_500, maximum})) {
                                        if (minimum <= kelvin && kelvin <= maximum) inRange.add(kelvin);
                                    }
                                    ArrayList<YandexCommand> values = new ArrayList<>();
                                    for (Integer kelvin : CollectionUtils.sorted(ListUtils.distinct(inRange))) {
                                        values.add(new YandexCommand(kelvin + " К", "color_setting",
                                                "temperature_k", kelvin, null, 48));
                                    }
                                    groups.put("Оттенок белого", values);
                                }
                            }
                            break;
                        }
                        case "devices.capabilities.mode": {
                            // Modes apply only to climate and fan items, and only for the
                            // thermostat, fan_speed and swing instances; other instances skip to
                            // the next capability.
                            if (!domain.equals("climate") && !domain.equals("fan")) break;
                            String stateLabel;
                            switch (instance) {
                                case "thermostat":
                                    stateLabel = "Режим"; break;
                                case "fan_speed":
                                    stateLabel = "Скорость"; break;
                                case "swing":
                                    stateLabel = "Обдув"; break;
                                default:
                                    continue;
                            }
                            ArrayList<YandexCommand> values = new ArrayList<>();
                            for (JSONObject mode : DeviceJsonUtils.getJsonObjectList(parameters, "modes")) {
                                String value = DeviceJsonUtils.getJsonString(mode, "value");
                                if (StringUtils.isBlank(value)) continue;
                                // Unknown mode values keep their raw text as the label.
                                String modeLabel = (String) DeviceJsonUtils.MODE_LABELS.get(value);
                                values.add(new YandexCommand(modeLabel == null ? value : modeLabel,
                                        "mode", instance, value, null, 48));
                            }
                            if (!values.isEmpty()) groups.put(stateLabel, values);
                            // The current mode goes into the status line only when it has a known
                            // label.
                            if (state != null) {
                                String value = DeviceJsonUtils.getJsonString(state, "value");
                                if (value != null) {
                                    String modeLabel = (String) DeviceJsonUtils.MODE_LABELS.get(value);
                                    if (modeLabel != null) scalarLabels.add(modeLabel);
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                // A curtain with no on/off state but a known position gets its main action from
                // the "Положение" commands that are not relative. Above position 0 it picks the
                // first, which is the lowest, and otherwise the last; position 40 with targets
                // 0…100 selects 0. At least two targets are required.
                if (shutter && relative == null && position != null) {
                    List<YandexCommand> values = groups.get("Положение");
                    List<YandexCommand> targets;
                    if (values != null) {
                        targets = new ArrayList<>();
                        for (YandexCommand command : values) {
                            if (!command.relative) targets.add(command);
                        }
                    } else {
                        targets = null;
                    }
                    if (targets == null) targets = EmptyList.INSTANCE;
                    if (targets.size() > 1) {
                        relative = position > 0.0 ? ListUtils.first(targets) : ListUtils.last(targets);
                    }
                }
                // The on/off text goes to the front of the status line; the offline label is
                // appended last.
                if (onState != null) scalarLabels.add(0, shutter
                            ? onState ? "Открыто" : "Закрыто" : onState ? "Вкл." : "Выкл.");
                if (unavailable) scalarLabels.add("Нет связи");
                // The main target carries the main action and all command groups. Property and
                // camera rows get their own targets without commands.
                YandexTarget targetForItem = new YandexTarget(id, kind, relative, groups, null, false, 48);

                List<SmartEntity> rowList;
                if (unavailable) {
                    rowList = EmptyList.INSTANCE;
                } else {
                    ArrayList<SmartEntity> items = new ArrayList<>();
                    rowList = items;
                    for (JSONObject property : DeviceJsonUtils.getJsonObjectList(item, "properties")) {
                        JSONObject state = property.optJSONObject("state");
                        String instance;
                        // Properties lacking a state, an instance, or a non-null value are
                        // skipped.
                        if (state == null || StringUtils.isBlank(instance = DeviceJsonUtils.getJsonString(state, "instance"))
                                || state.isNull("value")) continue;
                        Object value = state.opt("value");
                        boolean buttonEvent = StringUtils2.equalsSafe(DeviceJsonUtils.getJsonString(property, "type"),
                                "devices.properties.event");
                        String sensorLabel = (String) DeviceJsonUtils.SENSOR_LABELS.get(instance);
                        if (sensorLabel == null) sensorLabel = instance;
                        JSONObject params = property.optJSONObject("parameters");
                        String unit;
                        String unitSuffix;
                        // Only the text after the last dot of the unit is used to look up the
                        // display suffix; a unit without a suffix label gets none.
                        if (params != null && (unit = DeviceJsonUtils.getJsonString(params, "unit")) != null) {
                            unitSuffix = StringUtils.substringAfterLast(unit, '.');
                        } else {
                            unitSuffix = null;
                        }
                        String displayValue;
                        if (value instanceof Number) {
                            String numericText = DeviceJsonUtils.formatNumber(((Number) value).doubleValue());
                            String suffix = (String) DeviceJsonUtils.UNIT_LABELS.get(unitSuffix);
                            if (suffix == null) suffix = "";
                            displayValue = numericText + suffix;
                        } else {
                            // Non-numeric values are shown through BINARY_STATE_LABELS, falling
                            // back to the raw text.
                            displayValue = (String) DeviceJsonUtils.BINARY_STATE_LABELS.get(value.toString());
                            if (displayValue == null) displayValue = value.toString();
                        }
                        // The row id uses the instance before "open" is renamed below, while the
                        // entity receives the renamed "opening".
                        String rowId = parentId + ":" + instance;
                        String kindLabel = buttonEvent ? "binary_sensor" : "sensor";
                        String title = name + " · " + sensorLabel;
                        String stateText = value.toString();
                        // Only event properties can be active, and only for the values in this
                        // set.
                        boolean active = buttonEvent
                                && SetUtils.setOf(new String[]{"opened", "detected", "leak", "high"})
                                .contains(value.toString());
                        if (instance.equals("open")) instance = "opening";
                        // pressed is true only for device rows, not group rows, whose property has
                        // a positive event time.
                        boolean pressed = kind.equals("device") && DeviceJsonUtils.parseButtonEventTime(property) > 0L;
                        YandexTarget sensorTarget = new YandexTarget(id, kind, null, null, null, pressed, 24);
                        SmartEntity sensor = new SmartEntity(rowId, kindLabel, title, stateText, displayValue, active,
                                place, 0, 0.0, instance, null, sensorTarget, false, false, 13696);
                        items.add(sensor);
                    }
                }

                // Cameras are detected by type or by a video_stream capability. They get a camera
                // row placed before their property rows instead of a main control entry.
                if (kind.equals("device") && (typeText.equals("camera") || video != null)) {
                    JSONObject cameraParams = video == null ? null : video.optJSONObject("parameters");
                    JSONArray protocols = cameraParams == null ? null : cameraParams.optJSONArray("protocols");
                    StreamStatus cameraStatus;
                    if (unavailable) {
                        cameraStatus = StreamStatus.OFFLINE;
                    } else {
                        cameraStatus = StreamStatus.UNSUPPORTED;
                        if (video != null) {
                            // Без списка протоколов считается, что HLS поддерживается.
                            if (cameraParams == null || !cameraParams.has("protocols")) {
                                cameraStatus = StreamStatus.HLS;
                            } else if (protocols != null) {
                                for (int index = 0; index < protocols.length(); index++) {
                                    if (StringUtils2.equalsSafe(protocols.opt(index), "hls")) {
                                        cameraStatus = StreamStatus.HLS; break;
                                    }
                                }
                            }
                        }
                    }
                    String power = DeviceJsonUtils.getJsonString(item, "state");
                    YandexTarget cameraTarget = new YandexTarget(id, kind, null, null, cameraStatus, false, 40);
                    SmartEntity camera = new SmartEntity(parentId, "camera", name, power, cameraStatus.label, false,
                            place, 0, 0.0, null, null, cameraTarget, false, false, 14208);
                    rowList = ListUtils.plus(MathUtils2.singletonList(camera), rowList);
                } else if (rowList.isEmpty() || !groups.isEmpty()) {
                    if (!domain.equals("sensor") || !rowList.isEmpty()) {
                        // Without an on/off state, the entry counts as on when the position is
                        // above 0; a curtain at 40 is on, and one at 0 or with no position is off.
                        boolean isOn = onState != null ? onState : (position != null ? position : 0.0) > 0.0;
                        String localOnString = isOn ? "on" : "off";

                        String secondary = ListUtils.joinToString(scalarLabels, " · ", null, 62);
                        // An empty status line falls back to "Группа" for groups or "Нет данных"
                        // for devices.
                        if (secondary.length() == 0) secondary = kind.equals("group") ? "Группа" : "Нет данных";
                        String portType = StringUtils3.startsWith(typeText, "socket", false) ? "outlet" : "";

                        // Switches and lights are ready only when their on/off state is known;
                        // other domains just need the item to be online.
                        boolean ready = !unavailable
                                && (!domain.equals("switch") && !domain.equals("light") || onState != null);
                        SmartEntity entry = new SmartEntity(parentId, domain, name, localOnString, secondary, isOn,
                                place, brightness, temperature, portType, null, targetForItem, false, ready, 5120);
                        rowList = ListUtils.plus(MathUtils2.singletonList(entry), rowList);
                    } else {
                        rowList = EmptyList.INSTANCE;
                    }
                }
                CollectionHelpers.addAllTo(rowList, result);
            }
        }
        HashSet<String> uniqueIds = new HashSet<>();
        ArrayList<SmartEntity> unique = new ArrayList<>();
        // HashSet.add keeps only the first row with each id and preserves list order. The 400 cap
        // is applied afterwards, so it counts unique rows.
        for (SmartEntity entity : result) if (uniqueIds.add(entity.id)) unique.add(entity);
        return ListUtils.take(unique, MAX_DEVICES);
    }

    // ===================== Низкоуровневый HTTPS =====================

    public static JSONObject httpRequest(String urlString, String token, String data)
            throws IOException, JSONException {
        // Sends a GET, or a POST when data is non-null, with an optional bearer token, and returns
        // the parsed JSON object. Redirects are not followed, so a 3xx ends in ErrorCodeException2
        // like any non-2xx code. A 401 with a token becomes AuthException instead, while a 401
        // without one stays an ErrorCodeException2. The connection is disconnected in finally, on
        // success and on error.
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        try {
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (data != null) {
                byte[] payload = data.getBytes(TextCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Fixed-length streaming sends the body with its exact Content-Length instead of
                // buffering it first.
                connection.setFixedLengthStreamingMode(payload.length);
                // The OAuth token endpoint takes a form-encoded body; every other POST is sent as
                // JSON.
                connection.setRequestProperty("Content-Type", urlString.equals("https://oauth.yandex.ru/token")
                            ? "application/x-www-form-urlencoded" : "application/json");
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(payload);
                }
            }
            int code = connection.getResponseCode();
            if (code == 401 && token != null) throw new AuthException();
            if (code < 200 || code >= 300) {
                // The flag marks errors from the token endpoint, which errorMessage reports as a
                // bad code for any 4xx.
                throw new ErrorCodeException2(code, urlString.equals("https://oauth.yandex.ru/token"));
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[16_384];
                int read;
                // Reads in 16 KiB chunks and checks the running total before each write. A body
                // over 4,194,304 bytes therefore fails with IOException before it is fully
                // buffered.
                while ((read = input.read(chunk)) >= 0) {
                    // Ответ ограничен 4 МиБ.
                    if (buffer.size() + read > 4_194_304)
                        throw new IOException();
                    buffer.write(chunk, 0, read);
                }
                // The body must be a JSON object; an array or invalid text throws JSONException.
                JSONObject json = new JSONObject(buffer.toString("UTF-8"));
                if (token != null) {
                    String request = json.optString("request_id").length() > 0
                            ? json.optString("request_id") : null;
                    if (request != null) {
                        StringBuilder safeRequestId = new StringBuilder();
                        String truncated = StringUtils.truncate(80, request);
                        for (int i = 0; i < truncated.length(); i++) {
                            char c = truncated.charAt(i);
                            if (Character.isLetterOrDigit(c) || c == '-') {
                                safeRequestId.append(c);
                            }
                        }
                    }
                }
                return json;
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Example: defaults 4 gives 4 & 2 = 0, so the token stays, and a non-zero 4 & 4, so the body
     * is dropped: an authorised GET. A value of 6 would drop both.
     */
    public static JSONObject httpRequestDefaults(int defaults,
            String urlString, String access, String body) throws IOException, JSONException {
        // Бит 2 отбрасывает токен, бит 4 — тело запроса.
        return httpRequest(urlString, (defaults & 2) != 0 ? null : access, (defaults & 4) != 0 ? null : body);
    }

    /**
     * Reads lastError once into a local, so the emptiness check and the result agree even if
     * another thread changes it meanwhile.
     */
    public static String getConnectionStatus(SettingsActivity activity) {
        if (!hasAccessToken(activity)) return "Не подключён";
        String error = lastError;
        return error.length() > 0 ? "Ошибка" : "Подключён · " + devices.size();
    }

    static {
        // Lets the single worker thread end after 20 idle seconds; the executor starts a new one
        // when the next task arrives. This block runs after the static field initialisers above,
        // so executor already exists.
        executor.allowCoreThreadTimeOut(true);
    }
}
