/*
 * Three constants, SYNCHRONIZED, PUBLICATION and NONE, with no fields or methods.
 */
package app.core;

public enum ThreadSafetyMode {
   SYNCHRONIZED,
   PUBLICATION,
   NONE;
}
