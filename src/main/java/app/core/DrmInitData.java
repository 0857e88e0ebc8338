/*
 * Holds a named, immutable array of SchemeData entries that can be passed through an Android
 * Parcel. The varargs constructor can clone the array first, then sorts it with this object as the
 * Comparator, so entries with MediaUuids.COMMON end up last. Equality and the cached hash combine
 * the name with the array contents, so two groups with the same entries in the same order are
 * equal. withName reuses the existing array rather than copying it.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.UUID;

public final class DrmInitData implements Comparator, Parcelable {
    public static final Parcelable.Creator<DrmInitData> CREATOR = new ParcelableCreator((byte) 0);
    public final String name;
    public int hashCache;
    public final SchemeData[] items;
    public final int count;

    /**
     * Restores the name and entries in the order writeToParcel wrote them; no sort is applied on
     * this path.
     */
    public DrmInitData(Parcel parcel) {
        this.name = parcel.readString();
        SchemeData[] schemeDataArr = (SchemeData[]) parcel.createTypedArray(SchemeData.CREATOR);
        String str = Util.DEVICE_INFO;
        this.items = schemeDataArr;
        this.count = schemeDataArr.length;
    }

    public final DrmInitData withName(String str) {
        // Returns this instance when the name is unchanged. Otherwise the new group shares the
        // same items array, because false skips the clone.
        return Objects.equals(this.name, str) ? this : new DrmInitData(str, false, this.items);
    }

    // Entries carrying the common UUID sort after all others.
    public final int compare(Object obj, Object obj2) {
        SchemeData schemeData = (SchemeData) obj;
        SchemeData schemeData2 = (SchemeData) obj2;
        UUID uuid = MediaUuids.COMMON;
        if (uuid.equals(schemeData.uuid)) {
            if (uuid.equals(schemeData2.uuid)) {
                return 0;
            }
            return 1;
        }
        return schemeData.uuid.compareTo(schemeData2.uuid);
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && DrmInitData.class == obj.getClass()) {
            DrmInitData trackGroup = (DrmInitData) obj;
            if (Objects.equals(this.name, trackGroup.name) && Arrays.equals(this.items, trackGroup.items)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // A cached 0 is treated as not yet computed, so a group whose real hash is 0 recomputes it
        // on every call.
        int i = this.hashCache;
        if (i != 0) {
            return i;
        }
        String str = this.name;
        // With a null name the name term is 0, so the hash is just Arrays.hashCode(items).
        int hashCode = (str == null ? 0 : str.hashCode() * 31) + Arrays.hashCode(this.items);
        this.hashCache = hashCode;
        return hashCode;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeTypedArray(this.items, 0);
    }

    public DrmInitData(String str, boolean z, SchemeData... schemeDataArr) {
        this.name = str;
        schemeDataArr = z ? (SchemeData[]) schemeDataArr.clone() : schemeDataArr;
        this.items = schemeDataArr;
        this.count = schemeDataArr.length;
        // The sort runs on the stored array, so when z is false the caller's own array is
        // reordered in place.
        Arrays.sort(schemeDataArr, this);
    }
}
