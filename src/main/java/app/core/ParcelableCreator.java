// Parcelable.Creator of the media classes that go through a Parcel, chosen by kind: 0 makes DrmInitData
// (DRM init data), 1 makes SchemeData (one DRM scheme's data), 2 makes Version (a stream key).
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableCreator implements Parcelable.Creator {
    public final byte kind;

    public ParcelableCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        switch (kind) {
            case 0:
                return new DrmInitData(source);
            case 1:
                return new SchemeData(source);
            case 2:
                return new Version(source);
            default:
                throw new IllegalStateException("ParcelableCreator kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new DrmInitData[size];
            case 1:
                return new SchemeData[size];
            case 2:
                return new Version[size];
            default:
                throw new IllegalStateException("ParcelableCreator kind " + kind);
        }
    }
}
