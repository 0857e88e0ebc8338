/*
 * Supplies a provider on each get() call, with kind choosing how it is built. Kinds 0, 1 and 2 all
 * pass the target, cast to Class, and the resolver to ProviderUtils.createProvider. Any other kind
 * expects a ProviderUtils and wraps its host, cast to ExtractorHost, in a MediaSourceFactory3
 * that uses the same resolver.
 */
package app.core;

public final class ProviderFactory implements Provider {
    public final byte kind;
    public final Object target;
    public final PresenterFactory resolver;

    public ProviderFactory(Object target, PresenterFactory resolver, byte kind) {
        this.kind = kind;
        this.target = target;
        this.resolver = resolver;
    }

    @Override
    public final Object get() {
        byte kind = this.kind;
        PresenterFactory resolver = this.resolver;
        Object target = this.target;
        switch (kind) {
            case 0: return ProviderUtils.createProvider((Class<?>) target, resolver);
            case 1: return ProviderUtils.createProvider((Class<?>) target, resolver);
            case 2: return ProviderUtils.createProvider((Class<?>) target, resolver);
            // Each call builds a new MediaSourceFactory3. The cast fails if target is not a
            // ProviderUtils.
            default: {
                ProviderUtils entry = (ProviderUtils) target;
                return new MediaSourceFactory3(resolver, (ExtractorHost) entry.host);
            }
        }
    }
}
