/*
 * An immutable parcelable value that pairs a UUID with an optional label, a type string and a byte
 * payload. Two values are equal when all four fields match, with the payload compared by content.
 * The hash is computed on first use and cached. The Parcel constructor reads the fields in exactly
 * the order writeToParcel writes them.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public final class SchemeData implements Parcelable {

    public static final Parcelable.Creator<SchemeData> CREATOR = new ParcelableCreator((byte) 1);

    /**
     * Zero means the hash has not been computed yet, so a hash that really works out to 0 is
     * recomputed on every call.
     */
    public int cachedHashCode;
    public final UUID uuid;
    public final String label;
    public final String type;
    public final byte[] data;

    public SchemeData(Parcel source) {
        // Java evaluates arguments left to right, so the most significant bits are read first,
        // matching writeToParcel.
        this.uuid = new UUID(source.readLong(), source.readLong());
        this.label = source.readString();
        this.type = source.readString();
        this.data = source.createByteArray();
    }

    public SchemeData(UUID uuid, String label, String type, byte[] data) {
        this.uuid = Objects.requireNonNull(uuid);
        this.label = label;
        // The public constructor requires a non-null type and passes it through MimeTypes.normalize, while the
        // Parcel constructor keeps the string exactly as read.
        this.type = MimeTypes.normalize(Objects.requireNonNull(type));
        this.data = data;
    }

    @Override
    public final int hashCode() {
        if (cachedHashCode == 0) {
            int result = uuid.hashCode() * 31;
            int combined = TextFormat.hashWith((result + (label == null ? 0 : label.hashCode())) * 31, 31, type);
            cachedHashCode = Arrays.hashCode(data) + combined;
        }
        return cachedHashCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SchemeData)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        SchemeData other = (SchemeData) obj;
        return Objects.equals(label, other.label)
                && Objects.equals(type, other.type)
                && Objects.equals(uuid, other.uuid)
                && Arrays.equals(data, other.data);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uuid.getMostSignificantBits());
        dest.writeLong(uuid.getLeastSignificantBits());
        dest.writeString(label);
        dest.writeString(type);
        dest.writeByteArray(data);
    }
}
