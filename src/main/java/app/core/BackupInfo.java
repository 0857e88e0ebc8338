/*
 * One cloud settings backup as the cloud lists it: its slot (one per TV and profile), revision
 * (the digest of its encrypted data), creation time, size in bytes and the TV it came from.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackupInfo {
    public final String slot;
    public final String revision;
    public final long createdAt;
    public final int size;
    public final String source;

    public BackupInfo(String slot, String revision, long createdAt, int size, String source) {
        this.slot = slot;
        this.revision = revision;
        this.createdAt = createdAt;
        this.size = size;
        this.source = source;
    }

    /** Reads an entry; the slot and revision must be 32 lower-case hex digits. */
    public static BackupInfo fromJson(JSONObject json) throws JSONException {
        String slot = json.getString("slot");
        String revision = json.getString("revision");
        BackupUtils.requireHex32(slot);
        BackupUtils.requireHex32(revision);
        return new BackupInfo(slot, revision, json.optLong("createdAt", 0L), json.optInt("size", 0),
                StringUtils.trim(json.optString("deviceName", "")).toString());
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BackupInfo)) {
            return false;
        }
        BackupInfo info = (BackupInfo) other;
        return slot.equals(info.slot) && revision.equals(info.revision) && createdAt == info.createdAt
                && size == info.size && source.equals(info.source);
    }

    @Override
    public int hashCode() {
        return (((slot.hashCode() * 31 + revision.hashCode()) * 31 + Long.hashCode(createdAt)) * 31 + size) * 31
                + source.hashCode();
    }
}
