// Tells whether the quick-settings overlay whose root the Holder gets once it is built is still the
// one on screen; background tile updates check it before touching the panel.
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
        Object root = this.handle.value;
        Object current = Navigator.viewRef == null ? null : Navigator.viewRef.get();
        return Boolean.valueOf(root instanceof android.view.View && root == current && ((android.view.View) root).isAttachedToWindow());
    }
}
