/*
 * Whether the screen was asked to refresh.
 */
package app.core;

public final class ScreenState {
    public boolean refreshRequested;
}
