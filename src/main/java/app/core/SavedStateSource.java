// A page that can hand out its state before the launcher opens a settings screen over it.
package app.core;

public interface SavedStateSource {
    Object saveState();
}
