/*
 * The HomeKit remote bridge ("Пульт" on an iPhone): its stored identity (device id, setup id,
 * setup code, Ed25519 seed, paired controllers), its running state (server socket, client
 * sockets, mDNS advertisement, multicast lock, Wi-Fi and network watchers) and its status text for
 * the settings screen. BackgroundTask4 binds the server (kind 10) and BackgroundTask3 accepts the
 * clients; handleConnection serves each: pair-setup, pair-verify, then the encrypted requests.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.brivotra.launcher.MainActivity;

/**
 * All state and all methods but handleConnection are static, so there is one server per process;
 * INSTANCE and instance are the same object.
 */
public final class HomeKitServer {
    public static final HomeKitServer INSTANCE = new HomeKitServer();
    public static final HomeKitServer instance = INSTANCE;
    /**
     * SharedPreferences file for enabled, name, deviceId, setupId, pin, edSeed, pairings,
     * pairSetupTries, configNum and mdnsLoopback; prefs always opens it through the application
     * context.
     */
    public static final String PREFS = "apple_remote";

    /**
     * stop clears this together with enabledFlag before it closes the server socket and the
     * clients.
     */
    public static final AtomicBoolean running = new AtomicBoolean(false);
    /** Set by start and cleared by stop: the server is wanted in this process. */
    public static final AtomicBoolean enabledFlag = new AtomicBoolean(false);
    /**
     * Guards pairingSocket: every read and write of it in this class happens inside synchronized
     * (lock).
     */
    public static final Object lock = new Object();
    /**
     * Key presses, the remote-screen wake task and input switches are posted here so they run on
     * the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Binding the server (kind 10) and the sleep and wake tasks (kinds 5 and 4) run on this
     * executor, off the caller's thread.
     */
    public static final Executor ioExecutor = ShoreExecutors.ioExecutor;
    /**
     * As a CopyOnWriteArrayList, iterating it in closeAllSockets walks a snapshot, so removals by
     * clearPairingSocket during that loop do not throw.
     */
    public static final CopyOnWriteArrayList sockets = new CopyOnWriteArrayList();
    /** The controller name of each connected session, by socket. */
    public static final ConcurrentHashMap socketSessionNames = new ConcurrentHashMap();
    /**
     * Registered elsewhere; unregisterReceivers removes it only while wifiReceiverRegistered is
     * set.
     */
    public static final WifiStateReceiver wifiStateReceiver = new WifiStateReceiver((byte) 0);
    /**
     * Removed in unregisterReceivers only while networkCallbackRegistered is set.
     */
    public static final NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();

    /**
     * Kept by start; stop and pairings use it because they are not handed a context of their own.
     */
    public static volatile Context appContext;
    /**
     * stop reads it into a local and nulls the field before closing, so a second stop finds null
     * and skips the close.
     */
    public static volatile ServerSocket serverSocket;
    /**
     * stop shuts it down with shutdownNow, which interrupts workers that are still serving.
     */
    public static volatile ThreadPoolExecutor workerPool;
    /**
     * 0 while stopped; pairSetup and pairings re-advertise only when it is above 0.
     */
    public static volatile int port;
    /** The socket of the pairing in progress, if any (one at a time). */
    public static Socket pairingSocket;
    /** Status line of the settings screen, e.g. "Ожидание iPhone". */
    public static volatile String deviceNote = "";
    /** Earlier status lines, newest last. */
    public static volatile String history = "";
    /** How the service is advertised ("mDNS", the fallback "NSD"), or the failure label. */
    public static volatile String mode = "";
    /**
     * Guard the unregister calls, which would fail for a receiver or callback that is not
     * registered.
     */
    public static volatile boolean wifiReceiverRegistered;
    public static volatile boolean networkCallbackRegistered;
    /**
     * The NSD registration of the fallback path, kept so stopMdns can unregister it.
     */
    public static volatile NsdManager.RegistrationListener mdnsRegistration;
    /** The in-app mDNS responder while one answers for the service; the interfaces it sends on follow network changes. */
    public static volatile MdnsResponder mdnsResponder;
    /** Run when the server has stopped (DispatchTask4 code 1). */
    public static volatile ValueProvider stopListener;
    /**
     * Non-reference-counted, so one release frees it however often acquire ran.
     */
    public static volatile WifiManager.MulticastLock multicastLock;
    /** Asked when a controller wants the remote screen: true when the accessibility service took care of it. */
    public static volatile Thunk pairingKeys;
    /** Asked for the Back key when no activity has focus: true when the accessibility service handled it. */
    public static volatile ValueProvider controllerKeys;

