/*
 * Stand-in for the device's adbd on 127.0.0.1, for tries and tests of the local ADB self-grant:
 * it speaks the ADB TCP protocol (CNXN, AUTH with token signing and public-key acceptance,
 * OPEN/WRTE/OKAY/CLSE streams), keeps the keys it has accepted, prints every shell command that
 * arrives and records it. It is not a shell: a command's output is the text of its trailing
 * "echo", else nothing. Run alone: java adbd.AdbDaemon [port].
 */
package adbd;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

public final class AdbDaemon implements Runnable {
    static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            CLSE = 0x45534c43, WRTE = 0x45545257;
    static final byte[] SHA1_DIGEST_INFO = {48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};

    public final ServerSocket server;
    /** Whether a newly offered key is accepted, as when the user presses "Allow" on the TV. */
    public volatile boolean allowNewKeys;
    public final List<PublicKey> acceptedKeys = new CopyOnWriteArrayList<>();
    public final List<String> commands = new CopyOnWriteArrayList<>();

    public AdbDaemon(int port, boolean allowNewKeys) throws IOException {
        this.server = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        this.allowNewKeys = allowNewKeys;
    }

    public int port() {
        return server.getLocalPort();
    }

    public AdbDaemon start() {
        Thread thread = new Thread(this, "adbd-stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket), "adbd-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] token = new byte[20];
            boolean connected = false;
            int nextId = 1;
            while (true) {
                int[] header = new int[6];
                ByteBuffer buffer = ByteBuffer.wrap(readFully(in, 24)).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < 6; i++) header[i] = buffer.getInt();
                byte[] data = readFully(in, header[3]);
                int command = header[0];
                if (header[5] != ~command) return;
                if (command == CNXN) {
                    new SecureRandom().nextBytes(token);
                    send(out, AUTH, 1, 0, token);
                } else if (command == AUTH && header[1] == 2) {
                    if (acceptedKeys.stream().anyMatch(key -> verify(key, token, data))) {
                        connected = true;
                        send(out, CNXN, 0x01000000, 256 * 1024, "device::ro.product.name=standin;\u0000".getBytes(StandardCharsets.UTF_8));
                    } else {
                        new SecureRandom().nextBytes(token);
                        send(out, AUTH, 1, 0, token);
                    }
                } else if (command == AUTH && header[1] == 3) {
                    if (allowNewKeys) {
                        acceptedKeys.add(parseKey(data));
                        connected = true;
                        send(out, CNXN, 0x01000000, 256 * 1024, "device::ro.product.name=standin;\u0000".getBytes(StandardCharsets.UTF_8));
                    }
                } else if (command == OPEN && connected) {
                    String service = new String(data, StandardCharsets.UTF_8).replace("\u0000", "");
                    int localId = nextId++;
                    int remoteId = header[1];
                    send(out, OKAY, localId, remoteId, new byte[0]);
                    if (service.startsWith("shell:")) {
                        String shellCommand = service.substring(6);
                        commands.add(shellCommand);
                        System.out.println("adbd stand-in: shell: " + shellCommand);
                        String output = outputOf(shellCommand);
                        if (!output.isEmpty()) {
                            send(out, WRTE, localId, remoteId, output.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    send(out, CLSE, localId, remoteId, new byte[0]);
                } else if (command == OKAY || command == CLSE) {
                    // acknowledgements of our writes and closes need no answer
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** The text of a trailing "echo WORD", as the device shell would print it. */
    static String outputOf(String command) {
        int echo = command.lastIndexOf("echo ");
        if (echo < 0 || command.indexOf("&&", echo) >= 0 || command.indexOf(';', echo) >= 0) return "";
        return command.substring(echo + 5).trim() + "\n";
    }

    static boolean verify(PublicKey key, byte[] token, byte[] signature) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] expected = new byte[SHA1_DIGEST_INFO.length + token.length];
            System.arraycopy(SHA1_DIGEST_INFO, 0, expected, 0, SHA1_DIGEST_INFO.length);
            System.arraycopy(token, 0, expected, SHA1_DIGEST_INFO.length, token.length);
            return Arrays.equals(cipher.doFinal(signature), expected);
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads adb's public key format: base64 of (word count, n0inv, modulus words, R^2 words, exponent), then a name. */
    static PublicKey parseKey(byte[] data) throws Exception {
        String text = new String(data, StandardCharsets.UTF_8).replace("\u0000", "").trim();
        int space = text.indexOf(' ');
        ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(space < 0 ? text : text.substring(0, space))).order(ByteOrder.LITTLE_ENDIAN);
        int words = buffer.getInt();
        buffer.getInt();
        BigInteger modulus = BigInteger.ZERO;
        for (int i = 0; i < words; i++) {
            modulus = modulus.add(BigInteger.valueOf(buffer.getInt() & 0xffffffffL).shiftLeft(32 * i));
        }
        buffer.position(buffer.position() + 4 * words);
        int exponent = buffer.getInt();
        return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, BigInteger.valueOf(exponent)));
    }

    static byte[] readFully(DataInputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    static void send(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        int sum = 0;
        for (byte b : data) sum += b & 0xff;
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command);
        out.write(header.array());
        out.write(data);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        AdbDaemon daemon = new AdbDaemon(args.length > 0 ? Integer.parseInt(args[0]) : 5555, true);
        System.out.println("adbd stand-in listening on 127.0.0.1:" + daemon.port());
        daemon.run();
    }
}
