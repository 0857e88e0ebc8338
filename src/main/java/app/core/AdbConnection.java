/*
 * A client connection to an ADB daemon over TCP: the CNXN handshake, RSA key authentication
 * (signing the daemon's token, else offering the public key for the user to accept on the TV),
 * and "shell:" commands whose output is returned as text.
 */
package app.core;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class AdbConnection implements Closeable {
    public static final int CNXN = 0x4e584e43;
    public static final int AUTH = 0x48545541;
    public static final int OPEN = 0x4e45504f;
    public static final int OKAY = 0x59414b4f;
    public static final int CLSE = 0x45534c43;
    public static final int WRTE = 0x45545257;
    public static final int STLS = 0x534c5453;
    public static final int VERSION = 0x01000000;
    public static final int MAX_PAYLOAD = 256 * 1024;
    public static final int AUTH_TOKEN = 1;
    public static final int AUTH_SIGNATURE = 2;
    public static final int AUTH_RSAPUBLICKEY = 3;

    public final Socket socket;
    public final String host;
    public final int port;
    public final DataInputStream in;
    public final OutputStream out;
    public int shellTimeoutMs;
    public int nextLocalId = 1;

    public AdbConnection(Socket socket, String host, int port) throws IOException {
        this.socket = socket;
        this.host = host;
        this.port = port;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    /**
     * Connects and authenticates with keyPair. A daemon that does not know the key gets the public
     * key and up to dialogTimeoutMs for the user to allow it (AuthPromptException when the time
     * runs out); a daemon that wants TLS gives TlsOnlyException; anything that is not ADB gives
     * AppException.
     */
    public final void authenticate(KeyPair keyPair, int dialogTimeoutMs, int shellTimeoutMs) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            AppException, AuthPromptException, TlsOnlyException {
        this.shellTimeoutMs = shellTimeoutMs;
        this.socket.setSoTimeout(Math.max(shellTimeoutMs, 1000));
        send(CNXN, VERSION, MAX_PAYLOAD, "host::\u0000".getBytes(StandardCharsets.UTF_8));
        boolean signatureSent = false;
        while (true) {
            Message message;
            try {
                message = read();
            } catch (SocketTimeoutException e) {
                throw new AppException("no answer from port " + this.port);
            }
            switch (message.command) {
                case CNXN:
                    this.socket.setSoTimeout(Math.max(shellTimeoutMs, 1000));
                    return;
                case STLS:
                    throw new TlsOnlyException(this.port);
                case AUTH:
                    if (message.arg0 != AUTH_TOKEN) {
                        throw new AppException("unexpected auth message");
                    }
                    if (!signatureSent) {
                        send(AUTH, AUTH_SIGNATURE, 0, sign(keyPair, message.data));
                        signatureSent = true;
                    } else {
                        // The key is not known yet: offer it and wait for the user's answer.
                        send(AUTH, AUTH_RSAPUBLICKEY, 0, publicKeyPayload((RSAPublicKey) keyPair.getPublic()));
                        this.socket.setSoTimeout(Math.max(dialogTimeoutMs, 1000));
                        Message answer;
                        try {
                            answer = read();
                        } catch (SocketTimeoutException e) {
                            throw new AuthPromptException(this.port, "auth prompt required");
                        }
                        if (answer.command == CNXN) {
                            this.socket.setSoTimeout(Math.max(shellTimeoutMs, 1000));
                            return;
                        }
                        throw new AuthPromptException(this.port, "auth prompt required");
                    }
                    break;
                default:
                    throw new AppException("not an adb daemon on port " + this.port);
            }
        }
    }

    /** Runs command in a shell on the device and returns everything it printed; an IOException passes undeclared, as the callers' lambdas expect. */
    public final String shell(String command) {
        try {
            return runShell(command);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private String runShell(String command) throws IOException {
        int localId = this.nextLocalId++;
        send(OPEN, localId, 0, ("shell:" + command + "\u0000").getBytes(StandardCharsets.UTF_8));
        StringBuilder output = new StringBuilder();
        int remoteId = 0;
        while (true) {
            Message message = read();
            if (message.arg1 != localId) {
                continue;
            }
            switch (message.command) {
                case OKAY:
                    remoteId = message.arg0;
                    break;
                case WRTE:
                    remoteId = message.arg0;
                    output.append(new String(message.data, StandardCharsets.UTF_8));
                    send(OKAY, localId, remoteId, new byte[0]);
                    break;
                case CLSE:
                    send(CLSE, localId, message.arg0, new byte[0]);
                    return output.toString();
                default:
                    throw new IOException("unexpected adb message");
            }
        }
    }

    @Override
    public final void close() throws IOException {
        this.socket.close();
    }

    /** The daemon's token signed as an SHA-1 DigestInfo with the private key (PKCS#1 v1.5). */
    public static byte[] sign(KeyPair keyPair, byte[] token) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivate());
        cipher.update(AdbHelper.rsaAlgorithmHeader);
        return cipher.doFinal(token);
    }

    /**
     * The public key as adb sends it: base64 of the little-endian key struct (word count, n0inv,
     * modulus, R^2 mod n, exponent), a space, a name and a terminating zero.
     */
    public static byte[] publicKeyPayload(RSAPublicKey key) {
        int words = key.getModulus().bitLength() / 32;
        BigInteger r32 = BigInteger.ONE.shiftLeft(32);
        BigInteger n = key.getModulus();
        BigInteger rr = BigInteger.ONE.shiftLeft(words * 32 * 2).mod(n);
        BigInteger n0inv = n.mod(r32).modInverse(r32).negate().mod(r32);
        ByteBuffer buffer = ByteBuffer.allocate(4 * (3 + 2 * words)).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(words);
        buffer.putInt(n0inv.intValue());
        putWords(buffer, n, words);
        putWords(buffer, rr, words);
        buffer.putInt(key.getPublicExponent().intValue());
        String encoded = Base64.getEncoder().encodeToString(buffer.array());
        return (encoded + " redesk@launcher\u0000").getBytes(StandardCharsets.UTF_8);
    }

    public static void putWords(ByteBuffer buffer, BigInteger value, int words) {
        BigInteger r32 = BigInteger.ONE.shiftLeft(32);
        for (int i = 0; i < words; i++) {
            BigInteger[] division = value.divideAndRemainder(r32);
            buffer.putInt(division[1].intValue());
            value = division[0];
        }
    }

    public final void send(int command, int arg0, int arg1, byte[] data) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        int checksum = 0;
        for (byte b : data) checksum += b & 0xff;
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(checksum).putInt(~command);
        synchronized (this.out) {
            this.out.write(header.array());
            this.out.write(data);
            this.out.flush();
        }
    }

    public final Message read() throws IOException {
        byte[] headerBytes = new byte[24];
        this.in.readFully(headerBytes);
        ByteBuffer header = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
        int command = header.getInt();
        int arg0 = header.getInt();
        int arg1 = header.getInt();
        int length = header.getInt();
        header.getInt();
        int magic = header.getInt();
        if (magic != ~command || length < 0 || length > MAX_PAYLOAD) {
            throw new IOException("bad adb message");
        }
        byte[] data = new byte[length];
        this.in.readFully(data);
        return new Message(command, arg0, arg1, data);
    }

    /** One ADB protocol message. */
    public static final class Message {
        public final int command;
        public final int arg0;
        public final int arg1;
        public final byte[] data;

        public Message(int command, int arg0, int arg1, byte[] data) {
            this.command = command;
            this.arg0 = arg0;
            this.arg1 = arg1;
            this.data = data;
        }
    }
}
