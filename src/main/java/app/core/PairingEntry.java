/*
 * Value object for a pairing record, made of an id, a raw-byte public key and an admin flag, with
 * equality, hashing and a string form.
 */
package app.core;

import java.util.Arrays;

public final class PairingEntry {
    public final boolean admin;
    public final String entryId;
    public final byte[] publicKey;

    public PairingEntry(String entryId, byte[] publicKey, boolean admin) {
        this.entryId = entryId;
        this.publicKey = publicKey;
        this.admin = admin;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof PairingEntry) && this.entryId.equals(((PairingEntry) obj).entryId) && Arrays.equals(this.publicKey, ((PairingEntry) obj).publicKey) && this.admin == ((PairingEntry) obj).admin;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the id, the key contents and the admin flag in that order with the 31
        // multiplier.
        return Boolean.hashCode(this.admin) + ((Arrays.hashCode(this.publicKey) + (this.entryId.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        // The key is printed byte by byte as a signed decimal list, for example [1, -2, 3]. The
        // full key therefore appears in the string form.
        String arrays = Arrays.toString(this.publicKey);
        StringBuilder builder = TextFormat.builderOf("PairingEntry(id=", this.entryId, ", publicKey=", arrays, ", admin=");
        builder.append(this.admin);
        builder.append(")");
        return builder.toString();
    }
}
