/*
 * Callback taking an int period and an arbitrary value.
 */
package app.core;

public interface ValueListener {
  void accept(int period, Object value);
}
