// Timed metadata of a stream: the metadata entries (frames) decoded from one sample.
// The cloud device list uses it too, as one device's record (id, name, last seen, current).
package app.core;

import java.util.Arrays;
import java.util.List;

public final class DeviceInfo {
    public final MetadataProvider[] frames;
    public final String id;
    public final String displayName;
    public final long lastSeen;
    public final boolean current;

    /**
     * Leaves id and displayName null, lastSeen 0 and current false; toString relies on the null id
     * to print the entries instead of a device.
     */
    public DeviceInfo(MetadataProvider... frames) {
        this.frames = frames;
        this.id = null;
        this.displayName = null;
        this.lastSeen = 0L;
        this.current = false;
    }

    /**
     * Copies the list's entries into an array in list order, then builds as the varargs
     * constructor does.
     */
    public DeviceInfo(List<? extends MetadataProvider> frames) {
        this(frames.toArray(new MetadataProvider[0]));
    }

    public DeviceInfo(String id, String displayName, long lastSeen, boolean current) {
        // A device record holds no entries, so frames is an empty array rather than null here.
        this.frames = new MetadataProvider[0];
        this.id = id;
        this.displayName = displayName;
        this.lastSeen = lastSeen;
        this.current = current;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) obj;
        // Arrays.equals compares the entries element by element, so two objects built from equal
        // entries compare equal.
        return Arrays.equals(this.frames, other.frames) && java.util.Objects.equals(this.id, other.id)
                && java.util.Objects.equals(this.displayName, other.displayName)
                && this.lastSeen == other.lastSeen && this.current == other.current;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode follows the same element-wise rule as equals, so equal objects get equal
        // hashes.
        return Arrays.hashCode(this.frames) * 31 + java.util.Objects.hash(this.id, this.displayName, this.lastSeen, this.current);
    }

    @Override
    public String toString() {
        // For example, id "a1" with name "TV" gives "device a1 TV".
        return this.id != null ? "device " + this.id + " " + this.displayName : "entries=" + Arrays.toString(this.frames);
    }
}
