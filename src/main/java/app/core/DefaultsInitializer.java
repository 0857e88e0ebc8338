/*
 * Registers a ValueSupplier of kind 4 with SupplierRegistry once, when this class is first
 * initialized.
 */
package app.core;

public final class DefaultsInitializer {
   static {
      SupplierRegistry.register(new ValueSupplier((byte) 4));
   }
}
