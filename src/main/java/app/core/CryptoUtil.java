/*
 * Implements, on BigInteger and int arithmetic, X25519 key agreement, Ed25519-style signing and
 * verification, ChaCha20-Poly1305 sealing and opening, HKDF-SHA512 key derivation, TLV encoding,
 * and SRP parameters built when the class loads. The static fields must initialize in declaration
 * order: recoverX, which builds the base point edB, reads p, edD and edSqrtM1, so those are
 * declared above it. sign and verify go through scalarMultiply, pointAdd and the point codecs.
 * encryptAead and decryptAead combine chacha20Block, chacha20Xor and poly1305Mac, taking the
 * one-time MAC key from block 0 and the keystream from block 1 onward. All randomness comes from
 * the shared SecureRandom.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    /**
     * The field prime 2^255 - 19, shared by the Edwards point code and the X25519 ladder.
     */
    public static final BigInteger p = BigInteger.ONE.shiftLeft(255)
            .subtract(BigInteger.valueOf(19));
    /**
     * Edwards curve constant d = -121665/121666 mod p, where the division is done by multiplying
     * with a modular inverse.
     */
    public static final BigInteger edD = BigInteger.valueOf(-121665)
            .multiply(BigInteger.valueOf(121666).modInverse(p)).mod(p);
    /**
     * A square root of -1 mod p, computed as 2^((p-1)/4); recoverX multiplies by it when the first
     * root candidate is off by that factor.
     */
    public static final BigInteger edSqrtM1 = BigInteger.TWO
            .modPow(p.subtract(BigInteger.ONE).shiftRight(2), p);
    private static final BigInteger edBaseY =
            BigInteger.valueOf(4L).multiply(BigInteger.valueOf(5L).modInverse(p))
                    .mod(p);
    /**
     * Identity point (0, 1, 1, 0) in extended coordinates (x, y, z, t), where t = xy/z;
     * scalarMultiply starts its sum from it.
     */
    public static final EdPoint edI = new EdPoint(Objects.requireNonNull(BigInteger.ZERO), BigInteger.ONE,
            BigInteger.ONE, BigInteger.ZERO);
    /**
     * Base point x is recovered from y = 4/5 with sign false, so the even root is chosen.
     */
    private static final BigInteger edBaseX = recoverX(edBaseY, false);
    /**
     * With z = 1 the extended coordinate t is simply x·y mod p.
     */
    public static final EdPoint edB = new EdPoint(edBaseX, edBaseY, BigInteger.ONE,
            Objects.requireNonNull(edBaseX.multiply(edBaseY).mod(p)));
    public static final SecureRandom random = new SecureRandom();
    public static final BigInteger p_1305bit =
            BigInteger.ONE.shiftLeft(130).subtract(BigInteger.valueOf(5));
    public static final BigInteger bigTwo = BigInteger.TWO;
    /**
     * The ladder's a24 constant, used in the doubling step z2 = E·(AA + a24·E).
     */
    public static final BigInteger A24 = BigInteger.valueOf(121665);
    public static final byte[] basePointU;
    /**
     * Order of the base point's subgroup; sign and verify reduce scalars and hash values modulo
     * it.
     */
    public static final BigInteger groupOrder = BigInteger.ONE.shiftLeft(252)
            .add(new BigInteger("27742317777372353535851937790883648493"));
    public static final BigInteger srpN = new BigInteger("FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7EDEE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3BE39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA051015728E5A8AAAC42DAD33170D04507A33A85521ABDF1CBA64ECFB850458DBEF0A8AEA71575D060C7DB3970F85A6E1E4C7ABF5AE8CDB0933D71E8C94E04A25619DCEE3D2261AD2EE6BF12FFA06D98A0864D87602733EC86A64521F2B18177B200CBBE117577A615D6C770988C0BAD946E208E24FA074E5AB3143DB5BFCE0FD108E4B82D120A93AD2CAFFFFFFFFFFFFFFFF",
            16);
    public static final BigInteger generatorValue = BigInteger.valueOf(5L);
    /**
     * Set in the static block to SHA-512 of padded N followed by padded g, read as an unsigned
     * big-endian number.
     */
    public static final BigInteger srpK;
    public static final byte[] pairSetupMask;
    public static final byte[] pairSetupTag;
    public static final Set invalidPins;
    public static final CryptoUtil instance;

    public CryptoUtil() {

    }

    static {
        // The instance is created first because encodePadded384 takes it as its first argument.
        instance = new CryptoUtil();
        byte[] uBytes = new byte[32];
        uBytes[0] = 9;
        // X25519 base point u = 9 as a 32-byte little-endian value.
        basePointU = uBytes;
        byte[] paddedN = encodePadded384(instance, srpN);
        byte[] paddedG = encodePadded384(instance, generatorValue);
        srpK = new BigInteger(1, sha512(paddedN, paddedG));
        // H(N) xor H(g)
        byte[] hashN = sha512(paddedN);
        // Here g is hashed as the single byte 5, not as the 384-byte padded form used for srpK.
        byte[] hashG = sha512(new byte[]{5});
        byte[] mask = new byte[64];
        for (int i = 0; i < 64; i++) {
            mask[i] = (byte) (hashN[i] ^ hashG[i]);
        }
        pairSetupMask = mask;
        pairSetupTag = sha512("Pair-Setup".getBytes(StandardCharsets.UTF_8));
        // PINs that generatePin rejects and draws again.
        invalidPins = SetUtils.setOf(new String[]{"000-00-000", "111-11-111", "222-22-222",
                "333-33-333", "444-44-444", "555-55-555", "666-66-666", "777-77-777",
                "888-88-888", "999-99-999", "123-45-678", "876-54-321"});
    }

    public static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Returns the x coordinate for y on the Edwards curve, or null when y >= p (a non-canonical
     * encoding), when no square root exists, or when x = 0 is asked for with the sign bit set.
     */
    public static BigInteger recoverX(BigInteger y, boolean signBit) {
        BigInteger pVal = p;
        if (y.compareTo(pVal) >= 0) return null;
        BigInteger ySquared = y.multiply(y).mod(pVal);
        BigInteger u = ySquared.subtract(BigInteger.ONE).mod(pVal);
        BigInteger v = edD.multiply(ySquared).add(BigInteger.ONE).mod(pVal);
        // Despite its name, x holds x² = (y² - 1)/(d·y² + 1) mod p; x2 becomes its root.
        BigInteger x = u.multiply(v.modInverse(pVal)).mod(pVal);
        // The candidate root is x²^((p+3)/8); it is right either as is or after multiplying by
        // sqrt(-1).
        BigInteger x2 = x.modPow(pVal.add(BigInteger.valueOf(3L)).shiftRight(3), pVal);
        if (!StringUtils2.areEqual(x2.multiply(x2)
                .subtract(x).mod(pVal), BigInteger.ZERO)) {
            x2 = x2.multiply(edSqrtM1).mod(pVal);
        }
        if (!StringUtils2.areEqual(x2.multiply(x2)
                .subtract(x).mod(pVal), BigInteger.ZERO)) return null;
        // Zero has no negative twin, so a set sign bit cannot be honoured.
        if (x2.equals(BigInteger.ZERO) && signBit)
            return null;
        // Negating mod p flips the parity, so the returned root's low bit always equals signBit.
        if (x2.testBit(0) != signBit) {
            x2 = pVal.subtract(x2).mod(pVal);
        }
        return x2;
    }

    /**
     * Hashes the arrays in order as one concatenated input; no arguments gives the hash of empty
     * input. Failures are rethrown unchecked.
     */
    public static byte[] sha512(byte[]... data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            for (byte[] d : data) {
                messageDigest.update(d);
            }
            return messageDigest.digest();
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Keeps only the low 8 bits, so 300 becomes 44.
     */
    public static byte[] toSingleByte(int v) {
        return new byte[]{(byte) (v & 0xFF)};
    }

    /**
     * Reads type-length-value items until fewer than 2 bytes remain or an item's length runs past
     * the end; that truncated item and everything after it are dropped. Values of repeated types
     * are concatenated in order, which undoes encodeTlv's 255-byte chunking, and type 0xFF items
     * are skipped. Keys keep first-appearance order; for example [6,1,3, 1,0] gives {6:[3], 1:[]}.
     */
    public static LinkedHashMap parseTlv(byte[] data) {
        LinkedHashMap<Integer, ByteArrayOutputStream> map = new LinkedHashMap();
        int offset = 0;
        while (offset + 1 < data.length) {
            int type = data[offset] & 0xFF;
            int length = data[offset + 1] & 0xFF;
            offset += 2;
            if (offset + length > data.length) break;
            if (type != 0xFF) {
                map.computeIfAbsent(type, k -> new ByteArrayOutputStream())
                        .write(data, offset, length);
            }

            offset += length;
        }
        LinkedHashMap<Integer, byte[]> result = new LinkedHashMap<>(MapUtils.mapCapacity(map.size()));
        for (Map.Entry<Integer, ByteArrayOutputStream> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toByteArray());
        }
        return result;
    }

    /**
     * Each part's first element is the numeric type and its second the byte[] value; only the low
     * 8 bits of the type are written.
     */
    public static byte[] encodeTlv(List<Pair2> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Pair2 part : parts) {
            int type = ((Number) part.first).intValue();
            byte[] value = (byte[]) part.second;
            // An empty value still emits its type with length 0 so parseTlv sees the key.
            if (value.length == 0) {
                out.write(type & 0xFF);
                out.write(0);
                continue;
            }
            int offset = 0;
            while (offset < value.length) {
                // Values over 255 bytes are split into repeated items of the same type: 300 bytes
                // become (type,255,...) then (type,45,...), 304 bytes in all.
                int chunkLen = Math.min(255, value.length - offset);
                out.write(type & 0xFF);
                out.write(chunkLen);
                out.write(value, offset, chunkLen);
                offset += chunkLen;
            }
        }
        return out.toByteArray();
    }

    public static byte[] encodeTlvArray(Pair2... parts) {
        return encodeTlv(Arrays.asList(parts));
    }

    // X25519 Montgomery ladder
    public static byte[] scalarMultBase(byte[] scalar, byte[] uBytes) {
        // Copies into 32 bytes (a shorter scalar is zero-padded), then clears the low three bits
        // and bit 255 and sets bit 254, so the ladder, starting at bit 254, covers every set bit.
        byte[] kBytes = Arrays.copyOf(scalar, 32);
        kBytes[0] = (byte) (kBytes[0] & 248);
        kBytes[31] = (byte) (((kBytes[31] & 127) | 64));
        BigInteger k = bytesToBigInteger(kBytes, 0, 32);
        byte[] u = Arrays.copyOf(uBytes, 32);
        // The top bit of u is masked off and u reduced mod p before use.
        u[31] = (byte) (u[31] & 127);
        BigInteger uCoord = bytesToBigInteger(u, 0, 32).mod(p);
        BigInteger x1 = uCoord;
        BigInteger x2 = BigInteger.ONE;
        BigInteger z2 = BigInteger.ZERO;
        BigInteger x3 = uCoord;
        BigInteger z3 = BigInteger.ONE;
        boolean swap = false;

        // Runs a fixed 255 iterations. The swap is deferred: registers are exchanged only when the
        // current bit differs from the previous one, and swap remembers whether they are exchanged
        // now.
        for (int t = 254; t > -1; --t) {
            boolean kt = k.testBit(t);

            boolean swap1 = swap ^ kt;
            if (swap1) {
                BigInteger temp1 = x2;
                x2 = x3;
                x3 = temp1;
                BigInteger temp2 = z2;
                z2 = z3;
                z3 = temp2;
            }
            swap = kt;
            // AA, BB and E = AA - BB drive the doubling of (x2, z2); d is DA, and da and cb hold
            // DA + CB and DA - CB for the differential addition into (x3, z3).
            BigInteger a = x2.add(z2).mod(p);
            BigInteger aa = a.multiply(a).mod(p);
            BigInteger b = x2.subtract(z2).mod(p);
            BigInteger bb = b.multiply(b).mod(p);
            BigInteger e = aa.subtract(bb).mod(p);
            BigInteger c = x3.add(z3).mod(p);
            BigInteger d = x3.subtract(z3).mod(p).multiply(a).mod(p);
            BigInteger da = d.add(c.multiply(b).mod(p)).mod(p);
            BigInteger cb = d.subtract(c.multiply(b).mod(p)).mod(p);
            x3 = da.multiply(da).mod(p);
            z3 = x1.multiply(cb.multiply(cb).mod(p)).mod(p);
            x2 = aa.multiply(bb).mod(p);
            BigInteger s = aa.add(A24.multiply(e)).mod(p);
            z2 = e.multiply(s).mod(p);
        }
        // Undoes the pending swap so the result is x2/z2 when unswapped or x3/z3 when swapped;
        // either way the numerator ends in x2 and the denominator in z3.
        if (swap) {
            x2 = x3;
        } else {
            BigInteger tempM = z2;
            z2 = z3;
            z3 = tempM;
        }
        BigInteger pMinus2 = p.subtract(bigTwo);
        // Inversion by Fermat, z^(p-2); a zero z3 yields 0 and so an all-zero output.
        BigInteger invertZ = z3.modPow(pMinus2, p);
        BigInteger multiplyZ = x2.multiply(invertZ).mod(p);
        return encodeFieldElement(multiplyZ);
    }

    /**
     * State layout is four constant words, eight little-endian key words, the block counter, then
     * three nonce words. Key must hold at least 32 bytes and nonce at least 12, or indexing fails.
     */
    private static int[] readState(byte[] key, int counter, byte[] nonce) {
        int[] state = new int[16];
        // The four fixed ChaCha20 constant words.
        state[0] = (int) (1634760805L);
        state[1] = (int) (857760878L);
        state[2] = (int) (2036477234L);
        state[3] = (int) (1797285236L);
        for (int i = 0; i < 8; i++) {
            state[4 + i] = readLeInt(key, i * 4);
        }

        state[12] = counter;
        state[13] = readLeInt(nonce, 0);
        state[14] = readLeInt(nonce, 4);
        state[15] = readLeInt(nonce, 8);
        return state;
    }

    public static byte[] chacha20Block(byte[] key, int counter, byte[] nonce) {
        int[] initialState = readState(key, counter, nonce);
        int[] working = Arrays.copyOf(initialState, 16);
        // Ten passes of four column and four diagonal quarter rounds give the 20 rounds.
        for (int i = 0; i < 10; i++) {
            quarterRound(working, 0, 4, 8, 12);
            quarterRound(working, 1, 5, 9, 13);
            quarterRound(working, 2, 6, 10, 14);
            quarterRound(working, 3, 7, 11, 15);
            quarterRound(working, 0, 5, 10, 15);
            quarterRound(working, 1, 6, 11, 12);
            quarterRound(working, 2, 7, 8, 13);
            quarterRound(working, 3, 4, 9, 14);
        }
        byte[] out = new byte[64];
        for (int i = 0; i < 16; i++) {
            int idx = i * 4;
            // Adding the initial state back wraps mod 2^32; each word is then written
            // little-endian.
            working[i] = working[i] + initialState[i];
            out[idx] = (byte) (working[i] & 0xFF);
            out[idx + 1] = (byte) ((working[i] >>> 8) & 0xFF);
            out[idx + 2] = (byte) ((working[i] >>> 16) & 0xFF);
            out[idx + 3] = (byte) ((working[i] >>> 24) & 0xFF);
        }
        return out;
    }

    public static byte[] decryptAead(byte[] key, byte[] nonce, byte[] ciphertextAndTag, byte[] aad) throws IOException {
        // Wrong key or nonce size, or input shorter than a tag, returns null just as a tag
        // mismatch does.
        if (key.length != 32 || nonce.length != 12 || ciphertextAndTag.length < 16)
            return null;
        int tagStart = ciphertextAndTag.length - 16;
        byte[] ciphertext = ArrayConverter.copyOfRange(ciphertextAndTag, 0, tagStart);
        byte[] tag = ArrayConverter.copyOfRange(ciphertextAndTag, tagStart, ciphertextAndTag.length);
        byte[] block0 = chacha20Block(key, 0, nonce);
        byte[] otk = ArrayConverter.copyOfRange(block0, 0, 32);
        // The tag covers the aad and the ciphertext and is checked before anything is decrypted,
        // so a forged input is never decrypted.
        byte[] expectedTag = poly1305Mac(otk, aad, ciphertext);
        if (!constantTimeEquals(tag, expectedTag)) return null;
        return chacha20Xor(key, nonce, ciphertext);
    }

    /**
     * Requires a 32-byte key and 12-byte nonce; the result is the ciphertext followed by a 16-byte
     * tag.
     */
    public static byte[] encryptAead(byte[] key, byte[] nonce, byte[] plaintext, byte[] aad) throws IOException {
        if (key.length != 32 || nonce.length != 12) {
            Checks.failRequirement("Failed requirement.");
            return null;
        }
        byte[] block0 = chacha20Block(key, 0, nonce);
        byte[] otk = ArrayConverter.copyOfRange(block0, 0, 32);
        // The tag is computed over the ciphertext, so encryption must come first.
        byte[] ciphertext = chacha20Xor(key, nonce, plaintext);
        byte[] tag = poly1305Mac(otk, aad, ciphertext);
        return ArrayConverter.concat(ciphertext, tag);
    }

    /**
     * Counter starts at 1 because block 0 is kept for the Poly1305 key in the AEAD methods. The
     * same call encrypts and decrypts: 100 bytes use block 1 for the first 64 and block 2 for the
     * last 36.
     */
    public static byte[] chacha20Xor(byte[] key, byte[] nonce, byte[] data) {
        byte[] out = new byte[data.length];
        int offset = 0;
        int counter = 1;

        while (offset < data.length) {
            byte[] block = chacha20Block(key, counter++, nonce);
            int chunkLen = Math.min(64, data.length - offset);
            for (int i = 0; i < chunkLen; ++i) {
                out[offset + i] = (byte) (data[offset + i] ^ block[i]);
            }
            offset += chunkLen;
        }
        return out;
    }

    /**
     * A length mismatch returns at once; otherwise all bytes are XORed and ORed together with no
     * early exit.
     */
    public static boolean constantTimeEquals(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        int diff = 0;
        for (int i = 0, n = a.length; i < n; ++i) {
            diff |= (a[i] ^ b[i]);
        }
        return diff == 0;
    }

    /**
     * Signs with a 32-byte seed: its SHA-512 splits into a clamped secret scalar (first half) and
     * a nonce prefix (second half). The public key is recomputed on every call, and the 64-byte
     * result is the encoded R followed by S.
     */
    public static byte[] sign(byte[] sk, byte[] msg) {
        if (sk.length != 32) {
            Checks.failRequirement("Failed requirement.");
            return null;
        }
        byte[] digest = sha512(sk);
        byte[] prefixA = ArrayConverter.copyOfRange(digest, 0, 32);
        byte[] prefixB = ArrayConverter.copyOfRange(digest, 32, 64);

        BigInteger scalar = decodeScalar(prefixA);
        EdPoint publicPoint = scalarMultiply(edB, scalar);
        byte[] publicKey = encodePoint(publicPoint);

        byte[] rDigest = sha512(prefixB, msg);
        // The nonce r is deterministic, SHA-512(prefix || msg) read little-endian and reduced mod
        // the group order.
        BigInteger rValue = bytesToBigInteger(rDigest, 0, 64).mod(groupOrder);
        EdPoint rPoint = scalarMultiply(edB, rValue);
        byte[] encodedR = encodePoint(rPoint);

        byte[] challengeDigest = sha512(encodedR, publicKey, msg);
        BigInteger k = bytesToBigInteger(challengeDigest, 0, 64).mod(groupOrder);
        // S = r + k·a mod the group order, where k hashes R, the public key and the message in
        // that order.
        BigInteger sValue = (rValue.add(k.multiply(scalar))).mod(groupOrder);

        byte[] sBytes = new byte[32];
        // S is written little-endian into 32 bytes, which always fits since S is below the group
        // order.
        for (int i = 0; i < 32; ++i) {
            sBytes[i] = (sValue.shiftRight(8 * i).and(BigInteger.valueOf(255L))).byteValue();
        }
        return ArrayConverter.concat(encodedR, sBytes);
    }

    /**
     * Accepts only when [S]B equals R + [k]A. Wrong lengths, points that fail to decode and S at
     * or above the group order all return false.
     */
    public static boolean verify(byte[] publicKey, byte[] msg, byte[] sig) {
        if (publicKey.length != 32 || sig.length != 64) return false;
        EdPoint def = decodePoint(publicKey);
        if (def == null) return false;
        byte[] encodedR = ArrayConverter.copyOfRange(sig, 0, 32);
        EdPoint edRX = decodePoint(encodedR);
        if (edRX == null) return false;
        BigInteger sScalar = bytesToBigInteger(sig, 32, 32);
        if (sScalar.compareTo(groupOrder) >= 0) return false;

        byte[] hashedData = sha512(encodedR, publicKey, msg);
        BigInteger k = bytesToBigInteger(hashedData, 0, 64).mod(groupOrder);
        // Both sides are compared as encodings; encodePoint divides by z, so differing projective
        // forms of one point still match.
        byte[] leftSide = encodePoint(scalarMultiply(edB, sScalar));
        BigInteger scaledK = k;
        EdPoint kPoint = scalarMultiply(def, scaledK);
        EdPoint result = pointAdd(edRX, kPoint);
        byte[] rightSide = encodePoint(result);

        return constantTimeEquals(leftSide, rightSide);
    }

    /**
     * Unified twisted Edwards addition in extended coordinates with curve coefficient -1; it also
     * doubles, as scalarMultiply relies on. X, Y, Z, T hold the intermediates E, F, G, H, and the
     * result is (EF, GH, FG, EH).
     */
    public static EdPoint pointAdd(EdPoint p1, EdPoint p2) {
        BigInteger A = p1.y.subtract(p1.x).multiply(p2.y.subtract(p2.x)).mod(p);
        BigInteger B = p1.y.add(p1.x).multiply(p2.y.add(p2.x)).mod(p);
        BigInteger C = p1.t.multiply(BigInteger.TWO).multiply(edD).multiply(p2.t).mod(p);
        BigInteger D = p1.z.multiply(p2.z).multiply(BigInteger.TWO).mod(p);
        BigInteger X = B.subtract(A).mod(p);
        BigInteger Y = D.subtract(C).mod(p);
        BigInteger Z = D.add(C).mod(p);
        BigInteger T = B.add(A).mod(p);
        return new EdPoint(
                Objects.requireNonNull(X.multiply(Y).mod(p)),
                Objects.requireNonNull(Z.multiply(T).mod(p)),
                Objects.requireNonNull(Y.multiply(Z).mod(p)),
                Objects.requireNonNull(X.multiply(T).mod(p))
        );
    }

    /**
     * Clears the low three bits and bit 255 and sets bit 254, so the scalar is a multiple of 8
     * between 2^254 and 2^255.
     */
    public static BigInteger decodeScalar(byte[] prefixA) {
        byte[] k = Arrays.copyOf(prefixA, 32);
        k[0] = (byte) (k[0] & 248);
        k[31] = (byte) (((k[31] & 63) | 64));
        return bytesToBigInteger(k, 0, 32);
    }

    public static EdPoint decodePoint(byte[] publicKey) {
        if (publicKey.length != 32) return null;
        // The top bit of the last byte carries x's low bit and is stripped before y is read.
        boolean positiveX = (publicKey[31] & 0x80) != 0;
        byte[] yBytes = Arrays.copyOf(publicKey, 32);
        yBytes[31] = (byte) (yBytes[31] & 127);
        BigInteger y = bytesToBigInteger(yBytes, 0, 32);
        BigInteger bigX = recoverX(y, positiveX);
        if (bigX == null) return null;
        // Returns the point with z = 1 and t = x·y mod p; null comes through from recoverX.
        return new EdPoint(bigX, y, Objects.requireNonNull(BigInteger.ONE),
                Objects.requireNonNull(bigX.multiply(y).mod(p)));
    }

    /**
     * Converts to affine by multiplying by z's inverse, writes y little-endian, and stores x's low
     * bit in bit 255, which is free because y < p < 2^255.
     */
    public static byte[] encodePoint(EdPoint point) {
        BigInteger z = point.z.modInverse(p);
        BigInteger x = point.x.multiply(z).mod(p);
        BigInteger y = point.y.multiply(z).mod(p);
        byte[] encoded = encodeFieldElement(y);
        if (x.testBit(0)) {
            encoded[31] = (byte) (encoded[31] | 128);
        }
        return encoded;
    }

    /**
     * Right-to-left double-and-add: for k = 6 (binary 110) the doubles go P, 2P, 4P and the result
     * adds 2P then 4P. Zero or negative k returns the identity.
     */
    public static EdPoint scalarMultiply(EdPoint point, BigInteger bigInteger) {
        EdPoint result = edI;
        EdPoint p = point;
        BigInteger k = bigInteger;
        while (k.compareTo(BigInteger.ZERO) > 0) {
            if (k.testBit(0)) {
                result = pointAdd(result, p);
            }
            p = pointAdd(p, p);
            k = k.shiftRight(1);
        }
        return result;
    }

    /**
     * Reduces mod p first, so negative inputs land in range, then writes 32 bytes little-endian.
     */
    public static byte[] encodeFieldElement(BigInteger bigInteger) {
        BigInteger field = p;
        BigInteger value = bigInteger.mod(field);
        byte[] encoded = new byte[32];
        for (int i = 0; i < 32; ++i) {
            encoded[i] = (byte) (value.shiftRight(8 * i)
                    .and(BigInteger.valueOf(0xFF)).byteValue());
        }
        return encoded;
    }

    public static String generateDeviceId() {
        byte[] bytes = randomBytes(6);
        // Setting bit 1 and clearing bit 0 of the first byte gives a locally administered unicast
        // MAC-style address.
        bytes[0] = (byte) ((((bytes[0]) | 2) & 0xfe));
        return ArrayConverter.joinToString(bytes, ":", new TypedValueConverter((byte) 7));
    }

    public static String generatePin() {
        String pin;
        do {
            // nextInt(99999999) yields 0 to 99999998, padded to 8 digits and split 3-2-3: 1234567
            // becomes "012-34-567".
            int num = random.nextInt(99999999);
            String formattedNum = String.format("%08d", new Object[]{num});
            String p1 = formattedNum.substring(0, 3);
            String p2 = formattedNum.substring(3, 5);
            String p3 = formattedNum.substring(5, 8);
            String result = new StringBuilder(p1).append("-").append(p2).append("-").append(p3).toString();
            pin = result;
        } while (invalidPins.contains(pin));
        return pin;
    }

    /**
     * Four characters, each drawn uniformly from the 10 digits and 26 capital letters.
     */
    public static String generateCode(){
        String base36Chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder code = new StringBuilder(4);
        for (int i = 0; i < 4; i++) {
            int idx = random.nextInt(36);
            char c = base36Chars.charAt(idx);
            code.append(c);
        }
        return code.toString();
    }

    /**
     * Builds the same layout as toNonce12: four zero bytes, then the counter little-endian in
     * bytes 4 to 11, so 258 gives byte 4 = 2 and byte 5 = 1.
     */
    public static byte[] longToNonce(long counter) {
        byte[] bytes8 = new byte[12];
        long value = counter;
        for (int i = 0; i < 8; ++i) {
            bytes8[(4 + i)] = (byte) ((int) (value & 255L));
            value >>>= 8;
        }
        return bytes8;
    }

    public static byte[] deriveKey(String saltString, String infoString, byte[] secret) throws InvalidKeyException, NoSuchAlgorithmException {
        Charset charset = StandardCharsets.UTF_8;
        byte[] salt = saltString.getBytes(charset);
        byte[] info = infoString.getBytes(StandardCharsets.UTF_8);
        // Extract step: the pseudorandom key is HMAC-SHA512 keyed by the UTF-8 salt over the
        // secret.
        byte[] prk = hmacSha512(salt, secret);
        byte[] okm = new byte[32];
        byte[] prevBlock = new byte[0];
        int offset = 0;
        int blockIndex = 1;

        while (offset < okm.length) {
            // Expand step: block i is HMAC(prk, previous block || info || i). A 32-byte output
            // needs only the first 64-byte block.
            byte[] input = new byte[prevBlock.length + info.length + 1];

            System.arraycopy(prevBlock, 0, input, 0, prevBlock.length);
            System.arraycopy(info, 0, input, prevBlock.length, info.length);
            input[prevBlock.length + info.length] = (byte) blockIndex;

            byte[] t = hmacSha512(prk, input);
            int copyLength = Math.min(t.length, okm.length - offset);

            System.arraycopy(t, 0, okm, offset, copyLength);
            offset += copyLength;
            prevBlock = t;
            ++blockIndex;
        }

        return okm;
    }

    public static byte[] hmacSha512(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA512");
        byte[] keyBytes = key;
        // An empty key becomes 64 zero bytes; HMAC zero-pads short keys anyway, so the MAC is
        // unchanged.
        if (key.length == 0) {
            keyBytes = new byte[64];
        }
        mac.init(new SecretKeySpec(keyBytes, "HmacSHA512"));
        return mac.doFinal(data);
    }

    /**
     * Java int addition wraps mod 2^32, as the rotations by 16, 12, 8 and 7 expect.
     */
    public static void quarterRound(int[] x, int a, int b, int c, int d) {
        x[a] = x[a] + x[b];
        x[d] = x[d] ^ x[a];
        x[d] = (x[d] << 16) | (x[d] >>> (32 - 16));

        x[c] = x[c] + x[d];
        x[b] = x[b] ^ x[c];
        x[b] = (x[b] << 12) | (x[b] >>> (32 - 12));

        x[a] = x[a] + x[b];
        x[d] = x[d] ^ x[a];
        x[d] = (x[d] << 8) | (x[d] >>> (32 - 8));

        x[c] = x[c] + x[d];
        x[b] = x[b] ^ x[c];
        x[b] = (x[b] << 7) | (x[b] >>> (32 - 7));
    }

    /**
     * Reads four bytes at off as a little-endian 32-bit int; needs off + 3 in range.
     */
    public static int readLeInt(byte[] arr, int off) {
        return (arr[off] & 0xFF)
                | ((arr[off + 1] & 0xFF) << 8)
                | ((arr[off + 2] & 0xFF) << 16)
                | ((arr[off + 3] & 0xFF) << 24);
    }

    /**
     * Reads the slice as little-endian and unsigned: bytes {1, 2} give 0x0201 = 513.
     */
    public static BigInteger bytesToBigInteger(byte[] bytes, int offset, int length) {
        byte[] rev = new byte[length];
        for (int i = 0; i < length; ++i) {
            rev[length - 1 - i] = bytes[offset + i];
        }
        return new BigInteger(1, rev);
    }

    /**
     * Drops the sign byte toByteArray adds when the top bit is set: 255 gives {0, -1} and returns
     * {-1}.
     */
    public static byte[] toUnsignedBytes(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            return ArrayConverter.copyOfRange(bytes, 1, bytes.length);
        }
        return bytes;
    }

    /**
     * Left-pads the unsigned big-endian value with zeros to exactly 384 bytes; longer values keep
     * only their last 384 bytes.
     */
    public static byte[] encodePadded384(CryptoUtil cryptoUtil, BigInteger value) {
        byte[] bytes = value.toByteArray();
        int offset = 0;
        if (bytes.length > 1 && bytes[0] == 0) {
            offset = 1;
        }
        int valueLen = bytes.length - offset;
        if (valueLen >= 384) {
            return ArrayConverter.copyOfRange(bytes, bytes.length - 384, bytes.length);
        }
        byte[] out = new byte[384];
        System.arraycopy(bytes, offset, out, 384 - valueLen, valueLen);
        return out;
    }

    /**
     * Places the 8-byte nonce after four zero bytes to form a 12-byte nonce.
     */
    public static byte[] toNonce12(byte[] nonce8) {
        if (nonce8.length != 8) {
            Checks.failRequirement("HAP nonce must be 8 bytes");
            return null;
        }
        byte[] nonce12 = new byte[12];
        System.arraycopy(nonce8, 0, nonce12, 4, 8);
        return nonce12;
    }

    public static byte[] poly1305Mac(byte[] key, byte[] aad, byte[] ciphertext) throws IOException {
        byte[] rBytes = ArrayConverter.copyOfRange(key, 0, 16);
        // Clamps r by clearing the top four bits of bytes 3, 7, 11, 15 and the low two bits of
        // bytes 4, 8, 12; s is the key's second 16 bytes.
        rBytes[3] &= 0x0F;
        rBytes[7] &= 0x0F;
        rBytes[11] &= 0x0F;
        rBytes[15] &= 0x0F;
        rBytes[4] &= (byte) 0xFC;
        rBytes[8] &= (byte) 0xFC;
        rBytes[12] &= (byte) 0xFC;
        BigInteger r = bytesToBigInteger(rBytes, 0, 16);
        BigInteger sArg = bytesToBigInteger(key, 16, 16);
        ByteArrayOutputStream macData = new ByteArrayOutputStream();
        macData.write(aad);
        // Aad and ciphertext are each zero-padded to a multiple of 16: 5 aad bytes take 11 zeros,
        // 16 take none.
        int padAad = (16 - (aad.length % 16)) % 16;
        for (int i = 0; i < padAad; i++) macData.write(0);
        macData.write(ciphertext);
        int padCt = (16 - (ciphertext.length % 16)) % 16;
        for (int i = 0; i < padCt; i++) macData.write(0);
        // The final block holds the aad length and the ciphertext length, each as 64-bit
        // little-endian.
        byte[] lenBlock = new byte[16];
        long aadLen = (long) aad.length;
        for (int i = 0; i < 8; i++) {
            lenBlock[i] = (byte) (aadLen & 0xFF);
            aadLen >>>= 8;
        }
        long ctLen = (long) ciphertext.length;
        for (int i = 0; i < 8; i++) {
            lenBlock[8 + i] = (byte) (ctLen & 0xFF);
            ctLen >>>= 8;
        }
        macData.write(lenBlock);
        byte[] data = macData.toByteArray();
        BigInteger acc = BigInteger.ZERO;
        int offset = 0;
        while (offset < data.length) {
            int blockLen = Math.min(16, data.length - offset);
            // Since the data is padded to a multiple of 16, every block is 16 bytes and gets 2^128
            // added before the accumulator is multiplied by r mod 2^130 - 5.
            BigInteger block = bytesToBigInteger(data, offset, blockLen)
                    .setBit(8 * blockLen);
            acc = acc.add(block).multiply(r).mod(p_1305bit);
            offset += blockLen;
        }
        // s is added without reduction; taking only 16 bytes keeps the sum mod 2^128.
        acc = acc.add(sArg);
        byte[] tag = new byte[16];
        for (int i = 0; i < 16; i++) {
            tag[i] = acc.shiftRight(8 * i)
                    .and(BigInteger.valueOf(0xFF)).byteValue();
        }
        return tag;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked after erasure, so any Throwable escapes without a
        // declaration; the method never returns, and its return type only lets callers write throw
        // sneakyThrow(ex).
        throw (T) thrown;
    }
}
