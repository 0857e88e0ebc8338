/*
 * Abstract BaseLoader subtype that adds no members of its own.
 */
package app.core;

public abstract class ImageLoaderBase extends BaseLoader {}
