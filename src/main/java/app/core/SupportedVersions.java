/*
 * Holds one VersionSet and gives value equality based on it. DEFAULT is built once at class load
 * from VersionSet.of(2, 1, 5), passed in through an AudioSinkOwner whose value the constructor
 * casts to VersionSet.
 */
package app.core;

import java.util.Objects;

public final class SupportedVersions {
    public static final SupportedVersions DEFAULT;
    public final VersionSet versions;

    static {
        AudioSinkOwner audioSinkOwner = new AudioSinkOwner();
        audioSinkOwner.value = VersionSet.of(2, 1, 5);
        DEFAULT = new SupportedVersions(audioSinkOwner);
    }

    /**
     * The owner's value must be a VersionSet, otherwise the cast throws ClassCastException.
     */
    public SupportedVersions(AudioSinkOwner audioSinkOwner) {
        this.versions = (VersionSet) audioSinkOwner.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SupportedVersions)) {
            return false;
        }
        return this.versions.equals(((SupportedVersions) obj).versions);
    }

    @Override
    public final int hashCode() {
        Boolean bool = Boolean.TRUE;
        return Objects.hash(this.versions, null, null, bool, bool, bool, bool, bool);
    }
}
