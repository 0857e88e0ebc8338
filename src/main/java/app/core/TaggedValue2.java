/*
 * Immutable triple that pairs a ScopedRequirement with a string value and a boolean flag.
 */
package app.core;

public final class TaggedValue2 {
    public final ScopedRequirement name;
    public final String value;
    public final boolean defaultValue;

    public TaggedValue2(ScopedRequirement name, String value, boolean defaultValue) {
        this.name = name;
        this.value = value;
        this.defaultValue = defaultValue;
    }
}
