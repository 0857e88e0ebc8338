// Mutable builder of n10, the live playback settings of a media item: three times in ms (a, b, c)
// and two playback speeds (d, e), each unset until a caller gives it.
package app.core;

public final class m10 {
    public long a;
    public long b;
    public long c;
    public float d;
    public float e;

    public m10() {
        this.a = -9223372036854775807L;
        this.b = -9223372036854775807L;
        this.c = -9223372036854775807L;
        this.d = -3.4028235E38f;
        this.e = -3.4028235E38f;
    }

    /** For n10.a(), which sets every field itself. */
    public m10(int unused) {
        this();
    }
}
