/*
 * Gathers the app's integrity and environment checks behind one singleton. A JNI library is loaded
 * once and does several jobs: it verifies the APK signature, server-signed tickets and OTA
 * manifests, derives the AES key for VPN payloads and holds the TLS public-key pins. Java code
 * adds an emulator and TV-device heuristic and a scan of certificate names for interception tools.
 * Every native call follows one pattern: a thrown error is captured as a Result2 failure and
 * replaced with a refusing default such as false, an empty string or code 1. Device id, APK
 * validity, signature and environment results are cached in static volatile fields for the life of
 * the process, and preloadChecks fills them early. For HTTPS, verifyServerCertificates runs the
 * platform trust manager first and then checkCertificateChain.
 */
package ru.brivotra.launcher;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.core.Charsets;
import app.core.SynchronizedLazy;
import app.core.ProviderFactory2;
import app.core.Result2;
import app.core.StringUtils;
import app.core.StringUtils2;
import app.core.ArrayConverter;
import app.core.CollectionUtils2;
import app.core.ListUtils;

/**
 * Has no instance state: every cache is static, so INSTANCE and any other instance share the same
 * results.
 */
public final class RedeskGuard {

    public static final RedeskGuard INSTANCE = new RedeskGuard();

    /**
     * False when the library failed to load. Every native-backed method checks this first and
     * returns its refusing default instead of calling a native method, which would throw
     * UnsatisfiedLinkError.
     */
    public static final boolean nativeLoaded;
    static {
        boolean loaded = false;
        // Catching Throwable rather than only UnsatisfiedLinkError means any load failure leaves
        // the class usable, with nativeLoaded false.
        try {
            System.loadLibrary("redesk_guard");
            loaded = true;
        } catch (Throwable ignored) {
            loaded = false;
        }
        // Written through a local so the static final field is assigned exactly once on every
        // path.
        nativeLoaded = loaded;
        // Объект создаётся, но нигде не используется.
        new AtomicBoolean(false);
    }

    private final native boolean nativeVerifyApk(Context ctx);
    private final native String nativeApkSigHex(Context ctx);
    /**
     * Receives the decoded 64-byte signature, the hashed salt, the hashed device id and the
     * caller's minute value from verifyTicket.
     */
    private final native boolean nativeVerifyTicket(Context ctx, String sessionNonce,
                                                    byte[] signatureRaw64,
                                                    String timeSalt, String deviceId,
                                                    long epochMinute);
    /**
     * A null result is read by decryptVpnPayload as a refusal, and the refusal reason then comes
     * from the environment check.
     */
    private final native byte[] nativeDeriveVpnKey(Context ctx, String id, String serverPubBase64);
    private final native boolean nativeVerifyOtaManifest(Context ctx, String id, byte[] signatureRaw64);
    /**
     * Codes 1, 2 and 3 map to fixed messages in getVpnEnvironmentStatus; any other value falls
     * through to the Java heuristics.
     */
    private final native int nativeCheckVpnEnvironment(Context ctx);
    /**
     * Takes the 32-byte SHA-256 of one certificate's encoded public key.
     */
    private final native boolean nativeVerifySpkiPin(byte[] spkiSha256);

    // SPKI-пин проверяется только до этого момента (миллисекунды с начала эпохи).
    private static final long SPKI_PIN_EPOCH_MILLIS = 1_859_846_400_000L;

    // Ленивый X509TrustManager для проверки цепочки, когда имя хоста неизвестно.
    public static final SynchronizedLazy defaultTrustManager = new SynchronizedLazy(new ProviderFactory2((byte) 20));

    // Ленивые X509TrustManagerExtensions для проверки цепочки с учётом имени хоста.
    public static final SynchronizedLazy trustManagerExtensions = new SynchronizedLazy(new ProviderFactory2((byte) 21));

    // Ленивая фабрика сокетов, которую ставит applyPinnedSocketFactory.
    public static final SynchronizedLazy pinnedSocketFactory = new SynchronizedLazy(new ProviderFactory2((byte) 22));

    // Подстроки в издателе или субъекте сертификата, выдающие инструменты перехвата HTTPS.
    public static final List<String> proxyToolNames = CollectionUtils2.asList(new String[]{"mitmproxy", "charles", "portswigger", "burp", "fiddler", "httpcanary", "reqable", "proxyman", "packet capture", "do_not_trust"});

    /**
     * Shared by randomDeviceId.
     */
    public static final SecureRandom random = new SecureRandom();