    /**
     * Using the application context means the same preferences file is opened whichever Context
     * the caller has.
     */
    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    /**
     * The stored wish, false until setEnabled(true) has been called once.
     */
    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    /**
     * Stores the choice before starting or stopping, so a restart of the process reads the same
     * state that is now running.
     */
    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("enabled", enabled).apply();
        if (enabled) {
            start(context);
        } else {
            stop();
        }
        notifyChanged();
    }

    /** The accessibility service's callbacks while it is connected (null, null when it goes). */
    public static void setSession(Thunk remoteScreen, ValueProvider back) {
        pairingKeys = remoteScreen;
        controllerKeys = back;
    }

    /**
     * Keeps the application context, not the caller's, so nothing here holds an activity; the
     * binding itself happens in BackgroundTask4 kind 10.
     */
    public static void start(Context context) {
        Context app = context.getApplicationContext();
        appContext = app;
        enabledFlag.set(true);
        ioExecutor.execute(new BackgroundTask4(app, (byte) 10));
    }

    /**
     * Order matters: flags are cleared first, then the server socket closes so no client is
     * accepted, then clients and their workers go, then advertising, watchers and the multicast
     * lock.
     */
    public static void stop() {
        enabledFlag.set(false);
        running.set(false);
        ServerSocket server = serverSocket;
        serverSocket = null;
        if (server != null) {
            try {
                server.close();
            } catch (Throwable ignored) {
            }
        }
        closeAllSockets();
        ThreadPoolExecutor pool = workerPool;
        workerPool = null;
        if (pool != null) {
            pool.shutdownNow();
        }
        // Without a context no advertising or watcher could have been set up by start, so there is
        // nothing to undo.
        Context context = appContext;
        if (context != null) {
            stopMdns(context);
            unregisterReceivers(context);
        }
        releaseMulticastLock();
        // With port 0, later pairing changes no longer restart advertising.
        port = 0;
        deviceNote = "";
        notifyChanged();
    }

    /** Stops watching Wi-Fi and network changes. */
    public static void unregisterReceivers(Context context) {
        // The flag is cleared even when unregistering throws, so it never points at a receiver
        // that is no longer registered.
        if (wifiReceiverRegistered) {
            try {
                context.unregisterReceiver(wifiStateReceiver);
            } catch (Throwable ignored) {
            }
            wifiReceiverRegistered = false;
        }
        if (networkCallbackRegistered) {
            ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
            try {
                if (connectivity != null) connectivity.unregisterNetworkCallback(networkCallback);
            } catch (Throwable ignored) {
            }
            networkCallbackRegistered = false;
        }
    }

    /**
     * Closing each socket makes its blocked read fail, which ends that connection's
     * handleConnection; the maps are cleared after the loop.
     */
    public static void closeAllSockets() {
        for (Object item : sockets) {
            try {
                ((Socket) item).close();
            } catch (Throwable ignored) {
            }
        }
        sockets.clear();
        socketSessionNames.clear();
        // A pairing that was in progress is given up, so a new M1 is not refused as busy.
        synchronized (lock) {
            pairingSocket = null;
        }
    }

    /** Forgets a finished connection. */
    public static void clearPairingSocket(Socket socket) {
        // Only the pairing socket of this same connection is released, so a pairing on another
        // socket is kept.
        synchronized (lock) {
            if (pairingSocket == socket) {
                pairingSocket = null;
            }
        }
        socketSessionNames.remove(socket);
        sockets.remove(socket);
    }

    /**
     * Moves the previous status to history, newline separated; an empty previous one is skipped.
     * For example, with deviceNote "A" and empty history, setStatus("B") gives history "A"; then
     * setStatus("C") gives "A\nB".
     */
    public static void setStatus(String status) {
        String previous = deviceNote;
        if (previous != null && previous.length() > 0) {
            history = history.length() == 0 ? previous : history + "\n" + previous;
        }
        deviceNote = status;
        notifyChanged();
    }

    /** Tells the open settings screen (the remote section) to redraw. */
    public static void notifyChanged() {
        // The listener is read once into a local, so a concurrent change between the null check
        // and the call cannot cause a NullPointerException.
        KeyCallback listener = RemoteKeyStore.listener;
        if (listener != null) {
            listener.onChanged();
        }
    }

    /** Brings MainActivity forward, on the given page when one is named. */
    public static void openRemoteActivity(Context context, String page) {
        // NEW_TASK is needed because the context may not be an activity; REORDER_TO_FRONT brings a
        // running MainActivity forward instead of stacking a new one.
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (page != null) {
            intent.putExtra("page", page);
        }
        // A failed start is ignored, so a remote request never throws here.
        try {
            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    /** 1 while the screen is on, 0 while it is off. */
    public static int getPowerState(Context context) {
        // isInteractive reports whether the screen is on; a missing PowerManager counts as off.
        PowerManager power = context.getApplicationContext().getSystemService(PowerManager.class);
        return power != null && power.isInteractive() ? 1 : 0;
    }

    /**
     * A stored name that is non-blank wins; otherwise the model is trimmed, so " X1 " gives
     * "Redesk X1", and a blank or missing model gives "Redesk TV".
     */
    public static String getDeviceName(Context context) {
        String name = prefs(context).getString("name", "");
        if (name != null && !StringUtils.isBlank(name)) {
            return name;
        }
        String model = Build.MODEL;
        return model == null || StringUtils.isBlank(model) ? "Redesk TV" : "Redesk " + model.trim();
    }

    /** The accessory id ("AA:BB:CC:DD:EE:FF"), made once and kept (a reset in the settings makes a new one). */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("deviceId", "");
        if (id == null || id.length() == 0) {
            id = CryptoUtil.generateDeviceId();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    /** The setup id of the pairing code, made once and kept. */
    public static synchronized String getSetupId(Context context) {
        // Created lazily on first use, like the device id and the pin, under the same class
        // monitor.
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("setupId", "");
        if (id == null || id.length() == 0) {
            id = CryptoUtil.generateCode();
            prefs.edit().putString("setupId", id).apply();
        }
        return id;
    }

    /** The setup code the iPhone asks for, made once and kept. */
    public static synchronized String getPin(Context context) {
        // Stays the same across restarts until the preference is cleared, so a controller can be
        // paired with the code shown earlier.
        SharedPreferences prefs = prefs(context);
        String pin = prefs.getString("pin", "");
        if (pin == null || pin.length() == 0) {
            pin = CryptoUtil.generatePin();
            prefs.edit().putString("pin", pin).apply();
        }
        return pin;
    }

    /** The accessory's long-term Ed25519 seed (32 bytes), made once and kept. */
    public static synchronized byte[] loadEdSeed(Context context) {
        // A stored seed is used only when it decodes to exactly 32 bytes; any other length is
        // replaced by a fresh random seed, which also changes the public key from publicKeyOf.
        SharedPreferences prefs = prefs(context);
        String stored = prefs.getString("edSeed", "");
        if (stored != null && stored.length() > 0) {
            byte[] seed = Base64.decode(stored, Base64.NO_WRAP);
            if (seed.length == 32) return seed;
        }
        byte[] seed = CryptoUtil.randomBytes(32);
        prefs.edit().putString("edSeed", Base64.encodeToString(seed, Base64.NO_WRAP)).apply();
        return seed;
    }

    /** At least one controller (iPhone) is paired: the stored pairings are not empty. */
    public static boolean hasPairings(Context context) {
        // Blank text and, after trimming, "{}" or "[]" count as no pairings; for example " {} "
        // gives false, so removing the last controller makes this false again.
        String pairings = prefs(context).getString("pairings", "");
        return pairings != null && !StringUtils.isBlank(pairings) && !pairings.trim().equals("{}") && !pairings.trim().equals("[]");
    }

    /** The mDNS TXT record of the "_hap._tcp" service: a TV accessory, paired or open for pairing. */
    public static Map buildTxtRecords(Context context) {
        // A LinkedHashMap keeps the records in insertion order; sf is "1" while no controller is
        // paired and "0" after, which pairSetup and pairings refresh by re-advertising.
        LinkedHashMap<String, String> records = new LinkedHashMap<>();
        records.put("c#", String.valueOf(prefs(context).getInt("configNum", 1)));
        records.put("ff", "0");
        records.put("id", getDeviceId(context));
        records.put("md", getDeviceName(context));
        records.put("pv", "1.1");
        records.put("s#", "1");
        records.put("sf", hasPairings(context) ? "0" : "1");
        records.put("ci", "31");
        return records;
    }

    /**
     * Advertises the server on port through the in-app responder (mode "mDNS"), or through the
     * platform's NSD when the responder can't start; the result lands in mode.
     */
    public static void startMdns(int port, Context context) {
        // Stopping first means at most one advertisement is active; the instance name drops the
        // colons of the device id, so "AA:BB:CC:DD:EE:FF" gives "Redesk-AABBCCDDEEFF".
        stopMdns(context);
        Context app = context.getApplicationContext();
        MdnsResponder responder = new MdnsResponder(getDeviceName(app), "Redesk-" + getDeviceId(app).replace(":", ""), port,
                new WatchNextTask(app, (byte) 0), new WatchNextTask(app, (byte) 1), new WatchNextTask(app, (byte) 2));
        responder.loopback = prefs(app).getBoolean("mdnsLoopback", false);
        // On success the NSD path is skipped entirely; on any failure the half-started responder
        // is stopped before falling back.
        try {
            responder.start();
            mdnsResponder = responder;
            mode = "mDNS";
            notifyChanged();
            return;
        } catch (Throwable th) {
            responder.stop();
        }
        // Without an NsdManager the mode becomes the failure label and nothing is advertised.
        NsdManager nsd = app.getSystemService(NsdManager.class);
        if (nsd == null) {
            mode = "ошибка";
            notifyChanged();
            return;
        }
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(getDeviceName(context));
        info.setServiceType("_hap._tcp");
        info.setPort(port);
        // The NSD fallback carries the same TXT records as buildTxtRecords, copied one attribute
        // at a time.
        for (Object entry : buildTxtRecords(context).entrySet()) {
            Map.Entry record = (Map.Entry) entry;
            info.setAttribute((String) record.getKey(), (String) record.getValue());
        }
        NsdFallbackRegistration registration = new NsdFallbackRegistration();
        try {
            nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, registration);
            // Stored only when registerService did not throw, so stopMdns never unregisters a
            // listener that was not registered.
            mdnsRegistration = registration;
        } catch (Throwable th) {
            mode = "ошибка";
            notifyChanged();
        }
    }

    /**
     * Each reference is taken and nulled before its stop, so a second call finds both null and
     * does nothing.
     */
    public static void stopMdns(Context context) {
        MdnsResponder responder = mdnsResponder;
        mdnsResponder = null;
        if (responder != null) responder.stop();
        NsdManager.RegistrationListener registration = mdnsRegistration;
        mdnsRegistration = null;
        if (registration == null) return;
        NsdManager nsd = context.getApplicationContext().getSystemService(NsdManager.class);
        try {
            if (nsd != null) nsd.unregisterService(registration);
        } catch (Throwable ignored) {
        }
    }

    /** Keeps multicast packets (mDNS queries) coming while the screen is on. */
    public static synchronized void acquireMulticastLock(Context context) {
        // Returns early while a lock is still held, so repeated calls keep a single lock.
        WifiManager.MulticastLock held = multicastLock;
        if (held != null && held.isHeld()) return;
        WifiManager wifi = context.getApplicationContext().getSystemService(WifiManager.class);
        if (wifi == null) return;
        WifiManager.MulticastLock created = wifi.createMulticastLock("redesk-hap");
        created.setReferenceCounted(false);
        try {
            created.acquire();
            // Kept only once acquire succeeded, so releaseMulticastLock never releases a lock that
            // was not acquired.
            multicastLock = created;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Nulls the field first, so a lock is released at most once even when two calls race.
     */
    public static synchronized void releaseMulticastLock() {
        WifiManager.MulticastLock held = multicastLock;
        multicastLock = null;
        if (held != null && held.isHeld()) {
            try {
                held.release();
            } catch (Throwable ignored) {
            }
        }
    }

    // ---- the HAP session (SocketTask runs one per client socket)

    static final int TLV_METHOD = 0, TLV_IDENTIFIER = 1, TLV_SALT = 2, TLV_PUBLIC_KEY = 3, TLV_PROOF = 4,
            TLV_ENCRYPTED = 5, TLV_STATE = 6, TLV_ERROR = 7, TLV_SIGNATURE = 10;
    /**
     * Error codes sent in TLV type 7 next to the reply state.
     */
    static final int ERR_AUTHENTICATION = 2, ERR_MAX_TRIES = 5, ERR_UNAVAILABLE = 6, ERR_BUSY = 7;
    /** Television RemoteKey values (0..15) to Android key codes; 0 where the value has no key. */
    static final int[] REMOTE_KEYS = {89, 90, 87, 88, 19, 20, 21, 22, 23, 4, 4, 85, 0, 0, 0, 82};
    /**
     * The accessory id and the instance ids that answer handles by number; accessories uses the
     * same numbers.
     */
    static final int AID = 1, IID_REMOTE_KEY = 14, IID_ACTIVE = 10, IID_ACTIVE_IDENTIFIER = 11;

    /** What one connection has agreed so far: the SRP exchange, the verify keys, then the frame keys. */
    static final class HapSession {
        SrpSession srp;
        byte[] srpKey;
        byte[] verifySecret, verifyPublic, controllerPublic, verifyKey;
        byte[] readKey, writeKey;
        long readCount, writeCount;
        String controllerId;
    }

    /**
     * Serves one controller: HTTP requests in the clear until pair-verify succeeds, then the same
     * requests inside ChaCha20-Poly1305 frames. Returns when the peer closes the connection.
     */
    public final void handleConnection(Context context, Socket socket) throws Exception {
        // The stream is read in chunks and searched for complete requests in pending, so a chunk
        // may hold part of a request or more than one.
        java.io.InputStream in = socket.getInputStream();
        java.io.OutputStream out = socket.getOutputStream();
        HapSession session = new HapSession();
        java.io.ByteArrayOutputStream pending = new java.io.ByteArrayOutputStream();
        while (true) {
            byte[] request = null;
            while (request == null) {
                // For example, with 100 bytes buffered and a first request of 60, request gets the
                // first 60 and pending keeps the other 40 for the next pass.
                byte[] buffered = pending.toByteArray();
                int length = requestLength(buffered);
                if (length > 0) {
                    request = java.util.Arrays.copyOf(buffered, length);
                    pending.reset();
                    pending.write(buffered, length, buffered.length - length);
                } else {
                    // Once readKey is set, every chunk is a decrypted frame, and bytes arriving in
                    // the clear are no longer accepted.
                    byte[] chunk = session.readKey != null ? readFrame(in, session) : readSome(in);
                    if (chunk == null) return;
                    pending.write(chunk);
                }
            }
            // requestLength has already found the blank line, so indexOf is not -1 here.
            String head = new String(request, 0, indexOf(request, "\r\n\r\n".getBytes()), java.nio.charset.StandardCharsets.ISO_8859_1);
            String[] line = head.split("\r\n")[0].split(" ");
            // ISO-8859-1 maps each byte to one char, so head.length() equals its byte count and
            // the body starts right after the four-byte blank line.
            byte[] body = java.util.Arrays.copyOfRange(request, head.length() + 4, request.length);
            // Captured before answer, so the reply to the last pair-verify step is still sent in
            // the clear.
            boolean encryptNow = session.readKey != null;
            byte[] response = answer(context, socket, session, line[0], line.length > 1 ? line[1] : "/", body);
            if (encryptNow) {
                writeFrames(out, session, response);
            } else {
                out.write(response);
                out.flush();
            }
            // Keys are derived only after that plain reply is out; the controller's write key is
            // this side's read key, hence the crossed names.
            if (!encryptNow && session.verifyKey != null && session.controllerId != null && session.readKey == null) {
                // pair-verify has just finished: every later byte is framed
                session.readKey = CryptoUtil.deriveKey("Control-Salt", "Control-Write-Encryption-Key", session.verifySecret);
                session.writeKey = CryptoUtil.deriveKey("Control-Salt", "Control-Read-Encryption-Key", session.verifySecret);
            }
        }
    }

    /** The length of the first complete request (head and Content-Length body) in data, else 0. */
    static int requestLength(byte[] data) {
        // The last Content-Length header wins and none means no body; a non-numeric value throws
        // out of handleConnection. With the blank line at 50 and Content-Length 10, 64 bytes are
        // needed and 64 is returned.
        int end = indexOf(data, "\r\n\r\n".getBytes());
        if (end < 0) return 0;
        String head = new String(data, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1);
        int bodyLength = 0;
        for (String header : head.split("\r\n")) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                bodyLength = Integer.parseInt(header.substring(colon + 1).trim());
            }
        }
        return data.length >= end + 4 + bodyLength ? end + 4 + bodyLength : 0;
    }

    /**
     * Plain byte-by-byte search; -1 when part does not occur.
     */
    static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /**
     * Blocks until at least one byte arrives; null means the peer closed the stream.
     */
    static byte[] readSome(java.io.InputStream in) throws java.io.IOException {
        byte[] buffer = new byte[4096];
        int read = in.read(buffer);
        return read < 0 ? null : java.util.Arrays.copyOf(buffer, read);
    }

    /** One frame: 2-byte little-endian length (the AAD), that many encrypted bytes and the tag. */
    static byte[] readFrame(java.io.InputStream in, HapSession session) throws java.io.IOException {
        // DataInputStream adds no buffer of its own, so wrapping the stream anew for each frame
        // loses no bytes.
        java.io.DataInputStream data = new java.io.DataInputStream(in);
        byte[] aad = new byte[2];
        try {
            // End of stream before a length means the peer closed between frames; end inside a
            // frame throws instead.
            data.readFully(aad);
        } catch (java.io.EOFException e) {
            return null;
        }
        // Little-endian: bytes 0x00, 0x04 give 1024, the largest length accepted.
        int length = (aad[0] & 0xFF) | (aad[1] & 0xFF) << 8;
        if (length > 1024) throw new java.io.IOException("frame too long");
        byte[] sealed = new byte[length + 16];
        data.readFully(sealed);
        // Post-increment, so the first frame uses nonce 0; a frame that fails to decrypt ends the
        // connection.
        byte[] plain = CryptoUtil.decryptAead(session.readKey, CryptoUtil.longToNonce(session.readCount++), sealed, aad);
        if (plain == null) throw new java.io.IOException("frame authentication failed");
        return plain;
    }

    static void writeFrames(java.io.OutputStream out, HapSession session, byte[] data) throws java.io.IOException {
        // Splits into chunks of at most 1024 bytes, each with its own nonce: 2500 bytes go out as
        // 1024, 1024 and 452. Empty data writes no frame.
        for (int offset = 0; offset < data.length; offset += 1024) {
            int length = Math.min(1024, data.length - offset);
            byte[] aad = {(byte) length, (byte) (length >> 8)};
            out.write(aad);
            out.write(CryptoUtil.encryptAead(session.writeKey, CryptoUtil.longToNonce(session.writeCount++),
                    java.util.Arrays.copyOfRange(data, offset, offset + length), aad));
        }
        out.flush();
    }

    /**
     * Status codes other than those listed get the reason "Not Found"; Content-Length is always
     * sent, Content-Type only when given.
     */
    static byte[] httpResponse(int status, String contentType, byte[] body) {
        String reason = status == 200 ? "OK" : status == 204 ? "No Content" : status == 207 ? "Multi-Status"
                : status == 400 ? "Bad Request" : status == 470 ? "Connection Authorization Required" : "Not Found";
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason).append("\r\n");
        if (contentType != null) head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n\r\n");
        return ArrayConverter.concat(head.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), body);
    }

    static byte[] tlvResponse(Pair2... parts) {
        return httpResponse(200, "application/pairing+tlv8", CryptoUtil.encodeTlvArray(parts));
    }

    /**
     * A TLV reply carrying only the state and the error code.
     */
    static byte[] tlvError(int state, int error) {
        return tlvResponse(new Pair2(TLV_STATE, CryptoUtil.toSingleByte(state)), new Pair2(TLV_ERROR, CryptoUtil.toSingleByte(error)));
    }

    /**
     * The first 32 bytes of SHA-512 of the seed form the scalar that multiplies the base point.
     */
    static byte[] publicKeyOf(byte[] seed) {
        byte[] scalar = java.util.Arrays.copyOfRange(CryptoUtil.sha512(seed), 0, 32);
        return CryptoUtil.encodePoint(CryptoUtil.scalarMultiply(CryptoUtil.edB, CryptoUtil.decodeScalar(scalar)));
    }

    /** The paired controllers: pairing id to its Ed25519 public key (Base64), kept as JSON. */
    static synchronized org.json.JSONObject loadPairings(Context context) {
        // Missing or unparsable data gives an empty object, so a damaged preference reads as no
        // pairings.
        try {
            return new org.json.JSONObject(prefs(context).getString("pairings", "{}"));
        } catch (Throwable th) {
            return new org.json.JSONObject();
        }
    }

    /**
     * Only paths starting with /pair, /pairings among them, have their body parsed as TLV;
     * pair-setup and pair-verify work before encryption, every other path needs readKey and
     * otherwise gets 470.
     */
    static byte[] answer(Context context, Socket socket, HapSession session, String method, String path, byte[] body) throws Exception {
        java.util.Map<Integer, byte[]> tlv = path.startsWith("/pair") ? CryptoUtil.parseTlv(body) : null;
        if (path.equals("/pair-setup")) return pairSetup(context, socket, session, tlv);
        if (path.equals("/pair-verify")) return pairVerify(context, socket, session, tlv);
        if (session.readKey == null) return httpResponse(470, "application/hap+json", "{\"status\":-70401}".getBytes());
        if (path.equals("/pairings")) return pairings(context, tlv);
        if (path.equals("/accessories")) {
            return httpResponse(200, "application/hap+json", accessories(context).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // From "/characteristics?id=1.10,1.11&ev=1" only "1.10,1.11" is read, giving iids 10 and
        // 11; ids without a dot are skipped and the aid part is ignored.
        if (path.startsWith("/characteristics") && method.equals("GET")) {
            int query = path.indexOf("id=");
            org.json.JSONArray values = new org.json.JSONArray();
            for (String id : path.substring(query < 0 ? path.length() : query + 3).split("&")[0].split(",")) {
                if (id.indexOf('.') < 0) continue;
                int iid = Integer.parseInt(id.substring(id.indexOf('.') + 1));
                values.put(new org.json.JSONObject().put("aid", AID).put("iid", iid).put("value", valueOf(context, iid)));
            }
            return httpResponse(200, "application/hap+json", new org.json.JSONObject().put("characteristics", values).toString().getBytes());
        }
        if (path.startsWith("/characteristics") && method.equals("PUT")) {
            org.json.JSONArray writes = new org.json.JSONObject(new String(body, java.nio.charset.StandardCharsets.UTF_8)).getJSONArray("characteristics");
            for (int i = 0; i < writes.length(); i++) {
                org.json.JSONObject write = writes.getJSONObject(i);
                if (!write.has("value")) continue;
                int iid = write.getInt("iid");
                if (iid == IID_REMOTE_KEY) {
                    int value = write.getInt("value");
                    int keyCode = value >= 0 && value < REMOTE_KEYS.length ? REMOTE_KEYS[value] : 0;
                    // Key presses are posted to the main thread with the current activity
                    // reference.
                    if (keyCode != 0) mainHandler.post(new KeyDispatchTask(DoorbellHelper.activityRef, keyCode, context.getApplicationContext(), (byte) 0));
                } else if (iid == IID_ACTIVE) {
                    // Off: sleep (BackgroundTask4 5); on: wake a sleeping screen (4), else the remote screen (3).
                    Context app = context.getApplicationContext();
                    // Value 0 sleeps; any other value wakes a dark screen, and with the screen
                    // already on brings up the remote screen.
                    if (write.getInt("value") == 0) ioExecutor.execute(new BackgroundTask4(app, (byte) 5));
                    else if (getPowerState(app) == 0) ioExecutor.execute(new BackgroundTask4(app, (byte) 4));
                    else mainHandler.post(new BackgroundTask4(app, (byte) 3));
                } else if (iid == IID_ACTIVE_IDENTIFIER) {
                    // The chosen input source: DispatchTask6 5 opens it.
                    for (InputItem input : inputItems(context)) {
                        if (input.identifier == write.getInt("value")) mainHandler.post(new DispatchTask6(input, context.getApplicationContext()));
                    }
                }
            }
            // Writes are acknowledged with 204 and no body, including ones for iids not handled
            // above.
            return httpResponse(204, null, new byte[0]);
        }
        if (path.equals("/identify")) return httpResponse(204, null, new byte[0]);
        return httpResponse(404, null, new byte[0]);
    }

    /**
     * A missing state TLV reads as 0, which falls through to an error with state 1.
     */
    static byte[] pairSetup(Context context, Socket socket, HapSession session, java.util.Map<Integer, byte[]> tlv) throws Exception {
        byte[] stateValue = tlv.get(TLV_STATE);
        int state = stateValue == null ? 0 : stateValue[0];
        SharedPreferences prefs = prefs(context);
        if (state == 1) {
            // M1 is refused once any controller is paired, after 100 recorded failed proofs, or
            // while another socket holds the pairing slot.
            if (hasPairings(context)) return tlvError(2, ERR_UNAVAILABLE);
            if (prefs.getInt("pairSetupTries", 0) >= 100) return tlvError(2, ERR_MAX_TRIES);
            synchronized (lock) {
                if (pairingSocket != null && pairingSocket != socket) return tlvError(2, ERR_BUSY);
                pairingSocket = socket;
            }
            // A fresh SRP exchange from the stored setup code; its salt and public value go back
            // as M2.
            session.srp = new SrpSession(getPin(context));
            return tlvResponse(new Pair2(TLV_STATE, CryptoUtil.toSingleByte(2)), new Pair2(TLV_SALT, session.srp.salt),
                    new Pair2(TLV_PUBLIC_KEY, session.srp.clientPublic));
        }
        // The SRP state is cleared before the proof is checked, so each M1 allows one M3 attempt.
        if (state == 3 && session.srp != null) {
            SrpSession srp = session.srp;
            session.srp = null;
            byte[] a = tlv.get(TLV_PUBLIC_KEY), proof = tlv.get(TLV_PROOF);
            if (a == null || proof == null) return tlvError(4, ERR_AUTHENTICATION);
            java.math.BigInteger big = new java.math.BigInteger(1, a);
            java.math.BigInteger n = CryptoUtil.srpN;
            // An A that is a multiple of N would make the shared secret zero, so it is refused.
            if (big.mod(n).signum() == 0) return tlvError(4, ERR_AUTHENTICATION);
            byte[] paddedA = CryptoUtil.encodePadded384(CryptoUtil.instance, big);
            java.math.BigInteger u = new java.math.BigInteger(1, CryptoUtil.sha512(paddedA, srp.clientPublic));
            java.math.BigInteger s = big.multiply(srp.serverPublic.modPow(u, n)).modPow(srp.clientPrivate, n);
            byte[] key = CryptoUtil.sha512(CryptoUtil.encodePadded384(CryptoUtil.instance, s));
            byte[] expected = CryptoUtil.sha512(CryptoUtil.pairSetupMask, CryptoUtil.pairSetupTag, srp.salt, a, srp.clientPublic, key);
            // Each wrong proof raises the stored try counter; a successful M5 sets it back to 0.
            if (!CryptoUtil.constantTimeEquals(expected, proof)) {
                prefs.edit().putInt("pairSetupTries", prefs.getInt("pairSetupTries", 0) + 1).apply();
                return tlvError(4, ERR_AUTHENTICATION);
            }
            srp.sessionKey = key;
            session.srpKey = key;
            // The M4 proof is SHA-512 of A, the controller's proof and the session key.
            return tlvResponse(new Pair2(TLV_STATE, CryptoUtil.toSingleByte(4)),
                    new Pair2(TLV_PROOF, CryptoUtil.sha512(a, proof, key)));
        }
        // M5 is decrypted with the key derived from the SRP session key and the fixed nonce
        // PS-Msg05; no ciphertext or failed decryption gives an error with state 6.
        if (state == 5 && session.srpKey != null && tlv.get(TLV_ENCRYPTED) != null) {
            byte[] encryptKey = CryptoUtil.deriveKey("Pair-Setup-Encrypt-Salt", "Pair-Setup-Encrypt-Info", session.srpKey);
            byte[] plain = CryptoUtil.decryptAead(encryptKey, CryptoUtil.toNonce12("PS-Msg05".getBytes()), tlv.get(TLV_ENCRYPTED), new byte[0]);
            if (plain == null) return tlvError(6, ERR_AUTHENTICATION);
            java.util.Map<Integer, byte[]> sub = CryptoUtil.parseTlv(plain);
            byte[] id = sub.get(TLV_IDENTIFIER), ltpk = sub.get(TLV_PUBLIC_KEY);
            byte[] controllerX = CryptoUtil.deriveKey("Pair-Setup-Controller-Sign-Salt", "Pair-Setup-Controller-Sign-Info", session.srpKey);
            // The controller's signature must cover controllerX, its pairing id and its long-term
            // public key, checked with that same key.
            if (id == null || ltpk == null || sub.get(TLV_SIGNATURE) == null
                    || !CryptoUtil.verify(ltpk, ArrayConverter.concat(ArrayConverter.concat(controllerX, id), ltpk), sub.get(TLV_SIGNATURE))) {
                return tlvError(6, ERR_AUTHENTICATION);
            }
            String pairingId = new String(id, java.nio.charset.StandardCharsets.UTF_8);
            // The class monitor is shared with loadPairings and pairings, so this read, put and
            // store is not interleaved with another change.
            synchronized (HomeKitServer.class) {
                org.json.JSONObject pairings = loadPairings(context);
                pairings.put(pairingId, Base64.encodeToString(ltpk, Base64.NO_WRAP));
                prefs.edit().putString("pairings", pairings.toString()).putInt("pairSetupTries", 0).apply();
            }
            byte[] seed = loadEdSeed(context);
            byte[] accessoryId = getDeviceId(context).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            byte[] accessoryX = CryptoUtil.deriveKey("Pair-Setup-Accessory-Sign-Salt", "Pair-Setup-Accessory-Sign-Info", session.srpKey);
            byte[] publicKey = publicKeyOf(seed);
            // The accessory signs accessoryX, its id and its public key with the stored seed; the
            // reply is encrypted under nonce PS-Msg06.
            byte[] signature = CryptoUtil.sign(seed, ArrayConverter.concat(ArrayConverter.concat(accessoryX, accessoryId), publicKey));
            byte[] reply = CryptoUtil.encodeTlvArray(new Pair2(TLV_IDENTIFIER, accessoryId), new Pair2(TLV_PUBLIC_KEY, publicKey),
                    new Pair2(TLV_SIGNATURE, signature));
            clearPairingSocketOnly(socket);
            setStatus("iPhone привязан");
            // Re-advertising refreshes the TXT records, so sf becomes "0" now that a controller is
            // paired.
            if (port > 0) startMdns(port, context);
            notifyChanged();
            return tlvResponse(new Pair2(TLV_STATE, CryptoUtil.toSingleByte(6)),
                    new Pair2(TLV_ENCRYPTED, CryptoUtil.encryptAead(encryptKey, CryptoUtil.toNonce12("PS-Msg06".getBytes()), reply, new byte[0])));
        }
        // Any other state or order fails with the next state number: state 3 without an earlier M1
        // gives an error with state 4.
        return tlvError(state + 1, ERR_AUTHENTICATION);
    }

    static void clearPairingSocketOnly(Socket socket) {
        synchronized (lock) {
            if (pairingSocket == socket) pairingSocket = null;
        }
    }

    /**
     * The same 32-byte secret produces both the ephemeral public key and the shared secret with
     * the controller's key.
     */
    static byte[] pairVerify(Context context, Socket socket, HapSession session, java.util.Map<Integer, byte[]> tlv) throws Exception {
        byte[] stateValue = tlv.get(TLV_STATE);
        int state = stateValue == null ? 0 : stateValue[0];
        byte[] accessoryId = getDeviceId(context).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (state == 1 && tlv.get(TLV_PUBLIC_KEY) != null) {
            byte[] secret = CryptoUtil.randomBytes(32);
            session.controllerPublic = tlv.get(TLV_PUBLIC_KEY);
            session.verifyPublic = CryptoUtil.scalarMultBase(secret, CryptoUtil.basePointU);
            session.verifySecret = CryptoUtil.scalarMultBase(secret, session.controllerPublic);
            session.verifyKey = CryptoUtil.deriveKey("Pair-Verify-Encrypt-Salt", "Pair-Verify-Encrypt-Info", session.verifySecret);
            // The accessory signs its ephemeral key, its id and the controller's ephemeral key;
            // the controller checks this against the key it got at pair-setup.
            byte[] signature = CryptoUtil.sign(loadEdSeed(context),
                    ArrayConverter.concat(ArrayConverter.concat(session.verifyPublic, accessoryId), session.controllerPublic));
            byte[] reply = CryptoUtil.encodeTlvArray(new Pair2(TLV_IDENTIFIER, accessoryId), new Pair2(TLV_SIGNATURE, signature));
            return tlvResponse(new Pair2(TLV_STATE, CryptoUtil.toSingleByte(2)), new Pair2(TLV_PUBLIC_KEY, session.verifyPublic),
                    new Pair2(TLV_ENCRYPTED, CryptoUtil.encryptAead(session.verifyKey, CryptoUtil.toNonce12("PV-Msg02".getBytes()), reply, new byte[0])));
        }
        if (state == 3 && session.verifyKey != null && tlv.get(TLV_ENCRYPTED) != null) {
            // Decryption uses the key from M1 and the fixed nonce PV-Msg03; without a prior M1,
            // verifyKey is null and the request ends at 1272.
            byte[] plain = CryptoUtil.decryptAead(session.verifyKey, CryptoUtil.toNonce12("PV-Msg03".getBytes()), tlv.get(TLV_ENCRYPTED), new byte[0]);
            if (plain == null) return tlvError(4, ERR_AUTHENTICATION);
            java.util.Map<Integer, byte[]> sub = CryptoUtil.parseTlv(plain);
            byte[] id = sub.get(TLV_IDENTIFIER), signature = sub.get(TLV_SIGNATURE);
            String pairingId = id == null ? "" : new String(id, java.nio.charset.StandardCharsets.UTF_8);
            String stored = loadPairings(context).optString(pairingId, "");
            // The controller's signature over its ephemeral key, its id and the accessory's
            // ephemeral key is checked with the public key stored for that id; an unknown id
            // fails.
            if (stored.length() == 0 || signature == null || !CryptoUtil.verify(Base64.decode(stored, Base64.NO_WRAP),
                    ArrayConverter.concat(ArrayConverter.concat(session.controllerPublic, id), session.verifyPublic), signature)) {
                // Clearing verifyKey stops handleConnection from switching to encrypted frames and
                // makes a repeated M3 fail.
                session.verifyKey = null;
                return tlvError(4, ERR_AUTHENTICATION);
            }
            // Setting controllerId is what lets handleConnection derive the frame keys after this
            // reply.
            session.controllerId = pairingId;
            socketSessionNames.put(socket, pairingId);
            setStatus("iPhone подключён");
            notifyChanged();
            return tlvResponse(new Pair2(TLV_STATE, CryptoUtil.toSingleByte(4)));
        }
        return tlvError(state + 1, ERR_AUTHENTICATION);
    }

    /** /pairings: add (3), remove (4) and list (5) controllers, over the verified session. */
    static byte[] pairings(Context context, java.util.Map<Integer, byte[]> tlv) throws Exception {
        // A missing method TLV reads as -1 and ends in the error at the end of this block.
        int method = tlv.get(TLV_METHOD) == null ? -1 : tlv.get(TLV_METHOD)[0];
        Pair2 done = new Pair2(TLV_STATE, CryptoUtil.toSingleByte(2));
        synchronized (HomeKitServer.class) {
            org.json.JSONObject pairings = loadPairings(context);
            // Lists every pairing as identifier and public key TLVs, with an empty separator item
            // of type 0xFF between two entries but not before the first.
            if (method == 5) {
                java.util.ArrayList<Pair2> parts = new java.util.ArrayList<>();
                parts.add(done);
                java.util.Iterator<String> ids = pairings.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    if (parts.size() > 1) parts.add(new Pair2(0xFF, new byte[0]));
                    parts.add(new Pair2(TLV_IDENTIFIER, id.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                    parts.add(new Pair2(TLV_PUBLIC_KEY, Base64.decode(pairings.getString(id), Base64.NO_WRAP)));
                }
                return httpResponse(200, "application/pairing+tlv8", CryptoUtil.encodeTlv(parts));
            }
            byte[] id = tlv.get(TLV_IDENTIFIER);
            // Adding (3) needs an identifier and a public key, removing (4) only the identifier;
            // other methods return an error and store nothing.
            if (id == null || (method == 3 && tlv.get(TLV_PUBLIC_KEY) == null)) return tlvError(2, ERR_AUTHENTICATION);
            String pairingId = new String(id, java.nio.charset.StandardCharsets.UTF_8);
            if (method == 3) pairings.put(pairingId, Base64.encodeToString(tlv.get(TLV_PUBLIC_KEY), Base64.NO_WRAP));
            else if (method == 4) pairings.remove(pairingId);
            else return tlvError(2, ERR_AUTHENTICATION);
            prefs(context).edit().putString("pairings", pairings.toString()).apply();
        }
        // appContext is used because this request has no context of its own; re-advertising
        // updates sf to match the new pairings.
        Context app = appContext;
        if (port > 0 && app != null) startMdns(port, app);
        notifyChanged();
        return tlvResponse(done);
    }

    /** The one accessory: its information service and a Television service taking RemoteKey. */
    static org.json.JSONObject accessories(Context context) throws org.json.JSONException {
        // The information service's characteristics take iids 2 to 7, with iid 1 for the service
        // itself.
        org.json.JSONArray info = new org.json.JSONArray()
                .put(characteristic(2, "14", "bool", null, "pw"))
                .put(characteristic(3, "20", "string", valueOf(context, 3), "pr"))
                .put(characteristic(4, "21", "string", valueOf(context, 4), "pr"))
                .put(characteristic(5, "23", "string", valueOf(context, 5), "pr"))
                .put(characteristic(6, "30", "string", valueOf(context, 6), "pr"))
                .put(characteristic(7, "52", "string", valueOf(context, 7), "pr"));
        // The Television characteristics take iids 10 to 14 under service iid 9; input services
        // start at 20, so the numbers never collide.
        org.json.JSONArray tv = new org.json.JSONArray()
                .put(characteristic(IID_ACTIVE, "B0", "uint8", valueOf(context, IID_ACTIVE), "pr", "pw", "ev"))
                .put(characteristic(11, "E7", "uint32", valueOf(context, 11), "pr", "pw", "ev"))
                .put(characteristic(12, "E3", "string", valueOf(context, 12), "pr"))
                .put(characteristic(13, "E8", "uint8", valueOf(context, 13), "pr"))
                .put(characteristic(IID_REMOTE_KEY, "E1", "uint8", null, "pw"));
        org.json.JSONArray services = new org.json.JSONArray()
                .put(new org.json.JSONObject().put("iid", 1).put("type", "3E").put("characteristics", info));
        // One InputSource service a source (iids 20, 30, ...): Identifier, ConfiguredName, InputSourceType, IsConfigured, CurrentVisibilityState.
        org.json.JSONArray linked = new org.json.JSONArray();
        for (InputItem input : inputItems(context)) {
            // identifier 1 gives service iid 20 with characteristics 21 to 25; identifier 2 gives
            // 30 with 31 to 35.
            int iid = 10 + 10 * input.identifier;
            linked.put(iid);
            services.put(new org.json.JSONObject().put("iid", iid).put("type", "D9").put("characteristics", new org.json.JSONArray()
                    .put(characteristic(iid + 1, "E6", "uint32", input.identifier, "pr"))
                    .put(characteristic(iid + 2, "E3", "string", input.name, "pr"))
                    .put(characteristic(iid + 3, "DB", "uint8", (int) input.sourceType, "pr"))
                    .put(characteristic(iid + 4, "D6", "uint8", 1, "pr"))
                    .put(characteristic(iid + 5, "135", "uint8", 0, "pr"))));
        }
        // The Television service is primary and lists the iids of every input service built above.
        services.put(new org.json.JSONObject().put("iid", 9).put("type", "D8").put("primary", true).put("linked", linked).put("characteristics", tv));
        return new org.json.JSONObject().put("accessories", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("aid", AID).put("services", services)));
    }

    /** The TV's input sources: 1 the launcher, 2 Reelo (its app, else its page), then each shown input of AccessoryInfoSource. */
    static java.util.List<InputItem> inputItems(Context context) {
        // Identifiers follow list position: with two visible inputs they get 3 and 4; a hidden
        // input is skipped and takes no number.
        java.util.ArrayList<InputItem> items = new java.util.ArrayList<>();
        items.add(new InputItem(1, "Redesk", 1, "", 24));
        items.add(new InputItem(2, "Reelo", 10, "", 8));
        for (Object input : AccessoryInfoSource.getInputs(context)) {
            LiveTvInput tv = (LiveTvInput) input;
            if (!AccessoryInfoSource.isHidden(context, tv)) items.add(new InputItem(items.size() + 1, tv.name, 3, tv.id, 16));
        }
        return items;
    }

    /**
     * The value is left out when null, as for the write-only characteristics.
     */
    static org.json.JSONObject characteristic(int iid, String type, String format, Object value, String... perms) throws org.json.JSONException {
        org.json.JSONObject object = new org.json.JSONObject().put("iid", iid).put("type", type).put("format", format)
                .put("perms", new org.json.JSONArray(java.util.Arrays.asList(perms)));
        if (value != null) object.put("value", value);
        return object;
    }

    /** The readable values: Active follows the screen, the rest describe the accessory. */
    static Object valueOf(Context context, int iid) {
        // Unknown iids read as JSON null.
        switch (iid) {
            case 3: return "Redesk";
            case 4: return Build.MODEL == null ? "" : Build.MODEL;
            case 5:
            case 12: return getDeviceName(context);
            case 6: return getDeviceId(context);
            case 7: return "1.0";
            case IID_ACTIVE: return getPowerState(context);
            case 11: return 0;
            case 13: return 1;
            default: return org.json.JSONObject.NULL;
        }
    }
}
