/*
 * The state of one audio output as its listeners see it: the layout that reports first (the
 * root), the owner whose target is the player's Controller, its configuration, and the time since
 * the screen was last asked to refresh, kept against its host's screen state.
 */
package app.core;

public final class Model {
    public StoreHolder rootLayout;
    public AudioSinkOwner owner;
    public Object config;
    public long elapsedSinceRefresh;
    public Model host;
    /** The ScreenState the host refreshes. */
    public Object screen;
}
