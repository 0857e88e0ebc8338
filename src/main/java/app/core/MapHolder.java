// A mutable map held by reference: the weather cache's callbacks waiting on one load, by caller.
package app.core;

import java.util.LinkedHashMap;

public final class MapHolder {
    public final byte kind;
    public final LinkedHashMap map = new LinkedHashMap();

    public MapHolder(byte kind) {
        this.kind = kind;
    }
}