    /**
     * Process-wide caches, where null or false means not computed yet. Because they are volatile,
     * two threads may both compute a value, but each reads a fully written result.
     */
    public static volatile String cachedDeviceId;
    public static volatile Boolean cachedApkValid;
    public static volatile String cachedApkSignature;
    /**
     * Written after environmentResult, so a thread that reads true here also sees the stored
     * result, including a null that means the device passed.
     */
    public static volatile boolean environmentChecked;
    public static volatile String environmentResult;

    /**
     * Decrypts a server payload with AES-GCM using a key the native layer derives from the session
     * id and the server public key. The IV and ciphertext arrive in standard Base64, and the
     * ciphertext carries the GCM tag at its end. A wrong key, IV or AAD, or an altered ciphertext,
     * fails tag verification and throws from doFinal rather than returning wrong text.
     */
    public final String decryptVpnPayload(Context ctx, String vpnSessionId, String serverPublicKeyB64, String ivB64, String ciphertextB64) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (nativeLoaded) {
            byte[] key = nativeDeriveVpnKey(ctx.getApplicationContext(), vpnSessionId, serverPublicKeyB64);
            if (key == null) {
                String status = getVpnEnvironmentStatus(ctx);
                // A null status means the environment check passed, so the refusal is reported as
                // an inauthentic build instead.
                if (status == null) {
                    status = "Неподлинная сборка Redesk";
                }
                throw new IllegalStateException(status.toString());
            }
            try {
                byte[] iv = Base64.decode(ivB64, 0);
                byte[] ciphertext = Base64.decode(ciphertextB64, 0);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Mode 2 is Cipher.DECRYPT_MODE; 128 is the GCM tag length in bits.
                cipher.init(2, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
                Charset charset = Charsets.UTF_8;
                // The AAD must match, byte for byte, what the encrypting side used, or tag
                // verification fails.
                byte[] aad = "redesk-vpn-v1".getBytes(charset);
                cipher.updateAAD(aad);
                byte[] plain = cipher.doFinal(ciphertext);
                return new String(plain, charset);
            } finally {
                // Runs after success and after any decryption exception alike, so the derived key
                // is always handed to ArrayConverter.clear.
                ArrayConverter.clear(key);
            }
        }
        // Reached only when the library is absent.
        throw new IllegalStateException("Integrity module missing");
    }

    /**
     * Checks a server ticket: in native code, the nonce, a 64-byte signature and a salt derived
     * from the fingerprint are bound to this device's id and the given minute. A null argument
     * throws NullPointerException through getClass. A blank argument, a missing library, bad
     * Base64, a wrong signature length or any native error all yield false.
     */
    public final boolean verifyTicket(Context ctx, String sessionNonce, String signatureBase64, String fingerprintHex, long epochMinute) {
        sessionNonce.getClass();
        signatureBase64.getClass();
        fingerprintHex.getClass();
        if (!nativeLoaded || StringUtils.isNullOrBlank(sessionNonce) || StringUtils.isNullOrBlank(signatureBase64) || StringUtils.isNullOrBlank(fingerprintHex)) {
            return false;
        }
        Object decoded;
        try {
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which
            // becomes a failure value and then null.
            decoded = Base64.decode(signatureBase64, 0);
        } catch (Throwable error) {
            decoded = StringUtils2.create(error);
        }
        byte[] raw = (byte[]) (Result2.isFailure(decoded) ? null : decoded);
        // Подпись билета должна занимать ровно 64 байта.
        if (raw == null || raw.length != 64) {
            return false;
        }
        // The salt is StringUtils.prefix(16, ...) of the fingerprint's 64-character SHA-256 hex,
        // so the native side receives part of a hash, not the fingerprint itself.
        String timeSalt = StringUtils.prefix(16, sha256Hex(fingerprintHex));
        // Uses the cached hashed id, computing it on first use.
        String deviceId = getDeviceId(ctx);
        Object attempt;
        try {
            Context applicationContext = ctx.getApplicationContext();
            applicationContext.getClass();
            // A native exception becomes a failure and then false, so no error passes beyond this
            // method.
            attempt = Boolean.valueOf(nativeVerifyTicket(applicationContext, sessionNonce, raw, timeSalt, deviceId, epochMinute));
        } catch (Throwable error) {
            attempt = StringUtils2.create(error);
        }
        Boolean verified = (Boolean) (Result2.isFailure(attempt) ? Boolean.FALSE : attempt);
        boolean result = verified.booleanValue();
        return result;
    }

