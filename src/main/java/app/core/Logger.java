// Keeps the names of the media engine's modules that have registered, each once.
package app.core;

import java.util.LinkedHashSet;

public final class Logger {
    private static final LinkedHashSet<String> registeredModules = new LinkedHashSet<>();

    private Logger() {
    }

    public static synchronized void registerModule(String name) {
        registeredModules.add(name);
    }
}
