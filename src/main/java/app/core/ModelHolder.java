/*
 * Wraps a single Model reference in a final field set at construction.
 */
package app.core;

public final class ModelHolder {
    public final Model model;

    public ModelHolder(Model model) {
        this.model = model;
    }
}
