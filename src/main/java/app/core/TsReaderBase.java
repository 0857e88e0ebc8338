/*
 * Adds no members; it only extends AbstractTsReader as an abstract base.
 */
package app.core;

public abstract class TsReaderBase extends AbstractTsReader {}
