/*
 * Marker for collections, maps and iterators that are read-only: helpers that would change a
 * collection refuse one that carries it, unless it also carries TimelineSource.
 */
package app.core;

public interface MatchSequence {
}
