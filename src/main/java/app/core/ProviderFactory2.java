// Small value factories chosen by kind (the lambdas other classes hand around as ValueProviders).
package app.core;

public final class ProviderFactory2 implements ValueProvider {
    public final byte kind;

    public ProviderFactory2(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 6:
                // The check that always passes: a backup write or a device action with no extra
                // condition.
                return Boolean.TRUE;
            default:
                throw new IllegalStateException("ProviderFactory2 kind " + this.kind + " has no value yet");
        }
    }
}
