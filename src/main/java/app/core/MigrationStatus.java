/*
 * Outcome of moving settings from the legacy launcher to this one; the name is stored as the
 * migration state. SUCCESS and RECONNECT_ALICE finish the migration (the second one asks to link
 * the voice assistant again), the others leave the legacy app in place.
 */
package app.core;

public enum MigrationStatus {
    SUCCESS,
    RECONNECT_ALICE,
    FAILED,
    UPDATE_LEGACY,
    SIGNATURE_MISMATCH;

    public static final EntryList entries = new EntryList(values());
}