    /**
     * Follows the same decode-and-verify path as verifyTicket, for an OTA manifest signed against
     * the session id. A null signature throws NullPointerException. A blank session id, bad
     * Base64, a length other than 64, a missing library or a native error give false.
     */
    public final boolean verifyOtaManifest(Context ctx, String vpnSessionId, String signatureBase64) {
        signatureBase64.getClass();
        if (!nativeLoaded || StringUtils.isNullOrBlank(vpnSessionId) || StringUtils.isNullOrBlank(signatureBase64)) {
            return false;
        }
        Object decoded;
        try {
            decoded = Base64.decode(signatureBase64, 0);
        } catch (Throwable error) {
            decoded = StringUtils2.create(error);
        }
        byte[] raw = (byte[]) (Result2.isFailure(decoded) ? null : decoded);
        // Подпись манифеста должна занимать ровно 64 байта.
        if (raw == null || raw.length != 64) {
            return false;
        }
        Object attempt;
        try {
            Context applicationContext = ctx.getApplicationContext();
            applicationContext.getClass();
            attempt = Boolean.valueOf(nativeVerifyOtaManifest(applicationContext, vpnSessionId, raw));
        } catch (Throwable error) {
            attempt = StringUtils2.create(error);
        }
        Boolean verified = (Boolean) (Result2.isFailure(attempt) ? Boolean.FALSE : attempt);
        boolean result = verified.booleanValue();
        return result;
    }

    /**
     * Builds a stable id without storing anything on the device: SHA-256 over a versioned string
     * of ANDROID_ID, board and model, cut by StringUtils.prefix to 24 hex characters. Example: if
     * ANDROID_ID cannot be read, the input becomes the prefix followed by two colons, then board,
     * a colon and model, so all such devices of one model get the same id.
     */
    public static String getDeviceId(Context ctx) {
        String cached = cachedDeviceId;
        if (cached != null) {
            return cached;
        }
        Object attempt;
        try {
            // Any thrown error becomes a failure, then null, then an empty string, so an id is
            // still computed.
            attempt = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(), "android_id");
        } catch (Throwable error) {
            attempt = StringUtils2.create(error);
        }
        String androidId = (String) (Result2.isFailure(attempt) ? null : attempt);
        if (androidId == null) {
            androidId = "";
        }
        String board = Build.BOARD;
        if (board == null) {
            board = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        // The inputs are the same on every call, so if two first callers race, both store the same
        // string.
        cachedDeviceId = StringUtils.prefix(24, sha256Hex("redesk-did-v1:" + androidId + ":" + board + ":" + model));
        return cachedDeviceId;
    }

    /**
     * Returns the native hex of the APK signature, or an empty string. Empty results are never
     * cached, so a failed lookup is retried on the next call. A missing library returns empty
     * before the cache is even read.
     */
    public final String getApkSignature(Context ctx) {
        Object attempt;
        if (!nativeLoaded) {
            return "";
        }
        String cached = cachedApkSignature;
        if (cached != null) {
            return cached;
        }
        try {
            Context applicationContext = ctx.getApplicationContext();
            applicationContext.getClass();
            attempt = nativeApkSigHex(applicationContext);
        } catch (Throwable error) {
            attempt = StringUtils2.create(error);
        }
        if (Result2.isFailure(attempt)) {
            attempt = "";
        }
        String sig = (String) attempt;
        if (sig.length() > 0) {
            cachedApkSignature = sig;
        }
        return sig;
    }

    /**
     * Unlike getApkSignature, this caches a negative result as well. Once false, whether from a
     * missing library or a native error, the APK keeps reporting invalid until the process
     * restarts.
     */
    public final boolean isApkValid(Context ctx) {
        Object attempt;
        Boolean cached = cachedApkValid;
        if (cached != null) {
            return cached.booleanValue();
        }
        if (!nativeLoaded) {
            cachedApkValid = Boolean.FALSE;
            return false;
        }
        try {
            Context applicationContext = ctx.getApplicationContext();
            applicationContext.getClass();
            attempt = Boolean.valueOf(nativeVerifyApk(applicationContext));
        } catch (Throwable error) {
            attempt = StringUtils2.create(error);
        }
        Boolean valid = (Boolean) (Result2.isFailure(attempt) ? Boolean.FALSE : attempt);
        cachedApkValid = valid;
        return valid.booleanValue();
    }

