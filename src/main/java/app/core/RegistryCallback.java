/*
 * Told about a SparseRegistry's changes.
 */
package app.core;

public interface RegistryCallback {
}
