/*
 * Contract for items that expose a key paired with a display label.
 */
package app.core;

public interface KeyedLabel {
    String getKey();
    String getLabel();
}
