/*
 * Abstract ElementaryStreamReader subtype that declares no members of its own.
 */
package app.core;

public abstract class AbstractTsReader extends ElementaryStreamReader {
}
