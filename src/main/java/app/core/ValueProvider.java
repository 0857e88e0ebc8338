package app.core;

/** Supplies a value. */
public interface ValueProvider {
  /** Returns the value. */
  Object getValue();
}
