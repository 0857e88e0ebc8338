/*
 * Base of the image loaders (ImageLoaderBase).
 */
package app.core;

public abstract class BaseLoader {
}
