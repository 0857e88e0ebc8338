/*
 * Abstract base that implements Sequence2 without adding members of its own.
 */
package app.core;

public abstract class AbstractTrackSelector implements Sequence2 {
}
