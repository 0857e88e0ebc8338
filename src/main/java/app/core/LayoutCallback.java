/* Cleanup of a home layout when the home screen is torn down: cancels its text-sizing token. */
package app.core;

public final class LayoutCallback implements ValueProvider {
    public final HomeLayout home;
    public final byte kind;

    public LayoutCallback(HomeLayout home, byte kind) {
        this.home = home;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        this.home.textSizer.cancel();
        return Unit.INSTANCE;
    }
}
