/*
 * Mutable long holder shared between a screen's callbacks, e.g. the last minute the clock ticked.
 */
package app.core;

public final class MutableLong {

    public long value;

    @Override // java.lang.Object
    public final String toString() {
        return String.valueOf(this.value);
    }
}
