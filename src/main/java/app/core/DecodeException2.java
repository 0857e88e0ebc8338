/*
 * Exception carrying a message and an optional cause, both passed to LauncherException2.
 */
package app.core;

public final class DecodeException2 extends LauncherException2 {
    public DecodeException2(String str) {
        super(str);
    }

    public DecodeException2(String str, Throwable th) {
        super(str, th);
    }

    public DecodeException2(Throwable th) {
        super(th);
    }
}
