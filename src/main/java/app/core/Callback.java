/*
 * Single-method listener that receives one untyped result value.
 */
package app.core;

public interface Callback {
    void onResult(Object obj);
}
