/*
 * Encodes a map of settings sections, parses it back and checks which keys survive. It then
 * encrypts the payload with EncryptCallback and decrypts it by hand. The cipher must take the same
 * key, scope, slot and IV. A different slot must fail authentication.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Behind the activation and pinning checks: the backup's own format (encodeBackup and
 * parseBackup) and its encryption (EncryptCallback, undone the way a restore decrypts it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudBackupFormatTest {
    /**
     * The same scope and slot reach the encryption through ScopedRequirement and the decryption
     * through createCipher; only a matching pair decrypts.
     */
    private static final String SCOPE = "0123456789abcdef0123456789abcdef";
    private static final String SLOT = "fedcba9876543210fedcba9876543210";

    @Test
    public void settingsSurviveEncodingAndEncryption() throws Exception {
        LinkedHashMap sections = new LinkedHashMap();
        LinkedHashMap home = new LinkedHashMap();
        home.put("layout", "list");
        home.put("clockSec", true);
        // This key is put into the map but must be absent after the round trip.
        home.put("lastGrid", "ui state, not backed up");
        sections.put("home", home);
        LinkedHashMap library = new LinkedHashMap();
        library.put("folders", "[]");
        sections.put("library", library);

        byte[] payload = BackupUtils.encodeBackup(sections);
        Map restored = BackupUtils.parseBackup(payload, true);
        assertEquals("list", ((Map) restored.get("home")).get("layout"));
        assertEquals(true, ((Map) restored.get("home")).get("clockSec"));
        assertFalse(((Map) restored.get("home")).containsKey("lastGrid"));
        assertEquals("[]", ((Map) restored.get("library")).get("folders"));

        // A 32-byte key, every byte 7.
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 7);
        ScopedRequirement backupSet = new ScopedRequirement(SCOPE, SLOT, EmptyList.INSTANCE, false);
        String sealed = (String) new EncryptCallback(payload, backupSet, (byte) 4).invoke(key);
        // The sealed string is Base64 of a 12-byte IV followed by the ciphertext, so the test
        // splits the bytes at offset 12.
        byte[] bytes = Base64.getDecoder().decode(sealed);
        byte[] iv = Arrays.copyOf(bytes, 12);
        // Decrypts everything after the IV: offset 12, length total minus 12.
        byte[] plain = BackupUtils.createCipher(Cipher.DECRYPT_MODE, key, SCOPE, SLOT, iv).doFinal(bytes, 12, bytes.length - 12);
        assertArrayEquals(payload, plain);

        // The cipher is bound to scope and slot: the same data under another slot does not open.
        try {
            // SCOPE passed as the slot makes an AEAD cipher's tag check fail, which throws
            // AEADBadTagException before any plaintext is returned.
            BackupUtils.createCipher(Cipher.DECRYPT_MODE, key, SCOPE, SCOPE, iv).doFinal(bytes, 12, bytes.length - 12);
            fail("opened under another slot");
        } catch (javax.crypto.AEADBadTagException expected) {
        }
    }
}
