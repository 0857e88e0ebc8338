// Gives the quick-settings overlay's root view, held in a Holder that is filled once the overlay
// is built; background tile updates check it is still attached before touching the panel.
package app.core;

public final class DismissProvider implements ValueProvider {
    public final Holder handle;
    public final byte kind;

    public DismissProvider(Holder handle, byte kind) {
        this.handle = handle;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        return this.handle.value;
    }
}
