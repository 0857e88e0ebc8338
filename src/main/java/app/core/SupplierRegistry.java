// Holds the engine's default value providers, each memoized so its value is made once on first use.
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class SupplierRegistry {
    public static final List<Provider> providers = new ArrayList<>();

    private SupplierRegistry() {
    }

    public static synchronized Provider register(Provider provider) {
        Provider memoized = new MemoizingProvider(provider);
        providers.add(memoized);
        return memoized;
    }
}
