/*
 * Wraps one AppEntry as an InputSource value whose equality, hash code and string form all follow
 * the wrapped app.
 */
package app.core;

public final class AppData extends InputSource {
    public final AppEntry app;

    public AppData(AppEntry app) {
        this.app = app;
    }

    public final AppEntry getApp() {
        return this.app;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppData)) {
            return false;
        }
        return this.app.equals(((AppData) other).app);
    }

    @Override
    public final int hashCode() {
        // Hashing the same field that equals compares keeps equal wrappers in the same hash
        // bucket.
        return this.app.hashCode();
    }

    @Override
    public final String toString() {
        return "App(app=" + this.app + ")";
    }
}
