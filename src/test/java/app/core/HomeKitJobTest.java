/*
 * Exercises HomeKitServer from the outside. The first test plays the controller over a loopback
 * socket served by a real SocketTask: SRP pair-setup, signed key exchange, pair-verify, then one
 * encrypted characteristic write whose key event must reach a test activity. Further tests query
 * the in-app mDNS responder over UDP, and drive characteristic writes through HomeKitServer.answer
 * to an ADB daemon and to launcher activity starts. One more checks that a network callback
 * restarts mDNS. Static server state such as mdnsResponder, mode and port is shared across tests,
 * so each test that enables the server disables it again in finally.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * An iPhone that knows the setup code pairs with the HomeKit bridge (SRP pair-setup, then
 * pair-verify) and a remote key sent over the encrypted session reaches the launcher's activity.
 * The test plays the iPhone's part against the real server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeKitJobTest {
    /**
     * Records the key code of every down event and consumes all key events.
     */
    public static class KeyActivity extends Activity {
        final List<Integer> keys = new ArrayList<>();

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) keys.add(event.getKeyCode());
            return true;
        }
    }

    /**
     * Empty associated data for the pairing-stage AEAD calls.
     */
    static final byte[] NONE = new byte[0];

    @Test
    public void pairVerifyAndSendKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Read from the same app storage the server uses, so both sides derive the same SRP
        // verifier.
        String pin = HomeKitServer.getPin(app);
        ActivityController<KeyActivity> controller = Robolectric.buildActivity(KeyActivity.class).setup();
        controller.windowFocusChanged(true);
        // The remote key is expected to land in this activity, made reachable through
        // DoorbellHelper's weak reference.
        DoorbellHelper.activityRef = new WeakReference<>(controller.get());

        // Backlog of 1 on loopback: the test opens exactly one connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Serves that one connection on its own thread; any exception just ends the thread
            // once the socket closes.
            Thread serving = new Thread(() -> {
                try {
                    new SocketTask(app, server.accept(), (byte) 0).run();
                } catch (Exception ignored) {
                }
            });
            serving.start();
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();

                // pair-setup M1..M4: SRP with the setup code
                Map<Integer, byte[]> m2 = post(in, out, "/pair-setup", tlv(6, one(1), 0, one(0)));
                // M2 carries the salt under type 2 and the server's public value B under type 3.
                byte[] salt = m2.get(2), serverPublic = m2.get(3);
                BigInteger n = CryptoUtil.srpN, g = CryptoUtil.generatorValue;
                // SRP private key x = SHA-512(salt | SHA-512("Pair-Setup:" + pin)).
                BigInteger x = new BigInteger(1, CryptoUtil.sha512(salt, CryptoUtil.sha512(("Pair-Setup:" + pin).getBytes(StandardCharsets.UTF_8))));
                BigInteger a = new BigInteger(1, CryptoUtil.randomBytes(32));
                // A = g^a mod N, written in the fixed width encodePadded384 gives, so both sides
                // hash identical bytes.
                byte[] clientPublic = CryptoUtil.encodePadded384(CryptoUtil.instance, g.modPow(a, n));
                // Scrambler u = SHA-512(A | B).
                BigInteger u = new BigInteger(1, CryptoUtil.sha512(clientPublic, serverPublic));
                // Shared S = (B − k·g^x)^(a + u·x) mod N; the mod before modPow brings the base
                // into [0, N).
                BigInteger s = new BigInteger(1, serverPublic).subtract(CryptoUtil.srpK.multiply(g.modPow(x, n))).mod(n)
                        .modPow(a.add(u.multiply(x)), n);
                // Session key K is the SHA-512 of S in the same padded width.
                byte[] key = CryptoUtil.sha512(CryptoUtil.encodePadded384(CryptoUtil.instance, s));
                // Client proof M1 is hashed over the server's constants, the salt, A, B and K.
                byte[] proof = CryptoUtil.sha512(CryptoUtil.pairSetupMask, CryptoUtil.pairSetupTag, salt, clientPublic, serverPublic, key);
                // M3 sends A under type 3 and the proof under type 4.
                Map<Integer, byte[]> m4 = post(in, out, "/pair-setup", tlv(6, one(3), 3, clientPublic, 4, proof));
                // The test requires that the reply carries no type-7 entry.
                assertNull(m4.get(7));
                // The server's proof must equal SHA-512(A | M1 | K), showing it derived the same
                // K.
                assertArrayEquals(CryptoUtil.sha512(clientPublic, proof, key), m4.get(4));

                // pair-setup M5/M6: long-term keys exchanged and signed
                byte[] seed = CryptoUtil.randomBytes(32);
                // Long-term public key derived from the controller's random seed; the seed also
                // signs below.
                byte[] ltpk = HomeKitServer.publicKeyOf(seed);
                byte[] id = "iphone-test".getBytes(StandardCharsets.UTF_8);
                // Both the encryption key and the signing prefix are derived from K, each with its
                // own salt and info labels.
                byte[] encryptKey = CryptoUtil.deriveKey("Pair-Setup-Encrypt-Salt", "Pair-Setup-Encrypt-Info", key);
                byte[] controllerX = CryptoUtil.deriveKey("Pair-Setup-Controller-Sign-Salt", "Pair-Setup-Controller-Sign-Info", key);
                // Sub-TLV with id (1), long-term key (3) and a signature (10) over controllerX |
                // id | ltpk.
                byte[] sub = tlv(1, id, 3, ltpk, 10, CryptoUtil.sign(seed, concat(controllerX, id, ltpk)));
                // M5 is sealed under a nonce built from the message label by toNonce12; M6 is
                // opened the same way under its own label.
                Map<Integer, byte[]> m6 = post(in, out, "/pair-setup",
                        tlv(6, one(5), 5, CryptoUtil.encryptAead(encryptKey, CryptoUtil.toNonce12("PS-Msg05".getBytes()), sub, NONE)));
                Map<Integer, byte[]> accessory = CryptoUtil.parseTlv(
                        CryptoUtil.decryptAead(encryptKey, CryptoUtil.toNonce12("PS-Msg06".getBytes()), m6.get(5), NONE));
                byte[] accessoryId = accessory.get(1), accessoryLtpk = accessory.get(3);
                byte[] accessoryX = CryptoUtil.deriveKey("Pair-Setup-Accessory-Sign-Salt", "Pair-Setup-Accessory-Sign-Info", key);
                // The accessory signs accessoryX | its id | its long-term key, and the check uses
                // the key it just sent.
                assertTrue(CryptoUtil.verify(accessoryLtpk, concat(accessoryX, accessoryId, accessoryLtpk), accessory.get(10)));
                // After M6 the server has stored this controller as a pairing.
                assertTrue(HomeKitServer.hasPairings(app));

                // pair-verify: X25519, each side signs both ephemeral keys
                byte[] secret = CryptoUtil.randomBytes(32);
                // Ephemeral public key for pair-verify, from a fresh secret and the base point.
                byte[] ephemeral = CryptoUtil.scalarMultBase(secret, CryptoUtil.basePointU);
                Map<Integer, byte[]> v2 = post(in, out, "/pair-verify", tlv(6, one(1), 3, ephemeral));
                byte[] accessoryEphemeral = v2.get(3);
                // Shared secret from our secret and the accessory's ephemeral key; both verify and
                // session keys come from it.
                byte[] shared = CryptoUtil.scalarMultBase(secret, accessoryEphemeral);
                byte[] verifyKey = CryptoUtil.deriveKey("Pair-Verify-Encrypt-Salt", "Pair-Verify-Encrypt-Info", shared);
                Map<Integer, byte[]> proofOfAccessory = CryptoUtil.parseTlv(
                        CryptoUtil.decryptAead(verifyKey, CryptoUtil.toNonce12("PV-Msg02".getBytes()), v2.get(5), NONE));
                // The accessory signs its ephemeral key, its id, then ours, in that order.
                assertTrue(CryptoUtil.verify(accessoryLtpk, concat(accessoryEphemeral, accessoryId, ephemeral), proofOfAccessory.get(10)));
                // The controller signs in mirrored order: its own ephemeral key, its id, then the
                // accessory's.
                byte[] m3 = tlv(1, id, 10, CryptoUtil.sign(seed, concat(ephemeral, id, accessoryEphemeral)));
                Map<Integer, byte[]> v4 = post(in, out, "/pair-verify",
                        tlv(6, one(3), 5, CryptoUtil.encryptAead(verifyKey, CryptoUtil.toNonce12("PV-Msg03".getBytes()), m3, NONE)));
                assertNull(v4.get(7));

                // the encrypted session: Up on the remote
                byte[] writeKey = CryptoUtil.deriveKey("Control-Salt", "Control-Write-Encryption-Key", shared);
                // Write key seals frames to the server, read key opens the server's frames; both
                // are derived from the pair-verify secret.
                byte[] readKey = CryptoUtil.deriveKey("Control-Salt", "Control-Read-Encryption-Key", shared);
                // The reply must be 204, and the only effect checked afterwards is a DPAD_UP key.
                byte[] body = "{\"characteristics\":[{\"aid\":1,\"iid\":14,\"value\":4}]}".getBytes(StandardCharsets.UTF_8);
                byte[] request = concat(("PUT /characteristics HTTP/1.1\r\nContent-Type: application/hap+json\r\nContent-Length: "
                        + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1), body);
                int length = request.length;
                // Associated data is the plaintext length as 2 little-endian bytes; for example,
                // 300 bytes gives {44, 1}.
                byte[] aad = {(byte) length, (byte) (length >> 8)};
                out.write(aad);
                // The first frame in this direction uses counter 0 as its nonce.
                out.write(CryptoUtil.encryptAead(writeKey, CryptoUtil.longToNonce(0), request, aad));
                out.flush();
                // Server frames are opened with the read key, their counter also starting at 0.
                String reply = new String(readFramed(in, readKey), StandardCharsets.ISO_8859_1);
                assertTrue(reply, reply.startsWith("HTTP/1.1 204"));
            }
        }
        // Key delivery goes through the main looper, so the test drains it for up to about one
        // second.
        for (int i = 0; i < 50 && controller.get().keys.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_UP), controller.get().keys);
    }

    /**
     * With the remote switched on (mDNS kept on loopback), a one-shot query for
     * _hap._tcp.local from another port gets the accessory's port and TXT.
     */
    @Test
    public void mdnsQueryGetsTheAccessory() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before enabling so the responder comes up in loopback mode.
        HomeKitServer.prefs(app).edit().putBoolean("mdnsLoopback", true).apply();
        HomeKitServer.setEnabled(app, true);
        try {
            // The responder starts asynchronously; waits up to about five seconds for it.
            for (int i = 0; i < 100 && HomeKitServer.mdnsResponder == null; i++) Thread.sleep(50);
            assertEquals("mDNS", HomeKitServer.mode);
            java.io.ByteArrayOutputStream query = new java.io.ByteArrayOutputStream();
            // DNS header: id 0x1234, flags 0, one question, no other records.
            query.write(new byte[]{0x12, 0x34, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            query.write(MdnsResponder.encodeName(Arrays.asList("_hap", "_tcp", "local")));
            // QTYPE 12 (PTR), QCLASS 1 (IN).
            query.write(new byte[]{0, 12, 0, 1});
            byte[] reply = new byte[1500];
            java.net.DatagramPacket answer = new java.net.DatagramPacket(reply, reply.length);
            try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
                // The timeout makes a missing reply fail the test instead of blocking it.
                socket.setSoTimeout(3000);
                socket.send(new java.net.DatagramPacket(query.toByteArray(), query.size(), InetAddress.getLoopbackAddress(), 5353));
                socket.receive(answer);
            }
            // The reply must echo the query id.
            assertEquals(0x1234, MdnsResponder.readShort(reply, 0));
            // Parsing starts right after the 12-byte header, so it expects the reply to carry no
            // question section.
            int offset = 12, port = 0;
            String txt = "";
            // The answer count sits at header offset 6.
            for (int record = MdnsResponder.readShort(reply, 6); record > 0; record--) {
                offset = MdnsResponder.readName(reply, offset, new ArrayList());
                /**
                 * After the name come type, class and a 4-byte TTL, so RDLENGTH is at offset + 8
                 * and the data starts at offset + 10.
                 */
                int type = MdnsResponder.readShort(reply, offset), length = MdnsResponder.readShort(reply, offset + 8);
                /**
                 * SRV data begins with priority and weight, so the port sits at data offset + 4,
                 * that is offset + 14.
                 */
                if (type == 33) port = MdnsResponder.readShort(reply, offset + 14);
                /**
                 * TXT data is taken raw, length bytes included; the checks only look for
                 * substrings.
                 */
                if (type == 16) txt = new String(reply, offset + 10, length, StandardCharsets.UTF_8);
                /**
                 * Skips the 10 fixed bytes and the record data to reach the next name.
                 */
                offset += 10 + length;
            }
            assertEquals(HomeKitServer.port, port);
            assertTrue(txt, txt.contains("id=" + HomeKitServer.getDeviceId(app)) && txt.contains("sf=1"));
        } finally {
            // Always switched off, so the static server state does not leak into other tests.
            HomeKitServer.setEnabled(app, false);
        }
    }

    /** The accessory's Active turns the TV off (sleep key 223) and a sleeping TV on (wake key 224) over the local ADB. */
    @Test
    public void activeSleepsAndWakesOverAdb() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AdbHelper.cachedConnection = null; // the connection an earlier test kept to its own stand-in
        adbd.AdbDaemon adbd = new adbd.AdbDaemon(5558, true).start();
        try {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS); // a device has been up a while
            // Active 0 on an interactive device is expected to send the sleep key.
            put(app, HomeKitServer.IID_ACTIVE, 0);
            // Polls for up to 20 s for the daemon to log the command.
            for (int i = 0; i < 400 && !adbd.commands.contains("input keyevent 223"); i++) Thread.sleep(50);
            assertEquals("input keyevent 223", adbd.commands.get(adbd.commands.size() - 1));
            // Marks the device as not interactive, so the following Active 1 must wake it with key
            // 224.
            org.robolectric.Shadows.shadowOf(app.getSystemService(android.os.PowerManager.class)).setIsInteractive(false);
            put(app, HomeKitServer.IID_ACTIVE, 1);
            for (int i = 0; i < 400 && !adbd.commands.contains("input keyevent 224"); i++) Thread.sleep(50);
            assertEquals("input keyevent 224", adbd.commands.get(adbd.commands.size() - 1));
        } finally {
            adbd.close();
        }
    }

    /** The TV lists its input sources; Active on an awake TV brings the remote screen, choosing Reelo (not installed) opens its page. */
    @Test
    public void inputSourceAndActiveOpenTheLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The accessory list names the input source that the identifier 2 write below selects.
        assertTrue(HomeKitServer.accessories(app).toString().contains("\"value\":\"Reelo\""));
        // On an interactive device, Active 1 starts the launcher's MainActivity rather than
        // sending a key.
        put(app, HomeKitServer.IID_ACTIVE, 1);
        ShadowLooper.idleMainLooper();
        android.content.Intent remote = org.robolectric.Shadows.shadowOf((Application) app).getNextStartedActivity();
        assertEquals(ru.brivotra.launcher.MainActivity.class.getName(), remote.getComponent().getClassName());
        put(app, HomeKitServer.IID_ACTIVE_IDENTIFIER, 2);
        ShadowLooper.idleMainLooper();
        // Selecting that source starts an activity whose page extra names it.
        assertEquals("REELO", org.robolectric.Shadows.shadowOf((Application) app).getNextStartedActivity().getStringExtra("page"));
    }

    /** A network change with no in-app responder running (NSD fallback) starts it again. */
    @Test
    public void networkChangeRestartsMdns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeKitServer.prefs(app).edit().putBoolean("mdnsLoopback", true).apply();
        HomeKitServer.setEnabled(app, true);
        try {
            for (int i = 0; i < 100 && HomeKitServer.mdnsResponder == null; i++) Thread.sleep(50);
            // Stops the responder, leaving no in-app responder running when the network callback
            // fires.
            HomeKitServer.stopMdns(app);
            // Called with a null network, so the callback must not depend on the argument.
            HomeKitServer.networkCallback.onAvailable(null);
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < 100 && HomeKitServer.mdnsResponder == null; i++) Thread.sleep(50);
            assertTrue(HomeKitServer.mdnsResponder != null && HomeKitServer.mdnsResponder.running.get());
        } finally {
            HomeKitServer.setEnabled(app, false);
        }
    }

    /** A characteristic write from a verified controller, through the server's request handling. */
    static void put(Context app, int iid, int value) throws Exception {
        // Setting readKey on a new session makes it stand for a verified controller; answer gets
        // no socket.
        HomeKitServer.HapSession session = new HomeKitServer.HapSession();
        session.readKey = new byte[32];
        byte[] body = ("{\"characteristics\":[{\"aid\":1,\"iid\":" + iid + ",\"value\":" + value + "}]}").getBytes(StandardCharsets.UTF_8);
        String reply = new String(HomeKitServer.answer(app, null, session, "PUT", "/characteristics", body), StandardCharsets.ISO_8859_1);
        assertTrue(reply, reply.startsWith("HTTP/1.1 204"));
    }

    static byte[] one(int value) {
        return new byte[]{(byte) value};
    }

    static byte[] tlv(Object... typeAndValue) {
        // Arguments alternate type and value; an odd trailing element is dropped by the integer
        // division.
        Pair2[] parts = new Pair2[typeAndValue.length / 2];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new Pair2(typeAndValue[2 * i], typeAndValue[2 * i + 1]);
        }
        return CryptoUtil.encodeTlvArray(parts);
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] part : parts) joined.write(part, 0, part.length);
        return joined.toByteArray();
    }

    /** A pairing request in the clear; returns the TLV of the answer. */
    static Map<Integer, byte[]> post(InputStream in, OutputStream out, String path, byte[] body) throws Exception {
        // Pairing requests go in the clear as HTTP with a tlv8 body.
        out.write(concat(("POST " + path + " HTTP/1.1\r\nContent-Type: application/pairing+tlv8\r\nContent-Length: " + body.length
                + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1), body));
        out.flush();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // requestLength stays 0 until a whole HTTP message is buffered, so reading continues until
        // then; a closed stream fails the assert.
        while (HomeKitServer.requestLength(received.toByteArray()) == 0) {
            int read = in.read(buffer);
            assertTrue("connection closed", read > 0);
            received.write(buffer, 0, read);
        }
        byte[] response = received.toByteArray();
        // The TLV body starts just past the blank line ending the headers.
        int start = HomeKitServer.indexOf(response, "\r\n\r\n".getBytes()) + 4;
        return CryptoUtil.parseTlv(Arrays.copyOfRange(response, start, response.length));
    }

    /**
     * Reads encrypted frames until the decrypted bytes form a complete HTTP message. Each frame is
     * a 2-byte little-endian length used as associated data, followed by that many sealed bytes
     * plus a 16-byte tag. The nonce counter counts up from 0.
     */
    static byte[] readFramed(InputStream in, byte[] key) throws Exception {
        DataInputStream data = new DataInputStream(in);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        long counter = 0;
        while (HomeKitServer.requestLength(plain.toByteArray()) == 0) {
            byte[] aad = new byte[2];
            data.readFully(aad);
            // For example, length bytes {44, 1} give 300 + 16 = 316 sealed bytes.
            byte[] sealed = new byte[((aad[0] & 0xFF) | (aad[1] & 0xFF) << 8) + 16];
            data.readFully(sealed);
            byte[] chunk = CryptoUtil.decryptAead(key, CryptoUtil.longToNonce(counter++), sealed, aad);
            plain.write(chunk, 0, chunk.length);
        }
        return plain.toByteArray();
    }
}
