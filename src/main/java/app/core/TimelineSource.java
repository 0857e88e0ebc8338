/*
 * Marker interface that adds nothing to MatchSequence, giving its implementers a distinct type.
 */
package app.core;

public interface TimelineSource extends MatchSequence {
}
