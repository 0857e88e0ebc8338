/*
 * Computes values for an SRP-style Pair-Setup exchange from a PIN, all inside the constructor. It
 * produces a random 16-byte salt, a value derived from the salt and the hashed PIN, a random
 * 32-byte private number and a padded public value. sessionKey is left null.
 */
package app.core;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class SrpSession {
    public byte[] sessionKey;
    public final byte[] salt;
    public final BigInteger serverPublic;
    public final BigInteger clientPrivate;
    public final byte[] clientPublic;

    public SrpSession(String pin) {
        CryptoUtil cryptoUtil = CryptoUtil.instance;
        byte[] salt = CryptoUtil.randomBytes(16);
        this.salt = salt;
        Charset charset = StandardCharsets.UTF_8;
        byte[] bytes = "Pair-Setup:".concat(pin).getBytes(charset);
        bytes.getClass();
        // The PIN is prefixed with "Pair-Setup:", UTF-8 encoded and hashed with CryptoUtil.sha512.
        // That hash is hashed again together with the salt and read as a non-negative integer.
        byte[] input = CryptoUtil.sha512(salt, CryptoUtil.sha512(new byte[][]{bytes}));
        BigInteger xKey = new BigInteger(1, input);
        BigInteger bigInteger = CryptoUtil.generatorValue;
        BigInteger bigInteger2 = CryptoUtil.srpN;
        BigInteger serverPublic = bigInteger.modPow(xKey, bigInteger2);
        serverPublic.getClass();
        this.serverPublic = serverPublic;
        BigInteger clientPrivate = new BigInteger(1, CryptoUtil.randomBytes(32));
        this.clientPrivate = clientPrivate;
        // Computed as srpK times serverPublic plus generatorValue raised to
        // clientPrivate, reduced modulo srpN. The result is then stored as bytes by
        // encodePadded384.
        BigInteger clientPublic = CryptoUtil.srpK.multiply(this.serverPublic).add(bigInteger.modPow(this.clientPrivate, bigInteger2)).mod(bigInteger2);
        clientPublic.getClass();
        this.clientPublic = CryptoUtil.encodePadded384(cryptoUtil, clientPublic);
    }
}
