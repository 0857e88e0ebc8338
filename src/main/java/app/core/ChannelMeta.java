/*
 * A TV provider channel as the Watch Next shelves use it: its id, the app that publishes it, the
 * rail title it maps to and the app's internal provider id.
 */
package app.core;

public final class ChannelMeta {
    public final long id;
    public final String pkg;
    public final String name;
    public final String providerId;

    public ChannelMeta(long id, String pkg, String name, String providerId) {
        this.id = id;
        this.pkg = pkg;
        this.name = name;
        this.providerId = providerId;
    }

    public final String getPackageName() {
        return this.pkg;
    }
}
