/*
 * Encrypts a settings export with the backup key the cloud hands out: AES-GCM bound to the
 * backup's scope and slot, a random 12-byte IV in front, all as Base64 (the form ActionLambda
 * kind 1 decrypts).
 */
package app.core;

import java.nio.ByteBuffer;
import java.util.Base64;

import javax.crypto.Cipher;

public final class EncryptCallback implements ResultCallback2 {
    public final byte[] payload;
    public final ScopedRequirement backupSet;
    public final byte kind;

    public EncryptCallback(byte[] payload, ScopedRequirement backupSet, byte kind) {
        this.payload = payload;
        this.backupSet = backupSet;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object key) {
        try {
            byte[] iv = new byte[12];
            BackupUtils.secureRandom.nextBytes(iv);
            Cipher cipher = BackupUtils.createCipher(Cipher.ENCRYPT_MODE, (byte[]) key, backupSet.scope, backupSet.name, iv);
            byte[] sealed = cipher.doFinal(payload);
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