    /**
     * Returns null when the device may run the VPN, otherwise a user-facing reason. Native codes 1
     * to 3 decide directly. Any other code runs the Java heuristics in order: emulator markers,
     * then TV detection, then phone signals. The answer is computed once and cached, including a
     * null.
     */
    public final String getVpnEnvironmentStatus(Context ctx) {
        Object attempt;
        if (environmentChecked) {
            return environmentResult;
        }
        Context appCtx = ctx.getApplicationContext();
        String result = null;
        if (!nativeLoaded) {
            // Without the library the device is refused, and that refusal is cached as well.
            result = "Не удалось проверить устройство для VPN";
        } else {
            try {
                attempt = Integer.valueOf(nativeCheckVpnEnvironment(appCtx));
            } catch (Throwable error) {
                attempt = StringUtils2.create(error);
            }
            // A native error is treated as code 1, the emulator message, so a failure refuses
            // rather than allows.
            switch (((Number) (Result2.isFailure(attempt) ? Integer.valueOf(1) : attempt)).intValue()) {
                case 1:
                    result = "VPN недоступен на эмуляторах — используйте на ТВ или ТВ-приставке";
                    break;
                case 2:
                    result = "VPN недоступен в модифицированной среде";
                    break;
                case 3:
                    result = "VPN работает только на телевизорах и ТВ-приставках";
                    break;
                default: {
                    // Нативная проверка ничего не нашла: эвристики по Build и возможностям устройства.
                    String fingerprint = ListUtils.join(CollectionUtils2.asList(new String[]{Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.DEVICE, Build.PRODUCT, Build.HARDWARE, Build.BOARD}), " ", null, 62);
                    // Lowercasing with Locale.ROOT keeps keyword matching independent of the
                    // device's locale.
                    Locale locale = Locale.ROOT;
                    locale.getClass();
                    String lowerCase = fingerprint.toLowerCase(locale);
                    lowerCase.getClass();
                    // Any keyword found as a substring of the joined Build text marks an emulator,
                    // e.g. text containing ranchu.
                    String[] emulatorKeywords = {"goldfish", "ranchu", "sdk_gphone", "sdk_google", "sdk_atv",
                            "google_sdk", "emulator", "genymotion", "bluestacks", "bignox", "ldplayer",
                            "memu", "mumu", "waydroid", "cuttlefish", "vsoc", "vbox", "ttvm", "generic_x86",
                            "generic_arm", "droid4x", "koplayer"};
                    boolean isEmulator = false;
                    for (String keyword : emulatorKeywords) {
                        if (StringUtils.contains(lowerCase, keyword)) {
                            isEmulator = true;
                            break;
                        }
                    }
                    if (!isEmulator) {
                        String[] abis = Build.SUPPORTED_ABIS;
                        if (abis == null) {
                            abis = new String[0];
                        }
                        // Только x86-ABI — признак эмулятора.
                        if (abis.length != 0) {
                            // Starts true and is cleared by the first ABI that does not begin with
                            // x86. So x86_64 plus x86 counts as an emulator, arm64-v8a plus x86
                            // does not, and an empty ABI list never counts.
                            isEmulator = true;
                            for (String abi : abis) {
                                if (!StringUtils.startsWith(abi, "x86", true)) {
                                    isEmulator = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (isEmulator) {
                        result = "VPN недоступен на эмуляторах — используйте на ТВ или ТВ-приставке";
                        break;
                    }
                    PackageManager pm = appCtx.getPackageManager();
                    // Starts as false, so a system service of another type counts as not
                    // television.
                    Object uiModeAttempt = false;
                    try {
                        Object systemService = appCtx.getSystemService("uimode");
                        if (systemService instanceof UiModeManager) {
                            // Mode type 4 is Configuration.UI_MODE_TYPE_TELEVISION.
                            uiModeAttempt = Boolean.valueOf(((UiModeManager) systemService).getCurrentModeType() == 4);
                        }
                    } catch (Throwable error) {
                        uiModeAttempt = StringUtils2.create(error);
                    }
                    boolean isTelevisionUi = ((Boolean) (Result2.isFailure(uiModeAttempt) ? Boolean.FALSE : uiModeAttempt)).booleanValue();
                    String[] boxKeywords = {"amlogic", "meson", "ugoos", "tanix", "vontar", "tox3", "tox1",
                            "beelink", "mecool", "homatics", "dune", "rocktek", "khadas", "minix",
                            "formuler", "s905", "s922", "s928", "x96", "h96", "shield", "mibox", "mi box",
                            "chromecast", "sabrina", "sberbox", "yandex", "yaos", "allwinner", "h616",
                            "h618", "h313", "rk3528", "rk3318", "rk3328", "rk3229", "realtek", "hisilicon",
                            "hi3798", "mstar", "novatek"};
                    Object amlogicAttempt = false;
                    try {
                        // Any one of these device nodes existing counts as a TV device; an error
                        // while probing is captured and counts as absent.
                        amlogicAttempt = Boolean.valueOf(new File("/dev/amvideo").exists() || new File("/sys/class/amhdmitx").exists() || new File("/dev/cec0").exists() || new File("/dev/cec").exists());
                    } catch (Throwable error) {
                        amlogicAttempt = StringUtils2.create(error);
                    }
                    boolean isAmlogic = ((Boolean) (Result2.isFailure(amlogicAttempt) ? Boolean.FALSE : amlogicAttempt)).booleanValue();
                    boolean isTvDevice;
                    // TV detection stops at the first positive signal: UI mode or device nodes,
                    // then box keywords in the Build text, then the leanback, television or
                    // HDMI-CEC system features.
                    if (isTelevisionUi || isAmlogic) {
                        isTvDevice = true;
                    } else {
                        boolean hasBoxKeyword = false;
                        for (String keyword : boxKeywords) {
                            if (StringUtils.contains(lowerCase, keyword)) {
                                hasBoxKeyword = true;
                                break;
                            }
                        }
                        if (hasBoxKeyword) {
                            isTvDevice = true;
                        } else {
                            Object tvFeatureAttempt = false;
                            try {
                                tvFeatureAttempt = Boolean.valueOf(pm.hasSystemFeature("android.software.leanback") || pm.hasSystemFeature("android.hardware.type.television") || pm.hasSystemFeature("android.hardware.hdmi.cec"));
                            } catch (Throwable error) {
                                tvFeatureAttempt = StringUtils2.create(error);
                            }
                            boolean hasTvFeature = ((Boolean) (Result2.isFailure(tvFeatureAttempt) ? Boolean.FALSE : tvFeatureAttempt)).booleanValue();
                            isTvDevice = hasTvFeature;
                        }
                    }
                    Object phoneAttempt = null;
                    try {
                        Object systemService2 = appCtx.getSystemService("phone");
                        if (systemService2 instanceof TelephonyManager) {
                            phoneAttempt = (TelephonyManager) systemService2;
                        }
                    } catch (Throwable error) {
                        phoneAttempt = StringUtils2.create(error);
                    }
                    TelephonyManager tm = (TelephonyManager) (Result2.isFailure(phoneAttempt) ? null : phoneAttempt);
                    Object radioAttempt = false;
                    try {
                        // Phone types 1 and 2 are TelephonyManager.PHONE_TYPE_GSM and
                        // PHONE_TYPE_CDMA. Without a TelephonyManager the type is taken as 0,
                        // meaning none.
                        int phoneType = tm != null ? tm.getPhoneType() : 0;
                        radioAttempt = Boolean.valueOf(phoneType == 1 || phoneType == 2);
                    } catch (Throwable error) {
                        radioAttempt = StringUtils2.create(error);
                    }
                    boolean hasRadioPhone = ((Boolean) (Result2.isFailure(radioAttempt) ? Boolean.FALSE : radioAttempt)).booleanValue();
                    Object telephonyAttempt = false;
                    try {
                        telephonyAttempt = Boolean.valueOf(pm.hasSystemFeature("android.hardware.telephony") || pm.hasSystemFeature("android.hardware.telephony.gsm") || pm.hasSystemFeature("android.hardware.telephony.cdma"));
                    } catch (Throwable error) {
                        telephonyAttempt = StringUtils2.create(error);
                    }
                    boolean hasPhoneFeature = ((Boolean) (Result2.isFailure(telephonyAttempt) ? Boolean.FALSE : telephonyAttempt)).booleanValue();
                    // A TV device always passes here. A non-TV device reaches the inner checks
                    // only if it has neither a voice radio nor a telephony feature; with either
                    // one it falls through to the TV-only refusal below.
                    if ((!hasRadioPhone || isTvDevice) && (!hasPhoneFeature || isTvDevice)) {
                        if (isTvDevice) {
                            result = null;
                            break;
                        }
                        // The remaining probes tell a headless box from a tablet; each failed
                        // probe counts as the feature being absent.
                        Object touchAttempt = false;
                        try {
                            touchAttempt = Boolean.valueOf(pm.hasSystemFeature("android.hardware.touchscreen"));
                        } catch (Throwable error) {
                            touchAttempt = StringUtils2.create(error);
                        }
                        boolean hasTouch = ((Boolean) (Result2.isFailure(touchAttempt) ? Boolean.FALSE : touchAttempt)).booleanValue();
                        Object cameraAttempt = false;
                        try {
                            cameraAttempt = Boolean.valueOf(pm.hasSystemFeature("android.hardware.camera") || pm.hasSystemFeature("android.hardware.camera.front"));
                        } catch (Throwable error) {
                            cameraAttempt = StringUtils2.create(error);
                        }
                        boolean hasCamera = ((Boolean) (Result2.isFailure(cameraAttempt) ? Boolean.FALSE : cameraAttempt)).booleanValue();
                        Object gpsAttempt = false;
                        try {
                            gpsAttempt = Boolean.valueOf(pm.hasSystemFeature("android.hardware.location.gps"));
                        } catch (Throwable error) {
                            gpsAttempt = StringUtils2.create(error);
                        }
                        boolean hasGps = ((Boolean) (Result2.isFailure(gpsAttempt) ? Boolean.FALSE : gpsAttempt)).booleanValue();
                        Object accelAttempt = false;
                        try {
                            accelAttempt = Boolean.valueOf(pm.hasSystemFeature("android.hardware.sensor.accelerometer"));
                        } catch (Throwable error) {
                            accelAttempt = StringUtils2.create(error);
                        }
                        boolean hasAccel = ((Boolean) (Result2.isFailure(accelAttempt) ? Boolean.FALSE : accelAttempt)).booleanValue();
                        Object vibratorAttempt = false;
                        try {
                            Object systemService3 = appCtx.getSystemService("vibrator");
                            if (systemService3 instanceof Vibrator) {
                                vibratorAttempt = Boolean.valueOf(((Vibrator) systemService3).hasVibrator());
                            }
                        } catch (Throwable error) {
                            vibratorAttempt = StringUtils2.create(error);
                        }
                        boolean hasVibro = ((Boolean) (Result2.isFailure(vibratorAttempt) ? Boolean.FALSE : vibratorAttempt)).booleanValue();
                        // Сенсорный экран вместе с камерой, GPS или датчиками — телефон или планшет.
                        if (!hasTouch || !hasCamera && !hasGps && !hasAccel && !hasVibro) {
                            Object batteryAttempt = null;
                            try {
                                // Calling registerReceiver with a null receiver registers nothing
                                // and only returns the last sticky battery broadcast.
                                batteryAttempt = appCtx.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
                            } catch (Throwable error) {
                                batteryAttempt = StringUtils2.create(error);
                            }
                            Intent battery = (Intent) (Result2.isFailure(batteryAttempt) ? null : batteryAttempt);
                            // Missing battery info, or no touchscreen, lets the device pass. A
                            // non-touch, non-TV device without telephony is therefore always
                            // allowed.
                            if (battery == null || !hasTouch) {
                                result = null;
                                break;
                            }
                            // Отказ, только если сенсорное устройство работает от батареи.
                            boolean present = battery.getBooleanExtra("present", false);
                            int plugged = battery.getIntExtra("plugged", 0);
                            // Example: a touch device with no camera, GPS, accelerometer or
                            // vibrator passes when it is plugged in or reports no battery. It is
                            // refused when present is true and plugged is 0.
                            if (!present || plugged != 0) {
                                result = null;
                                break;
                            }
                        }
                    }
                    // Reached by non-TV devices with telephony, by touch devices with any of the
                    // listed sensors, and by battery-powered touch devices that are unplugged.
                    result = "VPN работает только на телевизорах и ТВ-приставках";
                    break;
                }
            }
        }
        // Stored before the flag so a reader that sees the flag also sees this value.
        environmentResult = result;
        environmentChecked = true;
        return result;
    }

    /**
     * Warms the APK, environment and device-id caches. Each check has its own try, so one failure
     * does not skip the rest. A null context still throws NullPointerException at the first line.
     */
    public final void preloadChecks(Context ctx) {
        ctx.getClass();
        Context appCtx = ctx.getApplicationContext();
        try {
            appCtx.getClass();
            isApkValid(appCtx);
        } catch (Throwable ignored) {
        }
        try {
            appCtx.getClass();
            getVpnEnvironmentStatus(appCtx);
        } catch (Throwable ignored) {
        }
        try {
            appCtx.getClass();
            getDeviceId(appCtx);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Устанавливает на соединение фабрику сокетов из pinnedSocketFactory.
     */
    public static void applyPinnedSocketFactory(HttpsURLConnection connection) {
        // The factory is created on first use through pinnedSocketFactory. A null value throws
        // NullPointerException before the connection is touched.
        Object value = pinnedSocketFactory.getValue();
        value.getClass();
        connection.setSSLSocketFactory((SSLSocketFactory) value);
    }

    /**
     * Проверяет цепочку сервера: отклоняет сертификаты инструментов перехвата и,
     * пока действует пин, требует совпадения SPKI хотя бы одного сертификата
     * с нативным списком пинов.
     */
    public final void checkCertificateChain(List certificates) throws CertificateException {
        // Every exception, including the CertificateExceptions raised here, is rethrown unchanged
        // by sneakyThrow, so callers catch the original type.
        try {
            if (certificates.isEmpty()) {
                throw new CertificateException("Пустая цепочка TLS-сертификатов");
            }
            // Pinning applies only when the library is loaded and the time is before
            // SPKI_PIN_EPOCH_MILLIS. Otherwise only the tool-name scan runs.
            boolean pinCheckRequired = nativeLoaded && System.currentTimeMillis() < SPKI_PIN_EPOCH_MILLIS;
            // One digest serves every certificate because digest() resets it after each call.
            MessageDigest pinDigest = pinCheckRequired ? MessageDigest.getInstance("SHA-256") : null;
            boolean pinMatched = false;
            int x509Count = 0;
            for (Object element : certificates) {
                if (element instanceof X509Certificate) {
                    X509Certificate x509 = (X509Certificate) element;
                    x509Count++;
                    // Both names come in RFC 2253 form. The scan runs on every X.509 certificate,
                    // even after a pin has matched.
                    String issuerAndSubject = x509.getIssuerX500Principal().getName() + " " + x509.getSubjectX500Principal().getName();
                    Locale locale = Locale.ROOT;
                    locale.getClass();
                    String lowerCase = issuerAndSubject.toLowerCase(locale);
                    lowerCase.getClass();
                    for (String keyword : proxyToolNames) {
                        if (StringUtils.contains(lowerCase, keyword)) {
                            throw new CertificateException("Обнаружен перехват HTTPS-соединения");
                        }
                    }
                    // Hashing stops after the first match, so a pinned intermediate or root
                    // accepts the whole chain.
                    if (pinDigest != null && !pinMatched) {
                        Object encodedAttempt;
                        try {
                            encodedAttempt = x509.getPublicKey().getEncoded();
                        } catch (Throwable error) {
                            encodedAttempt = StringUtils2.create(error);
                        }
                        if (Result2.isFailure(encodedAttempt)) {
                            encodedAttempt = null;
                        }
                        byte[] encoded = (byte[]) encodedAttempt;
                        if (encoded != null && encoded.length != 0) {
                            // For X.509 public keys, getEncoded() is the DER SubjectPublicKeyInfo.
                            // Hashing it gives the 32 bytes compared against the native pin list.
                            byte[] spki = pinDigest.digest(encoded);
                            Object pinAttempt;
                            try {
                                spki.getClass();
                                pinAttempt = Boolean.valueOf(nativeVerifySpkiPin(spki));
                            } catch (Throwable error) {
                                pinAttempt = StringUtils2.create(error);
                            }
                            // A native error counts as no match for this certificate, and the loop
                            // moves on to the next one.
                            Boolean verified = (Boolean) (Result2.isFailure(pinAttempt) ? Boolean.FALSE : pinAttempt);
                            if (verified.booleanValue()) {
                                pinMatched = true;
                            }
                        }
                    }
                }
            }
            // A list holding only non-X.509 objects is rejected even though it is not empty.
            if (x509Count == 0) {
                throw new CertificateException("Отсутствует X.509 сертификат сервера");
            }
            // Example: inside the pin window, a chain of three certificates whose keys all miss
            // the native list is refused, even though it passed the trust manager.
            if (pinCheckRequired && !pinMatched) {
                throw new CertificateException("Сертификат сервера не прошёл проверку подлинности (возможна фильтрация HTTPS)");
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Получает цепочку сертификатов соединения (при необходимости подключаясь),
     * проверяет её доверенным TrustManager и затем checkCertificateChain.
     * Любая ошибка проверки превращается в SecurityException.
     */
    public final void verifyServerCertificates(HttpsURLConnection connection) {
        try {
            Object certificatesAttempt;
            try {
                // Before the handshake, HttpsURLConnection throws IllegalStateException here. That
                // becomes null and triggers connect() below.
                certificatesAttempt = connection.getServerCertificates();
            } catch (Throwable error) {
                certificatesAttempt = StringUtils2.create(error);
            }
            Certificate[] certificates = (Certificate[]) (Result2.isFailure(certificatesAttempt) ? null : certificatesAttempt);
            if (certificates == null || certificates.length == 0) {
                // Connect errors such as IOException are not caught here; they leave through the
                // outer sneakyThrow.
                connection.connect();
                Object retryAttempt;
                try {
                    retryAttempt = connection.getServerCertificates();
                } catch (Throwable error) {
                    retryAttempt = StringUtils2.create(error);
                }
                certificates = (Certificate[]) (Result2.isFailure(retryAttempt) ? null : retryAttempt);
            }
            X509Certificate[] chain;
            if (certificates != null) {
                ArrayList<X509Certificate> x509List = new ArrayList<>();
                for (Certificate certificate : certificates) {
                    if (certificate instanceof X509Certificate) {
                        x509List.add((X509Certificate) certificate);
                    }
                }
                // Non-X.509 entries are dropped, so a chain made only of them ends up empty and is
                // refused.
                chain = x509List.toArray(new X509Certificate[0]);
            } else {
                chain = null;
            }
            if (chain == null || chain.length == 0) {
                throw new SecurityException("Не удалось проверить TLS-сертификат сервера");
            }
            try {
                URL url = connection.getURL();
                String host = url != null ? url.getHost() : null;
                String authType = null;
                // authType is taken from the leaf key's algorithm, e.g. RSA or EC, and falls back
                // to RSA when that is missing or blank.
                Key publicKey = chain[0].getPublicKey();
                if (publicKey != null) {
                    String algorithm = publicKey.getAlgorithm();
                    if (algorithm != null && !StringUtils.isNullOrBlank(algorithm)) {
                        authType = algorithm;
                    }
                }
                if (authType == null) {
                    authType = "RSA";
                }
                List trusted;
                if (host != null && !StringUtils.isNullOrBlank(host)) {
                    // With a host, the platform check also applies hostname-specific rules and
                    // returns the verified chain. That chain can end at the trust anchor, so the
                    // pin may match a root the server never sent.
                    trusted = ((X509TrustManagerExtensions) trustManagerExtensions.getValue()).checkServerTrusted(chain, authType, host);
                } else {
                    ((X509TrustManager) defaultTrustManager.getValue()).checkServerTrusted(chain, authType);
                    trusted = ArrayConverter.asList(chain);
                }
                checkCertificateChain(trusted);
            } catch (CertificateException e) {
                String message = e.getMessage();
                // Only a CertificateException becomes a SecurityException, keeping its message or
                // falling back to the interception message. Other errors keep their own type.
                throw new SecurityException(message == null ? "Обнаружен перехват HTTPS-соединения" : message, e);
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Returns 64 lowercase hex characters for the UTF-8 bytes of the input. Each byte is masked
     * with 255 so negative values print as two digits: byte -1 becomes 255, shown as ff, and 10
     * becomes 0a. Locale.US keeps the digits ASCII.
     */
    public static String sha256Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = input.getBytes(Charsets.UTF_8);
            bytes.getClass();
            byte[] hash = digest.digest(bytes);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                Object[] args = {Integer.valueOf(b & 255)};
                Locale locale = Locale.US;
                String format = String.format(locale, "%02x", args);
                format.getClass();
                sb.append(format);
            }
            String hex = sb.toString();
            hex.getClass();
            return hex;
        } catch (Throwable error) {
            // The checked NoSuchAlgorithmException passes through here without a throws clause.
            throw sneakyThrow(error);
        }
    }

    /**
     * Produces 32 lowercase hex characters from 16 SecureRandom bytes. Unlike getDeviceId, it
     * differs on every call and is not cached.
     */
    public static String randomDeviceId() {
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : raw) {
            Object[] args = {Integer.valueOf(b & 255)};
            Locale locale = Locale.US;
            String format = String.format(locale, "%02x", args);
            format.getClass();
            sb.append(format);
        }
        return sb.toString();
    }

    // Пробрасывает проверяемое исключение без объявления в throws.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e), so the
        // compiler treats the path as ended; the method itself always throws. Because T is erased,
        // the cast checks nothing and the original exception object is thrown.
        throw (T) thrown;
    }
}
