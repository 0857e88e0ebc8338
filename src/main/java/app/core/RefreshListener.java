/*
 * Told the outcome (Boolean: whether it succeeded) of a hub refresh started with HubCache.refresh.
 */
package app.core;

public interface RefreshListener extends ResultCallback2 {
}
