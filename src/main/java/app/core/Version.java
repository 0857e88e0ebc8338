/*
 * Immutable three-part version that is compared, checked for equality, hashed and printed by
 * major, minor and patch. It is written to and read from a Parcel as three ints in that order.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.Util;

public final class Version implements Comparable, Parcelable {
    public static final Parcelable.Creator<Version> CREATOR = new ParcelableCreator((byte) 2);
    static {
        Util.intToStringMaxRadix(0);
        Util.intToStringMaxRadix(1);
        Util.intToStringMaxRadix(2);
    }
    public final int major;
    public final int minor;
    public final int patch;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing only one of the two
     * orders would swap fields.
     */
    public Version(Parcel parcel) {
        this.major = parcel.readInt();
        this.minor = parcel.readInt();
        this.patch = parcel.readInt();
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        Version version = (Version) obj;
        // Compares major, then minor, then patch, and returns the first nonzero difference.
        int i = this.major - version.major;
        if (i != 0) {
            return i;
        }
        int i2 = this.minor - version.minor;
        return i2 == 0 ? this.patch - version.patch : i2;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal only for another Version with all three fields matching.
        if (obj != null && Version.class == obj.getClass()) {
            Version version = (Version) obj;
            if (this.major == version.major && this.minor == version.minor && this.patch == version.patch) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Example: 1.2.3 hashes to ((1*31+2)*31)+3 = 1026.
        return (((this.major * 31) + this.minor) * 31) + this.patch;
    }

    public final String toString() {
        // Prints major.minor.patch, for example 1.2.3.
        return this.major + "." + this.minor + "." + this.patch;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.major);
        parcel.writeInt(this.minor);
        parcel.writeInt(this.patch);
    }
}
