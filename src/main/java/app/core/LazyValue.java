/*
 * A value computed on first use and kept afterwards.
 */
package app.core;

public interface LazyValue {
    Object getValue();
}
