/*
 * Value key made of a string and three ResourceMaps built from the given HashMaps. equals and
 * hashCode use the same four fields, so it works as a key in hashed collections.
 */
package app.core;

import java.util.HashMap;
import java.util.Objects;

public final class ResourceKey {
    public final String arrayScale;
    public final ResourceMap ckey;
    public final ResourceMap view;
    public final ResourceMap text;

    public ResourceKey(String str, HashMap sparse, HashMap spaces, HashMap fogInfo) {
        this.arrayScale = str;
        this.ckey = ResourceMap.of(sparse);
        this.view = ResourceMap.of(spaces);
        this.text = ResourceMap.of(fogInfo);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        ResourceMap text;
        if (this != other) {
            // Objects.equals lets a null arrayScale match only another null. The three maps are
            // compared with ResourceMap.equals.
            if ((other instanceof ResourceKey) && Objects.equals(this.arrayScale, ((ResourceKey) other).arrayScale) && this.ckey.equals(((ResourceKey) other).ckey) && this.view.equals(((ResourceKey) other).view)) {
                text = ((ResourceKey) other).text;
                if (this.text.equals(text)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Objects.hash accepts a null arrayScale, consistent with equals.
        return Objects.hash(this.arrayScale, this.ckey, this.view, this.text);
    }
}
