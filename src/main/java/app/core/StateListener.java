/*
 * Callback for a source reporting a new timeline, passing the source itself with it.
 */
package app.core;

/** Receives a source's new timeline. */
public interface StateListener {
  void onStateChanged(View2 source, Timeline timeline);
}
