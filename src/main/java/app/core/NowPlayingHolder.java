/*
 * NowPlayingService's companion object: the now-playing state itself is kept in that service's
 * static fields, so the companion carries no state of its own.
 */
package app.core;

public final class NowPlayingHolder {
}
