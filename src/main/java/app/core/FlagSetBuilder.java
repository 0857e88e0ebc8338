// Collects the three flags of a FlagSet.
package app.core;

public final class FlagSetBuilder {
    public boolean visible;
    public boolean enabled;
    public boolean selected;

    public final FlagSet build() {
        return new FlagSet(this);
    }
}
