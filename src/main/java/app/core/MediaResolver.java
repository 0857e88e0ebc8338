/*
 * Contract for resolvers that say whether they accept a Format, at what priority, and turn it into
 * ResolvedMedia.
 */
package app.core;

public interface MediaResolver {
    public static final LauncherState DEFAULT_KEY = new LauncherState((byte) 15);

    boolean canHandle(Format key);

    int priority(Format key);

    ResolvedMedia resolve(Format key);
}
