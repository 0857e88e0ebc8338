/*
 * Makes an extractor from an optional extension library: the constructor is looked up once
 * through an ExtractorFactory; when the library is missing or unavailable, getExtractor gives null.
 */
package app.core;

import java.lang.reflect.Constructor;

public final class ExtensionLoader {
    public final ExtractorFactory constructorSupplier;
    public boolean loaded;
    public Constructor constructor;

    public ExtensionLoader(ExtractorFactory constructorSupplier) {
        this.constructorSupplier = constructorSupplier;
    }

    /** A new extractor built with args, or null when the extension can't be had. */
    public StreamExtractor getExtractor(Object... args) {
        Constructor extractorConstructor;
        synchronized (this) {
            if (!this.loaded) {
                this.loaded = true;
                try {
                    this.constructor = this.constructorSupplier.getExtractorConstructor();
                } catch (ClassNotFoundException e) {
                    // The extension is not in the app.
                } catch (Exception e) {
                    throw new RuntimeException("Error instantiating extension", e);
                }
            }
            extractorConstructor = this.constructor;
        }
        if (extractorConstructor == null) {
            return null;
        }
        try {
            return (StreamExtractor) extractorConstructor.newInstance(args);
        } catch (Exception e) {
            throw new IllegalStateException("Unexpected error creating extractor", e);
        }
    }
}
