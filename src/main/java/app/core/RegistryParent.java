/*
 * Owner of a SparseRegistry.
 */
package app.core;

public interface RegistryParent {
}
